/*
 * Shows a seconds countdown as text. startDown(n) shows n, then posts a Runnable that lowers the
 * count once a second. When the count reaches 0 the view is hidden and the end listener is called.
 * reset() and detaching from the window cancel the pending tick without calling the listener.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 录音前的秒数倒计时：startDown(n) 显示 n、n-1 … 1，每秒一跳，数完后隐藏并回调 DownEndListener
 */
public class CountDownView2 extends AppCompatTextView {

    public interface DownEndListener {
        void onDownEnd();
    }

    private DownEndListener downEndListener;
    private int remaining;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The count is lowered before it is shown; startDown(3) shows 3, then 2 after one
            // second, 1 after two, and hides and calls the listener after three. startDown(0) or a
            // negative value ends after one second.
            remaining--;
            if (remaining > 0) {
                setText(String.valueOf(remaining));
                postDelayed(this, 1000);
            } else {
                setVisibility(View.GONE);
                if (downEndListener != null) {
                    downEndListener.onDownEnd();
                }
            }
        }
    };

    public CountDownView2(Context context) {
        this(context, null);
    }

    public CountDownView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDownEndListener(DownEndListener listener) {
        downEndListener = listener;
    }

    public void startDown(int seconds) {
        // Removing any pending tick first keeps a restart from running two ticks per second.
        removeCallbacks(tick);
        remaining = seconds;
        setText(String.valueOf(seconds));
        setVisibility(View.VISIBLE);
        postDelayed(tick, 1000);
    }

    /** Stops a running count without calling the listener. */
    public void reset() {
        removeCallbacks(tick);
        setText("");
        setVisibility(View.GONE);
    }

    public void downFinish() {
        // Same as reset(): the listener is not called.
        reset();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops ticking once detached, so the listener is not called for a view that has left the
        // window.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}

/*
 * Makes a ScrollView report every scroll change to an optional listener. It also calls OnRefresh
 * when a gesture starts at the top and the finger is released more than 80dp below where it went
 * down, while the view is still at the top.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 可下拉刷新的 ScrollView：在顶部继续下拉超过 80dp 后松手触发 OnRefresh；滚动时回调 OnScrollChangedListener
 */
public class BounceScrollView extends ScrollView {

    public interface OnRefresh {
        void onRefresh();
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(ScrollView view, int l, int t, int oldl, int oldt);
    }

    private OnRefresh onRefresh;
    private OnScrollChangedListener onScrollChangedListener;
    private float downY;
    private boolean pulling;

    public BounceScrollView(Context context) {
        this(context, null);
    }

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefresh(OnRefresh onRefresh) {
        this.onRefresh = onRefresh;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        onScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            // Called after super, so the listener sees the updated scroll position.
            onScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // A pull counts only if the gesture began with the content at the very top.
                pulling = getScrollY() == 0;
                break;
            case MotionEvent.ACTION_UP:
                float pulled = ev.getY() - downY;
                // The threshold is 80dp in pixels, so at density 3 the finger must end more than
                // 240px below its down point. Scrolling away from the top before release cancels
                // the refresh.
                if (pulling && getScrollY() == 0 && pulled > 80 * getResources().getDisplayMetrics().density
                        && onRefresh != null) {
                    onRefresh.onRefresh();
                }
                pulling = false;
                break;
            default:
                break;
        }
        // Every event still reaches ScrollView, so normal scrolling works alongside the pull
        // check.
        return super.onTouchEvent(ev);
    }
}

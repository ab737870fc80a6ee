/*
 * Makes a subtitle list that reports down, move and up touches to a listener, and snaps after a
 * drag. Once a drag has passed the touch slop and scrolling goes idle, rebound() smooth-scrolls
 * the nearest item to the top. After 220 ms it pins that item with setSelection and reports its
 * position. While recording is set, every touch is consumed and ignored.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 配音字幕列表：拖动松手后回弹，让最靠近顶部的一句对齐到顶部，并回调这一句的位置；录音时不能拖动
 */
public class CtrListView extends ListView {

    public interface onReboundFinishedListener {
        void onActionDown();

        /** moved: the finger has travelled past the touch slop since it went down. */
        void onActionMove(boolean moved);

        void onActionUp(boolean moved);

        void onReboundFinish(int position);
    }

    private onReboundFinishedListener listener;
    private Handler handler;
    private boolean isRecord;
    /**
     * Set once the finger travels past the slop. It gates the rebound on idle, so taps and the
     * rebound's own scroll do not start another one.
     */
    private boolean moved;
    /**
     * True from the start of a rebound until its delayed finish; a second rebound is refused
     * meanwhile.
     */
    private boolean rebounding;
    private float downY;
    private final int touchSlop;

    public CtrListView(Context context) {
        this(context, null);
    }

    public CtrListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && moved) {
                    rebound();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setOnReboundFinishedListener(onReboundFinishedListener listener) {
        this.listener = listener;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** While recording the list does not follow the finger. */
    public void setRecord(boolean record) {
        isRecord = record;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isRecord) {
            // Consuming every event without passing it on stops all scrolling and listener calls
            // while recording.
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                moved = false;
                if (listener != null) listener.onActionDown();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once true it stays true for the gesture; with slop 24, moves of 10 and then 30px
                // make it true at the second move.
                moved = moved || Math.abs(ev.getY() - downY) > touchSlop;
                if (listener != null) listener.onActionMove(moved);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onActionUp(moved);
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Aligns the item that shows most of itself at the top, then reports it once it is there. */
    private void rebound() {
        // Cleared first so the idle state after the rebound's own smooth scroll does not trigger
        // another rebound.
        moved = false;
        if (rebounding || getChildCount() == 0) {
            return;
        }
        int position = getFirstVisiblePosition();
        // If less than half of the top item is still visible, the next item is taken; a 100px item
        // with its bottom at 40 moves on, with its bottom at 60 it stays. The count check keeps
        // the position inside the list.
        if (getChildAt(0).getBottom() < getChildAt(0).getHeight() / 2 && position + 1 < getCount()) {
            position++;
        }
        final int target = position;
        rebounding = true;
        smoothScrollToPositionFromTop(target, 0, 200);
        // The wait is slightly longer than the 200 ms scroll; setSelection then pins the item to
        // the exact top in case the smooth scroll stopped short.
        postDelayed(() -> {
            setSelection(target);
            rebounding = false;
            if (listener != null) listener.onReboundFinish(target);
        }, 220);
    }
}

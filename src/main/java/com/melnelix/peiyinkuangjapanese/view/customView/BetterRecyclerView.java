/*
 * Makes a RecyclerView inside a scrollable parent intercept a move only when it runs mainly along
 * the list's own scroll axis and past the touch slop. Other moves are left to its children.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 嵌在可滑动父布局里的 RecyclerView：只拦截主方向上的拖动，斜向的小幅移动留给子 View
 */
public class BetterRecyclerView extends RecyclerView {
    private final int touchSlop;
    private float downX, downY;

    public BetterRecyclerView(Context context) {
        this(context, null);
    }

    public BetterRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Touch slop in pixels for this device; it is the minimum travel that counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        } else if (e.getAction() == MotionEvent.ACTION_MOVE && getLayoutManager() != null) {
            float dx = Math.abs(e.getX() - downX), dy = Math.abs(e.getY() - downY);
            boolean vertical = getLayoutManager().canScrollVertically();
            // For a vertical list with slop 16, a move of dx 30, dy 10 fails both tests and is not
            // intercepted, while dx 5, dy 40 goes on to RecyclerView's own handling.
            if ((vertical ? dy : dx) < touchSlop || (vertical ? dx > dy : dy > dx)) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(e);
    }
}

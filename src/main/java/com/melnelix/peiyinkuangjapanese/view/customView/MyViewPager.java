/*
 * A ViewPager that also reports taps. It records where a touch goes down, and on release within 5
 * pixels of that point it calls the single-touch listener and consumes the event. While it holds
 * more than one child, it asks its parent not to intercept down and move events, so swipes stay
 * with the pager instead of a scrolling container.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {
    PointF downPoint = new PointF();
    OnSingleTouchListener onSingleTouchListener;

    public void onSingleTouch(View v) {
        if (onSingleTouchListener != null)
            onSingleTouchListener.onSingleTouch(v);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downPoint.x = ev.getX();
                downPoint.y = ev.getY();
                // With a single child there is nothing to page to, so the parent may keep
                // intercepting.
                if (getChildCount() > 1) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (getChildCount() > 1) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Straight-line distance from the down point: down at (10,10) and up at (13,13)
                // gives about 4.24, which counts as a tap, while (10,10) to (16,10) gives 6 and
                // does not.
                if (PointF.length(ev.getX() - downPoint.x, ev.getY() - downPoint.y) < 5) {
                    onSingleTouch(MyViewPager.this);
                    // The up event is still passed to super.onTouchEvent so the pager ends its drag state.
                    super.onTouchEvent(ev);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnSingleTouchListener {
        void onSingleTouch(View v);
    }
}

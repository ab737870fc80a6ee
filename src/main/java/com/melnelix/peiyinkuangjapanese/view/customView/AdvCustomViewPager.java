/*
 * Makes a ViewPager ask its parent not to intercept touches as soon as a finger goes down on it,
 * so a scrolling parent cannot take over the later horizontal swipes.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 广告轮播用的 ViewPager：手指按住时不让父布局拦截左右滑动
 */
public class AdvCustomViewPager extends ViewPager {

    public AdvCustomViewPager(Context context) {
        super(context);
    }

    public AdvCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Asking at ACTION_DOWN covers the whole gesture, because the request stays in force until
        // the gesture ends.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}

/*
 * Smooth scroller that stops with the target item's start edge aligned to the list's start, both
 * vertically and horizontally.
 */
package com.telriro.commonlib.view.customView;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * 平滑滚动时把目标条目停在列表顶部
 */
public class MyLinearSmoothScroller extends LinearSmoothScroller {

    public MyLinearSmoothScroller(Context context) {
        super(context);
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }

    @Override
    protected int getHorizontalSnapPreference() {
        return SNAP_TO_START;
    }
}

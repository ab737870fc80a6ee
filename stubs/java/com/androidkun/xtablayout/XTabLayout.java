// Stand-in for XTabLayout (com.androidkun:XTabLayout, not served), over Material's TabLayout.
package com.androidkun.xtablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * TabLayout with its own Tab and listener types, so that XTabLayout.Tab and XTabLayout.OnTabSelectedListener name them.
 * Like XTabLayout it holds one tab-selected listener: the pager's that setupWithViewPager sets, until the app sets its own.
 */
public class XTabLayout extends TabLayout {
    private BaseOnTabSelectedListener selected;

    public XTabLayout(Context context) {
        super(context);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Every tab of this layout is an XTabLayout.Tab (TabLayout's shared pool may hold plain ones). */
    @Override
    protected TabLayout.Tab createTabFromPool() {
        return new Tab();
    }

    @Override
    public Tab newTab() {
        return (Tab) super.newTab();
    }

    @Override
    public Tab getTabAt(int index) {
        return (Tab) super.getTabAt(index);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        super.addOnTabSelectedListener((BaseOnTabSelectedListener) listener);
    }

    /** Replaces the listener that the previous call, or setupWithViewPager, set. */
    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        hold(listener);
    }

    /** setupWithViewPager's pager listener takes the one place (TabLayout adds it beside the others) */
    @SuppressWarnings({"rawtypes", "unchecked", "deprecation"})
    @Override
    public void addOnTabSelectedListener(BaseOnTabSelectedListener listener) {
        if (listener instanceof ViewPagerOnTabSelectedListener) {
            hold(listener);
        } else {
            super.addOnTabSelectedListener(listener);
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked", "deprecation"})
    private void hold(BaseOnTabSelectedListener listener) {
        removeOnTabSelectedListener(selected);
        selected = listener;
        if (listener != null) {
            super.addOnTabSelectedListener(listener);
        }
    }

    public static class Tab extends TabLayout.Tab {
    }

    public interface OnTabSelectedListener extends TabLayout.BaseOnTabSelectedListener<Tab> {
    }
}

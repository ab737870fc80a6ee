/*
 * Builds a row of tabs, one per ViewPager page, and keeps the current page's tab highlighted.
 * setViewPager rebuilds the tabs from the adapter's page titles and wires each tab's click to the
 * pager. It also registers a page listener that restyles every tab through updateTabs.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 标签栏：一个页面一个标签（标题取自 adapter 的 getPageTitle），点击切换页面，选中的标签高亮
 */
public class SlidingTabLayout extends LinearLayout {
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // The tab views must be the only children, since updateTabs casts each child to TextView.
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // With no adapter the count is 0, so the loop never touches the null adapter.
        int count = adapter == null ? 0 : adapter.getCount();
        // 12 dp in pixels; at density 2 that is 24 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            final int index = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(index));
            addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs();
            }
        });
        updateTabs();
    }

    public int getCurrentTab() {
        // Without a pager, tab 0 counts as current.
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == getCurrentTab();
            tab.setTextColor(selected ? Color.parseColor("#333333") : Color.parseColor("#999999"));
            tab.setTextSize(selected ? 17 : 15);
        }
    }
}

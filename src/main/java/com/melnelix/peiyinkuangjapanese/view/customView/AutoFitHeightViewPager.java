/*
 * Makes a ViewPager that, when its height is not fixed, measures every attached page with
 * unlimited height and takes the tallest as its own exact height. An exact height from the parent
 * is used unchanged.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 高度随内容的 ViewPager：wrap_content 时取最高的页面的高度
 */
public class AutoFitHeightViewPager extends ViewPager {

    public AutoFitHeightViewPager(Context context) {
        super(context);
    }

    public AutoFitHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An EXACTLY spec already fixes the height, so only AT_MOST and UNSPECIFIED go through the
        // page scan.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // UNSPECIFIED lets each page report its natural height, not one capped by the
                // parent.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // Pages of 200, 340 and 260px give exactly 340. Only pages currently attached as
            // children count, and with none the height is 0.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

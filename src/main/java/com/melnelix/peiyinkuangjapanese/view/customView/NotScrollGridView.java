/*
 * A GridView that, while hasScrollBar is true, measures its height to fit every row instead of the
 * height the parent offers, so it can sit inside a scrolling parent without scrolling itself.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class NotScrollGridView extends GridView {
    /**
     * Read on every measure pass; set it false to measure like a plain GridView with the parent's
     * height.
     */
    public boolean hasScrollBar = true;
    public NotScrollGridView(Context context) {
        super(context, null);
    }

    public NotScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NotScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }



    @Override

    public void onMeasure( int widthMeasureSpec, int heightMeasureSpec) {

        if (hasScrollBar) {

            // 测量设置不带滚动条的高度

            int expandSpec = View.MeasureSpec.makeMeasureSpec(

                    Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);

            super.onMeasure(widthMeasureSpec, expandSpec);

        } else {

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        }

    }


}

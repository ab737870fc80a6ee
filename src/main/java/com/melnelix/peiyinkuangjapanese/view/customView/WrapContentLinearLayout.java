/*
 * A horizontal LinearLayout whose first child, if it is a TextView, gets a maximum width. That
 * width is the layout width minus a margin and minus the second child's width. onMeasure records
 * the width from the parent's spec. The first drawChild call for that TextView applies the limit
 * once, using the second child's laid-out width. After that, a flag stops any further updates.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;

/**
 * layout的第一个view为文本的时候，最大的宽度设置为当前layout的宽度-第二个view的宽度
 */
public class WrapContentLinearLayout extends LinearLayout {

    /**
     * Set after the limit is first applied, so later size changes never recompute it.
     */
    private boolean isLoad;
    /**
     * The size from the parent's width spec, recorded on each measure.
     */
    private int width = 0;
    /**
     * Extra space in pixels held back from the text's width; 0 when the attribute is absent.
     */
    private int margin;

    public WrapContentLinearLayout(Context context) {
        this(context, null);
    }

    public WrapContentLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WrapContentLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray mArray = context.obtainStyledAttributes(attrs, R.styleable.WrapContentLinearLayout);
            // The dimension is truncated to whole pixels.
            margin = (int) mArray.getDimension(0, 0);
            mArray.recycle();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WrapContentLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (attrs != null) {
            TypedArray mArray = context.obtainStyledAttributes(attrs, R.styleable.WrapContentLinearLayout);
            margin = (int) mArray.getDimension(0, 0);
            mArray.recycle();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        View viewLeft = this.getChildAt(0);
        // Applies only while the first child is a TextView and is the one being drawn.
        if (!isLoad) {
            if (child instanceof TextView) {
                if (viewLeft == child) {
                    // A second child is required; getChildAt returns null when there is none.
                    View viewRight = this.getChildAt(1);
                    ((TextView) viewLeft).setMaxWidth(width - margin - viewRight.getWidth());
                    // Example: width 300, margin 20 and a right view 80 px wide give a max width
                    // of 200.
                    isLoad = true;
                }
            }
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the size from the spec rather than the final measured width.
        width = MeasureSpec.getSize(widthMeasureSpec);
    }
}

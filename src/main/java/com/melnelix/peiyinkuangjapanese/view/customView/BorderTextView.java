/*
 * Draws a text view with a rounded 4dp-corner outline, kept in one GradientDrawable set as its
 * background. Only the outline colour can be changed later.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 带圆角描边的文字，描边颜色可改
 */
public class BorderTextView extends AppCompatTextView {
    private final GradientDrawable border = new GradientDrawable();
    private final int strokeWidth;

    public BorderTextView(Context context) {
        this(context, null);
    }

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The stroke is one pixel per density unit, truncated, with a minimum of 1; density 2.75
        // gives 2px.
        strokeWidth = Math.max(1, (int) density);
        border.setCornerRadius(4 * density);
        border.setStroke(strokeWidth, Color.GRAY);
        setBackground(border);
    }

    public void setStrokeColor(int color) {
        // Keeps the width fixed from construction and swaps only the colour on the same background
        // drawable.
        border.setStroke(strokeWidth, color);
    }
}

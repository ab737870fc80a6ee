/*
 * Draws a run of text as a colored label with rounded corners, padded by the radius on each side.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * 圆角背景的文字标签
 */
public class RoundedBackgroundSpan extends ReplacementSpan {

    private final int backgroundColor;
    private final int textColor;
    private final float radius;

    public RoundedBackgroundSpan(int backgroundColor, int textColor, int radius) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.radius = radius;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Text width plus one radius of padding per side, rounded to whole pixels: 40.3 px of text
        // with radius 8 gives 56. Font metrics are left alone, so line height does not change.
        return Math.round(paint.measureText(text, start, end) + radius * 2);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The paint is shared with the rest of the line, so its color is saved here and put back
        // at the end.
        int color = paint.getColor();
        // The background fills the line from top to bottom and is as wide as getSize reported.
        RectF rect = new RectF(x, top, x + paint.measureText(text, start, end) + radius * 2, bottom);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(textColor);
        // Text starts one radius in from the left edge and sits on the line's baseline y.
        canvas.drawText(text, start, end, x + radius, y, paint);
        paint.setColor(color);
    }
}

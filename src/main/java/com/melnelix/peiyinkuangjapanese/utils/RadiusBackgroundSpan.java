/*
 * Draws a run of text on a rounded, filled background, with mRadius used both as corner radius and
 * as horizontal padding. getSize measures the text and stores the width in mSize, and draw uses
 * that stored width for the background, so getSize must run before draw. Both methods may change
 * the size and color of the shared Paint.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;

public class RadiusBackgroundSpan extends ReplacementSpan {
    private final int mColor;
    private final int mRadius;
    /**
     * Both constructors overwrite this default, so the transparent value is never used.
     */
    private int mTextColor = 0x00000000;
    private int mTextSize = 0;
    private int mSize;

    public RadiusBackgroundSpan(int color, int textColor, int radius) {
        mColor = color;
        mTextColor = textColor;
        mRadius = radius;
    }

    public RadiusBackgroundSpan(int color, int textColor, final int textSize, int radius) {
        mColor = color;
        mTextColor = textColor;
        mTextSize = textSize;
        mRadius = radius;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, @NonNull Paint paint) {
        paint.setColor(mColor);
        paint.setAntiAlias(true);
        if (mTextSize > 0) {
            paint.setTextSize(mTextSize);
        }
        // The box spans the font's ascent to descent, widened by a quarter radius on each side. A
        // radius of 8 adds 2 px above and 2 px below.
        RectF rect = new RectF(x, y + paint.ascent() - (mRadius / 4f), x + mSize, y + paint.descent()
                + (mRadius / 4f));
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        paint.setColor(mTextColor);
        // The text starts mRadius past the box's left edge, matching the padding added in getSize.
        canvas.drawText(text, start, end, x +mRadius , y, paint);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (mTextSize > 0) {
            paint.setTextSize(mTextSize);
        }
        // Width is the text plus the radius on both sides: 40 px of text with radius 8 gives 56.
        mSize = (int) (paint.measureText(text, start, end) + mRadius * 2);
        return mSize;
    }
}

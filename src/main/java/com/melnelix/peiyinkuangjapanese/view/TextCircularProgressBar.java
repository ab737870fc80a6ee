/*
 * Draws a translucent filled disc, then a ring arc running clockwise from twelve o'clock for
 * progress / max, then centred text over both. Each setter stores its value and calls invalidate,
 * so a change is drawn on the next frame. The ring and disc sizes follow from the view size,
 * stroke width and padding.
 */
package com.melnelix.peiyinkuangjapanese.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 圆形进度条，中间显示文字（启动页的“跳过”倒计时）
 */
public class TextCircularProgressBar extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * setMax keeps this at 1 or more, so the sweep division in onDraw never divides by zero.
     */
    private int max = 100;
    /**
     * This is not clamped here. onDraw caps it at max, and a negative value gives a negative
     * sweep.
     */
    private int progress;
    private int padding;
    private String text = "";

    public TextCircularProgressBar(Context context) {
        this(context, null);
    }

    public TextCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(Color.parseColor("#66000000"));
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(2);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setCircleWidth(int width) {
        progressPaint.setStrokeWidth(width);
        invalidate();
    }

    /** Gap in pixels between the filled circle and the progress ring. */
    public void setBackgroundAndProgressPadding(int padding) {
        this.padding = padding;
        invalidate();
    }

    /** Size in sp. */
    public void setTextSize(float size) {
        // Converts sp to pixels using the display metrics, so the same value grows with the screen
        // density and the user's font scale.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float stroke = progressPaint.getStrokeWidth();
        // The radius is pulled in by half the stroke so the ring, which is drawn centred on its
        // path, stays inside the view. For example, a 100×80 view with stroke 4 gives 40 − 2 = 38.
        float radius = Math.min(cx, cy) - stroke / 2;
        // The disc shrinks by padding, which leaves a gap inside the ring.
        canvas.drawCircle(cx, cy, radius - padding, circlePaint);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 starts the arc at the top. For example, progress 30 with max 120 sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * Math.min(progress, max) / max, false, progressPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Shifting the baseline by half of ascent plus descent centres the glyphs vertically on
        // cy.
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
    }
}

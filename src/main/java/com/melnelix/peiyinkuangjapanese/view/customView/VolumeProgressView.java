/*
 * Draws a volume meter made of up to `progress` filled bars, stepping in from one edge given by
 * the orientation. Each bar takes one slot of a 10-slot division of the view's width or height.
 * setVolume sets the bar count and redraws. setColor and setOrientation change how the bars look.
 * The paint is made once in each constructor.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melnelix.peiyinkuangjapanese.R;

public class VolumeProgressView extends View {
    // 画笔对象
    private Paint progressPaint;
    /**
     * Field initialisers run after the View super constructor, so getResources is usable here.
     */
    private int color = getResources().getColor(R.color.mainPink);
    /**
     * onDraw overwrites both values from the measured size before using them, so the values stored
     * in onMeasure and onSizeChanged are not used for drawing.
     */
    private int height, width;
    private int progress = 0;

    /**
     * Edge the bars grow from; the default is BOTTOM.
     */
    public static final int RIGHT = 0x01;
    public static final int TOP = 0x02;
    public static final int LEFT = 0x03;
    public static final int BOTTOM = 0x04;
    private int orientation = BOTTOM;

    public VolumeProgressView(Context context) {
        super(context);
        setRoundProgressAttributes(null);
    }

    public VolumeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 定义画笔
        setRoundProgressAttributes(attrs);
    }

    public VolumeProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 定义画笔
        setRoundProgressAttributes(attrs);
    }

    private void setRoundProgressAttributes(
            AttributeSet attrs) {
        // Solid fill paint in the current colour; the attribute set is not read.
        this.progressPaint = new Paint();
        this.progressPaint.setColor(color);
        this.progressPaint.setAntiAlias(true);
        this.progressPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 定义要画的内容
        height = this.getMeasuredHeight();
        width = this.getMeasuredWidth();
        // Bar i fills slot i counted from the chosen edge; with progress 0 nothing is drawn.
        for (int i = 1; i <= progress; i++) {
            // For horizontal layouts a bar is l/3 wide at the far end of its slot: with width 100,
            // l is 10 and bar 1 spans x 7 to 10.
            int l = width / 10;
            if (orientation == RIGHT) {
                canvas.drawRect(l * i - l / 3, 0, i * l, height, progressPaint);
            } else if (orientation == LEFT) {
                canvas.drawRect(width - i * l, 0, (width - (i * l - l / 3)),
                        height, progressPaint);
            } else if (orientation == TOP) {
                // For vertical layouts the slot is height/10 and the bar is half a slot thick.
                l = height / 10;
                int h = l / 2;
                canvas.drawRect(0, l * i - h, width, l * i, progressPaint);
            } else if (orientation == BOTTOM) {
                l = height / 10;
                int h = l / 2;
                // Counted up from the bottom: with height 200, l is 20 and bar 1 spans y 180 to
                // 190.
                canvas.drawRect(0, height - i * l, width, height - (i * l - h),
                        progressPaint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stores the raw measure specs (mode and size packed together), not pixel sizes.
        width = widthMeasureSpec;
        height = heightMeasureSpec;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    /**
     * 设置当前的音量
     */
    public synchronized void setVolume(int volume) {
        // Synchronized on this view; the redraw itself is handled by invalidate.
        progress = volume;
        invalidate();
    }

    public void setOrientation(int orientation) {
        // Does not invalidate; the new edge shows on the next draw.
        this.orientation = orientation;
    }

    public void setColor(int color) {
        this.color = color;
        // The paint is updated as well as the field, since onDraw reads only the paint.
        this.progressPaint.setColor(color);
        invalidate();
    }
}

/*
 * Draws a circular progress arc that starts at the top and runs clockwise, plus a small square
 * outline in the centre, both with one stroked paint. Construction reads color, max and progress
 * from attributes and builds the paint. setColor updates that paint and setProgress triggers a
 * redraw. onDraw derives all geometry from the current width and height.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;

public class RoundProgressView extends View {

    private Paint progressPaint;

    private int strokeWidth = 1;
    /**
     * Read from resources while the fields initialize; it only serves as the fallback for the
     * color attribute.
     */
    private int color = getResources().getColor(R.color.mainPink);
    private int progress = 100;//进度
    private int max = 100;//最大进度
    private Context context;

    public RoundProgressView(Context context) {
        super(context);
        this.context = context;
        setRoundProgressAttributes(null);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setRoundProgressAttributes(attrs);
    }

    public RoundProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setRoundProgressAttributes(attrs);
    }

    private void setRoundProgressAttributes(AttributeSet attrs) {
        // Index 2 is progress and defaults to 0, so progress starts at 0 whatever the field
        // initializer holds. Index 1 is max (default 100) and index 0 is the color.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressView);
        progress = typedArray.getInt(2, 0);
        max = typedArray.getInt(1, 100);
        color = typedArray.getColor(0, color);
        typedArray.recycle();

        // The stroke is a fixed 3dp whatever the attributes say. It is also the inset of the arc
        // bounds, which keeps the stroke inside the view.
        strokeWidth = DensityUtil.dip2px(context, 3);

        progressPaint = new Paint();
        progressPaint.setColor(color);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int progress = 0;
        int radius = 0;
        RectF oval2 = null;

        // The local progress is half the shorter side minus the stroke and only sizes the centre
        // square. Both branches build the same oval spanning the full width and height, so a
        // non-square view draws an elliptical arc.
        if (getWidth() / 2 <= getHeight() / 2) {//按宽高中较小的一边计算
            progress = getWidth() / 2 - strokeWidth;
            radius = progress + strokeWidth;
            oval2 = new RectF(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
        } else {
            progress = getHeight() / 2 - strokeWidth;
            radius = progress + strokeWidth;
            oval2 = new RectF(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
        }

        progressPaint.setStyle(Paint.Style.STROKE);
        // The arc is drawn only when progress is within max and max is non-zero, which avoids
        // dividing by zero. The sweep uses integer division: progress 37 of max 100 gives
        // 13320/100 = 133 degrees, starting at 270, which is the top.
        if (this.progress <= max && max != 0) {
            canvas.drawArc(oval2, 270, (360 * this.progress) / max, false, progressPaint);
        }

        progressPaint.setStyle(Paint.Style.STROKE);   //空心
        // The square's half side is (local progress - 2*stroke)/3, centred on the view. Example: a
        // 60px square with a 6px stroke gives local 24 and half side 4, so the square spans 26 to
        // 34.
        canvas.drawRect(getWidth() / 2 - ((progress - strokeWidth * 2) / 3.0F), getHeight() / 2 - ((progress - strokeWidth * 2) / 3.0F), getWidth() / 2 + ((progress - strokeWidth * 2) / 3.0F),
                getHeight() / 2 + ((progress - strokeWidth * 2) / 3.0F), progressPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setColor(int color) {
        this.color = color;
        progressPaint.setColor(color);
        invalidate();
    }

    /**
     * No redraw happens here; the new max shows on the next draw, for example after setProgress.
     */
    public void setMax(int max) {
        this.max = max;
    }

    /**
     * Assigning the field redraws at once. A value above max hides the arc, but the centre square
     * is still drawn.
     */
    public synchronized void setProgress(int progress) {
        this.progress = progress;
        invalidate();//重新执行绘制流程
    }
}

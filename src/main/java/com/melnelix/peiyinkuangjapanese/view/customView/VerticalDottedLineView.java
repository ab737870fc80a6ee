/*
 * Draws a vertical dashed line that runs down the full height of the view. The line is as thick as
 * the view is wide, and its colour comes from an XML attribute or from setLineColor. init builds
 * the paint and path once. onDraw reuses them on every frame, resizing the stroke and rebuilding
 * the path from the current size.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.melnelix.peiyinkuangjapanese.R;

/**
 * 竖线上的虚线
 */
public class VerticalDottedLineView extends View {

    /**
     * Stroke paint shared by every draw, with the dash effect fitted once in init.
     */
    private Paint rLinePaint;
    /**
     * Path reused across draws and reset each time, so no new object is made per frame.
     */
    private Path mPath;
    private int lineColor;

    public VerticalDottedLineView(Context context) {
        this(context, null);
    }

    public VerticalDottedLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalDottedLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VerticalDottedLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        TypedArray mArray = context.obtainStyledAttributes(attrs, R.styleable.VerticalDottedLineView);
        // Falls back to a fixed blue when the attribute is absent.
        lineColor = mArray.getColor(0, Color.parseColor("#006FFF"));
        mArray.recycle();

        rLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rLinePaint.setColor(lineColor);
        rLinePaint.setStyle(Paint.Style.STROKE);
        // Dashes of 10 px drawn and 7 px skipped, starting at phase 0.
        PathEffect pathEffect = new DashPathEffect(new float[]{10, 7}, 0);
        rLinePaint.setPathEffect(pathEffect);
        mPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Stroke width is read from the current width on every draw, so the line follows size
        // changes without any extra hook.
        rLinePaint.setStrokeWidth(getWidth());
        mPath.reset();
        mPath.moveTo(0, 0);
        mPath.lineTo(0, getHeight());
        canvas.drawPath(mPath, rLinePaint);
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;

        // Only recolours and redraws once init has built the paint; before that, the new colour is
        // stored only in the field.
        if (rLinePaint != null) {
            rLinePaint.setColor(lineColor);
            invalidate();
        }
    }
}

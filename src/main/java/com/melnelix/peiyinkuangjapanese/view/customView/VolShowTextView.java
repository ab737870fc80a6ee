/*
 * Draws five volume labels spaced evenly across the view's width, with padding at each side. Each
 * label is a multiplier: the scale value at that step divided by 100. maxVol decides the step
 * values. startVol can replace the first label. Size constants are converted from dp in initSet
 * before the first draw.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;

public class VolShowTextView extends View {

    private Paint textPaint;

    // 文字的颜色
    @IdRes
    private int textDefaultColor;

    // 文字画笔的线宽
    private float lineDefaultStroke;

    //默认的最大值
    private int maxVol;

    //不让进度小于默认值
    private int startVol;

    /**
     * Holds 24 as a dp value until initSet converts it in place to pixels.
     */
    private int sdpToPx = 24;

    /**
     * The value of 20 here is replaced by 30 dp converted to pixels in initSet.
     */
    private int paddingParent = 20;

    public VolShowTextView(Context context) {
        this(context, null);

    }

    public VolShowTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolShowTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VolShowTextView);
        // The colour attribute falls back to a colour resource, and the stroke falls back to 2 dp.
        textDefaultColor = typedArray.getColor(2, context.getResources().getColor(R.color.black_818597));
        lineDefaultStroke = typedArray.getDimension(0, DensityUtil.dip2px(context, 2));
        maxVol = typedArray.getInteger(1, 100);
        startVol = typedArray.getInteger(3, 0);

        typedArray.recycle();

        initSet(context);
    }

    private void initSet(Context context) {
        textPaint = new Paint();
        textPaint.setColor(textDefaultColor);
        textPaint.setStrokeWidth(lineDefaultStroke);
        textPaint.setTextSize(DensityUtil.sp2px(context, 13));
        textPaint.setAntiAlias(true);

        // Converts the field's own dp value in place, so initSet must run only once per instance.
        sdpToPx = DensityUtil.dip2px(context, sdpToPx);
        paddingParent = DensityUtil.dip2px(context, 30);
    }

    public int getMaxVol() {
        return maxVol;
    }

    public int getStartVol() {
        return startVol;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text;
        float param;
        int realMax;
        int width = getWidth();
        // Removes padding on both sides; the 4 sections give 5 tick positions at 0 through 4 times
        // sectionWidth.
        int noPaddingWidth = width - 2 * paddingParent;
        int sectionWidth = noPaddingWidth / 4;
        int height = getHeight();
        for (int i = 0; i < 5; i++) {
            // Integer division happens first: maxVol 100 gives 0, 25, 50, 75, 100; maxVol 102 also
            // gives steps of 25.
            realMax = maxVol / 4 * i;
            // The first label shows startVol instead of 0 only when startVol is nonzero and below
            // 50.
            if (i == 0 && startVol != 0 && startVol < 50) {
                realMax = startVol;
            }
            // The value is always divided by 100, whatever maxVol is, so 25 shows as 0.25.
            param = realMax * 1.0f / 100;
            text = String.valueOf(param);
            // The two end labels get the multiplier suffix.
            if (i ==0 || i == 4) {
                text = param + "倍";
            }

            // A value of exactly 1.0 gets the default marker in place of any other suffix; for
            // example, maxVol 200 puts "1.0默认" at the middle tick.
            if (param == 1.0f) {
                text = param + "默认";
            }

            // The text is centred on its tick by subtracting half its measured width; height/2 is
            // used as the baseline, not the vertical centre.
            canvas.drawText(text, sectionWidth * i + paddingParent - textPaint.measureText(text) / 2, height / 2, textPaint);
        }
    }

    public void setMaxVol(int maxVol) {
        this.maxVol = maxVol;
        invalidate();
    }

    public void setStartVol(int startVol) {
        // Does not invalidate; the new start shows on the next redraw.
        this.startVol = startVol;
    }
}

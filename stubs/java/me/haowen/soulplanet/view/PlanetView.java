// Stand-in for SoulPlanet's PlanetView (me.haowen:soulplanet, not served): a coloured planet with a name under it.
package me.haowen.soulplanet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PlanetView extends View {
    private final Paint planetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String sign = "";
    private boolean hasShadow;

    public PlanetView(Context context) {
        this(context, null);
    }

    public PlanetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        planetPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setSign(String sign) {
        this.sign = sign == null ? "" : sign;
        invalidate();
    }

    public void setStarColor(int color) {
        planetPaint.setColor(color);
        invalidate();
    }

    /** A shadowed planet is drawn dimmed. */
    public void setHasShadow(boolean hasShadow) {
        this.hasShadow = hasShadow;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textHeight = textPaint.getTextSize() * 1.4f;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - textHeight;
        float radius = Math.max(0, Math.min(width, height) / 2);
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        planetPaint.setAlpha(hasShadow ? 110 : 255);
        canvas.drawCircle(cx, cy, radius, planetPaint);
        canvas.drawText(sign, cx, getHeight() - getPaddingBottom() - textPaint.descent(), textPaint);
    }
}

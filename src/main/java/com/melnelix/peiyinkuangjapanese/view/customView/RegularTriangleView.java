/*
 * Draws a filled, single-color triangle with one vertex at the view's centre and the other two on
 * the edge chosen by direction. Attributes set the direction and color once at construction.
 * onMeasure stores the measured width and height in fields that onDraw reads, so drawing relies on
 * a measure pass having run. setBgColor replaces the color and requests a redraw.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

public class RegularTriangleView extends View {
    private int direction;
    private int width, height;//控件的宽、高
    private int bgColor;
    /**
     * Direction values, read from styleable index 0. Any other value leaves both far vertices at
     * the origin, so the path collapses to a line from the centre.
     */
    public static final int regular = 0;
    public static final int inverted = 1;
    public static final int left = 2;
    public static final int right = 3;

    public RegularTriangleView(Context context) {
        this(context, null);
    }

    public RegularTriangleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RegularTriangleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RegularTriangleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        // attrs is null when the view is built in code; obtainStyledAttributes then yields only
        // defaults, which gives direction regular and the mainBlue color.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RegularTriangleView);
        direction = ta.getInteger(0, regular);
        bgColor = ta.getColor(1, GeneralUtils.getColors(R.color.mainBlue));
        ta.recycle();
    }

    /**
     * 根据测量模式确定View的尺寸
     *
     * @param defaultSize 默认尺寸
     * @param measureSpec 测量规格
     */
    private int measureDimension(int defaultSize, int measureSpec) {
        // EXACTLY takes the parent's size, AT_MOST caps the default at the offered size, and
        // UNSPECIFIED keeps the default. Example: a default of 10 with AT_MOST 4 returns 4, and
        // with AT_MOST 200 returns 10.
        int result = defaultSize;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        if (specMode == View.MeasureSpec.EXACTLY) {
            /** 1. 如果明确了view的宽高, 使用父容器传递的参数 */
            result = specSize;
        } else if (specMode == View.MeasureSpec.AT_MOST) {
            /** 2. 如果没有明确view的宽高, 在系统允许的空间内, 使用自己想要的宽高  */
            result = Math.min(defaultSize, specSize);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A new Paint and Path are built on each draw. The paint keeps its default fill style, so
        // the triangle is filled rather than outlined.
        Paint paint = new Paint();
        paint.setColor(bgColor);//设置画笔的颜色
        Path path = new Path();
        // Because the first vertex is the centre, each triangle covers half the view. Example: for
        // regular in a 20x10 view the points are (10,5), (0,10) and (20,10), an upward triangle
        // with its apex at the centre.
        path.moveTo(width * 1.0f / 2, height * 1.0f / 2);//第1个顶点---中心点
        //第2--3个顶点
        float x1 = 0, y1 = 0;
        float x2 = 0, y2 = 0;
        switch (direction) {
            case regular:
                x1 = 0;
                y1 = height;
                x2 = width;
                y2 = height;
                break;

            case inverted:
                x1 = 0;
                y1 = 0;
                x2 = width;
                y2 = 0;
                break;

            // left uses the right edge as its base, so the apex at the centre points left; right
            // mirrors this on the left edge.
            case left:
                x1 = width;
                y1 = 0;
                x2 = width;
                y2 = height;
                break;

            case right:
                x1 = 0;
                y1 = 0;
                x2 = 0;
                y2 = height;
                break;
        }
        path.lineTo(x1, y1);//第2个顶点
        path.lineTo(x2, y2);//第3个顶点
        path.close(); // 封闭path
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size from the super call is replaced: each side defaults to 10px, and the results
        // are kept for onDraw.
        width = measureDimension(10, widthMeasureSpec);
        height = measureDimension(10, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

}

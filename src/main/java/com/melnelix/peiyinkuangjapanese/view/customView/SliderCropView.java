/*
 * Draws a horizontal range selector: left and right slider bitmaps, a stroked rectangle between
 * them and shaded areas outside them. It reports the selection as fractions of the track.
 * onSizeChanged puts both sliders back at the outer limits and computes the minimum (usableWidth)
 * and maximum (maxUsableWidth) gap between them. Touch handling drags one slider at a time,
 * clamping it to the padding and to those gap limits. Dragging only works after
 * setCanScroll(true). OnSelectedArea receives a moving or stopped state on touch down and up, and
 * the two fractions on each move.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.melnelix.peiyinkuangjapanese.R;

public class SliderCropView extends View {
    private Bitmap bitmap;//滑块左图
    private Bitmap bitmap2;//滑块右图
    private int viewWidth;
    private int viewHeight;

    /**
     * Fraction of the track (width minus both paddings and both slider widths) that sets
     * usableWidth, the smallest gap allowed between the sliders.
     */
    private float unableWidthScale = 0.5f;//可选区域占比
    private float usableWidth;//可选区域的宽度
    private float maxUsableWidth;//最大可选区域的宽度
    private float rect_left_x;//矩形区域左边x坐标
    private float rect_right_x;//矩形区域右边x坐标
    private float slider1_x = 25;//滑块1的x坐标
    private float slider2_x = 0;//滑块2的x坐标
    /**
     * Offset from the slider's left edge to the finger at touch down, kept so that a drag moves
     * the slider without snapping its edge to the finger.
     */
    private float slider1_scroll_x;//滑块1滑动的x坐标
    private float slider2_scroll_x;//滑块2滑动的x坐标

    /**
     * Extra pixels on each side of a slider that still count as a hit at touch down.
     */
    private float touch_area_expand;

    private boolean isLeftScroll;//是否正在滑动左滑块
    private boolean isRightScroll;//是否正在滑动右滑块

    private Paint linePaint;//正常区线条画笔
    private Paint unablePaint;//不可选区域画笔
    private Paint slider1Paint;//滑块画笔
    private OnSelectedArea onSelectedArea;

    private static final int TOUCH_AREA_EXPAND = 10;//滑块响应点击事件的范围拓展像素点

    private static final int DEFAULT_HEIGHT = 50;//View的默认高度
    private static final int SLIDER_WIDTH = 25;//滑块默认宽度
    private static final int LINE_WIDTH = 3;//线的默认宽度

    private int slider_width;
    private int line_width;
    private int padding = 25;//View两边的间距
    private int lineColor = Color.parseColor("#ff0000");
    private int unableColor = Color.parseColor("#CC333333");

    private boolean isCanScroll;

    public SliderCropView(Context context) {
        this(context, null);
    }

    public SliderCropView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderCropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SliderCropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SliderCropView);
        slider_width = ta.getDimensionPixelSize(2, SLIDER_WIDTH);
        line_width = ta.getDimensionPixelSize(1, LINE_WIDTH);
        // Padding defaults to the slider width. The fallback constants are used as raw pixels, not
        // dp. With null attrs every value takes its default.
        padding = ta.getDimensionPixelSize(5, slider_width);
        touch_area_expand = ta.getDimensionPixelSize(3, TOUCH_AREA_EXPAND);
        lineColor = ta.getColor(0, lineColor);
        unableColor = ta.getColor(4, unableColor);
        ta.recycle();
        //初始化画笔
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(line_width);//设置线宽
        linePaint.setColor(lineColor);

        unablePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unablePaint.setStyle(Paint.Style.FILL);
        unablePaint.setStrokeWidth(line_width);//设置线宽
        unablePaint.setColor(unableColor);

        slider1Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        slider1Paint.setStyle(Paint.Style.FILL);

        if (bitmap == null) {
            // The slider images are decoded once per instance; drawSlider stretches each one into
            // its slider's full-height rectangle.
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_crop_slider_left);
            bitmap2 = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_crop_slider_right);
        }
    }

    /**
     * 画矩形
     */
    private void drawRectF(Canvas canvas) {
        // Outlines the selected span, from the inner edge of the left slider to the left edge of
        // the right slider, with the line paint.
        canvas.drawRect(rect_left_x, 0, rect_right_x, viewHeight, linePaint);
    }

    private void drawSlider(Canvas canvas) {
        RectF left = new RectF(slider1_x, 0, slider1_x + slider_width, viewHeight);
        RectF right = new RectF(slider2_x, 0, slider2_x + slider_width, viewHeight);
        canvas.drawBitmap(bitmap, null, left, slider1Paint);
        canvas.drawBitmap(bitmap2, null, right, slider1Paint);
    }

    private void drawUnableArea(Canvas canvas) {
        canvas.drawRect(0, 0, slider1_x, viewHeight, unablePaint);
        // Shades from the view's start to the left slider and from the right slider's far edge to
        // the view's end, so the padding areas are shaded too.
        canvas.drawRect(slider2_x + slider_width, 0, viewWidth, viewHeight, unablePaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRectF(canvas);
        drawSlider(canvas);
        drawUnableArea(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width always takes the offered size, whatever its mode. Height uses the offered size
        // only for EXACTLY and otherwise the fixed 50px default, which can exceed an AT_MOST
        // limit.
        int widthMode = MeasureSpec.getSize(widthMeasureSpec);
        int heightModel = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightModel == MeasureSpec.EXACTLY) {
            //高度为match parent或固定值时使用测量的高度
            setMeasuredDimension(widthMode, heightSize);
        } else {
            //高度未明确指定时使用默认高度
            setMeasuredDimension(widthMode, DEFAULT_HEIGHT);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Every size change moves the sliders back to the outer limits and drops the current
        // selection. For example, w=500, padding=25, slider=25 gives slider1 25, slider2 450,
        // maxUsableWidth 400 and usableWidth (500-100)*0.5 = 200.
        slider1_x = padding;
        slider2_x = w - slider_width - padding;
        rect_left_x = slider1_x + slider_width;
        rect_right_x = slider2_x;
        maxUsableWidth = slider2_x - rect_left_x;
        usableWidth = (viewWidth - 2 * padding - 2 * slider_width) * unableWidthScale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false while scrolling is disabled lets the touch go to views underneath.
        if (!isCanScroll) {
            return false;
        }

        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on down for a touch below the view's height means the rest of
                // that gesture is not delivered here.
                if (event.getY() > viewHeight) {
                    return false;
                }
                // The left slider is tested first, so when the expanded hit areas overlap (a gap
                // under twice touch_area_expand) the left slider wins.
                if (x >= slider1_x - touch_area_expand && x <= slider1_x + slider_width + touch_area_expand) {
                    isLeftScroll = true;
                    isRightScroll = false;
                    slider1_scroll_x = x - slider1_x;
                    //回调左滑块开始移动
                    if (onSelectedArea != null) {
                        onSelectedArea.onSelectState(true);
                    }
                } else if (x >= slider2_x - touch_area_expand && x <= slider2_x + slider_width + touch_area_expand) {
                    isLeftScroll = false;
                    isRightScroll = true;
                    slider2_scroll_x = x - slider2_x;
                    //回调右滑块开始移动
                    if (onSelectedArea != null) {
                        onSelectedArea.onSelectState(true);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isLeftScroll) {
                    // The candidate left edge is x - slider1_scroll_x, which leaves a gap of
                    // slider2_x - candidate - slider_width. A gap below usableWidth, or crossing
                    // the right slider, pins the left slider at the minimum gap. Example: slider2
                    // at 450, width 25 and usable 200 with a candidate of 300 leave gap 125, so
                    // slider1 becomes 225.
                    if (Math.abs((slider2_x - (x - slider1_scroll_x)) - slider_width) < usableWidth) {
                        slider1_x = slider2_x - (usableWidth) - slider_width;
                    } else if (x - slider1_scroll_x + slider_width >= slider2_x) {
                        slider1_x = slider2_x - (usableWidth) - slider_width;
                    } else {
                        // A gap at or beyond maxUsableWidth clamps to padding if the candidate
                        // passes it, and otherwise to the maximum gap. Between the limits the
                        // slider follows the finger but stops at the padding.
                        if (Math.abs((slider2_x - (x - slider1_scroll_x)) - slider_width) >= maxUsableWidth) {
                            if (x - slider1_scroll_x < padding) {
                                slider1_x = padding;
                            } else {
                                slider1_x = slider2_x - (maxUsableWidth) - slider_width;
                            }
                        } else {
                            if (x - slider1_scroll_x < padding) {
                                //已经在临界值
                                if (slider1_x == padding) {
                                    // Returning early when the slider already sits at the padding
                                    // skips both the redraw and the onSelect callback for a move
                                    // that changes nothing.
                                    return true;
                                } else {
                                    slider1_x = padding;
                                }
                            } else {
                                slider1_x = x - slider1_scroll_x;
                            }
                        }

                    }
                    rect_left_x = slider1_x + slider_width;
                    postInvalidate();
                }
                if (isRightScroll) {
                    // Mirrors the left slider: the gap is candidate - slider1_x - slider_width,
                    // held between usableWidth and maxUsableWidth, and the right edge is bounded
                    // by viewWidth - padding.
                    if (Math.abs(x - slider2_scroll_x - slider1_x - slider_width) < usableWidth) {
                        slider2_x = slider1_x + (usableWidth) + slider_width;
                    } else if (x - slider2_scroll_x < slider1_x + slider_width) {
                        slider2_x = slider1_x + (usableWidth) + slider_width;
                    } else {
                        if (Math.abs(x - slider2_scroll_x - slider1_x - slider_width) >= maxUsableWidth) {
                            if (x - slider2_scroll_x + slider_width > viewWidth - padding) {
                                slider2_x = viewWidth - padding - slider_width;
                            } else {
                                slider2_x = slider1_x + (maxUsableWidth) + slider_width;
                            }
                        } else {
                            if (x - slider2_scroll_x + slider_width > viewWidth - padding) {
                                //已经在临界值
                                if (slider2_x == viewWidth - padding - slider_width) {
                                    return true;
                                } else {
                                    slider2_x = viewWidth - padding - slider_width;
                                }
                            } else {
                                slider2_x = x - slider2_scroll_x;
                            }
                        }
                    }
                    rect_right_x = slider2_x;
                    postInvalidate();
                }
                if (onSelectedArea != null && (isRightScroll || isLeftScroll)) {
                    // Fractions are taken over the track viewWidth - 2*padding - 2*slider_width.
                    // Example: width 500, padding 25 and slider 25 give a 400px track, so slider1
                    // at 125 and slider2 at 350 report 0.25 and 0.75.
                    onSelectedArea.onSelect((slider1_x - padding) / (viewWidth - padding * 2 - slider_width * 2)
                            , (slider2_x - padding - slider_width) / (viewWidth - padding * 2 - slider_width * 2));
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //回调滑块由滑动状态转向静止状态
                if (onSelectedArea != null && (isRightScroll || isLeftScroll)) {
                    onSelectedArea.onSelectState(false);
                }
                isLeftScroll = false;
                isRightScroll = false;
                break;
        }
        return true;
    }

    /**
     * 获取位置选中回调
     */
    public interface OnSelectedArea {
        /**
         * 返回选中部分起点对应的比例，bitmap总长度乘以当前比例就是截取的起点
         *
         * @param x1 选中部分左端对应的比例数值
         * @param x2 选中部分右端对应的比例数值
         */
        void onSelect(float x1, float x2);

        /**
         * 滑块状态回调
         *
         * @param isMoving true=正在移动滑块 false=手势抬起状态，停止移动
         */
        void onSelectState(boolean isMoving);
    }

    /**
     * 设置位置和状态回调接口
     *
     * @param onSelectedArea 位置和状态回调接口对象
     */
    public void setOnSelectedArea(OnSelectedArea onSelectedArea) {
        this.onSelectedArea = onSelectedArea;
    }

    /**
     * 设置可选区的比例
     *
     * @param unableWidthScale 可选区的比例
     */
    public void setUnableWidthScale(float unableWidthScale) {
        this.unableWidthScale = unableWidthScale;
        // This is computed from the current viewWidth, so before the first layout it is zero or
        // negative. onSizeChanged later recomputes it using the new scale.
        usableWidth = (viewWidth - 2 * padding - 2 * slider_width) * unableWidthScale;
        postInvalidate();
    }

    /**
     * 设置可选区域的宽度
     *
     * @param usableWidth 可选区域的宽度
     */
    public void setUsableWidth(int usableWidth) {
        // Takes pixels directly, unlike setUnableWidthScale. The next onSizeChanged overwrites it
        // from the scale.
        this.usableWidth = usableWidth;
        postInvalidate();
    }

    /**
     * 设置最大可选区域的宽度比例
     *
     * @param maxUsableWidth 可选区域的宽度比例，不小于1时不做处理
     */
    public void setMaxUsableWidth(float maxUsableWidth) {
        // Values of 1 or more are ignored. A smaller fraction sets the maximum gap over the track
        // and moves the right slider to that gap at once, without an onSelect callback. Example: a
        // 400px track and 0.5 give a 200px gap, so with rect_left_x at 50 slider2 moves to 250.
        if (maxUsableWidth >= 1) return;
        this.maxUsableWidth = (viewWidth - 2 * padding - 2 * slider_width) * maxUsableWidth;
        this.rect_right_x = slider2_x = rect_left_x + this.maxUsableWidth;
        postInvalidate();
    }

    public void setCanScroll(boolean canScroll) {
        isCanScroll = canScroll;
    }
}

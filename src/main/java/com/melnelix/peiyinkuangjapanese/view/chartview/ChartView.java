/*
 * Draws an animated bar chart from a list of InputData and reports taps on its items. setData
 * clears any highlight, stores the data in the ChartManager's Chart, derives a y-axis top value
 * and five evenly spaced axis labels, then posts the computation of per-item DrawData and starts
 * the animation. Each animation step comes back through onAnimationUpdated and causes a redraw by
 * the manager's drawer. onMeasure writes the view size into the same Chart. A tap is mapped to an
 * item index by comparing its x with each item's start x, and that index becomes the chart's
 * highlighted index and is passed to the listener.
 */
package com.melnelix.peiyinkuangjapanese.view.chartview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.melnelix.peiyinkuangjapanese.view.chartview.draw.data.Chart;
import com.melnelix.peiyinkuangjapanese.view.chartview.draw.data.DrawData;
import com.melnelix.peiyinkuangjapanese.view.chartview.draw.data.InputData;
import com.melnelix.peiyinkuangjapanese.view.chartview.utils.ValueUtils;

import java.util.ArrayList;
import java.util.List;

public class ChartView extends View implements ChartManager.AnimationListener {

    /**
     * Holds the Chart model shared by setData, onMeasure and the tap search, and the drawer used
     * by onDraw; every constructor creates it through init.
     */
    private ChartManager          chartManager;
    private OnItemClickListener   clickListener;
    /**
     * Position of the last ACTION_DOWN, compared with ACTION_UP to tell a tap from a drag.
     */
    private float                 touchX;
    private float                 touchY;

    public interface OnItemClickListener {

        void click(int position, float x, float y);

    }

    public ChartView(Context context) {
        super(context);
        init();
    }

    public ChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        chartManager = new ChartManager(getContext(), this);
        invalidate();
    }

    public void setData(@Nullable List<InputData> data) {
        if (data == null) {
            data = new ArrayList<>();
        }

        // Stopped first so a running animation does not keep drawing the old data; index -1 then
        // drops the highlighted item.
        chartManager.cancelAnimate();
        Chart chart = chartManager.chart();
        chart.setDrawRLineIndex(-1);
        chart.setInputData(data);
        chart.setMaxItemsCount(data.size());
        // Starts at 0, so negative values never raise the maximum, and an empty or all-negative
        // list ends up with a top of 8 below.
        int maxBandwidth = 0;
        for (InputData inputData : data) {
            if (inputData.getValue() > maxBandwidth) {
                maxBandwidth = inputData.getValue();
            }
        }

        //柱状图最大值值
        maxBandwidth = maxBandwidth + maxBandwidth % 4;
        // Large tops are rounded so a quarter is a multiple of 10. Example: maximum 30 becomes 32
        // above; avg = 35 / 4 = 8, rounded up to 10, giving 40 and labels 0, 10, 20, 30, 40. A
        // maximum of 22 becomes exactly 24 and is kept.
        if (maxBandwidth > 24) {
            int avg = (maxBandwidth + 3) / 4;
            maxBandwidth = (avg + (10 - avg % 10) % 10) * 4;
        }
        // Small tops snap to fixed scales, based on the value after the steps above: 0 gives 8, 1
        // to 12 give 12, and 13 to 23 give 24. Example: maximum 5 becomes 6, then 12, with labels
        // 0, 3, 6, 9, 12.
        if (maxBandwidth == 0) {
            maxBandwidth = 8;
        } else if (maxBandwidth <= 12) {
            maxBandwidth = 12;
        } else if (maxBandwidth < 24) {
            maxBandwidth = 24;
        }

        //柱状图纵坐标
        chart.setChartPartValue(maxBandwidth);

        int sum = 0;
        // Fills five labels: index 0 is always 0 and indexes 1 to 4 each add maxBandwidth / 4, so
        // the array must hold at least five entries.
        String[] strings = chart.getStrings();
        for (int i = -1; i < 4; i++) {
            if (i == -1) {
                strings[i + 1] = 0 + "";
            } else {
                int chartPartValue = maxBandwidth / 4;
                sum += chartPartValue;
                strings[i + 1] = sum + "";
            }
        }

        chartManager.drawer().updateTitleWidth();

        // Deferred with post, so it runs later on the UI thread after setData returns.
        // ValueUtils.getDrawData then works from the chart whose width and height onMeasure sets.
        post(() -> {
            chart.setDrawData(ValueUtils.getDrawData(chart));
            chartManager.animate();
        });

    }

    @Override
    protected void onDraw(Canvas canvas) {
        chartManager.drawer().draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used whatever the mode, so the chart always takes all the space the
        // parent offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        chartManager.chart().setWidth(width);
        chartManager.chart().setHeight(height);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps the gesture on this view, so ACTION_UP arrives
        // after ACTION_DOWN.
        switch (event.getAction()) {
            //按下
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                break;
            //抬起
            case MotionEvent.ACTION_UP:
                // Only an exact match counts as a tap, so any movement between down and up selects
                // nothing; the hit test itself uses only x.
                if (touchX == event.getX() && touchY == event.getY()) {
                    findClickItemPosition(touchX, touchY);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 1、中心点点中，或者中心点左右虚线和中心点间为点中目标
     * 2、中心点以左
     * 2-1、点中中心点左侧一半
     * 2-2、点中中心点左侧 左侧一半
     * 2-3、选中进入2，或更小的区间
     * 3、中心点以右
     * 3-1、点中中心点右侧一半
     * 3-2、点中中心点右侧 右侧一半
     * 3-3、选中进入3，或更小的区间
     *
     * 中心点点中，或中心点左右的虚线和中心点间点中
     * 中心点未点中
     * 找中心点左、右 起始点数组下标，从中心点开始，包含中心点和起始点。
     * @param touchX
     * @param touchY
     */
    private void findClickItemPosition(float touchX, float touchY) {
        // Draw data is set by the task posted in setData, so taps before it has run select
        // nothing.
        List<DrawData> data = chartManager.chart().getDrawData();
        if (data == null || data.isEmpty())
            return;

        // Example: 7 items give centerPos 2; a single item gives 0.
        int centerPos = Math.max(data.size() / 2 - 1, 0);
        if (centerPos < 0)
            return ;
        DrawData centerData = data.get(centerPos);
        // Half the center item's width is the hit radius for every item, and each hit zone is
        // centered on an item's start x, not its middle.
        int clickWidth = (centerData.getStopX() - centerData.getStartX()) / 2;
        // Example with 10 items: centerPos is 4, and a tap within clickWidth of item 4's start x
        // selects it here.
        if (touchX >= centerData.getStartX() - clickWidth && touchX <= centerData.getStartX() + clickWidth) {
            setClickPosition(centerPos);
        } else {
            // 中心点左侧或右侧一半处的下标
            int sidePos;
            // Left of the center the probe is at centerPos / 2 - 1; right of it, about halfway
            // through the items after the center. With 10 items that gives 1 on the left and (9 -
            // 4) / 2 - 1 + 4 = 5 on the right.
            if (touchX < centerData.getStartX()) {
                sidePos = Math.max(centerPos / 2 - 1, 0);
            } else {
                sidePos = Math.max((data.size() - 1 - centerPos) / 2 - 1 + centerPos, centerPos);
            }
            if (sidePos < 0)
                return;
            DrawData sideData = data.get(sidePos);
            if (touchX >= sideData.getStartX() - clickWidth && touchX <= sideData.getStartX() + clickWidth) {
                setClickPosition(sidePos);
            } else {
                // 确定需要逐个查找的区间
                int leftPos;
                int rightPos;
                // The probe splits its side into two ranges, both bounds included, and where the
                // tap lies relative to the probe's start x picks the one to scan. Example: 10
                // items, tap near item 7; probe 5 misses and the tap is right of it, so items 5 to
                // 9 are scanned and 7 is selected.
                if (sidePos < centerPos) {
                    if (touchX < sideData.getStartX()) {
                        leftPos = 0;
                        rightPos = sidePos;
                    } else {
                        leftPos = sidePos;
                        rightPos = centerPos;
                    }
                } else if (touchX < sideData.getStartX()) {
                    leftPos = centerPos;
                    rightPos = sidePos;
                } else {
                    leftPos = sidePos;
                    rightPos = data.size() - 1;
                }

                if (leftPos < 0 || rightPos < 0)
                    return;
                // The first item whose hit zone contains the tap wins; if none does, the highlight
                // stays unchanged.
                for (int i = leftPos; i <= rightPos; i++) {
                    DrawData item = data.get(i);
                    if (touchX >= item.getStartX() - clickWidth && touchX <= item.getStartX() + clickWidth) {
                        setClickPosition(i);
                        return;
                    }
                }
            }

        }
    }

    private int findPosition(List<DrawData> data, float touchX, float touchY, int centerPos, int leftPos) {
        DrawData centerData = data.get(centerPos);
        if (centerPos - 1 < 0 || data.size() <= centerPos + 1)
            return centerPos;

        if (touchX == centerData.getStartX()) {
            //点中中心竖线
            return centerPos;
        } else if (touchX < centerData.getStartX()) {
            //触摸点在中心线左侧
            if (touchX >= data.get(centerPos - 1).getStartX()) {
                //触摸点在左侧线右侧
                if ((Math.abs(touchX - data.get(centerPos - 1).getStartX())) < (Math.abs(touchX - centerData.getStartX()))) {
                    //触摸点在左侧竖线附近，返回左侧竖线位置
                    return centerPos - 1;
                } else {
                    //触摸点在中心竖线附近，返回中心竖线位置
                    return centerPos;
                }
            } else if (centerPos == 1) {
                return centerPos;
            } else {
                // 点中左半侧二分之一到三分之一处
                int middlePos;
                if (centerPos == 2) {
                    middlePos = 1;
                } else {
                    middlePos = centerPos / 2;
                    if (centerPos % 2 != 0) {
                        middlePos += 1;
                    }
                }

                findPosition(data, touchX, touchY, middlePos, centerPos);
            }
        } else {
            //触摸点在中心竖线右侧
            if (touchX <= data.get(centerPos + 1).getStartX()) {
                //触摸点在右侧线左侧
                if ((Math.abs(touchX - data.get(centerPos + 1).getStartX())) < (Math.abs(touchX - centerData.getStartX()))) {
                    //触摸点在右侧竖线附近，返回右侧竖线位置
                    return centerPos + 1;
                } else {
                    //触摸点在中心竖线附近，返回中心竖线位置
                    return centerPos;
                }
            } else {
                // 触点在 二分之一到三分之一右侧
                int middlePos;

                if (1 == (leftPos - centerPos)) {
                    return centerPos;
                } else if (2 == (leftPos - centerPos)) {
                    middlePos = 2;
                } else {
                    middlePos = centerPos + (leftPos - centerPos) / 2;
                    if (centerPos % 2 != 0) {
                        middlePos += 1;
                    }
                }

                findPosition(data, touchX, touchY, middlePos, centerPos);
            }
        }

        return centerPos;
    }

    /**
     * 设置点击位置的绘制数据
     */
    private void setClickPosition(int position) {
        // Tapping the item that is already highlighted neither redraws nor notifies the listener
        // again.
        if (chartManager.chart().getDrawRLineIndex() == position) {
            return ;
        }
        chartManager.chart().setDrawRLineIndex(position);
        invalidate();
        if (clickListener != null) {
            // The listener gets the item's start point in view coordinates, taken from its draw
            // data.
            DrawData data = chartManager.chart().getDrawData().get(position);
            clickListener.click(position, data.getStartX(), data.getStartY());
        }
    }

    /**
     * Sets the highlighted index without calling invalidate, so the change shows on the next
     * redraw; -1 is the value setData uses when new data arrives.
     */
    public void setDrawRLineIndex(int drawRLineIndex) {
        chartManager.chart().setDrawRLineIndex(drawRLineIndex);
    }

    public void setClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onAnimationUpdated() {
        invalidate();
    }
}

/*
 * Turns a chart's input values into line segments for drawing. getDrawData divides each value by
 * the chart's part value, then pairs each point with the next to get start and stop pixel
 * coordinates. X positions are spaced evenly after the title width. Y positions invert the scaled
 * value within the usable height and shift it down by the height offset; both are clamped. Helpers
 * find the largest input value and round a maximum down to a multiple of a part value.
 */
package com.melnelix.peiyinkuangjapanese.view.chartview.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnelix.peiyinkuangjapanese.view.chartview.draw.data.Chart;
import com.melnelix.peiyinkuangjapanese.view.chartview.draw.data.DrawData;
import com.melnelix.peiyinkuangjapanese.view.chartview.draw.data.InputData;

import java.util.ArrayList;
import java.util.List;

public class ValueUtils {
    @NonNull
    private static DrawData createDrawData(@NonNull Chart chart, @NonNull List<Float> inputData, int index) {
        DrawData drawData = new DrawData();
        // An index past the end returns a DrawData with no coordinates set.
        if (index > inputData.size() - 1) {
            return drawData;
        }
        float currValue = inputData.get(index);
        int startX = getCoordinateX(chart, index);
        int startY = getCoordinateY(chart, currValue);
        drawData.setStartX(startX);
        drawData.setStartY(startY);
        int nextValueIndex = index + 1;
        // The final point has no successor, so only its start coordinates are set.
        if (nextValueIndex >= inputData.size()) {
            return drawData;
        }
        float nextValue = inputData.get(nextValueIndex);
        int stopX = getCoordinateX(chart, nextValueIndex);
        int stopY = getCoordinateY(chart, nextValue);
        drawData.setStopX(stopX);
        drawData.setStopY(stopY);
        return drawData;
    }

    @NonNull
    private static List<DrawData> createDrawDataList(@NonNull Chart chart, @NonNull List<Float> inputData) {
        List<DrawData> drawDataList = new ArrayList<>();
        // The loop stops one short, so n values give n-1 segments and a single value gives an
        // empty list.
        for (int i = 0; i < inputData.size() - 1; ++i) {
            drawDataList.add(createDrawData(chart, inputData, i));
        }
        return drawDataList;
    }

    private static List<Float> createValueList(@NonNull List<InputData> inputData, int chartPartValue) {
        List<Float> valueList = new ArrayList<>();
        for (InputData data : inputData) {
            // Float division gives the value as a fraction of the part value, for example 50 / 100
            // = 0.5.
            float value = data.getValue() * 1.0f / chartPartValue;
            valueList.add(value);
        }
        return valueList;
    }

    private static int getCoordinateX(@NonNull Chart chart, int index) {
        int width = chart.getWidth();
        int uiWidth = width - chart.getTitleWidth();
        int maxItemsCount = chart.getMaxItemsCount();
        // For example, width 500, title 50 and 10 items give 450 / 9 = 50, so index 3 lands at x =
        // 200. A max item count of 1 divides by zero here.
        int valueWidth = uiWidth / (maxItemsCount - 1);

        int x = chart.getTitleWidth() + valueWidth * index;
        if (x < 0) {
            return 0;
        } else if (x > width) {
            return width;
        } else {
            return x;
        }
    }

    private static int getCoordinateY(@NonNull Chart chart, float value) {
        int uiHeight = chart.getHeight() - chart.getPadding() - chart.getTextSize() - chart.getHeightOffset();
        // A value of 1 maps to the top (y = 0) and 0 maps to the bottom; with uiHeight 300 a value
        // of 0.5 gives 150. Values above 1 go negative and are clamped to the top.
        int y = (int) (uiHeight - uiHeight * value);
        int offset = chart.getHeightOffset();
        int uiAvailableHeight = chart.getHeight() - chart.getPadding() - chart.getTextSize() - offset;
        if (y < 0) {
            return 0 + offset;
        } else if (y > uiAvailableHeight) {
            return uiAvailableHeight + offset;
        } else {
            return y + offset;
        }
    }

    /**
     * Scans down for the nearest multiple of partValue, so 47 with 10 gives 40. If maxValue is
     * below partValue, it is returned unchanged.
     */
    public static int getCorrectedMaxValue(int maxValue, int partValue) {
        for (int i = maxValue; i >= partValue; --i) {
            if (isRightValue(i, partValue)) {
                return i;
            }
        }
        return maxValue;
    }

    public static List<DrawData> getDrawData(@Nullable Chart data) {
        if (data == null || data.getInputData().isEmpty()) return new ArrayList<>();
        List<Float> valueList = ValueUtils.createValueList(data.getInputData(), data.getChartPartValue());
        return ValueUtils.createDrawDataList(data, valueList);
    }

    private static boolean isRightValue(int total, int divider) {
        return total % divider == 0;
    }

    public static int max(@Nullable List<InputData> data) {
        // Because the maximum starts at 0, a list of only negative values yields 0.
        int maxValue = 0;
        if (data == null || data.isEmpty()) {
            return maxValue;
        }
        for (InputData item : data) {
            if (item.getValue() > maxValue) {
                maxValue = item.getValue();
            }
        }
        return maxValue;
    }
}

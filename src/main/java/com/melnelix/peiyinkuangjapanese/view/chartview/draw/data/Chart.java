/*
 * Holds the mutable state that ChartManager's Drawer reads on every draw. Padding, text size and
 * top offset are fixed in the constructor. Size, title width, scale labels, input points, computed
 * segments and the marker index are filled in later by the caller.
 */
package com.melnelix.peiyinkuangjapanese.view.chartview.draw.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线图的状态：尺寸与边距（像素）、输入数据、纵坐标刻度文字、算好的折线段和选中的竖线下标
 */
public class Chart {
    private int width, height;
    private int padding;
    private int textSize;
    /**
     * The y of the top grid line; the Drawer spreads the scale labels between this and its bottom
     * line.
     */
    private int heightOffset;
    /**
     * The x where grid lines start, to the right of the label column; it is set by
     * Drawer.updateTitleWidth.
     */
    private int titleWidth;
    private int chartPartValue;
    private int maxItemsCount;
    /**
     * -1 means no vertical marker.
     */
    private int drawRLineIndex = -1;
    /**
     * Exactly five scale labels, index 0 at the bottom. The getter returns this same array, so
     * callers write labels into it directly, and null slots are skipped when drawing.
     */
    private final String[] strings = new String[5];
    private List<InputData> inputData = new ArrayList<>();
    private List<DrawData> drawData = new ArrayList<>();

    public Chart(int padding, int textSize, int heightOffset) {
        this.padding = padding;
        this.textSize = textSize;
        this.heightOffset = heightOffset;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getPadding() {
        return padding;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getHeightOffset() {
        return heightOffset;
    }

    public int getTitleWidth() {
        return titleWidth;
    }

    public void setTitleWidth(int titleWidth) {
        this.titleWidth = titleWidth;
    }

    public int getChartPartValue() {
        return chartPartValue;
    }

    public void setChartPartValue(int chartPartValue) {
        this.chartPartValue = chartPartValue;
    }

    public int getMaxItemsCount() {
        return maxItemsCount;
    }

    public void setMaxItemsCount(int maxItemsCount) {
        this.maxItemsCount = maxItemsCount;
    }

    public int getDrawRLineIndex() {
        return drawRLineIndex;
    }

    public void setDrawRLineIndex(int drawRLineIndex) {
        this.drawRLineIndex = drawRLineIndex;
    }

    public String[] getStrings() {
        return strings;
    }

    public List<InputData> getInputData() {
        return inputData;
    }

    /**
     * The list is stored as given, so later changes made by the caller show on the next draw.
     */
    public void setInputData(List<InputData> inputData) {
        this.inputData = inputData;
    }

    public List<DrawData> getDrawData() {
        return drawData;
    }

    /**
     * Each entry is drawn as one straight line; the animation reveals them in list order.
     */
    public void setDrawData(List<DrawData> drawData) {
        this.drawData = drawData;
    }
}

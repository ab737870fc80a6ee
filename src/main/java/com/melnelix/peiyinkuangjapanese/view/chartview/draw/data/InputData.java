/*
 * Holds an immutable chart point: a value and its date label. The Drawer reads only timeStr, and
 * only from the first and last points, to label the horizontal axis.
 */
package com.melnelix.peiyinkuangjapanese.view.chartview.draw.data;

/**
 * 折线图的一个输入点：数值和它的日期文字
 */
public class InputData {
    private final int value;
    private final String timeStr;

    public InputData(int value, String timeStr) {
        this.value = value;
        this.timeStr = timeStr;
    }

    public int getValue() {
        return value;
    }

    public String getTimeStr() {
        return timeStr;
    }
}

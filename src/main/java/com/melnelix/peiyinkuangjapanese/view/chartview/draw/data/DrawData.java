/*
 * Holds one straight piece of the chart line in canvas pixels. The Drawer draws each entry as a
 * line and uses startX of the selected entry for the vertical marker.
 */
package com.melnelix.peiyinkuangjapanese.view.chartview.draw.data;

/**
 * 折线的一段：从 (startX, startY) 到下一点 (stopX, stopY)，单位像素
 */
public class DrawData {
    private int startX, startY, stopX, stopY;

    public int getStartX() {
        return startX;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public int getStartY() {
        return startY;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    public int getStopX() {
        return stopX;
    }

    public void setStopX(int stopX) {
        this.stopX = stopX;
    }

    public int getStopY() {
        return stopY;
    }

    public void setStopY(int stopY) {
        this.stopY = stopY;
    }
}

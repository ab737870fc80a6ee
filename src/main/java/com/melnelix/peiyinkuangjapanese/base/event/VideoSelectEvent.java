/*
 * Immutable carrier for one action code, fixed at construction and read through getAction().
 */
package com.melnelix.peiyinkuangjapanese.base.event;

/**
 * 选择视频页面之间的通知
 */
public class VideoSelectEvent {
    private int action;

    public VideoSelectEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}

/*
 * Immutable carrier for one int type, fixed by the constructor and read through getType().
 */
package com.melnelix.peiyinkuangjapanese.base.event;

/**
 * 通知页面关闭
 */
public class ActivityFinishEvent {
    private int type;

    public ActivityFinishEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

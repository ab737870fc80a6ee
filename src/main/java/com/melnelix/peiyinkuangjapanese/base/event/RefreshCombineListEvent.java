/*
 * Wraps one int type fixed at construction; the event itself is the signal.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

/**
 * 合配列表需要刷新
 */
public class RefreshCombineListEvent {
    private int type;

    public RefreshCombineListEvent(int type) {
        this.type = type;
    }
}

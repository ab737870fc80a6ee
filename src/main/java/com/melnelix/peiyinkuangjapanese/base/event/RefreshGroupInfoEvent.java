/*
 * Wraps one int type fixed at construction; the event itself is the signal.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

/**
 * 群资料需要刷新
 */
public class RefreshGroupInfoEvent {
    private int type;

    public RefreshGroupInfoEvent(int type) {
        this.type = type;
    }
}

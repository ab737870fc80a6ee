/*
 * Wraps one int type fixed at construction; the event itself is the signal.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

/**
 * 音色选择结束
 */
public class TimbreSelectFinishEvent {
    private int type;

    public TimbreSelectFinishEvent(int type) {
        this.type = type;
    }
}

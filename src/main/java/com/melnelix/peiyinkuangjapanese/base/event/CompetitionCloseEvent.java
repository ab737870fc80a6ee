/*
 * Immutable carrier for one int type, fixed at construction and read through getType().
 */
package com.melnelix.peiyinkuangjapanese.base.event;

/**
 * 比赛已关闭
 */
public class CompetitionCloseEvent {
    private int type;

    public CompetitionCloseEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

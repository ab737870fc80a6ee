/*
 * Immutable carrier for one action code, fixed at construction and read through getAction().
 */
package com.melnelix.peiyinkuangjapanese.base.event;

/**
 * 我创建的比赛需要刷新
 */
public class CompetitionEvent {
    private int action;

    public CompetitionEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}

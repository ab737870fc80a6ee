/*
 * Holds one action code fixed at construction. Values other than 0 and 1 are stored without any
 * check.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

/**
 * 配音比赛变化的通知：0 提交作品，1 比赛信息修改
 */
public class DubCompetitionEvent {
    private int action;

    public DubCompetitionEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}

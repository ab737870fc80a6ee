/*
 * Immutable pair of an int type and the competition id it concerns. Both are fixed by the single
 * constructor and read through getters.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

/**
 * 评委点评完成
 */
public class CompetitionJudgeEvent {
    private int type;
    private String competitionId;

    public CompetitionJudgeEvent(int type, String competitionId) {
        this.type = type;
        this.competitionId = competitionId;
    }

    public int getType() {
        return type;
    }

    public String getCompetitionId() {
        return competitionId;
    }
}

/*
 * Carries a list of AwardInfo objects; the constructor and setter keep the given list reference as
 * passed, with no null check.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

import com.melnelix.peiyinkuangjapanese.ui.competition.modle.AwardInfo;

import java.util.List;

public class AddAwardInfoEvent {
    private List<AwardInfo> data;

    public AddAwardInfoEvent(List<AwardInfo> data) {
        this.data = data;
    }

    public List<AwardInfo> getData() {
        return data;
    }

    public void setData(List<AwardInfo> data) {
        this.data = data;
    }
}

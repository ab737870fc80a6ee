/*
 * Mutable holder for one competition group: its name, the awards it offers, a count kept as text
 * and the videos chosen for it. Both lists start empty, and the getters return the same list
 * objects, so a caller that adds to them changes this group.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.modle;

import com.melnelix.peiyinkuangjapanese.txIM.model.SelectedVideo;

import java.util.ArrayList;

public class CompetitionGroupInfo {
    private String groupName = "";
    private ArrayList<AwardInfo> awardList = new ArrayList<>();
    /**
     * Unlike the other fields, it has no default and stays null until setCount is called.
     */
    private String count;
    private ArrayList<SelectedVideo> videoList = new ArrayList<>();

    public CompetitionGroupInfo() {

    }

    public ArrayList<AwardInfo> getAwardList() {
        return awardList;
    }

    public String getCount() {
        return count;
    }

    public String getGroupName() {
        return groupName;
    }

    public ArrayList<SelectedVideo> getVideoList() {
        return videoList;
    }

    public void setAwardList(ArrayList<AwardInfo> awardList) {
        this.awardList = awardList;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setVideoList(ArrayList<SelectedVideo> videoList) {
        this.videoList = videoList;
    }

    public CompetitionGroupInfo(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Keeps the given list itself, not a copy; passing null makes getAwardList return null.
     */
    public CompetitionGroupInfo(String groupName, ArrayList<AwardInfo> awardList) {
        this.groupName = groupName;
        this.awardList = awardList;
    }
}

/*
 * Pairs one course's summary info with its video list as a plain bean. MyCourseInfo and Video are
 * also Serializable, so the whole object graph can go through Java serialization.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CourseDetail implements Serializable {

    private MyCourseInfo myCourseInfo;

    public MyCourseInfo getMyCourseInfo() {
        return myCourseInfo;
    }

    public ArrayList<Video> getVideoList() {
        return videoList;
    }

    public void setMyCourseInfo(MyCourseInfo myCourseInfo) {
        this.myCourseInfo = myCourseInfo;
    }

    public void setVideoList(ArrayList<Video> videoList) {
        this.videoList = videoList;
    }

    private ArrayList<Video> videoList;

    @Override
    public String toString() {
        // Relies on each member's own toString, so every Video in the list is printed in full.
        return "CourseDetail{" +
                "myCourseInfo=" + myCourseInfo +
                ", videoList=" + videoList +
                '}';
    }
}

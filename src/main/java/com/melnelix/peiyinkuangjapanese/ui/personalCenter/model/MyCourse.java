/*
 * Holds one course record tied to a userId, with every value, including times, percent and status,
 * kept as a String, plus a boolean selection flag. It has only the implicit no-argument
 * constructor, so all values arrive through setters and anything never set stays null.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.model;

import java.io.Serializable;

public class MyCourse implements Serializable {

    private String picture;
    private String expiryTime;
    /**
     * Kept as text, so comparing or drawing progress requires parsing. A null or non-numeric value
     * reaches any parser unchanged.
     */
    private String percent;
    private String lastVideo;
    private String status;
    private String userId;
    private String beginTime;
    private String courseId;
    private String courseName;
    /**
     * Stored separately from expiryTime, and nothing here keeps the two consistent. A caller that
     * updates one must update the other itself.
     */
    private String expiryStatus;

    public String getBeginTime() {
        return beginTime;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getExpiryStatus() {
        return expiryStatus;
    }

    public String getExpiryTime() {
        return expiryTime;
    }

    public String getLastVideo() {
        return lastVideo;
    }

    public String getPercent() {
        return percent;
    }

    public String getPicture() {
        return picture;
    }

    public String getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }


    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setExpiryStatus(String expiryStatus) {
        this.expiryStatus = expiryStatus;
    }

    public void setExpiryTime(String expiryTime) {
        this.expiryTime = expiryTime;
    }

    public void setLastVideo(String lastVideo) {
        this.lastVideo = lastVideo;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
    /**
     * Defaults to false. As a plain non-transient field it is serialized with the course, so a
     * deserialized copy keeps its selected state.
     */
    private boolean isSelect;

    public void setSelect(boolean select) {
        isSelect = select;
    }
    public boolean isSelect() {
        return isSelect;
    }

    /**
     * Omits expiryStatus and isSelect, so two courses that differ only in those fields print
     * identically.
     */
    @Override
    public String toString() {
        return "MyCourse{" +
                "picture='" + picture + '\'' +
                ", expiryTime='" + expiryTime + '\'' +
                ", percent='" + percent + '\'' +
                ", lastVideo='" + lastVideo + '\'' +
                ", status='" + status + '\'' +
                ", userId='" + userId + '\'' +
                ", beginTime='" + beginTime + '\'' +
                ", courseId='" + courseId + '\'' +
                ", courseName='" + courseName + '\'' +
                '}';
    }

}

/*
 * Represents one course video with its download details: id, name, url, progress, list position,
 * priority, a state string, total, download speed, owning course and a selection flag. State
 * starts as "INIT" and keeps that value only when the no-argument constructor is used, because
 * every other constructor overwrites it with its argument. Progress and total are Strings, while
 * downloadSpeed is a long.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.model;

import java.io.Serializable;

public class Video implements Serializable {

    private String id;
    private String videoName;//视频名
    private String url;
    /**
     * Kept as a String, so any numeric use requires parsing, and nothing here checks its format.
     */
    private String progress;//当前进度
    private int position;
    /**
     * No constructor sets priority or downloadSpeed, so both stay 0 until their setters run.
     */
    private int priority;
    /**
     * The field initializer runs before each constructor body, so a constructor given a null state
     * replaces this default with null.
     */
    private String state = "INIT";
    private String total;
    private long downloadSpeed;
    private String course;
    private boolean isSelect = false;

    public Video() {
    }

    /**
     * Same as the eight-argument constructor, plus an explicit isSelect.
     */
    public Video(String id, String videoName, String url, String progress, int position, String state, String total, String course,boolean isSelect) {
        this.id = id;
        this.videoName = videoName;
        this.url = url;
        this.progress = progress;
        this.position=position;
        this.state = state;
        this.total = total;
        this.course = course;
        this.isSelect = isSelect;
    }

    /**
     * Takes no position argument, so position stays 0, and isSelect stays false.
     */
    public Video(String id, String videoName, String url, String progress,  String state, String total, String course) {
        this.id = id;
        this.videoName = videoName;
        this.url = url;
        this.progress = progress;
        this.state = state;
        this.total = total;
        this.course = course;
    }
    /**
     * Sets every field except priority, downloadSpeed and isSelect, which keeps its false default.
     */
    public Video(String id, String videoName, String url, String progress, int position, String state, String total, String course) {
        this.id = id;
        this.videoName = videoName;
        this.url = url;
        this.progress = progress;
        this.position = position;
        this.state = state;
        this.total = total;
        this.course = course;
    }

    public String getCourse() {
        return course;
    }

    public long getDownloadSpeed() {
        return downloadSpeed;
    }

    public String getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public int getPriority() {
        return priority;
    }

    public String getProgress() {
        return progress;
    }

    public String getState() {
        return state;
    }

    public String getTotal() {
        return total;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoName() {
        return videoName;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setDownloadSpeed(long downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Both this and setSelect write isSelect, so they behave identically.
     */
    public void setIsSelect(boolean select) {
        isSelect = select;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    @Override
    public String toString() {
        // Leaves out priority and downloadSpeed, so neither appears in the output.
        return "Video{" +
                "id='" + id + '\'' +
                ", videoName='" + videoName + '\'' +
                ", url='" + url + '\'' +
                ", progress='" + progress + '\'' +
                ", position=" + position +
                ", state='" + state + '\'' +
                ", total='" + total + '\'' +
                ", course='" + course + '\'' +
                ", isSelect=" + isSelect +
                '}';
    }
}

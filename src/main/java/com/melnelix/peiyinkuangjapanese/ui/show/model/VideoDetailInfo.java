/*
 * Holds one clip's details as strings, in two groups that are filled separately. The constructor
 * and setVideoDetailInfo write the same eight base fields, so an existing object can be refilled
 * for another clip. The three unlock fields are written only by their own setters. Because
 * setVideoDetailInfo leaves those three alone, values set for an earlier clip remain until their
 * setters are called again.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.model;

import java.io.Serializable;

/**
 * The clip shown on the clip page: its ids, name, cover, description, video path and listen/dub
 * switches, and its unlock state ("0"/"1" strings as the server sends them).
 */
public class VideoDetailInfo implements Serializable {
    private String videoId;
    private String setId;
    private String videoName;
    private String coverPath;
    private String videoDesc;
    private String videoPath;
    private String openListen;
    private String openDub;
    /**
     * These three unlock fields start as null, since no constructor argument fills them.
     */
    private String integralActivate;
    private String isActivate;
    private String activateText;

    /**
     * Delegates to setVideoDetailInfo so both paths store the eight values the same way.
     */
    public VideoDetailInfo(String videoId, String setId, String videoName, String coverPath,
                           String videoDesc, String videoPath, String openListen, String openDub) {
        setVideoDetailInfo(videoId, setId, videoName, coverPath, videoDesc, videoPath, openListen, openDub);
    }

    /**
     * Replaces all eight base fields at once; nulls are stored as given.
     */
    public void setVideoDetailInfo(String videoId, String setId, String videoName, String coverPath,
                                   String videoDesc, String videoPath, String openListen, String openDub) {
        this.videoId = videoId;
        this.setId = setId;
        this.videoName = videoName;
        this.coverPath = coverPath;
        this.videoDesc = videoDesc;
        this.videoPath = videoPath;
        this.openListen = openListen;
        this.openDub = openDub;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getVideoDesc() {
        return videoDesc;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getIntegralActivate() {
        return integralActivate;
    }

    public void setIntegralActivate(String integralActivate) {
        this.integralActivate = integralActivate;
    }

    public String getIsActivate() {
        return isActivate;
    }

    public void setIsActivate(String isActivate) {
        this.isActivate = isActivate;
    }

    public String getActivateText() {
        return activateText;
    }

    public void setActivateText(String activateText) {
        this.activateText = activateText;
    }
}

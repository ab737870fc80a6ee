/*
 * Holds the strings needed to present a shared dub: video name, dub id, cover and video paths, a
 * user name with head picture, and a separate myName. There is only the implicit no-argument
 * constructor, so every field is null until its setter runs, and toString prints all seven for
 * logging.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.model;

public class DubShareModel {
    private String videoName;
    private String dubId;
    private String coverPath;
    private String userName;
    private String headPicture;
    /**
     * myName is separate from userName; neither is copied into the other here, so each must be set
     * on its own.
     */
    private String myName;
    private String videoPath;

    public String getCoverPath() {
        return coverPath;
    }

    public String getDubId() {
        return dubId;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public String getMyName() {
        return myName;
    }

    public String getUserName() {
        return userName;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setDubId(String dubId) {
        this.dubId = dubId;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
    }

    public void setMyName(String myName) {
        this.myName = myName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    @Override
    public String toString() {
        return "DubShareModel{" +
                "videoName='" + videoName + '\'' +
                ", dubId='" + dubId + '\'' +
                ", coverPath='" + coverPath + '\'' +
                ", userName='" + userName + '\'' +
                ", headPicture='" + headPicture + '\'' +
                ", myName='" + myName + '\'' +
                ", videoPath='" + videoPath + '\'' +
                '}';
    }
}

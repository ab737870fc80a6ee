/*
 * Holds what is needed to show a material under review: element id and name, cover, video, folder
 * path, dub type and result video path. It implements Serializable, so a whole instance can be
 * written and read as one Java object; every field is a String or an int, which serialize
 * directly.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.model;

import java.io.Serializable;

public class ReviewDetailEntity implements Serializable {
    private String elementId;//素材id
    private String elementName;//素材名称
    private String coverPath;
    private String videoPath;//视频地址
    private String foldersPath;//文件夹地址
    /**
     * Integer code stored as given; no values are checked.
     */
    private int dubType;
    /**
     * Kept apart from videoPath; the two are set and read independently.
     */
    private String resultVideoPath;

    /**
     * Parameter order follows field order, with resultVideoPath last.
     */
    public ReviewDetailEntity(String elementId, String elementName, String coverPath, String videoPath, String foldersPath, int dubType, String resultVideoPath) {
        this.elementId = elementId;
        this.elementName = elementName;
        this.coverPath = coverPath;
        this.videoPath = videoPath;
        this.foldersPath = foldersPath;
        this.dubType = dubType;
        this.resultVideoPath = resultVideoPath;
    }


    public String getCoverPath() {
        return coverPath;
    }

    public int getDubType() {
        return dubType;
    }

    public String getElementId() {
        return elementId;
    }

    public String getElementName() {
        return elementName;
    }

    public String getFoldersPath() {
        return foldersPath;
    }

    public String getResultVideoPath() {
        return resultVideoPath;
    }

    public String getVideoPath() {
        return videoPath;
    }


    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setDubType(int dubType) {
        this.dubType = dubType;
    }

    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public void setFoldersPath(String foldersPath) {
        this.foldersPath = foldersPath;
    }

    public void setResultVideoPath(String resultVideoPath) {
        this.resultVideoPath = resultVideoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    @Override
    public String toString() {
        // Prints resultVideoPath first, then the other fields in declaration order, each string
        // wrapped in single quotes, so a null one shows as 'null'.
        return "ReviewDetailEntity{" +
                "resultVideoPath='" + resultVideoPath + '\'' +
                ", elementId='" + elementId + '\'' +
                ", elementName='" + elementName + '\'' +
                ", coverPath='" + coverPath + '\'' +
                ", videoPath='" + videoPath + '\'' +
                ", foldersPath='" + foldersPath + '\'' +
                ", dubType=" + dubType +
                '}';
    }
}

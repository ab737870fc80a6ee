/*
 * Holds the name, description, video path, language id and label list of a material being
 * uploaded, and carries them between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must keep the same field order, since the parcel holds values by position
 * only.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/*****************************************************************
 * 存素材上传作品时需要的实体
 ****************************************************************/
public class MaterialEntity implements Parcelable {
    private String elementName;//素材名称
    private String elementDesc;//素材简介
    private String videoPath;//上传的视频路径
    private String languageId;//上传的视频语言id
    /**
     * Not set by the public constructor, so it stays null until setInfoList is called.
     */
    private List<MaterialLabelInfo> infoList;//素材标签集合

    public MaterialEntity(String elementName, String elementDesc, String videoPath, String languageId) {
        this.elementName = elementName;
        this.elementDesc = elementDesc;
        this.videoPath = videoPath;
        this.languageId = languageId;
    }

    public String getElementDesc() {
        return elementDesc;
    }

    public String getElementName() {
        return elementName;
    }

    public List<MaterialLabelInfo> getInfoList() {
        return infoList;
    }

    public String getLanguageId() {
        return languageId;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setElementDesc(String elementDesc) {
        this.elementDesc = elementDesc;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public void setInfoList(List<MaterialLabelInfo> infoList) {
        this.infoList = infoList;
    }

    public void setLanguageId(String languageId) {
        this.languageId = languageId;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(elementName);
        parcel.writeString(elementDesc);
        parcel.writeString(videoPath);
        parcel.writeString(languageId);
        // Written last so it is read last; any new field must go at the same place in the Parcel
        // constructor.
        parcel.writeList(infoList);
    }

    protected MaterialEntity(Parcel in) {
        elementName = in.readString();
        elementDesc = in.readString();
        videoPath = in.readString();
        languageId = in.readString();
        // A fresh list is created before readList fills it, so a rebuilt entity always has a
        // non-null infoList.
        infoList = new ArrayList<>();
        in.readList(infoList, MaterialLabelInfo.class.getClassLoader());
    }

    /**
     * The Parcelable framework looks up CREATOR to rebuild single instances and typed arrays.
     */
    public static final Creator<MaterialEntity> CREATOR = new Creator<MaterialEntity>() {
        @Override
        public MaterialEntity createFromParcel(Parcel in) {
            return new MaterialEntity(in);
        }

        @Override
        public MaterialEntity[] newArray(int size) {
            return new MaterialEntity[size];
        }
    };
}

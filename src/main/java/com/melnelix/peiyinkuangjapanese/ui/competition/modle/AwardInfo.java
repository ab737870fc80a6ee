/*
 * Holds one award's name, description, count, level and two image locations, and implements
 * Parcelable so it can be written into a Parcel and rebuilt from it. A new instance has an empty
 * name and description, count 1, level 0 and null paths.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.modle;

import android.os.Parcel;
import android.os.Parcelable;

public class AwardInfo implements Parcelable {
    private String awardName = "";
    private String awardDesc = "";
    /**
     * Starts at 1, while awardLevel starts at 0.
     */
    private int awardCount = 1;
    private int awardLevel;
    private String awardPath;   //本地奖杯路径
    private String webAwardPath;   //奖杯图片url

    public AwardInfo() {
    }

    public int getAwardCount() {
        return awardCount;
    }

    public String getAwardDesc() {
        return awardDesc;
    }

    public int getAwardLevel() {
        return awardLevel;
    }

    public String getAwardName() {
        return awardName;
    }

    public String getAwardPath() {
        return awardPath;
    }

    public String getWebAwardPath() {
        return webAwardPath;
    }

    public void setAwardCount(int awardCount) {
        this.awardCount = awardCount;
    }

    public void setAwardDesc(String awardDesc) {
        this.awardDesc = awardDesc;
    }

    public void setAwardLevel(int awardLevel) {
        this.awardLevel = awardLevel;
    }

    public void setAwardName(String awardName) {
        this.awardName = awardName;
    }

    public void setAwardPath(String awardPath) {
        this.awardPath = awardPath;
    }

    public void setWebAwardPath(String webAwardPath) {
        this.webAwardPath = webAwardPath;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.awardName);
        dest.writeString(this.awardDesc);
        dest.writeInt(this.awardCount);
        dest.writeInt(this.awardLevel);
        dest.writeString(this.awardPath);
        dest.writeString(this.webAwardPath);
    }

    /**
     * Reads the six fields back in the order writeToParcel wrote them; a null string written there
     * comes back as null.
     */
    protected AwardInfo(Parcel in) {
        this.awardName = in.readString();
        this.awardDesc = in.readString();
        this.awardCount = in.readInt();
        this.awardLevel = in.readInt();
        this.awardPath = in.readString();
        this.webAwardPath = in.readString();
    }

    /**
     * Parcelable requires this so that single instances and arrays can be rebuilt from a Parcel.
     */
    public static final Creator<AwardInfo> CREATOR = new Creator<AwardInfo>() {
        @Override
        public AwardInfo createFromParcel(Parcel source) {
            return new AwardInfo(source);
        }

        @Override
        public AwardInfo[] newArray(int size) {
            return new AwardInfo[size];
        }
    };
}

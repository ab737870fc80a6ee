/*
 * Carries four strings about a shared dub (a dub id, a video name, a video path and a cover path)
 * across Android component boundaries by implementing Parcelable. writeToParcel writes the fields
 * in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that
 * same order.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DubShareInfo implements Parcelable {
    private String dubId;
    private String videoName;
    private String videoPath;
    private String coverPath;

    public DubShareInfo(String dubId, String videoName, String videoPath, String coverPath) {
        this.dubId = dubId;
        this.videoName = videoName;
        this.videoPath = videoPath;
        this.coverPath = coverPath;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getDubId() {
        return dubId;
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

    public void setVideoName(String videoName) {
        this.videoName = videoName;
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
        // The order here must match the reads in the Parcel constructor; swapping or adding a
        // field on one side only would shift every later value.
        parcel.writeString(dubId);
        parcel.writeString(videoName);
        parcel.writeString(videoPath);
        parcel.writeString(coverPath);
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel; newArray only
     * allocates an array of nulls.
     */
    public static final Creator<DubShareInfo> CREATOR = new Creator<DubShareInfo>() {
        @Override
        public DubShareInfo createFromParcel(Parcel parcel) {
            return new DubShareInfo(parcel);
        }

        @Override
        public DubShareInfo[] newArray(int i) {
            return new DubShareInfo[i];
        }
    };

    protected DubShareInfo(Parcel parcel) {
        dubId = parcel.readString();
        videoName = parcel.readString();
        videoPath = parcel.readString();
        coverPath = parcel.readString();
    }
}

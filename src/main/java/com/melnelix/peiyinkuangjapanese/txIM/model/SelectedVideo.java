/*
 * Parcelable record of a chosen video: its ID, file and mp4 paths, play count, name and author,
 * all held as strings. The six fields pass through the Parcel in one fixed order that
 * writeToParcel and the Parcel constructor share. getVideoId is the only accessor that changes the
 * value it returns.
 */
package com.melnelix.peiyinkuangjapanese.txIM.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class SelectedVideo implements Parcelable {

    private String videoId;
    private String filePath;
    private String mp4Path;
    /**
     * Held as a String, so a caller that needs a number must parse it.
     */
    private String playCount;
    private String videoName;
    private String author;

    protected SelectedVideo(Parcel in) {
        videoId = in.readString();
        filePath = in.readString();
        mp4Path = in.readString();
        playCount = in.readString();
        videoName = in.readString();
        author = in.readString();
    }

    public static final Creator<SelectedVideo> CREATOR = new Creator<SelectedVideo>() {
        @Override
        public SelectedVideo createFromParcel(Parcel in) {
            return new SelectedVideo(in);
        }

        @Override
        public SelectedVideo[] newArray(int size) {
            return new SelectedVideo[size];
        }
    };

    public String getAuthor() {
        return author;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getMp4Path() {
        return mp4Path;
    }

    public String getPlayCount() {
        return playCount;
    }

    public String getVideoId() {
        // A null or empty videoId is reported as "-1". For example, a bean from the no-arg
        // constructor returns "-1" here, while its other getters return null.
        return TextUtils.isEmpty(videoId) ? "-1" : videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMp4Path(String mp4Path) {
        this.mp4Path = mp4Path;
    }

    public void setPlayCount(String playCount) {
        this.playCount = playCount;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public SelectedVideo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the raw videoId, not the result of getVideoId, so an unset ID stays null or empty
        // across the Parcel and only the getter turns it into "-1".
        parcel.writeString(videoId);
        parcel.writeString(filePath);
        parcel.writeString(mp4Path);
        parcel.writeString(playCount);
        parcel.writeString(videoName);
        parcel.writeString(author);
    }

}

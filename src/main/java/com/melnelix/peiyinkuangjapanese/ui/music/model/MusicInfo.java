/*
 * Holds one track's id, name, cover path, voice path and a saved position, and carries them
 * between Android components as a Parcelable. writeToParcel writes the four strings and then the
 * int in a fixed order. The protected Parcel constructor reads them back in that same order. The
 * platform reaches that constructor through CREATOR when it rebuilds the object from a Parcel.
 */
package com.melnelix.peiyinkuangjapanese.ui.music.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicInfo implements Parcelable {
    private String musicId;
    private String musicName;
    private String coverPath;
    private String voicePath;
    private int playPosition;

    public MusicInfo(String musicId, String musicName, String coverPath, String voicePath, int playPosition) {
        this.musicId = musicId;
        this.musicName = musicName;
        this.coverPath = coverPath;
        this.voicePath = voicePath;
        this.playPosition = playPosition;
    }


    public String getCoverPath() {
        // A null cover path comes back as an empty string, so callers can use it without a null
        // check; the field itself still holds null, and writeToParcel writes that null as is.
        return coverPath==null?"":coverPath;
    }

    public String getMusicId() {
        return musicId;
    }

    public String getMusicName() {
        return musicName;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }


    @Override
    public int describeContents() {
        // Zero sets no content flags, meaning the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in MusicInfo(Parcel); a new field has to
        // be added at the same position in both, or every later value is read into the wrong
        // field.
        dest.writeString(this.musicId);
        dest.writeString(this.musicName);
        dest.writeString(this.coverPath);
        dest.writeString(this.voicePath);
        dest.writeInt(this.playPosition);
    }

    protected MusicInfo(Parcel in) {
        this.musicId = in.readString();
        this.musicName = in.readString();
        this.coverPath = in.readString();
        this.voicePath = in.readString();
        this.playPosition = in.readInt();
    }

    public static final Creator<MusicInfo> CREATOR = new Creator<MusicInfo>() {
        @Override
        public MusicInfo createFromParcel(Parcel source) {
            return new MusicInfo(source);
        }

        @Override
        public MusicInfo[] newArray(int size) {
            return new MusicInfo[size];
        }
    };
}

/*
 * Plain holder for what a play view shows about a track: a read count, cover and audio paths, a
 * description, and optionally a name and an id. The three constructors fill different subsets of
 * these and leave the rest null. setAllData overwrites all six fields at once, which lets one
 * instance be refilled for another track. No getter substitutes a default for a null field.
 */
package com.melnelix.peiyinkuangjapanese.ui.music.model;

public class MusicPlayInfo {

    private int readCount = 0;
    private String coverPath;
    private String musicPath;
    private String musicDesc;
    private String musicName;
    private String musicId;

    /**
     * Leaves musicName and musicId null until setAllData or their setters fill them.
     */
    public MusicPlayInfo(int readCount, String coverPath, String musicPath, String musicDesc) {

        this.readCount = readCount;
        this.coverPath = coverPath;
        this.musicPath = musicPath;
        this.musicDesc = musicDesc;
    }


    public String getCoverPath() {
        return coverPath;
    }

    public String getMusicDesc() {
        return musicDesc;
    }

    public String getMusicId() {
        return musicId;
    }

    public String getMusicName() {
        return musicName;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public int getReadCount() {
        return readCount;
    }


    /**
     * Replaces every field, including with nulls if they are passed, so any earlier name or id on
     * this instance is lost.
     */
    public void setAllData(int readCount, String coverPath, String musicPath, String musicDesc, String musicName, String musicId) {
        this.readCount = readCount;
        this.coverPath = coverPath;
        this.musicPath = musicPath;
        this.musicDesc = musicDesc;
        this.musicName = musicName;
        this.musicId = musicId;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setMusicDesc(String musicDesc) {
        this.musicDesc = musicDesc;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    /**
     * Same as the four-argument form plus the id; musicName stays null.
     */
    public MusicPlayInfo(int readCount, String coverPath, String musicPath, String musicDesc, String musicId) {
        this.readCount = readCount;
        this.coverPath = coverPath;
        this.musicPath = musicPath;
        this.musicDesc = musicDesc;
        this.musicId = musicId;
    }

    public MusicPlayInfo(int readCount, String coverPath, String musicPath, String musicDesc, String musicName, String musicId) {
        this.readCount = readCount;
        this.coverPath = coverPath;
        this.musicPath = musicPath;
        this.musicDesc = musicDesc;
        this.musicName = musicName;
        this.musicId = musicId;
    }
}

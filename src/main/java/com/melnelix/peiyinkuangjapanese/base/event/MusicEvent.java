/*
 * Carries a music action together with some mix of music id, cover path, MusicInfo, play position
 * and state. Each of the four constructors fills a different subset of these, and any field a
 * constructor skips stays null, or 0 for playPosition. voicePath can only be set through its
 * setter.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

import com.melnelix.peiyinkuangjapanese.ui.music.model.MusicInfo;

public class MusicEvent {
    private String action;
    private MusicInfo musicInfo;
    private int playPosition;
    private String musicId;
    /**
     * No constructor sets this field, so it stays null unless setVoicePath is called.
     */
    private String voicePath;
    /**
     * Held as a String even though the value stands for play or pause, so receivers compare
     * strings.
     */
    private String state;//true为播放，false为暂停
    private String coverPath;


    /**
     * Sets id, cover and MusicInfo; playPosition stays 0 and state stays null.
     */
    public MusicEvent(String action, String musicId, String coverPath, MusicInfo musicInfo){
        this.action=action;
        this.musicId=musicId;
        this.coverPath=coverPath;
        this.musicInfo= musicInfo;
    }

    /**
     * Sets id, position and state; coverPath and musicInfo stay null.
     */
    public MusicEvent(String action, String musicId, int playPosition,String state){
        this.action=action;
        this.musicId=musicId;
        this.playPosition=playPosition;
        this.state=state;
    }
    /**
     * Sets only the MusicInfo; musicId and coverPath stay null.
     */
    public MusicEvent(String action,MusicInfo musicInfo){
        this.action=action;
        this.musicInfo= musicInfo;
    }
    /**
     * Sets only id and cover; musicInfo stays null and playPosition stays 0.
     */
    public MusicEvent(String action, String musicId, String coverPath){
        this.action=action;
        this.musicId=musicId;
        this.coverPath=coverPath;
    }

    public String getAction() {
        return action;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getMusicId() {
        return musicId;
    }

    public MusicInfo getMusicInfo() {
        return musicInfo;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public String getState() {
        return state;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public void setMusicInfo(MusicInfo musicInfo) {
        this.musicInfo = musicInfo;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }
}

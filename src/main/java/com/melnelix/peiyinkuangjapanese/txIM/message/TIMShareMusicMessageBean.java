/*
 * Carries a shared song in a chat message: the song's id, name, singer and cover plus the sharer's
 * name, photo and nationality. Incoming messages get all seven fields from onParseDataMap.
 * Outgoing ones are filled through the setters. Each field is a string, and each defaults to empty
 * when parsed.
 */
package com.melnelix.peiyinkuangjapanese.txIM.message;

import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 分享音乐的消息
 */
public class TIMShareMusicMessageBean extends BaseTIMMessageBean {
    private String musicId;
    private String musicName;
    private String singerName;
    private String coverPath;
    private String userName;
    private String userPhoto;
    private String nationality;

    public String getMusicId() {
        return musicId;
    }

    public String getMusicName() {
        return musicName;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getUserName() {
        return userName;
    }

    public String getNationality() {
        return nationality;
    }

    @Override
    public void onParseDataMap(HashMap<String, Object> map) {
        // Every field is rewritten on each call, so parsing after the setters have run discards
        // what they set.
        musicId = GeneralUtils.getV(map, "musicId", "");
        musicName = GeneralUtils.getV(map, "musicName", "");
        singerName = GeneralUtils.getV(map, "singerName", "");
        coverPath = GeneralUtils.getV(map, "coverPath", "");
        userName = GeneralUtils.getV(map, "userName", "");
        userPhoto = GeneralUtils.getV(map, "userPhoto", "");
        // Read as a string like the other fields, so any code that compares it must compare
        // strings.
        nationality = GeneralUtils.getV(map, "nationality", "");
    }

    /**
     * The setters mirror the seven keys that onParseDataMap reads, so one message built with them
     * carries the same fields a parsed one does.
     */
    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }
}

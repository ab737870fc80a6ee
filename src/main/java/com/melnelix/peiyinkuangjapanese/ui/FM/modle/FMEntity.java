/*
 * Holds one listening item for download and playback: its id, title, text, remote cover and audio
 * locations, download progress and size as strings, a numeric download state, a play state and the
 * local file paths. The cover and voice setters and getters, and the constructors for cover, put a
 * fixed media host in front of any value that does not contain "http", so a relative path becomes
 * an absolute address. It is Serializable so the download service can read it from an intent extra
 * and send it in events.
 */
package com.melnelix.peiyinkuangjapanese.ui.FM.modle;

import java.io.Serializable;

public class FMEntity implements Serializable {

    private int listenId;
    private String title;
    private String content;
    private String cover;
    private String voice;
    private String progress;//下载进度
    private String total;//总文件大小
    private int state;   //0 init    1  downing  2 pause  3 finish    4 fail
    /**
     * Starts at 0; only the eleven-argument constructor and setPlayState change it, and toString
     * reports it.
     */
    private int playState = 0;
    private String localVoicePath;//本地音频路径
    private String localCoverPath;//本地图片路径

    public FMEntity() {
    }

    public String getContent() {
        return content;
    }

    /**
     * A value stored by the setter already holds the host and so contains "http", so it is not
     * prefixed twice; cover must be set before this is called, because contains is called on the
     * field.
     */
    public String getCover() {
        if (!cover.contains("http")) {
            return "https://media.example" + cover;
        }
        return cover;
    }

    public int getListenId() {
        return listenId;
    }

    public String getLocalCoverPath() {
        return localCoverPath;
    }

    public String getLocalVoicePath() {
        return localVoicePath;
    }

    public int getPlayState() {
        return playState;
    }

    public String getProgress() {
        return progress;
    }

    public int getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public String getTotal() {
        return total;
    }

    /**
     * Same rule as getCover: a stored value without "http" gets the host prefix on each read, and
     * voice must be set first.
     */
    public String getVoice() {
        if (!voice.contains("http")) {
            return "https://media.example" + voice;
        }
        return voice;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Example: "/img/1.jpg" is stored with the host in front, while any value with "http" anywhere
     * in it, even mid-string, is stored as given; a null argument throws NullPointerException.
     */
    public void setCover(String cover) {
        if (!cover.contains("http")) {
            this.cover = "https://media.example" + cover;
        } else {
            this.cover = cover;
        }
    }

    public void setListenId(int listenId) {
        this.listenId = listenId;
    }

    public void setLocalCoverPath(String localCoverPath) {
        this.localCoverPath = localCoverPath;
    }

    public void setLocalVoicePath(String localVoicePath) {
        this.localVoicePath = localVoicePath;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setVoice(String voice) {
        if (!voice.contains("http")) {
            this.voice = "https://media.example" + voice;
        } else {
            this.voice = voice;
        }
    }

    @Override
    public String toString() {
        // Prints only id, title and the two states, which is what the download service's log lines
        // show.
        return "FMEntity{" +
                "listenId=" + listenId +
                ", title='" + title + '\'' +
                ", state=" + state +
                ", playState=" + playState +
                '}';
    }

    /**
     * playState keeps its default 0 here; cover and voice must be non-null, because contains is
     * called on them.
     */
    public FMEntity(int listenId, String title, String content, String cover, String voice, String progress, String total, int state, String localVoicePath, String localCoverPath) {
        this.listenId = listenId;
        this.title = title;
        this.content = content;
        if (!cover.contains("http")) {
            this.cover = "https://media.example" + cover;
        } else {
            this.cover = cover;
        }
        if (!voice.contains("http")) {
            this.voice = "https://media.example" + voice;
        } else {
            this.voice = voice;
        }
        this.voice = voice;
        this.progress = progress;
        this.total = total;
        this.state = state;
        this.localVoicePath = localVoicePath;
        this.localCoverPath = localCoverPath;
    }

    /**
     * Same as the ten-argument constructor but also sets playState.
     */
    public FMEntity(int listenId, String title, String content, String cover, String voice, String progress, String total, int state, String localVoicePath, String localCoverPath, int playState) {
        this.listenId = listenId;
        this.title = title;
        this.content = content;
        if (!cover.contains("http")) {
            this.cover = "https://media.example" + cover;
        } else {
            this.cover = cover;
        }
        if (!voice.contains("http")) {
            this.voice = "https://media.example" + voice;
        } else {
            this.voice = voice;
        }
        this.progress = progress;
        this.total = total;
        this.state = state;
        this.localVoicePath = localVoicePath;
        this.localCoverPath = localCoverPath;
        this.playState = playState;
    }
}

/*
 * Holds one audio item as a serializable record: id, title, text, remote cover and audio
 * addresses, download progress and total as strings, a download state, a play state and local file
 * paths. Cover and voice values that lack "http" get the media host put in front of them, both
 * when they are stored and when they are read. Because the record is Serializable, a whole entity
 * can travel as an Intent extra, which is how the download service receives it.
 */
package com.melnelix.peiyinkuangjapanese.FM.modle;

import java.io.Serializable;

public class FMEntity implements Serializable {

    private int listenId;
    private String title;
    private String content;
    private String cover;
    private String voice;
    /**
     * Progress and total hold byte counts as decimal strings; the download service fills them with
     * String.valueOf of long counters.
     */
    private String progress;
    private String total;
    /**
     * Download state: 0 waiting, 1 downloading, 2 paused, 3 finished, 4 failed, as the download
     * service uses it.
     */
    private int state;
    /**
     * Stays 0 unless the eleven-argument constructor or the setter assigns it.
     */
    private int playState = 0;
    private String localVoicePath;
    private String localCoverPath;

    public FMEntity() {
    }

    public String getContent() {
        return content;
    }

    public String getCover() {
        // Cover must be set, since contains on null throws; "/img/a.jpg" comes back as the media
        // host followed by "/img/a.jpg", while any value containing "http" is returned as is.
        if (!cover.contains("http")) {
            return "https://media.example" + cover;
        } else {
            return cover;
        }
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

    public String getVoice() {
        if (!voice.contains("http")) {
            return "https://media.example" + voice;
        } else {
            return voice;
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCover(String cover) {
        // The value is normalized on store, so the getter's check later finds "http" and returns
        // it unchanged.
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
        // Prints only the id, the title and both states; content, addresses, progress and paths
        // are left out.
        return "FMEntity{" +
                "listenId=" + listenId +
                ", title='" + title + '\'' +
                ", state=" + state +
                ", playState=" + playState +
                '}';
    }

    /**
     * Cover and voice must not be null, because both are checked with contains.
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
     * Same as the ten-argument form, but it also sets the play state instead of leaving it at 0.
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

/*
 * Holds an online listening item's id, title, cover and a play state kept as a string rather than
 * a number. The only constructor assigns every field, so the "states_init" initializer is replaced
 * at construction. The getters and setters read and write the fields directly, with no address
 * prefixing, and Serializable lets instances be serialized whole.
 */
package com.melnelix.peiyinkuangjapanese.ui.FM.modle;

import java.io.Serializable;

public class OnLineEntity implements Serializable {
    private int listenId;
    private String listenTitle;
    private String cover;
    private String playState = "states_init";

    public OnLineEntity(int listenId, String listenTitle, String cover, String playState) {
        this.listenId = listenId;
        this.listenTitle = listenTitle;
        this.cover = cover;
        this.playState = playState;
    }

    public String getCover() {
        return cover;
    }

    public int getListenId() {
        return listenId;
    }

    public String getListenTitle() {
        return listenTitle;
    }

    public String getPlayState() {
        return playState;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setListenId(int listenId) {
        this.listenId = listenId;
    }

    public void setListenTitle(String listenTitle) {
        this.listenTitle = listenTitle;
    }

    public void setPlayState(String playState) {
        this.playState = playState;
    }
}

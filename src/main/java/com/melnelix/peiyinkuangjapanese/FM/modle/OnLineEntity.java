/*
 * Holds a listen item's id, title, cover address and a play state kept as text; it is
 * Serializable, and the cover is stored exactly as given.
 */
package com.melnelix.peiyinkuangjapanese.FM.modle;

import java.io.Serializable;

public class OnLineEntity implements Serializable {

    private int listenId;
    private String listenTitle;
    private String cover;
    /**
     * The only constructor always assigns the passed value, so this default is always replaced, by
     * null if null is passed.
     */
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

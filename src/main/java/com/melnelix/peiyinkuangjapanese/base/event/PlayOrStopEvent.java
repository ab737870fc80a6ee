/*
 * Holds one flag that asks for play (true) or pause (false).
 */
package com.melnelix.peiyinkuangjapanese.base.event;

public class PlayOrStopEvent {
    private boolean isPlay;//true为播放，false为暂停
    public PlayOrStopEvent(boolean isPlay){
        this.isPlay=isPlay;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }
}

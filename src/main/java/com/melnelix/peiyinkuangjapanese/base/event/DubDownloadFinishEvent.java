/*
 * Holds the path where a downloaded dub was saved. getInstance is a static shortcut that returns a
 * new event, just as the constructor does.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

public class DubDownloadFinishEvent extends BaseEvent {
    private String savePath; //存储路径

    public DubDownloadFinishEvent(String savePath) {
        this.savePath = savePath;
    }

    public static DubDownloadFinishEvent getInstance(String savePath) {
        return new DubDownloadFinishEvent(savePath);
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }
}

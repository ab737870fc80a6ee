/*
 * Holds a download state code, a bgm path, a file path and a list position for one bgm download.
 * The three constructors fill different subsets of these fields, and the setters change them
 * afterwards.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

public class BgmDownLoadEvent {
    private int downState;
    private String bgmPath;
    private String filePath;
    private int position;

    /**
     * Leaves both ints at 0 and both paths null until the setters run.
     */
    public BgmDownLoadEvent() {}

    public BgmDownLoadEvent(int downState, String bgmPath,String filePath,int position) {
        this.downState = downState;
        this.bgmPath=bgmPath;
        this.filePath=filePath;
        this.position=position;
    }

    /**
     * Leaves filePath null, so getFilePath returns null for events built this way.
     */
    public BgmDownLoadEvent(int downState, String bgmPath,int position) {
        this.downState = downState;
        this.bgmPath=bgmPath;
        this.position=position;
    }

    public String getBgmPath() {
        return bgmPath;
    }

    public int getDownState() {
        return downState;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getPosition() {
        return position;
    }

    public void setBgmPath(String bgmPath) {
        this.bgmPath = bgmPath;
    }

    public void setDownState(int downState) {
        this.downState = downState;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

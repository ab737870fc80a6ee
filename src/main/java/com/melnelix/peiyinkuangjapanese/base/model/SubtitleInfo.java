/*
 * Holds one subtitle line and its time span. All three values are set by the constructor and never
 * changed.
 */
package com.melnelix.peiyinkuangjapanese.base.model;

/**
 * 一条字幕：内容和起止时间（毫秒）
 */
public class SubtitleInfo {
    private String subTitleContent;
    private long beginTime;
    private long endTime;

    /**
     * beginTime and endTime are millisecond offsets, as the class comment states; nothing here
     * checks that beginTime is no later than endTime.
     */
    public SubtitleInfo(String subTitleContent, long beginTime, long endTime) {
        this.subTitleContent = subTitleContent;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    public String getSubTitleContent() {
        return subTitleContent;
    }

    public long getBeginTime() {
        return beginTime;
    }
}

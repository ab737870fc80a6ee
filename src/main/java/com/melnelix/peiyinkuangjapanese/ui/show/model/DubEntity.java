/*
 * Models one subtitle line to be dubbed: its time span and text, the role and subtitle ids it
 * belongs to, a recording progress, an animation state and flags for whether it has been recorded
 * or played. It is Serializable, and DubEdtEntity extends it. The class only stores values; the
 * three ANIM constants name the states the anim field holds, but nothing here moves between them.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.model;

import java.io.Serializable;

public class DubEntity implements Serializable {

    /**
     * The three anim states are the ints 0, 1 and 2; comparisons elsewhere should use these names
     * rather than the raw numbers.
     */
    public static final int ANIM_NO_DUB = 0; //无配音
    public static final int ANIM_NEED_START = 1;//需要配音
    public static final int ANIM_START_FINISH = 2;//配音完成

    /**
     * beginTime and endTime are plain ints with no unit or order enforced here; nothing checks
     * that beginTime is at most endTime.
     */
    private int beginTime;
    private int endTime;
    private String subTitleContent;
    private String ruleName; //角色名字
    private String ruleId; //角色id
    private String subTitleId; //字幕id

    private int progress; //录制进度
    private int anim = ANIM_NO_DUB; //动画状态

    private boolean isRecord; //是否录制过
    private boolean isPlay; //是否播放过


    public DubEntity() {
    }


    /**
     * Each wider constructor repeats the assignments of the narrower ones and adds one more field;
     * any field not passed keeps its default, so progress is 0, both flags false, ids and names
     * null and anim ANIM_NO_DUB.
     */
    public DubEntity(int beginTime, int endTime, String subTitleContent) {
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.subTitleContent = subTitleContent;
    }

    public DubEntity(int beginTime, int endTime, String subTitleContent, int progress) {
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.subTitleContent = subTitleContent;
        this.progress = progress;
    }

    public DubEntity(int beginTime, int endTime, String subTitleContent, int progress, boolean isRecord) {
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.subTitleContent = subTitleContent;
        this.progress = progress;
        this.isRecord = isRecord;
    }

    public DubEntity(int beginTime, int endTime, String subTitleContent, int progress, boolean isRecord, boolean isPlay) {
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.subTitleContent = subTitleContent;
        this.progress = progress;
        this.isRecord = isRecord;
        this.isPlay = isPlay;
    }

    public int getAnim() {
        return anim;
    }

    public int getBeginTime() {
        return beginTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getProgress() {
        return progress;
    }

    public String getRuleId() {
        return ruleId;
    }

    public String getRuleName() {
        return ruleName;
    }

    public String getSubTitleContent() {
        return subTitleContent;
    }

    public String getSubTitleId() {
        return subTitleId;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public boolean isRecord() {
        return isRecord;
    }

    /**
     * Accepts any int, including values outside the three ANIM constants.
     */
    public void setAnim(int anim) {
        this.anim = anim;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setRecord(boolean record) {
        isRecord = record;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public void setSubTitleContent(String subTitleContent) {
        this.subTitleContent = subTitleContent;
    }

    public void setSubTitleId(String subTitleId) {
        this.subTitleId = subTitleId;
    }


    /**
     * Prints every field except anim, and subclasses that do not override it print only these
     * fields.
     */
    @Override
    public String toString() {
        return "DubEntity{" +
                "beginTime=" + beginTime +
                ", endTime=" + endTime +
                ", subTitleContent='" + subTitleContent + '\'' +
                ", ruleName='" + ruleName + '\'' +
                ", ruleId='" + ruleId + '\'' +
                ", subTitleId='" + subTitleId + '\'' +
                ", progress=" + progress +
                ", isRecord=" + isRecord +
                ", isPlay=" + isPlay +
                '}';
    }
}

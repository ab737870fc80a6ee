/*
 * One subtitle line of a material: numeric start and end times, a text form of each, the subtitle
 * text and the role that speaks it. The times and their texts are separate fields, and no setter
 * keeps them in step, so callers must update both.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.model;

public class MaterialSubtitleInfo {
    private int id;
    private long beginTime;//开始时间
    private String beginTimeText;//开始时间文案
    private long endTime;//结束时间
    private String endTimeText;//结束时间文案
    private String subTitle;//字幕
    /**
     * Held by reference, so changes to that role object are seen by every subtitle holding it.
     */
    private MaterialRoleInfo roleInfo;

    public MaterialSubtitleInfo() {
    }

    public long getBeginTime() {
        return beginTime;
    }

    public String getBeginTimeText() {
        return beginTimeText;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getEndTimeText() {
        return endTimeText;
    }

    public int getId() {
        return id;
    }

    public MaterialRoleInfo getRoleInfo() {
        return roleInfo;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setBeginTimeText(String beginTimeText) {
        this.beginTimeText = beginTimeText;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setEndTimeText(String endTimeText) {
        this.endTimeText = endTimeText;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRoleInfo(MaterialRoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    /**
     * Note the order: roleInfo comes before subTitle in the parameters.
     */
    public MaterialSubtitleInfo(int id, long beginTime, String beginTimeText, long endTime, String endTimeText, MaterialRoleInfo roleInfo, String subTitle) {
        this.id = id;
        this.beginTime = beginTime;
        this.beginTimeText = beginTimeText;
        this.endTime = endTime;
        this.endTimeText = endTimeText;
        this.subTitle = subTitle;
        this.roleInfo=roleInfo;
    }

}

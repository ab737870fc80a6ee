/*
 * Extends DubEntity with an edited subtitle text and its own begin and end times. These are kept
 * in fields separate from the inherited beginTime, endTime and subTitleContent, so setting one set
 * leaves the other unchanged. The inherited toString shows none of these three fields.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.model;

/**
 * @decs: 字幕录制实体
 */
public class DubEdtEntity extends DubEntity {
    private String edtSubTitleContent; //字幕内容
    private int edtTimeB;  //开始时间
    private int edtTimeE; //结束时间

    public String getEdtSubTitleContent() {
        return edtSubTitleContent;
    }

    public int getEdtTimeB() {
        return edtTimeB;
    }

    public int getEdtTimeE() {
        return edtTimeE;
    }

    public void setEdtSubTitleContent(String edtSubTitleContent) {
        this.edtSubTitleContent = edtSubTitleContent;
    }

    public void setEdtTimeB(int edtTimeB) {
        this.edtTimeB = edtTimeB;
    }

    public void setEdtTimeE(int edtTimeE) {
        this.edtTimeE = edtTimeE;
    }
}

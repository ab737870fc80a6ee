/*
 * Serializable notice with text content, an icon string and an iden string paired with an int
 * idenValue. Its four-argument constructor sets every field, and each has a getter and setter.
 * toString prints the strings in quotes for logging.
 */
package com.melnelix.peiyinkuangjapanese.elective.model;

import java.io.Serializable;

/**
 * @Description 公告
 */
public class Notice implements Serializable {

    private String content;
    private String icon;
    /**
     * iden and idenValue are stored as given; nothing in this class ties one to the other.
     */
    private String iden;
    private int idenValue;

    public Notice(String content, String icon, String iden, int idenValue) {
        this.content = content;
        this.icon = icon;
        this.iden = iden;
        this.idenValue = idenValue;
    }


    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public String getIden() {
        return iden;
    }

    public int getIdenValue() {
        return idenValue;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIden(String iden) {
        this.iden = iden;
    }

    public void setIdenValue(int idenValue) {
        this.idenValue = idenValue;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes, so a null field prints as 'null'.
        return "Notice{" +
                "content='" + content + '\'' +
                ", icon='" + icon + '\'' +
                ", iden='" + iden + '\'' +
                ", idenValue=" + idenValue +
                '}';
    }
}

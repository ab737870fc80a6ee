package com.melnelix.peiyinkuangjapanese.ui.elective.model;

import java.io.Serializable;

/**
 * Serializable holder for one notice: content, icon, iden and idenValue. The constructor sets all
 * four fields at once, and the setters can change each one later. toString wraps the three string
 * fields in single quotes and prints idenValue bare, so a null field appears as 'null'.
 */
public class Notice implements Serializable {
    private String content;
    private String icon;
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

    public void setContent(String content) {
        this.content = content;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIden() {
        return iden;
    }

    public void setIden(String iden) {
        this.iden = iden;
    }

    public int getIdenValue() {
        return idenValue;
    }

    public void setIdenValue(int idenValue) {
        this.idenValue = idenValue;
    }

    @Override
    public String toString() {
        return "Notice{" +
                "content='" + content + '\'' +
                ", icon='" + icon + '\'' +
                ", iden='" + iden + '\'' +
                ", idenValue=" + idenValue +
                '}';
    }
}

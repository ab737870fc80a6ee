/*
 * Pairs a tab's label text with the resource id of its left-hand icon. Both are fixed at
 * construction.
 */
package com.melnelix.peiyinkuangjapanese.base.model;

/**
 * 标签项：文字和左侧图标
 */
public class TabLayoutItemInfo {
    private String text;
    private int resId;

    public TabLayoutItemInfo(String text, int resId) {
        this.text = text;
        this.resId = resId;
    }

    public String getText() {
        return text;
    }

    public int getResId() {
        return resId;
    }
}

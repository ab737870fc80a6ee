/*
 * Plain holder for a menu entry, set only through its constructors and read only through getters.
 */
package com.melnelix.peiyinkuangjapanese.base.model;

/**
 * 菜单项：id、图标、文字，color 为空时用默认文字颜色
 */
public class MenuItemInfo {
    private String id;
    private int resId;
    private String text;
    private String color;

    /**
     * Delegates with an empty color, so getColor() never returns null for items built this way and
     * those items fall back to the default text color.
     */
    public MenuItemInfo(String id, int resId, String text) {
        this(id, resId, text, "");
    }

    public MenuItemInfo(String id, int resId, String text, String color) {
        this.id = id;
        this.resId = resId;
        this.text = text;
        this.color = color;
    }

    public String getId() {
        return id;
    }

    public int getResId() {
        return resId;
    }

    public String getText() {
        return text;
    }

    public String getColor() {
        return color;
    }
}

package com.melnelix.peiyinkuangjapanese.ui.show.model;

import java.io.Serializable;

/**
 * One search condition (material kind, level or order) with the value sent to the server and a
 * selection flag. The filter adapters show whichever of its names is set.
 */
public class SearchConditionEntity implements Serializable {
    private String specialName;
    private String special;
    private String levelName;
    private String level;
    private String orderName;
    private String order;
    private boolean isSelect;

    public SearchConditionEntity(String specialName, String special, String levelName, String level,
                                 String orderName, String order, boolean isSelect) {
        this.specialName = specialName;
        this.special = special;
        this.levelName = levelName;
        this.level = level;
        this.orderName = orderName;
        this.order = order;
        this.isSelect = isSelect;
    }

    public String getSpecialName() {
        return specialName;
    }

    public String getSpecial() {
        return special;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getOrderName() {
        return orderName;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}

/*
 * Pairs a label id and name with an isSelect flag that setSelect can flip, and is Serializable. It
 * has a full constructor and a no-argument one that leaves the id 0, the name null and the flag
 * false.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.model;

import java.io.Serializable;

public class GroupLabelEntity implements Serializable {

    private int labelId;
    private String labelName;
    private boolean isSelect;

    public GroupLabelEntity(int labelId, String labelName, boolean isSelect) {
        this.labelId = labelId;
        this.labelName = labelName;
        this.isSelect = isSelect;
    }

    public int getLabelId() {
        return labelId;
    }

    public String getLabelName() {
        return labelName;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setLabelId(int labelId) {
        this.labelId = labelId;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public GroupLabelEntity() {
    }
}

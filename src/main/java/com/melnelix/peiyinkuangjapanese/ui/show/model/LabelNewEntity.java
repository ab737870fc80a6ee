package com.melnelix.peiyinkuangjapanese.ui.show.model;

import java.io.Serializable;

/**
 * An album label of the material centre with a selection flag. The server's label items are read
 * into it by Gson.
 */
public class LabelNewEntity implements Serializable {
    private String typeName;
    private String labelName;
    private int labelId;
    private boolean isSelect;

    public String getTypeName() {
        return typeName;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public int getLabelId() {
        return labelId;
    }

    public void setLabelId(int labelId) {
        this.labelId = labelId;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}

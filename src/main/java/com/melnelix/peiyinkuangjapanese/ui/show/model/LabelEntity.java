package com.melnelix.peiyinkuangjapanese.ui.show.model;

import java.io.Serializable;

/**
 * A search label of a type (script type or co-dub role sex) with a selection flag. The server's
 * labelList items are read into it by Gson.
 */
public class LabelEntity implements Serializable {
    private String typeName;
    private int typeId;
    private String labelName;
    private int labelId;
    private boolean isSelect;

    public LabelEntity() {
    }

    public LabelEntity(String typeName, int typeId, String labelName, int labelId, boolean isSelect) {
        this.typeName = typeName;
        this.typeId = typeId;
        this.labelName = labelName;
        this.labelId = labelId;
        this.isSelect = isSelect;
    }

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

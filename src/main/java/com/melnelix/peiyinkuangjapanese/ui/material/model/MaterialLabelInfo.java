package com.melnelix.peiyinkuangjapanese.ui.material.model;

import java.io.Serializable;

/**
 * A label of a material: a label found on the server has its labelId, one the user typed in has none.
 */
public class MaterialLabelInfo implements Serializable {
    private String labelId;
    private String labelName;

    public MaterialLabelInfo(String labelId, String labelName) {
        this.labelId = labelId;
        this.labelName = labelName;
    }

    public String getLabelId() {
        return labelId;
    }

    public String getLabelName() {
        return labelName;
    }
}

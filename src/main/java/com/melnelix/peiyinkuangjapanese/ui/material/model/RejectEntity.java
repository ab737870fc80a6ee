/*
 * Pairs an integer status type with a material name; toString prints both fields.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.model;

public class RejectEntity {
    /**
     * Stored as given; no values are checked here.
     */
    private int type;//状态
    private String elementName;

    public RejectEntity(int type, String elementName) {
        this.type = type;
        this.elementName = elementName;
    }

    public String getElementName() {
        return elementName;
    }

    public int getType() {
        return type;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "RejectEntity{" +
                "type=" + type +
                ", elementName='" + elementName + '\'' +
                '}';
    }
}

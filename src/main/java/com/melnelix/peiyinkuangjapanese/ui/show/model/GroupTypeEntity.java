/*
 * Pairs a type id and name with an isSelect flag and is Serializable. The no-argument constructor
 * leaves the id 0, the name null and the flag false; the three-argument one sets all three.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.model;

import java.io.Serializable;

public class GroupTypeEntity implements Serializable {

    private int typeId;
    private String typeName;
    private boolean isSelect;

    public GroupTypeEntity() {
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * The flag's accessors drop the is prefix: isSelect() reads it and setSelect writes it.
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public GroupTypeEntity(int typeId, String typeName, boolean isSelect) {
        this.typeId = typeId;
        this.typeName = typeName;
        this.isSelect = isSelect;
    }


}

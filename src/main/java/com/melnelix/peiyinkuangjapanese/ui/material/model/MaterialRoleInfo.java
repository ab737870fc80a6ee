/*
 * Describes one role in a material: id, name, sex code, chosen timber color and a list of timber
 * options, plus tempId and a detach flag. copyInfo builds a new instance from the scalar fields
 * and takes its timber list from GeneralUtils.deepCopy.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.model;

import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MaterialRoleInfo {
    private int id;
    private String roleName;//角色名称
    private int roleSex;//角色性别
    private String timberColor;//角色音色
    private List<TimberInfo> timberList;
    private int tempId;//素材tapId
    private boolean isDetach;//是否是DetachPage

    /**
     * Leaves roleName, timberColor and timberList null until set.
     */
    public MaterialRoleInfo(int id, int roleSex) {
        this.id = id;
        this.roleSex = roleSex;
    }

    /**
     * Only id, roleName, roleSex and timberColor pass through the four-argument constructor, so
     * tempId and isDetach come back as 0 and false. If deepCopy throws IOException or
     * ClassNotFoundException the exception is printed and the copy keeps a null timber list.
     */
    public MaterialRoleInfo copyInfo() {
        MaterialRoleInfo model = new MaterialRoleInfo(
                id, roleName, roleSex, timberColor);
        try {
            model.setTimberList(GeneralUtils.deepCopy(timberList));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return model;
    }

    public MaterialRoleInfo(int id, String roleName, int roleSex) {
        this.id = id;
        this.roleName = roleName;
        this.roleSex = roleSex;
    }

    public MaterialRoleInfo(int id, String roleName, int roleSex, String timberColor) {
        this.id = id;
        this.roleName = roleName;
        this.roleSex = roleSex;
        this.timberColor = timberColor;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list show up in this
     * role.
     */
    public MaterialRoleInfo(int id, String roleName, int roleSex, String timberColor, ArrayList<TimberInfo> timberList) {
        this.id = id;
        this.roleName = roleName;
        this.roleSex = roleSex;
        this.timberColor = timberColor;
        this.timberList = timberList;
    }

    public int getId() {
        return id;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getRoleSex() {
        return roleSex;
    }

    public int getTempId() {
        return tempId;
    }

    public String getTimberColor() {
        return timberColor;
    }

    public List<TimberInfo> getTimberList() {
        return timberList;
    }

    public boolean isDetach() {
        return isDetach;
    }

    public void setDetach(boolean detach) {
        isDetach = detach;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleSex(int roleSex) {
        this.roleSex = roleSex;
    }

    public void setTempId(int tempId) {
        this.tempId = tempId;
    }

    public void setTimberColor(String timberColor) {
        this.timberColor = timberColor;
    }

    public void setTimberList(List<TimberInfo> timberList) {
        this.timberList = timberList;
    }

    /**
     * One timber option with bedeck id, timber id, name and color, all strings; it implements
     * Serializable, so lists of it can be written out as Java objects.
     */
    public static class TimberInfo implements Serializable {
        private String bedeckId;
        private String timberId;
        private String timberName;
        private String timberColor;

        public TimberInfo(String bedeckId, String timberId, String timberName, String timberColor) {
            this.bedeckId = bedeckId;
            this.timberId = timberId;
            this.timberName = timberName;
            this.timberColor = timberColor;
        }

        public String getBedeckId() {
            return bedeckId;
        }

        public String getTimberColor() {
            return timberColor;
        }

        public String getTimberId() {
            return timberId;
        }

        public String getTimberName() {
            return timberName;
        }


        public void setBedeckId(String bedeckId) {
            this.bedeckId = bedeckId;
        }

        public void setTimberColor(String timberColor) {
            this.timberColor = timberColor;
        }

        public void setTimberId(String timberId) {
            this.timberId = timberId;
        }

        public void setTimberName(String timberName) {
            this.timberName = timberName;
        }
    }
}

/*
 * Holds a dub type and a list of string-to-string maps, with plain accessors and a toString that
 * prints both for logging.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.model;

import java.util.List;
import java.util.Map;

public class DraftsBoxCombineEntity {
    private List<Map<String, String>> ruleInfo; //{ruleId:value}
    private int dubType;    //配音类型


    public DraftsBoxCombineEntity() {
    }

    public int getDubType() {
        return dubType;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show up in this
     * entity.
     */
    public List<Map<String, String>> getRuleInfo() {
        return ruleInfo;
    }

    public void setDubType(int dubType) {
        this.dubType = dubType;
    }

    public void setRuleInfo(List<Map<String, String>> ruleInfo) {
        this.ruleInfo = ruleInfo;
    }

    @Override
    public String toString() {
        return "DraftsBoxCombineEntity{" +
                "dubType=" + dubType +
                ", ruleInfo=" + ruleInfo +
                '}';
    }
}

/*
 * Carries a shared group card (id, name, type, image path) in a chat message. The full constructor
 * builds an outgoing card, including the inherited content text. The no-argument constructor with
 * onParseDataMap rebuilds an incoming one.
 */
package com.melnelix.peiyinkuangjapanese.txIM.message;

import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 分享群组名片的消息
 */
public class TIMShareGroupMessageBean extends BaseTIMMessageBean {
    private String groupId;
    private String groupName;
    private String groupType;
    private String groupPath;

    /**
     * Leaves every field null until onParseDataMap runs.
     */
    public TIMShareGroupMessageBean() {
    }

    /**
     * Also sets content, the text field declared in the base class, which onParseDataMap here does
     * not touch.
     */
    public TIMShareGroupMessageBean(String content, String groupId, String groupName, String groupType, String groupPath) {
        this.content = content;
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupType = groupType;
        this.groupPath = groupPath;
    }

    /**
     * Returns the groupId parsed from the payload instead of the inherited getter's value.
     */
    @Override
    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getGroupPath() {
        return groupPath;
    }

    @Override
    public void onParseDataMap(HashMap<String, Object> map) {
        // Keeps this class's own groupId, the one the overriding getter returns, separate from the
        // base class's value.
        groupId = GeneralUtils.getV(map, "groupId", "");
        groupName = GeneralUtils.getV(map, "groupName", "");
        groupType = GeneralUtils.getV(map, "groupType", "");
        groupPath = GeneralUtils.getV(map, "groupPath", "");
    }
}

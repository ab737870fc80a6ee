/*
 * Carries a shared post in a chat message: the post's id, name and picture plus the sharer's name
 * and photo. Incoming messages are filled from the data map by onParseDataMap. An outgoing share
 * is built with the setters. Both paths write the same five fields.
 */
package com.melnelix.peiyinkuangjapanese.txIM.message;

import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 分享动态的消息
 */
public class TIMShareDynamicMessageBean extends BaseTIMMessageBean {
    private String dynamicId;
    private String dynamicName;
    private String dynamicPhoto;
    private String userName;
    private String userPhoto;

    public String getDynamicId() {
        return dynamicId;
    }

    public String getDynamicName() {
        return dynamicName;
    }

    public String getDynamicPhoto() {
        return dynamicPhoto;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public void onParseDataMap(HashMap<String, Object> map) {
        // Replaces all five fields on each call, so values set through the setters before parsing
        // do not survive it.
        dynamicId = GeneralUtils.getV(map, "dynamicId", "");
        dynamicName = GeneralUtils.getV(map, "dynamicName", "");
        dynamicPhoto = GeneralUtils.getV(map, "dynamicPhoto", "");
        userName = GeneralUtils.getV(map, "userName", "");
        userPhoto = GeneralUtils.getV(map, "userPhoto", "");
    }

    /**
     * These setters and onParseDataMap are the only writers of the fields.
     */
    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public void setDynamicName(String dynamicName) {
        this.dynamicName = dynamicName;
    }

    public void setDynamicPhoto(String dynamicPhoto) {
        this.dynamicPhoto = dynamicPhoto;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }
}

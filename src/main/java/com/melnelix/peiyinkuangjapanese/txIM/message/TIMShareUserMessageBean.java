/*
 * Carries a shared user card in a chat message: the user's id, name, signature, photo, level icon
 * and sex. onParseDataMap fills the six fields for an incoming message. The setters fill them for
 * an outgoing one. getUserId is overridden so that it returns this class's own field.
 */
package com.melnelix.peiyinkuangjapanese.txIM.message;

import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 分享用户名片的消息
 */
public class TIMShareUserMessageBean extends BaseTIMMessageBean {
    private String userId;
    private String userName;
    private String signature;
    private String userPhoto;
    private String levelIcon;
    private String sex;

    /**
     * Returns the userId parsed from the payload instead of the inherited getter's value.
     */
    @Override
    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getSignature() {
        return signature;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getLevelIcon() {
        return levelIcon;
    }

    public String getSex() {
        return sex;
    }

    @Override
    public void onParseDataMap(HashMap<String, Object> map) {
        // Writes this class's private userId, which is what the overriding getUserId returns.
        userId = GeneralUtils.getV(map, "userId", "");
        userName = GeneralUtils.getV(map, "userName", "");
        signature = GeneralUtils.getV(map, "signature", "");
        userPhoto = GeneralUtils.getV(map, "userPhoto", "");
        levelIcon = GeneralUtils.getV(map, "levelIcon", "");
        // sex is kept as the raw string from the map, with no mapping to other values.
        sex = GeneralUtils.getV(map, "sex", "");
    }

    /**
     * The setters write the same six fields that onParseDataMap reads, so a card built here
     * matches a parsed one key for key.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public void setLevelIcon(String levelIcon) {
        this.levelIcon = levelIcon;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}

/*
 * Holds a custom IM message that shares a dubbing: its id, name and picture, plus the sharing
 * user's name and photo. It is filled through its constructors and setters. Unlike
 * TIMShareDubJoinMessage, it has no JSON parsing of its own.
 */
package com.melnelix.peiyinkuangjapanese.txIM.message;

import com.melnelix.peiyinkuangjapanese.txIM.model.TIMBaseCustomExtraContent;

/**
 * 自定义消息发送了视频
 */
public class TIMShareDubMessage extends TIMBaseCustomExtraContent {

    private String dubId;
    private String dubName;
    private String userName;
    private String userPhoto;
    private String dubPhoto;

    public TIMShareDubMessage() {
    }

    /**
     * Leaves the inherited sysMsgTypeIden at whatever the base class gives it; the six-argument
     * form also sets that type identifier.
     */
    public TIMShareDubMessage(String dubId, String dubName, String userName, String userPhoto, String dubPhoto) {
        this.dubId = dubId;
        this.dubName = dubName;
        this.userName = userName;
        this.userPhoto = userPhoto;
        this.dubPhoto = dubPhoto;
    }

    public TIMShareDubMessage(String sysMsgTypeIden, String dubId, String dubName, String userName, String userPhoto, String dubPhoto) {
        // Sets the inherited protected field directly, so no base-class setter is involved.
        this.sysMsgTypeIden = sysMsgTypeIden;
        this.dubId = dubId;
        this.dubName = dubName;
        this.userName = userName;
        this.userPhoto = userPhoto;
        this.dubPhoto = dubPhoto;
        
    }

    public String getDubId() {
        return dubId;
    }

    public void setDubId(String dubId) {
        this.dubId = dubId;
    }

    public String getDubName() {
        return dubName;
    }

    public void setDubName(String dubName) {
        this.dubName = dubName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getDubPhoto() {
        return dubPhoto;
    }

    public void setDubPhoto(String dubPhoto) {
        this.dubPhoto = dubPhoto;
    }
}

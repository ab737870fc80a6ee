/*
 * Carries the sender id, name and avatar of a notification message. They are read from the payload
 * keys fromUserId, fromUserName and fromHeadPicture after the base class has filled the shared
 * fields.
 */
package com.melnelix.peiyinkuangjapanese.txIM.message;

import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 描述：被关注消息体
 */
public class TIMAddAttentionMessageBean extends BaseTIMMessageBean {
    private String fromUserId;
    private String fromUserName;
    private String fromHeadPicture;

    public String getFromHeadPicture() {
        return fromHeadPicture;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    @Override
    public void onParseDataMap(HashMap<String, Object> map) {
        // Each key is read with an empty-string default. The three reads are independent, so order
        // does not matter.
        fromUserId = GeneralUtils.getV(map,"fromUserId","");
        fromUserName = GeneralUtils.getV(map,"fromUserName","");
        fromHeadPicture = GeneralUtils.getV(map,"fromHeadPicture","");
    }

    public void setFromHeadPicture(String fromHeadPicture) {
        this.fromHeadPicture = fromHeadPicture;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    /**
     * Leaves all three sender fields null until onParseDataMap or the setters fill them.
     */
    public TIMAddAttentionMessageBean(){

    }
    /**
     * Builds the bean straight from sender values without any payload. content stays null, so
     * onGetDisplayString returns its placeholder, and businessID and sysMsgTypeIden stay unset.
     */
    public TIMAddAttentionMessageBean(String fromUserId,String fromUserName,String fromHeadPicture){
        this.fromUserId = fromUserId;
        this.fromUserName = fromUserName;
        this.fromHeadPicture = fromHeadPicture;
    }

}

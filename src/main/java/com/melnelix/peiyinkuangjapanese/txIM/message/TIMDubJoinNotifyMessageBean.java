/*
 * Carries a participation notice: the sender's profile, a message type and text, video name and
 * path, rule name and sex, ids, a join type, a remark and a timestamp. onParseDataMap assigns each
 * one directly from the payload map after the base class has parsed the shared fields. String keys
 * default to empty, the int keys to 0 and the time to 0L. Each field also has a plain getter and
 * setter.
 */
package com.melnelix.peiyinkuangjapanese.txIM.message;

import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.HashMap;

public class TIMDubJoinNotifyMessageBean extends BaseTIMMessageBean {
    private String fromHeadPicture;
    private String ruleName;
    private String joinId;
    /**
     * An int field. Parsing gives a missing ruleSex the int default 0, so 0 is also what an absent
     * value looks like.
     */
    private int ruleSex;
    private String messageContent;
    /**
     * Filled from the payload key currentTime, with 0 when the key is absent.
     */
    private long currentTime;
    private String videoName;
    private String fromUserId;
    /**
     * Read with an int default of 0, so a payload without messageType cannot be told apart from
     * one that sends 0.
     */
    private int messageType;
    private String videoPath;
    private String title;
    private String sponsorId;
    /**
     * An int field, 0 both before parsing and when joinType is missing.
     */
    private int joinType;
    private String remark;
    private String fromUserName;

    public long getCurrentTime() {
        return currentTime;
    }

    public String getFromHeadPicture() {
        return fromHeadPicture;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getJoinId() {
        return joinId;
    }

    public int getJoinType() {
        return joinType;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getRemark() {
        return remark;
    }

    public String getRuleName() {
        return ruleName;
    }

    public int getRuleSex() {
        return ruleSex;
    }

    public String getSponsorId() {
        return sponsorId;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoPath() {
        return videoPath;
    }

    @Override
    public void onParseDataMap(HashMap<String, Object> map) {
        // Fields are assigned directly rather than through the setters, so overriding a setter
        // does not change how incoming messages are parsed.
        fromUserName = GeneralUtils.getV(map,"fromUserName","");
        fromUserId = GeneralUtils.getV(map,"fromUserId","");
        fromHeadPicture = GeneralUtils.getV(map,"fromHeadPicture","");
        remark = GeneralUtils.getV(map,"remark","");
        // One of three int fields read with an int default; a string default here would not match
        // the int field.
        messageType = GeneralUtils.getV(map,"messageType",0);
        videoPath = GeneralUtils.getV(map,"videoPath","");
        videoName = GeneralUtils.getV(map,"videoName","");
        sponsorId = GeneralUtils.getV(map,"sponsorId","");
        joinId = GeneralUtils.getV(map,"joinId","");
        // messageContent comes from its own key and is stored apart from the base class's content,
        // which onGetDisplayString uses.
        messageContent = GeneralUtils.getV(map,"messageContent","");
        title = GeneralUtils.getV(map,"title","");
        ruleName = GeneralUtils.getV(map,"ruleName","");
        // The only long read, so its default is written 0L to match the long field.
        currentTime = GeneralUtils.getV(map,"currentTime",0L);
        ruleSex = GeneralUtils.getV(map,"ruleSex",0);
        // The last read. The order of these assignments does not matter, because each reads a
        // different key into a different field.
        joinType = GeneralUtils.getV(map,"joinType",0);
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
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

    public void setJoinId(String joinId) {
        this.joinId = joinId;
    }

    public void setJoinType(int joinType) {
        this.joinType = joinType;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public void setRuleSex(int ruleSex) {
        this.ruleSex = ruleSex;
    }

    public void setSponsorId(String sponsorId) {
        this.sponsorId = sponsorId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

}

/*
 * Parses the map of a dub comment invitation message into its stage, title, sender avatar, dub and
 * log ids, and a time value. messageType selects which of the four stages named in the class
 * comment the message is at.
 */
package com.melnelix.peiyinkuangjapanese.txIM.message;

import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 邀请点评配音的消息（messageType 0 邀请，1、2 点评进度，3 点评完成）
 */
public class TIMDubInvitationToCommentMessageBean extends BaseTIMMessageBean {
    private int messageType;
    private String title;
    private String fromHeadPicture;
    private String dubId;
    private String logId;
    private long currentTime;

    public int getMessageType() {
        return messageType;
    }

    public String getTitle() {
        return title;
    }

    public String getFromHeadPicture() {
        return fromHeadPicture;
    }

    public String getDubId() {
        return dubId;
    }

    public String getLogId() {
        return logId;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    @Override
    public void onParseDataMap(HashMap<String, Object> map) {
        // The default of 0 means a map without messageType is read as the invitation stage.
        messageType = GeneralUtils.getV(map, "messageType", 0);
        title = GeneralUtils.getV(map, "title", "");
        fromHeadPicture = GeneralUtils.getV(map, "fromHeadPicture", "");
        dubId = GeneralUtils.getV(map, "dubId", "");
        logId = GeneralUtils.getV(map, "logId", "");
        // 0L rather than 0 keeps the default a long, the same type as the field.
        currentTime = GeneralUtils.getV(map, "currentTime", 0L);
    }
}

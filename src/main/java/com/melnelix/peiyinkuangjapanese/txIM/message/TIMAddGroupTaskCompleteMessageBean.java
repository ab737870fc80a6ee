/*
 * Turns the data map of a custom chat message into the details of a completed group task. It
 * records who completed it (id, name, avatar) and which dub it concerns (dub id, video name,
 * cover). onParseDataMap fills all six fields, and the getters only read them back.
 */
package com.melnelix.peiyinkuangjapanese.txIM.message;

import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 群成员完成群任务的消息
 */
public class TIMAddGroupTaskCompleteMessageBean extends BaseTIMMessageBean {
    private String fromUserId;
    private String fromUserName;
    private String fromHeadPicture;
    private String dubId;
    private String videoName;
    private String coverPath;

    public String getFromUserId() {
        return fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getFromHeadPicture() {
        return fromHeadPicture;
    }

    public String getDubId() {
        return dubId;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getCoverPath() {
        return coverPath;
    }

    @Override
    public void onParseDataMap(HashMap<String, Object> map) {
        fromUserId = GeneralUtils.getV(map, "fromUserId", "");
        fromUserName = GeneralUtils.getV(map, "fromUserName", "");
        fromHeadPicture = GeneralUtils.getV(map, "fromHeadPicture", "");
        dubId = GeneralUtils.getV(map, "dubId", "");
        videoName = GeneralUtils.getV(map, "videoName", "");
        coverPath = GeneralUtils.getV(map, "coverPath", "");
    }
}

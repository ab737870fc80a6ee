/*
 * Carries a shared dubbing video (id, name, thumbnail) in a chat message. Incoming messages are
 * filled by onParseDataMap. Outgoing ones are filled through the setters.
 */
package com.melnelix.peiyinkuangjapanese.txIM.message;

import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 分享外语配音视频的消息
 */
public class TIMShareDubVideoMessageBean extends BaseTIMMessageBean {
    private String videoId;
    private String videoName;
    private String videoPhoto;

    public String getVideoId() {
        return videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoPhoto() {
        return videoPhoto;
    }

    @Override
    public void onParseDataMap(HashMap<String, Object> map) {
        // Overwrites all three fields on every call, including any values set earlier through the
        // setters.
        videoId = GeneralUtils.getV(map, "videoId", "");
        videoName = GeneralUtils.getV(map, "videoName", "");
        videoPhoto = GeneralUtils.getV(map, "videoPhoto", "");
    }

    /**
     * The setters are the way to fill an outgoing share, since the class declares no constructor
     * that takes these values.
     */
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoPhoto(String videoPhoto) {
        this.videoPhoto = videoPhoto;
    }
}

/*
 * Parses a message saying a music upload passed review into its title, music id and creation time.
 * Only onParseDataMap writes these fields.
 */
package com.melnelix.peiyinkuangjapanese.txIM.message;

import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 音乐审核通过的消息
 */
public class TIMMusicAuditApproveMessageBean extends BaseTIMMessageBean {
    private String title;
    private String musicId;
    private long createTime;

    public String getTitle() {
        return title;
    }

    public String getMusicId() {
        return musicId;
    }

    public long getCreateTime() {
        return createTime;
    }

    @Override
    public void onParseDataMap(HashMap<String, Object> map) {
        title = GeneralUtils.getV(map, "title", "");
        musicId = GeneralUtils.getV(map, "musicId", "");
        // Read as a long with a 0L default; the unit is whatever the sender put in the map.
        createTime = GeneralUtils.getV(map, "createTime", 0L);
    }
}

/*
 * Reads the title and result text of a message saying a report on a post was accepted.
 * onParseDataMap fills both fields, and the getters return them.
 */
package com.melnelix.peiyinkuangjapanese.txIM.message;

import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 动态举报受理的消息
 */
public class TIMDynamicInformMessageBean extends BaseTIMMessageBean {
    private String title;
    private String result;

    public String getTitle() {
        return title;
    }

    public String getResult() {
        return result;
    }

    @Override
    public void onParseDataMap(HashMap<String, Object> map) {
        title = GeneralUtils.getV(map, "title", "");
        result = GeneralUtils.getV(map, "result", "");
    }
}

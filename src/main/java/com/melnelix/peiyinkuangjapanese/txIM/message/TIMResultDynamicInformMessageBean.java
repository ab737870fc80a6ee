/*
 * Parses the outcome of a report on a post into four strings: a title, the user's name, the result
 * and a description. Each string defaults to empty when read from the data map.
 */
package com.melnelix.peiyinkuangjapanese.txIM.message;

import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 动态举报处理结果的消息
 */
public class TIMResultDynamicInformMessageBean extends BaseTIMMessageBean {
    private String title;
    private String userName;
    private String result;
    private String desc;

    public String getTitle() {
        return title;
    }

    public String getUserName() {
        return userName;
    }

    public String getResult() {
        return result;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public void onParseDataMap(HashMap<String, Object> map) {
        title = GeneralUtils.getV(map, "title", "");
        userName = GeneralUtils.getV(map, "userName", "");
        result = GeneralUtils.getV(map, "result", "");
        desc = GeneralUtils.getV(map, "desc", "");
    }
}

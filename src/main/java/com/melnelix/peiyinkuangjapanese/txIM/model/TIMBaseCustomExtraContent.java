/*
 * Reads the fields shared by every custom message payload, the type identifier and the display
 * text, from a JSON string. Subclasses extend initJsonData to read their own keys.
 */
package com.melnelix.peiyinkuangjapanese.txIM.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息内容的基类：消息类型标识与展示文字
 */
public class TIMBaseCustomExtraContent {
    protected String sysMsgTypeIden;
    protected String content;

    public TIMBaseCustomExtraContent() {
    }

    public TIMBaseCustomExtraContent(String jsonData) {
        initJsonData(jsonData);
    }

    /**
     * 子类先调用 super 再读取自己的字段
     */
    protected void initJsonData(String jsonData) {
        // Text that is not valid JSON only prints a stack trace, so both fields stay as they were
        // (null for a new object).
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            // The has checks mean a missing key leaves the field unchanged instead of setting it
            // to optString's empty default.
            if (jsonObject.has("sysMsgTypeIden"))
                sysMsgTypeIden = jsonObject.optString("sysMsgTypeIden");
            if (jsonObject.has("content"))
                content = jsonObject.optString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

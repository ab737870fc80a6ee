/*
 * Reads a system text message's jump type and target id from its data map. Both values stay
 * strings, and both default to empty.
 */
package com.melnelix.peiyinkuangjapanese.txIM.message;

import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 系统通知文字消息：type 为跳转类型（no-ops 不跳转），iden 为跳转目标 id
 */
public class TIMSystemTextMessageBean extends BaseTIMMessageBean {
    private String type;
    private String iden;

    public String getType() {
        return type;
    }

    public String getIden() {
        return iden;
    }

    @Override
    public void onParseDataMap(HashMap<String, Object> map) {
        type = GeneralUtils.getV(map, "type", "");
        iden = GeneralUtils.getV(map, "iden", "");
    }
}

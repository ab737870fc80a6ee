/*
 * Holds the fields shared by every custom instant-messaging message and fills them from the custom
 * element's raw bytes. onProcessMessage decodes the bytes to a string, parses it as a JSON map,
 * and reads content, businessID and sysMsgTypeIden from it. It then passes a copy of the map to
 * onParseDataMap so each subclass can read its own keys. Subclass fields are set only after the
 * shared fields, and only when parsing yields a non-null map.
 */
package com.melnelix.peiyinkuangjapanese.txIM.message;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.HashMap;
import java.util.Map;

import json.JsonHelper;

public abstract class BaseTIMMessageBean extends TUIMessageBean {

    /**
     * 内容
     */
    protected String content;

    protected String sysMsgTypeIden;

    /**
     * 为空时取 sysMsgTypeIden
     */
    protected String businessID;

    public String getBusinessID() {
        return businessID;
    }

    public String getContent() {
        return content;
    }

    public String getSysMsgTypeIden() {
        return sysMsgTypeIden;
    }

    @Override
    public String onGetDisplayString() {
        // content is null only before parsing has filled it. Once a map is parsed, a missing
        // content key gets the placeholder default that onProcessMessage passes to getV instead.
        return content == null ? "[自定义消息]" : content;
    }
    /**
     * 处理自定义消息
     */
    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        // A null message returns early and leaves every field as it was.
        if (null == v2TIMMessage) {
            return ;
        }
        // new String(byte[]) decodes with the platform default charset, so the payload bytes must
        // be in that encoding to parse.
        String customStr = new String((v2TIMMessage.getCustomElem().getData()));
        try {
            Map maps = JsonHelper.parseMap(customStr);
            if (maps != null) {
                // The map is copied into a HashMap because onParseDataMap takes that type.
                // Subclasses only ever see this copy, never the map the parser returned.
                HashMap<String, Object> map = new HashMap(maps);
                content = GeneralUtils.getV(map, "content", "[不支持的消息类型]");
                // Read by cast rather than through getV, so a missing key leaves businessID null
                // until the fallback below replaces it.
                businessID = (String) map.get("businessId");
                sysMsgTypeIden = GeneralUtils.getV(map, "sysMsgTypeIden", "");
                if (TextUtils.isEmpty(businessID)) {
                    // For example, a payload with sysMsgTypeIden "X" and no businessId ends with
                    // businessID "X". With both keys missing, businessID ends as the empty-string
                    // default of sysMsgTypeIden.
                    businessID = sysMsgTypeIden;
                }
                // Runs last, so subclasses can rely on content, businessID and sysMsgTypeIden
                // already being set.
                onParseDataMap(map);
            }
        }catch (JsonSyntaxException e) {

        }
    }
    /**
     * Called at most once per processed message, with the copied payload map. Each implementation
     * reads its own keys from that map.
     */
    public abstract void onParseDataMap(HashMap<String,Object> map);

    public void setBusinessID(String businessID) {
        this.businessID = businessID;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSysMsgTypeIden(String sysMsgTypeIden) {
        this.sysMsgTypeIden = sysMsgTypeIden;
    }
}

// Stand-in for the Tencent IM SDK (not runnable on a JVM): a text or custom message kept by the stand-in backend.
package com.tencent.imsdk.v2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
    public static final int V2TIM_ELEM_TYPE_SOUND = 4;
    public static final int V2TIM_ELEM_TYPE_VIDEO = 5;
    public static final int V2TIM_ELEM_TYPE_FILE = 6;

    public static final int V2TIM_RECEIVE_MESSAGE = 0;
    public static final int V2TIM_NOT_RECEIVE_MESSAGE = 1;
    public static final int V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE = 2;

    public static final int V2TIM_MSG_STATUS_SEND_SUCC = 2;
    public static final int V2TIM_MSG_STATUS_LOCAL_REVOKED = 6;

    String msgID = "";
    String sender = "";
    String receiver = "";
    String groupID = "";
    String nickName = "";
    String nameCard = "";
    String faceUrl = "";
    String cloudCustomData = "";
    long timestamp;
    long seq;
    int elemType;
    /**
     * Only the sent and locally revoked statuses ever occur here, whereas the SDK also has sending
     * and failed states.
     */
    int status = V2TIM_MSG_STATUS_SEND_SUCC;
    V2TIMTextElem textElem;
    V2TIMCustomElem customElem;
    List<String> groupAtUserList = new ArrayList<>();

    public String getMsgID() {
        return msgID;
    }

    public String getSender() {
        return sender;
    }

    /** The other user of a one-to-one message; empty for a group message. */
    public String getUserID() {
        if (!groupID.isEmpty()) return "";
        return isSelf() ? receiver : sender;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNameCard() {
        return nameCard;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getElemType() {
        return elemType;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSelf() {
        return sender.equals(V2TIMManager.getInstance().getLoginUser());
    }

    public String getCloudCustomData() {
        return cloudCustomData;
    }

    public void setCloudCustomData(String data) {
        cloudCustomData = data == null ? "" : data;
    }

    public List<String> getGroupAtUserList() {
        return groupAtUserList;
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }

    /** The stand-in carries text and custom elements only, so these are always null. */
    public Object getImageElem() {
        return null;
    }

    public Object getSoundElem() {
        return null;
    }

    public Object getVideoElem() {
        return null;
    }

    public Object getFileElem() {
        return null;
    }

    JSONObject toJson() throws Exception {
        JSONObject o = new JSONObject();
        o.put("elemType", elemType);
        o.put("text", textElem == null ? "" : textElem.getText());
        o.put("data", customElem == null ? "" : new String(customElem.getData(), StandardCharsets.UTF_8));
        o.put("cloudCustomData", cloudCustomData);
        o.put("atUserList", new JSONArray(groupAtUserList));
        return o;
    }

    static V2TIMMessage fromJson(JSONObject o) {
        V2TIMMessage m = new V2TIMMessage();
        m.msgID = o.optString("msgID");
        m.seq = o.optLong("seq");
        m.sender = o.optString("sender");
        m.receiver = o.optString("receiver");
        m.groupID = o.optString("groupID");
        m.nickName = o.optString("nickName");
        m.nameCard = o.optString("nameCard");
        m.faceUrl = o.optString("faceUrl");
        m.cloudCustomData = o.optString("cloudCustomData");
        m.timestamp = o.optLong("time");
        m.elemType = o.optInt("elemType");
        m.status = o.optBoolean("revoked") ? V2TIM_MSG_STATUS_LOCAL_REVOKED : V2TIM_MSG_STATUS_SEND_SUCC;
        if (m.elemType == V2TIM_ELEM_TYPE_TEXT) {
            m.textElem = new V2TIMTextElem(o.optString("text"));
        } else if (m.elemType == V2TIM_ELEM_TYPE_CUSTOM) {
            m.customElem = new V2TIMCustomElem(o.optString("data").getBytes(StandardCharsets.UTF_8));
        }
        JSONArray at = o.optJSONArray("atUserList");
        for (int i = 0; at != null && i < at.length(); i++) {
            m.groupAtUserList.add(at.optString(i));
        }
        return m;
    }

    static List<V2TIMMessage> listFromJson(JSONArray a) {
        List<V2TIMMessage> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            list.add(fromJson(a.optJSONObject(i)));
        }
        return list;
    }
}

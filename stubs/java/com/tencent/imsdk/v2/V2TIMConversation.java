// Stand-in for the Tencent IM SDK (not runnable on a JVM): one conversation of the login user.
package com.tencent.imsdk.v2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;

    private String conversationID;
    private int type;
    private String userID;
    private String groupID;
    private String showName;
    private String faceUrl;
    private int unreadCount;
    private boolean pinned;
    private int recvOpt;
    private String draftText;
    private long draftTimestamp;
    private V2TIMMessage lastMessage;
    private final List<V2TIMGroupAtInfo> groupAtInfoList = new ArrayList<>();

    public String getConversationID() {
        return conversationID;
    }

    public int getType() {
        return type;
    }

    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getShowName() {
        return showName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public boolean isPinned() {
        return pinned;
    }

    public int getRecvOpt() {
        return recvOpt;
    }

    public String getDraftText() {
        return draftText;
    }

    public long getDraftTimestamp() {
        return draftTimestamp;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }

    public List<V2TIMGroupAtInfo> getGroupAtInfoList() {
        return groupAtInfoList;
    }

    static V2TIMConversation fromJson(JSONObject o) {
        V2TIMConversation c = new V2TIMConversation();
        c.conversationID = o.optString("conversationID");
        c.type = o.optInt("type");
        c.userID = o.optString("peer");
        c.groupID = o.optString("groupID");
        c.showName = o.optString("showName");
        c.faceUrl = o.optString("faceUrl");
        c.unreadCount = o.optInt("unreadCount");
        c.pinned = o.optBoolean("pinned");
        c.recvOpt = o.optInt("recvOpt");
        c.draftText = o.optString("draftText", null);
        c.draftTimestamp = o.optLong("draftTimestamp");
        JSONObject last = o.optJSONObject("lastMessage");
        c.lastMessage = last == null ? null : V2TIMMessage.fromJson(last);
        JSONArray at = o.optJSONArray("atSeqList");
        for (int i = 0; at != null && i < at.length(); i++) {
            // Entries keep only the sequence number, and V2TIMGroupAtInfo reports every one as a
            // mention of the login user. The SDK also tells apart mentions of everyone
            // (TIM_AT_ALL).
            c.groupAtInfoList.add(new V2TIMGroupAtInfo(at.optLong(i)));
        }
        return c;
    }
}

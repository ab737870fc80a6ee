// Stand-in for TUIKit (TUIChat; not served): a message as the chat view shows it. Fields are transient so that
// Gson, which the app uses to turn its custom beans into message payloads, writes only the app's own fields.
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.imsdk.v2.V2TIMMessage;

public abstract class TUIMessageBean {
    private transient V2TIMMessage v2TIMMessage;
    private transient String extra;
    private transient String id;

    public void setCommonAttribute(V2TIMMessage message) {
        this.v2TIMMessage = message;
    }

    public V2TIMMessage getV2TIMMessage() {
        return v2TIMMessage;
    }

    /** The IM message id, unless an id was set. */
    public String getId() {
        return id != null ? id : v2TIMMessage == null ? "" : v2TIMMessage.getMsgID();
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The element type of the message (V2TIMMessage.V2TIM_ELEM_TYPE_…). */
    public int getMsgType() {
        return v2TIMMessage == null ? 0 : v2TIMMessage.getElemType();
    }

    /** Seconds since the epoch. */
    public long getMessageTime() {
        return v2TIMMessage == null ? 0 : v2TIMMessage.getTimestamp();
    }

    public boolean isSelf() {
        return v2TIMMessage == null || v2TIMMessage.isSelf();
    }

    public String getSender() {
        return v2TIMMessage == null ? "" : v2TIMMessage.getSender();
    }

    public String getNickName() {
        return v2TIMMessage == null ? "" : v2TIMMessage.getNickName();
    }

    public String getNameCard() {
        return v2TIMMessage == null ? "" : v2TIMMessage.getNameCard();
    }

    public String getFaceUrl() {
        return v2TIMMessage == null ? "" : v2TIMMessage.getFaceUrl();
    }

    public boolean isGroup() {
        return v2TIMMessage != null && !v2TIMMessage.getGroupID().isEmpty();
    }

    public String getGroupId() {
        return v2TIMMessage == null ? "" : v2TIMMessage.getGroupID();
    }

    public String getUserId() {
        return v2TIMMessage == null ? "" : v2TIMMessage.getUserID();
    }

    public boolean isRevoked() {
        return v2TIMMessage != null && v2TIMMessage.getStatus() == V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** The text shown for the message in the chat and as the last message of a conversation. */
    public String onGetDisplayString() {
        return extra;
    }

    /** Reads the message's own fields out of the IM message. */
    public void onProcessMessage(V2TIMMessage message) {
    }
}

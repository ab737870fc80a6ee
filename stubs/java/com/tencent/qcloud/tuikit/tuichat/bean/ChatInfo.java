// Stand-in for TUIKit (TUIChat; not served): which conversation a chat view shows.
package com.tencent.qcloud.tuikit.tuichat.bean;

import com.tencent.imsdk.v2.V2TIMConversation;

/**
 * Keeps only id, name, type and pinned flag, far fewer fields than TUIChat's ChatInfo. The type
 * starts as one-to-one until set.
 */
public class ChatInfo {
    private String id;
    private String chatName;
    private int type = V2TIMConversation.V2TIM_C2C;
    private boolean topChat;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isTopChat() {
        return topChat;
    }

    public void setTopChat(boolean topChat) {
        this.topChat = topChat;
    }

    public boolean isGroup() {
        return type == V2TIMConversation.V2TIM_GROUP;
    }
}

// Stand-in for TUIKit (TUIConversation; not served): one row of the conversation list.
package com.tencent.qcloud.tuikit.tuiconversation.bean;

import android.text.TextUtils;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;

public class ConversationInfo {
    private final V2TIMConversation conversation;

    public ConversationInfo(V2TIMConversation conversation) {
        this.conversation = conversation;
    }

    public String getConversationId() {
        return conversation.getConversationID();
    }

    /** The other user's id, or the group id. */
    public String getId() {
        return isGroup() ? conversation.getGroupID() : conversation.getUserID();
    }

    public String getTitle() {
        return TextUtils.isEmpty(conversation.getShowName()) ? getId() : conversation.getShowName();
    }

    public String getIconUrl() {
        return conversation.getFaceUrl();
    }

    public boolean isGroup() {
        return conversation.getType() == V2TIMConversation.V2TIM_GROUP;
    }

    public boolean isTop() {
        return conversation.isPinned();
    }

    public int getUnRead() {
        return conversation.getUnreadCount();
    }

    /** Seconds since the epoch of the last message, 0 when there is none. */
    public long getLastMessageTime() {
        V2TIMMessage last = conversation.getLastMessage();
        return last == null ? 0 : last.getTimestamp();
    }

    /** What the row shows under the title: a mention, a draft or the last message. */
    public String getSummary() {
        String prefix = conversation.getGroupAtInfoList().isEmpty() ? "" : "[有人@我]";
        if (!TextUtils.isEmpty(conversation.getDraftText())) {
            return prefix + "[草稿]" + conversation.getDraftText();
        }
        V2TIMMessage last = conversation.getLastMessage();
        if (last == null) return prefix;
        TUIMessageBean bean = ChatMessageBuilder.buildMessage(last);
        if (bean.isRevoked()) return prefix + (bean.isSelf() ? "你" : bean.getNickName()) + "撤回了一条消息";
        String text = bean.onGetDisplayString();
        return prefix + (text == null ? "" : text);
    }
}

// Stand-in for TUIKit (TUIChat; not served): loads, receives, sends and marks read the messages of one chat.
package com.tencent.qcloud.tuikit.tuichat.presenter;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageAdapter;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads at most 100 history messages in one request and replaces the whole list each time, with no
 * paging. A revocation of a shown message reloads everything, and load errors are dropped. A new
 * message is added only if it belongs to this chat, and is marked read only while the chat is
 * shown. chatInfo must be set before sending or marking read, and initListener must come before
 * exitChat, which only removes the listener.
 */
public abstract class ChatPresenter {
    private static final int HISTORY_COUNT = 100;

    protected ChatInfo chatInfo;
    private MessageAdapter adapter;
    private boolean chatFragmentShow;

    private final V2TIMAdvancedMsgListener listener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            if (adapter != null && isOfThisChat(msg)) {
                adapter.addMessage(ChatMessageBuilder.buildMessage(msg));
                if (chatFragmentShow) markRead();
            }
        }

        @Override
        public void onRecvMessageRevoked(String msgID) {
            if (adapter != null && adapter.hasMessage(msgID)) loadMessages();
        }
    };

    public void initListener() {
        V2TIMManager.getMessageManager().addAdvancedMsgListener(listener);
    }

    public void setAdapter(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    public ChatInfo getChatInfo() {
        return chatInfo;
    }

    public void setChatFragmentShow(boolean show) {
        chatFragmentShow = show;
        if (show && chatInfo != null) markRead();
    }

    public void loadMessages() {
        if (chatInfo == null) return;
        V2TIMValueCallback<List<V2TIMMessage>> callback = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                List<TUIMessageBean> beans = new ArrayList<>();
                for (V2TIMMessage m : messages) beans.add(ChatMessageBuilder.buildMessage(m));
                if (adapter != null) adapter.setDataSource(beans);
                markRead();
            }

            @Override
            public void onError(int code, String desc) {
            }
        };
        if (chatInfo.isGroup()) {
            V2TIMManager.getMessageManager().getGroupHistoryMessageList(chatInfo.getId(), HISTORY_COUNT, null, callback);
        } else {
            V2TIMManager.getMessageManager().getC2CHistoryMessageList(chatInfo.getId(), HISTORY_COUNT, null, callback);
        }
    }

    public void sendMessage(V2TIMMessage message, V2TIMSendCallback<V2TIMMessage> callback) {
        boolean group = chatInfo.isGroup();
        V2TIMManager.getMessageManager().sendMessage(message, group ? null : chatInfo.getId(), group ? chatInfo.getId() : null,
                0, false, null, new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSuccess(V2TIMMessage sent) {
                        if (adapter != null) adapter.addMessage(ChatMessageBuilder.buildMessage(sent));
                        if (callback != null) callback.onSuccess(sent);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        if (callback != null) callback.onError(code, desc);
                    }
                });
    }

    public void exitChat() {
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(listener);
    }

    private boolean isOfThisChat(V2TIMMessage msg) {
        if (chatInfo == null) return false;
        return chatInfo.isGroup() ? chatInfo.getId().equals(msg.getGroupID())
                : msg.getGroupID().isEmpty() && chatInfo.getId().equals(msg.getUserID());
    }

    private void markRead() {
        if (chatInfo.isGroup()) {
            V2TIMManager.getMessageManager().markGroupMessageAsRead(chatInfo.getId(), null);
        } else {
            V2TIMManager.getMessageManager().markC2CMessageAsRead(chatInfo.getId(), null);
        }
    }
}

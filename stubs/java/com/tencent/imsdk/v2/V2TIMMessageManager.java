// Stand-in for the Tencent IM SDK (not runnable on a JVM): sends, lists, deletes and revokes messages in the backend.
package com.tencent.imsdk.v2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class V2TIMMessageManager {
    private final List<V2TIMAdvancedMsgListener> listeners = new ArrayList<>();

    V2TIMMessageManager() {
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.remove(listener);
    }

    void dispatch(List<V2TIMMessage> messages) {
        for (V2TIMMessage m : messages) {
            for (V2TIMAdvancedMsgListener l : new ArrayList<>(listeners)) {
                if (m.getStatus() == V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED) {
                    l.onRecvMessageRevoked(m.getMsgID());
                } else {
                    l.onRecvNewMessage(m);
                }
            }
        }
    }

    public V2TIMMessage createTextMessage(String text) {
        V2TIMMessage m = new V2TIMMessage();
        m.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_TEXT;
        m.textElem = new V2TIMTextElem(text);
        return m;
    }

    public V2TIMMessage createTextAtMessage(String text, List<String> atUserList) {
        V2TIMMessage m = createTextMessage(text);
        m.groupAtUserList.addAll(atUserList);
        return m;
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        V2TIMMessage m = new V2TIMMessage();
        m.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM;
        m.customElem = new V2TIMCustomElem(data == null ? new byte[0] : data);
        return m;
    }

    /** Sends to a user (receiver) or to a group (groupID); priority, online-only and push info do not apply here. */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority, boolean onlineUserOnly,
                              V2TIMOfflinePushInfo offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback) {
        JSONObject request;
        try {
            request = message.toJson();
            request.put("receiver", receiver == null ? "" : receiver);
            request.put("groupID", groupID == null ? "" : groupID);
        } catch (Exception e) {
            if (callback != null) callback.onError(6017, String.valueOf(e));
            return "";
        }
        ImClient.post("send", request, new ImClient.Result() {
            @Override
            public void onSuccess(JSONObject answer) {
                V2TIMMessage stored = V2TIMMessage.fromJson(answer.optJSONObject("message"));
                message.msgID = stored.msgID;
                message.seq = stored.seq;
                message.sender = stored.sender;
                message.receiver = stored.receiver;
                message.groupID = stored.groupID;
                message.nickName = stored.nickName;
                message.nameCard = stored.nameCard;
                message.faceUrl = stored.faceUrl;
                message.timestamp = stored.timestamp;
                if (callback != null) {
                    callback.onProgress(100);
                    callback.onSuccess(message);
                }
                // Listeners get this device's own sent message through onRecvNewMessage here,
                // whereas the SDK does not report a message sent from this device to that
                // callback.
                List<V2TIMMessage> sent = new ArrayList<>();
                sent.add(message);
                dispatch(sent);
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) callback.onError(code, desc);
            }
        });
        return message.msgID;
    }

    /**
     * lastMsg is ignored, so every call asks for the same page, whereas the SDK pages back from
     * lastMsg.
     */
    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        history(ImClient.json("peer", userID, "count", count), callback);
    }

    public void getGroupHistoryMessageList(String groupID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        history(ImClient.json("groupID", groupID, "count", count), callback);
    }

    private void history(JSONObject request, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        ImClient.post("history", request, new ImClient.Result() {
            @Override
            public void onSuccess(JSONObject answer) {
                callback.onSuccess(V2TIMMessage.listFromJson(answer.optJSONArray("messages")));
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        ImClient.post("read", ImClient.json("conversationID", "c2c_" + userID), callback);
    }

    public void markGroupMessageAsRead(String groupID, V2TIMCallback callback) {
        ImClient.post("read", ImClient.json("conversationID", "group_" + groupID), callback);
    }

    /** Removes the messages for the login user only, as deleting on one device does. */
    public void deleteMessages(List<V2TIMMessage> messages, V2TIMCallback callback) {
        List<String> ids = new ArrayList<>();
        for (V2TIMMessage m : messages) {
            if (m != null) ids.add(m.getMsgID());
        }
        ImClient.post("deleteMessages", ImClient.json("msgIDList", ids), callback);
    }

    public void revokeMessage(V2TIMMessage message, V2TIMCallback callback) {
        ImClient.post("revoke", ImClient.json("msgID", message.getMsgID()), new ImClient.Result() {
            @Override
            public void onSuccess(JSONObject answer) {
                message.status = V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED;
                List<V2TIMMessage> revoked = new ArrayList<>();
                revoked.add(message);
                dispatch(revoked);
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) callback.onError(code, desc);
            }
        });
    }

    public void getC2CReceiveMessageOpt(List<String> userIDList, V2TIMValueCallback<List<V2TIMReceiveMessageOptInfo>> callback) {
        List<String> ids = new ArrayList<>();
        for (String id : userIDList) ids.add("c2c_" + id);
        ImClient.post("getRecvOpt", ImClient.json("conversationIDList", ids), new ImClient.Result() {
            @Override
            public void onSuccess(JSONObject answer) {
                List<V2TIMReceiveMessageOptInfo> list = new ArrayList<>();
                JSONArray opts = answer.optJSONArray("opts");
                for (int i = 0; i < userIDList.size(); i++) {
                    list.add(new V2TIMReceiveMessageOptInfo(userIDList.get(i), opts == null ? 0 : opts.optInt(i)));
                }
                callback.onSuccess(list);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    public void setC2CReceiveMessageOpt(List<String> userIDList, int opt, V2TIMCallback callback) {
        List<String> ids = new ArrayList<>();
        for (String id : userIDList) ids.add("c2c_" + id);
        ImClient.post("setRecvOpt", ImClient.json("conversationIDList", ids, "opt", opt), callback);
    }

    public void setGroupReceiveMessageOpt(String groupID, int opt, V2TIMCallback callback) {
        List<String> ids = new ArrayList<>();
        ids.add("group_" + groupID);
        ImClient.post("setRecvOpt", ImClient.json("conversationIDList", ids, "opt", opt), callback);
    }
}

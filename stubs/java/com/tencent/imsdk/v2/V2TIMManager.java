// Stand-in for the Tencent IM SDK (not runnable on a JVM): login and the managers, over the stand-in backend.
package com.tencent.imsdk.v2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGINING = 2;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMMessageManager MESSAGE_MANAGER = new V2TIMMessageManager();
    private static final V2TIMConversationManager CONVERSATION_MANAGER = new V2TIMConversationManager();
    private static final V2TIMGroupManager GROUP_MANAGER = new V2TIMGroupManager();

    private volatile String loginUser = "";
    private volatile int loginStatus = V2TIM_STATUS_LOGOUT;
    /** Highest change number of the backend seen so far; the poll asks for what came after it. */
    private volatile long syncSeq;
    private ScheduledExecutorService poller;

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGE_MANAGER;
    }

    public static V2TIMConversationManager getConversationManager() {
        return CONVERSATION_MANAGER;
    }

    public static V2TIMGroupManager getGroupManager() {
        return GROUP_MANAGER;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public String getLoginUser() {
        return loginUser;
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (userID == null || userID.isEmpty()) {
            if (callback != null) callback.onError(6017, "userID is empty");
            return;
        }
        stopPolling();
        loginUser = userID;
        loginStatus = V2TIM_STATUS_LOGINING;
        ImClient.post("login", ImClient.json("userSig", userSig), new ImClient.Result() {
            @Override
            public void onSuccess(JSONObject answer) {
                syncSeq = answer.optLong("seq");
                loginStatus = V2TIM_STATUS_LOGINED;
                startPolling();
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                loginUser = "";
                loginStatus = V2TIM_STATUS_LOGOUT;
                if (callback != null) callback.onError(code, desc);
            }
        });
    }

    /**
     * Logout here only clears local state and always reports success, whereas the SDK also logs
     * out with its server.
     */
    public void logout(V2TIMCallback callback) {
        stopPolling();
        loginUser = "";
        loginStatus = V2TIM_STATUS_LOGOUT;
        if (callback != null) ImClient.main(callback::onSuccess);
    }

    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        ImClient.post("users", ImClient.json("userIDList", userIDList), new ImClient.Result() {
            @Override
            public void onSuccess(JSONObject answer) {
                List<V2TIMUserFullInfo> list = new ArrayList<>();
                JSONArray users = answer.optJSONArray("users");
                for (int i = 0; users != null && i < users.length(); i++) {
                    JSONObject u = users.optJSONObject(i);
                    list.add(new V2TIMUserFullInfo(u.optString("userID"), u.optString("nickName"), u.optString("faceUrl")));
                }
                if (callback != null) callback.onSuccess(list);
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) callback.onError(code, desc);
            }
        });
    }

    private synchronized void startPolling() {
        poller = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "im-sync");
            t.setDaemon(true);
            return t;
        });
        // New and revoked messages reach listeners only through this one-second poll, so they can
        // come about a second late; the SDK gets them pushed over its own connection.
        poller.scheduleWithFixedDelay(this::sync, 1, 1, TimeUnit.SECONDS);
    }

    private synchronized void stopPolling() {
        if (poller != null) {
            poller.shutdownNow();
            poller = null;
        }
    }

    /** Fetches the messages that are new or revoked since the last poll and hands them to the listeners. */
    void sync() {
        String user = loginUser;
        try {
            JSONObject answer = ImClient.call("sync", ImClient.json("since", syncSeq));
            if (!user.equals(loginUser) || answer.optInt("code", -1) != 0) {
                return;
            }
            syncSeq = Math.max(syncSeq, answer.optLong("seq"));
            List<V2TIMMessage> messages = V2TIMMessage.listFromJson(answer.optJSONArray("messages"));
            if (!messages.isEmpty()) {
                ImClient.main(() -> MESSAGE_MANAGER.dispatch(messages));
            }
        } catch (Exception ignored) {
            // the next poll tries again
        }
    }
}

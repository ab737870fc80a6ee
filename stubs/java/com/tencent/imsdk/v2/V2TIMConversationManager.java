// Stand-in for the Tencent IM SDK (not runnable on a JVM): the login user's conversations kept by the backend.
package com.tencent.imsdk.v2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversationManager {
    V2TIMConversationManager() {
    }

    /** Pinned conversations first, then the latest message first; nextSeq is the index where the next page starts. */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        // Each call fetches the whole list and slices it from index nextSeq, whereas the SDK
        // treats nextSeq as an opaque cursor taken from the previous result, so pass only 0 or a
        // value this method returned.
        ImClient.post("conversations", new JSONObject(), new ImClient.Result() {
            @Override
            public void onSuccess(JSONObject answer) {
                JSONArray all = answer.optJSONArray("conversations");
                int size = all == null ? 0 : all.length();
                List<V2TIMConversation> page = new ArrayList<>();
                for (long i = nextSeq; i < size && i < nextSeq + count; i++) {
                    page.add(V2TIMConversation.fromJson(all.optJSONObject((int) i)));
                }
                long next = nextSeq + count < size ? nextSeq + count : 0;
                callback.onSuccess(new V2TIMConversationResult(page, next));
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    public void getConversation(String conversationID, V2TIMValueCallback<V2TIMConversation> callback) {
        ImClient.post("conversation", ImClient.json("conversationID", conversationID), new ImClient.Result() {
            @Override
            public void onSuccess(JSONObject answer) {
                callback.onSuccess(V2TIMConversation.fromJson(answer.optJSONObject("conversation")));
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    public void setConversationDraft(String conversationID, String draftText, V2TIMCallback callback) {
        ImClient.post("draft", ImClient.json("conversationID", conversationID, "draftText", draftText == null ? "" : draftText), callback);
    }

    public void pinConversation(String conversationID, boolean isPinned, V2TIMCallback callback) {
        ImClient.post("pin", ImClient.json("conversationID", conversationID, "pinned", isPinned), callback);
    }

    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        ImClient.post("deleteConversation", ImClient.json("conversationID", conversationID), callback);
    }
}

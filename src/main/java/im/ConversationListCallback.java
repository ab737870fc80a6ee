/*
 * Receives the conversation list from the IM SDK and passes it on to a Handler, filtered by type,
 * so the caller reads the outcome in handleMessage on that handler's thread.
 */
package im;

import android.os.Handler;
import android.os.Message;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表回调：只留下 conversationType（V2TIMConversation.V2TIM_C2C 或 V2TIM_GROUP）的会话，
 * 以 what 发给 handler，obj 为会话列表，arg1 为 0；失败时 obj 为 null，arg1 为 1
 */
public class ConversationListCallback implements V2TIMValueCallback<V2TIMConversationResult> {
    private final Handler handler;
    private final int conversationType;
    private final int what;

    public ConversationListCallback(Handler handler, int conversationType, int what) {
        this.handler = handler;
        this.conversationType = conversationType;
        this.what = what;
    }

    @Override
    public void onSuccess(V2TIMConversationResult result) {
        List<V2TIMConversation> list = new ArrayList<>();
        for (V2TIMConversation conversation : result.getConversationList()) {
            if (conversation.getType() == conversationType) {
                list.add(conversation);
            }
        }
        // An empty list with arg1 0 still means success: no conversation of the wanted type was in
        // this result.
        handler.sendMessage(Message.obtain(handler, what, 0, 0, list));
    }

    @Override
    public void onError(int code, String desc) {
        // The error code and description are dropped; the receiver can tell failure only by arg1.
        handler.sendMessage(Message.obtain(handler, what, 1, 0, null));
    }
}

// Stand-in for TUIKit (TUIChat; not served): turns IM messages into the beans the chat view shows.
package com.tencent.qcloud.tuikit.tuichat.util;

import android.text.TextUtils;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.ReplyPreviewBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TextMessageBean;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class ChatMessageBuilder {
    private ChatMessageBuilder() {
    }

    /**
     * A custom message becomes the bean registered for the business id of its JSON payload ("businessId",
     * "businessID" or else "sysMsgTypeIden"); text and unknown custom messages become a TextMessageBean.
     */
    public static TUIMessageBean buildMessage(V2TIMMessage message) {
        TUIMessageBean bean = null;
        if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
            try {
                JSONObject payload = new JSONObject(new String(message.getCustomElem().getData(), StandardCharsets.UTF_8));
                String id = payload.optString("businessId");
                if (TextUtils.isEmpty(id)) id = payload.optString("businessID");
                if (TextUtils.isEmpty(id)) id = payload.optString("sysMsgTypeIden");
                Class<? extends TUIMessageBean> beanClass = TUIChatService.getBeanClass(id);
                if (beanClass != null) {
                    bean = beanClass.getDeclaredConstructor().newInstance();
                }
            } catch (Exception ignored) {
                // not JSON or no usable bean: shown as an unknown custom message
            }
        }
        if (bean == null) {
            bean = new TextMessageBean();
        }
        bean.setCommonAttribute(message);
        bean.onProcessMessage(message);
        return bean;
    }

    /** A reply keeps the replied message as its root; a quote clears the root (setMessageRootID(null)). */
    public static ReplyPreviewBean buildReplyPreviewBean(TUIMessageBean message) {
        ReplyPreviewBean bean = new ReplyPreviewBean();
        String id = message.getV2TIMMessage().getMsgID();
        bean.setMessageID(id);
        bean.setMessageRootID(id);
        String name = !TextUtils.isEmpty(message.getNameCard()) ? message.getNameCard()
                : !TextUtils.isEmpty(message.getNickName()) ? message.getNickName() : message.getSender();
        bean.setMessageSender(name);
        bean.setMessageAbstract(message.onGetDisplayString());
        return bean;
    }
}

// Stand-in for TUIKit (TUIChat; not served): a text message, or a custom one that has no registered type.
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.imsdk.v2.V2TIMMessage;

public class TextMessageBean extends TUIMessageBean {
    private String text;

    public String getText() {
        return text;
    }

    @Override
    public String onGetDisplayString() {
        return text;
    }

    @Override
    public void onProcessMessage(V2TIMMessage message) {
        text = message.getTextElem() != null ? message.getTextElem().getText() : "[自定义消息]";
        setExtra(text);
    }
}

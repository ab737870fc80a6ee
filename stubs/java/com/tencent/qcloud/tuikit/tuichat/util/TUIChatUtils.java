// Stand-in for TUIKit (TUIChat; not served): conversation ids and image paths.
package com.tencent.qcloud.tuikit.tuichat.util;

import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;

public class TUIChatUtils {
    private TUIChatUtils() {
    }

    public static String getConversationIdByUserId(String id, boolean isGroup) {
        return (isGroup ? "group_" : "c2c_") + id;
    }

    public static String getOriginImagePath(ImageMessageBean message) {
        return message.getDataPath();
    }
}

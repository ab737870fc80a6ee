/*
 * A single shared instance clears this app's notifications from the status bar. A static method
 * stores a per-chat do-not-disturb flag in a dedicated preferences file.
 */
package com.melnelix.peiyinkuangjapanese.txIM.utils;

import android.app.NotificationManager;
import android.content.Context;

import com.blankj.utilcode.util.SPUtils;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;

/**
 * 消息通知：清除通知栏里的消息通知，记录会话的免打扰状态
 */
public class MessageNotification {
    private static final String NOTIFY_STATE_FILE = "message_notify_state";
    private static final MessageNotification INSTANCE = new MessageNotification();

    private MessageNotification() {
    }

    public static MessageNotification getInstance() {
        return INSTANCE;
    }

    public void cancelAllNotify() {
        // A null manager makes the call do nothing.
        NotificationManager manager = (NotificationManager) MyApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Removes every notification this app has posted, not just those for one chat.
            manager.cancelAll();
        }
    }

    /**
     * @param id      单聊为对方用户 id，群聊为群 id
     * @param isMuted true 为免打扰
     */
    public static void saveNotifyState(String id, boolean isMuted) {
        // Stores the flag under the chat id as the key; saving again for the same id overwrites
        // the earlier value.
        SPUtils.getInstance(NOTIFY_STATE_FILE).put(id, isMuted);
    }
}

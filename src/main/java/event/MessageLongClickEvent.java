/*
 * Holds a long-pressed chat message and its position, both final and set once in the constructor,
 * so a receiver reads exactly what was posted.
 */
package event;

import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

/**
 * 长按自定义消息：由会话界面弹出消息菜单
 */
public class MessageLongClickEvent {
    private final TUIMessageBean message;
    private final int position;

    public MessageLongClickEvent(TUIMessageBean message, int position) {
        this.message = message;
        this.position = position;
    }

    public TUIMessageBean getMessage() {
        return message;
    }

    public int getPosition() {
        return position;
    }
}

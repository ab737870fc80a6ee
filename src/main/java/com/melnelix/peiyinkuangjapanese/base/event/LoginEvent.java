/*
 * Stores any int it is given; only 0 and 1 have the meanings named in the class comment.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

/**
 * 登录状态变化：0 登录，1 退出登录
 */
public class LoginEvent {
    private int type;

    public LoginEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

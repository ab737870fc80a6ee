package com.melnelix.peiyinkuangjapanese.ui.pay.huawei;

import org.greenrobot.eventbus.EventBus;

/**
 * 华为登录结果: posted on EventBus. Code 0 with the signed-in user, 1 when sign-in failed.
 */
public class LoginResultReporter {
    private final int code;
    private LoginUser user;

    public LoginResultReporter(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public LoginUser getUser() {
        return user;
    }

    public void setUser(LoginUser user) {
        this.user = user;
    }

    public void send() {
        EventBus.getDefault().post(this);
    }
}

package com.melnelix.peiyinkuangjapanese.ui.pay.huawei;

import org.greenrobot.eventbus.EventBus;

/**
 * 华为支付结果: posted on EventBus. Code 2 means paid with delivery starting, 0 delivered, 1 failed.
 */
public class PayStatusReporter {
    private final int code;

    public PayStatusReporter(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void report() {
        EventBus.getDefault().post(this);
    }
}

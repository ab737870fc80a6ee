/*
 * Holds the payment result code as given; nothing here maps it to success or failure.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

/**
 * 微信支付结果
 */
public class PayEvent {
    private int errCode;

    public PayEvent(int errCode) {
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}

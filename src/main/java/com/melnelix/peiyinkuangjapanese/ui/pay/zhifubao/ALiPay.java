/*
 * Runs an Alipay payment on a new thread and posts the result map back to the caller's Handler.
 */
package com.melnelix.peiyinkuangjapanese.ui.pay.zhifubao;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付：在子线程调起 PayTask，结果以 what = SDK_PAY_FLAG、obj = 结果 Map 发回调用方的 Handler
 */
public class ALiPay {

    public static final int SDK_PAY_FLAG = 1;

    private final Activity activity;
    private final Handler handler;

    public ALiPay(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void pay(final String orderInfo) {
        // payV2 blocks until the payment ends, so it runs off the calling thread; the handler then
        // delivers the result on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                // On the receiving side, msg.obj must be cast back to Map<String, String>;
                // msg.what is always SDK_PAY_FLAG.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }
}

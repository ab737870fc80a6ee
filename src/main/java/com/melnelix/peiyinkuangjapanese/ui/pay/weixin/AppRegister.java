/*
 * A broadcast receiver that registers the app's id with the WeChat SDK on each broadcast it
 * receives.
 */
package com.melnelix.peiyinkuangjapanese.ui.pay.weixin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信注册
 *
 */
public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The null second argument gives no app id at creation; the id is supplied by registerApp.
        IWXAPI api = WXAPIFactory.createWXAPI(context,null);
        // 将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
    }
}

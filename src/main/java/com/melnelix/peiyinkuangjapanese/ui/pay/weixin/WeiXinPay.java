/*
 * Builds a WeChat pay request from the order parameters in a JsonStore and hands it to the
 * installed WeChat app. If WeChat is missing or refuses the request, it shows a toast instead.
 */
package com.melnelix.peiyinkuangjapanese.ui.pay.weixin;

import android.content.Context;

import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.store.JsonStore;

/**
 * 微信支付：用下单接口返回的参数调起微信，结果回到 WXPayEntryActivity.onResp
 */
public class WeiXinPay {

    private final Context context;

    public WeiXinPay(Context context) {
        this.context = context;
    }

    public void sendToWeiXinPay(JsonStore jsonStore) {
        PayReq req = new PayReq();
        // Each parameter is read with a default, empty except for package, which defaults to
        // "Sign=WXPay". String.valueOf turns the returned value into the string field the request
        // needs.
        req.appId = String.valueOf(jsonStore.getPojoConverted("appid", ""));
        req.partnerId = String.valueOf(jsonStore.getPojoConverted("partnerid", ""));
        req.prepayId = String.valueOf(jsonStore.getPojoConverted("prepayid", ""));
        req.packageValue = String.valueOf(jsonStore.getPojoConverted("package", "Sign=WXPay"));
        req.nonceStr = String.valueOf(jsonStore.getPojoConverted("noncestr", ""));
        req.timeStamp = String.valueOf(jsonStore.getPojoConverted("timestamp", ""));
        req.sign = String.valueOf(jsonStore.getPojoConverted("sign", ""));
        // The API object is created with, and registered under, the app id from this same order.
        // registerApp runs before sendReq.
        IWXAPI api = WXAPIFactory.createWXAPI(context, req.appId);
        api.registerApp(req.appId);
        // The || stops at the first failure, so sendReq is tried only when WeChat is installed.
        // Either failure shows the same toast.
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            ToastUtil.showToast("请确认您的微信是否正确安装");
        }
    }
}

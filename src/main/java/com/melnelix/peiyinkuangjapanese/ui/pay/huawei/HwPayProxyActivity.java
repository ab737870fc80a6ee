/*
 * Runs an in-app purchase for one product through Huawei IAP, then asks the app's server to verify
 * the receipt and deliver the goods. onCreate reads the product id and price type from the
 * launching intent and starts a chain of asynchronous task callbacks: an environment check,
 * creation of a purchase intent, the payment screen started with request code 7777, and parsing of
 * its result in onActivityResult. A paid result goes to deliverProduct, while return codes -1 and
 * 60051 instead query owned purchases and pass the first matching unconsumed one to
 * verifyPurchase. Both server calls post an AES-encoded JSON body, an MD5 sign and the raw
 * receipt, and their replies end in handleDeliveryResult, which reports a status and closes the
 * activity. The retry counters and the product fields are instance state shared by all these
 * callbacks.
 */
package com.melnelix.peiyinkuangjapanese.ui.pay.huawei;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cheung.aescheck.Check;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.paytask.IapApiException;
import com.melnelix.peiyinkuangjapanese.data.JsonMap;
import com.melnelix.peiyinkuangjapanese.utils.AESUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.OkHttpUtils;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.StringCallback;
import com.telriro.commonlib.utils.MD5Util;

import java.util.List;
import java.util.Objects;

import okhttp3.Call;

import org.json.JSONException;

/**
 * Meant to be opened through startPayment, which puts the two extras that onCreate requires.
 */
public class HwPayProxyActivity extends AppCompatActivity {

    /**
     * Remaining re-requests of the purchase intent after a 60055 failure;
     * handlePurchaseIntentError decrements it, so at most two extra requests follow the first.
     */
    private int buyIntentRetries = 2;

    /**
     * Retry budget for deliverProduct network errors; the test is verifyRetries >= 0, so starting
     * from 2 the post is resent at values 2, 1 and 0, giving up to three resends before the user
     * is told to contact support.
     */
    private int verifyRetries = 2;

    /**
     * Also used as the OkHttp request tag in deliverProduct.
     */
    private long startTime;//请求开始时间
    /**
     * Default only; onCreate replaces it with the intent extra whenever an intent is present.
     */
    private String productId = "testvip_3";
    /**
     * Used in both PurchaseIntentReq and OwnedPurchasesReq, so the owned-purchase lookup searches
     * the same price type that was bought.
     */
    private int priceType = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.startTime = System.currentTimeMillis();
        Intent intent = getIntent();
        if (intent != null) {
            // Both extras must be present; a missing one ends the flow through
            // finishPurchase(false), which shows the failure toast and reports status 1.
            if (!intent.hasExtra("productId") || !intent.hasExtra("priceType")) {
                ToastUtils.showShort("支付异常!");
                finishPurchase(false,null);
                finish();
                return;
            }
            productId = intent.getStringExtra("productId");
            // The default 0 cannot apply here, since the extra's presence was checked above.
            priceType = intent.getIntExtra("priceType",0);
            // An extra that is present but holds null still passes hasExtra, so it is rejected
            // here and productId is reset to an empty string before leaving.
            if (productId == null) {
                productId = "";
                ToastUtils.showShort("支付异常!");
                finishPurchase(false,null);
                finish();
                return;
            }
        }
        // Reached when the intent passed both checks, or when there was no intent, in which case
        // the default product fields are used.
        checkEnvironment();
    }

    /**
     * 检查环境
     */
    private void checkEnvironment() {
        // The check is asynchronous; exactly one of the two listeners continues the flow.
        Task<IsEnvReadyResult> task = Iap.getIapClient(this).isEnvReady();
        task.addOnSuccessListener(this::onEnvReady)
                .addOnFailureListener(this::onEnvCheckFailed);
    }

    private void onEnvReady(IsEnvReadyResult isEnvReadyResult) {
        // Obtain the execution result by inquiry.
        LogUtils.i("returnCode:" + isEnvReadyResult.getReturnCode());
        // The return code is only logged; any successful check moves on to creating the purchase
        // intent.
        requestPurchaseIntent();
    }

    private void onEnvCheckFailed(Exception e) {
        // Identify whether there is abnormal inquiry result.
        if (e instanceof IapApiException) {
            IapApiException apiException = (IapApiException) e;
            Status status = apiException.getStatus();
            // For 60050 the status may carry a resolution screen; it is started with request code
            // 6666, and onActivityResult resumes the purchase from there.
            if (status.getStatusCode() == 60050) {
                // Further processing through the status resolution, if there is one.
                if (status.hasResolution()) {
                    try {
                        status.startResolutionForResult(this, 6666);
                    } catch (IntentSender.SendIntentException exp) {
                        LogUtils.e(exp.toString());
                        finishPurchase(false,null);
                    }
                }else {
                    finishPurchase(false,null);
                }
            } else if(status.getStatusCode() == 60054) {
                // 用户当前登录的华为帐号所在的服务地不在华为IAP支持结算的国家/地区中
                LogUtils.e("用户当前登录的华为帐号所在的服务地不在华为IAP支持结算的国家/地区中");
                finishPurchase(false,null);
            }
        } else {
            LogUtils.e(e.toString());
            finishPurchase(false,null);
        }
    }

    private void requestPurchaseIntent() {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId); // Set the product ID.
        req.setPriceType(priceType);
        // Carries the current user id in a one-field JSON object attached to the purchase.
        req.setDeveloperPayload("{\"userId\":\"" + SettingUtil.getUserId() + "\"}"); // Extension information.
        Task<PurchaseIntentResult> task = Iap.getIapClient(this).createPurchaseIntent(req);
        task.addOnSuccessListener(this::onPurchaseIntentSuccess)
                .addOnFailureListener(this::onPurchaseIntentFailed);
    }

    private void onPurchaseIntentSuccess(PurchaseIntentResult purchaseIntentResult) {
        LogUtils.i("getBuyIntent success");
        launchPurchase(purchaseIntentResult);
    }

    private void onPurchaseIntentFailed(Exception e) {
        LogUtils.e(e.toString());
        if (e instanceof IapApiException) {
            // IapApiException extends ApiException, so the cast is only used to read the status
            // code.
            ApiException apiException = (ApiException) e;
            int returnCode = apiException.getStatusCode();
            handlePurchaseIntentError(returnCode);
        } else {
            // Other external errors
            finishPurchase(false,null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.i("onActivityResult:" + requestCode);

        // Return from the resolution screen started in onEnvCheckFailed.
        if (requestCode == 6666) {//检查环境支付环境返回
            if (data != null) {
                // The account flag is only logged; only the response code decides whether to
                // continue.
                int accountFlag = IapClientHelper.parseAccountFlagFromIntent(data);
                LogUtils.i("accountFlag:" + accountFlag);
                // Sign-in result: 0 means the sign-in succeeded.
                int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
                // On 0 the flow resumes at the purchase intent step, as if the environment check
                // had succeeded.
                if (returnCode == 0) {
                    //检查环境支付环境返回成功后可以继续请求购买接口
                    requestPurchaseIntent();
                }
            }
        } else if (requestCode == 7777) {//华为的支付返回结果
            // Result of the payment screen that launchPurchase started with request code 7777;
            // without data the purchase counts as failed.
            if (null == data) {
                LogUtils.e("data is null");
                finishPurchase(false,null);
                return;
            }
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);
            LogUtils.i("purchaseResultInfo:returnCode:" + purchaseResultInfo.getReturnCode() + ";{inAppDataSignature:" + purchaseResultInfo.getInAppDataSignature() + ",inAppPurchaseData:" + purchaseResultInfo.getInAppPurchaseData() + "}");

            // 0 sends the parsed info on to delivery, 60000 is a cancel, -1 and 60051 trigger the
            // owned-purchase check, and every other code is a failure.
            switch (purchaseResultInfo.getReturnCode()) {
                case 60000:
                    // User cancel payment.
                    finishPurchase(false,null);
                    // finishPurchase has already shown its failure toast, so this cancel toast is
                    // queued after it.
                    ToastUtils.showShort("支付取消!", new Object[0]);
                    break;
                case 0:
                    finishPurchase(true,purchaseResultInfo);
                    // pay success.
                    break;
                // Both codes fall through to the same owned-purchase check instead of failing
                // outright.
                case -1:
                case 60051:
                    checkUndeliveredPurchases();
                    // check if there exists undelivered product.
                    break;
                default:
                    finishPurchase(false,null);
                    break;
            }
        }
    }


    /**
     * 检查是否还有没发货的商品
     */
    private void checkUndeliveredPurchases() {
        LogUtils.i("检查是否还有没发货的");
        // Lists the purchases the account owns for the same price type, so a product already paid
        // for but not yet delivered can be delivered now.
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(priceType);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(this).obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(this::onOwnedPurchases)
                .addOnFailureListener(this::onOwnedPurchasesFailed);
    }

    private void onOwnedPurchases(OwnedPurchasesResult result) {
        // A null result is handled the same way as a missing list.
        List<String> inAppPurchaseDataList = result != null ? result.getInAppPurchaseDataList() : null;
        if (inAppPurchaseDataList != null) {
            // Signatures are read at the same index i as the purchase data, so the two lists are
            // taken to be parallel.
            List<String> inAppSignature = result.getInAppSignature();
            int listSize = result.getInAppPurchaseDataList().size();
            for (int i = 0; i < listSize; i++) {
                String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                try {
                    // Each entry is a JSON string; if one cannot be parsed, finishPurchase(false)
                    // runs for that entry.
                    InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                    int consumptionState = inAppPurchaseDataBean.getConsumptionState();
                    int purchaseState = inAppPurchaseDataBean.getPurchaseState();
                    // Matches the requested product with purchaseState 0 and consumptionState 0,
                    // the case the inline note treats as paid but not delivered; only the first
                    // match is verified, then the method returns.
                    if (StringUtils.equals(productId, inAppPurchaseDataBean.getProductId()) && purchaseState == 0 && consumptionState == 0) {
                        //此商品存在没发货
                        LogUtils.i("没发货的:" + inAppPurchaseData);
                        ToastUtil.showToast("存在已购买并未发货的商品，正在请求发货...");
                        verifyPurchase(inAppSignature.get(i), inAppPurchaseData);
                        return;
                    }
                } catch (JSONException e) {
                    finishPurchase(false,null);
                }
            }
        } else {
            finishPurchase(false,null);
        }
    }

    private void onOwnedPurchasesFailed(Exception e) {
        LogUtils.e(e.toString());
        finishPurchase(false,null);
    }

    private void launchPurchase(PurchaseIntentResult result) {
        if (result == null) {
            LogUtils.i("dealSuccess, result is null");
            finishPurchase(false,null);
        } else {
            Status status = result.getStatus();
            LogUtils.i("status:" + status);
            // A successful status holds the payment screen, which is started with request code
            // 7777 so that onActivityResult receives its result.
            if (status.isSuccess()) {
                LogUtils.i("拉起支付");
                // Start the activity using the Intent returned by the parameter
                try {
                    status.startResolutionForResult(this, 7777);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            } else {
                finishPurchase(false,null);
            }
        }
    }

    private void handlePurchaseIntentError(int returnCode) {
        // Only 60055 is retried, by sending a fresh purchase intent request while buyIntentRetries
        // is above zero; for example, starting at 2, the first two 60055 failures each trigger one
        // more request.
        if (returnCode == 60055) {
            // Retry a limited number of times.
            if (buyIntentRetries > 0) {
                buyIntentRetries--;
                requestPurchaseIntent();
            }
        } else {
            LogUtils.i("getBuyIntentWithPrice failed");
            // other statuses
            finishPurchase(false,null);
        }
    }

    /**
     * Central exit for purchase outcomes. Success with result info reports 2 and hands off to
     * deliverProduct, leaving the activity open until handleDeliveryResult closes it. Success
     * without info, or any failure, reports 1 and finishes.
     */
    private void finishPurchase(boolean paySuccess,PurchaseResultInfo purchaseResultInfo) {
        if (paySuccess) {
            if (purchaseResultInfo != null) {
                ToastUtils.showShort("支付已成功，正在请求下发商品...");
                new PayStatusReporter(2).report();
                deliverProduct(purchaseResultInfo);
                return;
            } else {
                ToastUtils.showShort("支付已成功，但订单处理失败，请联系客服!");
                new PayStatusReporter(1).report();
            }
        } else {
            ToastUtils.showShort("支付失败!", new Object[0]);
            new PayStatusReporter(1).report();
        }
        finish();
    }



    /**
     * Sends an owned but undelivered purchase to the server for verification and delivery. The
     * JSON body holds the user token, the signature and the current time; it is AES-encoded into
     * the json field and signed with MD5 over the plain JSON and Check.getKey. The purchase data
     * goes as receipt, and unlike deliverProduct a network error is not retried.
     */
    private void verifyPurchase(String inAppDataSignature, String inAppPurchaseData) {
        try {
            JsonMap jsonMap = new JsonMap();
            jsonMap.put("token", SettingUtil.getUserToken());
            jsonMap.put("signature", inAppDataSignature);
            jsonMap.put("currentTime", GlobalUtil.getCurrentTime());
            String json = jsonMap.toJsonString();
            String sign = MD5Util.getSign(json, Check.getKey());
            OkHttpUtils.post().url("https://api.dubbing-app.example/api/app/v1/pay/huaweiPayVerify").tag(0)
                    .addParams("json", AESUtil.aesEncode(json))
                    .addParams("sign", sign)
                    .addParams("receipt", inAppPurchaseData)
                    .build().connTimeOut(15000L).execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    super.onError(call, e, id);
                    ToastUtil.showToast("发货失败，请联系客服!");
                    LogUtils.e(e.toString());
                    finishPurchase(false,null);
                }

                @Override
                public void onResponse(String response, int id) {
                    super.onResponse(response, id);
                    // A reply that does not start with a brace is treated as AES-encoded and
                    // decoded before being parsed as JSON.
                    if (!response.startsWith("{")) {
                        response = AESUtil.aesDecode(response);
                    }
                    LogUtils.i("发货:" + response);
                    JsonMap jsonMap = new JsonMap(response);
                    handleDeliveryResult(jsonMap);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            finishPurchase(false,null);
        }
    }

    /**
     * 下发商品
     */
    private void deliverProduct(PurchaseResultInfo purchaseResultInfo) {
        // Same request as verifyPurchase, but built from the fresh payment result and tagged with
        // startTime.
        try {
            JsonMap jsonMap = new JsonMap();
            jsonMap.put("token",SettingUtil.getUserToken());
            jsonMap.put("signature", purchaseResultInfo.getInAppDataSignature());
            jsonMap.put("currentTime",GlobalUtil.getCurrentTime());
            String json = jsonMap.toJsonString();
            String receipt = purchaseResultInfo.getInAppPurchaseData();
            String sign = MD5Util.getSign(json, Check.getKey());

            OkHttpUtils.post().url("https://api.dubbing-app.example/api/app/v1/pay/huaweiPayVerify").tag(startTime)
                    .addParams("json", AESUtil.aesEncode(json))
                    .addParams("sign", sign)
                    .addParams("receipt", receipt)
                    .build().connTimeOut(15000L).execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    super.onError(call, e, id);
                    LogUtils.e(e.toString());
                    LogUtils.e("出错，重试请求!");
                    if (verifyRetries >= 0) {
                        verifyRetries--;
                        // The retry re-enters deliverProduct with the same purchase info, so the
                        // body, currentTime and sign are rebuilt for each attempt.
                        deliverProduct(purchaseResultInfo);
                    } else {
                        ToastUtils.showShort("商品下发失败,请联系客服!");
                        finishPurchase(false,null);
                    }
                }

                @Override
                public void onResponse(String response, int id) {
                    super.onResponse(response, id);
                    if (!response.startsWith("{")) {
                        response = AESUtil.aesDecode(response);
                    }
                    LogUtils.i("发货:" + response);
                    JsonMap jsonMap = new JsonMap(response);
                    handleDeliveryResult(jsonMap);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Closes the flow for both server calls. A code equal to JsonMap.SUCCESS shows the server's
     * message and reports 0. Any other code shows the message with a contact-support suffix and
     * reports 1. The activity finishes in both cases.
     */
    private void handleDeliveryResult(JsonMap jsonMap) {
        if (Objects.equals(jsonMap.getCode(), JsonMap.SUCCESS)) {
            ToastUtils.showShort(jsonMap.getMsg());
            LogUtils.i("验证完整，返回成功结果!");
            new PayStatusReporter(0).report();
        } else {
            ToastUtils.showShort(jsonMap.getMsg() + ";请联系客服!");
            new PayStatusReporter(1).report();
        }
        finish();
    }

    /**
     * 启动支付
     */
    public static void startPayment(Context context, String productId, int priceType) {
        // A null context starts nothing.
        if (context == null) return;
        Intent intent = new Intent(context, HwPayProxyActivity.class);
        // Puts both extras that onCreate requires; a null productId is still stored under its key
        // and is rejected there.
        intent.putExtra("productId",productId);
        intent.putExtra("priceType",priceType);
        context.startActivity(intent);
    }

}

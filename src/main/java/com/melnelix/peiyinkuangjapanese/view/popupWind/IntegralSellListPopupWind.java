/*
 * Shows a bottom popup that loads purchasable point packages from the server, lets the user pick
 * one package and a payment mode, and starts that payment. The constructor builds the views and
 * sends the list request; the reply comes back on the shared handler and setData fills the grid
 * and wires the pay button. Pressing it posts a ready-pay request, and its reply is routed by
 * payMode to the matching payment path. Results return through the handler, onResp or an EventBus
 * PayEvent, and success announces an UpdateUserInfoEvent and dismisses. Dismissing unregisters
 * from EventBus and clears the handler queue.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BasePromptActivity;
import com.melnelix.peiyinkuangjapanese.base.event.PayEvent;
import com.melnelix.peiyinkuangjapanese.base.event.UpdateUserInfoEvent;
import com.melnelix.peiyinkuangjapanese.base.model.ChannelNo;
import com.melnelix.peiyinkuangjapanese.ui.pay.weixin.WeiXinPay;
import com.melnelix.peiyinkuangjapanese.ui.pay.zhifubao.ALiPay;
import com.melnelix.peiyinkuangjapanese.ui.pay.zhifubao.PayResult;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.IntegralSellListAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.blankj.utilcode.util.SpanUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;

import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IntegralSellListPopupWind extends PopupWindow implements View.OnClickListener, IWXAPIEventHandler {
    private View ll_content;
    private ProgressBar pb_loading;
    private GridView gv_sell;
    private LinearLayout ll_wechat_pay, ll_ali_pay,ll_huawei_pay;
    private TextView tv_title, tv_pay;
    private LoadingDialog loadingDialog;
    private Context mContext;
    /**
     * Holds the three mode rows so setPayType can leave exactly one of them selected.
     */
    private LinearLayout[] payTypeArr;
    private WeiXinPay weiXinPay;
    /**
     * Filled from the "order" value of every successful ready-pay reply, just before the chosen
     * payment path runs.
     */
    private String payOrder;
    /**
     * These payType codes are sent as-is in the ready-pay body and compared against payMode when
     * the reply arrives; payMode starts as WEI_XIN in initView.
     */
    private String ALI_PAY = "2";
    private String WEI_XIN = "4";
    private String HUA_WEI = "6";
    private String payMode;
    private IntegralSellListAdapter adapter;
    /**
     * The last two are the what codes handed to HttpUtil.sendPostEncode. The SDK_PAY_FLAG case
     * expects msg.obj to be a Map and SDK_CHECK_FLAG a Boolean; what 0 is handled as a network
     * failure.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    private static final int ORDER_READY_PAY = 3;
    private static final int INTEGRAL_SELL_LIST = 4;
    private LoadingMoreDialog2 moreDialog2;
    private CheckBox cb_agreement;

    /**
     * Created without a Looper, so it binds to the thread that builds the popup; every case
     * touches views, so construction must happen on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showToast("支付成功");
                        EventBus.getDefault().post(new UpdateUserInfoEvent(3));
                        dismiss();
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtil.showToast("支付结果确认中");
                        } else {
                            // 其他值判断为支付失败
                            ToastUtil.showToast("支付失败");
                            tv_pay.setEnabled(true);
                            LogUtil.e(payResult.getResult());
                        }
                    }
                    // Runs for every status, so the pay button is usable again even while a result
                    // is still being confirmed.
                    tv_pay.setEnabled(true);
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // Unboxing requires a non-null Boolean in msg.obj; the toast appears only when
                    // it is true.
                    boolean isExist = (boolean) msg.obj;
                    if (isExist) {
                        ToastUtil.showToast("请确认您的支付宝是否正确安装");
                    }
                    break;
                }
                case ORDER_READY_PAY: {
                    // Closes the dialog opened by sendReadyPayRequest before the reply is
                    // examined.
                    showLoadingView(false);
                    JsonStore jsonStore = new JsonStore(msg.obj.toString());
                    String rtCode = jsonStore.getRtCode();
                    // The path is picked from the current payMode, e.g. "4" goes to weiXinPay and
                    // "2" to AliPay; all three paths save payOrder first.
                    if ("0000".equals(rtCode)) {
                        if (getAliPayMode().equals(payMode)) {
                            payOrder = (String) jsonStore.getPojoValue("order");
                            AliPay(jsonStore);
                        }else if (getWeiXinPayMode().equals(payMode)) {
                            payOrder = (String) jsonStore.getPojoValue("order");
                            weiXinPay(jsonStore);
                        } else if (getHuaWeiPayMode().equals(payMode)){
                            payOrder = (String) jsonStore.getPojoValue("order");
                            huaWeiPay(jsonStore);
                        } else {
                            ToastUtil.showToast("未知错误请重试！");
                            tv_pay.setEnabled(true);
                        }
                    } else {
                        ToastUtil.showToast("获取订单失败！请重试！");
                        tv_pay.setEnabled(true);
                    }
                    break;
                }
                case INTEGRAL_SELL_LIST: {
                    setData(msg.obj.toString());
                    break;
                }
                // Undoes both effects of sendReadyPayRequest: hides the loading dialog and
                // re-enables paying.
                case 0: {
                    ToastUtil.showToast(R.string.network_error);
                    showLoadingView(false);
                    tv_pay.setEnabled(true);
                    break;
                }
                default:
                    break;
            }
        }
    };

    public IntegralSellListPopupWind(Context context) {
        super(context);
        this.mContext = context;
        // init runs first because setData writes to the views it creates.
        init();
        sendRequest();
        // The cast requires the context to be an Activity, otherwise a ClassCastException is
        // thrown; handleIntent passes any response in that Activity's intent to onReq or onResp.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID_PLACEHOLDER");
        //执行handle(handler重写的接口)方法，设置接口，resp处处理微信发送通知，成功或者失败
        api.handleIntent(((Activity) context).getIntent(), this);
        // Paired with the unregister call in the dismiss listener, so PayEvents reach this popup
        // only while it is alive.
        EventBus.getDefault().register(this);
    }

    private void init() {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the popup gets no content view, size or dismiss listener.
        if (layoutInflater == null) {
            return;
        }
        View view = layoutInflater.inflate(R.layout.popupwind_integral_sell_list, null);
        initView(view);
        setListener();
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // -2 equals ViewGroup.LayoutParams.WRAP_CONTENT, so the height follows the content.
        setHeight(-2);
        setFocusable(true);
        setAnimationStyle(R.style.popupstyle_bottom);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Reverses the constructor and show(): stops EventBus delivery, restores the 0.7
                // window dimming to full opacity, and drops queued messages so late HTTP replies
                // do not reach views.
                EventBus.getDefault().unregister(IntegralSellListPopupWind.this);
                PopUpWindowUtil.setBackgroundAlpha(mContext, 1f);
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
            }
        });
    }

    private void initView(View view) {
        gv_sell = view.findViewById(R.id.gv_sell);
        ll_wechat_pay = view.findViewById(R.id.ll_wechat_pay);
        ll_ali_pay = view.findViewById(R.id.ll_ali_pay);
        ll_huawei_pay = view.findViewById(R.id.ll_huawei_pay);
        ll_content = view.findViewById(R.id.ll_content);
        pb_loading = view.findViewById(R.id.pb_loading);
        tv_pay = view.findViewById(R.id.tv_pay);
        tv_title = view.findViewById(R.id.tv_title);
        cb_agreement = view.findViewById(R.id.cb_agreement);
        payTypeArr = new LinearLayout[]{ll_wechat_pay, ll_ali_pay,ll_huawei_pay};
        // Without LinkMovementMethod the clickable span inside the checkbox text would not receive
        // taps.
        cb_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder spannableStringBuilder = new SpanUtils()
                .append("《积分购买声明》").setForegroundColor(GeneralUtils.getColors(R.color.mainPink))
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // The statement text comes from SPUtils under "buyStatement"; an empty
                        // string is passed when nothing is stored.
                        String buyStatement = SPUtils.getInstance().getString("buyStatement", "");
                        BasePromptActivity.start(mContext,R.layout.layout_integral_purchase_statement, "《积分购买声明》", buyStatement);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(GeneralUtils.getColors(R.color.mainPink));
                        ds.setUnderlineText(false);
                    }
                }).create();
        // Inserts the prefix before the span, giving the text "同意《积分购买声明》".
        cb_agreement.setText(spannableStringBuilder.insert(0,"同意"));
        // With this row hidden, only the WEI_XIN and ALI_PAY rows can be tapped; WeChat is
        // preselected to match the initial payMode.
        ll_huawei_pay.setVisibility(View.GONE);
        ll_wechat_pay.setSelected(true);
        payMode = WEI_XIN;
    }

    private void setListener() {
        ll_wechat_pay.setOnClickListener(this);
        ll_ali_pay.setOnClickListener(this);
        // The pay button is not wired here; setData adds its listener once a list has loaded.
        ll_huawei_pay.setOnClickListener(this);
    }

    /**
     * Sends token, current time and channel number; the reply arrives as INTEGRAL_SELL_LIST and
     * goes to setData. An exception while building the body is only printed.
     */
    private void sendRequest() {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("channelNo", ChannelNo.getAndroid());
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubbing.example/api/app/v1/integral/integralSellList", handler, INTEGRAL_SELL_LIST, true, GeneralUtils.getTagByContext(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData(String s) {
        if (mContext == null) {
            return;
        }
        JsonStore jsonStore = new JsonStore(s);
        // code0000 fills the grid, code0003 opens a LoginPopupWindow anchored on the grid, and any
        // other code shows the server's note.
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            List<Object> outList = jsonStore.getOutList();
            // With nothing to buy, the popup closes at once.
            if (outList == null || outList.isEmpty()) {
                ToastUtil.showToast("数据加载失败,请稍后再试!");
                dismiss();
                return;
            }
            // Falls back to the default title when the reply has none.
            String title = jsonStore.getPojoTyped("title", "特惠！请选择购买的积分数量：");
            tv_title.setText(title);
            adapter = new IntegralSellListAdapter((List) outList, mContext);
            // Keeps the button label in step with the tapped package, e.g. price 6 gives
            // "确认支付：¥6元".
            adapter.setClickListener(price -> {
                tv_pay.setText("确认支付：¥" + price + "元");
            });
            // The first item is preselected, so the label below is computed from outList.get(0) to
            // match it.
            adapter.setIndex(0);
            gv_sell.setAdapter(adapter);
            ll_content.setVisibility(View.VISIBLE);
            pb_loading.setVisibility(View.GONE);
            // Assumes each list entry is a Map; a missing price is shown as "0".
            Map<Object, Object> map = (Map<Object, Object>) outList.get(0);
            String price;
            if (map.get("price") == null) {
                price = "0";
            } else {
                price = map.get("price").toString();
            }
            tv_pay.setText("确认支付：¥" + price + "元");
            tv_pay.setEnabled(true);
            // The button gets its listener only here, so no payment can start before a package
            // list exists.
            tv_pay.setOnClickListener(this);
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(mContext);
            loginPopupWindow.show(gv_sell);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_wechat_pay:
                payMode = WEI_XIN;
                setPayType((LinearLayout) v);
                break;
            case R.id.ll_ali_pay:
                payMode = ALI_PAY;
                setPayType((LinearLayout) v);
                break;
            case R.id.ll_huawei_pay:
                payMode = HUA_WEI;
                setPayType((LinearLayout) v);
                break;
            case R.id.tv_pay:{
                // Paying requires the agreement checkbox to be ticked; otherwise isCanLogin shows
                // a toast and nothing is sent.
                if (!isCanLogin()) return;
                sendReadyPayRequest();
            }
            break;
            default:
                break;
        }
    }

    private boolean isCanLogin(){
        if(cb_agreement.isChecked())
            return true;
        else {
            ToastUtils.showLong("同意《积分购买声明》才能进行购买!");
            return false;
        }
    }

    private void sendReadyPayRequest() {
        if (TextUtils.isEmpty(payMode)) {
            ToastUtil.showToast("请选择一种支付方式");
            return;
        }
        // If no list has loaded, adapter is null and the tap does nothing.
        if (adapter != null) {
            Map<String, Object> itemData = adapter.getItemData();
            // A missing selection, or a selection without an id, closes the popup instead of
            // sending a request.
            if (itemData == null) {
                ToastUtil.showToast("异常!");
                dismiss();
                return;
            }
            String id;
            if (itemData.get("id") == null) {
                id = "";
            } else {
                id = itemData.get("id").toString();
            }
            if (TextUtils.isEmpty(id)) {
                ToastUtil.showToast("异常!");
                dismiss();
                return;
            }
            // The dialog is closed again in the ORDER_READY_PAY and what-0 cases or in the catch
            // block below.
            showLoadingView(true);
            try {
                JsonStore jsonStore = new JsonStore();
                jsonStore.putPojo("token", SettingUtil.getUserToken());
                jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
                jsonStore.putPojo("integralId", id);
                jsonStore.putPojo("payType", payMode);
                jsonStore.putPojo("appIden", "02");
                // Only ALI_PAY requests carry alipayVersion 2; a WEI_XIN request with payType "4"
                // has no such field.
                if(ALI_PAY.equals(payMode)){
                    jsonStore.putPojo("alipayVersion", 2);
                }
                HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubbing.example/api/app/v1/pay/integralReadyPay", handler, ORDER_READY_PAY, GeneralUtils.getTagByContext(mContext));
                // Disabled only after the request is sent, to block duplicate orders; failure and
                // cancel paths in the handler and setResult enable it again.
                tv_pay.setEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
                showLoadingView(false);
            }
        }
    }

    private void setPayType(LinearLayout view) {
        // equals on views compares identity, so the clicked row is selected and the other two are
        // cleared.
        for (LinearLayout linearLayout : payTypeArr) {
            if (view.equals(linearLayout)) {
                linearLayout.setSelected(true);
            } else {
                linearLayout.setSelected(false);
            }
        }
    }

    public void show(View view) {
        // Dims the host window to 70% until the dismiss listener restores it.
        PopUpWindowUtil.setBackgroundAlpha(mContext, 0.7f);
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    private void AliPay(JsonStore jsonStore) {
        // An empty or missing alipayRequest aborts with a toast and closes the popup.
        String orderPayInfo = (String) jsonStore.getPojoConverted("alipayRequest", "");
        if (TextUtils.isEmpty(orderPayInfo)) {
            ToastUtil.showLongToast("支付失败!请重试或联系客服！");
            dismiss();
            return;
        }
        // The shared handler is passed in so results can be posted back to it; the Activity cast
        // needs the same context type as the constructor.
        ALiPay aLiPay = new ALiPay((Activity) mContext, handler);
        aLiPay.pay(orderPayInfo);
    }


    /**
     * 微信支付
     */
    public void weiXinPay(JsonStore jsonStore) {
        // A new WeiXinPay is created for each payment; its result returns through onResp or a
        // PayEvent, both ending in setResult.
        weiXinPay = new WeiXinPay(mContext);
        weiXinPay.sendToWeiXinPay(jsonStore);
    }


    private String getAliPayMode() {
        return ALI_PAY;
    }

    private String getWeiXinPayMode() {
        return WEI_XIN;
    }

    private String getHuaWeiPayMode() {
        return HUA_WEI;
    }
    private void huaWeiPay(JsonStore jsonStore) {
        showLoadingMoreDialog("正在拉起支付...",true);
    }

    /**
     * MAIN delivery is needed because setResult updates views and may dismiss the popup.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayEvent(PayEvent payEvent) {
        setResult(payEvent.getErrCode());
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * 微信支付接口回调
     */
    @Override
    public void onResp(BaseResp resp) {
        // 5: 微信支付的响应类型
        if (resp.getType() == 5) {
            // Responses of any other type are ignored.
            setResult(resp.errCode);
        }
    }

    /**
     * Maps result codes: -1 is failure and -2 is cancel, both re-enabling the button; 0 is
     * success, which notifies subscribers and dismisses. Any other code changes nothing.
     */
    private void setResult(int errCode) {
        if (errCode == -1) {
            ToastUtil.showToast("支付失败");
            tv_pay.setEnabled(true);
        } else if (errCode == -2) {
            ToastUtil.showToast("支付已取消");
            tv_pay.setEnabled(true);
        } else if (errCode == 0) {
            ToastUtil.showToast("支付成功");
            EventBus.getDefault().post(new UpdateUserInfoEvent(3));
            dismiss();
        }
    }

    private void cancelLoadingMoreDialog2() {
        // Closes moreDialog2 only if it has been created and is currently showing.
        if (null != moreDialog2) {
            if (moreDialog2.isShowing()) {
                moreDialog2.dismiss();
            }
        }
    }

    private void showLoadingMoreDialog(String loadingTxt, boolean isCancel) {
        // The dialog is created once, made non-cancelable and reused; its title is updated on
        // every call.
        if (null == moreDialog2) {
            moreDialog2 = new LoadingMoreDialog2(mContext, R.style.dialog);
            moreDialog2.setCancelable(false);
        }
        moreDialog2.setTitle(loadingTxt);
        if (!moreDialog2.isShowing()) {
            // The theme flag is applied only when the dialog is not already on screen.
            moreDialog2.setDarkTheme(isCancel);
            moreDialog2.show();
        }
    }
    private void showLoadingView(boolean b) {
        if (b) {
            // Each true call creates a new dialog and the field keeps only the latest, so a false
            // call dismisses just the most recent one.
            loadingDialog = new LoadingDialog(mContext);
            loadingDialog.show();
        } else {
            if (null != loadingDialog) {
                loadingDialog.dismiss();
            }
        }
    }

}

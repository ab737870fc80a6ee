/*
 * Drives one payment screen for three kinds of purchase: a VIP membership, a single course, or a
 * combination course with up to two price options. onCreate reads the launch extras, then setView
 * picks one detail request, and the shared payHandler routes each reply by its message code to a
 * handler that fills the goods and price views. A click on a pay button posts an order request,
 * and its reply (code 3) hands the order to Alipay, WeChat or the Huawei path, depending on
 * selectedPayType. Alipay results come back through payHandler, while WeChat results arrive in
 * onResp through the WeChat SDK's handleIntent.
 */
package com.melnelix.peiyinkuangjapanese.wxapi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.ui.welcome.activity.AdvDetailHtml5Activity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.PayEvent;
import com.melnelix.peiyinkuangjapanese.ui.pay.activity.PaySuccessActivity;
import com.melnelix.peiyinkuangjapanese.ui.pay.weixin.WeiXinPay;
import com.melnelix.peiyinkuangjapanese.ui.pay.zhifubao.ALiPay;
import com.melnelix.peiyinkuangjapanese.ui.pay.zhifubao.PayResult;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.DeleteLineTextView;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;

/**
 * Payment activity that also receives WeChat pay results, through the IWXAPIEventHandler
 * callbacks, and handles its own clicks. The SDK hands results to an activity with this class name
 * in a wxapi package, so the class and package names are part of that contract.
 */
@SuppressLint("WrongConstant")
public class WXPayEntryActivity extends BaseWhiteStatusActivity implements IWXAPIEventHandler, View.OnClickListener {

    /**
     * Message code on payHandler that carries the Alipay result map. It must match the code the
     * Alipay result path sends.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * VIP duration, sent as vipType in the VIP detail request. It defaults to 12 when the launch
     * intent has no duration extra. requestVipOrderDetail replaces it with -12 for users who are
     * already VIP or have bought VIP.
     */
    private int duration = 12;
    private TextView priceView, payButton, favorablePriceView;
    private String price;
    private String courseId, logId;
    private boolean isCombinationCourse;
    private RelativeLayout agreementLayout;
    private LinearLayout wechatPayLayout, aliPayLayout, huaweiPayLayout, normalPayLayout, buyLayout;
    private LinearLayout[] payMethodLayouts;
    private WeiXinPay weixinPay;
    /**
     * One of the three payType strings below, sent as payType in every order request. setView sets
     * it to the WeChat type, and the pay-method rows replace it when tapped.
     */
    private String selectedPayType;
    private String aliPayType = "2";
    private String wechatPayType = "4";
    private String huaweiPayType = "6";
    private LinearLayout goodsListLayout, favorablePriceLayout;
    private double favorablePrice;
    /**
     * Stays 0 until a successful VIP detail reply sets it, and payVip refuses to order while it is
     * 0.
     */
    private int vipType = 0;
    // 支付时加载dialog
    private LoadingMoreDialog2 loadingMoreDialog;
    private LoadingDialog payLoadingDialog;
    private String orderNo;
    /**
     * Set only by the main pay button. onResp uses it to tell a payment started on this screen
     * from a result delivered to an instance that did not start one.
     */
    private boolean payInitiated;
    private FrameLayout vipCard1Layout, vipCard2Layout;
    private TextView vipDiscount1, vipPrice1, vipDiscount2, vipPrice2, buyButton;
    private DeleteLineTextView vipOldPrice1, vipOldPrice2;
    /**
     * Month count of the combination-course option that is currently chosen, sent as months by
     * payCourse. It starts as option 0's months and is changed by the two option cards.
     */
    private int months = 12;
    /**
     * Months and price for each combination option, keyed 0 and 1 by card position. They are
     * created on the first combination reply and read by the card click handlers.
     */
    private SparseIntArray monthsByOption;
    private SparseArray<String> pricesByOption;

    /**
     * Bare launch intent with no extras. courseId is then empty, so setView takes the VIP detail
     * path with the default duration of 12.
     */
    public static Intent getJumpIntent(Context context) {
        return new Intent(context,WXPayEntryActivity.class);
    }

    /**
     * @param context   context
     * @param courseId  课程id
     * @param logId     logId
     * @param isCombine 是否是组合课程
     */
    public static void start(Context context, String courseId, String logId, boolean isCombine) {
        // Only courseId, logId and combinationCourse are read back by getJumpData. With isCombine
        // true, setView needs a non-empty logId as well as courseId, or it shows a toast and sends
        // no request.
        Intent intent = new Intent(context, WXPayEntryActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("logId", logId);
        intent.putExtra("combinationCourse", isCombine);
        context.startActivity(intent);
    }

    /**
     * VIP支付页面
     *
     * @param context  context
     * @param duration 时长
     */
    public static void start(Context context, int duration) {
        // Sets no courseId, so setView loads the VIP detail and the main pay button goes to
        // payVip.
        Intent intent = new Intent(context, WXPayEntryActivity.class);
        intent.putExtra("duration", duration);
        context.startActivity(intent);
    }

    public static Intent getJumpIntent(Context context, String courseId, String name, String price, String price2) {
        // Only courseId affects which request setView sends. Without combinationCourse, the
        // single-course detail path is taken.
        Intent intent = new Intent(context, WXPayEntryActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseName", name);
        intent.putExtra("price", price);
        intent.putExtra("originalprice", price2);
        return intent;
    }

    public void sendWeiXinPay(JsonStore jsonStore) {
        // A new WeiXinPay is built for each order. The result does not come back here; it comes
        // back through the WeChat SDK into onResp.
        weixinPay = new WeiXinPay(this);
        weixinPay.sendToWeiXinPay(jsonStore);
    }

    private void getJumpData() {
        // The Intent.get*Extra calls fall back to null, false and 12 when an extra is absent. An
        // empty or null courseId is what later selects the VIP flow.
        Intent intent = getIntent();
        if (intent != null) {
            courseId = intent.getStringExtra("courseId");
            logId = intent.getStringExtra("logId");
            isCombinationCourse = intent.getBooleanExtra("combinationCourse", false);
            duration = intent.getIntExtra("duration", 12);
        }
    }

    /**
     * 加载数据
     */
    private void requestCourseDetail() {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("courseId", courseId);
            // The reply comes back on payHandler as code 6 and is handled by handleGoodsDetail.
            // getTag() is passed along with the request.
            jsonStore.putPojo("version", 2);
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.voiceapp.example/api/app/v1/pay/courseOrderDetail",
                    payHandler, 6, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取组合价格
     */
    private void requestCombinationPrice() {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("courseId", courseId);
            jsonStore.putPojo("logId", logId);
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            // Needs both courseId and logId, which setView checks before calling. The reply is
            // code 7, handled by handleCombinationPrices.
            HttpUtil.sendPostEncode(jsonStore.toJson(),
                    "https://api.voiceapp.example/api/app/v1/pay/searchCombinationCoursePrice", payHandler, 7,
                    getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载vip数据
     */
    private void requestVipOrderDetail() {
        try {
            JsonStore jsonStore = new JsonStore();
            // Users whose identity is "vip", or whose buyVip flag is "1", always ask for vipType
            // -12. duration is also changed to -12, so handleVipGoods falls back to -12 if the
            // reply has no vipType.
            if ("vip".equals(SettingUtil.getUserInfo(MyApplication.getAppContext()).getIdentity())
                    || "1".equals(SettingUtil.getUserInfo(MyApplication.getAppContext()).getBuyVip())) {
                jsonStore.putPojo("vipType", -12);
                duration = -12;
            } else {
                jsonStore.putPojo("vipType", duration);
            }
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            // The reply is code 4, handled by handleVipGoods.
            HttpUtil.sendPostEncode(jsonStore.toJson(),
                    "https://api.voiceapp.example/api/app/vipPay/android/searchVipOrderDetail", payHandler, 4,
                    getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Restores the pay button after it was disabled for an order request, and
                    // closes the VIP loading dialog that payVip may have shown.
                    payButton.setEnabled(true);
                    if (payLoadingDialog != null) {
                        payLoadingDialog.dismiss();
                    }
                    break;
                case SDK_PAY_FLAG:
                    // msg.obj must be the Map result passed back by ALiPay. The unchecked cast is
                    // what the SuppressWarnings above covers.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    LogUtil.i("payResult:" + payResult.toString());
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.show(WXPayEntryActivity.this, "支付成功");
                        // On success the screen is replaced by the success page. For a pending
                        // result ("8000") the activity stays open.
                        startActivity(new Intent(WXPayEntryActivity.this, PaySuccessActivity.class));
                        WXPayEntryActivity.this.finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 该笔订单的支付结果可能还在等待支付平台进行确认
                        ToastUtil.show(WXPayEntryActivity.this, "支付结果确认中");
                    } else {
                        // 该笔订单因为某种原因支付失败
                        ToastUtil.show(WXPayEntryActivity.this, "支付失败");
                        payButton.setEnabled(true);
                        LogUtil.e(payResult.getResult());
                    }
                    payButton.setEnabled(true);
                    break;
                case 2:
                    // msg.obj must be a Boolean here. A toast is shown only when it is true.
                    Boolean isInstalled = (Boolean) msg.obj;
                    if (isInstalled) {
                        ToastUtil.show(WXPayEntryActivity.this, "请确认您的支付宝是否正确安装");
                    }
                    break;
                case 3:
                    // Code 3 is the order-creation reply for the VIP, course and combination pay
                    // requests alike, so the payLoadingDialog from payVip is closed whichever path
                    // sent it.
                    if (payLoadingDialog != null) {
                        payLoadingDialog.dismiss();
                    }
                    JsonStore jsonStore = new JsonStore(msg.obj.toString());
                    if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
                        // The branch follows selectedPayType as it is now. If the user switched
                        // method while the request was in flight, the reply is routed to the newly
                        // chosen method.
                        if (aliPayType.equals(selectedPayType)) {
                            // Each branch keeps the server's order value before handing the whole
                            // reply to that method's launcher.
                            orderNo = (String) jsonStore.getPojo("order");
                            payByAlipay(jsonStore);
                        } else if (wechatPayType.equals(selectedPayType)) {
                            orderNo = (String) jsonStore.getPojo("order");
                            sendWeiXinPay(jsonStore);
                        } else if (huaweiPayType.equals(selectedPayType)) {
                            orderNo = (String) jsonStore.getPojo("order");
                            handleHuaweiPay(jsonStore);
                        } else {
                            ToastUtil.show(WXPayEntryActivity.this, "未知错误请重试！");
                            payButton.setEnabled(true);
                        }
                    } else {
                        ToastUtil.show(WXPayEntryActivity.this, "获取订单失败！请重试！");
                        payButton.setEnabled(true);
                    }
                    break;
                case 4:
                    handleVipGoods(msg.obj.toString());
                    break;
                case 5:
                    payButton.setEnabled(true);
                    break;
                case 6:
                    handleGoodsDetail(msg.obj.toString());
                    break;
                case 7:
                    handleCombinationPrices(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 支付宝支付调用
     *
     * @param jsonStore
     */
    private void payByAlipay(JsonStore jsonStore) {
        // An empty or missing alipayRequest ends the whole page with a long toast, rather than
        // only re-enabling the button.
        final String orderInfo = (String) jsonStore.getPojoOrDefault("alipayRequest", "");
        if (TextUtils.isEmpty(orderInfo)) {
            ToastUtil.showLongToast("支付失败!请重试或联系客服！");
            finish();
            return;
        }
        // payHandler is handed to ALiPay so that the result comes back as an SDK_PAY_FLAG message.
        ALiPay aLiPay = new ALiPay(WXPayEntryActivity.this, payHandler);
        aLiPay.pay(orderInfo);
    }

    /**
     * @param jsonStore
     * @return void
     * @Title: handleHuaweiPay
     * @Description: 华为支付
     */
    private void handleHuaweiPay(JsonStore jsonStore) {
        // 检验是否获取了pojo（订单信息）
        if (TextUtils.isEmpty((String) jsonStore.getPojoTyped("huaweiPayId", ""))) {
            // Without huaweiPayId, the pay button is re-enabled so that the user can retry.
            ToastUtil.showToast("订单信息不完整，支付失败，请重试或联系客服！");
            payButton.setEnabled(true);
            return;
        }
        // A non-cancelable loading dialog stays up until this activity is destroyed.
        showLoadingMoreDialog("正在拉起支付...", true);
        // EventBus rejects a second registration of the same subscriber, so the check keeps
        // repeated Huawei orders from failing. onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void handleGoodsDetail(String response) {
        // Single-course detail reply. A success code fills the goods row and prices, code0004
        // shows the server note and closes the page, and anything else only shows a toast.
        JsonStore jsonStore = new JsonStore(response);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            addCourseView(jsonStore);
            // favorablePrice must come back as a Double. A value of 0 or below hides the
            // favorable-price row but still fills in its text.
            favorablePrice = (Double) jsonStore.getPojo("favorablePrice");
            if (favorablePrice <= 0) {
                favorablePriceLayout.setVisibility(View.GONE);
            } else {
                favorablePriceLayout.setVisibility(View.VISIBLE);
            }
            // price is the response price as a string, or "" when it is absent, and it is shown
            // with a leading ¥.
            price = jsonStore.getPojoTyped("price", "");
            favorablePriceView.setText("¥" + favorablePrice);
            priceView.setText("¥" + price);
            // Shows the normal pay layout with the main pay button, which routes to payCourse.
            showPriceLayout(true);
        } else if (JsonStore.code0004.equals(jsonStore.getRtCode())) {
            ToastUtil.showLongToast(jsonStore.getRtNote());
            finish();
        } else {
            ToastUtil.showLongToast("获取商品详情失败！请重试！");
        }
    }

    /**
     * 兑换处组合课程 优惠多价格
     */
    @SuppressWarnings("unchecked")
    private void handleCombinationPrices(String response) {
        JsonStore jsonStore = new JsonStore(response);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            addCourseView(jsonStore);
            // prices is a list of option maps with price, originalPrice and months. Only the first
            // two entries are used. A null or empty list closes the page.
            List<Map<String, Object>> costList = (List<Map<String, Object>>) jsonStore.getPojo("prices");
            if (costList == null || costList.isEmpty()) {
                ToastUtil.showToast(R.string.data_load_error);
                finish();
                return;
            }
            // Created once and reused, so a later reply overwrites keys 0 and 1 instead of adding
            // new ones.
            if (monthsByOption == null) {
                monthsByOption = new SparseIntArray();
                pricesByOption = new SparseArray<>();
            }
            // The option-card views are looked up only on this path, because only combination
            // courses use the buy layout.
            vipDiscount1 = findViewById(R.id.tv_vip_discount_1);
            vipPrice1 = findViewById(R.id.tv_vip_price_1);
            vipOldPrice1 = findViewById(R.id.tv_vip_old_price_1);
            vipCard1Layout = findViewById(R.id.ll_ll_vip_1);
            vipDiscount2 = findViewById(R.id.tv_vip_discount_2);
            vipPrice2 = findViewById(R.id.tv_vip_price_2);
            vipOldPrice2 = findViewById(R.id.tv_vip_old_price_2);
            vipCard2Layout = findViewById(R.id.ll_ll_vip_2);
            buyButton = findViewById(R.id.tv_to_buy);
            float screenWidth = ScreenUtils.getScreenWidth();
            // Two cards share the width left after DensityUtil.dip2px(this, 57) is subtracted, and
            // the button takes two thirds of the screen. For example, on a 1080-pixel screen where
            // that call returns 171, each card is 454 wide and the button is 720 wide.
            float width = (screenWidth - DensityUtil.dip2px(this, 57));
            int radioWidth = (int) (width / 2);
            int btnWidth = (int) (screenWidth * 2 / 3);
            LayoutUtils.setLayoutWidth(vipCard1Layout, radioWidth);
            LayoutUtils.setLayoutWidth(vipCard2Layout, radioWidth);
            LayoutUtils.setLayoutWidth(buyButton, btnWidth);
            vipCard1Layout.setOnClickListener(this);
            vipCard2Layout.setOnClickListener(this);
            buyButton.setOnClickListener(this);
            // 第一个价格 默认
            Map<String, Object> cost = costList.get(0);
            // Missing price fields become "" and missing months become 12. The card text and the
            // buy button use these strings as they are.
            String price = cost.get("price") == null ? "" : String.valueOf(cost.get("price"));
            String originalPrice = cost.get("originalPrice") == null ? "" : cost.get("originalPrice").toString();
            int months = cost.get("months") == null ? 12 : (int) cost.get("months");
            // A discount label is shown only when price and originalPrice differ and originalPrice
            // is not "0". The ratio is scaled by 10 and cut, not rounded, to one decimal. For
            // example, 120/200 gives 6 and shows "6折", and 87.5/100 gives 8.75 and shows "8.7折".
            if (!price.equals(originalPrice) && !"0".equals(originalPrice)) {
                double multiple = Double.parseDouble(price) / Double.parseDouble(originalPrice);
                NumberFormat nf = NumberFormat.getNumberInstance();
                nf.setMaximumFractionDigits(1);//设置运算后保留1位小数
                nf.setRoundingMode(RoundingMode.DOWN);
                vipDiscount1.setText(nf.format(multiple * 10) + "折");
                vipDiscount1.setVisibility(View.VISIBLE);
            } else {
                vipDiscount1.setVisibility(View.GONE);
            }
            vipOldPrice1.setText(String.format("¥%s", originalPrice));
            vipPrice1.setText(price);
            buyButton.setText("确认支付：¥" + price + "元");
            vipOldPrice1.getPaint().setAntiAlias(true);//抗锯齿
            // The locals price and months shadow the fields, so this. is needed to make option 0
            // the chosen option for payCourse.
            this.price = price;
            monthsByOption.put(0, months);
            pricesByOption.put(0, price);
            this.months = months;
            // 第二个价格 有则显示
            if (costList.size() > 1) {
                Map<String, Object> cost2 = costList.get(1);
                String price2 = cost2.get("price") == null ? "" : String.valueOf(cost2.get("price"));
                String originalPrice2 = cost2.get("originalPrice") == null ? "" : cost2.get("originalPrice").toString();
                // The second option's months default to 24 when absent, and its discount uses the
                // same cut-to-one-decimal rule as the first.
                int months2 = cost2.get("months") == null ? 24 : (int) cost2.get("months");
                if (!price2.equals(originalPrice2) && !"0".equals(originalPrice2)) {
                    double multiple = Double.parseDouble(price2) / Double.parseDouble(originalPrice2) * 10;
                    NumberFormat nf = NumberFormat.getNumberInstance();
                    nf.setMaximumFractionDigits(1);//设置运算后保留1位小数
                    nf.setRoundingMode(RoundingMode.DOWN);
                    vipDiscount2.setText(nf.format(multiple) + "折");
                    vipDiscount2.setVisibility(View.VISIBLE);
                } else {
                    vipDiscount2.setVisibility(View.GONE);
                }
                vipOldPrice2.setText(String.format("¥%s", originalPrice2));
                vipPrice2.setText(price2);
                vipOldPrice2.getPaint().setAntiAlias(true);//抗锯齿
                monthsByOption.put(1, months2);
                pricesByOption.put(1, price2);
                // The second card is made visible only when a second price exists. Otherwise its
                // click handler is never reached through a visible card.
                vipCard2Layout.setVisibility(View.VISIBLE);
            }
            // Shows the buy layout, whose button (tv_to_buy) goes to payCourse with the chosen
            // months.
            showPriceLayout(false);
        } else if (JsonStore.code0004.equals(jsonStore.getRtCode())) {
            ToastUtil.showLongToast(jsonStore.getRtNote());
            finish();
        } else {
            // Unlike the single-course path, any other failure shows the server note instead of a
            // fixed message.
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }

    }

    private void handleVipGoods(String response) {
        JsonStore jsonStore = new JsonStore(response);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            // vipType is taken from the reply and falls back to duration. From here on, payVip may
            // order.
            vipType = (Integer) jsonStore.getPojoOrDefault("vipType", duration);
            @SuppressLint("InflateParams") View view = View.inflate(this, R.layout.layout_goods_option, null);
            ImageView iconView = view.findViewById(R.id.iv_icon);
            TextView nameView = view.findViewById(R.id.tv_goods_name);
            TextView descView = view.findViewById(R.id.tv_goods_desc);
            String orderIcon = (String) jsonStore.getPojoOrDefault("orderIcon", "");
            String goodsName = (String) jsonStore.getPojoOrDefault("goodsName", "");
            String goodsDesc = (String) jsonStore.getPojoOrDefault("goodsDesc", "");
            String price = jsonStore.getPojoTyped("price", "");
            // The icon path from the reply is appended to the media host. An absent orderIcon
            // loads the host root.
            GlobalUtil.imageLoadNoDefault(iconView, "https://media.voiceapp.example" + orderIcon);
            nameView.setText(goodsName);
            descView.setText(goodsDesc);
            // Same rules as in handleGoodsDetail: favorablePrice must be a Double, and the row is
            // hidden at 0 or below.
            favorablePrice = (Double) jsonStore.getPojo("favorablePrice");
            if (favorablePrice <= 0) {
                favorablePriceLayout.setVisibility(View.GONE);
            } else {
                favorablePriceLayout.setVisibility(View.VISIBLE);
            }
            this.price = price;
            favorablePriceView.setText("¥" + favorablePrice);
            priceView.setText("¥" + this.price);
            // Each successful reply adds another goods row, and nothing clears goodsListLayout
            // beforehand.
            goodsListLayout.addView(view);
            showPriceLayout(true);
        } else {
            ToastUtil.showLongToast("获取商品详情失败！请重试！");
        }
    }

    private void selectPayLayout(LinearLayout selectedLayout) {
        // Exactly one of the three pay-method rows ends up selected: the one equal to the tapped
        // view. The other two are cleared.
        for (int i = 0; i < payMethodLayouts.length; i++) {
            if (selectedLayout.equals(payMethodLayouts[i])) {
                payMethodLayouts[i].setSelected(true);
            } else {
                payMethodLayouts[i].setSelected(false);
            }
        }
    }

    private void showPriceLayout(boolean isNormalPrice) {
        // The two layouts are mutually exclusive. true shows the normal pay button for VIP and
        // single-course pages, and false shows the option-card buy area.
        if (isNormalPrice) {
            normalPayLayout.setVisibility(View.VISIBLE);
            buyLayout.setVisibility(View.GONE);
        } else {
            normalPayLayout.setVisibility(View.GONE);
            buyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_btn:
                AdvDetailHtml5Activity.start(this, "https://www.voiceapp.example/vip-agreement.jsp", "日语配音秀《服务协议》");
                break;
            case R.id.tv_pay_btn:
                // Marks the payment as started here, so that onResp treats the WeChat result as
                // this screen's own. An empty or null courseId means a VIP purchase.
                payInitiated = true;
                if (courseId == null || "".equals(courseId)) {
                    payVip(selectedPayType);
                } else {
                    if (isCombinationCourse) {
                        payCombinationCourse(selectedPayType);
                    } else {
                        payCourse(selectedPayType);
                    }
                }
                break;
            case R.id.tv_to_buy:
                // Without a token, the login popup opens and no order is sent.
                if (TextUtils.isEmpty(SettingUtil.getUserToken())) {
                    LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
                    loginPopupWindow.show(view);
                    ToastUtil.showToast("请先登录!");
                } else {
                    payCourse(selectedPayType);
                }
                break;
            case R.id.ll_wechat_pay:
                selectedPayType = wechatPayType;
                selectPayLayout((LinearLayout) view);
                break;
            case R.id.ll_ali_pay:
                selectedPayType = aliPayType;
                selectPayLayout((LinearLayout) view);
                break;
            case R.id.ll_huawei_pay:
                selectedPayType = huaweiPayType;
                selectPayLayout((LinearLayout) view);
                break;
            case R.id.ll_ll_vip_1:
                // The chosen option is tracked by its month count. Tapping the card that already
                // matches returns without redrawing.
                if (months == monthsByOption.get(0)) {
                    return;
                }
                vipCard1Layout.setBackgroundResource(R.drawable.bg_course_price_select);
                vipCard2Layout.setBackgroundResource(R.drawable.bg_radius10_gray_d1d2d8_line);
                // Switches the highlight and the months sent by payCourse. The button text shows
                // the stored price for that option.
                months = monthsByOption.get(0);
                buyButton.setText("确认支付：¥" + pricesByOption.get(0) + "元");
                break;
            case R.id.ll_ll_vip_2:
                if (months == monthsByOption.get(1)) {
                    return;
                }
                vipCard2Layout.setBackgroundResource(R.drawable.bg_course_price_select);
                vipCard1Layout.setBackgroundResource(R.drawable.bg_radius10_gray_d1d2d8_line);
                months = monthsByOption.get(1);
                buyButton.setText("确认支付：¥" + pricesByOption.get(1) + "元");
                break;
            default:
                break;
        }
    }

    /**
     * 添加商品
     *
     * @param jsonStore
     */
    private void addCourseView(JsonStore jsonStore) {
        // Inflates one goods row from the reply's orderIcon and goodsName and appends it to the
        // goods list. Both course paths call this before filling prices.
        @SuppressLint("InflateParams") View view = View.inflate(this, R.layout.include_pay_course, null);
        ImageView iconView = view.findViewById(R.id.iv_icon);
        TextView nameView = view.findViewById(R.id.tv_course_name);
        String orderIcon = (String) jsonStore.getPojoOrDefault("orderIcon", "");
        String courseName = (String) jsonStore.getPojoOrDefault("goodsName", "");
        GlobalUtil.imageLoadNoDefault(iconView, "https://media.voiceapp.example" + orderIcon);
        nameView.setText(courseName);
        goodsListLayout.addView(view);
    }

    private void payCourse(String payType) {
        // A null or empty payType stops here with a toast, and nothing is sent.
        if (payType == null || "".equals(payType)) {
            ToastUtil.show(this, "请选择一种支付方式");
            return;
        }
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("payType", payType);
            jsonStore.putPojo("courseId", courseId);
            // months is the chosen combination option, or the default 12 for a single course. The
            // reply is code 3.
            jsonStore.putPojo("months", months);
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.voiceapp.example/api/app/v1/pay/courseOrderReadyPay",
                    payHandler, 3, getTag());
            // The pay button stays disabled until a reply, a result or a failure message
            // re-enables it.
            payButton.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 组合课程下单
     */
    private void payCombinationCourse(String payType) {
        if (payType == null || "".equals(payType)) {
            ToastUtil.show(this, "请选择一种支付方式");
            return;
        }
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("payType", payType);
            jsonStore.putPojo("courseId", courseId);
            // logId is sent instead of months. The reply is again code 3.
            jsonStore.putPojo("logId", logId);
            HttpUtil.sendPostEncode(jsonStore.toJson(),
                    "https://api.voiceapp.example/api/app/v1/pay/combinationCourseOrderReadyPay", payHandler, 3,
                    getTag());
            payButton.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void payVip(String payType) {
        if (payType == null || "".equals(payType)) {
            ToastUtil.show(this, "请选择一种支付方式");
            return;
        }
        // A vipType of 0 means no VIP detail has loaded yet. The loading dialog shown next is
        // closed by code 0 or code 3.
        if (vipType != 0) {
            payLoadingDialog = new LoadingDialog(this);
            payLoadingDialog.show();
            try {
                JsonStore jsonStore = new JsonStore();
                jsonStore.putPojo("appIden", "02");
                jsonStore.putPojo("payType", payType);
                jsonStore.putPojo("vipType", vipType);
                jsonStore.putPojo("token", SettingUtil.getUserToken());
                jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
                // alipayVersion is added only when Alipay is the chosen method.
                if (aliPayType.equals(selectedPayType)) {
                    jsonStore.putPojo("alipayVersion", 2);
                }
                HttpUtil.sendPostEncode(jsonStore.toJson(),
                        "https://api.voiceapp.example/api/app/vipPay/android/vipOrderReadyPay", payHandler, 3,
                        getTag());
                payButton.setEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.show(this, "请选择一项付款");
        }
    }

    /**
     * 关闭弹框
     */
    private void dismissLoadingMore() {
        // Does nothing once the activity is finishing, so no dialog call is made on a closing
        // window.
        if (isFinishing()) {
            return;
        }
        if (loadingMoreDialog != null && loadingMoreDialog.isShowing()) {
            loadingMoreDialog.dismiss();
        }
    }

    /**
     * 显示加载弹框
     */
    private void showLoadingMoreDialog(String str, boolean isWhiteDialog) {
        // The dialog is built once and reused. Its title is updated on every call, but the theme
        // is set only when it is not already showing.
        if (isFinishing()) {
            return;
        }
        if (loadingMoreDialog == null) {
            loadingMoreDialog = new LoadingMoreDialog2(this, R.style.dialog);
            loadingMoreDialog.setCancelable(false);
        }
        loadingMoreDialog.setTitle(str);
        if (!loadingMoreDialog.isShowing()) {
            loadingMoreDialog.setDarkTheme(isWhiteDialog);
            loadingMoreDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getJumpData must run before setView, because setView chooses the detail request from
        // courseId, logId and isCombinationCourse. setListener must run after setView, because it
        // uses the views that setView found.
        setBackEnable(false);
        setContentView(R.layout.activity_pay);
        getJumpData();
        setView();
        setListener();
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Lets the WeChat SDK check whether this launch carries a pay result and, if so, call
        // onResp.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the newest launch, then
        // passes it to the SDK in the same way.
        setIntent(intent);
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only pay responses are handled. An errCode other than 0, -1 or -2 changes nothing on
        // screen.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (payInitiated) {
                if (baseResp.errCode == -1) {
                    ToastUtil.show(this, "支付失败");
                    payButton.setEnabled(true);
                } else if (baseResp.errCode == -2) {
                    ToastUtil.show(this, "支付已取消");
                    payButton.setEnabled(true);
                } else if (baseResp.errCode == 0) {
                    ToastUtil.show(this, "支付成功");
                    startActivity(new Intent(this, PaySuccessActivity.class));
                    finish();
                }
            } else {
                // An instance that did not start the payment here forwards the result code as a
                // PayEvent and closes itself.
                EventBus.getDefault().post(new PayEvent(baseResp.errCode));
                finish();
            }
        }
    }

    public void setListener() {
        agreementLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
        wechatPayLayout.setOnClickListener(this);
        aliPayLayout.setOnClickListener(this);
        huaweiPayLayout.setOnClickListener(this);
    }

    public void setView() {
        ((TextView) this.findViewById(R.id.titleTt)).setText("支付信息确认");
        priceView = this.findViewById(R.id.tv_price);
        payButton = this.findViewById(R.id.tv_pay_btn);
        favorablePriceView = this.findViewById(R.id.tv_favorable_price);
        agreementLayout = this.findViewById(R.id.rl_btn);
        TextView textView = new TextView(this);
        textView.setText("服务协议");
        textView.setTextSize(16);
        textView.setTextColor(getResources().getColor(R.color.black_000832));
        agreementLayout.addView(textView);

        wechatPayLayout = this.findViewById(R.id.ll_wechat_pay);
        aliPayLayout = this.findViewById(R.id.ll_ali_pay);
        huaweiPayLayout = this.findViewById(R.id.ll_huawei_pay);
        payMethodLayouts = new LinearLayout[]{wechatPayLayout, aliPayLayout, huaweiPayLayout};
        goodsListLayout = this.findViewById(R.id.ll_goods_list);
        favorablePriceLayout = this.findViewById(R.id.ll_favorable_price);
        normalPayLayout = findViewById(R.id.ll_normal_pay);
        buyLayout = findViewById(R.id.ll_buy);
        huaweiPayLayout.setVisibility(View.GONE);
        wechatPayLayout.setSelected(true);
        selectedPayType = wechatPayType;
        // No courseId means VIP. A combination course also needs logId, or the page stays empty
        // after a toast.
        if (TextUtils.isEmpty(courseId)) {
            requestVipOrderDetail();
        } else {
            if (isCombinationCourse) {
                if (TextUtils.isEmpty(courseId)||TextUtils.isEmpty(logId)) {
                    ToastUtil.showToast("加载失败，请稍后重试!");
                    return;
                }
                requestCombinationPrice();
            } else {
                requestCourseDetail();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the EventBus registration made by the Huawei path and closes the loading
        // dialog.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        dismissLoadingMore();
    }
}

/*
 * Shows a course package purchase screen and fetches its offer from the server. The course id and
 * title come from the launching Intent, and the header and price cards are sized to the screen
 * before an encoded request is posted. The reply returns on the handler as message
 * SELECT_COMBINATION_DETAIL, or as 0 on failure. setData fills up to two price cards, records each
 * card's logId and price by index in idMap and priceMap, starts a per-second countdown to the
 * offer's end and fills a two-column feature grid. Tapping a card changes the selected logId kept
 * in duration, and the pay button passes courseId and duration to WXPayEntryActivity.
 */
package com.melnelix.peiyinkuangjapanese.ui.pay.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.google.gson.Gson;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.base.model.ChannelNo;
import com.melnelix.peiyinkuangjapanese.ui.elective.adapter.CourseVipDescAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.GridItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.DeleteLineTextView;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.wxapi.WXPayEntryActivity;

import app.store.JsonStore;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

/**
 * 课程购买详情【套餐】
 */
public class CourseVipDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Value of msg.what that the request in sendRequestData asks HttpUtil to use for its reply;
     * handleMessage routes it to setData, while what 0 is handled as a load failure.
     */
    private static final int SELECT_COMBINATION_DETAIL = 1;

    private ImageView iv_back;
    private RecyclerView rcv;
    private TextView tv_vip_discount_1;
    private TextView tv_vip_price_1;
    private TextView tv_vip_time_1;
    private DeleteLineTextView tv_vip_old_price_1;
    private FrameLayout ll_ll_vip_1;
    private TextView tv_vip_discount_2;
    private TextView tv_vip_price_2;
    private TextView tv_vip_time_2;
    private DeleteLineTextView tv_vip_old_price_2;
    private TextView tv_to_buy;
    private FrameLayout ll_ll_vip_2;
    private LottieAnimationView lottie_view;
    private CourseVipDescAdapter adapter;
    private String courseId;
    private FrameLayout fl_bg;
    private ImageView iv_picture;
    private TextView tv_title;
    private TextView tv_expire_time;
    private TextView tv_day;
    private TextView tv_hour;
    private TextView tv_minute;
    private TextView tv_second;
    private LinearLayout ll_time;
    private boolean isExit;
    private long vipExpireTimeMillionSeconds;
    private String title;



    /**
     * Created while the activity is constructed, so this no-argument Handler is bound to that
     * thread's Looper, and replies and countdown ticks run where views may be touched.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // On failure the loading dialog is dismissed and the screen closes after a
                    // toast.
                    cancelLoadingMoreDialog();
                    ToastUtil.showToast("内容加载失败，请稍后重试!");
                    finish();
                    break;
                case SELECT_COMBINATION_DETAIL:
                    // msg.obj holds the reply text, which setData parses as JSON.
                    setData(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Both maps are keyed by card index, 0 for the first card and 1 for the second; idMap holds
     * each card's logId and priceMap holds its price text for the pay button.
     */
    private SparseArray<String> idMap = new SparseArray<>();
    private SparseArray<String> priceMap = new SparseArray<>();
    /**
     * Holds the logId of the selected card, not a length of time; it stays empty until setData
     * picks the first card by default.
     */
    private String duration = "";
    private LoadingMoreDialog2 dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this, true);
        setContentView(R.layout.activity_course_vip);
        //获取跳转数据
        getJumpData();
        //初始化View
        initView();
        //设置监听
        setListener();
        //请求数据
        sendRequestData();
    }


    /**
     * Returns without launching when context is null; title is shown after "购买" in the page title.
     */
    public static void start(Context context, String courseId, String title) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CourseVipDetailActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
    public static void start(Context context){
        // Opens the screen with course id "3" and a fixed title.
        start(context,"3","日语组合课程");
    }
    /**
     * 获取 Json动画数据
     */
    private void LoadJsonAnimData() {
        // Loading is asynchronous: the listener runs once the asset composition is ready, cancels
        // any running animation, then sets and plays the new one, so a repeat call after a second
        // reply restarts it cleanly.
        try {
            CourseVipDetailActivity _self = this;
            LottieCompositionFactory.fromAsset(this, "anim_course_vip.json")
                    .addListener(lottieComposition -> {
                        if (lottieComposition != null) {
                            _self.lottie_view.cancelAnimation();
                            _self.lottie_view.setComposition(lottieComposition);
                            _self.lottie_view.playAnimation();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelLoadingMoreDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 获取跳转数据
     */
    private void getJumpData() {
        if (getIntent() == null) return;
        String courseIdStr = getIntent().getStringExtra("courseId");
        // A missing or empty courseId falls back to "3", the same id used by the no-argument
        // start.
        if (TextUtils.isEmpty(courseIdStr)) {
            courseId = "3";
        } else {
            courseId = courseIdStr;
        }
        title = getIntent().getStringExtra("title");
    }

    /**
     * 获取套餐时长描述
     */
    private String getPriceDesc(int months) {
        // Whole years are shown as years: 24 becomes "/2年套餐", 12 becomes "/1年套餐", while 6 becomes
        // "/6个月套餐".
        if (months % 12 == 0) {
            return "/" + months / 12 + "年套餐";
        }
        return "/" + months + "个月套餐";
    }

    /**
     * 初始化View
     */
    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        rcv = findViewById(R.id.rcv);
        tv_vip_discount_1 = findViewById(R.id.tv_vip_discount_1);
        tv_vip_price_1 = findViewById(R.id.tv_vip_price_1);
        tv_vip_time_1 = findViewById(R.id.tv_vip_time_1);
        tv_vip_old_price_1 = findViewById(R.id.tv_vip_old_price_1);
        ll_ll_vip_1 = findViewById(R.id.ll_ll_vip_1);
        tv_vip_discount_2 = findViewById(R.id.tv_vip_discount_2);
        tv_vip_price_2 = findViewById(R.id.tv_vip_price_2);
        tv_vip_time_2 = findViewById(R.id.tv_vip_time_2);
        tv_vip_old_price_2 = findViewById(R.id.tv_vip_old_price_2);
        ll_ll_vip_2 = findViewById(R.id.ll_ll_vip_2);
        tv_to_buy = findViewById(R.id.tv_to_buy);
        TextView tv_page_title = findViewById(R.id.titleTt);
        tv_page_title.setText("购买"+title);
        //设置价格选项宽度
        int screenWidth = ScreenUtils.getScreenWidth();
        // The two cards share the screen width minus 57dp; for example a 1080px screen at density
        // 3 gives 57dp = 171px, so each card is (1080 - 171) / 2 = 454px by integer division.
        int pricedWith = (screenWidth - DensityUtil.dip2px(this, 57)) / 2;
        LayoutUtils.setLayoutWidth(ll_ll_vip_1, pricedWith);
        LayoutUtils.setLayoutWidth(ll_ll_vip_2, pricedWith);
        //设置确认支付的宽度
        int to_buy_width = screenWidth * 2 / 3;
        LayoutUtils.setLayoutWidth(tv_to_buy, to_buy_width);
        //设置背景图片的高度
        int height = screenWidth / 2;

        lottie_view = findViewById(R.id.lottie_view);
        iv_picture = findViewById(R.id.iv_picture);
        LayoutUtils.setLayoutHeight(iv_picture, height);
        fl_bg = findViewById(R.id.fl_bg);
        tv_title = findViewById(R.id.tv_title);
        tv_expire_time = findViewById(R.id.tv_expire_time);
        tv_day = findViewById(R.id.tv_day);
        tv_hour = findViewById(R.id.tv_hour);
        tv_minute = findViewById(R.id.tv_minute);
        tv_second = findViewById(R.id.tv_second);
        ll_time = findViewById(R.id.ll_time);

        //设置顶部区域高度
        View fl_top = findViewById(R.id.fl_top);
        int statusBarHeight = DensityUtil.getStatusBarHeight(this);
        // The top area is the picture height less the status bar and 44dp; with 540px, a 72px
        // status bar and density 3, that is 540 - 72 - 132 = 336px.
        int height2 = height - statusBarHeight - DensityUtil.dip2px(this, 44);
        LayoutUtils.setLayoutHeight(fl_top, height2);
    }


    /**
     * 发送请求
     */
    private void sendRequestData() {
        // The dialog is dismissed by setData, by the failure message 0, or in the catch below if
        // building the request throws.
        showLoadingMoreDialog();
        try {
            JsonStore store = new JsonStore();
            store.putPojo("courseId", courseId);
            store.putPojo("channelNo", ChannelNo.getAndroid());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            String token = SettingUtil.getUserToken();
            // The token is added only when one is stored, so the request also goes out for users
            // who are not logged in.
            if (!TextUtils.isEmpty(token)) {
                store.putPojo("token", token);
            }
            // The reply is delivered to handler with what SELECT_COMBINATION_DETAIL; getTag() is
            // handed to HttpUtil along with it.
            HttpUtil.sendPostEncode(store.toJson(), "https://api.app.example/api/app/v1/pay/combinationOrderDetail", handler, SELECT_COMBINATION_DETAIL, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            cancelLoadingMoreDialog();
        }
    }

    /**
     * 设置数据
     *
     * @param rtData    返回的数据
     */
    @SuppressLint("SetTextI18n")
    private void setData(String rtData) {
        cancelLoadingMoreDialog();
        // Only a "0000" result code fills the screen; any other code shows a toast and closes it
        // in the else branch below.
        JsonStore rtStore = new JsonStore(rtData);
        String rtCode = rtStore.getRtCode();

        if (JsonStore.code0000.equals(rtCode)) {
            // Missing fields fall back to the given defaults, 0L for the remaining time and "" for
            // the strings.
            vipExpireTimeMillionSeconds = (long) rtStore.getPojoConverted("vipExpireTimeMillionSeconds", 0L);
            // This local title comes from the reply and shadows the title field read from the
            // Intent; it fills tv_title, not the page title.
            String title = (String) rtStore.getPojoConverted("title", "");
            String vipExpireTime = (String) rtStore.getPojoConverted("vipExpireTime", "");
            Object object = rtStore.getPojoValue("courseDetail");
            if (vipExpireTimeMillionSeconds==0||"".equals(vipExpireTime)){
                ToastUtil.showToast(R.string.data_load_error);
                finish();
            }

            // Each entry is a map with price, originalPrice, logId and months; an absent or empty
            // list closes the screen.
            List<Map<String, Object>> prices = (List<Map<String, Object>>) rtStore.getPojoValue("prices");
            if (prices == null || prices.isEmpty()) {
                ToastUtil.showToast(R.string.data_load_error);
                finish();
                return;
            }

            // Clearing both maps keeps entries from an earlier reply from surviving a new one.
            idMap.clear();
            priceMap.clear();
            Map<String, Object> priceBean = prices.get(0);
            String price = priceBean.get("price") == null ? "" : String.valueOf(priceBean.get("price"));
            String originalPrice = priceBean.get("originalPrice") == null ? "" : priceBean.get("originalPrice").toString();
            String logId = priceBean.get("logId") == null ? "" : priceBean.get("logId").toString();
            // A missing months value counts as one month; a present value must be an Integer for
            // the cast.
            int months = priceBean.get("months") == null ? 1 : (int) priceBean.get("months");
            // No discount label is shown when the prices match, a price is missing or originalPrice
            // is "0". This also keeps the division below from running with a zero divisor.
            if (price.equals(originalPrice) || "0".equals(originalPrice)
                    || TextUtils.isEmpty(price) || TextUtils.isEmpty(originalPrice)) {
                //不显示折扣
                tv_vip_discount_1.setVisibility(View.GONE);
            } else {
                //显示折扣
                double discount = Double.parseDouble(price) / Double.parseDouble(originalPrice);
                // Example: price 68 and originalPrice 98 give 0.6938; times 10 is 6.938, and
                // rounding down to one fraction digit shows "6.9折". The format follows the device
                // locale.
                NumberFormat format = NumberFormat.getNumberInstance();
                format.setMaximumFractionDigits(1);
                format.setRoundingMode(RoundingMode.DOWN);
                String s = format.format(discount * 10);
                tv_vip_discount_1.setText(s + "折");
                tv_vip_discount_1.setVisibility(View.VISIBLE);
            }

            tv_vip_old_price_1.setText(originalPrice);
            tv_vip_price_1.setText(price);
            // The pay button starts with the first card's price, matching the default selection
            // set just below.
            tv_to_buy.setText("确认支付："+"\u00a5" + price+"元");

            tv_vip_time_1.setText(getPriceDesc(months));
            //设置抗锯齿
            tv_vip_old_price_1.getPaint().setAntiAlias(true);
            //设置默认选择
            duration = logId;
            // The first card is the default choice, so duration already equals idMap.get(0) and a
            // tap on the first card does nothing until the second is chosen.
            idMap.put(0, logId);
            priceMap.put(0, price);
            // The second card is filled and shown only when the list has at least two entries;
            // entries past the second are not used.
            if (prices.size() > 1) {
                priceBean = prices.get(1);
                price = priceBean.get("price") == null ? "" : String.valueOf(priceBean.get("price"));
                originalPrice = priceBean.get("originalPrice") == null ? "" : priceBean.get("originalPrice").toString();
                logId = priceBean.get("logId") == null ? "" : priceBean.get("logId").toString();
                months = priceBean.get("months") == null ? 1 : (int) priceBean.get("months");
                if (price.equals(originalPrice) || "0".equals(originalPrice)
                        || TextUtils.isEmpty(price) || TextUtils.isEmpty(originalPrice)) {
                    //不显示折扣
                    tv_vip_discount_2.setVisibility(View.GONE);
                } else {
                    //显示折扣
                    double discount = Double.parseDouble(price) / Double.parseDouble(originalPrice);
                    // Same discount rule as the first card: 198 over 398 is 0.4974, times 10 gives
                    // 4.974, shown as "4.9折".
                    discount = discount * 10;
                    NumberFormat format = NumberFormat.getNumberInstance();
                    format.setMaximumFractionDigits(1);
                    format.setRoundingMode(RoundingMode.DOWN);
                    String s = format.format(discount);
                    tv_vip_discount_2.setText(s + "折");
                    tv_vip_discount_2.setVisibility(View.VISIBLE);
                }
                tv_vip_old_price_2.setText(originalPrice);
                tv_vip_price_2.setText(price);

                tv_vip_time_2.setText(getPriceDesc(months));
                //设置抗锯齿
                tv_vip_old_price_2.getPaint().setAntiAlias(true);

                idMap.put(1, logId);
                priceMap.put(1, price);
                ll_ll_vip_2.setVisibility(View.VISIBLE);
            }
            // The buy area appears only after a successful reply has filled the first card.
            findViewById(R.id.ll_buy).setVisibility(View.VISIBLE);
            tv_title.setText(title);
            tv_expire_time.setText("本次特惠活动截止：" + vipExpireTime);
            // Starts the ticker that counts vipExpireTimeMillionSeconds down once per second.
            startCountBack();
            String[] contents = null;
            // courseDetail may arrive as a JSON string holding an array, parsed with Gson, or
            // already as a String[]; any other non-null type fails the cast.
            if (object instanceof String) {
                contents = new Gson().fromJson((String) object, String[].class);
            } else if (object != null) {
                contents = (String[]) object;
            }
            if (contents != null) {
                // The adapter, footer, layout manager and spacing are set up only once; a later
                // reply only swaps the data through setmData, so decorations are not added twice.
                if (adapter == null) {
                    adapter = new CourseVipDescAdapter(this, contents);
                    //设置脚View
                    View auditionClassRemindHead = LayoutInflater.from(this).inflate(R.layout.layout_vip_comparison_footer, null, false);
                    TextView tv_text = auditionClassRemindHead.findViewById(R.id.tv_text);
                    tv_text.setText("学习趁现在，人总该做点有决心的事！");
                    auditionClassRemindHead.setBackgroundColor(GeneralUtils.getColors(R.color.white));
                    adapter.setFoot(auditionClassRemindHead);
                    rcv.setHasFixedSize(true);
                    GridLayoutManager layoutManager = new GridLayoutManager(this, 2) {
                        @Override
                        public boolean isAutoMeasureEnabled() {
                            // Auto-measure lets the grid size itself to its content.
                            return true;
                        }
                    };
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // 这几种类型的条目占满整行
                            if (adapter.getItemViewType(position) == 111
                                    || adapter.getItemViewType(position) == 222
                                    || adapter.getItemViewType(position) == 333) {
                                return 2;
                            } else {
                                return 1;
                            }
                        }
                    });
                    rcv.setLayoutManager(layoutManager);
                    // 14dp spacing is drawn between cells and also before the first and after the
                    // last column.
                    rcv.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(this, 14)).drawFirstColBefore(true).drawLastColAfter(true));
                    rcv.setAdapter(adapter);
                } else {
                    adapter.setmData(contents);
                }

            }
            //加载动画
            LoadJsonAnimData();
        } else {
            ToastUtil.showToast(R.string.data_load_error);
            finish();
        }
    }

    /**
     * 设置监听
     */
    private void setListener() {
        iv_back.setOnClickListener(this);
        tv_to_buy.setOnClickListener(this);
        ll_ll_vip_1.setOnClickListener(this);
        ll_ll_vip_2.setOnClickListener(this);

    }

    private void showLoadingMoreDialog() {
        if (dialog == null) {
            dialog = new LoadingMoreDialog2(this, R.style.loadDialog);
            dialog.setTitle("加载数据...");
            dialog.setCancelable(true);
        }
        // One dialog is created and reused; show() is called only when it is not already visible.
        if (!dialog.isShowing()) {
            dialog.setDarkTheme(true);
            dialog.show();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_ll_vip_1:
                // Tapping the card that is already selected returns at once, leaving backgrounds
                // and button text as they are.
                if (duration.equals(idMap.get(0))) {
                    return;
                }
                // The chosen card gets the highlighted background and the other the grey outline,
                // and selected state is swapped to match.
                ll_ll_vip_1.setBackgroundResource(R.drawable.bg_course_vip_price_select);
                ll_ll_vip_2.setBackgroundResource(R.drawable.bg_radius10_gray_d1d2d8_line);
                ll_ll_vip_1.setSelected(true);
                ll_ll_vip_2.setSelected(false);
                duration = idMap.get(0);
                // The pay button text follows the selected card's price from priceMap.
                tv_to_buy.setText("确认支付："+"\u00a5" + priceMap.get(0)+"元");
                break;
            case R.id.ll_ll_vip_2:
                if (duration.equals(idMap.get(1))) {
                    return;
                }
                ll_ll_vip_2.setBackgroundResource(R.drawable.bg_course_vip_price_select);
                ll_ll_vip_1.setBackgroundResource(R.drawable.bg_radius10_gray_d1d2d8_line);
                ll_ll_vip_1.setSelected(false);
                ll_ll_vip_2.setSelected(true);
                duration = idMap.get(1);
                tv_to_buy.setText("确认支付："+"\u00a5" + priceMap.get(1)+"元");
                break;
            case R.id.tv_to_buy:
                // Without a stored token the login popup is shown next to the button and no
                // payment screen is opened.
                if (TextUtils.isEmpty(SettingUtil.getUserToken())) {
                    new LoginPopupWindow(this).show(v);
                    ToastUtil.showToast("请先登录!");
                    return;
                }
                // duration carries the selected card's logId to the payment screen.
                WXPayEntryActivity.start(this, courseId, duration, true);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isExit stops a running countdown tick from posting itself again,
        // removeCallbacksAndMessages(null) drops every pending tick and any reply not yet handled,
        // and nulling handler makes startCountBack return at once.
        isExit = true;
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    /**
     * 倒计时功能
     * <p>
     * 每间隔1000毫秒数，将time值减1000，将time转换成具体的“天：小时：分钟：秒”
     * <p>
     * 然后替换对应的变量，给textview赋值。
     */
    private void startCountBack() {
        // handler is null only after onDestroy, so no countdown starts on a closed screen.
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The remaining time in milliseconds is passed to DateUtil.secondsformatDays, and
                // its result is split on ':' into four fields: day, hour, minute and second.
                String[] split = DateUtil.secondsformatDays(vipExpireTimeMillionSeconds).split(":");
                String day = split[0];
                String hour = split[1];
                String minute = split[2];
                String second = split[3];
                tv_day.setText(day);
                tv_hour.setText(hour);
                tv_minute.setText(minute);
                tv_second.setText(second);
                // Each tick shows the current value and then subtracts 1000; starting at 2500 it
                // shows 2500, 1500 and 500, then reaches -500 and hides the timer row instead of
                // posting again.
                vipExpireTimeMillionSeconds -= 1000;
                if (vipExpireTimeMillionSeconds > 0) {
                    if (!isExit) {
                        // handler is checked again because onDestroy may have cleared it while
                        // this tick was running.
                        if (handler != null)
                            handler.postDelayed(this, 1000);
                    }
                } else {
                    ll_time.setVisibility(View.GONE);
                }
            }
        });
    }

}

/*
 * Shows a VIP offer screen. On creation it finds the views, wires the clicks and posts a price
 * request. The reply comes back through the shared handler into setData, which fills one or two
 * plan cards, a header with a countdown, and a privilege list. The same handler carries both
 * network replies and the once-a-second countdown ticks, so isExit and the handler reference, both
 * changed in onDestroy, decide whether ticks keep running. Tapping a card stores its vipType in
 * duration, and the buy button passes duration to the payment screen once a user token exists.
 */
package com.melnelix.peiyinkuangjapanese.ui.pay.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.ComparisonVipAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.DeleteLineTextView;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.wxapi.WXPayEntryActivity;

import java.util.List;
import java.util.Map;

import app.store.JsonStore;

/**vip 对比页*/
public class ComparisonActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_back ;
    private ComparisonVipAdapter adapter ;
    private TextView tv_vip_discount_1,tv_vip_price_1,tv_vip_time_1,tv_vip_discount_2,tv_vip_price_2,tv_vip_time_2,tv_expire_time, tv_title, tv_day, tv_hour, tv_minute, tv_second,
            tv_title_name;
    private DeleteLineTextView tv_vip_old_price_1,tv_vip_old_price_2 ;
    private FrameLayout ll_ll_vip_1,ll_ll_vip_2 ;
    private LinearLayout ll_time;
    private RecyclerView rcv ;
    private ImageView iv_picture;
    private View header;
    private TextView tv_to_buy ;
    private boolean isExit/*标记是否退出,true 时停止倒计时的handler 轮询*/;
    private LoadingMoreDialog2 dialog;

    //消息
    private static final int SELECT_VIP_PRICE  =1;
    /**
     * Deadline value from the reply. The countdown subtracts 1000 from it on each tick and hides
     * the timer once it is no longer positive.
     */
    private  long vipExpireTimeMillionSeconds ;
    @SuppressLint("HandlerLeak")
    private  Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0 :
                    cancelLoadingMoreDialog();
                    break ;
                case SELECT_VIP_PRICE :
                    setData(msg.obj.toString());
                    break ;
                default: break ;
            }
        }
    };

    private SparseIntArray idMap = new SparseIntArray();//当前selectedId 对应 的vipType
    private int duration = 12 ;//vip 时长

    /**
     * Null-guarded because the dialog is created lazily in showLoadingMoreDialog and may not exist
     * yet when a reply or an error arrives.
     */
    private void cancelLoadingMoreDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    /**
     * Builds the launch intent without starting it, for callers that add extras or start it
     * themselves. start below does the launching directly.
     */
    public static Intent getJumpIntent(Context context){
        return new Intent(context, ComparisonActivity.class);
    }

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


        // Two cards share the screen width minus a 57 dp gap. For example, a 1080 px screen where
        // the gap comes to 171 px gives (1080 - 171) / 2 = 454 px per card, and the buy button
        // gets 1080 * 2 / 3 = 720 px.
        int screenWidth = ScreenUtils.getScreenWidth();
        int dp = (screenWidth - DensityUtil.dip2px(this, 57))/2;
        LayoutUtils.setLayoutWidth(ll_ll_vip_1,dp);
        LayoutUtils.setLayoutWidth(ll_ll_vip_2,dp);
        LayoutUtils.setLayoutWidth(tv_to_buy,screenWidth*2/3);

        // The header is inflated detached, with no parent, because it is later given to the
        // adapter as its header row rather than added to this layout.
        header = View.inflate(this,R.layout.layout_vip_comparison_header,null);
        iv_picture = header.findViewById(R.id.iv_picture);
        tv_title = header.findViewById(R.id.tv_title);
        tv_expire_time = header.findViewById(R.id.tv_expire_time);
        tv_day = header.findViewById(R.id.tv_day);
        tv_hour = header.findViewById(R.id.tv_hour);
        tv_minute = header.findViewById(R.id.tv_minute);
        tv_second = header.findViewById(R.id.tv_second);
        ll_time = header.findViewById(R.id.ll_time);
        tv_title_name = header.findViewById(R.id.tv_title_name);
    }

    /**获取vip 价格*/
    private void sendRequestData() {
        // The dialog is dismissed in setData on a reply, or in the catch block if building or
        // sending the request throws.
        showLoadingMoreDialog();
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("type", "0");
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.vip-service.example/api/app/v1/pay/selectVipPrice", handler, SELECT_VIP_PRICE, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            cancelLoadingMoreDialog();
        }
    }
    /**
     * Runs on the main thread through the handler. A non-success code or an empty plan list shows
     * an error toast and closes the screen. Otherwise, plan 0 always fills card one, and card two
     * and its idMap entry are filled only when a second plan exists.
     */
    private void setData(String s) {
        cancelLoadingMoreDialog();
        JsonStore jsonStore = new JsonStore(s);
        if (JsonStore.CODE_0000.equals(jsonStore.getRtCode())) {
            vipExpireTimeMillionSeconds = (long) jsonStore.getPojoConverted("vipExpireTimeMillionSeconds", 0L);//优惠截止时间戳
            String title = (String) jsonStore.getPojoConverted("title", "");//标题
            String url = (String) jsonStore.getPojoConverted("vipIcon", "");//图片地址
            String vipExpireTime = (String) jsonStore.getPojoConverted("vipExpireTime", "");//优惠的截止时间
            String privilegeTitle = (String) jsonStore.getPojoConverted("privilegeTitle", "");//特权标题
            String privilegeDesc = (String) jsonStore.getPojoConverted("privilegeDesc", "唯有学习，让我们成为更好的自己！");//特权描述
            Object obj = jsonStore.getPojoValue("privilege");/*特权链表*/
            // A zero deadline or an empty deadline text counts as a load error.
            if (vipExpireTimeMillionSeconds == 0 || "".equals(vipExpireTime)) {
                ToastUtil.showToast(R.string.data_load_error);
                finish();
            }
            List<Map> list = jsonStore.getOutList();
            if(list == null || list.isEmpty()){
                ToastUtil.showToast(R.string.data_load_error);
                finish();
                return;
            }
            // Cleared before refilling, so a later reply with a single plan leaves no stale entry
            // for card two. SparseIntArray.get then returns 0 for that key.
            idMap.clear();
            Map<String, Object> map = list.get(0);
            String price = map.get("price") == null ? "" : String.valueOf(map.get("price"));
            String originalPrice = map.get("originalPrice") == null ? "" : map.get("originalPrice").toString();
            String discount = map.get("discount") == null ? "" : map.get("discount").toString();
            String priceDesc = map.get("priceDesc") == null ? "" : map.get("priceDesc").toString();
            // A missing vipType falls back to 12 for the first plan and 24 for the second.
            int vipType = map.get("vipType") == null ?  12  : (int) map.get("vipType");
            /*设置vip一数据*/
            tv_vip_discount_1.setText(discount);
            tv_vip_old_price_1.setText(originalPrice);
            tv_vip_price_1.setText(price);
            tv_vip_time_1.setText(priceDesc);
            tv_vip_old_price_1.getPaint().setAntiAlias(true);//抗锯齿
            // Selection is reset to the first card on every load, which matches card one as the
            // default highlighted card.
            duration = vipType;/*默认选中第一项*/
            idMap.put(0, vipType);

            if(list.size() > 1){
                Map<String, Object> val = list.get(1);
                String price2 = val.get("price") == null ? "" : String.valueOf(val.get("price"));
                String originalPrice2 = val.get("originalPrice") == null ? "" : val.get("originalPrice").toString();
                String discount2 = val.get("discount") == null ? "" : val.get("discount").toString();
                String priceDesc2 = val.get("priceDesc") == null ? "" : val.get("priceDesc").toString();
                int vipType2 = val.get("vipType") == null ? 24 : (int) val.get("vipType");

                /*设置vip 二数据*/
                tv_vip_discount_2.setText(discount2);
                tv_vip_old_price_2.setText(originalPrice2);
                tv_vip_price_2.setText(price2);
                tv_vip_time_2.setText(priceDesc2);
                tv_vip_old_price_2.getPaint().setAntiAlias(true);//抗锯齿
                idMap.put(1, vipType2);
                ll_ll_vip_2.setVisibility(View.VISIBLE);
            }
            // The buy area is shown only after at least one plan has filled card one.
            findViewById(R.id.ll_buy).setVisibility(View.VISIBLE);

            //设置头部view 数据
            GlobalUtil.imageLoadNoDefault(iv_picture, "https://media.vip-service.example" + url);
            tv_title.setText(title);
            tv_expire_time.setText("本次特惠活动截止：" + vipExpireTime);
            tv_title_name.setText(privilegeTitle);
            //设置倒计时
            startCountBack();
            //setAdapter
            if (obj instanceof List) {
                // The first load creates the adapter with the header and a new footer. Later loads
                // reuse the adapter and only refresh the footer text and the list data, so the
                // header and footer are never duplicated.
                RcvBaseAdapter adapter1 = this.adapter;
                if(adapter1  ==  null){
                    this.adapter = new ComparisonVipAdapter(this, (List<Map<String, Object>>) obj);
                    adapter.setHeader(header);
                    View footer = LayoutInflater.from(this).inflate(R.layout.layout_vip_comparison_footer, null, false);
                    TextView tv_text = footer.findViewById(R.id.tv_text);
                    tv_text.setText(privilegeDesc);
                    footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                    adapter.setFoot(footer);
                    rcv.setHasFixedSize(true);
                    rcv.setLayoutManager(new LinearLayoutManager(this));
                    rcv.setAdapter(adapter);
                }else {
                    View footer = adapter1.getFooter();
                    if (footer != null) {
                        TextView   tv_text = footer.findViewById(R.id.tv_text);
                        tv_text.setText(privilegeDesc);
                    }
                    adapter.setmData((List<Map<String, Object>>) obj);
                }

            }
        } else {
            ToastUtil.showToast(R.string.data_load_error);
            finish();
        }

    }


    private void setListener() {
        iv_back.setOnClickListener(this);
        tv_to_buy.setOnClickListener(this);
        ll_ll_vip_1.setOnClickListener(this);
        ll_ll_vip_2.setOnClickListener(this);
    }

    private void showLoadingMoreDialog() {
        // The dialog is created once and reused. It is cancelable, so the user can dismiss it
        // before a reply arrives.
        if (dialog == null) {
            dialog = new LoadingMoreDialog2(this, R.style.loadDialog);
            dialog.setTitle("加载数据...");
            dialog.setCancelable(true);
        }
        if (!dialog.isShowing()) {
            dialog.setDarkTheme(true);
            dialog.show();
        }
    }

    public static void start(Context context){
        if(context == null) return ;
        context.startActivity(new Intent(context,ComparisonActivity.class));
    }

    /**
     * 倒计时
     */
    private void startCountBack() {
        // Returns early after onDestroy has set the handler to null.
        if (handler == null) return;
        //每一秒执行一次
        handler.post(new Runnable() {
            @Override
            public void run() {
                //倒计时数据
                String[] split = DateUtil.secondsformatDays(vipExpireTimeMillionSeconds).split(":");
                String day = split[0];
                String hour = split[1];
                String min = split[2];
                String second = split[3];
                tv_day.setText(day);
                tv_hour.setText(hour);
                tv_minute.setText(min);
                tv_second.setText(second);
                vipExpireTimeMillionSeconds = vipExpireTimeMillionSeconds - 1000;
                if (vipExpireTimeMillionSeconds > 0) {
                    //递归减时间
                    if (!isExit&&handler!=null) {
                        handler.postDelayed(this, 1000);
                    }
                } else {
                    ll_time.setVisibility(View.GONE);
                }

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_ll_vip_1:
                // Tapping the card that is already selected does nothing. Otherwise the highlight
                // and the gray outline swap between the two cards and duration takes that card's
                // vipType.
                if (duration == idMap.get(0))return;
                ll_ll_vip_1.setBackgroundResource(R.drawable.bg_comparison_vip);
                ll_ll_vip_2.setBackgroundResource(R.drawable.bg_radius10_gray_d1d2d8_line);
                duration  = idMap.get(0) ;
                break;
            case R.id.ll_ll_vip_2:
                LogUtil.e("price:" + duration );
                if (duration == idMap.get(1))return;
                ll_ll_vip_2.setBackgroundResource(R.drawable.bg_comparison_vip);
                ll_ll_vip_1.setBackgroundResource(R.drawable.bg_radius10_gray_d1d2d8_line);
                duration =  idMap.get(1) ;
                break;
            case R.id.tv_to_buy:
                // Without a token, the login popup is anchored to the tapped button. With one, the
                // selected duration goes to the payment screen.
                String token = SettingUtil.getUserToken();
                if(TextUtils.isEmpty(token)) {
                    new LoginPopupWindow(this).show(v);
                    ToastUtil.showToast("请先登录!");
                }else {
                    WXPayEntryActivity.start(this,duration);
                }
                break;
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is made translucent before setContentView so the layout is drawn under
        // it.
        StatusBarUtil.setTranslucentStatus(this, true);

        setContentView(R.layout.activity_vip_comparison);
        initView();
        setListener();
        // This must run after initView, because setData writes into the views found there.
        sendRequestData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isExit stops any tick that is already running from re-posting itself. Removing all
        // callbacks drops queued ticks and messages, and nulling the handler makes startCountBack
        // return early.
        isExit = true;
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }
}

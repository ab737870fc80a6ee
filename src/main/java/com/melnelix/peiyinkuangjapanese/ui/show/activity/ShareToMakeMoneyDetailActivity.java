/*
 * Shows the invite-friends reward detail page, loading a banner image, a centered title and a text
 * list from one server request. onCreate builds the views and a header title view, wires the four
 * click targets, then shows a loading dialog and posts the user token and current time. The reply
 * reaches the Handler: what 0 dismisses the dialog and shows a load-error toast, and what 1
 * dismisses it and passes the raw JSON to setData. setData builds the adapter and RecyclerView on
 * the first success and only swaps the list data after that. An expired-login code or any other
 * failure code shows a toast and closes the page.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.TextRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.DubShareSelectPopupWind;

import java.util.List;

import app.store.JsonStore;

/*
 * 类描述：邀请好友得Bouh的详情页面
 */
public class ShareToMakeMoneyDetailActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Message code given to HttpUtil with the request; the handler's case 1 receives the reply
     * body, so the two values must stay equal.
     */
    private static final int DUB_SHARE_TEMPLATE_INDEX = 1;

    private ImageView iv_back, iv_pic;
    private TextView tv_my_bounty;
    private LinearLayout ll_praise_amount,ll_to_share;
    private RecyclerView rcv;
    private TextRcvAdapter adapter;
    /**
     * Created lazily on the first show and then reused; dismissed when a reply arrives, when
     * sending throws, and in onDestroy.
     */
    private LoadingMoreDialog2 dialog;
    private TextView titleView;
    /**
     * Inflated once in initView and handed to the adapter as its header, so titleView can still be
     * updated after the list is attached.
     */
    private View header;


    private void cancelLoadingMoreDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_my_bounty = findViewById(R.id.tv_my_bounty);
        iv_pic = findViewById(R.id.iv_pic);
        ll_praise_amount = findViewById(R.id.ll_praise_amount);
        ll_to_share = findViewById(R.id.ll_to_share);
        rcv = findViewById(R.id.rcv);
        // Banner height is the screen width divided by 1.5, truncated by the int cast; for
        // example, a 1080 px wide screen gives 720 px.
        LayoutUtils.setLayoutHeight(iv_pic, (int) (ScreenUtils.getScreenWidth() / 1.5));
        header = getLayoutInflater().inflate(R.layout.layout_textview_item_list,null);
        titleView = header.findViewById(R.id.tv_item_name);
        titleView.setGravity(Gravity.CENTER);
        // Title width is the screen width minus four 19 dp gaps in pixels; at density 3 that is
        // 1080 - 57*4 = 852 px.
        LayoutUtils.setLayoutWidth(titleView,ScreenUtils.getScreenWidth()- DensityUtil.dip2px(this,19)*4);
        titleView.setTextColor(GeneralUtils.getColors(R.color.black_000832));
        titleView.setTextSize(16);
    }

    private void sendRequest() {
        // The dialog is shown before sending, so the catch block dismisses it if building or
        // sending the request throws.
        showLoadingMoreDialog();
        try {
            JsonStore jsObj = new JsonStore();
            jsObj.putPojo("token", SettingUtil.getUserToken());
            jsObj.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(jsObj.toJson(), "https://api.dubapp.example/api/app/setting/dubShareTemplateIndex", handler, DUB_SHARE_TEMPLATE_INDEX, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            cancelLoadingMoreDialog();
        }
    }
    private void setData(String data){
        JsonStore jst = new JsonStore(data);
        // Three outcomes: code0000 fills the page, code0003 is treated as an expired login, and
        // any other code shows the server's note; both failure paths finish the activity.
        if (JsonStore.code0000.equals(jst.getRtCode())) {
            String title = (String) jst.getPojoConverted("title", "");
            String titleImagePath = (String) jst.getPojoConverted("titleImagePath", "");
            String urlPath = "https://media.dubapp.example"+titleImagePath;
            GlobalUtil.imageLoadNoDefault(iv_pic,urlPath);
            titleView.setText(title);
            List list = jst.getOutList();
            // The RecyclerView is configured only on the first success, so a later reply does not
            // add a second spacing decoration.
            if (adapter == null) {
                adapter = new TextRcvAdapter(this, list);
                adapter.setHeader(header);
                rcv.setHasFixedSize(true);
                rcv.setLayoutManager(new LinearLayoutManager(this));
                rcv.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 20), false, false, false, true));
                rcv.setAdapter(adapter);
            } else {
                // Later replies reuse the existing adapter and header and only replace its rows.
                adapter.setmData(list);
            }
        }else if (JsonStore.code0003.equals(jst.getRtCode())) {
            ToastUtil.showToast("登录已过期!");
            finish();
        } else {
            ToastUtil.showLongToast(jst.getRtNote());
            finish();
        }
    }

    private void setListener() {
        iv_back.setOnClickListener(this);
        tv_my_bounty.setOnClickListener(this);
        ll_praise_amount.setOnClickListener(this);
        ll_to_share.setOnClickListener(this);
    }

    private void showLoadingMoreDialog() {
        // Built once; because it is cancelable, the back key can dismiss it while loading.
        if (dialog == null) {
            dialog = new LoadingMoreDialog2(this, R.style.loadDialog);
            dialog.setTitle("加载数据...");
            dialog.setCancelable(true);
        }
        // The isShowing check keeps repeated calls from calling show() on a dialog that is already
        // visible.
        if (!dialog.isShowing()) {
            dialog.setDarkTheme(true);
            dialog.show();
        }
    }

    /**
     * A null context starts nothing.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ShareToMakeMoneyDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_my_bounty:
                BountyDetailActivity.start(this);
                break;
            case R.id.ll_praise_amount://项目奖励金额
                ShareDubPraiseAmountActivity.start(this);
                break;
            case R.id.ll_to_share://立即推广
                // The popup is anchored to the tapped share view.
                new DubShareSelectPopupWind(this,v).show(v);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentStatus(this,true);
        setContentView(R.layout.activity_share_to_make_money_detail);
        // Order matters: setListener needs the views found here, and setData later writes to
        // iv_pic, titleView and rcv.
        initView();
        setListener();
        sendRequest();
    }

    /**
     * Created during activity construction without a Looper argument, so replies are handled on
     * the main thread that owns the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://加载失败
                    cancelLoadingMoreDialog();
                    ToastUtil.showToast(R.string.data_load_error);
                    break;
                case 1://加载成功
                    cancelLoadingMoreDialog();
                    // msg.obj's string form is the raw JSON reply that setData parses.
                    setData(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the activity's window.
        cancelLoadingMoreDialog();
    }
}

/*
 * Shows a bounty balance, a titled list of entries and a submit button, loaded from a server
 * request. onCreate registers with EventBus, finds the views and calls sendRequest, which shows a
 * loading dialog and posts a token and the current time; the reply reaches the handler as
 * SELECT_REWARD_ACCOUNT, and setData fills the screen. A RefreshRewardEvent reloads the same data.
 * The buttons open BountyAccountDetailActivity, ShareToMakeMoneyDetailActivity and, when allowed,
 * BountyDrawApplyActivity.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.base.event.RefreshRewardEvent;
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
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 赏金明细
 */
public class BountyDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_price;
    private RecyclerView rcv;
    private RelativeLayout backRl;
    private View header;
    private TextView titleView;
    private TextView tv_desc, tv_submit;
    private TextView cb_check;
    private LoadingMoreDialog2 dialog;
    //列表
    private TextRcvAdapter adapter;
    /**
     * Message code for the account reply; code 0 instead shows a network-error toast.
     */
    private static final int SELECT_REWARD_ACCOUNT = 1;

    /**
     * Created during construction on the main thread with no looper given, so replies are handled
     * on the UI thread, where views can be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    cancelLoadingMoreDialog();
                    break;
                case SELECT_REWARD_ACCOUNT:
                    cancelLoadingMoreDialog();
                    // The reply body arrives as msg.obj and is parsed as JSON in setData.
                    setData(msg.obj.toString());
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * 0 allows withdrawal; the default 1 keeps the submit tap inert until a reply says otherwise.
     */
    private int toCash = 1;

    private void cancelLoadingMoreDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void initView() {
        backRl = findViewById(R.id.backRl);
        cb_check = findViewById(R.id.cb_check);
        tv_price = findViewById(R.id.tv_price);
        tv_desc = findViewById(R.id.tv_desc);
        rcv = findViewById(R.id.rcv);
        tv_submit = findViewById(R.id.tv_submit);
        // The background view is made as tall as the screen is wide, for example 1080 px high on a
        // screen 1080 px wide.
        LayoutUtils.setLayoutHeight(findViewById(R.id.v_bg), ScreenUtils.getScreenWidth());
        // Inflated once without a parent and given to the adapter as its header; setData fills in
        // its text later.
        header = getLayoutInflater().inflate(R.layout.layout_textview_item_list, null);
        titleView = header.findViewById(R.id.tv_item_name);
        titleView.setTextColor(GeneralUtils.getColors(R.color.black_000832));
        titleView.setTextSize(16F);
    }

    private void showLoadingMoreDialog() {
        // The dialog is built once and reused, and the isShowing check stops a reload from showing
        // it twice.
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

    /**
     * 网络请求
     */
    private void sendRequest() {
        showLoadingMoreDialog();
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubbing.example/api/app/account/selectRewardAccount", handler, SELECT_REWARD_ACCOUNT, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            cancelLoadingMoreDialog();
        }
    }

    /**
     * 网络请求的数据处理
     *
     * @param response
     */
    private void setData(String response) {
        JsonStore jsonStore = new JsonStore(response);
        // Success fills the screen, code0003 shows a LoginPopupWindow, and any other code shows
        // the server note and closes the screen.
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            List listData = jsonStore.getOutList();
            String title = (String) jsonStore.getPojoConverted("title", "");
            String balance = (String) jsonStore.getPojoConverted("balance", "");
            // Example: toCash 0 enables submit, so a tap opens BountyDrawApplyActivity; 1 or a
            // missing value disables it.
            toCash = (Integer) jsonStore.getPojoConverted("toCash", 1);
            tv_submit.setEnabled(toCash == 0);
            titleView.setText(title);
            tv_price.setText(balance);
            // A null list leaves the current rows in place while the title and balance still
            // update.
            if (listData != null) {
                // The layout manager, 20 dp spacing and header are set only on the first reply, so
                // reloads don't add extra item decorations; later replies just swap the data.
                if (adapter == null) {
                    adapter = new TextRcvAdapter(this, listData);
                    adapter.setHeader(header);
                    rcv.setHasFixedSize(true);
                    rcv.setLayoutManager(new LinearLayoutManager(this));
                    rcv.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 20F), false, false, false, true));
                    rcv.setAdapter(adapter);
                } else {
                    adapter.setmData(listData);
                }
            }
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            //登录
            LoginPopupWindow popupWindow = new LoginPopupWindow(this);
            popupWindow.show(rcv);
        } else {

            ToastUtil.showLongToast(jsonStore.getRtNote());
            finish();
        }
    }

    private void setListener() {
        backRl.setOnClickListener(this);
        cb_check.setOnClickListener(this);
        tv_desc.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }


    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BountyDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backRl:
                finish();
                break;
            case R.id.cb_check:
                BountyAccountDetailActivity.start(this);
                break;
            case R.id.tv_desc:
                ShareToMakeMoneyDetailActivity.start(this);
                break;
            case R.id.tv_submit:
                // Checked again here so a tap does nothing unless the last reply allowed
                // withdrawal.
                if (toCash == 0) {
                    BountyDrawApplyActivity.start(this);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentStatus(this, true);
        // Registered before sendRequest and unregistered in onDestroy, so refresh events reach
        // only a live screen.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_bounty_detail);
        initView();
        setListener();
        sendRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Dismissing here keeps the dialog from outliving the activity.
        cancelLoadingMoreDialog();
    }

    /**
     * Delivered on the main thread, so the reload can show the dialog and later update views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshRewardEvent(RefreshRewardEvent event) {
        sendRequest();
    }
}

/*
 * Loads the user's reward account from the server on create and again on every RefreshRewardEvent.
 * It shows the balance, a header title and list rows from the response. requestRewardData shows a
 * loading dialog and posts the token and current time through HttpUtil with this handler and
 * message code 1. The handler passes the reply text to handleResponse, or shows a network error on
 * code 0. The withdraw button is enabled only when the reply's toCash is 0.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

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
import com.melnelix.peiyinkuangjapanese.show.adapter.TextRcvAdapter;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import network.ApiResponse;

public class BountyDetailActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backLayout;
    private TextView checkText;
    private TextView priceText;
    private TextView descText;
    private View headerView;
    private TextView headerTitle;
    private RecyclerView recyclerView;
    private TextView submitText;
    private TextRcvAdapter textAdapter;

    private LoadingMoreDialog2 loadingDialog;
    /**
     * Message 0 means the request failed; message 1 carries the reply body in obj, read with
     * toString. Other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    dismissLoadingDialog();
                    break;
                case 1:
                    dismissLoadingDialog();
                    handleResponse(msg.obj.toString());
                    break;
            }
        }
    };
    //是否可提现 0 = 可提现
    private int toCash = 1;

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void requestRewardData() {
        // The dialog is shown before sending and closed when the handler gets code 0 or 1, or here
        // if building the request throws.
        showLoadingDialog();
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(apiResponse.build(), "https://api.dubbing-app.example/api/app/account/selectRewardAccount", handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingDialog();
        }
    }

    private void handleResponse(String result) {
        ApiResponse apiResponse = new ApiResponse(result);
        // A success code updates the screen, a login-required code shows the login popup anchored
        // on the list, and any other code shows the server message and closes the screen.
        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
            List data = apiResponse.getList();
            String title = (String) apiResponse.get("title", "");
            String balance = (String) apiResponse.get("balance", "");
            // A missing toCash falls back to 1, which keeps the submit button disabled.
            toCash = (Integer) apiResponse.get("toCash", 1);
            submitText.setEnabled(toCash == 0);
            headerTitle.setText(title);
            priceText.setText(balance);
            // The title, balance and button state are already set even when the list is null; the
            // list is then left unchanged.
            if (data == null) {
                return;
            }
            // The first successful reply sets up the adapter, layout manager and 20 dp spacing
            // decoration; later replies only swap the data, so the decoration is never added
            // twice.
            if (textAdapter == null) {
                textAdapter = new TextRcvAdapter(this, data);
                textAdapter.setHeader(headerView);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 20f), false,
                        false, false, true));
                recyclerView.setAdapter(textAdapter);
            } else {
                textAdapter.setmData(data);
            }
        } else if (ApiResponse.LOGIN_REQUIRED.equals(apiResponse.getCode())) {
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
            finish();
        }
    }

    private void showLoadingDialog() {
        // Created once and reused; it is shown only when not already showing, so back-to-back
        // requests never stack dialogs.
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(this, R.style.loadDialog);
            loadingDialog.setTitle("加载数据...");
            loadingDialog.setCancelable(true);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.setDarkTheme(true);
            loadingDialog.show();
        }
    }

    public static void launch(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, BountyDetailActivity.class));
    }

    private void initView() {
        backLayout = findViewById(R.id.backRl);
        checkText = findViewById(R.id.cb_check);
        priceText = findViewById(R.id.tv_price);
        descText = findViewById(R.id.tv_desc);
        recyclerView = findViewById(R.id.rcv);
        submitText = findViewById(R.id.tv_submit);

        final int screenWidth = ScreenUtils.getScreenWidth();
        View vBg = findViewById(R.id.v_bg);
        // Setting the height to the screen width makes the background view square.
        LayoutUtils.setLayoutHeight(vBg, screenWidth);

        // Inflated without a parent and handed to the adapter as its header row, which receives
        // the reply's title.
        headerView = getLayoutInflater().inflate(R.layout.layout_textview_item_list, null);
        headerTitle = headerView.findViewById(R.id.tv_item_name);
        headerTitle.setTextColor(GeneralUtils.getColors(R.color.black_000832));
        headerTitle.setTextSize(16f);
    }

    private void setListener() {
        backLayout.setOnClickListener(this);
        checkText.setOnClickListener(this);
        descText.setOnClickListener(this);
        submitText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backRl:
                finish();
                break;
            case R.id.cb_check:
                BountyAccountDetailActivity.launch(this);
                break;
            case R.id.tv_desc:
                ShareToMakeMoneyDetailActivity.start(this);
                break;
            case R.id.tv_submit:
                // A second check beside the disabled button: the withdraw page opens only when
                // toCash is 0.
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
        // Registered before the first request and unregistered in onDestroy, so events only reach
        // a live screen.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_bounty_detail);
        initView();
        setListener();
        requestRewardData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        dismissLoadingDialog();
    }

    /**
     * Runs on the main thread, so each event refetches and updates the dialog and views safely
     * from there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshRewardEvent(RefreshRewardEvent event) {
        requestRewardData();
    }
}

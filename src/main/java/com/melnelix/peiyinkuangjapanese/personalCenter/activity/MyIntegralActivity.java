/*
 * Shows the user's points balance, a three-column grid of redeemable items and a list of ways to
 * earn points. onCreate builds the views and listeners, then loadIntegralIndex posts a request
 * whose reply reaches the handler as message 1 and is applied by applyIndexData. Tapping an item
 * opens a confirm dialog whose callback calls exchangeItem; that reply arrives as message 2 and,
 * on success, reloads the index. The collapsed flag is shared by the app-bar listener and
 * applyIndexData so the title carries the balance only while the header is collapsed. An EventBus
 * event of type 3 also triggers a delayed reload.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import i3.OffsetChangedListener;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.JsonSyntaxException;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.base.DownloadTask;
import com.melnelix.peiyinkuangjapanese.base.event.UpdateUserInfoEvent;
import com.melnelix.peiyinkuangjapanese.personalCenter.adapter.MyBonusPointsDescAdapter;
import com.melnelix.peiyinkuangjapanese.personalCenter.adapter.MyBonusPointsRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil;
import com.melnelix.peiyinkuangjapanese.utils.ThreadManager;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.GridItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.CustomTagView;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.IntegralSellListPopupWind;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import v3.ApiResponse;

public class MyIntegralActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backRl;
    private TextView todo, titleTt, tvIntegralCount;
    private RecyclerView rcv_content, rcv_desc;
    private View vBuy;

    /**
     * Created on the first successful load, then reused with setmData so the grid's layout manager
     * and decoration are set up once.
     */
    private MyBonusPointsRcvAdapter rcvAdapter;

    private MyBonusPointsDescAdapter descAdapter;


    /**
     * Created lazily by showLoadingDialog and reused across reloads.
     */
    private LoadingMoreDialog2 dialog;

    /**
     * Null until the new-user guide is shown; it is removed on scroll touch, before the exchange
     * dialog and in onDestroy.
     */
    private CustomTagView tagView;

    private AppBarLayout appBarLayout;
    /**
     * Kept in a field so onDestroy can remove the same instance from the app bar.
     */
    private OffsetChangedListener changedListener;


    private void dismissLoading() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    /**
     * 显示兑换确认提示框
     */
    private void showExchangeDialog(String id, String title, int point) {
        // Hide the guide bubble first so it does not sit over the confirm dialog.
        if (tagView != null) {
            tagView.removeViewByAnim(false);
        }
        GeneralUtils.showToastDialog(this, "兑换说明",
                title,
                "取消", "兑换",
                (dialog, which) -> {
                    // The dialog closes before the request is sent; exchangeItem shows no loading
                    // dialog, so feedback comes only from the handler's toast.
                    dialog.dismiss();
                    exchangeItem(id);
                });
    }

    /**
     * 滑动事件处理（隐藏新手引导）
     */
    private boolean onScrollTouch(View v, MotionEvent event) {
        if (tagView != null) {
            tagView.removeViewByAnim(false);
        }
        // Returning false leaves the touch unconsumed, so the scroll view still scrolls.
        return false;
    }

    /**
     * 显示新手引导view
     */
    private void showNewUserGuide(FrameLayout layout) {
        tagView = new CustomTagView(this, layout,
                rcv_content, "点击查看详情");
        tagView.setColors(R.drawable.bg_radius5_black_383c50, R.color.black_383C50);
        tagView.setMarginLeft(53);
        tagView.setLayoutGravity(Gravity.LEFT);
        tagView.init();
    }

    private void exchangeItem(String itemId) {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("itemId", itemId);
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            // The reply is delivered to handler with what 2; exceptions while building the request
            // are only printed.
            HttpUtil.sendPostEncode(apiResponse.build(), "https://api.app.example/api/app/v1/integral/integralUse",
                    handler,
                    2,
                    getHostContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载首页数据
     */
    private void loadIntegralIndex() {
        // Shown before the request; it is dismissed by handler cases 1 and 0, or in the catch
        // below if the request cannot be sent.
        showLoadingDialog();
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeAndResultDecode(apiResponse.build(),
                    "https://api.app.example/api/app/v1/integral/index",
                    handler,
                    1,
                    getHostContext());
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoading();
        }
    }

    /**
     * 初始化数据
     */
    private void applyIndexData(String s) {
        ApiResponse apiResponse = new ApiResponse(s);
        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
            List dataList = apiResponse.getDataList();
            // A missing integralCount shows as 0.
            int integralCount = apiResponse.get("integralCount") == null ? 0 : (Integer) apiResponse.get("integralCount");
            List approachWayList = apiResponse.getList("approachWay");
            // A missing sellSwitch defaults to "1", which leaves the buy entry hidden; only "0"
            // shows it.
            String isSell = apiResponse.get("sellSwitch") == null ? "1" : apiResponse.get("sellSwitch").toString();
            String buyStatement = apiResponse.getString("buyStatement", "");
            String clearRule = apiResponse.getString("clearRule", "");
            // run receives the two strings in constructor order, so urls[0] is stored under
            // buyStatement and urls[1] under clearRule, off the main thread.
            ThreadManager.normalPool.execute(new DownloadTask(buyStatement, clearRule) {
                @Override
                public void run(String... urls) {
                    SPUtils instance = SPUtils.getInstance();
                    instance.put("buyStatement", urls[0]);
                    instance.put("clearRule", urls[1]);
                }
            });
            if (null != dataList) {
                // Later loads only swap data; calling addItemDecoration again would stack the
                // spacing, since RecyclerView applies each decoration it holds.
                if (rcvAdapter == null) {
                    rcvAdapter = new MyBonusPointsRcvAdapter(this, dataList);
                    rcvAdapter.setListener((id, title, point) -> showExchangeDialog(id, title, point));
                    // Auto-measure makes the grid measure its full content height inside the
                    // scrolling parent rather than a fixed viewport.
                    GridLayoutManager layoutManager = new GridLayoutManager(this, 3) {//每行3列
                        @Override
                        public boolean isAutoMeasureEnabled() {
                            return true;
                        }
                    };
                    layoutManager.setRecycleChildrenOnDetach(true);
                    rcv_content.setLayoutManager(layoutManager);
                    rcv_content.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(14)));
                    rcv_content.setHasFixedSize(true);
                    rcv_content.setAdapter(rcvAdapter);
                } else {
                    rcvAdapter.setmData(dataList);
                }
            }
            tvIntegralCount.setText(String.valueOf(integralCount));
            // Keeps the title consistent with onStateChanged, which only rewrites it on a collapse
            // transition, so a reload while collapsed still shows the new balance.
            if (collapsed) {
                titleTt.setText("我的积分（" + integralCount + "）");
            } else {
                titleTt.setText("我的积分");
            }

            if (null != approachWayList) {
                try {
                    // Same create-once, then setmData pattern as the grid, for the earning-methods
                    // list.
                    if (descAdapter == null) {
                        descAdapter = new MyBonusPointsDescAdapter(this, approachWayList);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
                            @Override
                            public boolean isAutoMeasureEnabled() {
                                return true;
                            }
                        };
                        rcv_desc.setLayoutManager(layoutManager);
                        rcv_desc.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 12), true));
                        rcv_desc.setHasFixedSize(true);
                        rcv_desc.setAdapter(descAdapter);
                    } else {
                        descAdapter.setmData(approachWayList);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("数据加载异常!");
                }
            }

            // The entry is only ever made visible; a later reply with another value does not hide
            // it again.
            if ("0".equals(isSell)) {
                /**显示购买积分入口*/
                vBuy.setVisibility(View.VISIBLE);
            }

            //新手引导
            showGuideIfNeeded();
        } else if (ApiResponse.LOGIN_EXPIRED_CODE.equals(apiResponse.getCode())) {
            ToastUtil.showToast("登录已过期!");
            // The login popup is anchored on rcv_content.
            new LoginPopupWindow(MyIntegralActivity.this).show(rcv_content);
        } else {
            ToastUtil.showToast("加载数据失败，请重新进入!");
        }
    }

    private void showLoadingDialog() {
        if (dialog == null) {
            dialog = new LoadingMoreDialog2(this, R.style.loadDialog);
            dialog.setTitle("加载数据...");
            dialog.setCancelable(true);
        }
        // A reload while the dialog is already up does not show it a second time.
        if (!dialog.isShowing()) {
            dialog.setDarkTheme(true);
            dialog.show();
        }
    }

    private void showGuideIfNeeded() {
        FrameLayout layout = findViewById(R.id.fl_parent);
        // The guide shows only when newUse is true and newUse_integral has not yet been cleared
        // (it defaults to true), and the flag is cleared at once, so it appears a single time.
        if (SPUtils.getInstance().getBoolean("newUse", false) && SPUtils.getInstance().getBoolean("newUse_integral", true)) { //为新手
            // The 500 ms delay is posted on handler, so onDestroy's removeCallbacksAndMessages
            // cancels it if the screen closes first.
            handler.postDelayed(() -> showNewUserGuide(layout), 500);
            SPUtils.getInstance().put("newUse_integral", false);
        }

    }

    /**
     * Dispatches request replies by what: 1 applies index data, 2 handles an exchange result, 0
     * dismisses loading and shows a load error; any other value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 2:
                    // Case 2 does not touch the loading dialog, since exchangeItem never shows it.
                    LogUtil.e(msg.obj.toString());
                    ApiResponse apiResponse = new ApiResponse(msg.obj.toString());
                    if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
                        ToastUtil.show(apiResponse.getMessage());
                        // A successful exchange reloads the index so the balance and items reflect
                        // the spend.
                        loadIntegralIndex();
                    } else if (ApiResponse.LOGIN_EXPIRED_CODE.equals(apiResponse.getCode())) {
                        ToastUtil.showToast("登录已过期!");
                        new LoginPopupWindow(MyIntegralActivity.this).show(rcv_content);
                    } else {
                        ToastUtil.showLongToast(apiResponse.getMessage());
                    }
                    break;
                case 1:
                    // The dialog is dismissed before parsing, so an error branch inside
                    // applyIndexData still leaves the screen unblocked.
                    dismissLoading();
                    applyIndexData(msg.obj.toString());
                    break;
                case 0:
                    dismissLoading();
                    // 网络失败
                    ToastUtil.showToast(R.string.data_load_error);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * True while the app bar is collapsed; read by applyIndexData and changed only by the offset
     * listener.
     */
    private boolean collapsed = false;


    public static void launch(Context context) {
        // A null context makes this a no-op.
        if (context == null) return;
        context.startActivity(new Intent(context, MyIntegralActivity.class));
    }

    private void initView() {
        tvIntegralCount = findViewById(R.id.tv_integral_count);
        backRl = findViewById(R.id.backRl);
        todo = findViewById(R.id.tv_todo);
        titleTt = findViewById(R.id.titleTt);
        rcv_content = findViewById(R.id.rcv_content);
        rcv_desc = findViewById(R.id.rcv_desc);
        vBuy = findViewById(R.id.tv_buy_integral);
        appBarLayout = findViewById(R.id.profile_app_bar_layout);

        View vState = findViewById(R.id.v_state);
        View vBg = findViewById(R.id.v_bg);
        // The list scrolls with the outer scroll view instead of handling nested scrolls itself.
        rcv_desc.setNestedScrollingEnabled(false);

        // The status-bar spacer is sized and shown because the status bar is made translucent in
        // onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = DensityUtil.getStatusBarHeight(this);
            LayoutUtils.setLayoutHeight(vState, statusBarHeight);
            vState.setVisibility(View.VISIBLE);
        }

        // The header background is two thirds of the screen width tall, e.g. 1080 px wide gives
        // 720 px.
        LayoutUtils.setLayoutHeight(vBg, ScreenUtils.getScreenWidth() * 2 / 3);
    }

    private void setListener() {

        backRl.setOnClickListener(this);
        todo.setOnClickListener(this);
        vBuy.setOnClickListener(this);
        changedListener = new OffsetChangedListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state, int scroll) {
                // The collapsed guard updates the title only on a state change; the count is read
                // back from tvIntegralCount, so it matches the last value applyIndexData set.
                if (state == State.COLLAPSED) {
                    if (!collapsed) {
                        titleTt.setText("我的积分" + "（" + tvIntegralCount.getText().toString() + "）");
                        collapsed = true;
                    }
                } else {
                    if (collapsed) {
                        titleTt.setText("我的积分");
                        collapsed = false;
                    }
                }
            }

            @Override
            public void onOffsetChanged(int state, int offset) {
            }
        };
        appBarLayout.addOnOffsetChangedListener(changedListener);

        // Any touch on the scroll container dismisses the guide bubble.
        findViewById(R.id.scroll).setOnTouchListener((v, event) -> onScrollTouch(v, event));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backRl:
                super.onBackPressed();
                break;
            case R.id.tv_todo:
                IntegralDetailActivity.start(this);
                break;
            case R.id.tv_buy_integral://购买积分
                new IntegralSellListPopupWind(MyIntegralActivity.this).show(rcv_content);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the translucent status bar applies from the first layout.
        StatusBarUtil.setTranslucentStatus(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bonus_points);
        initView();
        setListener();

        //加载数据
        loadIntegralIndex();

        //事件注册
        EventBus.getDefault().register(this);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        dismissLoading();
        // Drops pending replies and delayed tasks, such as the guide or a queued reload, so none
        // run after destruction.
        handler.removeCallbacksAndMessages(null);
        if (tagView != null) {
            tagView.removeViewByAnim(false);
        }
        // Both are null-checked because they are assigned only once initView and setListener have
        // run.
        if (null != appBarLayout && null != changedListener) {
            appBarLayout.removeOnOffsetChangedListener(changedListener);
        }
    }

    /**
     * 收到用户信息更新事件（类型3）后延时刷新页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserInfoEvent(UpdateUserInfoEvent event) {
        // Only type 3 reloads; the 500 ms delay is posted on handler so onDestroy can cancel it.
        switch (event.getEventType()) {
            case 3:
                if (handler != null) {
                    handler.postDelayed(this::loadIntegralIndex, 500);
                }
                break;
        }
    }
}

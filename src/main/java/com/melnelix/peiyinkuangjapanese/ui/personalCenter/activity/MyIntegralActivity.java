/*
 * Shows the signed-in user's points balance, a three-column grid of items that points can be spent
 * on, and a list of ways to earn points. onCreate lays out the views, wires the listeners, sends
 * the index request and registers with EventBus. Each request helper is given the handler and a
 * what code: index data flows into setData, and redemption replies become a toast plus a full
 * reload. The isCollapsed flag is shared by the app bar listener and setData, and decides whether
 * the title also shows the balance. A one-time hint tag may appear after the first successful
 * load; any touch, item click or onDestroy removes it.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.JsonSyntaxException;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.base.ParamTask;
import com.melnelix.peiyinkuangjapanese.base.event.UpdateUserInfoEvent;
import com.melnelix.peiyinkuangjapanese.base.listener.AppBarStateChangeListener;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.MyBonusPointsDescAdapter;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.MyBonusPointsRcvAdapter;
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

import app.store.JsonStore;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyIntegralActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView rcv_content;
    private RecyclerView rcv_desc;
    private RelativeLayout backRl;
    private TextView titleTt, tv_todo, tv_integral_count;
    private View v_buy;
    private MyBonusPointsRcvAdapter contentAdapter;
    private MyBonusPointsDescAdapter descAdapter;
    private LoadingMoreDialog2 dialog;
    private AppBarLayout profile_app_bar_layout;
    private AppBarStateChangeListener changeListener;
    private CustomTagView customTagView;
    /**
     * Written only by the app bar listener and read by setData, so a reload while collapsed keeps
     * the balance in the title.
     */
    private boolean isCollapsed = false;//是否折叠


    /**
     * Message what codes passed to HttpUtil; what 0 is handled in the handler below as a load
     * failure.
     */
    private static final int INTEGRAL_INDEX = 1;
    private static final int INTEGRAL_USE = 2;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * view updates in handleMessage run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INTEGRAL_INDEX:    //数据获取的接口
                    cancelLoadingMoreDialog();
                    // msg.obj holds the response string, which sendRequest asks to be decoded
                    // before it arrives.
                    setData(msg.obj.toString());
                    break;

                case INTEGRAL_USE:
                    LogUtil.e(msg.obj.toString());
                    // The reply is parsed as a JsonStore. On code0000 the server note is shown and
                    // the whole page is reloaded so the balance and items reflect the spent
                    // points. On code0003 the login popup opens, anchored on rcv_content. Any
                    // other code shows the server note as a long toast.
                    JsonStore store5 = new JsonStore(msg.obj.toString());
                    if (JsonStore.code0000.equals(store5.getRtCode())) {
                        ToastUtil.show(store5.getRtNote());
                        sendRequest();
                    } else if (JsonStore.code0003.equals(store5.getRtCode())) {
                        ToastUtil.showToast("登录已过期!");
                        new LoginPopupWindow(MyIntegralActivity.this).show(rcv_content);
                    } else {
                        ToastUtil.showLongToast(store5.getRtNote());
                    }
                    break;

                // Failure path: only the loading dialog is dismissed and a generic error toast
                // shown; nothing is retried.
                case 0:
                    cancelLoadingMoreDialog();
                    ToastUtil.showToast(R.string.data_load_error);
                    break;
            }
        }
    };


    /**
     * The dialog is created lazily in showLoadingMoreDialog, so it may still be null here.
     */
    private void cancelLoadingMoreDialog() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        cancelLoadingMoreDialog();
        // Drops pending responses, the delayed hint creation and delayed reloads so none of them
        // touch views after destruction.
        handler.removeCallbacksAndMessages(null);
        if (customTagView != null)
            customTagView.removeViewByAnim(false);
        // changeListener is only set in setListener; the null checks keep this safe if setup did
        // not finish.
        if (profile_app_bar_layout != null) {
            if (changeListener != null)
                profile_app_bar_layout.removeOnOffsetChangedListener(changeListener);
        }
    }

    private void initView() {
        tv_integral_count = findViewById(R.id.tv_integral_count);
        backRl = findViewById(R.id.backRl);
        tv_todo = findViewById(R.id.tv_todo);
        titleTt = findViewById(R.id.titleTt);
        rcv_content = findViewById(R.id.rcv_content);
        rcv_desc = findViewById(R.id.rcv_desc);
        v_buy = findViewById(R.id.tv_buy_integral);
        profile_app_bar_layout = findViewById(R.id.profile_app_bar_layout);
        View v_state = findViewById(R.id.v_state);
        View v_bg = findViewById(R.id.v_bg);

        rcv_desc.setNestedScrollingEnabled(false);

        // onCreate makes the status bar translucent, so content draws beneath it; this spacer is
        // sized to the status bar height to push the layout down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LayoutUtils.setLayoutHeight(v_state, DensityUtil.getStatusBarHeight(this));
            v_state.setVisibility(View.VISIBLE);
        }

        // Integer math gives two thirds of the screen width, e.g. 1080 px wide gives 1080 * 2 / 3
        // = 720 px high.
        LayoutUtils.setLayoutHeight(v_bg, ScreenUtils.getScreenWidth() * 2 / 3);
    }

    /**
     * 兑换积分请求
     */
    private void sendIntegralUseRequest(String itemId) {
        // Unlike sendRequest, this uses sendPostEncode without result decoding, and shows no
        // loading dialog; failures while building the body are only printed.
        try {
            JsonStore json = new JsonStore();
            json.putPojo("itemId", itemId);
            json.putPojo("token", SettingUtil.getUserToken());
            json.putPojo("currentTime", GlobalUtil.getCurrentTime());
            String url = "https://api.dubbing.example/api/app/v1/integral/integralUse";
            HttpUtil.sendPostEncode(json.toJson(), url, handler, INTEGRAL_USE, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取数据
     */
    private void sendRequest() {
        // The dialog is dismissed by the handler on INTEGRAL_INDEX or what 0, or by the catch
        // block below if the request cannot be sent.
        showLoadingMoreDialog();
        try {
            JsonStore json = new JsonStore();
            json.putPojo("token", SettingUtil.getUserToken());
            json.putPojo("currentTime", GlobalUtil.getCurrentTime());
            String url = "https://api.dubbing.example/api/app/v1/integral/index";
            HttpUtil.sendPostEncodeAndResultDecode(json.toJson(), url, handler, INTEGRAL_INDEX, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            cancelLoadingMoreDialog();
        }
    }

    private void setData(String data) {
        JsonStore store = new JsonStore(data);
        if (JsonStore.code0000.equals(store.getRtCode())) {
            List jsonStoreList = store.getOutList();
            // Defaults to 0 when the key is absent; the cast requires the stored value to be an
            // Integer.
            int integralCount = store.getPojoValue("integralCount") == null ? 0 : (int) store.getPojoValue("integralCount");
            List pojoList = store.getPojoList("approachWay");
            // Defaults to "1" when absent; only the value "0" makes the buy button visible further
            // down.
            String sellSwitch = store.getPojoValue("sellSwitch") == null ? "1" : store.getPojoValue("sellSwitch").toString();
            String buyStatement = store.getPojoTyped("buyStatement", "");
            String clearRule = store.getPojoTyped("clearRule", "");

            //保存购买积分说明和清零规则
            ThreadManager.normalPool.execute(new ParamTask(buyStatement, clearRule) {
                @Override
                public void run(String... params) {
                    SPUtils spUtils = SPUtils.getInstance();
                    spUtils.put("buyStatement", params[0]);
                    spUtils.put("clearRule", params[1]);
                }
            });
            if (null != jsonStoreList) {
                // The adapter, layout manager and decoration are set up only on the first load;
                // later loads just swap data with setmData, because adding another item decoration
                // would stack its spacing again.
                if (contentAdapter == null) {
                    contentAdapter = new MyBonusPointsRcvAdapter(this, jsonStoreList);
                    // A click removes the hint, then asks for confirmation; only the "兑换" button
                    // sends the redemption for that item's id, which reloads the page on success.
                    contentAdapter.setClickListener((itemId, message, position) -> {
                        if (customTagView != null)
                            customTagView.removeViewByAnim(false);
                        GeneralUtils.showToastDialog(MyIntegralActivity.this, "兑换说明", message, "取消", "兑换", (dialogInterface, which) -> {
                            dialogInterface.dismiss();
                            sendIntegralUseRequest(itemId);
                        });
                    });
                    // Three columns; auto-measure lets the list size itself to all its rows inside
                    // the scrolling parent.
                    GridLayoutManager linearLayoutManager = new GridLayoutManager(MyIntegralActivity.this, 3) {
                        @Override
                        public boolean isAutoMeasureEnabled() {
                            return true;
                        }

                    };
                    // Lets the views of this list be recycled when it is detached from the window.
                    linearLayoutManager.setRecycleChildrenOnDetach(true);
                    rcv_content.setLayoutManager(linearLayoutManager);
                    rcv_content.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(14.0F)));
                    rcv_content.setHasFixedSize(true);
                    rcv_content.setAdapter(contentAdapter);
                } else {
                    contentAdapter.setmData(jsonStoreList);
                }
            }

            tv_integral_count.setText(String.valueOf(integralCount));
            // The title follows the current app bar state, e.g. collapsed with 120 points reads
            // "我的积分（120）".
            if (isCollapsed)
                titleTt.setText("我的积分（" + integralCount + "）");
            else
                titleTt.setText("我的积分");

            // A JsonSyntaxException raised while building or updating the earn-ways list is caught
            // and shown as a toast, so the rest of the page still loads.
            if (null != pojoList) {
                try {
                    if (descAdapter == null) {
                        descAdapter = new MyBonusPointsDescAdapter(this, pojoList);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MyIntegralActivity.this) {
                            @Override
                            public boolean isAutoMeasureEnabled() {
                                return true;
                            }
                        };
                        rcv_desc.setLayoutManager(linearLayoutManager);
                        rcv_desc.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(MyIntegralActivity.this, 12.0F), true));
                        rcv_desc.setHasFixedSize(true);
                        rcv_desc.setAdapter(descAdapter);
                    } else {
                        descAdapter.setmData(pojoList);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("数据加载异常!");
                }

            }

            // This code never hides the button again, so once shown it stays visible for later
            // reloads.
            if ("0".equals(sellSwitch)) {
                v_buy.setVisibility(View.VISIBLE);
            }
            // Called on every successful load, but the hint is shown at most once because
            // showTagView clears its flag.
            showTagView();

        } else if (JsonStore.code0003.equals(store.getRtCode())) {
            ToastUtil.showToast("登录已过期!");
            new LoginPopupWindow(MyIntegralActivity.this).show(rcv_content);
        } else {
            ToastUtil.showToast("加载数据失败，请重新进入!");
        }
    }

    private void setListener() {
        backRl.setOnClickListener(this);
        tv_todo.setOnClickListener(this);
        v_buy.setOnClickListener(this);

        // The title changes only on a real transition between collapsed and not collapsed; the
        // isCollapsed guard stops repeated offset callbacks from resetting the text. The balance
        // is read from tv_integral_count, i.e. the last loaded value.
        changeListener = new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state, int offset) {
                if (state == State.COLLAPSED) {
                    //折叠状态
                    if (!isCollapsed) {
                        titleTt.setText("我的积分（" + tv_integral_count.getText().toString() + "）");
                        isCollapsed = true;
                    }
                } else {
                    //非折叠状态
                    if (isCollapsed) {
                        titleTt.setText("我的积分");
                        isCollapsed = false;
                    }
                }
            }

            @Override
            public void onScrollChanged(int verticalOffset, int range) {

            }
        };

        profile_app_bar_layout.addOnOffsetChangedListener(changeListener);

        // Any touch on the scroll container removes the hint; returning false leaves the event to
        // the normal scrolling.
        findViewById(R.id.scroll).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (customTagView != null)
                    customTagView.removeViewByAnim(false);
                return false;
            }
        });
    }


    //显示加载的dialog
    private void showLoadingMoreDialog() {
        // One dialog is built and reused; the isShowing check avoids showing it twice when a
        // reload starts while it is already visible.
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

    private void showTagView() {
        FrameLayout fl_parent = findViewById(R.id.fl_parent);
        // The hint needs "newUse" to be true and "newUse_integral" not yet cleared, which defaults
        // to true. The flag is cleared right away rather than in the delayed task, so the hint is
        // never scheduled twice, even if the activity is closed within the 500 ms.
        if (SPUtils.getInstance().getBoolean("newUse", false)) {
            if (SPUtils.getInstance().getBoolean("newUse_integral", true)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Created after a 500 ms delay on the handler, so onDestroy's
                        // removeCallbacksAndMessages cancels it if the screen is closed first.
                        customTagView = new CustomTagView(MyIntegralActivity.this, fl_parent, rcv_content, "点击查看详情");
                        customTagView.setColors(R.drawable.bg_radius5_black_383c50, R.color.black_383C50);
                        customTagView.setMarginLeft(53.0F);
                        customTagView.setLayoutGravity(3);
                        customTagView.init();
                    }
                }, 500);
                SPUtils.getInstance().put("newUse_integral", false);
            }
        }
    }

    public static void start(Context context) {
        // A null context makes this a no-op instead of throwing.
        if (null == context) return;
        Intent intent = new Intent(context, MyIntegralActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backRl:
                // Calls the superclass back handling directly, bypassing any override in this
                // class.
                super.onBackPressed();
                break;
            case R.id.tv_todo:
                IntegralDetailActivity.start(this);
                break;
            case R.id.tv_buy_integral:
                // Builds a new popup on each click, anchored on rcv_content.
                IntegralSellListPopupWind integralSellListPopupWind = new IntegralSellListPopupWind(this);
                integralSellListPopupWind.show(rcv_content);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the translucent status bar is set before the content view
        // exists; initView relies on it for the spacer height.
        StatusBarUtil.setTranslucentStatus(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bonus_points);
        // The order matters: initView must find the views before setListener wires them and before
        // sendRequest's reply reaches setData.
        initView();
        setListener();
        sendRequest();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserInfoEvent(UpdateUserInfoEvent updateUserInfoEvent) {
        int eventType = updateUserInfoEvent.getEventType();
        // Only event type 3 triggers a reload, delayed by 500 ms through the handler so that
        // onDestroy can cancel it; handler is a field initialised at construction, so the null
        // check always passes.
        if (eventType == 3 && handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendRequest();
                }
            }, 500);
        }
    }
}

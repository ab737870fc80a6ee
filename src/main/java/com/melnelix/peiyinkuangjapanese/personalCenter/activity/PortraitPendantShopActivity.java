/*
 * Shows a grid shop of avatar pendants over a preview of the user's avatar, and lets the user
 * preview, exchange and give a pendant. onCreate builds the views and listeners, then posts the
 * page request, whose reply comes back through the handler to handleListResponse. That method
 * fills or extends the adapter and preselects the pendant in use. The adapter's checked item is
 * the state shared by the preview, the exchange button, the exchange popup and the owned flag. A
 * friend picked on another screen (request code 200) is passed to the last opened popup as a gift.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.base.event.UpdateUserInfoEvent;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.personalCenter.adapter.PortraitPendantShopRcvAdapter;
import com.melnelix.peiyinkuangjapanese.show.model.FansOrFollowEntity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.customView.PortraitPendantImageView;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.PortraitPendantExchangePopupWind;

import callback.PageAnnotation;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import network.ApiResponse;

import refresh.RefreshListenerAdapter;

/**
 * 头像挂件商城
 */
@PageAnnotation
public class PortraitPendantShopActivity extends BaseActivity implements View.OnClickListener {

    private View v_state;
    private RelativeLayout backRl;
    private TextView tv_todo;
    private PortraitPendantImageView ppvHead;
    private RecyclerView rcv;
    private TwinklingRefreshLayout refreshLayout;
    private PortraitPendantShopRcvAdapter adapter;
    //加载页面
    private PageLoadingView mLoadingView;
    /**
     * Page to request next; 1 means the list is being loaded or reloaded from the start.
     */
    private int pageNo = 1;
    private FrameLayout fl_parent;
    //到兑换页面去按钮布局
    private FrameLayout fl_to_buy;
    private TextView tv_to_buy;
    //挂件兑换弹窗
    private PortraitPendantExchangePopupWind mWind;
    //兑换布局是否正在等待隐藏
    private boolean isBuyLayoutHiding;
    private final Runnable hideBuyLayoutRunnable = () -> hideBuyLayout();


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1:
                    if (refreshLayout != null)
                        refreshLayout.r();
                    //释放加载页面
                    releaseLoading();
                    //解析数据
                    handleListResponse(msg.obj.toString());
                    break;
                case -1:
                    // The failure code goes to NetRequestFailManager along with the loading view,
                    // which keeps its reload listener for retrying.
                    new NetRequestFailManager(mLoadingView, msg.arg1);
                    if (refreshLayout != null)
                        refreshLayout.r();
                    break;
            }
        }
    };

    @SuppressLint("WrongConstant")
    private void releaseLoading() {
        if (mLoadingView != null) {
            mLoadingView.stopLoading();
            mLoadingView.setVisibility(View.GONE);
            fl_parent.removeView(mLoadingView);
            mLoadingView = null;
        }
    }

    private void initView() {
        v_state = this.findViewById(R.id.v_state);
        backRl = this.findViewById(R.id.backRl);
        tv_todo = this.findViewById(R.id.tv_todo);
        ppvHead = this.findViewById(R.id.ppv_head);
        rcv = this.findViewById(R.id.rcv);
        refreshLayout = this.findViewById(R.id.refreshLayout);
        // Load-more is switched off here, so the onLoadMore listener below only increments pageNo
        // when the layout itself triggers it.
        refreshLayout.setEnableOverScroll(true);
        refreshLayout.setEnableLoadmore(false);
        fl_parent = this.findViewById(R.id.fl_parent);
        fl_to_buy = this.findViewById(R.id.fl_to_buy);
        tv_to_buy = this.findViewById(R.id.tv_to_buy);
        //初始化头像图片
        ppvHead.getIvHeadPic().setBorderWidthDP(2.0F);
        ppvHead.getIvHeadPic().setBorderColor(Color.WHITE);

        int statusHeight = DensityUtil.getStatusBarHeight(this);
        //设置状态栏的高度
        LayoutUtils.setLayoutHeight(v_state, statusHeight);
        v_state.setVisibility(View.VISIBLE);
        //加载页面
        mLoadingView = new PageLoadingView(this);
        mLoadingView.startLoading();
        fl_parent.addView(mLoadingView);
        // Tapping reload repeats the request with the current pageNo.
        mLoadingView.setOnReLoadClickListener(() -> requestShopList());
        //获取个人信息
        UserInfo userInfo = SettingUtil.getUserInfo(this);
        //加载头像
        GlobalUtil.imageLoad(ppvHead.getIvHeadPic(), "https://media.dubbing.example" + userInfo.getHeadPicture());
        GlobalUtil.imageLoadNoDefault(ppvHead.getIvPortraitPendant(), "https://media.dubbing.example" + userInfo.getFaceSurround());
    }

    private void setListener() {
        backRl.setOnClickListener(this);
        tv_todo.setOnClickListener(this);
        tv_to_buy.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                pageNo++;
                requestShopList();
            }
        });
    }

    /**
     * 请求列表
     */
    private void requestShopList() {
        try {
            ApiResponse res = new ApiResponse();
            res.put("currentTime", GlobalUtil.getCurrentTime());
            res.put("token", SettingUtil.getUserToken());
            // Pages hold 20 rows; pageNo picks which one.
            res.putInt("pageno", pageNo);
            res.putInt("pagerows", 20);
            String json = res.toJson();
            HttpUtil.sendPostEncode(json, "https://api.dubbing.example/api/app/v1/prop/decorate/selectSellFaceSurround", handler, 1, true, F());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the adapter from the first page, or replaces or extends its data. A re-login code
     * opens the login popup; any other error shows the server's message.
     */
    private void handleListResponse(String response) {
        ApiResponse res = new ApiResponse(response);
        if (ApiResponse.SUCCESS_CODE.equals(res.getCode())) {
            List<Map<String, Object>> data = res.getList();
            // On page 1 with an existing adapter the data is replaced and the selection is not
            // recomputed.
            if (pageNo == 1) {
                if (adapter == null) {
                    int pos = -1;
                    int i = 0;
                    if (data != null && !data.isEmpty()) {
                        for (; i < data.size(); i++) {
                            Map<String, Object> item = data.get(i);
                            // A missing useIden counts as "1". Only "0" marks the pendant in use.
                            String use = item.get("useIden") == null ? "1" : item.get("useIden").toString();
                            // Only the first match counts. For example, if the item at index 2 is
                            // in use, it swaps with index 0, pos becomes 0, and the loop stops.
                            if ("0".equals(use)) {
                                if (i != 0) {
                                    //将匹配的挂件移到第一个位置
                                    Collections.swap(data, 0, i);
                                }
                                // The in-use item now sits at index 0 whether or not it was
                                // swapped, so pos is always 0 when a match is found and -1
                                // otherwise.
                                pos = 0;
                                break;
                            }
                        }
                    }
                    adapter = new PortraitPendantShopRcvAdapter(this, data);
                    adapter.showBottomView(true);
                    adapter.setOnItemClickListener((url, position) -> updatePendantImage(url, position));
                    rcv.setHasFixedSize(true);
                    adapter.setSelectedPosition(pos);
                    GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
                    // Positions the adapter reports through isAllRow take all 3 columns; every
                    // other item takes one cell.
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            return adapter.isAllRow(position) ? layoutManager.getSpanCount() : 1;
                        }

                        @Override
                        public boolean isSpanIndexCacheEnabled() {
                            return true;
                        }
                    });
                    rcv.setLayoutManager(layoutManager);
                    rcv.setAdapter(adapter);
                    //初始化
                    if (pos != -1) {
                        //设置兑换按钮为可见的
                        setBuyLayoutVisible(true);
                        rcv.scrollToPosition(pos);
                    }
                } else {
                    adapter.setmData(data);
                }
            } else {
                if (adapter != null) {
                    adapter.addAll(data);
                }
            }
        } else if (ApiResponse.RELOGIN_CODE.equals(res.getCode())) {
            //需要重新登录
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(rcv);
        } else {
            ToastUtil.showLongToast(res.getMessage());
        }
    }

    /**
     * 如果选择的位置是 -1说明取消了头像挂件
     */
    private void updatePendantImage(String url, int position) {
        if (position == -1) {
            //取消了选择头像挂件
            setBuyLayoutVisible(false);
            ppvHead.getIvPortraitPendant().setImageDrawable(null);
        } else {
            setBuyLayoutVisible(true);
            // The image path from the adapter is relative and is appended to the media host.
            GlobalUtil.imageLoadWithNull(ppvHead.getIvPortraitPendant(), "https://media.dubbing.example" + url);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backRl:
                finish();
                break;
            case R.id.tv_todo:
                //我的挂件
                MyPortraitPendantActivity.start(this);
                break;
            case R.id.tv_to_buy:
                exchangeHeadPendant(view);
                break;
        }
    }

    /**
     * 唤醒兑换头像挂件的弹窗
     */
    private void exchangeHeadPendant(View view) {
        Map<String, Object> map = adapter.getCheckedItem();
        if (map == null) {
            ToastUtil.showToast("请选择要兑换的挂件!");
            return;
        }
        Object obj = map.get("prices");
        //显示弹窗
        if (obj instanceof List) {
            List prices = (List) obj;
            if (!prices.isEmpty()) {
                // Missing name, path or id are passed as empty strings, and a missing own flag
                // counts as "1", meaning not owned.
                String name = map.get("decoratePropName") == null ? "" : map.get("decoratePropName").toString();
                String url = map.get("decoratePropPath") == null ? "" : map.get("decoratePropPath").toString();
                //挂件的id
                String decorateId = map.get("decorateId") == null ? "" : map.get("decorateId").toString();
                //是否拥有此头像挂件
                String own = map.get("own") == null ? "1" : map.get("own").toString();
                // mWind keeps the most recent popup, which giveWithMessage later uses to send a
                // gift.
                mWind = new PortraitPendantExchangePopupWind(this, prices, decorateId, name, url, own);
                // After an exchange the adapter's own map for the checked item is changed in
                // place, so reopening the popup passes own as "0".
                mWind.setListener(index -> markOwned(index));
                //展示弹窗
                mWind.show(view);
            }
        }
    }

    /**
     * 将当前选中挂件的 own 标记置为 "0"
     */
    private void markOwned(int index) {
        Map<String, Object> item = adapter.getCheckedItem();
        if (item != null) {
            item.put("own", "0");
        }
    }

    /**
     * 设置兑换购买按钮布局的可见性
     *
     * @param isVisible true-可见 false-不可见
     */
    private void setBuyLayoutVisible(boolean isVisible) {
        if (isVisible) {
            // Showing again while a hide is pending cancels the delayed GONE. Otherwise the layout
            // would still read VISIBLE, this branch would be skipped, and the runnable would hide
            // it anyway.
            if (fl_to_buy.getVisibility() == View.GONE || isBuyLayoutHiding) {
                handler.removeCallbacks(hideBuyLayoutRunnable);
                isBuyLayoutHiding = false;
                //显示兑换布局并且执行进入动画
                fl_to_buy.setVisibility(View.VISIBLE);
                fl_to_buy.clearAnimation();
                // clearAnimation stops any exit animation still running before the enter animation
                // starts.
                fl_to_buy.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dialog_enter));
            }
        } else {
            if (fl_to_buy.getVisibility() == View.VISIBLE) {
                fl_to_buy.clearAnimation();
                fl_to_buy.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dialog_exit));
                isBuyLayoutHiding = true;
                // The layout stays VISIBLE while the exit animation plays, and
                // hideBuyLayoutRunnable sets it to GONE 300 ms later.
                handler.postDelayed(hideBuyLayoutRunnable, 300);
            }
        }
    }

    private void hideBuyLayout() {
        isBuyLayoutHiding = false;
        fl_to_buy.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent status bar is set before super.onCreate. initView relies on it by giving
        // v_state the status-bar height.
        StatusBarUtil.setTranslucentStatus(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portrait_pendant_shop);
        initView();
        setListener();
        // The first request uses pageNo 1, which takes the adapter-creation branch of
        // handleListResponse.
        requestShopList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(UpdateUserInfoEvent event) {
        if (event.getEventType() == 0) {
            //刷新头像
            UserInfo userInfo = SettingUtil.getUserInfo(this);
            GlobalUtil.imageLoad(ppvHead.getIvHeadPic(), "https://media.dubbing.example" + userInfo.getHeadPicture());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to request code 200 with RESULT_OK and a non-null intent. An empty
        // "userInfo" extra is ignored.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK && data != null) {
            String s = data.getStringExtra("userInfo");
            if (!TextUtils.isEmpty(s)) {
                Gson gson = new Gson();
                // The extra is JSON that Gson maps to FansOrFollowEntity; only the target user's
                // id is used.
                FansOrFollowEntity fansOrFollowEntity = gson.fromJson(s, FansOrFollowEntity.class);
                String userId = fansOrFollowEntity.getUserId();
                //显示将头像挂件送出的Dialog
                showGiveDialog(userId);
            }
        }
    }

    /**
     * 显示赠送Dialog
     *
     * @param userId 目标用户的id
     */
    private void showGiveDialog(String userId) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage("即将送出头像挂件，请确认");
        View customView = View.inflate(this, R.layout.layout_edt_view, null);
        EditText edt_input = customView.findViewById(R.id.edt_input);
        edt_input.setHint("赠送留言~");
        edt_input.setFocusableInTouchMode(true);
        edt_input.requestFocus();
        builder.setExtendView(customView);
        builder.setPositiveButton("赠送", (dialog, which) -> giveWithMessage(edt_input, userId, dialog, which));
        builder.setIsCancelable(false);
        builder.setNegativeButton("取消", (dialog, which) -> dismissDialog(dialog, which));
        builder.create().show();

    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Dismisses first, hides the keyboard, then sends the text typed so far, which may be empty,
     * through the last exchange popup. If no popup has been opened, nothing is sent.
     */
    private void giveWithMessage(EditText edt_input, String userId, DialogInterface dialog, int which) {
        dialog.dismiss();
        //隐藏键盘
        GeneralUtils.hideSoftInputWindow(this, edt_input);
        String message = edt_input.getText().toString();
        if (mWind != null) {
            mWind.givePendant(userId, message);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy. Removes the loading view if the list never loaded
        // successfully.
        releaseLoading();
    }

    /**
     * 进入此页面
     */
    public static void launch(Context context) {
        // A null context just returns without starting anything.
        if (context == null) return;
        Intent intent = new Intent(context, PortraitPendantShopActivity.class);
        context.startActivity(intent);
    }
}

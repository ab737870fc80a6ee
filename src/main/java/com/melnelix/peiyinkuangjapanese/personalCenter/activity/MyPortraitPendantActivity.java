/*
 * Lets the user preview which owned portrait pendant to wear over their avatar, then save that
 * choice to the server. The header starts from the stored UserInfo avatar and pendant.
 * requestPendants loads owned pendants in pages of 20 into a 3-column grid, with the one marked in
 * use moved to the front and pre-checked. Picking a grid item or the no-pendant button updates the
 * preview and sets changed. Save asks for confirmation, then saveSelectedPendant posts the choice
 * and handleSaveResult stores the new path locally. Every network reply returns through one
 * handler, told apart by msg.what 1 (list page) and 2 (save).
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.personalCenter.adapter.PortraitPendantShopRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.customView.PortraitPendantImageView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import network.ApiResponse;

import refresh.SimpleRefreshListener;

/**
 * 佩戴 个挂
 */
public class MyPortraitPendantActivity extends BaseActivity implements View.OnClickListener {

    private View statusBarView;

    private RelativeLayout backLayout;
    private TextView todoText;

    private PortraitPendantImageView pendantImageView;

    private TextView noUsedText;
    private TextView saveText;

    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;

    private FrameLayout parentLayout;
    private PortraitPendantShopRcvAdapter shopAdapter;

    //页面正在加载
    private PageLoadingView loadingView;

    //是否佩戴了个挂
    private boolean hasPendant;
    //是否作出了改变
    private boolean changed;
    //选择的个挂id
    private String decorateId;
    /**
     * Filled from the selected item just before saving and read back in handleSaveResult, so it
     * holds the value that was actually sent.
     */
    private String decoratePropPath;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    if (refreshLayout != null) {
                        refreshLayout.s();
                    }
                    break;
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1:
                    if (refreshLayout != null) {
                        refreshLayout.s();
                    }
                    hideLoading();
                    handlePendantList(msg.obj.toString());
                    break;
                case 2:
                    handleSaveResult(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    //当前页码
    private int pageNo = 1;

    /**
     * Same paging as the exchange-record page: pageNo with 20 rows, and reply code 1. An exception
     * is only printed.
     */
    private void requestPendants() {
        try {
            ApiResponse response = new ApiResponse();
            response.putParam("token", SettingUtil.getUserToken());
            response.putParam("currentTime", GlobalUtil.getCurrentTime());
            response.putIntParam("pageno", pageNo);
            response.putIntParam("pagerows", 20);

            HttpUtil.sendPostEncode(
                    response.getParams(),
                    "https://api.dubbing.example/api/app/v1/prop/decorate/selectUserFaceSurround",
                    handler,
                    1,
                    true,
                    getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handlePendantList(String result) {
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS.equals(response.getStatus())) {
            List<Map<String, Object>> list = response.getDataList();
            int size;
            if (list == null) {
                size = 0;
            } else {
                size = list.size();
            }

            if (pageNo == 1) {
                if (shopAdapter == null) {
                    //将正在使用的个挂移到首位
                    int position = -1;
                    if (list != null && !list.isEmpty()) {
                        for (int i = 0; i < list.size(); i++) {
                            Map<String, Object> item = list.get(i);
                            // A useIden of "0" marks the worn pendant, and a missing useIden is
                            // read as "1", not worn. Only the first match is used. For example, a
                            // worn pendant at index 4 is swapped with index 0, so it shows first,
                            // the former first item moves to index 4, and position becomes 0.
                            String used = item.get("useIden") == null ? "1" : item.get("useIden").toString();
                            if ("0".equals(used)) {
                                position = i;
                                if (position != 0) {
                                    Collections.swap(list, 0, position);
                                    position = 0;
                                }
                                break;
                            }
                        }
                    }

                    // Built once, from the first page. Selections call back into
                    // onPendantSelected.
                    shopAdapter = new PortraitPendantShopRcvAdapter(this, list);
                    shopAdapter.setMyPendantMode(true);
                    shopAdapter.setEmptyView(true);
                    shopAdapter.showBottomView(true);
                    //选择个挂
                    shopAdapter.setOnPendantSelectListener(this::onPendantSelected);

                    recyclerView.setHasFixedSize(true);
                    //设置checkedItemPosition
                    shopAdapter.setCheckedItemPosition(position);
                    GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int i) {
                            // Rows for which the adapter's isAllRow is true span all 3 columns;
                            // every other cell takes one column, giving three pendants per row.
                            return shopAdapter.isAllRow(i) ? layoutManager.getSpanCount() : 1;
                        }

                        @Override
                        public boolean isSpanIndexCacheEnabled() {
                            // Lets GridLayoutManager cache span indexes instead of recomputing
                            // them from the start on each lookup.
                            return true;
                        }
                    });
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(shopAdapter);
                    if (position != -1) {
                        recyclerView.scrollToPosition(position);
                    }
                } else {
                    // Replaces the data when page 1 returns after the adapter exists; the
                    // move-to-front step above is not applied on this path.
                    shopAdapter.setmData(list);
                }
            } else {
                if (shopAdapter != null) {
                    shopAdapter.addAll(list);
                }
            }

            // Fewer than 20 rows turns load-more off, so a short page is treated as the last one.
            refreshLayout.setEnableLoadmore(size >= 20);
            refreshLayout.setAutoLoadMore(size >= 20);
        } else if (ApiResponse.NOT_LOGGED_IN.equals(response.getStatus())) {//未登录
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    private void saveSelectedPendant() {
        // With a selection, missing decorateId or decoratePropPath values become "". Without one,
        // both the path and decorateId are cleared.
        if (shopAdapter != null && shopAdapter.getSelectedItem() != null) {
            //选择的个挂id
            Map<String, Object> item = shopAdapter.getSelectedItem();
            decorateId = item.get("decorateId") == null ? "" : item.get("decorateId").toString();
            decoratePropPath = item.get("decoratePropPath") == null ? "" : item.get("decoratePropPath").toString();
        } else {
            decorateId = "";
            decoratePropPath = "";
        }

        try {
            ApiResponse response = new ApiResponse();
            response.putParam("token", SettingUtil.getUserToken());
            response.putParam("currentTime", GlobalUtil.getCurrentTime());
            // With no selection, or a selection without decorateId, the request carries only token
            // and currentTime.
            if (!TextUtils.isEmpty(decorateId)) {
                response.putParam("decorateId", decorateId);
            }

            // Reply code 2 sends the answer to handleSaveResult.
            HttpUtil.sendPostEncode(
                    response.getParams(),
                    "https://api.dubbing.example/api/app/v1/prop/decorate/useFaceSurround",
                    handler,
                    2,
                    getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleSaveResult(String result) {
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS.equals(response.getStatus())) {
            ToastUtil.showToast("保存成功!");
            // Clearing changed means another Save only shows the no-change toast until the user
            // picks again.
            changed = false;

            SPUtils.getInstance("userInfo").put("faceSurround", decoratePropPath);
            // Recomputed from the path just sent. For example, saving with nothing selected stores
            // an empty path, so hasPendant turns false.
            hasPendant = !TextUtils.isEmpty(decoratePropPath);
            SettingUtil.postUpdateInfoEvent(4, false);
        } else if (ApiResponse.NOT_LOGGED_IN.equals(response.getStatus())) {//未登录
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * 确认保存回调
     */
    private void onSaveConfirmed(DialogInterface dialog, int which) {
        // Dismissed first; the save runs asynchronously and reports back through handler code 2.
        dialog.dismiss();

        saveSelectedPendant();
    }

    /**
     * 选择个挂回调
     */
    private void onPendantSelected(String decoratePropPath, int position) {
        // Any pick counts as a change, even re-picking the worn pendant. The parameter shadows the
        // field, which stays untouched until saveSelectedPendant reads the selected item.
        changed = true;

        //位置为-1时不使用个挂
        if (position == -1) {
            pendantImageView.getIvPortraitPendant().setImageDrawable(null);
        } else {
            GlobalUtil.imageLoadWithNull(pendantImageView.getIvPortraitPendant(), "https://media.dubbing.example" + decoratePropPath);
        }
    }

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, MyPortraitPendantActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Translucent status is requested before super.onCreate and setContentView.
        StatusBarUtil.setTranslucentStatus(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_portrait_pendant);

        initView();
        setListener();

        requestPendants();
    }

    @SuppressLint("WrongConstant")
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            parentLayout.removeView(loadingView);
            loadingView = null;
        }
    }

    private void initView() {
        statusBarView = findViewById(R.id.v_state);
        backLayout = findViewById(R.id.backRl);
        todoText = findViewById(R.id.tv_todo);
        pendantImageView = findViewById(R.id.ppv_head);
        recyclerView = findViewById(R.id.rcv);
        refreshLayout = findViewById(R.id.refreshLayout);
        parentLayout = findViewById(R.id.fl_parent);

        /*设置头像白边*/
        pendantImageView.getIvHeadPic().setBorderWidthDP(2.0F);
        pendantImageView.getIvHeadPic().setBorderColor(Color.WHITE);

        // statusBarView is given exactly the status bar height, reserving that strip above the
        // header.
        int statusBarHeight = DensityUtil.getStatusBarHeight(this);
        LayoutUtils.setLayoutHeight(statusBarView, statusBarHeight);
        statusBarView.setVisibility(View.VISIBLE);

        /*页面正在加载*/
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        parentLayout.addView(loadingView);

        noUsedText = findViewById(R.id.tv_no_used_pendant);
        saveText = findViewById(R.id.tv_save_pendant);

        /*获取用户头像*/
        UserInfo userInfo = SettingUtil.getUserInfo(this);
        // Both images come from the saved UserInfo, not from the list, so the header shows the
        // stored pendant before the first page arrives.
        GlobalUtil.imageLoad(pendantImageView.getIvHeadPic(), "https://media.dubbing.example" + userInfo.getHeadPicture());
        GlobalUtil.imageLoadNoDefault(pendantImageView.getIvPortraitPendant(), "https://media.dubbing.example" + userInfo.getFaceSurround());

        // Computed when the page opens and updated after each successful save.
        hasPendant = !TextUtils.isEmpty(userInfo.getFaceSurround());
    }

    private void setListener() {
        backLayout.setOnClickListener(this);
        todoText.setOnClickListener(this);
        noUsedText.setOnClickListener(this);
        saveText.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new SimpleRefreshListener() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);

                // Advanced before each load-more request; only load-more is wired on this page.
                pageNo += 1;
                requestPendants();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backRl://返回
                finish();
                break;
            case R.id.tv_no_used_pendant://不使用
                if (shopAdapter != null) {
                    // -1 clears the grid check, the same value onPendantSelected treats as no
                    // pendant.
                    shopAdapter.setCheckedItemPosition(-1);
                }
                pendantImageView.getIvPortraitPendant().setImageDrawable(null);
                //有使用则改变
                if (hasPendant) {
                    // For example, if nothing was worn when the page opened or at the last save,
                    // clearing leaves Save with nothing to do, unless an earlier pick already set
                    // changed.
                    changed = true;
                }
                break;
            case R.id.tv_save_pendant://保存
                // Without a change, Save only shows a toast and never reaches the server.
                if (!changed) {
                    ToastUtil.showToast("未改变!");
                    return;
                }

                // Only the confirm callback, onSaveConfirmed, leads to the save request.
                GeneralUtils.showToastDialog(this, "操作提示", "是否保存并更新头像？", "取消", "确定", this::onSaveConfirmed);
                break;
            case R.id.tv_todo://兑换记录
                // Opens the exchange-record page on top of this one.
                MyPendantExchangeRecordActivity.start(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the loading animation if the page closes before the first list reply.
        hideLoading();
    }
}

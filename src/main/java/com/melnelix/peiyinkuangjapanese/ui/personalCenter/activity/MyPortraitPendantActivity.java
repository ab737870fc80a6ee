/*
 * Shows the user's owned avatar pendants in a grid, previews a chosen one over their head picture,
 * and saves the choice to the server. Pages of items are fetched with a page number and row count,
 * and replies come back to the main-thread handler keyed by a request code, which routes them to
 * the list or save parser. Item taps and the "don't use pendant" button set isSelected, which the
 * save button requires. A successful save writes the new pendant path to local user info and
 * updates isHasPendant. The confirmation dialog must be accepted before the save request is sent.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.PortraitPendantShopRcvAdapter;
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

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class MyPortraitPendantActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout backRl;
    private TextView tv_todo;

    private RecyclerView rcv;
    private TwinklingRefreshLayout refreshLayout;
    private FrameLayout fl_parent;
    private PortraitPendantImageView ppv_head;
    private TextView tv_no_used_pendant, tv_save_pendant;//不使用挂件，保存挂件
    private boolean isSelected;//是否进行了选择
    private boolean isHasPendant;//是否已有挂件
    /**
     * Set by sendSaveRequest and read back by handleSaveResponse, so the stored path always
     * matches the last save sent.
     */
    private String decorateId, faceSurround;
    private View v_state;
    /**
     * Items per page; a reply with fewer than this many rows is treated as the last page.
     */
    private static final int PAGE_ROWS = 20;
    /**
     * Request code passed to HttpUtil and matched in handleMessage to route list replies.
     */
    private static final int SELECT_USER_FACE_SURROUND = 1;
    /**
     * Receives all network replies on the main thread and dispatches on msg.what; -1 and 0 are
     * failure codes, the others are this class's request codes.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Undoes the increment done by onLoadMore, so the next pull asks for the same page
                // again; page 1 is never decremented.
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    break;
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                // Stops both refresh indicators first so the UI settles even if parsing shows an
                // error.
                case SELECT_USER_FACE_SURROUND:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    hideLoadingView();
                    handleListResponse(msg.obj.toString());
                    break;
                case USE_FACE_SURROUND:
                    handleSaveResponse(msg.obj.toString());
                    break;
            }
        }
    };
    /**
     * Success code hands the rows to notifyDataSetChanged, code0003 opens the login popup anchored
     * to the list, and any other code shows the server note.
     */
    private void handleListResponse(String json) {
        JsonStore js = new JsonStore(json);
        if (JsonStore.code0000.equals(js.getRtCode())) {
            List<Map<String, Object>> mapData = js.getOutList();
            notifyDataSetChanged(mapData);
        }else if (JsonStore.code0003.equals(js.getRtCode())){
            new LoginPopupWindow(this).show(rcv);
        } else {
            ToastUtil.showLongToast(js.getRtNote());
        }
    }

    private PortraitPendantShopRcvAdapter adapter;

    /**
     * On page 1 the adapter is built once and later just gets its data replaced; on later pages
     * rows are appended.
     */
    private void notifyDataSetChanged(List<Map<String, Object>> mapData) {
        int size = mapData == null ? 0 : mapData.size();
        if (currentPage == 1) {
            if (adapter == null) {//如果没有，首先选择定位到哪一行
                int index = -1;
                if (mapData != null && !mapData.isEmpty()) {
                    for (int i = 0; i < mapData.size(); i++) {
                        Map<String, Object> map = mapData.get(i);
                        // A missing useIden defaults to "1", so only rows explicitly marked "0"
                        // count as the worn pendant.
                        String useIden = map.get("useIden") == null ? "1" : map.get("useIden").toString();
                        if ("0".equals(useIden)) {
                            //正在使用该挂件。
                            index = i;
                            if (index != 0) {
                                // Moves the worn pendant to the front, e.g. a worn item at
                                // position 3 swaps with position 0 and index becomes 0, so the
                                // selection and the scroll target are the first cell.
                                Collections.swap(mapData, 0, index);
                                index = 0;
                            }
                            break;
                        }
                    }
                }
                adapter = new PortraitPendantShopRcvAdapter(this, mapData);
                //是否是我的个人中心
                adapter.setMyPendant(true);
                adapter.setEmptyView(true);
                adapter.showBottomView(true);
                // Any tap marks a pending change; position -1 means the selection was cleared,
                // otherwise the item path is prefixed with the media host and previewed.
                adapter.setClickListener2((path, position) -> {
                    isSelected = true;
                    if (position == -1) {
                        ppv_head.getIvPortraitPendant().setImageDrawable(null);
                    } else {
                        GlobalUtil.imageLoadWithNull(ppv_head.getIvPortraitPendant(), "https://media.dubbing.example" + path);
                    }
                });
                rcv.setHasFixedSize(true);
                adapter.setIndex(index);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
                // Positions the adapter reports through isAllRow take all 3 columns; every other
                // cell takes one column.
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (adapter.isAllRow(position)) {
                            return gridLayoutManager.getSpanCount();
                        }
                        //如果只占一行的一列 size就为1 也可以直接写1
                        return 1;
                    }

                    @Override
                    public boolean isSpanIndexCacheEnabled() {
                        return true;
                    }
                });
                rcv.setLayoutManager(gridLayoutManager);
                rcv.setAdapter(adapter);
                if (index != -1) {
                    rcv.scrollToPosition(index);
                }
            } else {
                // A refresh of page 1 keeps the existing adapter and selection setup and only
                // swaps its rows.
                adapter.setmData(mapData);
            }
        } else {
            // Rows for page 2 and beyond are appended; if no adapter exists yet they are dropped.
            if (adapter != null) {
                adapter.addAll(mapData);
            }
        }
        // Paging stays on only for full pages: 20 rows keeps load-more enabled, 13 rows turns it
        // off; an empty or null reply counts as size 0.
        refreshLayout.setEnableLoadmore(size >= PAGE_ROWS);
        refreshLayout.setAutoLoadMore(size >= PAGE_ROWS);
    }

    /**
     * Must run after initView, since every listener targets a view found there.
     */
    private void setListener() {
        backRl.setOnClickListener(this);
        tv_todo.setOnClickListener(this);
        tv_no_used_pendant.setOnClickListener(this);
        tv_save_pendant.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Incremented before the request so loadNextPage sends the new page number; the
                // failure path rolls it back.
                currentPage++;
                loadNextPage();
            }
        });
    }

    private int currentPage = 1;

    /**
     * Sends the token, current time and paging values; the reply arrives in handleMessage under
     * SELECT_USER_FACE_SURROUND.
     */
    private void loadNextPage() {
        try {
            JsonStore js = new JsonStore();
            js.putPojo("token", SettingUtil.getUserToken());
            js.putPojo("currentTime", GlobalUtil.getCurrentTime());
            js.putPageValue("pageno", currentPage);
            js.putPageValue("pagerows", PAGE_ROWS);
            HttpUtil.sendPostEncode(
                    js.toJson(),
                    "https://api.dubbing.example/api/app/v1/prop/decorate/selectUserFaceSurround",
                    handler,
                    SELECT_USER_FACE_SURROUND,
                    true,
                    getTag()
            );
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

    }

    /**
     * Request code matched in handleMessage to route save replies.
     */
    private static final int USE_FACE_SURROUND = 2;

    //使用挂件
    private void sendSaveRequest() {
        //保存点击的图像
        if (adapter != null && adapter.getSelectData() != null) {
            // Missing keys become empty strings, so a selected row without an id is saved the same
            // way as no pendant.
            decorateId = adapter.getSelectData().get("decorateId") == null ? "" : adapter.getSelectData().get("decorateId").toString();
            faceSurround = adapter.getSelectData().get("decoratePropPath") == null ? "" : adapter.getSelectData().get("decoratePropPath").toString();
        }else {
            // With no selected item the saved pendant path and id are empty, which stands for "no
            // pendant".
            decorateId = "";
            faceSurround = "";
        }
        try {
            JsonStore js = new JsonStore();
            js.putPojo("token", SettingUtil.getUserToken());
            js.putPojo("currentTime", GlobalUtil.getCurrentTime());
            // An empty id is left out of the request entirely, which is how clearing the pendant
            // is sent.
            if (!TextUtils.isEmpty(decorateId)){
                js.putPojo("decorateId", decorateId);
            }
            HttpUtil.sendPostEncode(
                    js.toJson(),
                    "https://api.dubbing.example/api/app/v1/prop/decorate/useFaceSurround",
                    handler, USE_FACE_SURROUND,
                    getTag()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the local user info gets the path that was sent, and isSelected is reset so
     * pressing save again without a change shows the unchanged toast.
     */
    private void handleSaveResponse(String json) {
        JsonStore js = new JsonStore(json);
        if (JsonStore.code0000.equals(js.getRtCode())) {
            ToastUtil.showToast("保存成功!");
            isSelected = false;
            SPUtils.getInstance("userInfo").put("faceSurround", faceSurround);
            isHasPendant = !TextUtils.isEmpty(faceSurround);
            SettingUtil.postUpdateInfoEvent(4, false);
        } else if (JsonStore.code0003.equals(js.getRtCode())){
            new LoginPopupWindow(this).show(rcv);
        }else {
            ToastUtil.showLongToast(js.getRtNote());
        }
    }

    private PageLoadingView loadingView;

    /**
     * A null context is ignored rather than starting anything.
     */
    public static void start(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, MyPortraitPendantActivity.class);
        context.startActivity(intent);
    }

    /**
     * Also creates the full-screen loading view, which stays until the first list reply arrives or
     * the activity is destroyed.
     */
    private void initView() {
        v_state = findViewById(R.id.v_state);
        backRl = findViewById(R.id.backRl);
        tv_todo = findViewById(R.id.tv_todo);
        ppv_head = findViewById(R.id.ppv_head);
        rcv = findViewById(R.id.rcv);
        refreshLayout = findViewById(R.id.refreshLayout);
        fl_parent = findViewById(R.id.fl_parent);

        ppv_head.getIvHeadPic().setBorderWidthDP(2.0F);
        ppv_head.getIvHeadPic().setBorderColor(Color.WHITE);

        // Sizes the spacer view to the status bar height, because the status bar is made
        // translucent in onCreate.
        int statusBarHeight = DensityUtil.getStatusBarHeight(this);
        LayoutUtils.setLayoutHeight(v_state, statusBarHeight);
        v_state.setVisibility(View.VISIBLE);

        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        fl_parent.addView(loadingView);

        tv_no_used_pendant = findViewById(R.id.tv_no_used_pendant);
        tv_save_pendant = findViewById(R.id.tv_save_pendant);
        UserInfo userInfo = SettingUtil.getUserInfo(this);
        GlobalUtil.imageLoad(ppv_head.getIvHeadPic(), "https://media.dubbing.example" + userInfo.getHeadPicture());
        GlobalUtil.imageLoadNoDefault(ppv_head.getIvPortraitPendant(), "https://media.dubbing.example" + userInfo.getFaceSurround());
        // This records whether a pendant is set (updated after each save). It decides whether
        // "don't use pendant" counts as a change.
        isHasPendant = !TextUtils.isEmpty(userInfo.getFaceSurround());

    }

    /**
     * Nulls the loading view after removing it, so later calls from the list reply or onDestroy do
     * nothing.
     */
    @SuppressLint("WrongConstant")
    private void hideLoadingView() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            fl_parent.removeView(loadingView);
            loadingView = null;
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backRl:
                finish();
                break;
            case R.id.tv_todo:
                MyPendantExchangeRecordActivity.start(MyPortraitPendantActivity.this);
                break;
            case R.id.tv_no_used_pendant:
                // Clears the grid selection and the preview together, so the adapter's selected
                // item is null and a save sends no pendant.
                if (adapter != null) adapter.setIndex(-1);
                ppv_head.getIvPortraitPendant().setImageDrawable(null);
                // Clearing counts as a change only when a pendant is worn. Otherwise nothing
                // differs from the saved state.
                if (isHasPendant) isSelected = true;
                break;
            case R.id.tv_save_pendant:
                // Without a change since the last save, no request is sent.
                if (!isSelected) {
                    ToastUtil.showToast("未改变!");
                    return;
                }
                // The save request is sent only from the dialog's confirm button.
                GeneralUtils.showToastDialog(this,"操作提示", "是否保存并更新头像？",
                        "取消", "确定", (dialog, which) -> {
                    dialog.dismiss();
                    sendSaveRequest();
                });
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent status bar is set before super.onCreate; views must be found before
        // listeners are attached, and the first page is requested last, once the list and loading
        // view exist for the reply.
        StatusBarUtil.setTranslucentStatus(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_portrait_pendant);
        initView();
        setListener();
        loadNextPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the loading view if no list reply ever arrived.
        hideLoadingView();
    }
}

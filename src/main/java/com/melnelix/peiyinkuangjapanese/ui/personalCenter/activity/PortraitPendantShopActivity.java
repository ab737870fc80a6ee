/*
 * Shows a paged three-column grid of portrait pendants for sale, with a preview of the user's head
 * picture wearing the selected pendant, and lets the user exchange or gift one. onCreate builds
 * the views, wires the listeners and posts the first page request. HttpUtil answers through the
 * handler, which passes a successful reply to setData to build or extend the adapter. Picking a
 * grid item drives the preview and the animated buy button. The buy button opens an exchange popup
 * held in a field; the gift dialog reuses it after a chosen user comes back through
 * onActivityResult.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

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
import com.melnelix.peiyinkuangjapanese.base.listener.BindEventBus;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.PortraitPendantShopRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.model.FansOrFollowEntity;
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

import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

@BindEventBus
public class PortraitPendantShopActivity extends BaseActivity implements View.OnClickListener {

    private View v_state;
    private RelativeLayout backRl;
    private TextView tv_todo;
    private PortraitPendantImageView ppv_head;
    private RecyclerView rcv;
    private TwinklingRefreshLayout refreshLayout;
    private FrameLayout fl_parent;
    private PageLoadingView loadingView;
    private FrameLayout fl_to_buy;
    private TextView tv_to_buy;
    /**
     * True from the start of the exit animation until hideBuyBtnRunnable runs; showBuyBtn uses it
     * to cancel a pending hide.
     */
    private boolean isBuyBtnHiding;
    /**
     * Posted 300 ms after the exit animation starts, so the button is only set GONE once it has
     * finished animating out.
     */
    private final Runnable hideBuyBtnRunnable = () -> {
        isBuyBtnHiding = false;
        fl_to_buy.setVisibility(View.GONE);
    };

    private PortraitPendantShopRcvAdapter adapter;
    private PortraitPendantExchangePopupWind exchangePopupWind;

    /**
     * Passed to HttpUtil as the message code for a page reply, and matched by the handler as the
     * success case.
     */
    private static final int SELECT_SELL_FACE_SURROUND = 1;
    /**
     * onActivityResult acts only on this request code together with RESULT_OK.
     */
    public static final int SELECT_FANS_REQUEST_CODE = 200;

    /**
     * One-based page number sent with each request. Page 1 builds or replaces the grid data;
     * higher pages are appended.
     */
    private int currentPage = 1;
    private static final int PAGE_ROWS = 20;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SELECT_SELL_FACE_SURROUND://成功
                    if (refreshLayout != null)
                        refreshLayout.finishLoadmore();
                    stopPageLoading();
                    setData(msg.obj.toString());
                    break;
                case -1:
                    // Once a page has loaded, loadingView is already null here, because
                    // stopPageLoading clears it.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    // Undoes the increment made in onLoadMore, so the next load-more asks for the
                    // same page again; page 1 is never lowered.
                    if (currentPage > 1)
                        currentPage--;
                    if (refreshLayout != null)
                        refreshLayout.finishLoadmore();
                    break;
                // Unlike -1, this case neither rolls back currentPage nor finishes the load-more
                // animation.
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
            }
        }
    };

    private void initView() {
        v_state = findViewById(R.id.v_state);
        backRl = findViewById(R.id.backRl);
        tv_todo = findViewById(R.id.tv_todo);
        ppv_head = findViewById(R.id.ppv_head);
        rcv = findViewById(R.id.rcv);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableOverScroll(true);
        refreshLayout.setEnableLoadmore(false);
        fl_parent = findViewById(R.id.fl_parent);
        fl_to_buy = findViewById(R.id.fl_to_buy);
        tv_to_buy = findViewById(R.id.tv_to_buy);

        // A 2 dp white border separates the head picture from the pendant frame drawn over it.
        ppv_head.getIvHeadPic().setBorderWidthDP(2.0F);
        ppv_head.getIvHeadPic().setBorderColor(Color.WHITE);

        // onCreate makes the status bar translucent, so this spacer is sized to the status bar
        // height to keep the content below it.
        int statusBarHeight = DensityUtil.getStatusBarHeight(this);
        LayoutUtils.setLayoutHeight(v_state, statusBarHeight);
        v_state.setVisibility(View.VISIBLE);

        // Covers fl_parent until the first successful reply; tapping reload resends the request
        // for the current page.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        fl_parent.addView(loadingView);
        loadingView.setOnReLoadClickListener(() -> sendRequest());

        // The preview starts from the stored head picture and the pendant currently worn; both
        // stored paths are relative and get the media host prefixed.
        UserInfo userInfo = SettingUtil.getUserInfo(this);
        GlobalUtil.imageLoad(ppv_head.getIvHeadPic(), "https://media.example" + userInfo.getHeadPicture());
        GlobalUtil.imageLoadNoDefault(ppv_head.getIvPortraitPendant(), "https://media.example" + userInfo.getFaceSurround());
    }

    /**
     * Sends the time, token, page number and page size of 20; the reply reaches the handler under
     * SELECT_SELL_FACE_SURROUND. Exceptions while building the body are printed and no message is
     * sent.
     */
    private void sendRequest() {
        try {
            JsonStore store = new JsonStore();
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPageValue("pageno", currentPage);
            store.putPageValue("pagerows", PAGE_ROWS);
            HttpUtil.sendPostEncode(store.toJson(), "https://api.example/api/app/v1/prop/decorate/selectSellFaceSurround",
                    handler, SELECT_SELL_FACE_SURROUND, true, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData(String result) {
        JsonStore store = new JsonStore(result);
        // code0000 is success; code0003 shows the login popup anchored on the grid; any other code
        // shows the server's note.
        if (JsonStore.code0000.equals(store.getRtCode())) {
            List list = store.getOutList();
            if (currentPage == 1) {
                if (adapter == null) {
                    // Finds the first item whose useIden is "0" (a missing value counts as "1")
                    // and swaps it to the front, so the worn pendant is shown first and
                    // preselected at index 0. Example: useIden values 1, 1, 0, 0 give j = 2, which
                    // is swapped to position 0. If none match, i stays -1 and nothing is selected.
                    int i = -1;//已拥有的头像挂件索引
                    if (list != null && !list.isEmpty()) {
                        for (int j = 0; j < list.size(); j++) {
                            Map map = (Map) list.get(j);
                            if ("0".equals(map.get("useIden") == null ? "1" : map.get("useIden").toString())) {
                                i = 0;
                                if (j != 0)
                                    Collections.swap(list, 0, j);
                                break;
                            }
                        }
                    }
                    adapter = new PortraitPendantShopRcvAdapter(this, list);
                    adapter.showBottomView(true);
                    // -1 means the selection was cleared, so the preview pendant is removed and
                    // the buy button hidden; any other value loads the pendant path s into the
                    // preview and shows the button.
                    adapter.setClickListener2((s, integer) -> {
                        showBuyBtn(integer != -1);
                        if (integer == -1) {
                            ppv_head.getIvPortraitPendant().setImageDrawable(null);
                        } else
                            GlobalUtil.imageLoadWithNull(ppv_head.getIvPortraitPendant(), "https://media.example" + s);
                    });
                    rcv.setHasFixedSize(true);
                    adapter.setIndex(i);
                    // Rows the adapter marks through isAllRow, such as its bottom view, span all
                    // three columns; every other item takes one column.
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            return adapter.isAllRow(position) ? gridLayoutManager.getSpanCount() : 1;
                        }

                        @Override
                        public boolean isSpanIndexCacheEnabled() {
                            return true;
                        }
                    });
                    rcv.setLayoutManager(gridLayoutManager);
                    rcv.setAdapter(adapter);
                    // Only when a worn pendant was found: it is already selected, so the buy
                    // button appears and the grid scrolls to position 0.
                    if (i != -1) {
                        showBuyBtn(true);
                        rcv.scrollToPosition(i);
                    }
                } else
                    adapter.setmData(list);
            } else {
                // A later page that arrives while there is no adapter is dropped.
                if (adapter != null)
                    adapter.addAll(list);
            }
        } else if (JsonStore.code0003.equals(store.getRtCode())) {
            new LoginPopupWindow(this).show(rcv);
        } else {
            ToastUtil.showLongToast(store.getRtNote());
        }
    }


    private void setListener() {
        backRl.setOnClickListener(this);
        tv_todo.setOnClickListener(this);
        tv_to_buy.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page counter moves ahead before the request. It is rolled back if the
                // request fails on the network.
                currentPage++;
                sendRequest();
            }
        });
    }

    /**
     * Showing restarts the enter animation only when the button is gone or still hiding, and
     * cancels the pending hide so it cannot remove the button after it reappears. Hiding keeps the
     * view VISIBLE while the exit animation plays and leaves setting GONE to the delayed runnable.
     */
    private void showBuyBtn(boolean show) {
        if (show) {
            if (fl_to_buy.getVisibility() == View.GONE || isBuyBtnHiding) {
                handler.removeCallbacks(hideBuyBtnRunnable);
                isBuyBtnHiding = false;
                fl_to_buy.setVisibility(View.VISIBLE);
                fl_to_buy.clearAnimation();
                fl_to_buy.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dialog_enter));
            }
        } else {
            if (fl_to_buy.getVisibility() == View.VISIBLE) {
                fl_to_buy.clearAnimation();
                isBuyBtnHiding = true;
                handler.postDelayed(hideBuyBtnRunnable, 300);
                fl_to_buy.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dialog_exit));
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so only its two buttons close it.
     */
    private void showCustomDialog(String userId) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage("即将送出头像挂件，请确认");
        View view = View.inflate(this, R.layout.layout_edt_view, null);
        EditText edt_context = view.findViewById(R.id.edt_input);
        edt_context.setHint("赠送留言~");
        edt_context.setFocusableInTouchMode(true);
        edt_context.requestFocus();
        builder.setExtendView(view);
        // The keyboard is hidden and the dialog dismissed before the message is read. An empty
        // message is still sent. The gift goes through the last exchange popup opened, and is
        // skipped if none has been opened.
        builder.setPositiveButton("赠送", (dialog, which) -> {
            GeneralUtils.hideSoftInputWindow(PortraitPendantShopActivity.this, edt_context);
            dialog.dismiss();
            String context = edt_context.getText().toString();
            if(exchangePopupWind != null)
                exchangePopupWind.givePendant(userId, context);
        });
        builder.setIsCancelable(false);
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * 打开页面
     *
     * @param context 上下文
     */
    public static void start(Context context) {
        // A null context is ignored and nothing is started.
        if (context == null)
            return;
        Intent intent = new Intent(context, PortraitPendantShopActivity.class);
        context.startActivity(intent);
    }

    /**
     * Safe to call more than once, since the field is nulled after removal; it runs after the
     * first successful reply and again in onDestroy.
     */
    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            fl_parent.removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * 更新头像事件
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(UpdateUserInfoEvent event) {
        // Only event type 0 reloads the head picture; the pendant preview is left as it is.
        if (event.getEventType() == 0) {
            UserInfo userInfo = SettingUtil.getUserInfo(this);
            GlobalUtil.imageLoad(ppv_head.getIvHeadPic(), "https://media.example" + userInfo.getHeadPicture());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen user arrives as FansOrFollowEntity JSON under "userInfo"; a missing or empty
        // value opens no dialog.
        if (requestCode == SELECT_FANS_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                String s = data.getStringExtra("userInfo");
                if (!TextUtils.isEmpty(s)) {
                    FansOrFollowEntity fansOrFollowEntity = new Gson().fromJson(s, FansOrFollowEntity.class);
                    showCustomDialog(fansOrFollowEntity.getUserId());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backRl:
                finish();
                break;
            case R.id.tv_todo:
                MyPortraitPendantActivity.start(this);
                break;
            case R.id.tv_to_buy:
                Map data = adapter.getSelectData();
                if (data == null) {
                    ToastUtil.showToast("请选择要兑换的挂件!");
                    return;
                }
                // Nothing happens unless "prices" is a non-empty list. A missing name, path or id
                // becomes "", and a missing own becomes "1".
                Object o = data.get("prices");
                if (o instanceof List) {
                    List list = (List) o;
                    if (list.isEmpty()) return;
                    String name = data.get("decoratePropName") == null ? "" : data.get("decoratePropName").toString();
                    String imgUrl = data.get("decoratePropPath") == null ? "" : data.get("decoratePropPath").toString();
                    String id = data.get("decorateId") == null ? "" : data.get("decorateId").toString();
                    String own = data.get("own") == null ? "1" : data.get("own").toString();
                    // Each tap builds a new popup and replaces the field, so a later gift goes
                    // through this latest popup.
                    exchangePopupWind = new PortraitPendantExchangePopupWind(this, list, id, name, imgUrl, own);
                    // When the popup reports back, the selected item's map gets own set to "0", so
                    // the next popup opened for it receives "0".
                    exchangePopupWind.setListener(integer -> {
                        Map<String, Object> selectData = adapter.getSelectData();
                        if (selectData != null)
                            selectData.put("own", "0");
                    });
                    exchangePopupWind.show(v);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar is made translucent before super.onCreate. initView must run before
        // setListener and sendRequest, because both use the views it finds.
        StatusBarUtil.setTranslucentStatus(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portrait_pendant_shop);
        initView();
        setListener();
        sendRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the loading view if the first page never arrived.
        stopPageLoading();
    }

}

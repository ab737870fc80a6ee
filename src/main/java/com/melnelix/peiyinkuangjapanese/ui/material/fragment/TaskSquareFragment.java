/*
 * Shows a two-column grid of sound tasks fetched page by page and lets the user claim one from its
 * card. Replies from both requests come back as messages on one Handler: the list reply goes to
 * setAuditTasks and the claim reply goes to setGetTaskResult. currentPage is shared state. The
 * refresh, load-more and reload listeners set it before calling sendRequest, and setAuditTasks
 * reads it to decide whether to replace or append rows. The first list request waits until the
 * fragment first becomes visible.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.ui.material.adapter.TaskSquareRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.MProgressRefreshView;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/**
 * Description：声音任务大厅
 */
public class TaskSquareFragment extends ViewPagerFragment {
    /**
     * This fragment lists sound tasks in pages and lets a row be claimed.
     */
    private RecyclerView rcv;
    private TaskSquareRcvAdapter adapter;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Page size sent as pagerows; a reply with at least this many rows keeps load-more on, e.g. 20
     * rows leave it enabled while 13 rows turn it off as the last page.
     */
    private static final int PAGEROWS = 20;
    private PageLoadingView loadingView;
    /**
     * Message codes the HTTP calls post back with: AUDIT_TASKS for a list page, GET_AUDIT_TASK for
     * a claim.
     */
    private static final int AUDIT_TASKS = 1;
    private static final int GET_AUDIT_TASK = 2;
    /**
     * Built with the no-argument constructor, so it runs on the creating thread's Looper; for the
     * two request codes msg.obj carries the reply body as text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUDIT_TASKS:
                    // Both list outcomes call finishRefreshing() and finishLoadmore() before
                    // anything else, so every sendRequest reply reaches them; the claim reply does
                    // not.
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    setAuditTasks(msg.obj.toString());
                    break;
                case GET_AUDIT_TASK:
                    setGetTaskResult(msg.obj.toString());
                    break;
                // Code 0 only shows a network-error toast; it neither finishes the refresh layout
                // nor changes currentPage.
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case -1:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // A failed load-more gives its page back.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };
    private boolean isFirst = true;
    /**
     * currentPage is 1-based and sent as pageno; index holds the adapter position of the last
     * clicked card and stays -1 until a click.
     */
    private int currentPage = 1, index = -1;

    /**
     * 领取任务
     */
    private void getAuditTask(String setId) {
        try {
            // Claim body: user token, the clicked card's set id and the current time; the reply
            // arrives as GET_AUDIT_TASK.
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserToken());
            jsonStore.putPojo("setId", setId);
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubbing.example/api/app/v1/element/getAuditTask", handler, GET_AUDIT_TASK, getCurrTag());
        } catch (Exception e) {
            // An exception here is only printed, so no claim reply message follows.
            e.printStackTrace();
        }
    }

    /**
     * Builds views only and sends no request; the overlay is stacked over the grid inside
     * fl_parent and starts loading at once.
     */
    private void initView(View rootView) {
        loadingView = new PageLoadingView(getActivity());
        loadingView.setContentBackground(getResources().getColor(R.color.black_11));
        loadingView.startLoading();

        ((FrameLayout) rootView.findViewById(R.id.fl_parent)).addView(loadingView);

        rcv = (RecyclerView) rootView.findViewById(R.id.rcv);
        refreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        MProgressRefreshView headerView = new MProgressRefreshView(getContext());
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setFloatRefresh(true);
    }

    /**
     * Requests page currentPage of PAGEROWS rows; callers set currentPage first, and the reply
     * reaches setAuditTasks through AUDIT_TASKS.
     */
    private void sendRequest() {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPageValue("pageno", currentPage);
            jsonStore.putPageValue("pagerows", PAGEROWS);
            HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(), "https://api.dubbing.example/api/app/v1/element/auditTasks", handler, AUDIT_TASKS, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only rtCode "0000" counts as success; a missing outList is treated as an empty page.
     */
    private void setAuditTasks(String result) {
        LogUtil.e("任务列表:" + result);
        JsonStore jsonStore = new JsonStore(result);
        if ("0000".equals(jsonStore.getRtCode())) {
            List<Map<String, String>> list = jsonStore.getOutList() == null ? new ArrayList<>() : jsonStore.getOutList();
            // The first successful reply builds the adapter, click handler and grid once; later
            // replies reuse that adapter.
            if (adapter == null) {
                SimpleItemAnimator itemAnimator = (SimpleItemAnimator) rcv.getItemAnimator();
                // With change animations off, notifyItemChanged after a claim redraws the card in
                // place instead of cross-fading it.
                itemAnimator.setSupportsChangeAnimations(false);
                adapter = new TaskSquareRcvAdapter(getActivity(), list);
                // Position is kept in index so the claim reply can find the row again.
                adapter.setClickListener((id, position) -> {
                    index = position;
                    getAuditTask(id);
                    ToastUtil.showLongToast("正请求领取任务...");
                });
                rcv.setAdapter(adapter);
                rcv.setHasFixedSize(true);

                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
                rcv.setLayoutManager(layoutManager);
                // An empty first page turns the overlay into a no-content message instead of
                // removing it.
                if (list.isEmpty()) {
                    if (loadingView != null)
                        loadingView.showNoContentView(true, -1, "暂无可领取的任务~");
                    else stopPageLoading();
                } else {
                    stopPageLoading();
                }
            } else {
                stopPageLoading();
                // Page 1 (refresh or reload) replaces all rows; a higher page appends, e.g. page 3
                // adds its rows after the 40 already shown.
                if (currentPage == 1) {
                    adapter.setmData(list);
                } else {
                    adapter.addAll(list);
                }
            }
            if (refreshLayout != null) {
                refreshLayout.setEnableLoadmore(list.size() >= PAGEROWS);
                refreshLayout.setAutoLoadMore(list.size() >= PAGEROWS);
            }
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            ToastUtil.show(getContext(), R.string.user_permission_error);
            new LoginPopupWindow(getContext()).show(rcv);
            stopPageLoading();
        } else {
            ToastUtil.show(getActivity(), "任务列表获取失败~");
            stopPageLoading();
        }
    }

    /**
     * On success marks the row at index by setting setStatus to "1" in its map and redraws just
     * that row, without reloading the list; failure only shows a toast.
     */
    private void setGetTaskResult(String result) {
        LogUtil.e("领取任务:" + result);
        JsonStore jsonStore = new JsonStore(result);
        if ("0000".equals(jsonStore.getRtCode())) {
            ToastUtil.showToast("成功领取任务!");
            ((Map) adapter.getData().get(index)).put("setStatus", "1");
            adapter.notifyItemChanged(index);
        } else {
            ToastUtil.show("任务领取失败~");
        }
    }

    /**
     * Load-more advances currentPage by one, while pull-to-refresh and the overlay's reload button
     * reset it to 1, before each calls sendRequest.
     */
    private void setListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                currentPage++;
                sendRequest();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                currentPage = 1;
                sendRequest();
            }
        });
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                currentPage = 1;
                sendRequest();
            }
        });
    }

    /**
     * Removes the overlay from fl_parent and drops the reference, so any later call does nothing.
     */
    private void stopPageLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) rootView.findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView and setListener run only for the first inflation; later calls return the same
        // rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_task_square, container, false);
            initView(rootView);
            setListener();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPageLoading();
        // Clearing queued messages keeps late replies from reaching handleMessage after destroy.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Only the first time the fragment becomes visible sends a request; later visibility
        // changes do nothing here.
        if (isFirst && isVisible) {
            sendRequest();
            isFirst = false;
        }
    }

    /**
     * 刷新item
     */
    public void refreshItem(String elementId, String status) {
        // Before the first list reply there is no adapter, so an update arriving then is dropped.
        if (adapter != null) {
            adapter.refreshItem(elementId, status);
        }
    }
}

/*
 * Shows the user's tasks in a two-column grid with pull-to-refresh and load-more. initView adds a
 * loading overlay as soon as the layout is inflated, but the first request waits until
 * onFragmentVisibleChange first reports the fragment as visible. Replies go through the handler as
 * MY_AUDIT_TASKS to setMyAuditTasks, which builds the adapter the first time and afterwards either
 * replaces its data on page 1 or appends to it. currentPage is shared by refresh, load-more, the
 * overlay's reload click and the failure rollback. refreshItem forwards single-item updates to the
 * adapter, and onDestroy removes the overlay and drops pending messages.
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
import com.melnelix.peiyinkuangjapanese.ui.material.adapter.MyTaskRcvAdapter;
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

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/**
 * 我的任务
 */
public class MyTaskFragment extends ViewPagerFragment {

    /**
     * Message code passed with each request; the handler's switch uses it to route the reply to
     * setMyAuditTasks.
     */
    private static final int MY_AUDIT_TASKS = 1;//我的任务
    private static final int PAGEROWS = 20;
    private TwinklingRefreshLayout refreshLayout;
    private MyTaskRcvAdapter adapter;
    private RecyclerView rcv;
    private int currentPage = 1;
    private PageLoadingView loadingView = null;
    /**
     * The spinners are stopped in the failure branch and in the data branch before each does its
     * own work.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    //网络请求失败
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // A failed load-more gives its page back.
                    if (currentPage > 1) {
                        // Example: load-more moved from page 2 to 3 and failed, so the page
                        // returns to 2 and the next pull asks for page 3 again.
                        currentPage--;
                    }
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    ToastUtil.showToast(R.string.network_error);//网络错误
                    break;
                case MY_AUDIT_TASKS://我的任务
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    setMyAuditTasks(msg.obj.toString());
                    break;
            }
        }
    };
    /**
     * Makes sure that only the first time the fragment becomes visible triggers the automatic
     * fetch; later loads come from gestures or the reload click.
     */
    private boolean isFirst = true;

    private void initView(View v) {
        // The overlay is shown at inflate time, before any request has been sent, with its own
        // background color.
        loadingView = new PageLoadingView(getActivity());
        loadingView.setContentBackground(getResources().getColor(R.color.black_11));
        loadingView.startLoading();
        FrameLayout fl_parent = v.findViewById(R.id.fl_parent);
        fl_parent.addView(loadingView);

        rcv = (RecyclerView) v.findViewById(R.id.rcv);
        //下拉刷新
        refreshLayout = (TwinklingRefreshLayout) v.findViewById(R.id.refreshLayout);
        MProgressRefreshView headerView = new MProgressRefreshView(getContext());
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setFloatRefresh(true);
    }

    /**
     * 请求当前登录用户任务能完成的任务
     */
    private void sendRequest() {
        try {
            JsonStore jsonStore = new JsonStore();
            // The token comes from stored user info read through the application context, not this
            // fragment's context.
            jsonStore.put("token", SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserToken());
            jsonStore.put("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putInt("pageno", currentPage);
            jsonStore.putInt("pagerows", PAGEROWS);
            HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJsonString(), "https://api.appserver.example/api/app/v1/element/myAuditTasks", handler, MY_AUDIT_TASKS,
                    true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void setListener() {

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                currentPage += 1;
                sendRequest();

            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                currentPage = 1;
                sendRequest();
            }
        });

        // setListener runs right after initView, so the overlay exists here; a reload click
        // restarts from page 1.
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                currentPage = 1;
                sendRequest();
            }
        });
    }

    /**
     * 我的任务
     */
    private void setMyAuditTasks(String data) {
        LogUtil.e("我的任务:" + data);
        List myData = null;
        JsonStore jsonStore = new JsonStore(data);
        String code = jsonStore.getCode();
        if ("0000".equals(code)) {
            // A null list becomes an empty one, so the isEmpty and size checks below never see
            // null.
            if (jsonStore.getList() == null) {
                myData = new ArrayList<>();
            } else {
                myData = jsonStore.getList();
            }
            if (adapter == null) {
                //关闭item变更动画
                RecyclerView.ItemAnimator animator = rcv.getItemAnimator();
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
                adapter = new MyTaskRcvAdapter(getActivity(), myData);
                rcv.setAdapter(adapter);
                rcv.setHasFixedSize(true);
                // Two columns per row.
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
                rcv.setLayoutManager(layoutManager);
                // An empty first result keeps the overlay and shows the "no tasks" message in it.
                if (myData.isEmpty()) {
                    if (loadingView != null) {
                        loadingView.showNoContentView(true,
                                -1, "暂无领取的任务~");
                    } else {
                        //结束加载
                        stopPageLoading();
                    }
                } else {
                    stopPageLoading();
                }
            } else {
                //结束加载
                stopPageLoading();
                // Once the adapter exists, page 1 replaces the list and later pages append to it.
                if (currentPage == 1) {
                    adapter.setmData(myData);
                } else {
                    adapter.addAll(myData);
                }
            }
            if (refreshLayout == null) {
                return;
            }
            // Example: 20 tasks keep load-more and auto-load on, while 12 tasks turn both off.
            refreshLayout.setEnableLoadmore(myData.size() >= PAGEROWS);// 是否允许上拉加载
            refreshLayout.setAutoLoadMore(myData.size() >= PAGEROWS);//自动加载
        } else if (JsonStore.code0003.equals(jsonStore.getCode())) {
            // Code 0003 shows a permission toast, opens the login popup anchored on the grid and
            // removes the overlay.
            ToastUtil.show(getContext(), R.string.user_permission_error);
            new LoginPopupWindow(getContext()).show(rcv);//弹出登录窗口
            //结束加载
            stopPageLoading();
        } else {
            ToastUtil.show(getActivity(), "我的任务列表获取失败~");
            //结束加载
            stopPageLoading();
        }
    }

    /**
     * 停止进入页面加载的动画
     */
    private void stopPageLoading() {
        // Nulling the field after removal makes repeat calls, such as the one in onDestroy,
        // no-ops.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout fl_parent = rootView.findViewById(R.id.fl_parent);
            fl_parent.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused when the view is created again, so initView and setListener
        // run only once.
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
        // removeCallbacksAndMessages(null) drops every queued message, so no reply is handled
        // after the fragment is destroyed.
        stopPageLoading();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }


    //当Fragment 变成可见状态的时候回调这个方法
    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (isFirst && isVisible) {
            isFirst = false;
            sendRequest();
        }
    }

    /**
     * Passes both ids to the adapter to update the matching item; this does nothing before the
     * first data has built the adapter.
     */
    public void refreshItem(String pidAuditId, String linesId) {
        if (adapter != null) {
            adapter.refreshItem(pidAuditId, linesId);
        }
    }

}

/*
 * Shows a paged list of spend records fetched from the selectCashPayLog endpoint, and starts
 * loading the first time the fragment becomes visible. sendRequest posts the token, the time and
 * the shared currentPage with a page size of 15. The reply comes back through handler, which ends
 * the refresh or load-more animation and passes the body to setData. Pull-to-refresh resets
 * currentPage to 1 and load-more increments it before requesting, and the failure paths step it
 * back. A PageLoadingView covers the list until the first page arrives, and is then removed and
 * dropped.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.BountySpendRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class BountyDetailSpendFragment extends ViewPagerFragment {

    /**
     * Message code under which the spend-log reply is delivered to handler; the handler also
     * handles codes 0 and -1.
     */
    private static final int SELECT_CASH_PAY_LOG = 1;

    /**
     * Rows asked for per page; a page shorter than this is taken as the last one.
     */
    private static final int pagerows = 15;

    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView rcv;
    private BountySpendRcvAdapter adapter;
    private PageLoadingView loadingView;

    /**
     * Dispatches network results by msg.what, and each branch first ends any running refresh or
     * load-more so the pull indicator does not stay open.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SELECT_CASH_PAY_LOG:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // msg.obj carries the response body, which setData parses.
                    setData(msg.obj.toString());
                    break;
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    break;
                case -1:
                    // A failed load-more undoes the increment made in onLoadMore, so the next
                    // attempt asks for the same page; page 1 is never stepped below 1.
                    if (currentPage > 1) currentPage--;
                    // The failure is passed with arg1 to NetRequestFailManager along with
                    // loadingView, which is already null once the first page has loaded.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    break;
            }
        }
    };

    private void initView(View rootView) {
        rcv = (RecyclerView) rootView.findViewById(R.id.rcv);
        refreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);//悬浮刷新
        refreshLayout.setOverScrollTopShow(false);
        rcv.setBackgroundColor(GeneralUtils.getColors(R.color.transparent));
    }
    /**
     * Attaches an empty arguments bundle; nothing in this class reads values back from it.
     */
    public static BountyDetailSpendFragment newInstance() {

        BountyDetailSpendFragment fragment = new BountyDetailSpendFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void sendRequest() {
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            // currentPage has already been set by the refresh, load-more or first-visibility path
            // before this runs.
            store.putPageValue("pageno", currentPage);
            store.putPageValue("pagerows", pagerows);
            // The reply is posted to handler with what set to SELECT_CASH_PAY_LOG.
            HttpUtil.sendPostEncode(store.toJson(),
                    "https://api.service.example/api/app/account/selectCashPayLog",
                    handler, SELECT_CASH_PAY_LOG, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Page number shared by the refresh listener, setData and the handler; it starts at 1.
     */
    private int currentPage = 1;
    private void setData(String data) {

        // Replies that arrive after the fragment is detached are ignored.
        if (getContext() == null) {
            return;
        }
        JsonStore jsonStore = new JsonStore(data);
        // code0000 is success; code0003 leads to the login prompt, and any other code marks the
        // load as failed.
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            List dataList;
            // A missing list is treated as an empty page.
            if (jsonStore.getOutList() == null) {
                dataList = new ArrayList();
            } else {
                dataList = jsonStore.getOutList();
            }

            // Page 1 replaces the list. The adapter and RecyclerView are set up once, on the first
            // successful load, and later refreshes only swap the data.
            if (currentPage == 1){
                if (adapter == null){
                    adapter = new BountySpendRcvAdapter(getContext(),dataList);
                    rcv.setLayoutManager(new LinearLayoutManager(getContext()));
                    rcv.setHasFixedSize(true);
                    rcv.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(),8), true, false));
                    rcv.setAdapter(adapter);
                }else {
                    adapter.setmData(dataList);
                }

                // An empty first page turns the loading view, while it is still there, into a
                // no-content message; once it is gone, an empty refresh leaves an empty list.
                if (dataList.size() == 0){
                    if (loadingView != null) {
                        loadingView.showNoContentView(true,-1,"暂未有记录!");
                    }
                }else {
                    stopPageLoading();
                }
            }else {
                // Later pages are appended to what is already shown.
                if (adapter != null){
                    adapter.addAll(dataList);
                }
            }

            // Load-more stays on only while pages come back full: 15 rows keeps it enabled, while
            // 9 rows switches it and auto-loading off.
            refreshLayout.setEnableLoadmore(dataList.size() >= pagerows);
            refreshLayout.setAutoLoadMore(dataList.size() >= pagerows);
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            // Rolls the page back so the same page is requested again after logging in.
            if (currentPage > 1) currentPage--;
            ToastUtil.showToast(R.string.user_permission_error);
            new LoginPopupWindow(getActivity()).show(rcv);
            stopPageLoading();
        } else {
            if (currentPage > 1) currentPage--;
            if(loadingView != null){
                loadingView.setNetLoadError();
            }
        }
    }

    /**
     * Cleared after the first visible load so that later visibility changes do not reload.
     */
    private boolean isFirst = true;

    private void setListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Incremented before the request; setData and the handler decrement it again if
                // the request fails.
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
    }
    /**
     * Stops the loading overlay, detaches it from fl_parent and clears the field, so later calls
     * do nothing; this needs the fragment's view to still exist.
     */
    private void stopPageLoading() {
        if (loadingView != null && getView() != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout)getView().findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is reused when the view is recreated, so views and listeners are set up only
        // once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_integral_detail, container, false);
            initView(rootView);
            setListener();

        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the overlay if the first page never arrived.
        stopPageLoading();
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (getContext() == null) {
            return;
        }
        // Runs only the first time the fragment is shown. The overlay is added only if rootView
        // exists, but the request is sent either way.
        if (isFirst && isVisible) {
            if (rootView !=null){
                loadingView = new PageLoadingView(getContext());
                loadingView.startLoading();
                // Retry sends the current page again.
                loadingView.setOnReLoadClickListener(() -> {
                    sendRequest();
                });
                ((FrameLayout) rootView.findViewById(R.id.fl_parent)).addView(loadingView);
            }
            sendRequest();
            isFirst = false;
        }
    }
}

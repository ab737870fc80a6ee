/*
 * Shows a paged vertical list of reward records fetched with the stored user token, and loads the
 * first page only when the tab first becomes visible. sendRequest posts the page number and page
 * size. The handler ends any pull animation and hands a successful body to setData, which builds
 * or refills the adapter for page one and appends later pages. currentPage is shared by the pull
 * listeners, the handler and setData: load-more advances it before sending, and every failure path
 * moves it back. A PageLoadingView overlay covers the list until the first non-empty page, a
 * permission reply or destruction removes it.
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
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.BountyIncomeRcvAdapter;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class BountyDetailIncomeFragment extends ViewPagerFragment {

    /**
     * The what value under which a successful reply reaches the handler.
     */
    private final static int SELECT_REWARD_RECORD = 1;

    /**
     * Page size sent to the server and the full-page test for load-more: 15 rows keep it on, 14
     * turn it off.
     */
    private static final int pagerows = 15;

    private RecyclerView rcv;

    private TwinklingRefreshLayout refreshLayout;
    private BountyIncomeRcvAdapter adapter;


    private PageLoadingView loadingView;

    /**
     * Every branch ends both pull animations. Code 0 does only that, while -1 also undoes the page
     * advance and reports the failure code from arg1 through the overlay.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SELECT_REWARD_RECORD:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    setData(msg.obj.toString());
                    break;
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    break;
                case -1:
                    // Example: a failed load of page 4 sets currentPage to 3, so the next pull
                    // requests page 4 again; page 1 stays at 1.
                    if (currentPage > 1) currentPage--;
                    new NetRequestFailManager(loadingView, msg.arg1);
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    break;
            }
        }
    };

    private int currentPage = 1;
    private boolean isFirst = true;


    private void initView(View view) {
        rcv = view.findViewById(R.id.rcv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
        // The list background is made transparent so that whatever lies behind it shows through.
        rcv.setBackgroundColor(GeneralUtils.getColors(R.color.transparent));
    }

    public static BountyDetailIncomeFragment newInstance() {
        BountyDetailIncomeFragment fragment = new BountyDetailIncomeFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sends the token, current time, pageno and pagerows. If building the body throws, the error
     * is only printed and the handler receives nothing.
     */
    private void sendRequest() {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPageValue("pageno", currentPage);
            jsonStore.putPageValue("pagerows", pagerows);
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubbing.example/api/app/account/selectRewardRecord", handler, SELECT_REWARD_RECORD, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData(String data) {
        // A reply arriving after detach is ignored, because every later step needs a context.
        if (getContext() == null) return;
        JsonStore rewardStore = new JsonStore(data);
        if (JsonStore.code0000.equals(rewardStore.getRtCode())) {
            // A null out list counts as an empty page.
            List<Map<String, Object>> list = rewardStore.getOutList() == null ? new ArrayList<Map<String, Object>>() : rewardStore.getOutList();
            if (currentPage == 1) {
                // The layout manager, fixed size and 8dp spacing decoration are set only with the
                // first adapter, because a decoration added on each refresh would stack.
                if (adapter == null) {
                    adapter = new BountyIncomeRcvAdapter(getContext(), list);
                    rcv.setLayoutManager(new LinearLayoutManager(getContext()));
                    rcv.setHasFixedSize(true);
                    rcv.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(),8),true,false));
                    rcv.setAdapter(adapter);
                } else {
                    adapter.setmData(list);
                }
                // An empty first page is shown only through the overlay; once the overlay is gone,
                // this fragment shows no separate empty view.
                if (list.size() == 0) {
                    if (loadingView != null)
                        loadingView.showNoContentView(true, -1, "暂未有记录!");
                } else {
                    stopPageLoading();
                }
            } else {
                if (adapter != null)
                    adapter.addAll(list);
            }
            // A page shorter than 15 rows marks the end, so manual and automatic load-more both
            // stay off until a later full first page turns them back on.
            refreshLayout.setEnableLoadmore(list.size() >= pagerows);
            refreshLayout.setAutoLoadMore(list.size() >= pagerows);
        } else if (JsonStore.code0003.equals(rewardStore.getRtCode())) {
            if (currentPage > 1) currentPage--;
            ToastUtil.showToast(R.string.user_permission_error);
            LoginPopupWindow permissionPopupWindow = new LoginPopupWindow(getActivity());
            permissionPopupWindow.show(rcv);
            stopPageLoading();
        } else {
            if (currentPage > 1) currentPage--;
            if (loadingView != null)
                loadingView.setNetLoadError();
        }
    }

    /**
     * Load-more and refresh both go through sendRequest and differ only in how they set
     * currentPage.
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
    }

    /**
     * @Description 关闭加载动画
     */
    private void stopPageLoading() {
        // Nulling the field after removal turns later calls, including the one in onDestroy, into
        // no-ops.
        if (loadingView != null && getView() != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout view = getView().findViewById(R.id.fl_parent);
            view.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is reused, so initView and the listener setup run only once even if the view is
        // requested again.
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
        stopPageLoading();
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisibleToUser) {
        super.onFragmentVisibleChange(isVisibleToUser);
        if (getContext() == null) return;
        // First visible load only: isFirst is cleared afterwards, so switching back to this tab
        // keeps the current list.
        if (isFirst && isVisibleToUser) {
            if (rootView != null) {
                loadingView = new PageLoadingView(getContext());
                loadingView.startLoading();
                // Retry resends using the current page value.
                loadingView.setOnReLoadClickListener(() -> sendRequest());
                FrameLayout view = rootView.findViewById(R.id.fl_parent);
                view.addView(loadingView);
            }
            sendRequest();
            isFirst = false;
        }
    }


}

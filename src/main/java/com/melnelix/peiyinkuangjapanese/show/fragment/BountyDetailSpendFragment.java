/*
 * Shows a paged list of bounty spending records inside a view pager, and loads the first page only
 * the first time the fragment becomes visible. requestData posts the current pageNo, and the
 * handler passes the reply to handleResponse, which builds or refills the adapter for page 1 and
 * appends later pages. Pull-to-refresh resets pageNo to 1, and load-more increments it before
 * requesting. After a failure, both the handler and handleResponse step pageNo back, so the next
 * load-more retries the same page. A PageLoadingView overlay covers the list until the first
 * usable result arrives.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.show.adapter.BountySpendRcvAdapter;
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

import network.ApiResponse;

/**
 * 赏金支出记录列表
 */
public class BountyDetailSpendFragment extends ViewPagerFragment {

    private RecyclerView recyclerView;
    private BountySpendRcvAdapter adapter;
    private TwinklingRefreshLayout refreshLayout;

    /**
     * Bound to the looper of the thread that constructs the fragment. Message codes: -1 is a
     * request failure whose arg1 goes to NetRequestFailManager, 0 only stops the refresh and
     * load-more animations, and 1 also parses msg.obj as the response body.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case -1:
                    // Undoes the increment made by onLoadMore so the failed page is requested
                    // again; page 1 is never decremented, which keeps pageNo at least 1.
                    if (pageNo > 1) pageNo--;
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    // refreshLayout is only assigned in initView, so a message that arrives before
                    // the view exists skips the animation calls.
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    break;
                case 1:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    handleResponse(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Requests one page of 15 rows for the current user. The reply comes back to handler with what
     * set to 1 and is tagged with getCurrTag().
     */
    private void requestData() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.putInt("pageno", pageNo);
            apiResponse.putInt("pagerows", 15);
            HttpUtil.sendPostEncode(apiResponse.build(), "https://api.app.example/api/app/account/selectCashPayLog", handler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The fragment takes no parameters, so the arguments bundle stays empty.
     */
    public static BountyDetailSpendFragment newInstance() {
        BountyDetailSpendFragment fragment = new BountyDetailSpendFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * pageNo is the 1-based page last requested, and firstLoad stays true until the first
     * visibility-triggered request.
     */
    private int pageNo = 1;
    private PageLoadingView loadingView;
    private boolean firstLoad = true;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives view recreation, so inflation, view lookups and listener setup run
        // only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_integral_detail, container, false);
            initView(rootView);
            setListeners();
        }
        return rootView;
    }

    private void initView(@NonNull View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv);
        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
        recyclerView.setBackgroundColor(GeneralUtils.getColors(R.color.transparent));
    }

    /**
     * Drops the response once the fragment has no context.
     */
    private void handleResponse(String json) {
        if (getContext() == null) return;
        ApiResponse response = new ApiResponse(json);
        // Rolls back the load-more increment for any non-success status before the status branches
        // run.
        if (!ApiResponse.SUCCESS.equals(response.getStatus()) && pageNo > 1) pageNo--;
        if (ApiResponse.SUCCESS.equals(response.getStatus())) {
            // A null list is treated as empty, so page 1 then shows the no-content view.
            List list = response.getList() == null ? new ArrayList<>() : response.getList();
            if (pageNo == 1) {
                // The first successful page-1 response creates the adapter and configures the
                // RecyclerView once; later refreshes only swap the data, so the spacing decoration
                // is not added twice.
                if (adapter == null) {
                    adapter = new BountySpendRcvAdapter(getContext(), list);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setHasFixedSize(true);
                    recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 8.0F), true, false));
                    recyclerView.setAdapter(adapter);
                } else
                    adapter.setmData(list);
                if (list.size() == 0) {
                    if (loadingView != null)
                        loadingView.showNoContentView(true, -1, "暂未有记录!");
                } else
                    hideLoadingView();
            } else {
                if (adapter != null)
                    adapter.addAll(list);
            }
            // Load-more stays on only when the page came back full: 15 rows enable it, while 7
            // rows mark the last page and also turn off auto load-more.
            refreshLayout.setEnableLoadmore(list.size() >= 15 ? true : false);
            refreshLayout.setAutoLoadMore(list.size() >= 15 ? true : false);
        } else if (ApiResponse.PERMISSION_ERROR.equals(response.getStatus())) {
            ToastUtil.showToast(R.string.user_permission_error);
            new LoginPopupWindow(getActivity()).show(recyclerView);
            hideLoadingView();
        } else {
            if (loadingView != null)
                loadingView.setNetLoadError();
        }
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                pageNo++;
                requestData();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                requestData();
            }
        });
    }

    /**
     * Removes the overlay from fl_parent and clears the field, so later calls do nothing; this
     * needs the fragment view to still exist.
     */
    private void hideLoadingView() {
        if (loadingView != null && getView() != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) getView().findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoadingView();
    }

    /**
     * Adds the overlay and requests the first page the first time the fragment is visible, then
     * clears firstLoad so later visibility changes do nothing here. The reload button repeats
     * requestData with the current pageNo.
     */
    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (getContext() == null) return;
        if (firstLoad && isVisible) {
            if (rootView != null) {
                loadingView = new PageLoadingView(getContext());
                loadingView.startLoading();
                loadingView.setOnReLoadClickListener(() -> requestData());
                ((FrameLayout) rootView.findViewById(R.id.fl_parent)).addView(loadingView);
            }
            requestData();
            firstLoad = false;
        }
    }
}

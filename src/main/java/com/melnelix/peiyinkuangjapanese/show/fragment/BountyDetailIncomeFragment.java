/*
 * Shows a paged vertical list fetched from the server, sending the first request only when the
 * fragment first becomes visible. requestData posts the current page through HttpUtil, and the
 * handler stops the refresh animations and hands the response text to parseResponse, which builds
 * the adapter on the first page 1 and then replaces or appends data. pageNo is shared between the
 * refresh listener, which sets or advances it, and every failure path, which steps it back. A
 * PageLoadingView overlay covers the list until a non-empty first page arrives.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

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
import com.melnelix.peiyinkuangjapanese.show.adapter.BountyIncomeRcvAdapter;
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

import v3.ApiResponse;

import y0.RefreshListenerAdapter;

public class BountyDetailIncomeFragment extends ViewPagerFragment {
    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private PageLoadingView loadingView;
    private BountyIncomeRcvAdapter adapter;

    /**
     * Main-thread receiver for requestData: what 1 carries the response text in obj, and -1 and 0
     * are failure outcomes that only roll back the page, with -1 also passing the overlay and arg1
     * to NetRequestFailManager.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    parseResponse(msg.obj.toString());
                    break;
                case -1:
                    // Load-more raised pageNo before requesting, so stepping back lets the next
                    // pull retry the same page; a failure at page 2 leaves 1, and the next
                    // load-more asks for 2 again.
                    if (pageNo > 1) pageNo -= 1;
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    if (pageNo > 1) pageNo -= 1;
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Page currently requested or last loaded; reset to 1 on refresh and never rolled back below
     * 1.
     */
    private int pageNo = 1;
    /**
     * Guards the one-time initial request in onFragmentVisibleChange.
     */
    private boolean firstLoad = true;

    public static BountyDetailIncomeFragment newInstance() {
        BountyDetailIncomeFragment fragment = new BountyDetailIncomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sends the token, time, pageNo and a page size of 15 rows. Exceptions while building the
     * parameters are only printed, so nothing reaches the handler.
     */
    private void requestData() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.putInt("pageno", pageNo);
            apiResponse.putInt("pagerows", 15);
            HttpUtil.sendPostEncode(apiResponse.buildParams(), "https://api.dubbing.example/api/app/account/selectRewardRecord", handler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused on later calls, so initView and setListeners run
        // only once.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_integral_detail, container, false);
            initView(rootView);
            setListeners();
        }

        return rootView;
    }

    private void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.rcv);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
        recyclerView.setBackgroundColor(GeneralUtils.getColors(R.color.transparent));//背景置为透明
    }

    private void parseResponse(String response) {
        // Late responses after the fragment has lost its context are ignored.
        if (getContext() == null) {
            return;
        }
        ApiResponse apiResponse = new ApiResponse(response);
        if (ApiResponse.CODE_SUCCESS.equals(apiResponse.getCode())) {
            List data;

            // A missing data field is treated as an empty page, so the size checks below work.
            if (null == apiResponse.getData()) {
                data = new ArrayList<>();
            } else {
                data = apiResponse.getData();
            }

            if (pageNo == 1) {
                // List setup and the spacing decoration happen only once, when the adapter is
                // first created. Later page-1 responses just swap the data, so the decoration is
                // not stacked again.
                if (null == adapter) {
                    adapter = new BountyIncomeRcvAdapter(getContext(), data);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setHasFixedSize(true);
                    recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 8.0F), true, false));
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setmData(data);
                }
                // With no separate empty view here, an empty first page only shows a no-content
                // state while the overlay still exists; after the overlay has been removed, an
                // empty refresh leaves an empty list.
                if (0 == data.size()) {
                    if (null != loadingView) {
                        loadingView.showNoContentView(true, -1, "暂未有记录!");
                    }
                } else {
                    removeLoadingView();
                }
            } else {
                if (null != adapter) {
                    adapter.addAll(data);
                }
            }

            // A full page of 15 rows keeps load-more enabled; a short page such as 9 rows means no
            // further page, so load-more is turned off.
            refreshLayout.setEnableLoadmore(data.size() >= 15);
            refreshLayout.setAutoLoadMore(data.size() >= 15);
        } else if (ApiResponse.CODE_PERMISSION_ERROR.equals(apiResponse.getCode())) {
            // Permission error: roll back, show the login popup anchored on the list, and remove
            // the overlay.
            if (pageNo > 1) pageNo -= 1;
            ToastUtil.showToast(R.string.user_permission_error);
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getActivity());
            loginPopupWindow.show(recyclerView);
            removeLoadingView();
        } else {
            // Other error codes roll back the page and switch the overlay, if still shown, to its
            // error state, whose reload click repeats requestData.
            if (pageNo > 1) pageNo -= 1;
            if (null != loadingView) {
                loadingView.setNetLoadError();
            }
        }
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Advanced before sending; the failure paths step it back.
                pageNo += 1;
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

    private void removeLoadingView() {
        // fl_parent can only be found while the view exists. Nulling loadingView makes later
        // checks treat the overlay as gone.
        if (loadingView != null && getView() != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) getView().findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This fragment registers no EventBus subscriber, so only the overlay is released here.
        removeLoadingView();
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (getContext() == null) {
            return;
        }
        // The overlay is attached only when rootView exists, but the request goes out regardless,
        // and firstLoad is cleared so later visibility changes send nothing.
        if (firstLoad && isVisible) {
            if (rootView != null) {
                loadingView = new PageLoadingView(getContext());
                loadingView.startLoading();
                loadingView.setOnReLoadClickListener(() -> {
                    requestData();
                });
                FrameLayout frameLayout = rootView.findViewById(R.id.fl_parent);
                frameLayout.addView(loadingView);
            }
            requestData();
            firstLoad = false;
        }
    }
}

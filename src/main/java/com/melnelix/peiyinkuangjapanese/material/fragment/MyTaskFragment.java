/*
 * Shows the signed-in user's task list as a two-column grid, fetched 20 rows per page. A fetch
 * starts on first visibility, pull-to-refresh, load-more or the reload button. Each of these sets
 * pageNo and then calls requestTasks, and the reply arrives on handler as what 1, -1 or 0.
 * handleTaskList builds the adapter on the first success and later replaces or appends rows, while
 * failures roll pageNo back to loadedPageNo. The full-page loading overlay stays until the first
 * usable reply and is then removed for good.
 */
package com.melnelix.peiyinkuangjapanese.material.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.material.adapter.MyTaskRcvAdapter;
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

import network.ApiResponse;

import y0.f_2;

public class MyTaskFragment extends ViewPagerFragment {

    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Full-page overlay that is set to null once removed, so every later use checks it for null
     * first.
     */
    private PageLoadingView loadingView;
    private MyTaskRcvAdapter adapter;
    /**
     * Receives HTTP results by what code: 1 carries the reply text in obj, -1 carries a failure
     * code in arg1, and 0 is a network error.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case -1: // request failed
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    // Undoes the step made by load-more so the next attempt asks for the same page
                    // again: with loadedPageNo 2, load-more sets pageNo to 3, and this failure
                    // puts it back to 2.
                    pageNo = loadedPageNo;
                    // After the first page has been shown, loadingView is already null here.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 1: // task list loaded
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    // The reply body is read as text from msg.obj.
                    handleTaskList(msg.obj.toString());
                    break;
                case 0: // network error
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    pageNo = loadedPageNo;
                    ToastUtil.show(R.string.network_error);
                    break;
            }
        }
    };

    /**
     * Page the next request asks for, counted from 1.
     */
    private int pageNo = 1;
    // Last page whose reply was shown; pageNo returns to it when a request fails.
    private int loadedPageNo = 1;

    /**
     * Posts the token, the current time, pageNo and a fixed page size of 20, so pageNo must be set
     * before the call. The reply comes back on handler as what 1, tagged with getCurrTag().
     */
    private void requestTasks() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.putString("token", SettingUtil.getUserInfo(MyApplication.x()).getUserToken());
            apiResponse.putString("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.putInt("pageno", pageNo);
            apiResponse.putInt("pagerows", 20);

            HttpUtil.sendPostEncodeAndResultDecode(
                    apiResponse.buildParams(),
                    "https://api.dubbing.example/api/app/v1/element/myAuditTasks",
                    handler, 1, true, getCurrTag());
        } catch (Exception e) {
            // An exception here is only printed, so this path posts nothing to handler.
            e.printStackTrace();
        }
    }

    /**
     * Makes the first fetch wait until the fragment first becomes visible in its pager, and happen
     * only once.
     */
    private boolean firstLoad = true;

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (firstLoad && isVisible) {
            firstLoad = false;
            requestTasks();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When rootView is already set, the earlier view is returned as is, so inflation and
        // listener setup run once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_task_square, container, false);
            initView(rootView);
            initListeners();
        }
        return rootView;
    }

    private void initView(View v) {
        // Overlay added over the list inside fl_parent and left spinning until a reply is handled.
        loadingView = new PageLoadingView(getActivity());
        loadingView.setContentBackground(getResources().getColor(R.color.black_11));
        loadingView.startLoading();
        ((FrameLayout) v.findViewById(R.id.fl_parent)).addView(loadingView);

        recyclerView = v.findViewById(R.id.rcv);
        refreshLayout = v.findViewById(R.id.refreshLayout);
        MProgressRefreshView headerView = new MProgressRefreshView(getContext());
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setFloatRefresh(true);
    }

    /**
     * Load-more moves one page ahead, while refresh and the reload button restart at page 1; all
     * three go through requestTasks.
     */
    private void initListeners() {
        refreshLayout.setOnRefreshListener(new f_2() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Steps from the current pageNo, which a failed page has already rolled back to
                // loadedPageNo.
                pageNo += 1;
                requestTasks();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                requestTasks();
            }
        });

        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                pageNo=1;
                requestTasks();
            }
        });
    }

    /**
     * Code 0000 means success: the page is recorded as loaded, then the adapter is either created
     * or its rows replaced or extended. Load-more stays on only when a full page of 20 came back,
     * so 20 rows enable it and 7 rows mark the last page. Any other code rolls pageNo back and
     * drops the overlay.
     */
    private void handleTaskList(String result) {
        LogUtil.e("我的任务:" + result);
        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getCode())) {
            loadedPageNo = pageNo;
            List<Map<String, Object>> data;
            // A missing list is treated as an empty page.
            if (response.getList() == null) {
                data = new ArrayList<>();
            } else {
                data = response.getList();
            }
            if (this.adapter == null) {
                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                this.adapter = new MyTaskRcvAdapter(getActivity(), data);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                recyclerView.setLayoutManager(gridLayoutManager);
                // An empty first page keeps the overlay and switches it to its no-content message
                // instead of removing it.
                if (data.isEmpty()) {
                    if (loadingView != null) {
                        loadingView.showNoContentView(true, -1, "暂无领取的任务~");
                    } else {
                        this.hideLoadingView();
                    }
                } else {
                    this.hideLoadingView();
                }
            } else {
                this.hideLoadingView();
                // Page 1, from refresh or reload, replaces the rows; any later page is appended.
                if (pageNo == 1) {
                    adapter.setmData(data);
                } else {
                    adapter.addAll(data);
                }
            }
            if (refreshLayout != null) {
                refreshLayout.setEnableLoadmore(data.size() >= 20);
                refreshLayout.setAutoLoadMore(data.size() >= 20);
            }
        }else if(ApiResponse.PERMISSION_ERROR_CODE.equals(response.getCode())){
            ToastUtil.show(getContext(), R.string.user_permission_error);
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getContext());
            loginPopupWindow.show(recyclerView);
            pageNo = loadedPageNo;
            this.hideLoadingView();
        }else {
            ToastUtil.show(getActivity(), "我的任务列表获取失败~");
            pageNo = loadedPageNo;
            this.hideLoadingView();
        }
    }

    /**
     * Stops, hides and detaches the overlay, then nulls the field so later calls do nothing.
     */
    private void hideLoadingView() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) rootView.findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    /**
     * Ignored until the first successful reply has built the adapter.
     */
    public void updateItemStatus(String setId, String setStatus) {
        if (adapter != null) {
            adapter.updateItemStatus(setId, setStatus);
        }
    }

    /**
     * Dropping queued messages keeps a late reply from reaching handleTaskList after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoadingView();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }
}

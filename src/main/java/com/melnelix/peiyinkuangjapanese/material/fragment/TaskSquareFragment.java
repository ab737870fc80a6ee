/*
 * Shows a paged two-column grid of tasks that can be claimed, and sends a claim request when an
 * item is clicked. Listing works through requestTasks, which posts pageNo with 20 rows per page.
 * The reply comes to handler as what 1, and handleTaskList then builds, replaces or extends the
 * adapter. Claiming runs claimTask, which stores the clicked position, then requestClaimTask,
 * whose reply arrives as what 2. handleClaimResult then sets that row's setStatus to "1" and
 * redraws only that row.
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
import com.melnelix.peiyinkuangjapanese.material.adapter.TaskSquareRcvAdapter;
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

public class TaskSquareFragment extends ViewPagerFragment {

    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private PageLoadingView loadingView;
    private TaskSquareRcvAdapter adapter;
    /**
     * Routes results by what code: 1 is a list reply, 2 a claim reply, -1 a failure with its code
     * in arg1, and 0 a network error.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case -1: // request failed
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    // pageNo is left as it was here, because the next load-more recomputes it from
                    // loadedPageNo.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 1: // task list loaded
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    handleTaskList(msg.obj.toString());
                    break;
                case 0: // network error
                    ToastUtil.show(R.string.network_error);
                    break;
                case 2: // claim result
                    // Claim replies go to handleClaimResult and never touch the list paging state.
                    handleClaimResult(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Delays the first fetch until the fragment is first visible, and makes it happen only once.
     */
    private boolean firstLoad = true;

    private int pageNo = 1;
    /**
     * Last page whose list reply succeeded; load-more steps from it.
     */
    private int loadedPageNo = 1;
    /**
     * Adapter position of the item being claimed: -1 until the first claim, then overwritten by
     * each new claim.
     */
    private int clickedPosition = -1;

    /**
     * Posts the token, the current time, pageNo and a page size of 20, so pageNo must be set
     * before the call; the reply returns on handler as what 1.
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
                    "https://api.dubbing.example/api/app/v1/element/auditTasks",
                    handler, 1, true, getCurrTag());
        } catch (Exception e) {
            // An exception here is only printed, so this path posts nothing to handler.
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses an existing rootView, so setup and listener registration run once per fragment
        // instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_task_square, container, false);
            initView(rootView);
            initListeners();
        }
        return rootView;
    }

    private void initView(View v) {
        // Overlay placed over the list in fl_parent, spinning until a list reply is handled.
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
     * Sends the token, set id and current time through sendPostEncode, so the reply reaches
     * handler as what 2 and not as a list reply.
     */
    private void requestClaimTask(String setId) {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.putString("token", SettingUtil.getUserInfo(MyApplication.x()).getUserToken());
            apiResponse.putString("setId", setId);
            apiResponse.putString("currentTime", GlobalUtil.getCurrentTime());

            HttpUtil.sendPostEncode(
                    apiResponse.buildParams(),
                    "https://api.dubbing.example/api/app/v1/element/getAuditTask",
                    handler, 2, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListeners() {
        refreshLayout.setOnRefreshListener(new f_2() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Steps from the last successful page rather than from pageNo, so a failed
                // load-more that left pageNo ahead still asks for the next unloaded page: with
                // loadedPageNo 2, every attempt asks for page 3.
                pageNo = loadedPageNo + 1;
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
               // Reload always starts over from page 1.
               pageNo=1;
               requestTasks();
            }
        });
    }

    /**
     * Only one position is remembered, so when a second claim starts before the first reply, both
     * replies update the second position.
     */
    private void claimTask(String setId, int position) {
        this.clickedPosition = position;
        requestClaimTask(setId);
        ToastUtil.showLongToast("正请求领取任务...");
    }

    /**
     * Code 0000 records the page as loaded, then creates the adapter or replaces or appends rows.
     * Load-more is enabled only when 20 or more rows came back. Other codes show a message and
     * remove the overlay without changing loadedPageNo.
     */
    private void handleTaskList(String result) {
        LogUtil.e("任务列表:" + result);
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
                this.adapter = new TaskSquareRcvAdapter(getActivity(), data);
                // Each item click hands its set id and adapter position to claimTask.
                adapter.setClickListener((setId, position) -> claimTask(setId, position));
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                recyclerView.setLayoutManager(gridLayoutManager);
                // An empty first page turns the overlay into a no-content message instead of
                // removing it.
                if (data.isEmpty()) {
                    if (loadingView != null) {
                        loadingView.showNoContentView(true, -1, "暂无可领取的任务~");
                    } else {
                        this.hideLoadingView();
                    }
                } else {
                    this.hideLoadingView();
                }
            } else {
                this.hideLoadingView();
                // Page 1 replaces the rows; later pages are appended.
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
        } else if (ApiResponse.PERMISSION_ERROR_CODE.equals(response.getCode())) {
            ToastUtil.show(getContext(), R.string.user_permission_error);
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getContext());
            loginPopupWindow.show(recyclerView);
            this.hideLoadingView();
        } else {
            ToastUtil.show(getActivity(), "任务列表获取失败~");
            this.hideLoadingView();
        }
    }

    /**
     * On code 0000 the row at clickedPosition is changed in place in the adapter's data and only
     * that row is redrawn. Any other code just shows a toast and leaves the row unchanged.
     */
    private void handleClaimResult(String result) {
        LogUtil.e("领取任务:" + result);
        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getCode())) {
            ToastUtil.showToast("成功领取任务!");
            Map<String, Object> stringObjectMap = (Map<String, Object>) adapter.getData().get(clickedPosition);
            stringObjectMap.put("setStatus", "1");
            adapter.notifyItemChanged(clickedPosition);
        } else {
            ToastUtil.show("任务领取失败~");
        }
    }

    /**
     * Stops, hides and detaches the overlay, then nulls it so later calls do nothing.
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
     * Forwards one item's status change, and does nothing before the first list reply has created
     * the adapter.
     */
    public void updateItemStatus(String setId, String setStatus) {
        if (adapter != null) {
            adapter.updateItemStatus(setId, setStatus);
        }
    }

    /**
     * Clearing queued messages keeps late list or claim replies from being handled after
     * destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoadingView();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Fetches the first page only on the first time the fragment becomes visible.
        if (firstLoad && isVisible) {
            requestTasks();
            firstLoad = false;
        }
    }

}

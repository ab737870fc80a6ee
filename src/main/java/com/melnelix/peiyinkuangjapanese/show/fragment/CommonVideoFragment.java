/*
 * Shows a paged two-column grid of videos fetched by POST requests, with pull-to-refresh and
 * load-more. Each request goes through HttpUtil together with the handler, which receives the
 * outcome as message 1, 0 or -1 and passes a success on to handleVideoResponse. pageNo is the
 * shared cursor: first load and refresh set it to 1, load-more raises it before requesting, and
 * the failure branches in the handler and handleVideoResponse lower it again. firstLoadPager adds
 * its loading view to rootView, so onCreateView must have run first.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.show.adapter.CommonVideoListAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.GridItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

import java.util.ArrayList;
import java.util.List;

import v3.ApiResponse;

import y0.RefreshListenerAdapter;

public class CommonVideoFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private CommonVideoListAdapter adapter;
    private View rootView;
    private PageLoadingView loadingView;
    /**
     * Created in a field initializer, so it binds to the Looper of the thread that constructs the
     * fragment. Message 1 carries the response text in obj, 0 is shown as a network error, and -1
     * passes arg1 and the loading view to NetRequestFailManager.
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
                    handleVideoResponse(msg.obj.toString());
                    break;
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    ToastUtil.show(R.string.network_error);
                    // Undoes the increment made by onLoadMore so the next load-more asks for the
                    // same page again; e.g. a failed request for page 3 leaves pageNo at 2, and
                    // page 1 is never lowered.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    break;
                case -1:
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }


        }
    };
    /**
     * 1-based page cursor; handleVideoResponse reads it to choose between replacing the list and
     * appending to it.
     */
    private int pageNo = 1;

    private void refreshFirstPage() {
        pageNo = 1;
        requestVideos();
    }

    public static CommonVideoFragment newInstance() {
        return new CommonVideoFragment();
    }

    /**
     * Sends the current pageNo with a fixed page size of 14, the same number handleVideoResponse
     * uses to decide whether more pages exist. An exception here is only printed and leaves pageNo
     * unchanged.
     */
    private void requestVideos() {
        try {
            String globalAddr = "https://api.dubbing.example/api/app/v1/vshow/oftenVideo";
            ApiResponse rb = new ApiResponse();
            rb.put("token", SettingUtil.getUserToken());
            rb.put("currentTime", GlobalUtil.getCurrentTime());
            rb.putInt("pageno", pageNo);
            rb.putInt("pagerows", 14);

            HttpUtil.sendPostEncodeAndResultDecode(rb.build(), globalAddr, handler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析视频列表
     *
     * @param response 响应数据
     */
    private void handleVideoResponse(String response) {
        // The response can arrive after the fragment is detached, when there is no activity to
        // build the adapter with.
        if (getActivity() == null) {
            return;
        }
        ApiResponse apiResponse = new ApiResponse(response);
        if ("0000".equals(apiResponse.getCode())) {
            List list;
            // A missing list is treated as empty so the empty-state and load-more logic below
            // still run.
            if (apiResponse.getList() == null) {
                list = new ArrayList();
            } else {
                list = apiResponse.getList();
            }
            if (pageNo == 1) {
                // The layout manager and item decoration are set only when the first adapter is
                // built; adding the decoration again on each refresh would stack the spacing.
                if (adapter == null) {
                    adapter = new CommonVideoListAdapter(getActivity(), list);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(14.0F)).drawAll(true));
                    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
                    recyclerView.setLayoutManager(layoutManager);
                    // On an empty first page the loading view stays attached and switches to its
                    // no-content message instead of being removed.
                    if (list.isEmpty() && loadingView != null) {
                        loadingView.showNoContentView(true, -1, "暂无内容~");
                    } else {
                        hideLoading();
                    }
                    recyclerView.setAdapter(adapter);
                } else {
                    hideLoading();
                    adapter.setmData(list);
                }
            } else {
                hideLoading();
                if (adapter != null) {
                    adapter.addAll(list);
                }
            }
            if (refreshLayout != null) {
                // A full page suggests more data: 14 items keep load-more on, while 9 items turn
                // it off so the list stops requesting past the end.
                refreshLayout.setEnableLoadmore(list.size() >= 14);
                refreshLayout.setAutoLoadMore(list.size() >= 14);
            }
        } else {
            ToastUtil.showToast(apiResponse.getMessage());
            if (pageNo > 1) {
                pageNo--;
            }
            hideLoading();
        }
    }

    /**
     * 初始化view
     *
     * @param view view
     */
    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv);
        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                pageNo++;
                requestVideos();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                requestVideos();
            }
        });
        GeneralUtils.setRcvDefaultAnim(recyclerView, false);
    }

    /**
     * Detaches and drops the loading view; afterwards loadingView is null, so later calls do
     * nothing and the empty-state branch has no view left to show.
     */
    @SuppressLint("WrongConstant")
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) rootView.findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * Runs the first request only while isLoad() is false, covering the list with a loading view
     * whose retry action restarts from page 1.
     */
    @Override
    protected boolean firstLoadPager() {
        if (!isLoad()) {
            loadingView = new PageLoadingView(getActivity());
            loadingView.startLoading();
            ((FrameLayout) rootView.findViewById(R.id.fl_parent)).addView(loadingView);
            loadingView.setOnReLoadClickListener(this::refreshFirstPage);
            pageNo = 1;
            requestVideos();
        }
        return true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so initViews and its listeners are set up only once per
        // fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_common_video, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoading();
        // Drops pending responses so the handler does not touch the views of a destroyed fragment.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}

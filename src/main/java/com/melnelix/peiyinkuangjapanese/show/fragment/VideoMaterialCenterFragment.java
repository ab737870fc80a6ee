/*
 * Loads a two-column grid of video search results, 30 per page, narrowed by a labelId argument
 * when one is given. The fragment is built with newInstance. onCreateView inflates the views and
 * sets up the refresh listeners once, and onFragmentInit sends the first request. handler stops
 * the refresh indicators on every message, then passes code 1 or 2 to onVideoResponse, or rolls
 * pageNo back on code 0. onVideoResponse builds the adapter on the first page-1 reply, replaces
 * the data on later page-1 replies and appends any other page.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.BaseVideoSearchActivity;
import com.melnelix.peiyinkuangjapanese.show.adapter.SearchListRcvAdapter2;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.GridItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;

import java.util.List;

import network.ApiResponse;

import y0.f_2;

/**
 * describe：视频基地
 **/
public class VideoMaterialCenterFragment extends ViewPagerFragment {
    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private SearchListRcvAdapter2 adapter;
    /**
     * 1-based page index; load-more raises it before the request, and a failure lowers it so the
     * next load-more asks for the same page again.
     */
    private int pageNo = 1;
    /**
     * Sent as the "type" field and handed to the adapter on every reply.
     */
    private String type = "video";
    private LoadingMoreDialog2 loadingDialog;

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    /**
     * requestVideoList reads labelId from these arguments; an empty or missing labelId sends no
     * label filter.
     */
    public static VideoMaterialCenterFragment newInstance(String typeId, String labelId) {
        VideoMaterialCenterFragment fragment = new VideoMaterialCenterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("typeId", typeId);
        bundle.putString("labelId", labelId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initView() {
        recyclerView = rootView.findViewById(R.id.rcv);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // Gives the host activity this refresh layout under index 2, but only when the host is a
        // BaseVideoSearchActivity.
        if (getActivity() instanceof BaseVideoSearchActivity) {
            ((BaseVideoSearchActivity) getActivity()).setRefreshLayout(2, refreshLayout);
        }
    }

    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new f_2() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Raised before the request so the request carries the next page; handler and
                // onVideoResponse undo it on failure.
                pageNo++;
                requestVideoList(1);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                requestVideoList(1);
            }
        });
    }

    /**
     * msw is passed on as the message code; every call shown here passes 1, so replies reach case
     * 1.
     */
    private void requestVideoList(int msw) {
        try {
            ApiResponse jsReq = new ApiResponse();
            jsReq.putInt("pageno", pageNo);
            jsReq.putInt("pagerows", 30);
            jsReq.put("type", type);
            jsReq.put("currentTime", GlobalUtil.getCurrentTime());
            // queryData is 0 for the first page and 1 for any later page.
            if (pageNo == 1) {
                jsReq.put("queryData", 0);
            } else {
                jsReq.put("queryData", 1);
            }
            if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("labelId"))) {
                jsReq.put("labelId", getArguments().getString("labelId"));
            }
            HttpUtil.sendPostEncode(jsReq.toJsonString(), "https://api.app.example/api/app/v3/vshow/search", handler, msw, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingDialog();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The indicators are stopped before dispatch, whatever the message code.
            if (refreshLayout != null) {
                refreshLayout.s();
                refreshLayout.r();
            }

            switch (msg.what) {
                case 0:
                    // Undoes the load-more increment; for example, a failed request for page 3
                    // sets pageNo back to 2, so the next load-more asks for 3 again, while page 1
                    // stays 1.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1:
                    onVideoResponse(msg.obj.toString(), 1);
                    break;
                case 2:
                    onVideoResponse(msg.obj.toString(), 2);
                    break;
            }
        }
    };

    private void onVideoResponse(String result, int msw) {
        ApiResponse apiResponse = new ApiResponse(result);
        if ("0000".equals(apiResponse.getStatus())) {
            List data = apiResponse.getList();
            // An empty or null list only shows a toast; processing continues.
            if (data == null || data.isEmpty()) {
                ToastUtil.showToast("暂无有关视频");
            }
            if (refreshLayout != null && data != null) {
                // Fewer than 30 rows switches load-more off.
                refreshLayout.setEnableLoadmore(data.size() >= 30);
                refreshLayout.setAutoLoadMore(data.size() >= 30);
            }
            if (pageNo == 1) {
                if (adapter == null) {
                    adapter = new SearchListRcvAdapter2(getContext(), data, type);
                    recyclerView.setHasFixedSize(true);
                    GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Header rows take both columns, and all other rows take one.
                            if (adapter.getItemViewType(position) == RcvBaseAdapter.getHeaderType()) {
                                return 2;
                            }
                            return 1;
                        }
                    });
                    recyclerView.setLayoutManager(layoutManager);
                    // The 19dp spacing is converted to pixels, with drawAll(true) passed to the
                    // decoration.
                    recyclerView.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(getContext(), 19)).drawAll(true));
                    recyclerView.setAdapter(adapter);
                } else {
                    // Later page-1 replies reuse the adapter and replace its data.
                    adapter.setListType(type);
                    adapter.setmData(data);
                }
            } else {
                // Later pages are appended only when an adapter already exists.
                if (adapter != null) {
                    adapter.setListType(type);
                    adapter.addAll(data);
                }
            }
            if (adapter != null && data != null) {
                // Passes true when the page held fewer than 30 rows.
                adapter.showBottomView(data.size() < 30);
            }
        } else {
            // A non-success status rolls back the page the same way as code 0.
            if (pageNo > 1) {
                pageNo--;
            }
            ToastUtil.showToast(R.string.network_error);
        }

    }

    public void scrollToTop() {
        // Does nothing before the view has been created.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView comes from ViewPagerFragment and caches the tree, so views and listeners are
        // set up only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_video_material_center, container, false);
            initView();
            initRefresh();
        }
        return rootView;
    }

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        // The first page is requested from this hook, not from onCreateView.
        requestVideoList(1);
    }
}

/*
 * Shows one category's dubbing works as a paged two-column grid that loads when its tab becomes
 * visible. typeId comes from the arguments set by newInstance. setUserVisibleHint or onStart
 * starts a load from page 1, and fetchDubList posts the request with pageNo and a page size of 20.
 * The handler passes the JSON reply to handleListResponse, which replaces or appends to the
 * adapter's data. Pull-to-refresh resets pageNo to 1 and load-more advances it; the loading view
 * overlays fl_parent until the first reply.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.show.adapter.UserNewDubListRcvAdapter2;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.GridItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

import java.util.ArrayList;
import java.util.List;

import network.ApiResponse;

import refresh.RefreshCallback;

public class UserNewDubListChildFragment extends BaseFragment {

    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private UserNewDubListRcvAdapter2 adapter;
    private PageLoadingView loadingView;
    /**
     * Set when the tab becomes visible but the load could not start at once; onStart consumes it.
     */
    private boolean needsLoad;
    private FrameLayout parentLayout;

    /**
     * Code 1 carries the reply JSON in obj. Code 0 is a network error. Code -1 passes the loading
     * view and arg1 to NetRequestFailManager and leaves the overlay in place. Codes 0 and 1 both
     * call s() and r() on the refresh layout before anything else.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    hideLoadingView();
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 1:
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    handleListResponse(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Holds "-1" until onCreate reads the arguments, and setUserVisibleHint treats that value as
     * not ready yet. An empty typeId means the request is sent without a typeId field.
     */
    private String typeId = "-1";
    private int   pageNo = 1;

    /**
     * The fetch is posted 300 ms later instead of sent at once; onDestroy's
     * removeCallbacksAndMessages cancels it if the fragment goes away first.
     */
    private void reloadFromFirstPage() {
        pageNo = 1;
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchDubList();
                }
            }, 300);
        } else {
            fetchDubList();
        }
    }

    /**
     * Passes typeId through the arguments Bundle so onCreate can read it back, also when the
     * system recreates the fragment.
     */
    public static UserNewDubListChildFragment newInstance(String typeId) {
        UserNewDubListChildFragment fragment = new UserNewDubListChildFragment();
        Bundle bundle = new Bundle();
        bundle.putString("typeId", typeId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.rcv);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        parentLayout = rootView.findViewById(R.id.fl_parent);
        refreshLayout.setFloatRefresh(true);
    }

    /**
     * Requests page pageNo with 20 rows per page, and the reply comes back to the handler as code
     * 1. An exception while building the request is only printed, so no message reaches the
     * handler.
     */
    private void fetchDubList() {
        try {
            ApiResponse request = new ApiResponse();
            if (!TextUtils.isEmpty(typeId)) request.put("typeId", typeId);
            request.put("currentTime", GlobalUtil.getCurrentTime());
            request.putInt("pageno", pageNo);
            request.putInt("pagerows", 20);
            HttpUtil.sendPostEncodeAndResultDecode(request.buildParams(), "https://api.app.example/api/app/v1/vshow/dubShowList", handler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleListResponse(String json) {
        if (getContext() == null){
            return;
        }
        ApiResponse response = new ApiResponse(json);
        if ("0000".equals(response.getCode())) {
            List list;
            if (response.getList() == null) {
                list = new ArrayList<>();
            } else {
                list = response.getList();
            }
            // pageNo decides between replacing and appending. Page 1 (first load, refresh or
            // reload click) replaces the data, and any later page appends to the existing adapter.
            if (pageNo == 1) {
                // adapter is null on the first reply and again after onDestroyView, so the layout
                // manager, decoration and adapter are set up once per view.
                if (adapter == null) {
                    adapter = new UserNewDubListRcvAdapter2(getContext(), list);
                    GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
                    layoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setHasFixedSize(true);
                    GridItemDecoration decoration = new GridItemDecoration(DensityUtil.dip2px(getContext(), 19))
                          .drawFirstColBefore(true)
                          .drawLastColAfter(true)
                          .drawLastRowAfter(true);
                    recyclerView.addItemDecoration(decoration);
                    recyclerView.setAdapter(adapter);
                    // An empty first page keeps the overlay but switches it to its no-content
                    // state.
                    if (list.isEmpty()) {
                        if (loadingView != null) {
                            loadingView.showNoContentView(true, -1, "暂无作品");
                        } else {
                            hideLoadingView();
                        }
                    } else {
                        hideLoadingView();
                    }
                } else {
                    adapter.setmData(list);
                    hideLoadingView();
                }
            } else {
                // If the view was destroyed meanwhile, the adapter is null and the page is
                // dropped.
                if (adapter != null) {
                    adapter.addAll(list);
                }
            }
            if (refreshLayout != null) {
                // A full page means more may follow. Example: 20 rows enables both load-more and
                // auto-load; 13 rows disables both, so scrolling asks for no further page.
                refreshLayout.setEnableLoadmore(list.size() >= 20);
                refreshLayout.setAutoLoadMore(list.size() >= 20);
            }
        } else {
            ToastUtil.showToast(R.string.data_load_error);
            hideLoadingView();
        }
    }

    private void bindRefreshListener() {
        refreshLayout.setOnRefreshListener(new RefreshCallback() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Incremented before the request, so handleListResponse sees a page above 1 and
                // appends.
                pageNo += 1;
                fetchDubList();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                fetchDubList();
            }
        });
    }

    /**
     * Each call creates a new overlay and replaces the field. Its reload button restarts at page 1
     * without the 300 ms delay.
     */
    private void showLoadingView() {
        if (getContext() == null){
            return;
        }
        try {
            loadingView = new PageLoadingView(getContext());
            loadingView.startLoading();
            parentLayout.addView(loadingView);
            loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
                @Override
                public void click() {
                    pageNo = 1;
                    fetchDubList();
                }
            });
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
    }

    @SuppressLint("WrongConstant")
    private void hideLoadingView() {
        if (getContext() == null){
            return;
        }
        // A null field means no overlay is showing, so repeated calls do nothing.
        if (loadingView != null) {
            parentLayout.removeView(loadingView);
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered after the view exists, because initView must already have found
        // refreshLayout.
        bindRefreshListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            typeId = getArguments().getString("typeId", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_past_dub_host_child, container, false);
        initView(root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoadingView();
        // Drops any pending delayed fetch and undelivered replies, so nothing is handled after
        // destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the adapter makes the next page-1 reply rebuild the grid for the new view
        // instead of updating one bound to the old RecyclerView.
        adapter = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Handles a visibility change that came before typeId was read or while the adapter
        // already existed. The flag is cleared first so each change loads only once.
        if (needsLoad) {
            needsLoad = false;
            showLoadingView();
            reloadFromFirstPage();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            needsLoad = true;
            // Loads at once only when typeId has been read and no adapter exists yet. Otherwise
            // needsLoad stays true, and the next onStart shows the overlay and reloads from page
            // 1.
            if (!typeId.equals("-1") && adapter == null) {
                needsLoad = false;
                showLoadingView();
                reloadFromFirstPage();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}

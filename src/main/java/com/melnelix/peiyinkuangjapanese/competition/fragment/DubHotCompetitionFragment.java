/*
 * Shows a paged list of hot dubbing competitions with pull-to-refresh and load-more.
 * onFragmentInit adds a loading view over the list and sends the first request.
 * requestCompetitionList posts the page number and a page size of 15, and replies come back as
 * messages to messageHandler. handleListResponse either builds or replaces the adapter for page 1
 * or appends later pages, then turns load-more on or off. The shared pageNo is reset by refresh,
 * raised by load-more before the request, and lowered again on any failure so the same page is
 * asked for next time.
 */
package com.melnelix.peiyinkuangjapanese.competition.fragment;

import android.annotation.SuppressLint;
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

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.competition.adapter.HotCompetitionRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import network.ApiResponse;

import listener.RefreshListenerAdapter;

public class DubHotCompetitionFragment extends ViewPagerFragment {

    private HotCompetitionRcvAdapter adapter;

    private PageLoadingView loadingView;

    private RecyclerView recyclerView;

    private TwinklingRefreshLayout refreshLayout;


    /**
     * Every reply reaches this handler; the two refreshLayout calls run before the switch whatever
     * the outcome, and msg.what picks a network-error toast (0), a parsed list (1) or a failure
     * handed to NetRequestFailManager (-1).
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (refreshLayout != null) {
                refreshLayout.s();
                refreshLayout.r();
            }
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1:
                    handleListResponse(msg.obj.toString());
                    break;
                case -1:
                    // Rolls back the load-more increment but never below 1: if load-more raised
                    // pageNo from 2 to 3 and this fails, it returns to 2, so the next load-more
                    // asks for page 3 again.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };

    /**
     * Current page, starting at 1; page 1 means replace the list and any higher page means append.
     */
    private int pageNo = 1;

    public static DubHotCompetitionFragment newInstance() {
        DubHotCompetitionFragment fragment = new DubHotCompetitionFragment();
        return fragment;
    }


    /**
     * 获取比赛列表请求接口
     */
    private void requestCompetitionList() {
        try {
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserToken());
            request.put("currentTime", GlobalUtil.getCurrentTime());
            request.put("type", "hot");
            request.putInt("pageno", pageNo);
            // The 15 here must match the checks that enable load-more in handleListResponse.
            request.putInt("pagerows", 15);
            // The value 1 passed here is the msg.what a successful reply carries, which routes it
            // to handleListResponse.
            HttpUtil.sendPostEncode(request.encode(),
                    "https://api.dubbing-app.example/api/app/v1/dubCompetition/competitionList",
                    messageHandler,
                    1,
                    true,
                    getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and reused, so the refresh listener is attached only
        // once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dub_hot_competition, container, false);
            initView(rootView);

            setRefreshListener();
        }
        return rootView;
    }

    private void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.rcv);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeLoadingView();
    }

    /**
     * 解析比赛列表
     */
    private void handleListResponse(String result) {
        // If the fragment is no longer attached to an activity, the reply is dropped.
        if (getActivity() == null) {
            return;
        }
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            List list;
            // A null data field is treated as an empty list so the size checks below still work.
            if (response.getData() == null) {
                list = new ArrayList<>();
            } else {
                list = response.getData();
            }

            if (pageNo == 1) {
                if (adapter == null) {
                    adapter = new HotCompetitionRcvAdapter(getContext(), list);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setmData(list);
                }
                // An empty first page shows the no-content state on the loading view if it is
                // still present.
                if (list.size() == 0) {
                    if (loadingView != null) {
                        loadingView.showNoContentView(true, -1, "");
                    } else {
                        removeLoadingView();
                    }
                } else {
                    removeLoadingView();
                }
            } else {
                // Later pages are only appended if the adapter was already created by a first-page
                // reply.
                if (adapter != null) {
                    adapter.addAll(list);
                }
            }
            if (refreshLayout != null) {
                // A full page of 15 keeps load-more on; a short page, such as 9 items, means no
                // more pages, so it is turned off.
                refreshLayout.setEnableLoadmore(list.size() >= 15);
                refreshLayout.setAutoLoadMore(list.size() >= 15);
            }
        } else if (ApiResponse.CODE_LOGIN.equals(response.getCode())) {
            // A login-required code undoes the page increment and shows the login popup anchored
            // to the list.
            if (pageNo > 1) pageNo--;
            new LoginPopupWindow(getContext()).show(recyclerView);
        } else {
            if (pageNo > 1) pageNo--;
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * 设置刷新与加载更多监听
     */
    private void setRefreshListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            //上拉加载更多
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The increment comes before the request because handleListResponse reads pageNo
                // to choose between appending and replacing.
                pageNo++;
                requestCompetitionList();
            }

            //下拉刷新
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                requestCompetitionList();
            }
        });
    }


    @SuppressLint("WrongConstant")
    private void removeLoadingView() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            // fl_parent is the container that onFragmentInit added the loading view to.
            FrameLayout frameLayout = rootView.findViewById(R.id.fl_parent);
            frameLayout.removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        if (getContext() == null) {
            return;
        }
        if (rootView != null) {
            loadingView = new PageLoadingView(getContext());
            loadingView.startLoading();
            // Retry re-sends the request with whatever pageNo currently holds.
            loadingView.setOnReLoadClickListener(() -> requestCompetitionList());
            FrameLayout frameLayout = rootView.findViewById(R.id.fl_parent);
            frameLayout.addView(loadingView);
        }
        // The request is sent even when rootView is null and no loading view was added.
        requestCompetitionList();
    }
}

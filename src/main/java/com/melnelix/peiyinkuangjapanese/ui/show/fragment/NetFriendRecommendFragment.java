/*
 * Shows a two-column grid of recommended user dubbing items with pull-to-refresh and paged
 * load-more. The first request is sent only the first time the fragment becomes visible. Each
 * request posts a JSON body with the page number and size through HttpUtil, and the result comes
 * back to the handler. The handler closes the refresh indicators and passes successful responses
 * to setData. setData either builds the grid, replaces its data for page 1, or appends later
 * pages, and turns load-more on or off based on the page size.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.NetFriendRecommendAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.GridItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;

import java.util.ArrayList;
import java.util.List;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/**
 * 网友配音推荐标签主页
 */
public class NetFriendRecommendFragment extends ViewPagerFragment
{
    private static final int USER_RECOMMEND_DUB_LIST = 1;
    /**
     * Rows requested per page; a response with fewer rows than this is treated as the last page.
     */
    private static final int PAGE_ROWS = 24;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView rcv;
    private NetFriendRecommendAdapter adapter;
    /**
     * Page index starting at 1, raised before a load-more request and lowered again when that
     * request fails.
     */
    private int currentPage = 1;
    /**
     * Makes the first-visible request happen once; later loads come only from refresh or
     * load-more.
     */
    private boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused, so recreating the view does not inflate it again
        // or register the listeners twice.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_net_friend_rcd, container, false);
            setView(rootView);
            setListener();
        }
        return rootView;
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (isFirst && isVisible)
        {
            sendRequest();
            isFirst = false;
        }
    }

    private void setView(View v) {
        rcv = v.findViewById(R.id.rcv);
        // With clipToPadding off, the 8dp top padding leaves a gap above the first row while items
        // still scroll through it.
        rcv.setClipToPadding(false);
        rcv.setPadding(0, DensityUtil.dip2px(getContext(), 8.0F), 0, 0);
        refreshLayout = v.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
    }

    private void setListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter()
        {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                currentPage++;
                sendRequest();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Going back to page 1 makes setData replace the list instead of appending to it.
                currentPage =1;
                sendRequest();
            }
        });
    }
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case -1:
                case 0:
                    // Undoes the optimistic increment. For example, a failed load of page 3 leaves
                    // currentPage at 2, so the next load-more asks for page 3 again.
                    if (currentPage > 1) currentPage--;
                    // finish the refresh and load-more indicators
                    if(refreshLayout!=null){
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1:
                    if(refreshLayout!=null){
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // The response body arrives as msg.obj and is read as a JSON string.
                    setData(msg.obj.toString());
                    break;
            }
        }
    };
    private void sendRequest() {
        try {
            JsonStore js = new JsonStore();
            String token = SettingUtil.getUserToken();
            // The token is added only when the user has one, so the request can also be sent
            // without it.
            if(!TextUtils.isEmpty(token)){
                js.putPojo("token", token);
            }
            js.putPojo("currentTime", GlobalUtil.getCurrentTime());
            js.putPageValue("pageno", currentPage);
            js.putPageValue("pagerows", PAGE_ROWS);
            HttpUtil.sendPostEncodeAndResultDecode(js.toJson(), "https://api.dubbing.example/api/app/v1/vshow/userRecommendDubList",
                    handler, USER_RECOMMEND_DUB_LIST, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void setData(String data){
        // If the response arrives after the fragment has detached, it is dropped.
        if (getContext()==null) return;
        JsonStore js = new JsonStore(data);
        // Only the return code "0000" counts as success; a missing output list is treated as an
        // empty page.
        if("0000".equals(js.getRtCode())){
            List users = js.getOutList() == null ? new ArrayList<>() : js.getOutList();
            // The grid is first created on whichever successful response comes first. After that,
            // page 1 replaces the data and later pages are appended.
            if(currentPage == 1 || adapter == null){
                if(adapter==null){
                    adapter = new NetFriendRecommendAdapter(getContext(), users);
                    GridLayoutManager gridLayout = new GridLayoutManager(getContext(), 2);
                    gridLayout.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
                    rcv.setLayoutManager(gridLayout);
                    rcv.setHasFixedSize(true);
                    // Adds 19dp spacing between cells, including outside the first column, the
                    // last column and the last row.
                    rcv.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(getContext(), 19.0F)).drawFirstColBefore(true).drawLastColAfter(true).drawLastRowAfter(true));
                    rcv.setAdapter(adapter);
                }else{
                    adapter.setmData(users);
                }
            }else{
                adapter.addAll(users);
            }
            // For example, 24 rows keeps load-more and auto-load on, while 10 rows marks the end
            // of the list.
            refreshLayout.setEnableLoadmore(users.size()>=PAGE_ROWS);
            refreshLayout.setAutoLoadMore(users.size()>=PAGE_ROWS);
        }else{
            // A failed return code rolls back the page the same way a network failure does.
            if (currentPage > 1) currentPage--;
            ToastUtil.showToast(R.string.data_load_error);
        }
    }

    public static NetFriendRecommendFragment newInstance() {
        return new NetFriendRecommendFragment();
    }
}

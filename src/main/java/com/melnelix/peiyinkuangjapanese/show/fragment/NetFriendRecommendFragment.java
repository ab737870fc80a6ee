/*
 * Shows user-recommended dubbing works in a two-column grid, 24 per page, with pull-to-refresh and
 * load-more. requestRecommendList posts the request, and the reply returns to the handler with
 * code 1. The handler passes it to onRecommendResponse, which builds the adapter once, replaces
 * the data on page 1 and appends later pages. pageNo is shared: load-more raises it first, and a
 * failed reply lowers it again. The first request waits until the fragment first becomes visible.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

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
import com.melnelix.peiyinkuangjapanese.show.adapter.NetFriendRecommendAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.GridItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.ApiResponse;

import refresh.RefreshListenerAdapter;

public class NetFriendRecommendFragment extends ViewPagerFragment {
    private RecyclerView recyclerView;
    private NetFriendRecommendAdapter adapter;
    private TwinklingRefreshLayout refreshLayout;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The request asks for failures as -1, handled with 0.
            switch (msg.what) {
                case 1://网友推荐
                    if(refreshLayout != null){
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    // The body is parsed directly and the refresh layout is reset just above; the
                    // parsing is left to onRecommendResponse.
                    onRecommendResponse(msg.obj.toString());
                    break;
                case -1:
                case 0://网络断开
                    // A failed load-more is undone so the next swipe asks for the same page again,
                    // e.g. 3 back to 2; page 1 is never lowered.
                    if(pageNo > 1) pageNo --;
                    if(refreshLayout != null){
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    ToastUtil.showToast(R.string.network_error);
                    break;
            }
        }
    };

    //页码
    private int pageNo = 1;

    public static NetFriendRecommendFragment newInstance() {
        return new NetFriendRecommendFragment();
    }

    //网络请求
    private void requestRecommendList(){
        try {
            ApiResponse response = new ApiResponse();
            String token = SettingUtil.getUserToken() ;
            if(!TextUtils.isEmpty(token)) {
                response.putString("token", token) ;
            }
            //当前时间
            response.putString("currentTime", GlobalUtil.getCurrentTime());
            response.putInt("pageno", pageNo);
            // 24 rows per page, the same count onRecommendResponse compares against to decide
            // whether more pages may exist.
            response.putInt("pagerows", 24);
            HttpUtil.sendPostEncodeAndResultDecode(response.buildParams(), "https://api.dubbing.example/api/app/v1/vshow/userRecommendDubList", handler, 1,true,getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //网友推荐解析
    private void onRecommendResponse(String object) {
        if(getContext() == null) return;
        ApiResponse result = new ApiResponse(object);
        if("0000".equals(result.getCode())){
            List<Map<String, Object>> playlist = result.getList();
            if(playlist == null)
                playlist = new ArrayList<Map<String, Object>>();
            // The null check also covers a later page arriving before any adapter exists; in that
            // case the adapter is built from that page.
            if(pageNo == 1 || adapter == null){
                if(adapter ==null){
                    adapter = new NetFriendRecommendAdapter(getContext(), playlist);
                    GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
                    layoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setHasFixedSize(true);
                    // 19dp gaps between cells, with extra gaps before the first column, after the
                    // last column and after the last row.
                    recyclerView.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(getContext(),19)).drawFirstColBefore(true).drawLastColAfter(true).drawLastRowAfter(true));
                    recyclerView.setAdapter(adapter);
                } else adapter.setmData(playlist);
            } else adapter.addAll(playlist);

            // Example: 24 rows keep load-more on, while 10 rows mark the last page; refreshLayout
            // is used without a null check here.
            refreshLayout.setEnableLoadmore(playlist.size() >= 24);
            refreshLayout.setAutoLoadMore(playlist.size() >= 24);
        } else {
            // A non-"0000" code rolls back the page the same way a network failure does.
            if(pageNo > 1) pageNo --;
            ToastUtil.showToast(R.string.data_load_error);
        }
    }

    private void initListeners(){
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter(){
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is raised before the request, because requestRecommendList reads pageNo
                // when it builds its parameters.
                pageNo ++;
                requestRecommendList();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                requestRecommendList();
            }
        });
    }

    private void initView(View contentView) {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rcv);
        // The 8dp top padding is not clipped, so the grid can scroll up through the gap.
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(0, DensityUtil.dip2px(getContext(),8), 0, 0);
        refreshLayout = (TwinklingRefreshLayout) contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is reused across onCreateView calls, so the views and listeners are set up only
        // once.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_net_friend_rcd,container, false);
            initView(rootView);
            initListeners();
        }
        return rootView;
    }

    //Lazy
    private boolean isFirstLoad = true;
    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // The first time the fragment becomes visible starts the only request made here; after
        // that, only refresh and load-more fetch.
        if(isFirstLoad && isVisible) {
            requestRecommendList();
            isFirstLoad = false;
        }
    }
}

/*
 * Shows a paged list of dubbing works from the server, with pull-to-refresh, load-more and a
 * follow button on each row. requestDubList posts a request whose reply comes back to the shared
 * handler. The handler passes list replies to onDubListResponse, which builds the adapter on the
 * first page, replaces the data on later refreshes and appends on load-more. pageNo and
 * loadingMore are shared state: load-more raises the page before the request, and revertLoadMore
 * lowers it again when that request fails. The first request waits until the fragment first
 * becomes visible, and the loading view is removed once data arrive.
 */
package com.melnelix.peiyinkuangjapanese.show.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.ActionRequests;
import com.melnelix.peiyinkuangjapanese.show.adapter.MasterDubRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import listener.OnDubClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.ApiResponse;

import refresh.RefreshListenerAdapter;

public class MasterWorksFragment extends ViewPagerFragment{
    private RecyclerView recyclerView;
    private MasterDubRcvAdapter adapter;
    private TwinklingRefreshLayout refreshLayout;
    private PageLoadingView loadingView;
    private int selectedPosition;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment; every network and follow reply lands here.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Runs s() and r() on the refresh layout for every message kind before the switch,
            // whatever the outcome.
            if(refreshLayout != null){
                refreshLayout.s();
                refreshLayout.r();
            }
            switch (msg.what) {
                // 1 is the code requestDubList hands to HttpUtil; a null body is treated like a
                // failed load, and the page is rolled back.
                case 1://大神配音
                    if(msg.obj != null){
                        onDubListResponse(msg.obj.toString());
                    } else {
                        revertLoadMore();
                        ToastUtil.showToast(R.string.data_load_error);
                    }
                    break;
                case 0://网络断开
                    revertLoadMore();
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case -1:
                    revertLoadMore();
                    // loadingView may already be null here, because hideLoading clears it after
                    // the first successful page.
                    new NetRequestFailManager(loadingView,msg.arg1);
                    break;
                case 7:	//关注或取消关注刷新界面
                    // 7 is the code passed to followUser from the row click listener, which also
                    // stored selectedPosition for this reply.
                    ApiResponse result = new ApiResponse(msg.obj.toString());
                    if("0000".equals(result.getCode())){
                        Map<String, Object> map = adapter.getData().get(selectedPosition);
                        String isFollow = String.valueOf(map.get("isFollow"));
                        // Flips the row's stored flag between "0" and "1"; any other value is left
                        // as it is.
                        if("0".equals(isFollow)){
                            map.put("isFollow", "1");
                        } else if("1".equals(isFollow)){
                            map.put("isFollow", "0");
                        }
                        // Returns null for a row that is not laid out, and then only the map entry
                        // is changed.
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(selectedPosition);

                        if(viewHolder instanceof MasterDubRcvAdapter.ViewHolder){
                            MasterDubRcvAdapter.ViewHolder holder = (MasterDubRcvAdapter.ViewHolder) viewHolder;
                            // isFollow still holds the value read before the flip, so the label is
                            // chosen from the old state.
                            if("0".equals(isFollow)){
                                holder.follow.setText("+关注");
                                holder.follow.setBackgroundResource(R.drawable.bg_radius50_mainpink);
                            } else if("1".equals(isFollow)){
                                holder.follow.setText("已关注");
                                holder.follow.setBackgroundResource(R.drawable.bg_radius50_gray_d1d2d8);
                            }
                        }
                    } else if(ApiResponse.CODE_PERMISSION_ERROR.equals(result.getCode())){
                        ToastUtil.show(getActivity(), R.string.user_permission_error);
                    }

                    break;
            }
        }
    };

    //页码
    private int pageNo = 1;
    /**
     * True only between a load-more request and its reply; it lets revertLoadMore tell a failed
     * load-more from a failed refresh.
     */
    private boolean loadingMore;

    /**
     * Example: a load-more raises pageNo from 2 to 3, the reply fails, and pageNo returns to 2, so
     * the next swipe asks for page 3 again; a failed refresh leaves pageNo alone.
     */
    private void revertLoadMore(){
        if(loadingMore){
            if(pageNo > 1) pageNo--;
            loadingMore = false;
        }
    }

    public MasterWorksFragment() {}

    private void initView(View contentView) {
        // The loading view sits over the list inside fl_parent and spins from the start until
        // hideLoading removes it.
        loadingView = new PageLoadingView(getContext());
        loadingView.startLoading();
        ((FrameLayout)contentView.findViewById(R.id.fl_parent)).addView(loadingView);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.rcv);
        refreshLayout = (TwinklingRefreshLayout) contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
    }

    private void initListeners() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter(){
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is raised before the request, because requestDubList reads pageNo when
                // it builds its parameters.
                pageNo ++;
                loadingMore = true;
                requestDubList();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                requestDubList();
            }
        });

        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                // The reload button restarts from the first page, just like pull-to-refresh.
                pageNo = 1;
                requestDubList();
            }
        });
    }

    //网络请求
    private void requestDubList() {
        try {
            ApiResponse response = new ApiResponse();
            response.putInt("pageno", pageNo);
            // 14 rows per page; onDubListResponse uses the same 14 to decide whether another page
            // may exist.
            response.putInt("pagerows", 14);
            String token = SettingUtil.getUserToken();
            // The token is sent only when the user is logged in.
            if(!TextUtils.isEmpty(token)) response.putString("token", token);
            //当前时间
            response.putString("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeAndResultDecode(response.buildParams() , "https://api.dubbing.example/api/app/v1/vshow/selectHotDubList"  , handler , 1,true,getCurrTag());
        } catch (Exception e) {
            // An exception while building the request is only printed, so no message reaches the
            // handler.
            e.printStackTrace();
        }
    }

    //解析大神配音数据
    private void onDubListResponse(String object) {
        // Returns early once the fragment is detached, because the adapter and layout manager need
        // a context.
        if(getContext() == null) return;
        ApiResponse result = new ApiResponse(object);
        if("0000".equals(result.getCode())){
            loadingMore = false;
            List<Map<String, Object>> voicelist = result.getList();
            if(voicelist == null)
                voicelist = new ArrayList<Map<String, Object>>();
            // On page 1, the first reply sets up the adapter, layout manager and spacing once, and
            // later page-1 replies only replace the data; any other page is appended.
            if(pageNo == 1){
                if(adapter ==null){
                    adapter = new MasterDubRcvAdapter(getContext() ,voicelist);
                    adapter.setListener(new OnDubClickListener(){
                        @Override
                        public void onClick(String id, int position) {
                            // A user who is not logged in gets the login popup, and a click on the
                            // user's own id sends nothing.
                            if(TextUtils.isEmpty(SettingUtil.getUserToken())){
                                new LoginPopupWindow(getContext()).show(recyclerView);
                            }else if(!id.equals(SettingUtil.getUserId())){
                                selectedPosition = position;
                                ActionRequests.followUser(handler, id, 7);
                            }
                        }
                    });
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(),14), false, true));
                    }
                    recyclerView.setAdapter(adapter);
                    // An empty first page keeps the loading view and turns it into the no-content
                    // view instead of removing it.
                    if(voicelist.isEmpty()){
                        //暂无作品
                        if(loadingView != null) loadingView.showNoContentView(true,-1,"暂无作品");
                        else hideLoading();
                    }else hideLoading();
                } else {
                    adapter.setmData(voicelist);
                    hideLoading();
                }
            } else {
                adapter.addAll(voicelist);
                hideLoading();
            }

            if(refreshLayout != null) {
                // Example: a page of 14 rows keeps load-more on; a page of 9 is taken as the last
                // one and turns it off.
                refreshLayout.setEnableLoadmore(voicelist.size() >= 14);
                refreshLayout.setAutoLoadMore(voicelist.size() >= 14);
            }
        } else {
            // Any code other than "0000" rolls back a load-more and shows the error state on the
            // loading view, if it still exists.
            revertLoadMore();
            if(loadingView != null) loadingView.setNetLoadError();
        }
    }

    //隐藏加载动画
    private void hideLoading(){
        // Setting loadingView to null marks loading as finished, so later calls do nothing; it
        // needs getView(), so it must run while the view exists.
        if(loadingView != null){
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) getView().findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView comes from ViewPagerFragment and is kept across calls, so inflation, view setup
        // and listeners happen only once.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_master_works,container,false);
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
        // isFirstLoad makes the first becoming-visible trigger the only request started here;
        // after that, only refresh and load-more fetch.
        if(isFirstLoad && isVisible) {
            requestDubList();
            isFirstLoad = false;
        }
    }
}

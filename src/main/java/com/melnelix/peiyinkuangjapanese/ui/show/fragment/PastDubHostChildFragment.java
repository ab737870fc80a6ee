/*
 * Shows one month's past hot dub list as a two-column grid with pull-to-refresh and load-more;
 * each month tab holds one instance. The month number arrives as an argument and is sent with
 * every request. The first load starts when the tab is marked visible, either at once from
 * setUserVisibleHint or later in onStart through the isCanVisible flag, and is posted 300 ms after
 * a PageLoadingView is put into fl_parent. Replies come back through the handler, which ends the
 * refresh animations and passes the body to setData. There the adapter is built, replaced or
 * appended to depending on currentPage.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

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
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.NetFriendRecommendAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.GridItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class PastDubHostChildFragment extends BaseFragment {
    /**
     * 历史热配 获取视频列表
     */
    private static final int PAST_HOT_DUB_LIST = 1;
    /**
     * -1 means the arguments have not been read yet, and it blocks the immediate load in
     * setUserVisibleHint.
     */
    private int monthIden = -1;
    private static final String MONTH_IDEN = "monthIden";
    /**
     * The success, what 0 and what -1 paths call refreshLayout.finishRefreshing() and finishLoadmore(). what -1 passes
     * arg1 to NetRequestFailManager.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Both the refresh and the load-more animation are ended, since the reply may come
                // from either gesture.
                case PAST_HOT_DUB_LIST:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    setData(msg.obj.toString());
                    break;
                // Failure with what 0 ends the animations, removes the loading view and shows a
                // network error toast.
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    stopPageLoading();
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // Lower the page raised by onLoadMore so the next load-more asks for the same
                    // page.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    break;
            }
        }
    };
    /**
     * 1-based page number sent as pageno; reset to 1 on refresh, reload and every first load, and
     * raised by load-more.
     */
    private int currentPage = 1;
    /**
     * A reply with at least this many rows keeps load-more enabled.
     */
    private static final int PAGE_ROWS = 20;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView rcv;
    private NetFriendRecommendAdapter adapter;
    private PageLoadingView loadingView;
    private FrameLayout fl_parent;
    /**
     * Set when the fragment is marked visible but the load could not start in setUserVisibleHint;
     * onStart clears it and runs the load once.
     */
    private boolean isCanVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The default 1 applies only when arguments exist without the key; with no arguments
            // monthIden stays -1.
            monthIden = getArguments().getInt(MONTH_IDEN, 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_past_dub_host_child, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        rcv = rootView.findViewById(R.id.rcv);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        fl_parent = rootView.findViewById(R.id.fl_parent);
        refreshLayout.setFloatRefresh(true);
    }

    public static PastDubHostChildFragment newInstance(int monthIden) {
        PastDubHostChildFragment fragment = new PastDubHostChildFragment();
        Bundle args = new Bundle();
        args.putInt(MONTH_IDEN, monthIden);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The refresh listener is attached here, after onCreateView has set refreshLayout through
        // initView.
        setListener();
    }

    private void setListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Raised before sending; the failure paths lower it again.
                currentPage++;
                sendRequest();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Refresh restarts at page 1, so setData replaces the adapter's data instead of
                // appending.
                currentPage = 1;
                sendRequest();
            }
        });
    }

    /**
     * 请求数据
     */
    private void sendRequest() {
        try {
            JsonStore store = new JsonStore();
            // The token is added only when a non-empty one is stored.
            String userToken = SettingUtil.getUserToken();
            if(!TextUtils.isEmpty(userToken)){
                store.putPojo("token",  userToken);
            }
            store.putPojo("dateIden", "month");
            store.putPojo("monthIden", monthIden);
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPageValue("pageno", currentPage);
            store.putPageValue("PAGE_ROWS", PAGE_ROWS);
            String url = "https://api.dubapp.example/api/app/v1/vshow/pastHotDubList";
            HttpUtil.sendPostEncodeAndResultDecode(store.toJson(), url, handler, PAST_HOT_DUB_LIST, true, getCurrTag());

        } catch (Exception e) {
            e.printStackTrace();
            // When building or sending throws, a load-more page is rolled back and the loading
            // view is removed.
            if (currentPage > 1) {
                currentPage--;
            }
            stopPageLoading();
        }
    }


    private void setData(String jsonStr) {
        // Drops replies that arrive after the fragment has detached.
        if(getContext() == null){
            return;
        }
        JsonStore store = new JsonStore(jsonStr);
        if ("0000".equals(store.getRtCode())) {
            List<Map<String, Object>> list = (store.getOutList() == null) ? (new ArrayList<>()) : (store.getOutList());
            // Page 1 on a fresh view builds the adapter from the reply list and a two-column grid
            // with 19 dp gaps; an empty first page turns the loading view into a no-content
            // message instead of removing it.
            if (currentPage == 1) {
                if (adapter == null) {
                    adapter = new NetFriendRecommendAdapter(getContext(), list);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
                    // 防止item移动
                    gridLayoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
                    rcv.setLayoutManager(gridLayoutManager);
                    rcv.setHasFixedSize(true);
                    // The decoration is added only when the adapter is created, once per view,
                    // because onDestroyView clears adapter.
                    rcv.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(getContext(), 19)).drawFirstColBefore(true).drawLastColAfter(true).drawLastRowAfter(true));
                    rcv.setAdapter(adapter);
                    if(list.isEmpty()){
                        if(loadingView != null){
                            loadingView.showNoContentView(true, -1, "暂无作品");
                        }else {
                            stopPageLoading();
                        }
                    }else {
                        stopPageLoading();
                    }
                } else {
                    // A refresh with an existing adapter replaces its data.
                    if (adapter != null) {
                        adapter.setmData(list);
                    }
                    stopPageLoading();
                }
            } else {
                if (adapter != null) {
                    // Later pages are appended to the rows already shown.
                    adapter.addAll(list);
                }
            }
            if (refreshLayout != null) {
                // Page 3 returning 12 rows turns off both load-more and auto load-more; 20 or more
                // rows keep both on.
                refreshLayout.setEnableLoadmore(list.size() >= PAGE_ROWS);
                refreshLayout.setAutoLoadMore(list.size() >= PAGE_ROWS);
            }
        } else {
            ToastUtil.showToast(R.string.data_load_error);
            // Any code other than "0000" shows an error toast, and a load-more page is rolled back
            // so it is requested again.
            if (currentPage > 1) {
                currentPage--;
            }
            stopPageLoading();
        }
    }

    /**
     * 开启loadingView
     */
    private void startLoadPageView() {
        if(getContext() == null){
            return;
        }
        try {
            // A new view is made for each load because stopPageLoading removes and discards the
            // old one; any exception here is only logged.
            loadingView = new PageLoadingView(getContext());
            loadingView.startLoading();
            fl_parent.addView(loadingView);
            loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
                @Override
                public void click() {
                    // Reload always restarts at page 1.
                    currentPage = 1;
                    sendRequest();
                }
            });
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
    }

    /**
     * 停止pageLoading
     */
    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        if(getContext() == null){
            return;
        }
        if (loadingView != null) {
            // Setting loadingView to null makes later calls do nothing and tells setData no
            // loading view is present.
            fl_parent.removeView(loadingView);
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With adapter cleared, the next page-1 reply rebuilds the grid on the new RecyclerView
        // and setUserVisibleHint can start a fresh load.
        adapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPageLoading();
        if(handler != null){
            // Removes the pending 300 ms request and any queued replies so none reach a destroyed
            // fragment.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs the deferred first load when setUserVisibleHint marked the fragment visible but
        // could not load then; clearing the flag keeps it to one run.
        if(isCanVisible){
            isCanVisible = false;
            startLoadPageView();
            currentPage = 1;
            if(handler != null){
                // The request is posted 300 ms after the loading view is shown.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendRequest();
                    }
                }, 300L);
            }else {
                sendRequest();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            isCanVisible = true;
            // 如果标签有数据而且适配器为空则向服务器请求数据
            if (monthIden != -1 && adapter == null) {
                // Clearing the flag here keeps onStart from loading a second time.
                isCanVisible = false;
                startLoadPageView();
                currentPage = 1;
                if(handler != null){
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendRequest();
                        }
                    }, 300L);
                }else {
                    sendRequest();
                }

            }
        }
        // The superclass is told only after the flag and load are handled.
        super.setUserVisibleHint(isVisibleToUser);
    }
}

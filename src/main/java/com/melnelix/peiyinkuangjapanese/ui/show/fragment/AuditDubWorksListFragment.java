/*
 * Shows a paged, two-column grid of dub works from a server query for unaudited hot dubs, and
 * loads the first page only when the tab first becomes visible. sendRequest posts the page number
 * and page size. The reply reaches the handler, which ends any pull animation and passes the body
 * to setData. setData builds or refills the adapter for page one, appends later pages, and decides
 * whether load-more stays on. currentPage is shared by the pull listeners, the handler and
 * setData: load-more advances it before sending, and each failure path moves it back. A
 * DubHotAuditEvent received on the main thread removes one item by position.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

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

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lzy.imagepicker.view.GridSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.event.DubHotAuditEvent;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.AuditDubWorksRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.ViewPagerFragment;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class AuditDubWorksListFragment extends ViewPagerFragment {

    /**
     * The what value under which a successful reply reaches the handler; 0 and -1 are the other
     * codes the handler reacts to.
     */
    private final static int SELECT_UN_AUDIT_HOT_DUB = 1;

    /**
     * Page size sent to the server and also the full-page test for load-more: a page of 20 rows
     * keeps it on, a page of 7 turns it off.
     */
    private static final int pagerows = 20;

    private RecyclerView rcv;
    private View ll_do_data;

    private TwinklingRefreshLayout refreshLayout;
    private AuditDubWorksRcvAdapter adapter;


    private PageLoadingView loadingView;

    /**
     * Every branch ends both the refresh and load-more animations, so the layout is not left
     * spinning after any reply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SELECT_UN_AUDIT_HOT_DUB:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    setData(msg.obj.toString());
                    break;
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    break;
                case -1:
                    // Load-more raises currentPage before sending, so a failed page is undone
                    // here: a failure on page 3 sets it back to 2, and the next pull asks for 3
                    // again. Page 1 is never lowered.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    // The failure manager gets the overlay, which is null once removed, and the
                    // failure code carried in arg1.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    break;
            }
        }
    };

    /**
     * Page number of the next or in-flight request, starting at 1; refresh resets it and load-more
     * advances it.
     */
    private int currentPage = 1;
    /**
     * Cleared after the first visible load so that later tab switches do not refetch.
     */
    private boolean isFirst = true;


    private void initView(View view) {
        rcv = view.findViewById(R.id.rcv);
        ll_do_data = view.findViewById(R.id.ll_do_data);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
    }

    public static AuditDubWorksListFragment newInstance() {
        AuditDubWorksListFragment fragment = new AuditDubWorksListFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }



    /**
     * Builds the JSON body from the stored token, current time, page number and page size. If
     * building it throws, the error is only printed and no message reaches the handler.
     */
    private void sendRequest() {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPageValue("pageno", currentPage);
            jsonStore.putPageValue("pagerows", pagerows);
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubbing.example/api/app/v1/vshowRim/selectUnauditHotDub", handler, SELECT_UN_AUDIT_HOT_DUB, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData(String data) {
        // A reply can arrive after the fragment has detached, so nothing is touched without a
        // context.
        if (getContext() == null) return;
        JsonStore jsonStore = new JsonStore(data);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            // A missing out list is treated as an empty page so the size checks below still work.
            List<Map<String, Object>> list = jsonStore.getOutList() == null ? new ArrayList<Map<String, Object>>() : jsonStore.getOutList();

            if (currentPage == 1) {
                // The adapter, grid manager and spacing decoration are created only once; item
                // decorations stack, so adding one on each refresh would widen the gaps every
                // time.
                if (adapter == null) {
                    adapter = new AuditDubWorksRcvAdapter(getContext(), list);
                    rcv.setHasFixedSize(true);
                    RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
                    rcv.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtil.dip2px(getContext(),14),true,false));
                    rcv.setLayoutManager(layoutManager);
                    rcv.setAdapter(adapter);
                } else {
                    adapter.setmData(list);
                }
                // An empty first page is shown on the loading overlay while it is still attached;
                // after the overlay is removed, the layout's own empty view is shown instead.
                if (list.size() == 0) {
                    if (loadingView != null){
                        loadingView.showNoContentView(true, -1, "暂未有记录!");
                    }else {
                        ll_do_data.setVisibility(View.VISIBLE);
                    }
                } else {
                    ll_do_data.setVisibility(View.GONE);
                    stopPageLoading();
                }
            } else {
                if (adapter != null)
                    adapter.addAll(list);
            }
            // Load-more stays on only while the last page was full: 20 of 20 rows allows another
            // page, while 19 means the end was reached.
            refreshLayout.setEnableLoadmore(list.size() >= pagerows);
            refreshLayout.setAutoLoadMore(list.size() >= pagerows);
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            if (currentPage > 1) {
                currentPage--;
            }
            ToastUtil.showToast(R.string.user_permission_error);
            LoginPopupWindow permissionPopupWindow = new LoginPopupWindow(getActivity());
            permissionPopupWindow.show(rcv);
            stopPageLoading();
        } else {
            if (currentPage > 1) {
                currentPage--;
            }
            if (loadingView != null)
                loadingView.setNetLoadError();
        }
    }

    private void setListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                currentPage++;
                sendRequest();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                currentPage = 1;
                sendRequest();
            }
        });
    }

    /**
     * @Description 关闭加载动画
     */
    private void stopPageLoading() {
        // Removing the overlay from fl_parent and nulling the field makes later calls no-ops, and
        // it makes setData use ll_do_data for empty results.
        if (loadingView != null && getView() != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout view = getView().findViewById(R.id.fl_parent);
            view.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, which ties the subscription to the
        // fragment's lifetime rather than to its view's.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView and reused, so views are looked up and the refresh
        // listener is set only once per fragment.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_integral_detail, container, false);
            initView(rootView);
            setListener();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPageLoading();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubHotAuditEvent(DubHotAuditEvent event) {
        if (adapter != null) {
            adapter.remove(event.getPosition());
            if (adapter.getData().size() <= 0) {
                ll_do_data.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisibleToUser) {
        super.onFragmentVisibleChange(isVisibleToUser);
        if (getContext() == null) return;
        // Lazy load: the overlay is added over fl_parent and the first request is sent only the
        // first time the tab becomes visible. The request goes out even when no view exists yet to
        // hold the overlay.
        if (isFirst && isVisibleToUser) {
            if (rootView != null) {
                loadingView = new PageLoadingView(getContext());
                loadingView.startLoading();
                // Retry resends with whatever value currentPage has at that moment.
                loadingView.setOnReLoadClickListener(() -> sendRequest());
                FrameLayout view = rootView.findViewById(R.id.fl_parent);
                view.addView(loadingView);
            }
            sendRequest();
            isFirst = false;
        }
    }


}

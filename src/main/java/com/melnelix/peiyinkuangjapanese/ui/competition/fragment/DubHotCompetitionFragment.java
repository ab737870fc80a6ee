/*
 * Lists hot competitions in a vertical list, loading the competitionList endpoint with type hot,
 * 15 rows per page. When ViewPagerFragment calls onFragmentInit, a PageLoadingView covers
 * fl_parent and page 1 is requested. Pull-to-refresh resets currentPage to 1, and load-more
 * increments it before sendRequest. handler ends the refresh animations and passes replies to
 * setData, which builds or fills the adapter and removes the overlay once rows arrive. Failed
 * replies in setData and -1 messages roll currentPage back so the next load-more retries the same
 * page.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.fragment;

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
import com.melnelix.peiyinkuangjapanese.ui.competition.adapter.HotCompetitionRcvAdapter;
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

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class DubHotCompetitionFragment extends ViewPagerFragment {

    private RecyclerView rcv;
    private HotCompetitionRcvAdapter adapter;
    private TwinklingRefreshLayout refreshLayout;
    private PageLoadingView loadingView;

    private static final int COMPETITION_LIST = 1;
    /**
     * Page size sent as pagerows and used to decide whether another page exists.
     */
    private static final int PAGE_ROWS = 15;

    /**
     * One-based page number, shared by the refresh callbacks, handler and setData.
     */
    private int currentPage = 1;

    private void initView(View rootView) {
        rcv = rootView.findViewById(R.id.rcv);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
    }

    public static DubHotCompetitionFragment newInstance() {

        DubHotCompetitionFragment fragment = new DubHotCompetitionFragment();

        return fragment;
    }

    /**
     * Sends the token, current time, type hot and paging values; a throw is only logged.
     */
    private void sendRequest() {
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPojo("type", "hot");
            store.putPageValue("pageno", currentPage);
            store.putPageValue("pagerows", PAGE_ROWS);
            HttpUtil.sendPostEncode(store.toJson(), "https://api.dubbing.example/api/app/v1/dubCompetition/competitionList", handler, COMPETITION_LIST, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every message first finishes refresh and load-more so neither animation is left running.
     * Here only -1 undoes the page increment, while 0 just shows the toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            switch (msg.what) {
                case COMPETITION_LIST:
                    setData(msg.obj.toString());
                    break;
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case -1:
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };

    /**
     * Returns once the activity is gone. A null outList is treated as an empty list so the size
     * checks below hold.
     */
    private void setData(String result) {
        if (getActivity() == null) {
            return;
        }
        JsonStore js = new JsonStore(result);
        String rtCode = js.getRtCode();
        if (JsonStore.code0000.equals(rtCode)) {
            List datas = js.getOutList() == null ? new ArrayList() : js.getOutList();
            if (currentPage == 1) {
                if (adapter == null) {
                    adapter = new HotCompetitionRcvAdapter(getContext(), datas);
                    rcv.setHasFixedSize(true);
                    rcv.setLayoutManager(new LinearLayoutManager(getContext()));
                    rcv.setAdapter(adapter);
                } else {
                    // A refresh replaces the existing adapter data.
                    adapter.setmData(datas);
                }
                // An empty first page turns the overlay, if still present, into its no-content
                // view instead of removing it; if the overlay is already gone, the list just stays
                // empty.
                if (datas.size() == 0) {
                    if (loadingView != null) {
                        loadingView.showNoContentView(true, -1, "");
                    } else {
                        stopPageLoading();
                    }
                } else {
                    stopPageLoading();
                }
            } else {
                if (adapter != null) {
                    adapter.addAll(datas);
                }
            }
            if (refreshLayout != null) {
                // A full page of 15 keeps load-more on; e.g. 7 rows marks the end and disables it.
                refreshLayout.setEnableLoadmore(datas.size() >= PAGE_ROWS);
                refreshLayout.setAutoLoadMore(datas.size() >= PAGE_ROWS);
            }
        } else if (JsonStore.code0003.equals(rtCode)) {
            if (currentPage > 1) currentPage--;
            new LoginPopupWindow(getContext()).show(rcv);
        } else {
            if (currentPage > 1) currentPage--;
            String rtNote = js.getRtNote();
            ToastUtil.showLongToast(rtNote);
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

    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout frameLayout = rootView.findViewById(R.id.fl_parent);
            frameLayout.removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated and wired once; later calls return the cached view so the refresh listener is
        // not added twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dub_hot_competition, container, false);
            initView(rootView);
            setListener();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPageLoading();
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
            loadingView.setOnReLoadClickListener(() -> {
                sendRequest();
            });
            FrameLayout frameLayout = rootView.findViewById(R.id.fl_parent);
            frameLayout.addView(loadingView);
        }
        sendRequest();
    }
}

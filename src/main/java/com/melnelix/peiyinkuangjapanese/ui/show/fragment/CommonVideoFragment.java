/*
 * Shows a two-column grid of videos fetched from the server one page at a time, with
 * pull-to-refresh and load-more. sendRequest posts the token, current time, page number and page
 * size, and HttpUtil replies through the handler. The handler ends the refresh and load-more
 * animations and passes a successful reply to setCollectList, which fills or extends the adapter.
 * currentPage is state they all share: refresh and reload reset it to 1, load-more increments it
 * before sending, and a failed reply (what -1) or a non-"0000" rtCode steps it back. A
 * PageLoadingView covers the page until the first data arrives, and stopPageLoading removes it.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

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
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.CommonVideoListAdapter;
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

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class CommonVideoFragment extends BaseFragment {

    private View view;
    private RecyclerView rcv;
    private TwinklingRefreshLayout refreshLayout;
    private CommonVideoListAdapter commonVideoAdapter;
    /**
     * Sent as pagerows. A page that returns fewer rows than this is taken as the last one, and
     * setCollectList then turns load-more off.
     */
    private static final int PAGE_ROWS = 14;
    /**
     * The what code given to HttpUtil, so a successful reply lands in the handler's OFTEN_VIDEO
     * case.
     */
    private static final int OFTEN_VIDEO = 1;

    public static CommonVideoFragment newInstance() {
        return new CommonVideoFragment();
    }

    private PageLoadingView loadingView;
    /**
     * Every case finishes both the refresh and the load-more animation, because nothing records
     * which gesture started the request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case -1:  //加载页面失败
                    // Undoes the increment made in onLoadMore so the next load-more asks for the
                    // same page again. For example, if page 3 fails, currentPage drops back to 2
                    // and the next load-more requests 3 again. Page 1 is never taken below 1.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    // The failure code arrives in arg1 and is handed to NetRequestFailManager
                    // together with the loading overlay.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    break;
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case OFTEN_VIDEO:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // msg.obj carries the raw response text that setCollectList parses.
                    setCollectList(msg.obj.toString());
                    break;
            }
        }
    };
    private int currentPage = 1;

    /**
     * Any exception while building or sending the request is only printed, so no message reaches
     * the handler for that attempt.
     */
    private void sendRequest() {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPageValue("pageno", currentPage);
            jsonStore.putPageValue("pagerows", PAGE_ROWS);
            HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(),
                    "https://api.example/api/app/v1/vshow/oftenVideo", handler
                    , OFTEN_VIDEO, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean firstLoadPager() {
        // The first request runs only when isLoad() reports false. The overlay's reload button
        // restarts from page 1.
        if (!isLoad()) {
            loadingView = new PageLoadingView(getActivity());
            loadingView.startLoading();
            ((FrameLayout) view.findViewById(R.id.fl_parent)).addView(loadingView);
            loadingView.setOnReLoadClickListener(() -> {
                currentPage = 1;
                sendRequest();
            });
            currentPage = 1;
            sendRequest();
        }
        return true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached in a field, so later onCreateView calls return the same view
        // and setView wires the listeners only once.
        if (view == null) {
            View v = inflater.inflate(R.layout.fragment_common_video, container, false);
            view = v;
            setView(v);
        }
        return view;
    }

    private void setView(View v) {
        rcv = (RecyclerView) v.findViewById(R.id.rcv);
        refreshLayout = (TwinklingRefreshLayout) v.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Increments before sending. A failed reply decrements again so the page is not
                // skipped.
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
        GeneralUtils.setRcvDefaultAnim(rcv, false);
    }

    private void setCollectList(String s) {
        // A detached fragment has no Activity for the adapter, so a late reply is dropped.
        if (getActivity() == null) {
            return;
        }
        JsonStore jsonStore = new JsonStore(s);
        String rtCode = jsonStore.getRtCode();
        if ("0000".equals(rtCode)) {
            // A null list is treated as empty so the size checks below still work.
            List outList = (jsonStore.getOutList() == null ? new ArrayList() : jsonStore.getOutList());
            if (currentPage == 1) {
                // The adapter, grid decoration and two-column layout manager are created once, on
                // the first successful page 1. Later refreshes only swap data through setmData, so
                // the decoration is not added twice.
                if (commonVideoAdapter == null) {
                    commonVideoAdapter = new CommonVideoListAdapter(getActivity(), outList);
                    rcv.setHasFixedSize(true);
                    rcv.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(14.0F)).drawAll(true));
                    GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
                    rcv.setLayoutManager(manager);
                    // An empty first page keeps the overlay and switches it to a no-content
                    // message instead of removing it.
                    if (outList.isEmpty() && loadingView != null) {
                        loadingView.showNoContentView(true, -1, "暂无内容~");
                    } else {
                        stopPageLoading();
                    }
                    rcv.setAdapter(commonVideoAdapter);
                } else {
                    stopPageLoading();
                    commonVideoAdapter.setmData(outList);
                }
            } else {
                stopPageLoading();
                if (commonVideoAdapter != null)
                    commonVideoAdapter.addAll(outList);
            }
            if (refreshLayout != null) {
                // With PAGE_ROWS 14, a page of 14 rows keeps load-more and auto load-more on,
                // while a page of 9 turns both off.
                refreshLayout.setEnableLoadmore((outList.size() >= PAGE_ROWS));
                refreshLayout.setAutoLoadMore((outList.size() >= PAGE_ROWS));
            }
        } else {
            ToastUtil.showToast(jsonStore.getRtNote());
            // On a non-success code the server's note is shown and the page counter steps back, as
            // in the handler's failure case.
            if (currentPage > 1) {
                currentPage--;
            }
            stopPageLoading();
        }
    }

    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        // The method can be called more than once: nulling the field makes later calls do nothing.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) view.findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPageLoading();
        if (handler != null) {
            // Drops pending replies so none reaches setCollectList after the fragment is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
        }

    }
}

/*
 * Shows a paged list of dubbing competitions requested with type "create", with pull-to-refresh
 * and load-more. onFragmentInit puts a PageLoadingView over the fl_parent container and calls
 * sendRequest, which posts the token, time, type and page values through HttpUtil. The reply comes
 * back to the handler, which passes it to setData to fill or extend the adapter, or to show a
 * login popup or an error toast. The fragment registers with EventBus in onCreate and unregisters
 * in onDestroy, so a CompetitionEvent can reload the list from page 1.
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

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.event.CompetitionEvent;
import com.melnelix.peiyinkuangjapanese.ui.competition.adapter.MyCreateCompetitionRcvAdapter;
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
import java.util.Map;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 配音赛事列表
 */
public class MyCreateDubCompetitionFragment extends ViewPagerFragment {
    /**
     * Page size sent as "pagerows", and also the test for more data: a reply shorter than this
     * turns load-more off.
     */
    private static final int PAGE_ROWS = 15;
    /**
     * The `what` value passed to HttpUtil, so the list reply reaches the COMPETITION_LIST case of
     * the handler.
     */
    private static final int COMPETITION_LIST = 1;
    private PageLoadingView loadingView;
    private RecyclerView rcv;
    private MyCreateCompetitionRcvAdapter adapter;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Page counter starting at 1. Refresh and events reset it to 1, load-more adds one before the
     * request, and failures take that step back.
     */
    private int currentPage = 1;

    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that builds the
     * fragment; every UI change below runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both indicators are finished before any branch, so the refresh or load-more spinner
            // stops on success and on failure alike.
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            switch (msg.what) {
                case -1:
                    // Undoes the load-more step. If loading page 3 fails, the counter goes back to
                    // 2, so the next load-more asks for page 3 again.
                    if (currentPage > 1) currentPage--;
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case COMPETITION_LIST:
                    setData(msg.obj.toString());
                    break;
            }
        }
    };

    private void initView(View rootView) {
        rcv = rootView.findViewById(R.id.rcv);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
    }

    public static MyCreateDubCompetitionFragment newInstance() {
        return new MyCreateDubCompetitionFragment();
    }

    private void sendRequest() {
        try {
            final JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("type", "create");
            // The paging values go through putPageValue, apart from the putPojo fields above.
            jsonStore.putPageValue("pageno", currentPage);
            jsonStore.putPageValue("pagerows", PAGE_ROWS);

            String toJson = jsonStore.toJson();
            HttpUtil.sendPostEncode(toJson, "https://api.dubbing.example/api/app/v1/dubCompetition/competitionList", handler, COMPETITION_LIST, true, getCurrTag());
        } catch (Exception e) {
            // Errors while building the body are only printed, and no message is posted to the
            // handler.
            e.printStackTrace();
        }
    }

    private void setData(String result) {
        // A reply that arrives after the fragment has left its activity is dropped before it
        // touches the views.
        if (getActivity() == null) return;
        JsonStore result_jsonStore = new JsonStore(result);
        if (JsonStore.code0000.equals(result_jsonStore.getRtCode())) {
            List<Map<String, Object>> list;
            // A missing out-list is treated as an empty page, so the size checks below need no
            // null test.
            if (null == result_jsonStore.getOutList()) {
                list = new ArrayList<>();
            } else {
                list = result_jsonStore.getOutList();
            }
            if (currentPage == 1) {
                // The first successful page creates the adapter and wires the RecyclerView once.
                // Later first-page loads only swap the data.
                if (adapter == null) {
                    adapter = new MyCreateCompetitionRcvAdapter(getContext(), list);
                    rcv.setHasFixedSize(true);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                    rcv.setLayoutManager(layoutManager);
                    rcv.setAdapter(adapter);
                } else {
                    adapter.setmData(list);
                }
                // An empty first page keeps the overlay and switches it to its no-content state.
                // If the overlay is already gone, stopPageLoading does nothing.
                if (list.size() == 0) {
                    if (null != loadingView) {
                        loadingView.showNoContentView(true, -1, "");
                    } else {
                        stopPageLoading();
                    }
                } else {
                    stopPageLoading();
                }
            } else {
                if (adapter != null) {
                    // Pages after the first are appended to what the adapter already holds.
                    adapter.addAll(list);
                }
            }
            if (refreshLayout != null) {
                // With 15 rows, load-more stays on. With 9 rows, both manual and automatic
                // load-more are turned off until a refresh returns a full page.
                refreshLayout.setEnableLoadmore(!(list.size() < PAGE_ROWS));
                refreshLayout.setAutoLoadMore(!(list.size() < PAGE_ROWS));
            }
        } else if (JsonStore.code0003.equals(result_jsonStore.getRtCode())) {
            if (currentPage > 1) currentPage--;
            // A JsonStore.code0003 reply shows a LoginPopupWindow anchored on the list and rolls
            // the page counter back like any other failure.
            new LoginPopupWindow(getContext()).show(rcv);
        } else {
            if (currentPage > 1) currentPage--;
            ToastUtil.showLongToast(result_jsonStore.getRtNote());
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
        // The overlay is nulled after removal, so repeated calls and the call from onDestroy do
        // nothing.
        if (null != loadingView) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout frameLayout = rootView.findViewById(R.id.fl_parent);
            frameLayout.removeView(loadingView);
            loadingView = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompetitionEvent(CompetitionEvent event) {
        // Only actions 1 and 2 reload the list, starting again from page 1.
        if (event.getAction() == 1 || event.getAction() == 2) {
            currentPage = 1;
            sendRequest();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so the layout is inflated and the listeners are
        // attached only once.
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
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        if (getContext() == null) return;
        if (rootView != null) {
            // The overlay's reload button calls sendRequest again with the current page.
            loadingView = new PageLoadingView(getContext());
            loadingView.startLoading();
            loadingView.setOnReLoadClickListener(() -> sendRequest());
            FrameLayout frameLayout = rootView.findViewById(R.id.fl_parent);
            frameLayout.addView(loadingView);
        }
        sendRequest();
    }
}

/*
 * Shows the signed-in user's own created dubbing competitions as a paged list, fifteen rows per
 * page. onFragmentInit lays a loading overlay over the list and calls requestCompetitions, which
 * posts the current pageNo. The reply comes back through handler with what=1, and
 * dispatchCompetitionList either replaces the list or appends to it. pageNo is the state shared by
 * these paths: load-more raises it before the request, and every failure path lowers it again.
 * Pull-to-refresh and a CompetitionEvent with action 1 or 2 both reset pageNo to 1. The fragment
 * registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.melnelix.peiyinkuangjapanese.competition.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.event.CompetitionEvent;
import com.melnelix.peiyinkuangjapanese.competition.adapter.MyCreateCompetitionRcvAdapter;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import network.ApiResponse;

import refresh.RefreshListenerAdapter;

public class MyCreateDubCompetitionFragment extends ViewPagerFragment {

    private TwinklingRefreshLayout refreshLayout;
    private PageLoadingView loadingView;
    private MyCreateCompetitionRcvAdapter adapter;
    private RecyclerView recyclerView;

    private int pageNo = 1;
    /**
     * Receives the HTTP results. msg.what is the code passed to sendPostEncode: 1 means the list
     * reply, 0 means a network error and -1 means a general failure. The no-argument Handler binds
     * to the Looper of the thread that builds the fragment.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // These two calls run for every message, before the switch, whatever the outcome.
            if (refreshLayout != null) {
                refreshLayout.s();
                refreshLayout.r();
            }
            switch (msg.what) {
                case 0:
                    // Undoes the load-more increment so a retry asks for the same page. For
                    // example, if the request for page 3 fails, pageNo drops to 2 and the next
                    // load-more asks for 3 again. pageNo never goes below 1.
                    if (pageNo > 1) pageNo--;
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1://请求比赛列表
                    dispatchCompetitionList(msg.obj.toString());
                    break;
                case -1:
                    //通用的网络请求结果管理类
                    if (pageNo > 1) pageNo--;
                    // loadingView may already be null here if the overlay was released after an
                    // earlier success.
                    new NetRequestFailManager(loadingView,msg.arg1);
                    break;
            }
        }
    };

    /**
     * Reads pageNo at call time, so callers must set it first. If building the request throws,
     * nothing reaches handler and pageNo is not rolled back.
     */
    private void requestCompetitions() {
        try {
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.put("type", "create");
            response.putInt("pageno", pageNo);
            // The page size must stay equal to the 15 used in dispatchCompetitionList to decide
            // whether more pages exist.
            response.putInt("pagerows", 15);
            String jsonStr = response.toJson();
            HttpUtil.sendPostEncode(jsonStr, "https://api.app.example/api/app/v1/dubCompetition/competitionList", handler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.rcv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOverScrollTopShow(false);
    }

    public static MyCreateDubCompetitionFragment newInstance() {
        return new MyCreateDubCompetitionFragment();
    }

    private void dispatchCompetitionList(String jsonStr) {
        // A reply that arrives after the fragment has detached is dropped.
        if (getActivity() == null)return;
        ApiResponse response = new ApiResponse(jsonStr);
        if (ApiResponse.SUCCESS.equals(response.getCode())) {//成功
            // The unchecked cast trusts the server's data shape. A null list becomes empty, so the
            // size checks below are always safe.
            List<Map<String, Object>> dubCompetitionList = (List) response.getData();
            if (dubCompetitionList == null) dubCompetitionList = new ArrayList<>();
            // Page 1 replaces the rows and later pages append. The adapter and the RecyclerView
            // setup are created only on the first successful page-1 reply.
            if (pageNo == 1) {
                if (adapter == null) {
                    adapter = new MyCreateCompetitionRcvAdapter(getContext(), dubCompetitionList);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setmData(dubCompetitionList);
                }
                // An empty first page shows the no-content state on the overlay if it is still
                // attached. Otherwise the overlay is released so the list shows.
                if (dubCompetitionList.size() == 0) {
                    if (loadingView != null) {
                        loadingView.showNoContentView(true, -1, "");
                    } else {
                        releaseLoadingView();
                    }
                } else {
                    releaseLoadingView();
                }
            } else {
                if (adapter != null) {
                    adapter.addAll(dubCompetitionList);
                }
            }
            if (refreshLayout != null) {
                // A page with fewer than 15 rows counts as the last one. For example, 15 rows
                // keeps load-more on and 7 rows turns it off. If the final page holds exactly 15,
                // load-more stays on, the next request returns 0 rows, and that reply turns it
                // off.
                refreshLayout.setEnableLoadmore(dubCompetitionList.size() >= 15);
                refreshLayout.setAutoLoadMore(dubCompetitionList.size() >= 15);
            }
        } else if (ApiResponse.NOT_LOGIN.equals(response.getCode())) {//登录过期
            // On an expired login the page rollback happens before the login popup is anchored to
            // the list.
            if (pageNo > 1) pageNo--;
            //显示登录弹窗
            LoginPopupWindow popupWindow = new LoginPopupWindow(getContext());
            popupWindow.show(recyclerView);
        } else {
            if (pageNo > 1) pageNo--;
            //Toast显示错误信息
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * Load-more raises pageNo before requesting. Refresh resets it to 1, so the reply replaces the
     * list.
     */
    private void bindRefreshListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                pageNo++;
                requestCompetitions();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                requestCompetitions();
            }
        });
    }

    @SuppressLint("WrongConstant")
    private void releaseLoadingView() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout parentView = rootView.findViewById(R.id.fl_parent);
            parentView.removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * 处理比赛列表刷新动作
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompetitionEvent(CompetitionEvent event) {
        // Only actions 1 and 2 reload from page 1. Other actions are ignored.
        int action = event.getAction();
        if (action == 1 || action == 2) {
            pageNo = 1;
            requestCompetitions();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives view recreation, so the layout is inflated and the listeners are bound
        // only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dub_hot_competition, container, false);
            initView(rootView);
            bindRefreshListener();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the overlay before the fragment goes away, even if no reply ever arrived.
        releaseLoadingView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        // The overlay is added only when the view exists, but the request is sent either way. The
        // retry button re-requests with whatever pageNo currently holds.
        if (getContext() == null)return;
        if (rootView != null) {
            loadingView = new PageLoadingView(getContext());
            loadingView.startLoading();
            loadingView.setOnReLoadClickListener(() -> requestCompetitions());
            FrameLayout parentView = rootView.findViewById(R.id.fl_parent);
            parentView.addView(loadingView);
        }
        requestCompetitions();
    }
}

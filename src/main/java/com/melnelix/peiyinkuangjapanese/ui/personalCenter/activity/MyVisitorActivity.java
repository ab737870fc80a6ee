/*
 * Shows a paged list of the user's visitors, with today's and total visitor counts supplied by the
 * screen that opens it. onCreate reads the counts from the intent bundle, builds the views under a
 * loading overlay, wires the reload and load-more listeners, then requests page 1. Each response
 * reaches the handler, which ends any refresh or load-more animation and passes the JSON to
 * setVisitorList, which fills or extends the adapter and decides whether more pages may be loaded.
 * currPage and isLoad are shared by the listeners and the response path: the page is advanced
 * before a request and stepped back when that request fails.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.MyVisitorAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

import java.util.ArrayList;
import java.util.List;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/**
 * 我的访客
 */

@SuppressLint("WrongConstant")
public class MyVisitorActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private RecyclerView rcv;                      //访客列表
    private TwinklingRefreshLayout refreshLayout;  //刷新加载控件
    private MyVisitorAdapter adapter;              //访客列表适配器

    private PageLoadingView loadingView;           //页面加载数据
    /**
     * Passed to HttpUtil as the message code, so a visitor-list response reaches the handler with
     * this as its what, apart from the -1 and 0 cases the handler treats as failures.
     */
    private static final int VISITOR_LIST = 1;


    /**
     * Reset to 1 by onRefresh, incremented before each load-more request, and decremented again
     * when a later page fails.
     */
    private int currPage = 1;                      //当前页
    /**
     * Recomputed after each successful page: true only when that page came back full (15 rows), so
     * a short page stops further loading.
     */
    private boolean isLoad = true;                 //是否刷新加载 true:能  false:不能

    private int todayVisitorCount;                   //今日访客量
    private int allVisitCount;                      //总访客量

    /**
     * With no "data" bundle, both counts stay 0; this must run before initView, which writes them
     * into the header.
     */
    private void getJumpData() {
        Bundle data = getIntent().getBundleExtra("data");
        if (data == null) {
            return;
        }
        todayVisitorCount = data.getInt("todayVisitorCount", 0);
        allVisitCount = data.getInt("allVisitCount", 0);
    }

    /**
     * Counterpart of getJumpData: the caller's bundle goes under the "data" key and should hold
     * the ints todayVisitorCount and allVisitCount.
     */
    public static Intent getJumpIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MyVisitorActivity.class);
        intent.putExtra("data", bundle);
        return intent;
    }

    private void initView() {
        // The overlay sits in fl_parent above the list until stopPageLoading removes it after the
        // first non-empty page.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        FrameLayout parent = findViewById(R.id.fl_parent);
        parent.addView(loadingView);
        TextView titleTt = findViewById(R.id.titleTt);
        TextView tvAllVisitcount = findViewById(R.id.tv_all_visitcount);
        TextView tvTodayVisitcount = findViewById(R.id.tv_today_visitcount);
        rcv = findViewById(R.id.rcv);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        // Pull-down refresh is switched off here; load-more is enabled or disabled later according
        // to each response.
        refreshLayout.setEnableRefresh(false);
        setRefreshLayout(refreshLayout);
        titleTt.setText("新访客");
        tvAllVisitcount.setText("总访客：" + allVisitCount);
        tvTodayVisitcount.setText("今日访客：" + todayVisitorCount);
    }

    /**
     * 获取访客列表
     */

    private void sendVisitorListRequest() {
        try {
            JsonStore data = new JsonStore();
            // Any exception while building or sending is only printed, so no message reaches the
            // handler for that attempt.
            data.putPojo("token", SettingUtil.getUserInfo(this).getUserToken());
            data.putPojo("currentTime", GlobalUtil.getCurrentTime());
            data.putPageValue("pageno", currPage);                       //当前页码
            // This page size must match the 15 used in setVisitorList to decide whether another
            // page exists.
            data.putPageValue("pagerows", 15);                   //每页数量
            HttpUtil.sendPostEncode(data.toJson(), "https://api.service.example/api/app/v1/user/visitorList", handler, VISITOR_LIST, true, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListener() {
        // The overlay's reload button simply repeats the request for the current page.
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                sendVisitorListRequest();
            }
        });
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                try {
                    // Example: page 1 returns 15 rows, so isLoad is true and this asks for page 2;
                    // if page 2 returns 9 rows, isLoad turns false and the next pull only ends the
                    // animation and shows the toast.
                    if (isLoad) {
                        currPage++;
                        sendVisitorListRequest();
                    } else {
                        refreshLayout.finishLoadmore();
                        ToastUtil.show(MyVisitorActivity.this, "没有更多访客记录了~");
                    }
                } catch (Exception e) {
                    refreshLayout.finishLoadmore();
                    e.printStackTrace();
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                try {
                    // Going back to page 1 makes the response replace the adapter data instead of
                    // appending to it.
                    currPage = 1;
                    sendVisitorListRequest();
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshLayout.finishRefreshing();
                }
            }
        });
    }


    /**
     * 处理访客列表数据
     *
     * @param rtData 请求的所有数据
     */
    private void setVisitorList(String rtData) {
        JsonStore data = new JsonStore(rtData);
        // Only this return code counts as success; any other code takes the error branch below.
        if (JsonStore.code0000.equals(data.getRtCode())) {
            List list;
            // A missing list is treated as empty.
            if (data.getOutList() == null) {
                list = new ArrayList<>();
            } else {
                list = data.getOutList();
            }

            // An empty first page shows the no-content state on the overlay and returns before the
            // adapter or isLoad is touched.
            if (currPage == 1 && list.size() == 0) {
                loadingView.showNoContentView(true, -1, "还没有访客记录~");
                return;
            } else {
                stopPageLoading();
            }

            if (currPage == 1) {
                // The RecyclerView is configured only once, so later refreshes do not stack a
                // second item decoration; they just replace the data.
                if (adapter == null) {
                    adapter = new MyVisitorAdapter(this, list);
                    rcv.setHasFixedSize(true);
                    rcv.setLayoutManager(new LinearLayoutManager(this));
                    rcv.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 14),true,false,false ));
                    rcv.setAdapter(adapter);
                } else {
                    adapter.setmData(list);
                }
            } else {
                // Later pages are appended; the adapter is null only if no first page was ever
                // shown.
                if (adapter != null) {
                    adapter.addAll(list);
                }
            }
            // 15 rows gives true and 14 gives false; the same flag also turns load-more and auto
            // load-more on or off.
            isLoad = list.size() >= 15;
            if (refreshLayout != null) {
                refreshLayout.setEnableLoadmore(isLoad);
                refreshLayout.setAutoLoadMore(isLoad);
            }
        } else {
            ToastUtil.show(this, R.string.data_load_error);
            // A failed later page rolls currPage back so the next pull asks for the same page
            // again; a failed first page puts the overlay into its error state, whose reload
            // button re-requests it.
            if (currPage > 1) {
                currPage--;
                stopPageLoading();
            } else if (loadingView != null) {
                loadingView.setNetLoadError();
            }
        }
    }

    private void stopPageLoading() {
        // The null check makes repeat calls do nothing once the overlay has been removed and
        // released.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout parent = findViewById(R.id.fl_parent);
            parent.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message, success or failure, first ends any running refresh or load-more
            // animation.
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            switch (msg.what) {
                case -1:
                    // Same rollback as in setVisitorList; loadingView is null here once the first
                    // page has been shown.
                    if (currPage > 1) currPage--;
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    ToastUtil.show(MyVisitorActivity.this, R.string.network_error);
                    break;
                case VISITOR_LIST:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // The response body arrives in msg.obj and is handed on as a JSON string.
                    setVisitorList(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_visitor);
        // The counts must be read before initView displays them, and listeners are set before the
        // first request goes out.
        getJumpData();
        initView();
        setListener();
        sendVisitorListRequest();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The return icon goes through the default back handling; tv_group_name closes the
            // screen directly.
            case R.id.iv_return:
                MyVisitorActivity.super.onBackPressed();
                break;
            case R.id.tv_group_name:
                finish();
                break;
        }
    }
}

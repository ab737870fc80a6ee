/*
 * Shows the user's pendant exchange records as a paged vertical list with pull-to-refresh and
 * load-more. onCreate builds the views, wires the refresh listener and sends the first request.
 * requestRecords hands the handler and reply code 1 to HttpUtil, and handleMessage routes that
 * code to handleRecordsResponse, which fills or extends the list. pageNo is shared state: the
 * refresh listener resets or advances it before each request, and the failure branches step it
 * back. A full-page loading view covers the list until the first successful reply.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.adapter.PendantExchangeRecordAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;
import java.util.Map;

import network.ApiResponse;

import refresh.SimpleRefreshListener;

/**
 * 挂件兑换记录页面
 */
public class MyPendantExchangeRecordActivity extends BaseWhiteStatusActivity {

    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;

    private PendantExchangeRecordAdapter adapter;

    private FrameLayout parentLayout;
    //页面正在加载
    private PageLoadingView loadingView;

    /**
     * Dispatches on msg.what: 1 carries the reply body in msg.obj, while -1 and 0 are failure
     * branches. Both failure branches step pageNo back so a failed load-more retries the same
     * page. For example, with pageNo at 3 a failure leaves it at 2, and the next load-more asks
     * for 3 again. Page 1 is never lowered.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (refreshLayout != null) {
                refreshLayout.s();
                refreshLayout.r();
            }
            switch (msg.what) {
                case -1:
                    if (pageNo > 1) {
                        pageNo -= 1;
                    }
                    // Passes the loading view and msg.arg1 along; once the first success has run,
                    // loadingView is null here.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    if (pageNo > 1) {
                        pageNo -= 1;
                    }
                    ToastUtil.showToast(com.melnelix.peiyinkuangjapanese.R.string.network_error);
                    break;
                case 1:
                    hideLoading();
                    handleRecordsResponse(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    //当前页码
    private int pageNo = 1;

    /**
     * Asks for page pageNo at 20 rows; the literal 1 is the msg.what the handler uses to recognise
     * the reply. An exception while building or sending is only printed, so no message reaches the
     * handler.
     */
    private void requestRecords() {
        try {
            ApiResponse response = new ApiResponse();
            response.putParam("token", SettingUtil.getUserToken());
            response.putParam("currentTime", GlobalUtil.getCurrentTime());
            response.putIntParam("pageno", pageNo);
            response.putIntParam("pagerows", 20);

            HttpUtil.sendPostEncode(
                    response.getParams(),
                    "https://api.dubbing.example/api/app/v1/prop/decorate/selectUserFaceSurroundBuyLogs",
                    handler,
                    1,
                    true,
                    getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleRecordsResponse(String result) {
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS.equals(response.getStatus())) {
            List<Map<String, Object>> list = response.getDataList();
            int size;
            // A null list counts as 0 rows, which switches load-more off below.
            if (list == null) {
                size = 0;
            } else {
                size = list.size();
            }

            // On page 1 the adapter and RecyclerView setup are built once, from the first reply;
            // later page-1 replies (a refresh) replace the data. Other pages are appended. The
            // layout manager and 4dp decoration are added only on creation, so refreshing never
            // stacks decorations.
            if (pageNo == 1) {
                if (adapter == null) {
                    adapter = new PendantExchangeRecordAdapter(this, list);
                    adapter.setEmptyView(true);
                    adapter.showBottomView(true);

                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                    recyclerView.addItemDecoration(new LinearItemDecoration(DensityUtil.dip2px(this, 4.0F)).drawLastRowAfter(true));
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setmData(list);
                }
            } else {
                if (adapter != null) {
                    adapter.addAll(list);
                }
            }

            // A page shorter than 20 rows is treated as the last: 20 rows keep load-more on, while
            // 13 rows turn it off until a refresh brings back a full page.
            refreshLayout.setEnableLoadmore(size >= 20);
            refreshLayout.setAutoLoadMore(size >= 20);
        } else if (ApiResponse.NOT_LOGGED_IN.equals(response.getStatus())) {//未登录
            // The login popup is anchored on the list, and the list is left as it was.
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * A null context is ignored and nothing is started.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, MyPendantExchangeRecordActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pendant_exchange_record);

        initView();
        setListener();

        requestRecords();
    }

    /**
     * Stops, hides, detaches and clears the loading view. The null check makes repeat calls from
     * later successes and from onDestroy do nothing.
     */
    @SuppressLint("WrongConstant")
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            parentLayout.removeView(loadingView);
            loadingView = null;
        }
    }

    private void initView() {
        recyclerView = findViewById(R.id.rcv);
        refreshLayout = findViewById(R.id.refreshLayout);
        parentLayout = findViewById(R.id.fl_parent);

        /*页面正在加载*/
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        // The retry button re-sends requestRecords with whatever pageNo currently holds.
        parentLayout.addView(loadingView);
        //加载失败后重试按钮被点击
        loadingView.setOnReLoadClickListener(() -> requestRecords());
    }

    private void setListener() {
        refreshLayout.setOnRefreshListener(new SimpleRefreshListener() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);

                // Advanced before the request; the handler's failure branches undo this step.
                pageNo += 1;
                requestRecords();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);

                // Restarting at page 1 makes handleRecordsResponse replace the list instead of
                // appending.
                pageNo = 1;
                requestRecords();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the loading animation if the page closes before any data arrived.
        hideLoading();
    }
}

/*
 * Shows a paged list of praise records fetched from a server, with a checkbox that narrows the
 * list. onCreate finds the views, wires the listeners and sends the first request. sendRequest
 * posts the token, the time, the optional filter and the page fields, and the reply reaches the
 * handler, which passes it to setData to fill or extend the adapter. currentPage is shared by the
 * refresh, load-more, filter and reload paths, and is rolled back when a later page fails.
 * loadingView covers the list until data arrives and also carries the empty and error states.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.ShareDubPraiseAmountRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/*
点赞统计
 */
@SuppressLint("WrongConstant")
public class ShareDubPraiseAmountActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private RelativeLayout backRl;
    private TextView titleTt;
    private CheckBox cb_check;
    private RecyclerView rcv;
    private TwinklingRefreshLayout refresh;
    private FrameLayout fl_parent;
    private PageLoadingView loadingView;

    /**
     * One-based page number of the last page requested. Load-more raises it before sending, and
     * failures lower it again.
     */
    private int currentPage = 1;
    /**
     * Also the threshold for guessing whether a next page exists in setData.
     */
    private static final int PAGE_ROWS = 15;//一页显示数量
    private ShareDubPraiseAmountRcvAdapter adapter;

    /**
     * A null context is ignored rather than throwing.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ShareDubPraiseAmountActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_dub_praise_amount);

        // initView must run first, because setListener attaches to the views and to the
        // loadingView that initView creates.
        initView();
        setListener();
        sendRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the overlay for good and nulls loadingView, so the null checks in setData and
        // cancelLoading then skip it.
        stopPageLoading();
    }

    private void initView() {
        backRl = (RelativeLayout) findViewById(R.id.backRl);
        titleTt = findViewById(R.id.titleTt);
        cb_check = findViewById(R.id.cb_check);
        rcv = findViewById(R.id.rcv);
        refresh = findViewById(R.id.refresh);
        fl_parent = findViewById(R.id.fl_parent);

        // 页面正在加载的View
        loadingView = new PageLoadingView(this);
        // Started before the first request, so the overlay covers the empty list until a reply
        // arrives.
        loadingView.startLoading();
        fl_parent.addView(loadingView);
        
        titleTt.setText("点赞统计");
        refresh.setFloatRefresh(true);
        setRefreshLayout(refresh);
    }

    /**
     * 停止页面加载动画
     */
    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        if (loadingView != null) {
            // Without a parent the overlay cannot be removed, so it is left as it is.
            if (fl_parent == null) return;
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            fl_parent.removeView(loadingView);
            loadingView = null;
        }
    }

    private void sendRequest() {
        // Any exception while building or posting the request is printed and swallowed here.
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            // When the box is unchecked, validRecommend is null or empty, so the field is left out
            // of the request entirely.
            if (!TextUtils.isEmpty(validRecommend)) {
                store.putPojo("validRecommend", validRecommend);
            }
            store.putPageValue("pageno", currentPage);
            store.putPageValue("pagerows", PAGE_ROWS);
            HttpUtil.sendPostEncode(store.toJson(),
                    "https://api.app.example/api/app/v1/vshow/selectpageRewardPraiseList",
                    handler, SELECT_PAGE_REWARD_PRAISE_LIST, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Message code that ties this request to its case in the handler below.
     */
    private static final int SELECT_PAGE_REWARD_PRAISE_LIST = 1;//查询短视频点赞明细列表
    private String validRecommend;
    /**
     * The no-argument Handler binds to the looper of the creating thread, which is the main thread
     * for an activity field, so setData runs where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both the pull-refresh and the load-more indicators are stopped for every reply,
            // whatever its outcome.
            if (refresh != null) {
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
            switch (msg.what) {
                case 0:
                    // Message code 0 is treated as a network failure, and a failed later page is
                    // given back so load-more requests it again.
                    if (currentPage > 1) currentPage--;
                    ToastUtil.showToast(R.string.network_error);
                    cancelLoading();
                    break;
                case SELECT_PAGE_REWARD_PRAISE_LIST:
                    setData(msg.obj.toString());
                    break;
            }
        }
    };

    private void setData(String result) {
        JsonStore json = new JsonStore(result);
        if (JsonStore.code0000.equals(json.getRtCode())) {
            List list = json.getOutList();
            if (refresh != null) {
                // With 15 rows per page, a reply of 15 rows enables load-more and a reply of 9
                // disables it. A last page of exactly 15 costs one extra request that comes back
                // empty.
                boolean haveNextPage = list != null && list.size() >= PAGE_ROWS;
                refresh.setEnableLoadmore(haveNextPage);
                refresh.setAutoLoadMore(haveNextPage);
            }
            // An empty first page clears the list and shows the empty-records view; an empty later
            // page keeps the rows already shown.
            if (list == null || list.isEmpty()) {
                // Load-more is already disabled above, so the counter is simply left on the empty
                // page.
                if (currentPage != 1) {
                    cancelLoading();
                    return;
                }
                if (adapter != null) {
                    adapter.setmData(new ArrayList());
                }
                // The overlay stays visible here and shows the no-content message instead of being
                // hidden.
                if (loadingView != null) {
                    loadingView.showNoContentView(true, -1, "点赞记录为空~");
                }
                return;
            }
            cancelLoading();
            if (currentPage == 1) {//初始化
                // The layout manager and the 8 dp spacing decoration are set up only when the
                // adapter is first built. Later first pages only swap the data, so decorations do
                // not stack.
                if (adapter == null) {
                    adapter = new ShareDubPraiseAmountRcvAdapter(this, list);
                    rcv.setHasFixedSize(true);
                    rcv.setLayoutManager(new LinearLayoutManager(this));
                    rcv.addItemDecoration(new LinearSpacingItemDecoration(
                            DensityUtil.dip2px(this, 8), true, false));
                    rcv.setAdapter(adapter);
                } else {
                    adapter.setmData(list);
                }
            } else {//加载更多
                if (adapter != null) {
                    adapter.addAll(list);
                }
            }
        } else if (JsonStore.code0003.equals(json.getRtCode())) {//未登录
            // A not-logged-in code opens the login popup anchored on the list.
            new LoginPopupWindow(this).show(rcv);
            cancelLoading();
        } else {
            // Any other code shows the server note and the error state, whose reload resends the
            // same page. A failed later page is rolled back so load-more asks for it again.
            if (currentPage > 1) currentPage--;
            ToastUtil.showLongToast(json.getRtNote());
            if (loadingView!=null){
                loadingView.setNetLoadError();
            }
        }
    }

    /**
     * Hides the overlay but keeps it attached, unlike stopPageLoading, so a filter change can show
     * it again.
     */
    private void cancelLoading() {
        if (loadingView != null) {
            loadingView.cancelLoading();
            loadingView.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        backRl.setOnClickListener(this);
        // Checking the box sends "0" as the filter value, and unchecking clears it, which drops
        // the field from the request.
        cb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    validRecommend = "0";
                } else {
                    validRecommend = "";
                }
                // 筛选条件改变后从第一页重新加载
                currentPage = 1;
                loadingView.startLoading();
                loadingView.setVisibility(View.VISIBLE);
                sendRequest();
            }
        });
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull-refresh always restarts at page 1 with the current filter.
                currentPage = 1;
                sendRequest();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Incremented before sending. Both the handler's code 0 and the server-error
                // branch of setData decrement it on failure.
                currentPage++;
                sendRequest();
            }
        });
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                // Reload resends the current page with the current filter.
                sendRequest();
            }
        });
    }


    @Override
    public void onClick(View v) {
        // backRl is the only view routed here.
        switch (v.getId()) {
            case R.id.backRl:
                finish();
                break;
        }
    }
}

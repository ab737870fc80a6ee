/*
 * Shows a paged list of praise records fetched from a server, with pull-to-refresh, load-more
 * paging and a checkbox that narrows the results. Each request is built by requestPraiseList from
 * the current pageNo and filter and posted through HttpUtil together with the handler. The handler
 * parses the reply in parseResponse, or shows a toast on failure. parseResponse then fills or
 * extends the adapter and decides whether load-more stays on. pageNo, validRecommend, adapter and
 * loadingView are shared by the listeners, the handler and the parsing code.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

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
import com.melnelix.peiyinkuangjapanese.show.adapter.ShareDubPraiseAmountRcvAdapter;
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

import v3.ApiResponse;

import y0.RefreshListenerAdapter;

@SuppressLint("WrongConstant")
public class ShareDubPraiseAmountActivity extends BaseWhiteStatusActivity implements View.OnClickListener {


    private RelativeLayout backLayout;
    private TextView titleView;
    private CheckBox checkBox;
    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private FrameLayout parentLayout;
    private PageLoadingView loadingView;
    private ShareDubPraiseAmountRcvAdapter adapter;
    /**
     * Set to "0" while the checkbox is checked and to an empty string when it is unchecked. It is
     * null before the first toggle, and in both the null and empty cases the filter parameter is
     * left out of the request.
     */
    private String validRecommend;

    /**
     * Created without a Looper argument during construction, so it is bound to the creating
     * thread's looper. Case 1 carries the response body, and case 0 reports a network failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (refreshLayout != null) {
                // stop the refresh and load-more indicators
                refreshLayout.s();
                refreshLayout.r();
            }
            switch (msg.what) {
                case 1:
                    parseResponse(msg.obj.toString());
                    break;

                case 0:
                    // Load-more increments pageNo before sending, so a failed page is undone here.
                    // For example, if page 3 fails, pageNo drops back to 2 and the next load-more
                    // asks for page 3 again.
                    if (pageNo > 1) {
                        pageNo -= 1;
                    }
                    ToastUtil.showToast(R.string.network_error);
                    hideLoading();
                    break;
            }
        }
    };

    /**
     * One-based page index. It is reset to 1 by a refresh or a filter change and bumped by
     * load-more.
     */
    private int pageNo = 1;

    /**
     * A null context is ignored instead of throwing.
     */
    public static void start(Context context) {
        if(context == null) {
            return;
        }
        Intent intent = new Intent(context, ShareDubPraiseAmountActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_dub_praise_amount);
        initView();
        setListener();
        // The first request is sent only after the listeners are attached, so the reload button on
        // the loading view already works if this request fails.
        requestPraiseList();
    }

    private void initView() {
        backLayout = (RelativeLayout) findViewById(R.id.backRl);
        titleView = (TextView) findViewById(R.id.titleTt);
        checkBox = (CheckBox) findViewById(R.id.cb_check);
        recyclerView = (RecyclerView) findViewById(R.id.rcv);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        parentLayout = (FrameLayout) findViewById(R.id.fl_parent);
        // The loading overlay is built in code and stacked on top of the frame layout. It keeps
        // spinning until a response hides it.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        parentLayout.addView(loadingView);

        titleView.setText("点赞统计");
        refreshLayout.setFloatRefresh(true);
        initRefresh(refreshLayout);
    }

    private void setListener() {
        backLayout.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    validRecommend = "0";
                } else {
                    validRecommend = "";
                }
                // hideLoading leaves the overlay GONE, so it must be made visible again before
                // reloading from page 1.
                loadingView.startLoading();
                loadingView.setVisibility(View.VISIBLE);
                pageNo = 1;
                requestPraiseList();
            }
        });
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is advanced before the request is sent. Both failure paths roll it
                // back.
                pageNo += 1;
                requestPraiseList();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                requestPraiseList();
            }
        });
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                // Retries whatever page pageNo currently points to.
                requestPraiseList();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting loadingView to null makes the null checks in hideLoading and parseResponse skip
        // any reply that arrives after destruction.
        removeLoadingView();
    }

    @SuppressLint("WrongConstant")
    private void removeLoadingView() {
        if (loadingView != null) {
            // Without a parent the overlay is left untouched and still referenced.
            if(parentLayout == null) {
                return;
            }
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            parentLayout.removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backRl:
                finish();
                break;
        }
    }

    private void requestPraiseList() {
        try {
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserToken());
            request.put("currentTime", GlobalUtil.getCurrentTime());
            if(!TextUtils.isEmpty(validRecommend)) {
                request.put("validRecommend", validRecommend);
            }
            request.putInt("pageno", pageNo);
            // The page size of 15 must match the threshold parseResponse uses to decide whether
            // more pages exist.
            request.putInt("pagerows", 15);
            // Any exception while building the parameters is only printed, so no message reaches
            // the handler and the loading view keeps its current state.
            HttpUtil.sendPostEncode(request.buildParams(), "https://api.dubbing-app.example/api/app/v1/vshow/selectpageRewardPraiseList", handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseResponse(String s) {
        ApiResponse response = new ApiResponse(s);
        if(ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            List list = response.getList();
            if(refreshLayout != null) {
                // a full page means more rows may follow
                boolean isLoadMore = list != null && list.size() >= 15;
                refreshLayout.setEnableLoadmore(isLoadMore);
                refreshLayout.setAutoLoadMore(isLoadMore);
            }
            // An empty first page clears the list and shows the empty-records view; an empty later
            // page keeps the existing rows.
            if(list == null || list.isEmpty()) {
                if(pageNo == 1) {
                    if(adapter != null) {
                        // Clears rows left over from an earlier query, such as a page 1 loaded
                        // before the filter was toggled.
                        adapter.setmData(new ArrayList());
                    }
                    if(loadingView != null) {
                        // The overlay stays visible here to show the empty message instead of
                        // being hidden.
                        loadingView.showNoContentView(true, -1, "点赞记录为空~");
                    }
                } else {
                    hideLoading();
                }
            } else {
                hideLoading();
                if(pageNo == 1) {
                    // The RecyclerView is set up only on the first non-empty page 1. Later first
                    // pages replace the data, so the spacing decoration is never added twice.
                    if(adapter == null) {
                        adapter = new ShareDubPraiseAmountRcvAdapter(this, list);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(new LinearLayoutManager(this));
                        recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 8.0F), true, false));
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.setmData(list);
                    }
                } else {
                    if(adapter != null) {
                        adapter.addAll(list);
                    }
                }
            }
        } else if(ApiResponse.NEED_LOGIN_CODE.equals(response.getCode())) {
            // Anchored to the list view, which already exists because initView runs before any
            // request.
            new LoginPopupWindow(this).show(recyclerView);
            hideLoading();
        } else {
            // Server-side failures also undo a load-more increment, so the reload button on the
            // error view asks for the same page again.
            if(pageNo > 1) {
                pageNo -= 1;
            }
            ToastUtil.showLongToast(response.getMessage());
            if(loadingView != null) {
                loadingView.setNetLoadError();
            }
        }
    }

    private void hideLoading() {
        if(loadingView != null) {
            // The overlay is hidden but kept attached and referenced, so the checkbox listener can
            // show it again. removeLoadingView is the only place it is detached.
            loadingView.cancelLoading();
            loadingView.setVisibility(View.GONE);
        }
    }
}

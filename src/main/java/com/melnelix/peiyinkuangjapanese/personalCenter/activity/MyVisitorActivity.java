/*
 * Shows a paged list of the user's visitors, 15 per page, with today's and total visit counts in
 * the header. The counts come from a Bundle stored under "data", which createIntent builds and
 * readVisitCounts reads. A PageLoadingView covers the frame until a first page arrives and is then
 * removed for good. Load-more increments pageNumber and calls requestVisitors, the Handler routes
 * each reply to handleResponse, and failures step pageNumber back so the same page is requested
 * again; pageNumber and hasMore are shared by the listeners, the request and the response.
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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.adapter.MyVisitorAdapter;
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

import network.ApiResponse;

import y0.f_2;

@SuppressLint("WrongConstant")
public class MyVisitorActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private TwinklingRefreshLayout refreshLayout;

    /**
     * Set to null by hideLoadingView once removed, so every later use checks for null.
     */
    private PageLoadingView loadingView;
    private RecyclerView visitorList;
    /**
     * Created on the first non-empty page 1; later first pages replace its data and other pages
     * append.
     */
    private MyVisitorAdapter visitorAdapter;

    /**
     * Message -1 hands msg.arg1 to NetRequestFailManager, 1 carries the response text, and 0 is a
     * network error toast; -1 and 0 both roll pageNumber back.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, whatever its outcome, before the switch.
            if (refreshLayout != null) {
                refreshLayout.s();
                refreshLayout.r();
            }
            switch (msg.what) {
                case -1:
                    // Rolling back keeps pageNumber on the last page that loaded: if page 3 fails
                    // it drops to 2, so the next load-more asks for 3 again; it never goes below
                    // 1.
                    if (pageNumber > 1) pageNumber--;
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;

                case 1:
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    handleResponse(msg.obj.toString());
                    break;

                case 0:
                    if (pageNumber > 1) pageNumber--;
                    ToastUtil.show(MyVisitorActivity.this, R.string.network_error);
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Starts at 1, is incremented by load-more before each request and reset to 1 by refresh.
     */
    private int pageNumber = 1;
    private boolean hasMore = true;
    //今天访客人数
    private int todayVisitCount = 0;
    //总访客人数
    private int totalVisitCount = 0;

    /**
     * With no bundle both counts stay 0; the keys must match what the caller put into the bundle.
     */
    private void readVisitCounts() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("data");
        if (bundle == null) return;
        todayVisitCount = bundle.getInt("todayVisitorCount", 0);
        totalVisitCount = bundle.getInt("allVisitCount", 0);
    }

    /**
     * Stores the bundle under "data", the key readVisitCounts reads.
     */
    public static Intent createIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MyVisitorActivity.class);
        intent.putExtra("data", bundle);
        return intent;
    }

    private void requestVisitors() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserInfo(this).getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.putInt("pageno", pageNumber);
            // The page size of 15 must match the threshold in handleResponse that decides hasMore.
            apiResponse.putInt("pagerows", 15);
            HttpUtil.sendPostEncode(apiResponse.toJson(), "https://api.dubbing.example/api/app/v1/user/visitorList", handler,
                    1, true, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleResponse(String response) {
        ApiResponse apiResponse = new ApiResponse(response);

        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
            // A missing list is treated as empty.
            List visitors = apiResponse.getList() == null ? new ArrayList<>() : apiResponse.getList();

            //没有数据
            if (pageNumber == 1 && visitors.size() == 0) {
                loadingView.showNoContentView(true, -1, "还没有访客记录~");
                return;
            }

            hideLoadingView();

            //第一页数据
            if (pageNumber == 1) {
                // The adapter and list setup run only the first time; a later page 1 (from
                // refresh) replaces the data.
                if (visitorAdapter == null) {
                    visitorAdapter = new MyVisitorAdapter(this, visitors);
                    visitorList.setHasFixedSize(true);
                    visitorList.setLayoutManager(new LinearLayoutManager(this));
                    visitorList.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 14), true, false, false));
                    visitorList.setAdapter(visitorAdapter);
                } else {
                    visitorAdapter.setmData(visitors);
                }
            } else {
                // If no first page ever created the adapter, later pages are dropped.
                if (visitorAdapter != null) visitorAdapter.addAll(visitors);
            }

            // A full page means there may be more: 15 rows gives true, 7 gives false; if the total
            // is exactly 30, page 3 comes back empty and sets it false.
            hasMore = visitors.size() >= 15;
            if (refreshLayout != null) {
                refreshLayout.setEnableLoadmore(hasMore);
                refreshLayout.setAutoLoadMore(hasMore);
            }
        } else {
            // On a non-success code a later page is rolled back, while page 1 shows the error
            // state, whose reload button requests page 1 again.
            ToastUtil.show(this, R.string.data_load_error);
            if (pageNumber > 1) {
                pageNumber--;
                hideLoadingView();
            } else if (loadingView != null) {
                loadingView.setNetLoadError();
            }
        }
    }

    /**
     * Removes the view from fl_parent and clears the field, so any later call does nothing.
     */
    private void hideLoadingView() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout parent = findViewById(R.id.fl_parent);
            parent.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    private void initView() {
        // Added over the list in fl_parent and spinning until hideLoadingView runs.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        FrameLayout parentLayout = findViewById(R.id.fl_parent);
        parentLayout.addView(loadingView);

        TextView sendTv = findViewById(R.id.titleTt);
        TextView allVisit = findViewById(R.id.tv_all_visitcount);
        TextView todayVisit = findViewById(R.id.tv_today_visitcount);
        visitorList = findViewById(R.id.rcv);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        // Pull-to-refresh is turned off here, so paging is driven by load-more.
        refreshLayout.setEnableRefresh(false);
        initRefreshLayout(refreshLayout);

        sendTv.setText("新访客");
        // The counts are already read, because onCreate calls readVisitCounts before initView.
        allVisit.setText("总访客：" + totalVisitCount);
        todayVisit.setText("今日访客：" + todayVisitCount);
    }

    private void setListener() {
        // Must be registered before any response, because hideLoadingView nulls loadingView.
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                requestVisitors();
            }
        });

        refreshLayout.setOnRefreshListener(new f_2() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayouts) {
                super.onLoadMore(refreshLayouts);
                try {
                    boolean hasMore = MyVisitorActivity.this.hasMore;
                    if (hasMore) {
                        pageNumber++;
                        requestVisitors();
                    } else {
                        // When there is nothing more, only a toast is shown and pageNumber stays
                        // as it is.
                        refreshLayouts.r();
                        ToastUtil.show(MyVisitorActivity.this, "没有更多访客记录了~");
                    }
                } catch (Exception e) {
                    refreshLayouts.r();
                    e.printStackTrace();
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayouts) {
                super.onRefresh(refreshLayouts);
                try {
                    // Refresh starts again at page 1, whose response replaces the adapter data.
                    pageNumber = 1;
                    requestVisitors();
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshLayouts.s();
                }
            }

        });
    }

    @Override
    public void onClick(View view) {
        // iv_return goes back through the base class, while tv_group_name finishes the activity.
        switch (view.getId()) {
            case R.id.iv_return:
                super.onBackPressed();
                break;

            case R.id.tv_group_name:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Counts are read before initView writes the header, and setListener runs while
        // loadingView still exists, before the first request.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_visitor);
        readVisitCounts();
        initView();
        setListener();
        requestVisitors();
    }
}

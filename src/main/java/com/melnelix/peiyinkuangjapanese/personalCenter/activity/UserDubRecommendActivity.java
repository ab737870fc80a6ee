/*
 * Shows a paged list of recommended dubbing items and picks one of two server lists by an integer
 * type passed in the launching Intent. onCreate reads the type, builds the views, wires the
 * listeners and requests page one. loadData posts a 15-row page request, and the reply comes back
 * through the handler as message 2, or -1 on failure. handleResponse replaces the adapter data on
 * page one and appends it on later pages, while load-more raises the shared page counter and a
 * failed request rolls it back. A PageLoadingView covers the list until the first non-empty page
 * arrives and is then removed.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.adapter.UserRecommendListAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

import java.util.ArrayList;
import java.util.List;

import v3.ApiResponse;

import y0.RefreshListenerAdapter;

public class UserDubRecommendActivity extends BaseWhiteStatusActivity {

    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private UserRecommendListAdapter adapter;
    private PageLoadingView loadingView;
    /**
     * Message 2 carries the response text in obj; message -1 marks a failed request, and its arg1
     * code is passed on to NetRequestFailManager.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    String result = msg.obj.toString();
                    handleResponse(result);
                    break;
                case -1:
                    if (refreshLayout != null) {
                        refreshLayout.r();
                    }
                    // Load-more raised page before sending, so a failed page 3 request drops it
                    // back to 2 and the next load-more asks for 3 again; page 1 is never lowered.
                    if (page > 1) {
                        page--;
                    }
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };

    /**
     * The same value goes to the adapter and picks the empty-page text in handleResponse.
     */
    private int type = 0; // 1： 配音达人推荐   0： 高手作品推荐

    /**
     * 当前请求的页码
     */
    private int page = 1;

    /**
     * Asks for a fixed 15 rows, the same threshold handleResponse uses to stop load-more. With an
     * empty token it returns before sending, leaving page and the loading view unchanged. A type
     * other than 0 or 1 sends nothing, and exceptions thrown while building the request are
     * printed and swallowed.
     */
    private void loadData() {
        String token = SettingUtil.getUserInfo(this).getUserToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        try {
            ApiResponse request = new ApiResponse();
            request.putInt("pageno", page);
            request.putInt("pagerows", 15);
            request.putString("token", token);
            request.putString("currentTime", GlobalUtil.getCurrentTime());
            if (type == 1) {
                //推荐达人
                HttpUtil.sendPostEncodeAndResultDecode(request.toRequestString(), "https://api.dubbing.example/api/app/v1/vshow/expertAuditList", handler, 2, true, getPage());
            } else if (type == 0) {
                //推荐作品
                HttpUtil.sendPostEncodeAndResultDecode(request.toRequestString(), "https://api.dubbing.example/api/app/v1/vshow/hotDubAuditList", handler, 2, true, getPage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A missing extra gives 0, the works list; this must run before initView because the title and
     * adapter read type.
     */
    private void readType() {
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", 0);
        }
    }

    private void handleResponse(String response) {
        if (refreshLayout != null) {
            refreshLayout.r();
        }
        ApiResponse result = new ApiResponse(response);
        if (ApiResponse.SUCCESS_CODE.equals(result.getCode())) {
            List list;
            if (result.getList() == null) {
                list = new ArrayList();
            } else {
                list = result.getList();
            }
            int pageNum = list.size();
            // On page one an empty list shows the no-content text in the loading view, which stays
            // in place; a non-empty list removes the loading view and replaces the adapter data.
            if (page == 1) {
                if (list.size() == 0) {
                    if (loadingView != null) {
                        loadingView.showNoContentView(true, -1,
                                type == 0 ? getResources().getString(R.string.dub_recommend_no_data) :
                                        getResources().getString(R.string.master_recommend_no_data));
                    }
                } else {
                    removeLoadingView();
                    if (adapter != null) {
                        adapter.setData(list);
                    }
                }
            } else {
                if (pageNum > 0) {
                    if (adapter != null) {
                        adapter.appendData(list);
                    }
                }
            }
            // A short page ends paging: with 15 rows asked, a reply of 9 disables load-more, while
            // a full 15 keeps it on, so one more request is made that may come back empty and then
            // disables it.
            if (pageNum < 15) {
                refreshLayout.setEnableLoadmore(false);
            }
        } else {
            if (page > 1) {
                page--;
            }
            if (loadingView != null) {
                loadingView.setNetLoadError();
            }
        }

    }

    /**
     * Stores type under the same key readType reads.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, UserDubRecommendActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Nulling the field makes every later loadingView check skip it, so error and no-content
     * states are no longer shown once the first page has loaded.
     */
    @SuppressLint("WrongConstant")
    private void removeLoadingView() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout layout = findViewById(R.id.fl_parent);
            layout.removeView(loadingView);
            loadingView = null;
        }
    }

    private void initView() {
        loadingView = new PageLoadingView(this);
        FrameLayout layout = findViewById(R.id.fl_parent);
        layout.addView(loadingView);
        loadingView.startLoading();

        recyclerView = findViewById(R.id.rcv);
        refreshLayout = findViewById(R.id.refresh);
        // With pull-to-refresh switched off here, load-more and the reload button are left as the
        // ways to request data.
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableRefresh(false);

        TextView titleTt = findViewById(R.id.titleTt);
        if (type == 1) {
            titleTt.setText("配音达人推荐");
        } else if (type == 0) {
            titleTt.setText("高手作品推荐");
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new UserRecommendListAdapter(this, type);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Must run after initView because it dereferences refreshLayout and loadingView; refresh and
     * reload restart at page 1, while load-more raises page before loadData reads it.
     */
    private void setListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                page++;
                loadData();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                loadData();
            }
        });

        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                page = 1;
                loadData();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must exist before views are looked up, and type must be read before initView
        // sets the title and adapter.
        setContentView(R.layout.activity_user_dub_recommend);
        readType();
        initView();
        setListener();
        loadData();
    }
}

/*
 * Lists users the current user has blocked, either the interactive blacklist or the users whose
 * feed posts are hidden, as chosen by the "type" extra. It offers pull-to-refresh, paged load-more
 * and a dialog on each row to unblock. Requests go through HttpUtil with the handler, which
 * dispatches on msg.what: 1 carries a page of the list, 2 the result of an unblock, and 0 and -1
 * are failures. pageNo is the page being requested and lastLoadedPageNo the last page that loaded,
 * so every failure path rolls pageNo back. listType must be set before initView and before every
 * request, since it picks the title and both endpoints.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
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
import com.melnelix.peiyinkuangjapanese.personalCenter.adapter.InteractiveBlackListAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;

import v3.ApiResponse;

import y0.f_2;

/**
 * 互动黑名单：不看他的动态 列表
 */
public class InteractiveBlackListActivity extends BaseWhiteStatusActivity {
    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private PageLoadingView loadingView;
    /**
     * Created on the first successful page-one reply; later page-one replies replace its data and
     * later pages append to it.
     */
    private InteractiveBlackListAdapter adapter;
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (refreshLayout != null) {
                refreshLayout.s();
                refreshLayout.r();
            }
            switch (msg.what) {
                case 0:
                    // Rolling back means the next load-more asks for the same page again: with
                    // pages 1 and 2 loaded, a failed request for page 3 resets pageNo to 2.
                    pageNo = lastLoadedPageNo;
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case -1:
                    pageNo = lastLoadedPageNo;
                    // msg.arg1 is handed to NetRequestFailManager together with the loading view.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 1:
                    handleListResponse(msg.obj.toString());
                    break;
                case 2:
                    handleRemoveResponse(msg.obj.toString());
                    break;
            }
        }
    };
    /**
     * Overwritten from the intent in onCreate. A missing extra leaves it null, which picks the
     * hidden-feed title and endpoints, because only the exact string "blackList" selects the
     * blacklist ones.
     */
    private String listType = "blackList";
    private int pageNo = 1;
    private int lastLoadedPageNo = 1;
    /**
     * Row index remembered when the unblock dialog opens, and used to drop that row when the
     * remove reply arrives.
     */
    private int clickedPosition = 0;

    /**
     * Used as the retry action of the loading view after a failed first load.
     */
    private void reloadFromFirstPage() {
        pageNo = 1;
        requestBlackList();
    }

    /**
     * The position is stored before the dialog opens because the confirm callback only forwards
     * userId.
     */
    private void showUnblackDialog(final String userId, int position) {
        clickedPosition = position;
        GeneralUtils.showToastDialog(this, "", "确定解除该用户的黑名单状态?", "取消", "确定",
                (dialog, which) -> onUnblackConfirmed(userId, dialog, which));
    }

    private void onUnblackConfirmed(String userId, DialogInterface dialog, int which) {
        dialog.dismiss();
        requestRemoveBlack(userId);
    }

    private void requestRemoveBlack(String userId) {
        try {
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserToken());
            request.put("currentTime", GlobalUtil.getCurrentTime());
            request.put("userId", userId);
            // Sent with what code 2, so the reply reaches handleRemoveResponse; listType decides
            // which endpoint is used.
            HttpUtil.sendPostEncode(request.buildParams(),
                    "blackList".equals(listType) ? "https://api.app.example/api/app/v1/user/rmBlacklist"
                            : "https://api.app.example/api/app/v1/dynamic/rmBlacklist",
                    handler, 2, getPageNo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestBlackList() {
        try {
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserToken());
            request.put("currentTime", GlobalUtil.getCurrentTime());
            // Pages are 1-based with 20 rows each; the same 20 decides in handleListResponse
            // whether more pages may exist.
            request.putInt("pageno", pageNo);
            request.putInt("pagerows", 20);
            // Uses what code 1, so the decoded reply goes to handleListResponse.
            HttpUtil.sendPostEncodeAndResultDecode(request.buildParams(),
                    "blackList".equals(listType) ? "https://api.app.example/api/app/v1/user/blacklist"
                            : "https://api.app.example/api/app/v1/dynamic/selectUserBlacklist",
                    handler, 1, true, getPageNo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleListResponse(String responseString) {
        ApiResponse response = new ApiResponse(responseString);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            List list = response.getList();
            // Only a successful reply advances lastLoadedPageNo, which is the rollback target of
            // every failure path.
            lastLoadedPageNo = pageNo;
            if (pageNo == 1) {
                // An empty first page leaves the loading view in place, showing the no-content
                // message instead of hiding it.
                if (list == null || list.isEmpty()) {
                    if (loadingView != null) loadingView.showNoContentView(true, -1, "暂无内容!");
                } else hideLoading();

                // The RecyclerView is configured only when the adapter is first created, so a
                // refresh does not add a second item decoration.
                if (adapter == null) {
                    adapter = new InteractiveBlackListAdapter(this, list);
                    adapter.setOnItemClickListener(this::showUnblackDialog);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                    recyclerView.addItemDecoration(new LinearItemDecoration(DensityUtil.dip2px(this, 8))
                            .drawLastRowAfter(true));
                    recyclerView.setAdapter(adapter);
                } else adapter.setmData(list);
            } else {
                // Later pages are appended; if no adapter exists yet, the page is dropped.
                if (adapter != null) adapter.addAll(list);
                hideLoading();
            }
            if (list != null && refreshLayout != null) {
                // A full page of 20 rows keeps load-more on. A shorter page, say 13 rows, means
                // the end was reached and turns it off.
                refreshLayout.setEnableLoadmore(list.size() >= 20);
                refreshLayout.setAutoLoadMore(list.size() >= 20);
            }
        } else if (ApiResponse.CODE_NEED_LOGIN.equals(response.getCode())) {
            // The page counter is restored before the login prompt, so a later load-more retries
            // the same page.
            pageNo = lastLoadedPageNo;
            new LoginPopupWindow(this).show(recyclerView);
            hideLoading();
        } else {
            pageNo = lastLoadedPageNo;
            ToastUtil.showLongToast(response.getMessage());
            hideLoading();
        }
    }

    private void handleRemoveResponse(String responseString) {
        ApiResponse response = new ApiResponse(responseString);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            ToastUtil.showToast("操作成功!");
            if (adapter != null) {
                // Removes the row at the position saved when its dialog was shown.
                adapter.remove(clickedPosition);
            }
        } else if (ApiResponse.CODE_NEED_LOGIN.equals(response.getCode())) {
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * type is forwarded as the extra that onCreate reads into listType.
     */
    public static void start(Context mContext, String type) {
        if (mContext == null) return;
        Intent intent = new Intent(mContext, InteractiveBlackListActivity.class);
        intent.putExtra("type", type);
        mContext.startActivity(intent);
    }

    @SuppressLint("WrongConstant")
    private void hideLoading() {
        // After the first call loadingView is null, so later calls do nothing, and the reload
        // listener set in initView goes with it.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView = null;
        }
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.rcv);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        // The loading view sits over the list inside fl_parent until the first page arrives.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        ((FrameLayout) findViewById(R.id.fl_parent)).addView(loadingView);
        refreshLayout.setFloatRefresh(true);
        setupRefreshLayout(refreshLayout);
        TextView titleTt = (TextView) findViewById(R.id.titleTt);
        if ("blackList".equals(listType)) {
            titleTt.setText("互动黑名单");
        } else {
            titleTt.setText("不看TA的动态");
        }

        loadingView.setOnReLoadClickListener(this::reloadFromFirstPage);
        refreshLayout.setOnRefreshListener(new f_2() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Incremented before the request; handleListResponse or the handler rolls it back
                // if that page fails.
                pageNo++;
                requestBlackList();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageNo = 1;
                requestBlackList();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView because initView picks the title from listType.
        listType = getIntent().getStringExtra("type");
        setContentView(R.layout.activity_base_list);
        initView();
        requestBlackList();
    }
}

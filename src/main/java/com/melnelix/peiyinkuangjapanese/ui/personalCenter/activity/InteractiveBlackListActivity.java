/*
 * Shows a paged list of users in one of two lists, chosen by the "type" extra: the interactive
 * blacklist, or the users whose dynamics are hidden (any other type value). onCreate reads the
 * type, initView builds the views, and sendRequest asks for page currentPage. The handler receives
 * each reply on the main thread and sends it to setData or setRemoveResultData according to
 * msg.what. currentPage is the page being asked for and loadedPage is the last page that loaded,
 * so a failed request can roll the counter back. A remove tap stores the row's adapter position in
 * index before the confirm dialog, and a successful reply removes that row.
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
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.InteractiveBlackListAdapter;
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

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/**
 * @Note 互动黑名单列表
 */
public class InteractiveBlackListActivity extends BaseWhiteStatusActivity {

    /**
     * These are passed to HttpUtil as the reply's msg.what; the handler also treats -1 and 0 as
     * failure codes.
     */
    private static final int SELECT_USER_BLACK_LIST = 1;
    private static final int RM_BLACK_LIST = 2;
    /**
     * Page size sent as pagerows; a page with fewer rows than this is treated as the last one.
     */
    private static final int PAGE_ROWS = 20;

    public static final String TYPE_BLACK_LIST = "blackList";
    public static final String TYPE_NO_LOOK_DYNAMIC = "noLookDynamic";

    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView rcv;
    private InteractiveBlackListAdapter adapter;
    private PageLoadingView loadingView;

    /**
     * onCreate overwrites this with the intent extra; since every check is
     * TYPE_BLACK_LIST.equals(type), a missing (null) extra selects the hidden-dynamics branch.
     */
    private String type = TYPE_BLACK_LIST;
    private int currentPage = 1;
    /**
     * Last page confirmed by a successful reply; currentPage is reset to it when a request fails.
     */
    private int loadedPage = 1;
    /**
     * Adapter position of the row the user chose to remove; setRemoveResultData reads it when the
     * removal reply succeeds.
     */
    private int index = 0;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both the refresh and load-more indicators are stopped for every reply, whatever its
            // outcome, so neither spinner stays running.
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            switch (msg.what) {
                case -1:
                    // Example: loading page 3 fails, so currentPage goes back to 2 and the next
                    // load-more asks for page 3 again.
                    currentPage = loadedPage;
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case SELECT_USER_BLACK_LIST:
                    setData(msg.obj.toString());
                    break;
                case RM_BLACK_LIST:
                    setRemoveResultData(msg.obj.toString());
                    break;
            }
        }
    };

    private void initView() {
        rcv = (RecyclerView) findViewById(R.id.rcv);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);

        // The loading view covers the list inside fl_parent until stopPageLoading removes it once
        // content arrives.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        ((FrameLayout) findViewById(R.id.fl_parent)).addView(loadingView);

        refreshLayout.setFloatRefresh(true);
        setRefreshLayout(refreshLayout);

        TextView titleTt = findViewById(R.id.titleTt);
        if (TYPE_BLACK_LIST.equals(type)) {  //互动黑名单
            titleTt.setText("互动黑名单");
        } else {                             //不看TA的动态
            titleTt.setText("不看TA的动态");
        }

        // Retrying after a failure always restarts from the first page.
        loadingView.setOnReLoadClickListener(() -> {
            currentPage = 1;
            sendRequest();
        });
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page counter moves forward before the request is sent, and a failed request
                // moves it back to the last loaded page.
                currentPage++;
                sendRequest();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Back on page 1, setData replaces the adapter's data instead of appending to it.
                currentPage = 1;
                sendRequest();
            }
        });
    }

    /**
     * 解除
     */
    private void sendRemoveRequest(String userId) {
        try {
            JsonStore js = new JsonStore();
            js.putPojo("token", SettingUtil.getUserToken());
            js.putPojo("currentTime", GlobalUtil.getCurrentTime());
            js.putPojo("userId", userId);
            String url;
            // Both lists send the same body; only the endpoint depends on type.
            if (TYPE_BLACK_LIST.equals(type)) {
                url = "https://api.app.example/api/app/v1/user/rmBlacklist";
            } else {
                url = "https://api.app.example/api/app/v1/dynamic/rmBlacklist";
            }
            HttpUtil.sendPostEncode(js.toJson(), url, handler, RM_BLACK_LIST, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendRequest() {
        try {
            JsonStore js = new JsonStore();
            js.putPojo("token", SettingUtil.getUserToken());
            js.putPojo("currentTime", GlobalUtil.getCurrentTime());
            // Pages are 1-based; onCreate, refresh and retry all start at 1.
            js.putPageValue("pageno", currentPage);
            js.putPageValue("pagerows", PAGE_ROWS);
            String url;
            if (TYPE_BLACK_LIST.equals(type)) {
                url = "https://api.app.example/api/app/v1/user/blacklist";
            } else {
                url = "https://api.app.example/api/app/v1/dynamic/selectUserBlacklist";
            }
            HttpUtil.sendPostEncodeAndResultDecode(js.toJson(), url, handler, SELECT_USER_BLACK_LIST, true, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the requested page becomes loadedPage; page 1 either shows the empty view or
     * fills the list, and later pages are appended. The adapter and its remove-confirm listener
     * are created only once, on the first page-1 reply that reaches this branch.
     */
    private void setData(String data) {
        JsonStore js = new JsonStore(data);
        if (JsonStore.code0000.equals(js.getRtCode())) {
            List list = js.getOutList();
            loadedPage = currentPage;
            if (currentPage == 1) {
                // An empty first page keeps the loading view but switches it to the no-content
                // message instead of removing it.
                if (list == null || list.isEmpty()) {
                    if (loadingView != null)
                        loadingView.showNoContentView(true, -1, "暂无内容!");
                } else {
                    stopPageLoading();
                }

                if (adapter == null) {
                    adapter = new InteractiveBlackListAdapter(this, list);
                    // The position is stored before the dialog, and the removal request is sent
                    // only if the user confirms.
                    adapter.setClickListener2((userId, position) -> {
                        index = position;
                        GeneralUtils.showToastDialog(this, "", "确定解除该用户的黑名单状态?", "取消", "确定", (dialog, which) -> {
                            dialog.dismiss();
                            sendRemoveRequest(userId);
                        });
                    });
                    rcv.setHasFixedSize(true);
                    rcv.setLayoutManager(new LinearLayoutManager(this));
                    // 8dp of spacing is converted to pixels; drawLastRowAfter adds the gap below
                    // the last row too.
                    rcv.addItemDecoration(new LinearItemDecoration(DensityUtil.dip2px(this, 8))
                            .drawLastRowAfter(true));
                    rcv.setAdapter(adapter);
                } else {
                    adapter.setmData(list);
                }
            } else {
                if (adapter != null) {
                    adapter.addAll(list);
                }
                stopPageLoading();
            }
            // With PAGE_ROWS 20, a page of 20 rows keeps load-more and auto load-more on; a page
            // of 13 turns both off.
            if (list != null && refreshLayout != null) {
                refreshLayout.setEnableLoadmore(list.size() >= PAGE_ROWS);
                refreshLayout.setAutoLoadMore(!(list.size() < PAGE_ROWS));
            }
        } else if (JsonStore.code0003.equals(js.getRtCode())) {
            // Session-error code: roll the page back and show the login popup anchored on the
            // list.
            currentPage = loadedPage;
            new LoginPopupWindow(this).show(rcv);
            stopPageLoading();
        } else {
            // Any other code rolls the page back and shows the server's note.
            currentPage = loadedPage;
            ToastUtil.showLongToast(js.getRtNote());
            stopPageLoading();
        }
    }

    private void setRemoveResultData(String data) {
        JsonStore js = new JsonStore(data);
        if (JsonStore.code0000.equals(js.getRtCode())) {
            ToastUtil.showToast("操作成功!");
            if (adapter != null)
                adapter.remove(index);
        } else if (JsonStore.code0003.equals(js.getRtCode())) {
            new LoginPopupWindow(this).show(rcv);
        } else {
            ToastUtil.showLongToast(js.getRtNote());
        }
    }

    /**
     * A null context is ignored; type should be TYPE_BLACK_LIST or TYPE_NO_LOOK_DYNAMIC.
     */
    public static void start(Context context, String type) {
        if (context == null) return;
        Intent intent = new Intent(context, InteractiveBlackListActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView = null;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type must be read before initView, which picks the title from it.
        type = getIntent().getStringExtra("type");
        setContentView(R.layout.activity_base_list);

        initView();
        sendRequest();
    }
}

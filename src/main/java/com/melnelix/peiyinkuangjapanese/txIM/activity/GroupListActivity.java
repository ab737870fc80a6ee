/*
 * Shows a paged list of groups for the type id passed in the Intent, with pull-to-refresh and
 * load-more. Page 1 replies arrive on Handler id 1 and later pages on id 2, which tells
 * handleGroupList whether to replace or append rows. A loading view covers the list until the
 * first non-empty page arrives and is then removed for good. The page counter is advanced before a
 * load-more request and rolled back when that request fails.
 */
package com.melnelix.peiyinkuangjapanese.txIM.activity;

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
import com.melnelix.peiyinkuangjapanese.txIM.adapter.GroupDiscoverAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

import java.util.ArrayList;
import java.util.List;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/**
 * 群组列表页(聊吧)
 *
 */
public class GroupListActivity extends BaseWhiteStatusActivity {

    private RecyclerView recyclerView;
    private GroupDiscoverAdapter adapter;
    /**
     * Number of the last requested page. It starts at 1 and is reset to 1 by refresh and reload.
     */
    private int page;
    private TwinklingRefreshLayout refreshLayout;
    private String typeId, typeName;
    private PageLoadingView loadingView;

    /**
     * Asks for 14 rows of the given page, filtered by typeId. The page number chooses the Handler
     * id: 1 for the first page and 2 for any later one.
     */
    private void requestGroupPage(int pageNo) {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPageValue("pageno", pageNo);
            jsonStore.putPageValue("pagerows", 14);
            jsonStore.putPojo("typeId", typeId);

            if (pageNo == 1)
                HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(), "https://api.app.example/api/app/v1/group/squareGroupList", handler, 1, getTag());
            else
                HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(), "https://api.app.example/api/app/v1/group/squareGroupList", handler, 2, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty first page shows the no-content state if the loading view is still on screen, or
     * otherwise clears the adapter. It then returns before the load-more flags are touched. A
     * non-empty first page creates the adapter once and afterwards only swaps its data. Later
     * pages are appended, or produce a no-data toast when empty.
     */
    private void handleGroupList(String result, boolean loadMore) {
        JsonStore mJsonStore = new JsonStore(result);
        if (JsonStore.code0000.equals(mJsonStore.getRtCode())) {
            List dataList = mJsonStore.getOutList();
            if (!loadMore) {
                if (dataList == null || dataList.size() == 0) {
                    if (loadingView != null) loadingView.showNoContentView(true, -1, "");
                    else if (adapter != null) adapter.setmData(new ArrayList());
                    return;
                } else {
                    if (adapter == null) {
                        adapter = new GroupDiscoverAdapter(this, dataList);
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(new LinearLayoutManager(this));
                        recyclerView.setAdapter(adapter);
                    } else adapter.setmData(dataList);
                    stopPageLoading();
                }
            } else {
                if (dataList == null || dataList.size() == 0) ToastUtil.show(this, R.string.no_data);
                else {
                    if (adapter != null) adapter.addAll(dataList);
                }
            }
            if (dataList == null) return;
            // A full page of 14 rows means more may follow, so load-more stays on. A shorter page,
            // for example 9 rows, is treated as the last and turns it off.
            refreshLayout.setEnableLoadmore(dataList.size() >= 14);
            refreshLayout.setAutoLoadMore(dataList.size() >= 14);
        } else {
            ToastUtil.show(this, R.string.data_load_error);
            // Rolls back the increment made in onLoadMore so the same page is requested again next
            // time.
            if (loadMore && page > 1) page--;
            stopPageLoading();
        }
    }

    /**
     * Each reply first ends the matching refresh or load-more animation, then parses the result.
     * Connection failures hand the loading view and msg.arg1 to NetRequestFailManager. A network
     * error ends both animations and rolls back a load-more increment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1: //网络连接失败
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    ToastUtil.show(GroupListActivity.this, R.string.network_error);
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    if (page > 1) page--;
                    break;
                case 1: //第1页
                    if (refreshLayout != null) refreshLayout.finishRefreshing();
                    handleGroupList(msg.obj.toString(), false);
                    break;
                case 2: //非第1页
                    if (refreshLayout != null) refreshLayout.finishLoadmore();
                    handleGroupList(msg.obj.toString(), true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * typeName becomes the screen title and typeId filters the request. Both stay null if the
     * extras are absent.
     */
    private void getJumpData() {
        Intent intent = getIntent();
        if (intent != null) {
            typeId = intent.getStringExtra("typeId");
            typeName = intent.getStringExtra("typeName");
        }
    }

    /**
     * 跳转页面的Intent
     *
     */
    public static Intent getJumpIntent(Context ctx, String typeId, String typeName) {
        Intent i = new Intent(ctx, GroupListActivity.class);
        i.putExtra("typeName", typeName);
        i.putExtra("typeId", typeId);
        return i;
    }

    private void setListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // page is increased before the request and stays increased if the reply is
                // empty; a failed reply rolls it back.
                page++;
                requestGroupPage(page);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh always restarts from page 1, which the Handler routes to the replace
                // path.
                page = 1;
                requestGroupPage(page);
            }
        });
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                // Reloading from the loading view also restarts at page 1.
                page = 1;
                requestGroupPage(page);
            }
        });
    }

    /**
     * The loading view is added to fl_parent and started at once, so it covers the screen until
     * the first page arrives.
     */
    private void setView() {
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        FrameLayout parentFl = findViewById(R.id.fl_parent);
        parentFl.addView(loadingView);
        TextView titleTv = findViewById(R.id.titleTt);
        titleTv.setText(typeName);
        recyclerView = findViewById(R.id.swipe_target);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setFloatRefresh(true);
        setRefreshLayout(refreshLayout);
    }

    /**
     * getJumpData runs before setView because the title is taken from typeName. Listeners are set
     * before the first request so refresh and reload are wired when replies arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        getJumpData();
        setView();
        setListener();
        page = 1;
        requestGroupPage(1);
    }

    /**
     * Removes the loading view from the layout and clears the field. Later calls then do nothing,
     * and handleGroupList falls back to the adapter for empty results.
     */
    private void stopPageLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout parentFl = findViewById(R.id.fl_parent);
            parentFl.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

}

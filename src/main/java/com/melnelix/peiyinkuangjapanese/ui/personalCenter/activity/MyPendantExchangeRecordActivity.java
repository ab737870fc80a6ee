/*
 * Shows a paged list of the user's pendant exchange records with pull-to-refresh and load-more.
 * sendRequest posts the token, current time, page number and a page size of 20 through HttpUtil,
 * and the reply arrives in handler. The handler first ends any refresh or load-more animation,
 * then acts on msg.what: 1 removes the loading view and passes the body to setData, 0 shows a
 * network-error toast, and -1 rolls the page back and hands failure handling to
 * NetRequestFailManager. setData fills or replaces the list for page 1 and appends for later
 * pages. currentPage is shared by the refresh listener, handler and setData: it is raised before a
 * load-more request and lowered again on any failure.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.PendantExchangeRecordAdapter;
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

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class MyPendantExchangeRecordActivity extends BaseWhiteStatusActivity {

    /**
     * Request identifier passed to HttpUtil.sendPostEncode along with the handler.
     */
    private static final int SELECT_USER_FACE_SURROUND_BUY_LOGS = 1;
    private static final int PAGE_ROWS = 20;
    private RecyclerView rcv;
    private TwinklingRefreshLayout refreshLayout;
    private FrameLayout fl_parent;
    /**
     * Pages start at 1. onLoadMore raises this before requesting, and each failure path lowers it
     * again without going below 1.
     */
    private int currentPage = 1;
    private PageLoadingView loadingView;
    private PendantExchangeRecordAdapter adapter;

    /**
     * Created with the no-argument constructor, so it is bound to the thread that builds the
     * activity.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Both indicators are ended on every reply, so neither spinner stays on after a
            // success or a failure.
            if (refreshLayout!=null){
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            switch (msg.what){
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1:
                    stopPageLoading();
                    setData(msg.obj.toString());
                    break;
                case -1:
                    // Undoes the load-more increment so the next attempt asks for the same page.
                    // Example: a failed request for page 3 sets the page back to 2, and the next
                    // load-more asks for 3 again.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    new NetRequestFailManager(loadingView,msg.arg1);
                    break;
            }
        }
    };

    private void initView(){
        rcv = findViewById(R.id.rcv);
        refreshLayout = findViewById(R.id.refreshLayout);
        fl_parent = findViewById(R.id.fl_parent);
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        fl_parent.addView(loadingView);
        // A retry resends the request with the current page.
        loadingView.setOnReLoadClickListener(this::sendRequest);
    }

    private void sendRequest(){
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token",SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPageValue("pageno",currentPage);
            jsonStore.putPageValue("pagerows",PAGE_ROWS);
            HttpUtil.sendPostEncode(jsonStore.toJson(),
                    "https://api.service.example/api/app/v1/prop/decorate/selectUserFaceSurroundBuyLogs",
                    handler,SELECT_USER_FACE_SURROUND_BUY_LOGS,
                    true,getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData(String result){
        JsonStore jsonStore = new JsonStore(result);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())){
            List list = jsonStore.getOutList();
            // A null list counts as size 0, which turns load-more off.
            int size = list==null?0:list.size();
            if (currentPage==1){
                // The adapter and RecyclerView setup run once, on the first successful page-1
                // reply. Later refreshes replace the data through setmData.
                if (adapter==null){
                    adapter = new PendantExchangeRecordAdapter(this,list);
                    adapter.setEmptyView(true);
                    adapter.showBottomView(true);
                    rcv.setHasFixedSize(true);
                    rcv.setLayoutManager(new LinearLayoutManager(this));
                    rcv.addItemDecoration(new LinearItemDecoration(DensityUtil.dip2px(this, 4.0f)).drawLastRowAfter(true));
                    rcv.setAdapter(adapter);
                }else
                    adapter.setmData(list);
            }else {
                // Later pages are appended only when the adapter already exists.
                if (adapter!=null)
                    adapter.addAll(list);
            }
            // A full page suggests more rows exist. Example: 20 rows keeps load-more on, while 7
            // rows turns it off.
            refreshLayout.setEnableLoadmore(size >= PAGE_ROWS);
            refreshLayout.setAutoLoadMore(size >= PAGE_ROWS);
        }else if (JsonStore.code0003.equals(jsonStore.getRtCode())){
            // Code0003 rolls back the page like other failures and shows a login popup anchored on
            // the list.
            if (currentPage>1) currentPage--;
            LoginPopupWindow popupWindow = new LoginPopupWindow(this);
            popupWindow.show(rcv);
        }
        else {
            if (currentPage>1) currentPage--;
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    private void setListener(){
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                currentPage++;
                sendRequest();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                currentPage = 1;
                sendRequest();
            }
        });
    }

    /**
     * A null context is ignored and nothing starts.
     */
    public static void start(Context context){
        if (context!=null)
            context.startActivity(new Intent(context, MyPendantExchangeRecordActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pendant_exchange_record);
        // Views must exist before the listener is attached, and the first request loads page 1.
        initView();
        setListener();
        sendRequest();
    }

    @SuppressLint("WrongConstant")
    private void stopPageLoading(){
        if (loadingView!=null){
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            fl_parent.removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPageLoading();
    }
}

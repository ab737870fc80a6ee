/*
 * Shows a paged list of recommended items, either dubbing works or experienced users, picked by
 * the "type" extra. onCreate reads the type, builds the title, adapter and a placeholder loading
 * view, wires load-more and reload, and then requests page one. getData posts the page number,
 * page size, token and time to an endpoint that depends on the type. The handler passes the reply
 * to setDataList, which replaces the list for page one and appends for later pages. currPage is
 * shared by the load-more and reload listeners and the two failure paths. It is raised before a
 * load-more request and lowered when one fails, so a retry asks for the same page.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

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
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.UserRecommendListAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

import java.util.ArrayList;
import java.util.List;

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/**
 *配音 / 大师 推荐列表
 */
public class UserDubRecommendActivity extends BaseWhiteStatusActivity {

    private PageLoadingView loadingView;
    private RecyclerView rcv;
    private TwinklingRefreshLayout refreshLayout;
    private UserRecommendListAdapter adapter;

    public static final int TYPE_DUB = 0;       //配音推荐
    public static final int TYPE_MASTER = 1;    //达人推荐
    public static final String TYPE_VALUE = "type";

    /**
     * A reply with fewer than this many rows is taken as the last page and turns load-more off.
     */
    private static final int PAGE_ROWS = 15;
    private int currType = TYPE_DUB;    //推荐类型
    /**
     * Page numbers start at 1; page 1 replaces the adapter data and higher pages append.
     */
    private int currPage = 1;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, UserDubRecommendActivity.class);
        intent.putExtra(UserDubRecommendActivity.TYPE_VALUE, type);
        context.startActivity(intent);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Failure message: it stops the load-more spinner, rolls the page back and hands
                // arg1 to NetRequestFailManager with loadingView. loadingView is null once a first
                // page has been shown.
                case -1:
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadmore();
                    }
                    // For example, if loading page 3 fails, currPage goes back to 2 and the next
                    // load-more asks for page 3 again.
                    if (currPage > 1) {
                        currPage--;
                    }
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case AUDIT_LIST:
                    setDataList(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    public static final int AUDIT_LIST = 2;            //推荐列表请求的消息标识
    private void getData() {
        String token = SettingUtil.getUserInfo(this).getUserToken();
        // Without a token no request is made, so the loading view keeps showing.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        try {
            JsonStore jsq = new JsonStore();
            jsq.putPageValue("pageno", currPage);
            jsq.putPageValue("pagerows", PAGE_ROWS);
            jsq.putPojo("token", token);
            jsq.putPojo("currentTime", GlobalUtil.getCurrentTime());
            //大咖
            if (currType == TYPE_MASTER) {
                // encode+json  方式
                HttpUtil.sendPostEncodeAndResultDecode(jsq.toJson(),"https://api.dubapp.example/api/app/v1/vshow/expertAuditList",handler, AUDIT_LIST,true, getTag());
            }
            //配音接口
            else if (currType == TYPE_DUB) {
                // Both branches send the same payload and differ only in endpoint. A type other
                // than the two constants sends nothing.
                HttpUtil.sendPostEncodeAndResultDecode(jsq.toJson(),"https://api.dubapp.example/api/app/v1/vshow/hotDubAuditList",handler, AUDIT_LIST,true, getTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getJumpData(){
        Intent intent = getIntent();
        if(intent != null){
            // Defaults to TYPE_DUB when the extra is missing; initView depends on currType, so
            // this must run first.
            currType = intent.getIntExtra(TYPE_VALUE, TYPE_DUB);
        }
    }

    private void initView() {
        // The loading view is laid over fl_parent until the first page with rows arrives.
        loadingView = new PageLoadingView(this);
        FrameLayout flParent = findViewById(R.id.fl_parent);
        flParent.addView(loadingView);
        loadingView.startLoading();

        rcv = findViewById(R.id.rcv);
        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setFloatRefresh(true);
        // Pull-to-refresh is turned off, so only load-more (bottom) paging is active.
        refreshLayout.setEnableRefresh(false);

        TextView titleTt =  findViewById(R.id.titleTt);
        //大咖
        if (currType == TYPE_MASTER) {
            titleTt.setText("配音达人推荐");
        }else if (currType == TYPE_DUB) {  //推荐最热配音
            titleTt.setText("高手作品推荐");
        }

        rcv.setHasFixedSize(true);
        rcv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserRecommendListAdapter(this, currType);
        rcv.setAdapter(adapter);
    }

    private void setDataList(String json) {
        if(refreshLayout!=null)
            refreshLayout.finishLoadmore();
        JsonStore ttl = new JsonStore(json);
        String result = ttl.getRtCode();

        if (JsonStore.code0000.equals(result)) {
            List list;
            // A missing list is treated as empty, so the page-one empty state still shows.
            if(ttl.getOutList()== null){
                list = new ArrayList();
            }else {
                list = ttl.getOutList();
            }
            int length = list.size();
            if(currPage == 1){
                if(list.size() == 0){
                    if(loadingView !=  null){
                        // The empty message depends on the type, and the loading view stays in
                        // place to show it.
                        loadingView.showNoContentView(true,-1,currType==TYPE_DUB?
                            getResources().getString(R.string.dub_recommend_no_data):getResources().getString(R.string.master_recommend_no_data));
                    }
                }else {
                    // Removes the loading view before filling the adapter; later null checks on
                    // loadingView rely on this.
                    stopPageLoading();
                    if (adapter != null) {
                        adapter.setDataList(list);
                    }
                }
            }else {
                // An empty later page adds nothing; the check below still turns load-more off.
                if (length > 0) {
                    if (adapter != null) {
                        adapter.addAllData(list);
                    }
                }
            }
            // For example, a page of 15 rows keeps load-more on, while 7 rows turns it off.
            if(length < PAGE_ROWS){
                refreshLayout.setEnableLoadmore(false);
            }
        } else {
            // A non-success code rolls the page back like a network failure and shows the error
            // state if the loading view still exists.
            if (currPage > 1) {
                currPage--;
            }
            if(loadingView !=  null){
                loadingView.setNetLoadError();
            }
        }
    }

    private void setListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is raised before the request; a failed reply lowers it again.
                currPage++;
                getData();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                currPage = 1;
                getData();
            }
        });
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {

            @Override
            public void click() {
                // Retry from the error or empty view always restarts at page 1.
                currPage = 1;
                getData();
            }
        });
    }

    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout flParent = findViewById(R.id.fl_parent);
            flParent.removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_dub_recommend);
        getJumpData();
        initView();
        setListener();
        // Called last, after the loading view and listeners exist, so the reply can update them.
        getData();
    }
}

/*
 * Shows the signed-in user's groups in a list. onCreate adds a loading overlay, wires its reload
 * click and posts the user token and current time to the group endpoint. The reply arrives on the
 * main-thread handler, which passes it to setData. On success setData fills or refreshes the
 * adapter and removes the overlay; an empty list turns the overlay into a no-content message, and
 * a failed code shows a toast and removes it. The overlay reference is nulled once the overlay is
 * removed, so later steps check it before use.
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
import com.melnelix.peiyinkuangjapanese.txIM.adapter.MyGroupRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

import java.util.List;
import java.util.Map;

import app.store.JsonStore;

public class MyGroupActivity extends BaseWhiteStatusActivity {
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MyGroupRcvAdapter adapter;
    private PageLoadingView loadingView;
    private FrameLayout parentLayout;

    /**
     * Built with no Looper argument during construction, so it runs on the main thread and setData
     * can touch views. What 1 is the success code handed to HttpUtil below; 0 shows a
     * network-error toast, and -1 passes arg1 with the loading view to NetRequestFailManager.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1:
                    setData(msg.obj.toString());
                    break;
                case -1:
                    new NetRequestFailManager(loadingView,msg.arg1);
                    break;
            }
        }
    };

    /**
     * Any exception while building or sending the request is only printed, and the loading view is
     * left as it is.
     */
    private void loadGroups(){
        try {
            JsonStore js = new JsonStore();
            js.putPojo("token", SettingUtil.getUserToken());
            js.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeAndResultDecode(js.toJson(), "https://api.app.example/api/app/v1/group/myGroups", handler, 1, true, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        parentLayout = findViewById(R.id.fl_parent);
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        parentLayout.addView(loadingView);
        recyclerView=findViewById(R.id.rcv);
        refreshLayout=findViewById(R.id.refreshLayout);
        // Pull-to-refresh and load-more are both off, so a reload comes from the loading view's
        // reload click.
        refreshLayout.setOverScrollTopShow(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        setRefreshLayout(refreshLayout);
        ((TextView)findViewById(R.id.titleTt)).setText("我的群组");
    }

    private void setData(String json){
        JsonStore jsonStore = new JsonStore(json);
        if (!JsonStore.code0000.equals(jsonStore.getRtCode())) {
            ToastUtil.show(this,R.string.data_load_error);
            stopPageLoading();
            return;
        }
        List<Map<String, Object>> groups = jsonStore.getOutList();
        // The overlay is kept rather than removed, so the no-content message stays on screen and
        // loadingView stays non-null.
        if (groups == null || groups.size()==0){
            if (loadingView != null) {
                loadingView.showNoContentView(true, -1, "暂未创建或加入群组!");
            }
            return;
        }
        // The first successful result creates the adapter and layout manager; later calls only
        // replace the adapter's data.
        if (adapter == null) {
            adapter = new MyGroupRcvAdapter(this,groups);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setmData(groups);
        }
        stopPageLoading();
    }

    private void setListener() {
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                loadGroups();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_group);
        initView();
        setListener();
        loadGroups();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPageLoading();
    }

    /**
     * The null check makes repeated calls harmless, so onDestroy can call this after setData has
     * already removed the overlay.
     */
    private void stopPageLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            parentLayout.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    /**
     * A null context is ignored and nothing is started.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent=new Intent(context, MyGroupActivity.class);
        context.startActivity(intent);
    }
}

/*
 * Lists every entry one user has submitted to a competition, titled with that user's name. A
 * full-page loading view is laid over the content until the single request is answered. Every
 * reply path removes that view except an empty list, which keeps it to show a no-content message.
 * The loading view's reload click sends the same request again.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.activity;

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

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.ui.competition.adapter.CompetitionUserWorkRcvAdapter;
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
import java.util.Map;

import app.store.JsonStore;

public class CompetitionUserWorkListActivity extends BaseWhiteStatusActivity {

    private final static int SELECT_DUB = 1;


    private RecyclerView rcv;

    private CompetitionUserWorkRcvAdapter adapter;


    private String competitionId;
    private String userName;
    private String userId;
    private String status;

    private PageLoadingView loadingView;
    private FrameLayout fl_parent;

    /**
     * Code 0 is a network failure and removes the loading view. Code -1 passes the loading view
     * and msg.arg1 to NetRequestFailManager. Code 1 is the list reply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    stopPageLoading();
                    break;
                case SELECT_DUB:
                    setData(msg.obj.toString());
                    break;
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };

    /**
     * Reads the values start put into the intent; the key names must match.
     */
    private void getJumpData() {
        competitionId = getIntent().getStringExtra("competitionId");
        userName = getIntent().getStringExtra("userName");
        userId = getIntent().getStringExtra("userId");
        status = getIntent().getStringExtra("status");
    }

    /**
     * The loading view is made in code and added to fl_parent, so it covers the list until
     * stopPageLoading removes it.
     */
    private void initView() {
        rcv = (RecyclerView) findViewById(R.id.rcv);
        fl_parent = (FrameLayout) findViewById(R.id.fl_parent);
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        fl_parent.addView(loadingView);

        TextView titleTt = findViewById(R.id.titleTt);
        // userName is formatted into the title as given; a null name is printed as text by
        // String.format.
        titleTt.setText(String.format("%s的参赛作品", userName));
        loadingView.setOnReLoadClickListener(() -> sendRequest());
    }

    /**
     * Asks for the user's entries in the competition by user id; errors while building the request
     * are only printed.
     */
    private void sendRequest() {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("competitionId", competitionId);
            jsonStore.putPojo("userId", userId);
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubapp.example/api/app/v1/dubCompetition/selectDub", handler, SELECT_DUB, true, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData(String data) {
        JsonStore jsonStore = new JsonStore(data);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            List<Map<String, Object>> list = jsonStore.getOutList();
            // An empty result turns the loading view into a no-content message and returns without
            // removing it, so the message stays on screen. If the view was already removed,
            // nothing is shown.
            if (list == null || list.isEmpty()) {
                if (loadingView != null)
                    loadingView.showNoContentView(true, -1, "此用户尚未提交配音作品!");
                return;
            }

            // The list is set up once, including its 14dp decoration; a later reply only replaces
            // the adapter's data, so the spacing is not added twice.
            if (adapter == null) {
                adapter = new CompetitionUserWorkRcvAdapter(this, list);
                adapter.setStatus(status);
                rcv.setHasFixedSize(true);
                rcv.setLayoutManager(new LinearLayoutManager(this));
                rcv.addItemDecoration(new LinearItemDecoration(DensityUtil.dip2px(this, 14)).drawAll());
                rcv.setAdapter(adapter);
            } else {
                adapter.setmData(list);
            }
            stopPageLoading();
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            // The server code for a lost login opens the login popup and then clears the loading
            // view.
            new LoginPopupWindow(this).show(rcv);
            stopPageLoading();
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
            stopPageLoading();
        }
    }

    /**
     * Opens the list for one user in one competition; a null context does nothing.
     */
    public static void start(Context context, String competitionId, String userName, String userId, String status) {
        if (context == null) return;
        Intent intent = new Intent(context, CompetitionUserWorkListActivity.class);
        intent.putExtra("competitionId", competitionId);
        intent.putExtra("userName", userName);
        intent.putExtra("userId", userId);
        intent.putExtra("status", status);
        context.startActivity(intent);
    }


    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            fl_parent.removeView(loadingView);
            loadingView = null;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_user_work_list);
        // The extras must be read before initView, which puts userName into the title, and before
        // the request, which sends the ids.
        getJumpData();
        initView();
        sendRequest();
    }
}

/*
 * Lists every entry one user has submitted to a competition. onCreate reads the extras, builds the
 * views, and adds a page loading view into fl_parent before loadWorks posts the query with the
 * user's id. The handler sends code -1 to NetRequestFailManager along with the loading view, code
 * 0 to a toast, and code 1 to handleWorksResponse. The loading view is removed once a result is
 * final, except when the list is empty; then it stays and shows a no-content message instead. Its
 * reload button calls loadWorks again.
 */
package com.melnelix.peiyinkuangjapanese.competition.activity;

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
import com.melnelix.peiyinkuangjapanese.competition.adapter.CompetitionUserWorkRcvAdapter;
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

import v3.ApiResponse;

public class CompetitionUserWorkListActivity extends BaseWhiteStatusActivity {
    private RecyclerView recyclerView;
    private FrameLayout loadingContainer;

    private String competitionId;
    private String userName;
    private String userId;
    private String status;
    private PageLoadingView loadingView;

    private CompetitionUserWorkRcvAdapter adapter;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Hands the still-attached loading view and msg.arg1 to NetRequestFailManager; the
                // view is not removed here.
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    hideLoadingView();
                    break;
                case 1:
                    handleWorksResponse(msg.obj.toString());
                    break;
            }
        }
    };

    private void readIntentExtras() {
        this.competitionId = getIntent().getStringExtra("competitionId");
        this.userName = getIntent().getStringExtra("userName");
        this.userId = getIntent().getStringExtra("userId");
        this.status = getIntent().getStringExtra("status");
    }

    /**
     * Asks for entries by userId, not by dubId.
     */
    private void loadWorks() {
        try {
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserToken());
            request.put("currentTime", GlobalUtil.getCurrentTime());
            request.put("competitionId", competitionId);
            request.put("userId", userId);
            HttpUtil.sendPostEncode(
                    request.build(),
                    "https://api.dubbing.example/api/app/v1/dubCompetition/selectDub",
                    handler,
                    1,
                    true,
                    F()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleWorksResponse(String response) {
        ApiResponse apiResponse = new ApiResponse(response);
        if(ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
            List<Map> list = apiResponse.getData();
            // For an empty list the loading view stays in place as a no-content page, and
            // loadingView keeps its reference.
            if(list == null || list.isEmpty()) {
                if(this.loadingView != null) {
                    this.loadingView.showNoContentView(true, -1, "此用户尚未提交配音作品!");
                }
                return;
            }
            // The first success configures the list once. A later success, such as after a reload,
            // only swaps the data, so the 14dp decoration is never added twice.
            if(adapter == null) {
                adapter = new CompetitionUserWorkRcvAdapter(this, list);
                adapter.setReviewStatus(this.status);

                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.addItemDecoration(new LinearItemDecoration(DensityUtil.dip2px(this, 14.0f)).drawAll());
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setmData(list);
            }

            // Removed only after the list is filled, so the page is never shown blank in between.
            hideLoadingView();
        } else if(ApiResponse.LOGIN_REQUIRED_CODE.equals(apiResponse.getCode())) {
            // Needs login: the popup is anchored on the list, and the loader is removed so it does
            // not spin behind it.
            new LoginPopupWindow(this).show(recyclerView);
            this.hideLoadingView();
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
            this.hideLoadingView();
        }
    }

    public static void start(Context context, String competitionId, String userName, String userId, String status) {
        if(context == null) {
            return;
        }

        Intent intent = new Intent(context, CompetitionUserWorkListActivity.class);
        intent.putExtra("competitionId", competitionId);
        intent.putExtra("userName", userName);
        intent.putExtra("userId", userId);
        intent.putExtra("status", status);
        context.startActivity(intent);
    }

    /**
     * Sets loadingView to null after removing it, so later calls do nothing. It relies on
     * loadingContainer having been found in initView.
     */
    @SuppressLint("WrongConstant")
    private void hideLoadingView() {
        if(loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            loadingContainer.removeView(loadingView);
            loadingView = null;
        }
    }

    private void initView() {
        recyclerView = findViewById(R.id.rcv);
        loadingContainer = findViewById(R.id.fl_parent);
        // The loading view is created in code and added to fl_parent; it is not part of the layout
        // file.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        loadingContainer.addView(loadingView);

        ((TextView)findViewById(R.id.titleTt)).setText(String.format("%s的参赛作品", this.userName));

        loadingView.setOnReLoadClickListener(this::loadWorks);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_user_work_list);

        // initView needs userName for the title, and loadWorks needs the views in place before the
        // handler can touch them, so the order is fixed.
        readIntentExtras();
        initView();
        loadWorks();
    }
}

/*
 * Shows the award-winning dubbing works of one competition, split into up to three group tabs over
 * a single vertical list. onCreate reads the competition id from the launching intent, builds the
 * views under a loading overlay, then posts the winners request. The reply comes back through the
 * handler, which first removes the overlay and then either toasts a network error or parses the
 * groups. The parsed group list is kept in winnerGroups and shared with the tab clicks, which swap
 * the adapter's rows to the chosen group's winners.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.competition.adapter.CompetitionAwardWorkRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;
import java.util.Map;

import v3.ApiResponse;

public class CompetitionAwardDubWorkActivity extends BaseWhiteStatusActivity implements View.OnClickListener{
    private String competitionId;
    private TextView tabGroup1, tabGroup2, tabGroup3;
    private RecyclerView recyclerView;
    private LinearLayout groupLayout;
    private FrameLayout container;
    private PageLoadingView loadingView;
    private CompetitionAwardWorkRcvAdapter adapter;
    private List<Map<String, Object>> winnerGroups;
    /**
     * Receives the HTTP result on the main thread: what 0 is a network failure and what 1 carries
     * the winners reply text in obj. The loading overlay is removed before either case is handled,
     * so it disappears on failure as well as on success.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();
            switch (msg.what) {
                case 0://网络问题
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1://获取获奖作品
                    handleWinnersResponse(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The request carries the user's token, the current time and the competition id, and its reply
     * is routed to the handler as what 1.
     */
    private void loadWinners() {
        try {
            ApiResponse requestData = new ApiResponse();
            requestData.put("token", SettingUtil.getUserToken());
            requestData.put("currentTime", GlobalUtil.getCurrentTime());
            requestData.put("competitionId", competitionId);
            HttpUtil.sendPostEncodeAndResultDecode(requestData.toJsonString(), "https://api.app.example/api/app/v1/dubCompetition/getWinners",
                    handler, 1, getActivityTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleWinnersResponse(String msgObj) {
        ApiResponse result = new ApiResponse(msgObj);
        // On success the data is a list of groups, each a map holding a groupName and a winners
        // list. A null list closes the screen after a toast; a single group hides the tab row
        // entirely, and two or more fill the tabs in order.
        if (ApiResponse.CODE_SUCCESS.equals(result.getCode())) {
            List<Map<String, Object>> dubWinners = result.getData();
            if (dubWinners == null) {
                ToastUtil.showLongToast("没有获奖作品!");
                finish();
                return;
            }
            winnerGroups = dubWinners;
            if (dubWinners.size() < 2) {
                groupLayout.setVisibility(View.GONE);
            }else {
                // Only indexes 0 to 2 get a tab, so groups past the third are never reachable. For
                // example, two groups fill and enable the first two tabs and leave the third as
                // laid out.
                for (int i = 0; i < winnerGroups.size(); i++) {
                    Map<String, Object> groupMap = winnerGroups.get(i);
                    String groupName = groupMap.get("groupName") == null ? "" : groupMap.get("groupName").toString();
                    if (i == 0){
                        tabGroup1.setText(groupName);
                        tabGroup1.setOnClickListener(this);
                    }else if (i == 1) {
                        tabGroup2.setText(groupName);
                        tabGroup2.setVisibility(View.VISIBLE);
                        tabGroup2.setOnClickListener(this);
                    }else if (i == 2) {
                        tabGroup3.setText(groupName);
                        tabGroup3.setVisibility(View.VISIBLE);
                        tabGroup3.setOnClickListener(this);
                    }
                }
                groupLayout.setVisibility(View.VISIBLE);
                // The first tab starts selected to match showGroupWinners(0) below, so a tap on it
                // is ignored by onClick.
                tabGroup1.setSelected(true);
            }
            if (!winnerGroups.isEmpty()) {
                showGroupWinners(0);
            }
        } else if (ApiResponse.CODE_LOGIN_REQUIRED.equals(result.getCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(recyclerView);
        } else {
            ToastUtil.showLongToast(result.getMessage());
        }
    }

    /**
     * Replaces the adapter's rows with the winners list of the group at index. An out-of-range
     * index, a missing winners entry, or a group list that has not loaded yet leaves the current
     * rows unchanged.
     */
    private void showGroupWinners(int index) {
        if (winnerGroups == null || index >= winnerGroups.size()) {
            return;
        }
        if (winnerGroups.isEmpty()) {
            return;
        }
        List<Map<String, Object>> winners = (List<Map<String, Object>>) winnerGroups.get(index).get("winners");
        if (winners == null) {
            return;
        }
        if (adapter != null) {
            adapter.setmData(winners);
        }
    }

    /**
     * Tab numbers here are 1-based, unlike the 0-based group index that showGroupWinners takes, so
     * selectGroupTab(2) pairs with showGroupWinners(1).
     */
    private void selectGroupTab(int selectedIndex) {
        tabGroup1.setSelected(selectedIndex == 1);
        tabGroup2.setSelected(selectedIndex == 2);
        tabGroup3.setSelected(selectedIndex == 3);
    }

    /**
     * Launch point for this screen. The id travels as the competitionId extra that onCreate reads
     * back, and a null context starts nothing.
     */
    public static void start(Context context, String competitionId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CompetitionAwardDubWorkActivity.class);
        intent.putExtra("competitionId", competitionId);
        context.startActivity(intent);
    }

    @SuppressLint("WrongConstant")
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            container.removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        tabGroup1 = (TextView) findViewById(R.id.tv_group_1);
        tabGroup2 = (TextView) findViewById(R.id.tv_group_2);
        tabGroup3 = (TextView) findViewById(R.id.tv_group_3);
        groupLayout = (LinearLayout) findViewById(R.id.ll_group);
        recyclerView = (RecyclerView) findViewById(R.id.rcv);
        container = (FrameLayout) findViewById(R.id.fl_parent);
        // The overlay sits on top of the parent frame until the first handler message arrives.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        container.addView(loadingView);
        ((TextView) findViewById(R.id.titleTt)).setText("获奖作品");
        setRcvView();
    }

    private void setRcvView() {
        adapter = new CompetitionAwardWorkRcvAdapter(this);
        //设置recyclerView的布局方式
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //添加格子区分点
        recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 8f), true));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Tapping the tab that is already selected returns early, so the list is not reloaded with
        // the same group.
        switch (v.getId()) {
            case R.id.tv_group_1:
                if (v.isSelected()) {
                    return;
                }
                selectGroupTab(1);
                showGroupWinners(0);
                break;
            case R.id.tv_group_2:
                if (v.isSelected()) {
                    return;
                }
                selectGroupTab(2);
                showGroupWinners(1);
                break;
            case R.id.tv_group_3:
                if (v.isSelected()) {
                    return;
                }
                selectGroupTab(3);
                showGroupWinners(2);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_award_dub_work);
        // The id must be read before loadWinners runs, because the request sends it.
        competitionId = getIntent().getStringExtra("competitionId");
        initView();
        loadWinners();
    }
}

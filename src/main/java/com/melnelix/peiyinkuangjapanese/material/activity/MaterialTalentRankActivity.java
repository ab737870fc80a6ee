/*
 * Shows a paged two-column list of users fetched from the server and lets the signed-in user
 * follow or unfollow each one. requestList posts the current pageNo, and every reply comes back
 * through the handler: what 1 carries the page body to applyListResponse, what 0 reports a network
 * failure, and what 7 carries the follow result. Pull-to-refresh resets pageNo to 1 and replaces
 * the list, while load-more raises it and appends. followUser records the tapped row in
 * clickedPosition so the what 7 branch knows whose follow flag to flip.
 */
package com.melnelix.peiyinkuangjapanese.material.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.ActionRequests;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.show.adapter.MaterialTalentRankAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.GridItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import network.ApiResponse;

import refresh.RefreshListenerAdapter;

/**
 *
 * 素材搜索 热门博主
 *
 */
public class MaterialTalentRankActivity extends BaseWhiteStatusActivity {

    private RecyclerView recyclerView;
    private TextView noDataView;
    private MaterialTalentRankAdapter adapter;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Page being requested or last loaded, starting at 1; load-more raises it before the request
     * and a network failure lowers it back.
     */
    private int pageNo = 1;
    /**
     * Row whose follow button was last tapped; written by followUser and read when the what 7
     * reply arrives, so only the most recent tap is tracked.
     */
    private int clickedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_talent_rank);
        initView();
        setListener();
        // Loads page 1 at once; the adapter and layout manager are only built when that first
        // reply arrives.
        requestList();
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.rcv);
        noDataView = (TextView) findViewById(R.id.tv_no_data);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
    }

    private void setListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                pageNo = pageNo + 1;
                requestList();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to 1 makes applyListResponse replace the adapter data instead of
                // appending to it.
                pageNo = 1;
                requestList();
            }
        });
    }

    /**
     * 关注用户
     */
    private void followUser(int position) {
        String userId = SettingUtil.getUserId();
        // Without a stored user id, a login popup is anchored to the list and no request is made.
        if (!TextUtils.isEmpty(userId)) {
            Map<String, Object> map = (Map<String, Object>) adapter.getData().get(position);
            // A missing userId becomes an empty string rather than null, so the comparison below
            // cannot throw.
            String userIdGive = map.get("userId") == null ? "" : map.get("userId").toString();
            // Tapping follow on one's own entry does nothing.
            if (!userId.equals(userIdGive)) {
                clickedPosition = position;
                // The 7 matches the handler branch that reads the follow result.
                ActionRequests.followUser(handler, userIdGive, 7);
            }
        } else {
            new LoginPopupWindow(this).show(recyclerView);
        }
    }

    /**
     * 请求达人列表
     */
    private void requestList() {
        ApiResponse apiResponse = null;
        try {
            apiResponse = new ApiResponse();
            String token = SettingUtil.getUserToken();
            // The token parameter is left out entirely when no token is stored.
            if (!TextUtils.isEmpty(token)) {
                apiResponse.putString("token", token);
            }
            apiResponse.putString("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.putInt("pageno", pageNo);
            // 24 entries per page fill 12 rows of the two-column grid.
            apiResponse.putInt("pagerows", 24);
            // The reply reaches handler; this file treats what 1 as the response body and what 0
            // as a failure.
            HttpUtil.sendPostEncodeAndResultDecode(apiResponse.buildParams(), "https://api.dubbing.example/api/app/v1/vshow/superiorList", handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    private void applyListResponse(String responseBody) {
        // Success fills or extends the list, NEED_LOGIN shows the login popup, and any other code
        // shows the server's message as a toast.
        ApiResponse apiResponse = new ApiResponse(responseBody);
        if (ApiResponse.SUCCESS.equals(apiResponse.getCode())) {
            // A missing list counts as empty, so the empty-state checks below still run.
            List<Map<String, Object>> listData = apiResponse.getList() == null ? new ArrayList<>() : apiResponse.getList();
            if (pageNo == 1) {
                // The adapter, grid and item decoration are set up only once; decorations add
                // their spacing cumulatively, so adding one on every refresh would widen the gaps
                // each time.
                if (adapter == null) {
                    adapter = new MaterialTalentRankAdapter(this, listData);
                    adapter.setOnFollowClickListener(this::followUser);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
                    gridLayoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(this, 14)).drawAll(true));
                    recyclerView.setAdapter(adapter);
                    // The empty-state view is set here on the first load and updated on later refreshes.
                    if (listData.isEmpty()) {
                        noDataView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    // Later refreshes swap in the new data and set the empty view both ways, since
                    // the list may go from empty to filled or back.
                    adapter.setmData(listData);
                    noDataView.setVisibility(listData.isEmpty() ? View.VISIBLE : View.GONE);
                    recyclerView.setVisibility(listData.isEmpty() ? View.GONE : View.VISIBLE);
                }
            } else {
                // A later page that arrives before any adapter exists is dropped.
                if (adapter != null) {
                    adapter.addAll(listData);
                }
            }
        } else if (ApiResponse.NEED_LOGIN.equals(apiResponse.getCode())) {
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    applyListResponse(msg.obj.toString());
                    break;
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.s();
                        refreshLayout.r();
                    }
                    // Undoes the load-more increment so the next load-more asks for the same page
                    // again; page 1 is never lowered. Example: load-more moves 2 to 3, the request
                    // fails, and pageNo returns to 2.
                    if (pageNo > 1) {
                        pageNo = pageNo - 1;
                    }
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 7:    // 关注用户
                    ApiResponse pResponse = new ApiResponse(msg.obj.toString());
                    // "0000" is the success code checked here; the follow flag is kept as the
                    // strings "0" and "1" and flipped in place in the row's map.
                    if ("0000".equals(pResponse.getCode())) {
                        Map<String, Object> map = (Map<String, Object>) adapter.getData().get(clickedPosition);
                        // state keeps the value from before the flip, so the button branches below
                        // are chosen by the old value.
                        String state = String.valueOf(map.get("follow"));
                        if ("0".equals(state)) {
                            map.put("follow", "1");
                        } else if ("1".equals(state)) {
                            map.put("follow", "0");
                        }
                        // If the row is not currently laid out this returns null, and only the map
                        // is changed.
                        RecyclerView.ViewHolder findViewHolder = recyclerView.findViewHolderForAdapterPosition(clickedPosition);
                        if (null != findViewHolder && findViewHolder instanceof MaterialTalentRankAdapter.ViewHolder) {
                            MaterialTalentRankAdapter.ViewHolder viewHolder = (MaterialTalentRankAdapter.ViewHolder) findViewHolder;
                            if ("0".equals(state)) {
                                viewHolder.workView.setText("+关注");
                                viewHolder.workView.setBackgroundResource(R.drawable.bg_radius5_blue_006fff);
                            } else if ("1".equals(state)) {
                                viewHolder.workView.setText("已关注");
                                viewHolder.workView.setBackgroundResource(R.drawable.bg_radius5_gray_d1d2d8);
                            }
                        }
                    } else if (ApiResponse.NEED_LOGIN.equals(pResponse.getCode())) {
                        ToastUtil.showToast(R.string.user_permission_error);
                    }
                    break;
            }
        }
    };
}

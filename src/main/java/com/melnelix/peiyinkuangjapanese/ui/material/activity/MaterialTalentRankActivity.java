/*
 * Shows a paged, two-column ranking of users with pull-to-refresh and load-more, and lets the
 * viewer follow a listed user. sendRequest posts the page in currentPage with a fixed page size.
 * The reply comes back through the handler as GET_DATA and goes to setData, which builds the list
 * on page 1 and appends on later pages. A follow tap stores the row in index and sends a follow
 * request; its ADD_ATTENTION reply flips that row's follow flag and button. Message code 0 is
 * treated as a failed request: it ends the refresh animations and gives back the page for a
 * load-more.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.activity;

import android.content.Context;
import android.content.Intent;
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
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.DubRequests;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.MaterialTalentRankAdapter;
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

import app.store.JsonStore;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/**
 * @Description: 模头人气榜
 */
public class MaterialTalentRankActivity extends BaseWhiteStatusActivity {

    private MaterialTalentRankAdapter adapter;
    /**
     * 1-based page number sent as pageno. It is set to 1 on refresh and raised by one on
     * load-more.
     */
    private int currentPage = 1;
    // True while a load-more request is out, so its failure can give the page back.
    private boolean isLoadMore;
    private static final int
            GET_DATA = 1,
            PAGE_ROWS = 24,
            ADD_ATTENTION = 7;
    /**
     * Created with the looper of the thread that builds the activity, so all replies are handled
     * on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DATA:
                    isLoadMore = false;
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // The reply text goes to setData, which uses currentPage to decide whether the
                    // list is replaced or extended.
                    setData(msg.obj.toString());
                    break;
                case 0:
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    // Example: a load-more from page 2 sets currentPage to 3, and a failure puts
                    // it back to 2, so the next load-more asks for page 3 again. A failed refresh
                    // leaves currentPage at 1, because onRefresh does not set isLoadMore.
                    if (isLoadMore) {
                        isLoadMore = false;
                        currentPage -= 1;
                    }
                    //网络错误，请重试
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case ADD_ATTENTION: {
                    JsonStore jsonStore = new JsonStore(msg.obj.toString());
                    if ("0000".equals(jsonStore.getRtCode())) {
                        // The reply is applied to whatever row index names when it arrives, which
                        // is the position of the most recent follow tap.
                        Map<String, Object> data = adapter.getData().get(index);
                        String isFollow = String.valueOf(data.get("follow"));
                        // Only "0" and "1" are toggled; any other follow value is left as it is.
                        if ("0".equals(isFollow)) {
                            data.put("follow", "1");
                        } else if ("1".equals(isFollow)) {
                            data.put("follow", "0");
                        }
                        // The view holder is null when the row is not on screen; then only the
                        // data map is changed here.
                        RecyclerView.ViewHolder viewHolder = rcv.findViewHolderForAdapterPosition(index);
                        if (viewHolder != null && viewHolder instanceof MaterialTalentRankAdapter.ViewHolder) {
                            MaterialTalentRankAdapter.ViewHolder holder = (MaterialTalentRankAdapter.ViewHolder) viewHolder;
                            // The text and background are chosen from isFollow, the value read
                            // before the toggle above.
                            if ("0".equals(isFollow)) {
                                holder.tv_user_work.setText("+关注");
                                holder.tv_user_work.setBackgroundResource(R.drawable.bg_radius5_blue_006fff);
                            } else if ("1".equals(isFollow)) {
                                holder.tv_user_work.setText("已关注");
                                holder.tv_user_work.setBackgroundResource(R.drawable.bg_radius5_gray_d1d2d8);
                            }

                        }

                    } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
                        ToastUtil.showToast(R.string.user_permission_error);
                    }
                    break;
                }
            }
        }
    };
    private RecyclerView rcv;
    /**
     * Row position of the last follow request. It is set in the click listener and read when the
     * ADD_ATTENTION reply arrives.
     */
    private int index;
    private TwinklingRefreshLayout refreshLayout;
    private TextView tv_no_data;

    private void initView() {
        rcv = findViewById(R.id.rcv);
        tv_no_data = findViewById(R.id.tv_no_data);
        refreshLayout = findViewById(R.id.refreshLayout);
    }

    /**
     * 请求数据
     */
    private void sendRequest() {
        // Any exception while building or sending is printed and dropped. No message then reaches
        // the handler, so the refresh animation is not ended here.
        try {
            JsonStore store = new JsonStore();

            String token = SettingUtil.getUserToken();
            // The token is sent only when one is stored, so a logged-out user still gets the list.
            if (!TextUtils.isEmpty(token)) {
                store.putPojo("token", token);
            }

            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPageValue("pageno", currentPage);
            store.putPageValue("pagerows", PAGE_ROWS);
            // The reply is delivered to handler as GET_DATA, and the tag from getTag() is passed
            // along with the request.
            HttpUtil.sendPostEncodeAndResultDecode(store.toJson(), "https://api.dubapp.example/api/app/v1/vshow/superiorList", handler, GET_DATA, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData(String result) {
        JsonStore jsonStore = new JsonStore(result);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            List<Map<String, Object>> list;

            // A missing out list is treated as an empty page.
            if (jsonStore.getOutList() == null) {
                list = new ArrayList<>();
            } else {
                list = jsonStore.getOutList();
            }

            if (currentPage == 1) {
                // The adapter, grid, spacing and click listener are set up once, on the first
                // successful page-1 reply. Later refreshes only replace the adapter data.
                if (adapter == null) {
                    adapter = new MaterialTalentRankAdapter(this, list);
                    // A tap with a stored user id sends a follow request unless the row is the
                    // viewer's own. Without a user id, the login popup is shown instead.
                    adapter.setClickListener(position -> {
                        String userId = SettingUtil.getUserId();
                        if (!TextUtils.isEmpty(userId)) {
                            Map<String, Object> map = adapter.getData().get(position);
                            /** 被关注人id */
                            String follower = map.get("userId") == null ? "" : map.get("userId").toString();
                            if (!userId.equals(follower)) {
                                //非自己请求关注
                                index = position;
                                DubRequests.focusUserSimple(handler, follower, ADD_ATTENTION);
                            }

                        } else {
                            //登录
                            new LoginPopupWindow(MaterialTalentRankActivity.this)
                                    .show(rcv);
                        }
                    });
                    // Two columns, with a 14 dp spacing drawn by the decoration.
                    GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
                    layoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
                    rcv.setLayoutManager(layoutManager);
                    rcv.setHasFixedSize(true);
                    rcv.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(this, 14)).drawAll(true));
                    rcv.setAdapter(adapter);
                    // The empty-state view is set here on the first page-1 result and updated on
                    // later ones.
                    if (list.isEmpty()) {
                        tv_no_data.setVisibility(View.VISIBLE);
                        rcv.setVisibility(View.GONE);
                    }
                } else {
                    adapter.setmData(list);
                    tv_no_data.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    rcv.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
                }
            } else {
                // A later page that arrives before any adapter exists is dropped.
                if (adapter != null) {
                    adapter.addAll(list);
                }
            }

        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            //未登录
            new LoginPopupWindow(this).show(rcv);
        } else {
            //toast提示
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    private void setListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is advanced before sending, and the handler's failure branch undoes
                // this.
                currentPage += 1;
                isLoadMore = true;
                sendRequest();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Refresh restarts at page 1, so setData replaces the list instead of appending.
                currentPage = 1;
                sendRequest();
            }
        });
    }

    /**
     * 开始活动
     *
     * @param context 上下文
     */
    public static void start(Context context) {
        // A null context is ignored instead of starting the screen.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MaterialTalentRankActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_talent_rank);
        initView();
        setListener();
        // The first page is requested as soon as the views and listeners are ready, with
        // currentPage starting at 1.
        sendRequest();
    }
}

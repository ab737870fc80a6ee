/*
 * Shows one competition entry at a time in a horizontally snapping list and fetches its neighbours
 * around it. loadDub posts the selectDub query with an optional dubId and a type code.
 * bindDubResponse reads that code from msg.arg1. Type 0 builds or replaces the list, then asks for
 * prevDubId as type 1 and nextDubId as type 2. Type 1 rows are inserted at the front and type 2
 * rows are appended. The adapter's click listener is loadDub itself, so the adapter can trigger
 * further loads with its own ids and types.
 */
package com.melnelix.peiyinkuangjapanese.competition.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.competition.adapter.CompetitionWorkDetailRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;
import java.util.Map;

import v3.ApiResponse;

public class CompetitionUserWorkDetailActivity extends BaseWhiteStatusActivity {
    private RecyclerView recyclerView;

    private String competitionId;
    private String dubId;
    private String status;

    private CompetitionWorkDetailRcvAdapter adapter;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // A network failure only shows a toast; nothing is retried.
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1:
                    bindDubResponse(msg.obj.toString(), msg.arg1);
                    break;
            }
        }
    };

    /**
     * An empty dubId is left out of the request, so the server gets only the token, time and
     * competitionId.
     */
    private void loadDub(String dubId, int type) {
        try {
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserToken());
            request.put("currentTime", GlobalUtil.getCurrentTime());
            request.put("competitionId", competitionId);
            if(!TextUtils.isEmpty(dubId)) {
                request.put("dubId", dubId);
            }
            HttpUtil.sendPostEncode(
                    request.build(),
                    "https://api.dubbing.example/api/app/v1/dubCompetition/selectDub",
                    handler,
                    1,
                    type,
                    F()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses only the first row of the reply; an empty or missing list is ignored without any
     * message.
     */
    private synchronized void bindDubResponse(String response, int  type) {
        ApiResponse apiResponse = new ApiResponse(response);
        if(ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
            List<Map> list = apiResponse.getData();
            if(list == null || list.isEmpty()) {
                return;
            }

            Map map = list.get(0);
            // A missing neighbour id becomes "", which the isEmpty checks below treat as "no
            // neighbour". A numeric id such as 42 becomes "42".
            String prevDubId = map.get("prevDubId") == null ? "" : map.get("prevDubId") + "";
            String nextDubId = map.get("nextDubId") == null ? "" : map.get("nextDubId") + "";
            // The row carries the type it was loaded with.
            map.put("type", type);
            if(type == 0) {
                if(adapter == null) {
                    adapter = new CompetitionWorkDetailRcvAdapter(this, list);
                    adapter.setReviewStatus(this.status);

                    adapter.setClickListener(this::loadDub);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                    // The snap helper is attached only when the adapter is first made, because
                    // attaching a second snap helper to the same RecyclerView throws.
                    new PagerSnapHelper().attachToRecyclerView(recyclerView);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setmData(list);
                }

                // Both neighbour requests can be in flight together. Whichever reply arrives
                // first, the previous entry goes to index 0 and the next one goes to the end, so
                // the order stays previous, current, next.
                if(!TextUtils.isEmpty(prevDubId)) {
                    loadDub(prevDubId,  1);
                }
                if(!TextUtils.isEmpty(nextDubId)) {
                    loadDub(nextDubId,  2);
                }
            } else if(type == 1) {
                // A neighbour reply that arrives before any adapter exists is dropped.
                if(adapter != null) {
                    adapter.insert(map, 0);
                }
            } else if(type == 2) {
                if(adapter != null) {
                    adapter.add(map);
                }
            }
        } else if(ApiResponse.LOGIN_REQUIRED_CODE.equals(apiResponse.getCode())) {
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    public static void start(Context context, String competitionId, String dubId, String status) {
        if(context == null) {
            return;
        }

        Intent intent = new Intent(context, CompetitionUserWorkDetailActivity.class);
        intent.putExtra("competitionId", competitionId);
        intent.putExtra("dubId", dubId);
        intent.putExtra("status", status);
        context.startActivity(intent);
    }

    private void initView() {
        ((TextView) findViewById(R.id.titleTt)).setText("查看参赛作品");

        recyclerView = findViewById(R.id.rcv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_user_work_detail);

        this.competitionId = getIntent().getStringExtra("competitionId");
        this.dubId = getIntent().getStringExtra("dubId");
        this.status = getIntent().getStringExtra("status");

        initView();
        // Type 0 marks the initial load that builds the list.
        loadDub(this.dubId,  0);
    }
}

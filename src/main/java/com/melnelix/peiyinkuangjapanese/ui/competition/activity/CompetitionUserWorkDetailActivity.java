/*
 * Shows competition entries one per page in a horizontal pager that snaps to whole pages. The
 * entry given in the intent is fetched first. Its reply names the previous and next entries, which
 * are then fetched and placed before or after it. Each request carries a notify type (0 for the
 * main entry, 1 for the previous, 2 for the next), and the handler reads it back from msg.arg1 to
 * decide where the row goes. Further requests can come from the adapter's click listener, which
 * calls sendRequest with an id and a type.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.activity;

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
import com.melnelix.peiyinkuangjapanese.ui.competition.adapter.CompetitionWorkDetailRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.List;
import java.util.Map;

import app.store.JsonStore;

public class CompetitionUserWorkDetailActivity extends BaseWhiteStatusActivity {

    /**
     * Message code for an entry reply; code 0 means a network failure, which only shows a toast.
     */
    private final static int SELECT_DUB = 1;


    private RecyclerView rcv;
    private CompetitionWorkDetailRcvAdapter rcvAdapter;


    private String competitionId;
    private String dubId;
    private String status;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case SELECT_DUB:
                    setData(msg.obj.toString(), msg.arg1);
                    break;
            }
        }
    };

    private void initView() {
        TextView titleTt = findViewById(R.id.titleTt);
        titleTt.setText("查看参赛作品");

        rcv = (RecyclerView) findViewById(R.id.rcv);
    }

    /**
     * Fetches one entry. When dubId is empty it is left out of the request, so only the
     * competition is sent. Errors while building the request are only printed.
     */
    private void sendRequest(String dubId, int notifyType) {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("competitionId", competitionId);
            if (!TextUtils.isEmpty(dubId))
                jsonStore.putPojo("dubId", dubId);
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubapp.example/api/app/v1/dubCompetition/selectDub", handler, SELECT_DUB, notifyType, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first row of a successful reply is used; an empty or missing list is ignored.
     */
    private synchronized void setData(String data, int notifyType) {
        JsonStore jsonStore = new JsonStore(data);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            List<Map<String, Object>> list = jsonStore.getOutList();
            if (list == null || list.isEmpty()) return;
            Map<String, Object> map = list.get(0);

            // A missing neighbour id becomes an empty string, so the checks further down skip the
            // request for it.
            String prevDubId = map.get("prevDubId") == null ? "" : map.get("prevDubId").toString();
            String nextDubId = map.get("nextDubId") == null ? "" : map.get("nextDubId").toString();
            // Stores on the row which kind of request produced it.
            map.put("type", notifyType);

            // Type 0 builds or refreshes the pager and then asks for both neighbours at once;
            // their replies do not ask for further neighbours.
            if (notifyType == 0) {
                if (rcvAdapter == null) {
                    rcvAdapter = new CompetitionWorkDetailRcvAdapter(this, list);
                    rcvAdapter.setStatus(status);
                    rcvAdapter.setClickListener((dubId, type) -> sendRequest(dubId, type));
                    rcv.setHasFixedSize(true);
                    rcv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                    PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
                    // PagerSnapHelper stops each fling on a single item, so one entry fills the
                    // view.
                    pagerSnapHelper.attachToRecyclerView(rcv); //一页显示一个
                    rcv.setAdapter(rcvAdapter);
                } else {
                    rcvAdapter.setmData(list);
                }

                //获取上下作品
                if (!TextUtils.isEmpty(prevDubId)) {
                    sendRequest(prevDubId, 1);
                }
                if (!TextUtils.isEmpty(nextDubId)) {
                    sendRequest(nextDubId, 2);
                }
            } else if (notifyType == 1) {
                // A previous entry goes to position 0, before the current one. The neighbours are
                // requested only after the adapter exists, so these null checks matter only for
                // requests made some other way.
                if (rcvAdapter != null)
                    rcvAdapter.insert(map, 0);
            } else if (notifyType == 2) {
                if (rcvAdapter != null)
                    rcvAdapter.add(map);
            }
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            // The server code for a lost login opens the login popup, anchored to the pager.
            new LoginPopupWindow(this).show(rcv);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    /**
     * Opens the viewer at one entry of a competition; a null context does nothing.
     */
    public static void start(Context context, String competitionId, String dubId, String status) {
        if (context == null) return;
        Intent intent = new Intent(context, CompetitionUserWorkDetailActivity.class);
        intent.putExtra("competitionId", competitionId);
        intent.putExtra("dubId", dubId);
        intent.putExtra("status", status);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_user_work_detail);
        // The extras are read before the first request, which needs competitionId and dubId.
        competitionId = getIntent().getStringExtra("competitionId");
        dubId = getIntent().getStringExtra("dubId");
        status = getIntent().getStringExtra("status");
        initView();
        sendRequest(dubId, 0);
    }
}

/*
 * Shows statistics on the praise a user has received. A horizontal strip lists praise categories,
 * each labeled with a total passed in at launch, and a chart shows daily praise counts for a
 * chosen date range. Tapping a chart point shows a tooltip next to it. onCreate reads the extras,
 * binds views and listeners, builds the strip, then sends the first request. Any change of
 * category (type) or range (bTime, eTime) calls sendRequest. The reply arrives through handler;
 * setData rebuilds dataList with one dated point per returned value, hides the tooltip and gives
 * the list to the chart. updateDataView reads that same list by the tapped index.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.MyPraiseDetailRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearHorizontalSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.chartview.ChartView;
import com.melnelix.peiyinkuangjapanese.view.chartview.draw.data.InputData;
import com.melnelix.peiyinkuangjapanese.view.popupWind.CustomTimeSelectPopup;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.OperationSelectPopup;

import java.util.ArrayList;
import java.util.List;

import app.store.JsonStore;

/**
 *  文件名：MyPraisedDataDetailActivity
 *  功 能：获赞数据统计界面
 */
public class MyPraisedDataDetailActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    ///成员变量
    private RecyclerView rcv;
    private MyPraiseDetailRcvAdapter adapter;
    private ChartView chartView;
    private View tooltipView;
    private TextView tv_text, tv_text_detail;
    private TextView tv_time, tv_time_begin, tv_time_end;

    private OperationSelectPopup selectPopup;
    /**
     * Totals read from the launching intent, used only as suffixes on the strip labels in
     * setAdapter.
     */
    private int praiseCount,dubPraiseCount,dynamicPraiseCount,musicPraiseCount;
    /**
     * type is the index of the tapped strip item and is sent as the request's "type"; it starts at
     * 0, the first label. maxWidth and maxHeight size the chart container and also bound where the
     * tooltip may go.
     */
    private int type = 0, maxHeight, maxWidth;
    /**
     * Three dp converted to pixels; used as the gap between a chart point and the tooltip.
     */
    private int dp3;
    private  static final int STAT_PRAISE = 1;

    /**
     * Null until the first successful reply; createData then reuses the same instance, and the
     * chart receives that reference.
     */
    private List<InputData> dataList;
    ///事件
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case STAT_PRAISE:
                    setData(msg.obj.toString());
                    break;
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
            }
        }
    };
    /**
     * Range bounds in milliseconds, written only by setDateText. They are formatted into the
     * request dates and also fix the date of each chart point.
     */
    private long bTime, eTime;

    private void getJumpData() {
        Intent intent = getIntent();
        if (intent == null)
            return;
        // Keys must match those written in start(); a missing extra reads as 0.
        dubPraiseCount = intent.getIntExtra("dubPraiseCount", 0);
        dynamicPraiseCount = intent.getIntExtra("dynamicPraiseCount", 0);
        musicPraiseCount = intent.getIntExtra("musicPraiseCount", 0);
        praiseCount = intent.getIntExtra("praiseCount", 0);
    }

    /**
     * 初始化页面
     */
    private void initView() {
        rcv = findViewById(R.id.rcv);
        tv_time = findViewById(R.id.tv_time);
        chartView = findViewById(R.id.cv);
        tv_time_begin = findViewById(R.id.tv_time_begin);
        tv_time_end = findViewById(R.id.tv_time_end);
        tv_text_detail = findViewById(R.id.tv_text_detail);
        tv_text = findViewById(R.id.tv_text);
        tooltipView = findViewById(R.id.cdv);

        ((TextView)findViewById(R.id.titleTt)).setText("获赞数据分析");

        maxWidth = ScreenUtils.getScreenWidth();
        // Container height is two thirds of the screen width plus 10dp. Example: width 1080 with
        // 10dp equal to 30px gives 720 + 30 = 750.
        maxHeight = maxWidth * 2 / 3 + DensityUtil.dip2px(this, 10);

        LayoutUtils.setLayoutHeight(findViewById(R.id.fl_parent), maxHeight);
        dp3 = DensityUtil.dip2px(this, 3);
        // Starts on the 7-day range, the same one popup position 0 selects, so bTime and eTime are
        // set before the first request.
        setDateText(7, 0, 0);
        chartView.setClickListener((index, x, y) -> updateDataView(index, x, y));
    }

    /**
     * 在点击的图表点旁显示当天的获赞详情，超出边界时放到另一侧
     */
    private void updateDataView(int index, float x, float y) {
        InputData data = dataList.get(index);
        tv_text.setText(data.getTimeStr());
        tv_text_detail.setText("获赞数：" + data.getValue());
        int dw = tooltipView.getMeasuredWidth(), dh = tooltipView.getMeasuredHeight();
        float left, top;
        // Flip to the left when the tooltip would pass the right edge. Example: maxWidth 1080, dw
        // 300, x 900 and dp3 9 gives 1200 > 1080, so left = 900 - 300 - 18 = 582.
        if (x + dw > maxWidth) {
            left = x - dw - dp3 * 2;
        } else {
            left = x + dp3 * 2;
        }
        // Same check vertically, but with a single dp3 gap.
        if (y + dh > maxHeight) {
            top = y - dh - dp3;
        } else {
            top = y + dp3;
        }
        // The cast requires the tooltip's parent to be an AbsoluteLayout, so x and y are positions
        // inside that layout.
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) tooltipView.getLayoutParams();
        lp.x = (int) left;
        lp.y = (int) top;
        tooltipView.setLayoutParams(lp);
        tooltipView.setVisibility(View.VISIBLE);
    }

    private void setListener() {
        tv_time.setOnClickListener(this::onClick);
        // Tapping the tooltip hides it; a new chart tap shows it again.
        tooltipView.setOnClickListener((view) -> tooltipView.setVisibility(View.GONE));
    }

    private void setAdapter() {
        String[] praiseTypes = getResources().getStringArray(R.array.praise_type);
        // Label order is fixed: 0 gets the overall total, 1 dub, 2 dynamic and 3 music. Any
        // entries past index 3 keep their text unchanged.
        for (int i = 0; i < praiseTypes.length; i++) {
            if (i == 0) {
                praiseTypes[i] += " " + praiseCount;
            }else if (i == 1) {
                praiseTypes[i] += " " + dubPraiseCount;
            } else if (i == 2) {
                praiseTypes[i] += " " + dynamicPraiseCount;
            } else if (i == 3) {
                praiseTypes[i] += " " + musicPraiseCount;
            }
        }
        adapter = new MyPraiseDetailRcvAdapter(this, praiseTypes);
        // Reloads the chart for the tapped category. For index 2 the list scrolls to position 3
        // instead, so the item after it comes into view.
        adapter.setClickListener((data, index) -> {
            type = index;
            sendRequest();
            if (index == 2){
                rcv.scrollToPosition(index + 1);
            }else {
                rcv.scrollToPosition(index);
            }
        });
        rcv.setHasFixedSize(true);
        rcv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rcv.addItemDecoration(new LinearHorizontalSpacingItemDecoration(DensityUtil.dip2px(this, 14), true));
        rcv.setAdapter(adapter);
    }

    /**
     * 设置统计时间段，dur 为 -1 时使用传入的起止时间
     */
    private void setDateText(int dur, long bt, long et) {
        // A dur of -1 means a custom range, and bt and et are used unchanged; any other value
        // counts days back from now.
        if (dur != -1) {
            long curtime = GlobalUtil.getCurrentTime();
            // With dur 7 the begin time is 7 days before now and the end time is 24 hours before
            // now, so the range holds 7 dates and today is never in it. The trailing 1000L makes
            // the final multiplication long; for dur 30 the int part is 30 * 86400 = 2592000.
            bTime = curtime - dur * 24 * 60 * 60 * 1000L;
            eTime = curtime - 24 * 60 * 60 * 1000L;
        } else {
            bTime = bt;
            eTime = et;
        }
        // Shows only the day part of each bound; the time of day still remains in bTime and eTime.
        tv_time_begin.setText(DateUtil.longToString(bTime, "yyyy-MM-dd"));
        tv_time_end.setText(DateUtil.longToString(eTime, "yyyy-MM-dd"));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_time) {
            showTimeSelectView(view);
        }
    }

    private void showTimeSelectView(View view) {
        // The popup and its listener are created on the first tap only, then reused on later taps.
        if (selectPopup == null) {
            selectPopup = new OperationSelectPopup(this, getResources().getStringArray(R.array.praise_time));
            selectPopup.setClickListener(new OnItemClickListener2() {
                @Override
                public void onClick(String operaName, int pos) {
                    // 0 7天 1 15天 2 30天 3 自定义
                    if (pos != 3) {
                        // Custom keeps the old label until a range is actually picked;
                        // showCustomTimeView sets the label then.
                        tv_time.setText(operaName);
                    }
                    if (pos == 0) {
                        setDateText(7, 0, 0);
                        sendRequest();
                    } else if (pos == 1) {
                        setDateText(15, 0, 0);
                        sendRequest();
                    } else if (pos == 2) {
                        setDateText(30, 0, 0);
                        sendRequest();
                    }else if (pos == 3){
                        showCustomTimeView(tv_time);
                    }
                }
            });
        }
        selectPopup.show(view);
    }

    private void showCustomTimeView(View view){
        CustomTimeSelectPopup popup = new CustomTimeSelectPopup(this);
        // The picked start and end go straight into bTime and eTime, and the chart reloads.
        popup.setClickListener((startTime, endTime) -> {
            setDateText(-1, startTime, endTime);
            tv_time.setText("自定义时间段");
            sendRequest();
        });
        popup.show(view);
    }

    /**
     * 开启获赞数据统计页面
     *
     * @param context            上下文
     * @param dubPraiseCount     配音获赞数量
     * @param dynamicPraiseCount 动态获赞数量
     * @param musicPraiseCount   音乐获赞数量
     * @param praiseCount        点赞数量
     */
    public static void start(Context context, int dubPraiseCount,int dynamicPraiseCount,int musicPraiseCount,int praiseCount) {
        // A null context does nothing.
        if (context == null)
            return;
        Intent intent = new Intent(context, MyPraisedDataDetailActivity.class);
        intent.putExtra("dubPraiseCount", dubPraiseCount);
        intent.putExtra("dynamicPraiseCount", dynamicPraiseCount);
        intent.putExtra("musicPraiseCount", musicPraiseCount);
        intent.putExtra("praiseCount", praiseCount);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_praised_data_detail);
        getJumpData();
        initView();
        setListener();
        setAdapter();
        // The first request uses type 0 and the 7-day range that initView already set.
        sendRequest();
    }

    /**
     * 发送网络请求
     */
    private void sendRequest() {
        // Any exception is only printed, so no request is sent and the user sees no message.
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPojo("type", type);
            // The server receives dates only, built from the same bounds the labels show.
            store.putPojo("beginDate", DateUtil.long2Str(bTime, "yyyy-MM-dd"));
            store.putPojo("endDate", DateUtil.long2Str(eTime, "yyyy-MM-dd"));
            HttpUtil.sendPostEncode(store.toJson(), "https://api.dubbing.example/api/app/v1/user/statPraise", handler, STAT_PRAISE, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置数据
     *
     * @param result 网络返回json字符串
     */
    private void setData(String result) {
        JsonStore store = new JsonStore(result);
        // code0000 means success. A null outList returns early and leaves the chart as it was.
        // code0003 opens the login popup anchored on the strip. Any other code shows the server's
        // rtNote.
        if (JsonStore.code0000.equals(store.getRtCode())) {// 成功
            List outList = store.getOutList();
            if (outList == null)
                return;
            createData(outList);
            setData();
        } else if (JsonStore.code0003.equals(store.getRtCode())) {
            new LoginPopupWindow(this).show(rcv);
        } else {
            ToastUtil.showLongToast(store.getRtNote());
        }
    }

    private void setData() {
        // Hides the tooltip, since its index may not match the new points.
        tooltipView.setVisibility(View.GONE);
        chartView.setData(dataList);
    }

    /**
     * Clears and refills the shared list rather than replacing it. Point i is dated bTime plus i
     * days, so if bTime falls on day D, the value at index 2 is labeled D + 2.
     */
    private List<InputData> createData(List<Integer> values) {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        dataList.clear();
        for (int i = 0; i < values.size(); i++) {
            dataList.add(new InputData(values.get(i), DateUtil.long2Str(bTime + i * 24 * 60 * 60 * 1000L, "yyyy-MM-dd")));
        }
        return dataList;
    }
}

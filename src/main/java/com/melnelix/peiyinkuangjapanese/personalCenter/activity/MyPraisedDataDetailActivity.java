/*
 * Shows a praise-statistics screen with three parts: a horizontal list of praise categories
 * labelled with totals from the launching intent, a chart of daily counts over a date range, and a
 * detail box shown when a chart point is tapped. onCreate reads the extras, binds views, sets a
 * default seven-day range, builds the category list and sends the first request. Picking a
 * category changes statType, and picking a period changes beginDate and endDate; both then send
 * the request again. The server reply reaches messageHandler, where parseResponse turns a
 * successful list into one InputData per day and hands it to the chart.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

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
import com.melnelix.peiyinkuangjapanese.personalCenter.adapter.MyPraiseDetailRcvAdapter;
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

import callback.OnDubClickListener;

import java.util.ArrayList;
import java.util.List;

import network.ApiResponse;

/**
 * 描述: 获赞数据详情页面
 */
public class MyPraisedDataDetailActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Screen width and chart height are set once in initView and bound where showDetailPopup may
     * place the detail box.
     */
    private int screenWidth;
    private int chartHeight;
    private int popupMargin;

    /**
     * Index of the selected praise category, sent as the "type" parameter; 0 until the user picks
     * another.
     */
    private int statType = 0;

    private RecyclerView recyclerView;
    private MyPraiseDetailRcvAdapter praiseAdapter;
    private TextView timeRangeView;
    private ChartView chartView;
    private TextView beginDateView;
    private TextView endDateView;
    private TextView detailTextView;
    private TextView valueTextView;
    private View detailPopupView;
    private OperationSelectPopup operationPopup;

    /**
     * Millisecond bounds of the requested range, written only by setDateRange and sent at day
     * precision.
     */
    private long beginDate;
    private long endDate;

    /**
     * Shared between the chart and showDetailPopup, which indexes into it by the tapped point.
     */
    private List<InputData> inputDataList;

    /*
     * Params : [list]
     * Function : build the chart data, one entry per day from the begin date
     **/
    private List<InputData> buildInputData(List<Integer> list) {
        if (inputDataList == null) {
            inputDataList = new ArrayList<>();
        }
        // The list is cleared and refilled in place, so each successful response fully replaces
        // the points the chart holds.
        inputDataList.clear();

        for (int i = 0; i < list.size(); i++) {
            //对时间操作
            String timeStr = DateUtil.long2Str(beginDate + 86400000L * i, "yyyy-MM-dd");
            InputData data = new InputData(list.get(i), timeStr);
            inputDataList.add(data);
        }
        return inputDataList;
    }

    private int dubPraiseCount;
    private int praiseCount;
    private int musicPraiseCount;
    private int dynamicPraiseCount;

    /**
     * A missing extra leaves its count at 0, and a null intent leaves all four counts at 0.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }
        dubPraiseCount = intent.getIntExtra("dubPraiseCount", 0);
        dynamicPraiseCount = intent.getIntExtra("dynamicPraiseCount", 0);
        musicPraiseCount = intent.getIntExtra("musicPraiseCount", 0);
        praiseCount = intent.getIntExtra("praiseCount", 0);
    }

    /*
     * Params : [obj, pos]
     * Function : recycler item click listener
     **/
    private void onPraiseTypeSelected(String obj, int pos) {
        // The list position is sent to the server as the type, so list order must match the
        // server's type codes.
        statType = pos;
        requestStatistics();
        // Position 2 scrolls to item 3, and every other position scrolls to the item itself.
        if (pos == 2) {
            recyclerView.scrollToPosition(pos + 1);
        } else {
            recyclerView.scrollToPosition(pos);
        }
    }

    /*
     * Params : [view]
     * Function : hide the detail popup
     **/
    private void hideDetailPopup(View view) {
        detailPopupView.setVisibility(View.GONE);
    }

    /*
     * Params : [startTime, endTime]
     * Function : custom time callback
     **/
    private void onCustomTimeSelected(long startTime, long endTime) {
        // Passing -1 keeps the picked start and end times unchanged.
        setDateRange(-1, startTime, endTime);
        this.timeRangeView.setText("自定义时间段");
        requestStatistics();
    }

    /*
     * Params : []
     * Function : request the statistics from server
     **/
    private void requestStatistics() {
        // Any exception while building or sending is printed and swallowed, so the chart keeps
        // showing its previous data.
        try {
            ApiResponse params = new ApiResponse();
            params.put("token", SettingUtil.getUserToken());
            params.put("currentTime", GlobalUtil.getCurrentTime());
            params.put("type", statType);
            params.put("beginDate", DateUtil.long2Str(beginDate, "yyyy-MM-dd"));
            params.put("endDate", DateUtil.long2Str(endDate, "yyyy-MM-dd"));

            // messageHandler and code 1 are passed together here, and handleMessage treats message
            // code 1 as a response body.
            HttpUtil.sendPostEncode(params.buildParams(), "https://api.service.example/api/app/v1/user/statPraise",
                    messageHandler, 1, getHttpTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Params : []
     * Function : init recycler view
     **/
    private void initRecyclerView() {
        //初始化recycler view
        String[] textArr = getResources().getStringArray(R.array.praise_type);
        // Index 0 gets the total, 1 the dub count, 2 the dynamic count and 3 the music count;
        // entries past index 3 keep their plain text.
        for (int i = 0; i < textArr.length; i++) {
            if (i == 0) {
                textArr[i] += " " + praiseCount;
            } else if (i == 1) {
                textArr[i] += " " + dubPraiseCount;
            } else if (i == 2) {
                textArr[i] += " " + dynamicPraiseCount;
            } else if (i == 3) {
                textArr[i] += " " + musicPraiseCount;
            }
        }
        praiseAdapter = new MyPraiseDetailRcvAdapter(this, textArr);
        praiseAdapter.setOnItemClickListener((obj, pos) -> onPraiseTypeSelected(obj, pos));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recyclerView.addItemDecoration(new LinearHorizontalSpacingItemDecoration(
                DensityUtil.dip2px(this, 14), true));
        recyclerView.setAdapter(praiseAdapter);
    }

    /*
     * Params : []
     * Function : show chart
     **/
    private void showChart() {
        // The old detail box is hidden because its point may no longer exist in the new data.
        detailPopupView.setVisibility(View.GONE);
        chartView.setData(inputDataList);
    }

    /**
     * Function : 处理服务器返回数据
     */
    private void parseResponse(String response) {
        ApiResponse result = new ApiResponse(response);
        // A success draws the chart, a login-required code opens the login popup, and any other
        // code shows the server message.
        if (ApiResponse.SUCCESS.equals(result.getCode())) {
            List<Integer> list = result.getList();
            // A null list leaves the chart as it was, while an empty list clears every point.
            if (list == null) {
                return;
            }
            buildInputData(list);
            showChart();
        } else if (ApiResponse.NEED_LOGIN.equals(result.getCode())) {
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            ToastUtil.showLongToast(result.getMsg());
        }
    }

    // range -1 keeps the given dates, otherwise the range ends yesterday
    private void setDateRange(int range, long startDate, long endDate) {
        if (range != -1) {
            long currentTime = GlobalUtil.getCurrentTime();
            // Both dates are whole days back from now, so the range spans range calendar
            // dates. For range 7 it runs from now minus 7 days to now minus 1 day, which is 7
            // dates, and the chart gets one point per date returned.
            startDate = currentTime - range * 86400000L;
            endDate = currentTime - 86400000L;
        }
        //设置时间
        this.beginDate = startDate;
        this.endDate = endDate;
        // Both date labels are refreshed from the stored fields, so they always show the range
        // that the next request will send.
        this.beginDateView.setText(DateUtil.longToString(beginDate, "yyyy-MM-dd"));
        this.endDateView.setText(DateUtil.longToString(endDate, "yyyy-MM-dd"));
    }

    private void showCustomTimePopup(View v) {
        CustomTimeSelectPopup popup = new CustomTimeSelectPopup(this);
        popup.setClickListener((startTime, endTime) -> MyPraisedDataDetailActivity.this.onCustomTimeSelected(startTime, endTime));
        popup.show(v);
    }

    /*
     * Params : [view]
     * Function : show the operation popup
     **/
    private void showOperationPopup(View v) {
        // The popup and its listener are created on first use and reused for later taps.
        if (operationPopup == null) {
            operationPopup = new OperationSelectPopup(this, getResources().getStringArray(R.array.praise_time));
            operationPopup.setClickListener(new OnDubClickListener() {
                @Override
                public void onClick(String text, int position) {
                    // Position 3 is the custom period, whose label is set only after the custom
                    // popup returns times.
                    if (position != 3) {
                        timeRangeView.setText(text);
                    }
                    if (position == 0) {
                        // Since the range is not -1, the two zero dates are ignored and replaced
                        // by the computed range.
                        setDateRange(7, 0, 0);
                        requestStatistics();
                    } else if (position == 1) {
                        setDateRange(15, 0, 0);
                        requestStatistics();
                    } else if (position == 2) {
                        setDateRange(30, 0, 0);
                        requestStatistics();
                    } else if (position == 3) {
                        showCustomTimePopup(timeRangeView);
                    }
                }
            });
        }
        operationPopup.show(v);
    }

    public static void start(Context context, int dubPraiseCount,
                             int dynamicPraiseCount, int musicPraiseCount,
                             int praiseCount) {
        // A null context makes this a no-op.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MyPraisedDataDetailActivity.class);
        intent.putExtra("dubPraiseCount", dubPraiseCount);
        intent.putExtra("dynamicPraiseCount", dynamicPraiseCount);
        intent.putExtra("musicPraiseCount", musicPraiseCount);
        intent.putExtra("praiseCount", praiseCount);
        context.startActivity(intent);
    }

    /*
     * Params [point]
     * Function ：show the praise detail of point
     **/
    private void showDetailPopup(int point, float x, float y) {
        // The point must be a valid index into the list last built; the chart draws that same
        // list.
        InputData data = inputDataList.get(point);
        //设置时间
        valueTextView.setText(data.getTimeStr());
        //设置获赞数
        detailTextView.setText("获赞数：" + data.getValue());
        //设置view的坐标信息
        int popupViewWidth = detailPopupView.getMeasuredWidth();
        int popupViewHeight = detailPopupView.getMeasuredHeight();
        // The box flips to the left of the tap if it would pass the screen edge; with width 1080,
        // box 300, margin 9 and x 900, 1200 exceeds 1080, so x becomes 900 - 318 = 582, while x
        // 500 gives 518.
        if (x + popupViewWidth > screenWidth) {
            x -= popupViewWidth + popupMargin * 2;
        } else {
            x += popupMargin * 2;
        }
        // The vertical check uses chartHeight, so the box stays inside the chart area and not the
        // whole screen.
        if (y + popupViewHeight > chartHeight) {
            y -= popupViewHeight + popupMargin;
        } else {
            y += popupMargin;
        }
        // The cast requires the detail view's parent to be an AbsoluteLayout.
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) detailPopupView.getLayoutParams();
        lp.x = (int) x;
        lp.y = (int) y;
        detailPopupView.setLayoutParams(lp);
        detailPopupView.setVisibility(View.VISIBLE);
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message code 1 carries the response text and code 0 reports a network error; any
            // other code is ignored.
            switch (msg.what) {
                case 1:
                    parseResponse(msg.obj.toString());
                    break;
                //服务器异常
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
            }
        }
    };

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.rcv);
        timeRangeView = (TextView) findViewById(R.id.tv_time);
        chartView = (ChartView) findViewById(R.id.cv);
        beginDateView = (TextView) findViewById(R.id.tv_time_begin);
        endDateView = (TextView) findViewById(R.id.tv_time_end);
        detailTextView = (TextView) findViewById(R.id.tv_text_detail);
        valueTextView = (TextView) findViewById(R.id.tv_text);
        detailPopupView = findViewById(R.id.cdv);

        ((TextView) findViewById(R.id.titleTt)).setText("获赞数据分析");
        screenWidth = ScreenUtils.getScreenWidth();
        // The chart area is two thirds of the screen width plus 10 dp; a 1080-pixel width gives
        // 720 pixels plus 10 dp.
        chartHeight = screenWidth * 2 / 3 + DensityUtil.dip2px(this, 10);
        LayoutUtils.setLayoutHeight(findViewById(R.id.fl_parent), chartHeight);
        popupMargin = DensityUtil.dip2px(this, 3);
        // This must run after the date TextViews are bound, because setDateRange writes to them.
        setDateRange(7, 0, 0);
        chartView.setClickListener((v, x, y) -> {
            showDetailPopup(v, x, y);
        });
    }

    private void setListener() {
        timeRangeView.setOnClickListener(this);
        detailPopupView.setOnClickListener(v -> hideDetailPopup(v));
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.tv_time) {
            showOperationPopup(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_praised_data_detail);

        // The counts must be read before initRecyclerView builds labels from them, and initView
        // must set the date range before requestStatistics sends it.
        getIntentData();
        initView();
        setListener();
        initRecyclerView();
        requestStatistics();
    }
}

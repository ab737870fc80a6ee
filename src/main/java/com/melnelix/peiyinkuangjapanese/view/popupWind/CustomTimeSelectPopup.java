/*
 * Bottom popup for picking a date range. Tapping the begin row opens a date picker that runs from
 * a fixed start date to two days before today's midnight. Tapping the end row opens a picker
 * limited by the chosen begin date. Confirm passes both timestamps to the listener. The two
 * timestamps are shared state, with 0 meaning unset, and choosing a new begin can clear the end.
 * show must run before any click, since it stores the anchor view the pickers open on; it also
 * dims the background, which dismissal restores.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * des: 时间选择弹窗
 */
public class CustomTimeSelectPopup extends PopupWindow implements View.OnClickListener {

    /**
     * Every view is looked up from this inflated layout, so it must be set before initView and
     * setListener run.
     */
    private View contentView;//显示的布局

    /**
     * Held weakly so the popup does not keep the anchor alive; it is set in show and read in
     * onClick to anchor the date pickers.
     */
    private WeakReference<View> targetView; //弹窗依附的视图

    private Context context;

    private OnTimeSelectListener clickListener;//点击回调

    /**
     * Milliseconds; 0 means no begin date has been chosen, which both the end row and confirm
     * check.
     */
    private long beginTimestamp = 0;//开始时间戳

    /**
     * 0 means no end date has been chosen; the begin picker resets it to 0 when the range becomes
     * invalid.
     */
    private long endTimestamp = 0;//结束时间戳

    private TextView tv_time_begin,tv_time_end;

    private TextView tv_ok;

    public CustomTimeSelectPopup(Context context) {
        super(context);
        this.context = context;
        init();
    }


    /**
     * 初始化View
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the popup gets no content, size, listeners or dismiss handling.
        if (inflater == null) return;
        contentView = inflater.inflate(R.layout.popupwind_custom_time_selection, null);
        initView();
        setListener();
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.popupstyle_bottom);

        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Undoes the 0.7 dimming applied in show, however the popup is dismissed.
        setOnDismissListener(() -> {
            PopUpWindowUtil.setBackgroundAlpha(context,1.0f);
        });

    }

    private void initView(){
        tv_time_begin = (TextView) contentView.findViewById(R.id.tv_time_begin);
        tv_time_end = (TextView) contentView.findViewById(R.id.tv_time_end);
        TextView tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        tv_ok = (TextView) contentView.findViewById(R.id.tv_ok);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    /**
     * 添加监听事件
     */
    private void setListener() {
        contentView.findViewById(R.id.ll_time_begin).setOnClickListener(this);
        contentView.findViewById(R.id.ll_time_end).setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The anchor comes from show; if that view has been collected, clicks do nothing.
        View view = targetView.get();
        if (view == null) return;

        switch (v.getId()) {
            case R.id.ll_time_begin:
                long currentTimestamp = GlobalUtil.getCurrentTime();
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                try {
                    // Formatting to yyyy-MM-dd and parsing back drops the time of day, giving
                    // midnight in the default time zone; if parsing fails, the untruncated time is
                    // kept.
                    currentTimestamp = dateFormat.parse(dateFormat.format(currentTimestamp)).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                //开始时间最晚为当前日期的两天前
                CustomDatePicker datePickerBegin = new CustomDatePicker(context, timestamp -> {

                    beginTimestamp = timestamp;
                    tv_time_begin.setText(DateUtil.long2Str(timestamp, "yyyy年MM月dd日"));

                    //开始时间>结束时间或者开始时间与结束时间相隔超过30天，重置之前结束时间
                    if (endTimestamp != 0 &&(beginTimestamp > endTimestamp ||endTimestamp> (beginTimestamp + 30 * 86400000L))){
                        tv_time_end.setText("----年--月--日");
                        endTimestamp = 0;
                    }

                }, DateUtil.str2Long("2016-07-01",false), currentTimestamp - 2 * 86400000L, false, false);
                datePickerBegin.setScrollLoop(true);//设置循环
                datePickerBegin.setNeedCancelBg(false);
                // Opens on the earlier begin if one is set, otherwise on today's midnight.
                datePickerBegin.show(beginTimestamp != 0 ? beginTimestamp : currentTimestamp,view);
                break;
            case R.id.ll_time_end:
                if (beginTimestamp ==0){
                    ToastUtil.showToast("请先选择开始时间!");
                    return;
                }
                //限制结束时间选择范围
                long min_year_timestamp = beginTimestamp+86400000L;//86400000L(一天的毫秒数)
                // Example: begin Jan 1 gives a minimum of Jan 2; with end Jan 10 already chosen
                // the minimum stays Jan 2, since the smaller value wins.
                long min_timestamp = (endTimestamp ==0)?min_year_timestamp:Math.min(endTimestamp, min_year_timestamp);//最小值取endTimestamp与min_year_timestamp最小值
                //max 结束时间最大为开始时间后30天，且不超过开始时间到今天的天数
                long  diffTimestamp = GlobalUtil.getCurrentTime() - beginTimestamp;
                int day = DateUtil.howDay(diffTimestamp);
                CustomDatePicker datePickerEnd = new CustomDatePicker(context, timestamp -> {
                    endTimestamp = timestamp;
                    tv_time_end.setText(DateUtil.long2Str(timestamp, "yyyy年MM月dd日"));
                },min_timestamp,(beginTimestamp+(day>30?30:day)*86400000L),false,false);
                datePickerEnd.setNeedCancelBg(false);
                datePickerEnd.setScrollLoop(true);//设置循环
                // Opens on the previous end if set, otherwise one day after begin.
                datePickerEnd.show((endTimestamp != 0 ? endTimestamp : min_year_timestamp), view);

                break;
            case R.id.tv_ok://点击确认
                if (beginTimestamp == 0) {
                    ToastUtil.show("请选择时间跨度的开始时间!");
                    return;
                }
                if (endTimestamp == 0) {
                    ToastUtil.show("请选择时间跨度的结束时间!");
                    return;
                }
                // The listener is called only when both dates are set; the popup is dismissed
                // whether or not a listener exists.
                if (clickListener != null)
                    clickListener.select(beginTimestamp, endTimestamp);
                dismiss();
                break;
            default:
                break;
        }
    }


    public void setClickListener(OnTimeSelectListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 显示popupWindow
     * 设置背景透明度
     */
    public void show(View view) {
        // Only the first anchor is kept; later calls with another view show the popup there but
        // still open the pickers on the first view.
        if (targetView == null)
            targetView = new WeakReference<>(view);
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(context,0.7f);
    }

    /**
     * Receives begin and end as millisecond timestamps.
     */
    public interface OnTimeSelectListener {
        //开始时间和结束时间
        void select(long startTime, long endTime);
    }

}

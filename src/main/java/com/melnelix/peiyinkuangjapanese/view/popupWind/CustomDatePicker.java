/*
 * Popup that picks a date, or a date and a time to the minute, kept between two timestamps. show
 * clamps the start value, trims it into the shared Calendar selected and fills the pickers from
 * it. Each pick writes all picker values back into selected, clamps the result and refills the
 * pickers, since the day list depends on the month. Confirm reports the clamped time in
 * milliseconds. Opening dims the activity window and dismissing restores it, unless needCancelBg
 * is false.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.view.customView.PickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日期（可选到分钟）选择弹窗：只能在 [beginTimestamp, endTimestamp] 之间选择，确定后回调所选时间戳
 */
public class CustomDatePicker extends PopupWindow {

    public interface Callback {
        void onTimeSelected(long timestamp);
    }

    private final Context context;
    private final Callback callback;
    private final long beginTimestamp;
    private final long endTimestamp;
    private final boolean canShowPreciseTime;
    private final PickerView dpvYear, dpvMonth, dpvDay, dpvHour, dpvMinute;
    /**
     * Holds the time being edited, in the device's default time zone; show zeroes its seconds and
     * milliseconds.
     */
    private final Calendar selected = Calendar.getInstance();
    private boolean needCancelBg = true;

    public CustomDatePicker(Context context, Callback callback, long beginTimestamp, long endTimestamp,
                            boolean canShowPreciseTime) {
        this(context, callback, beginTimestamp, endTimestamp, canShowPreciseTime, true);
    }

    public CustomDatePicker(Context context, Callback callback, long beginTimestamp, long endTimestamp,
                            boolean canShowPreciseTime, boolean canShowAnim) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_custom_date_picker, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        this.callback = callback;
        this.beginTimestamp = beginTimestamp;
        // An end before the start is raised to it, so the range is never inverted and clamp stays
        // well defined.
        this.endTimestamp = Math.max(beginTimestamp, endTimestamp);
        this.canShowPreciseTime = canShowPreciseTime;
        View view = getContentView();
        dpvYear = view.findViewById(R.id.dpv_year);
        dpvMonth = view.findViewById(R.id.dpv_month);
        dpvDay = view.findViewById(R.id.dpv_day);
        dpvHour = view.findViewById(R.id.dpv_hour);
        dpvMinute = view.findViewById(R.id.dpv_minute);
        // Without precise time the hour and minute pickers are hidden and onPicked never reads
        // them.
        dpvHour.setVisibility(canShowPreciseTime ? View.VISIBLE : View.GONE);
        dpvMinute.setVisibility(canShowPreciseTime ? View.VISIBLE : View.GONE);
        for (PickerView picker : new PickerView[]{dpvYear, dpvMonth, dpvDay, dpvHour, dpvMinute}) {
            picker.setCanShowAnim(canShowAnim);
            picker.setOnSelectListener((v, text) -> onPicked());
        }
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            if (this.callback != null) {
                this.callback.onTimeSelected(clamp(selected.getTimeInMillis()));
            }
            dismiss();
        });
        setAnimationStyle(R.style.popupstyle_bottom);
        setOnDismissListener(() -> setBackgroundAlpha(1f));
    }

    public void setScrollLoop(boolean canLoop) {
        for (PickerView picker : new PickerView[]{dpvYear, dpvMonth, dpvDay, dpvHour, dpvMinute}) {
            picker.setCanScrollLoop(canLoop);
        }
    }

    /** false keeps the window behind as it is (the caller dims it itself). */
    public void setNeedCancelBg(boolean needCancelBg) {
        this.needCancelBg = needCancelBg;
    }

    /** Opens on timestamp (kept inside the allowed range), at the bottom of view's window. */
    public void show(long timestamp, View view) {
        // A timestamp past the end opens on the end timestamp, and one before the start opens on
        // the start.
        selected.setTimeInMillis(clamp(timestamp));
        if (!canShowPreciseTime) {
            selected.set(Calendar.HOUR_OF_DAY, 0);
            selected.set(Calendar.MINUTE, 0);
        }
        selected.set(Calendar.SECOND, 0);
        selected.set(Calendar.MILLISECOND, 0);
        refreshPickers();
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
        setBackgroundAlpha(0.7f);
    }

    private long clamp(long timestamp) {
        // Example: with begin 1000 and end 5000, 7000 becomes 5000, 500 becomes 1000 and 3000
        // stays.
        return Math.max(beginTimestamp, Math.min(endTimestamp, timestamp));
    }

    private void onPicked() {
        // Day 1 is set first so that changing the year or month cannot spill into the next month;
        // with 31 January selected, setting February alone would give 3 March in a non-leap year.
        selected.set(Calendar.DAY_OF_MONTH, 1);
        selected.set(Calendar.YEAR, Integer.parseInt(dpvYear.getSelectedText()));
        selected.set(Calendar.MONTH, Integer.parseInt(dpvMonth.getSelectedText()) - 1);
        // The chosen day is cut to the new month's length, so day 31 in April becomes 30.
        int day = Math.min(Integer.parseInt(dpvDay.getSelectedText()), selected.getActualMaximum(Calendar.DAY_OF_MONTH));
        selected.set(Calendar.DAY_OF_MONTH, day);
        if (canShowPreciseTime) {
            selected.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dpvHour.getSelectedText()));
            selected.set(Calendar.MINUTE, Integer.parseInt(dpvMinute.getSelectedText()));
        }
        // Clamping after the pick means a combination outside the range, such as a month past the
        // end, is never kept; the pickers are then refilled to show the clamped value.
        selected.setTimeInMillis(clamp(selected.getTimeInMillis()));
        refreshPickers();
    }

    private void refreshPickers() {
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(beginTimestamp);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(endTimestamp);
        // Years span the range, while months always run from 1 to 12 and days up to the selected
        // month's length, which leaves the range limits to clamp.
        fill(dpvYear, begin.get(Calendar.YEAR), end.get(Calendar.YEAR), selected.get(Calendar.YEAR), "%d");
        fill(dpvMonth, 1, 12, selected.get(Calendar.MONTH) + 1, "%02d");
        fill(dpvDay, 1, selected.getActualMaximum(Calendar.DAY_OF_MONTH), selected.get(Calendar.DAY_OF_MONTH), "%02d");
        fill(dpvHour, 0, 23, selected.get(Calendar.HOUR_OF_DAY), "%02d");
        fill(dpvMinute, 0, 59, selected.get(Calendar.MINUTE), "%02d");
    }

    /**
     * Fills the picker with from..to formatted and selects value by its offset: years 2020..2025
     * with 2023 selected give index 3. "%02d" pads to two digits, which parseInt in onPicked reads
     * back, so "05" is 5.
     */
    private static void fill(PickerView picker, int from, int to, int value, String format) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(String.format(format, i));
        }
        picker.setDataList(list);
        picker.setSelected(value - from);
    }

    private void setBackgroundAlpha(float alpha) {
        // Only an Activity context has a window to dim; show passes 0.7 and dismiss restores 1.
        if (needCancelBg && context instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }
}

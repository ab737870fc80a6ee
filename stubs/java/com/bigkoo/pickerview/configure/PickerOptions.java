// Stand-in for Android-PickerView's PickerOptions (com.contrarywind:Android-PickerView, not served).
package com.bigkoo.pickerview.configure;

import android.graphics.Color;
import android.graphics.Typeface;

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.contrarywind.view.WheelView;

import java.util.Calendar;

/** The settings of a time picker: range, selected date, labels and look. */
public class PickerOptions {
    public static final int TYPE_PICKER_OPTIONS = 1;
    public static final int TYPE_PICKER_TIME = 2;

    public final int type;
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    public int startYear;
    public int endYear;
    public boolean cyclic;
    public boolean centerLabel = true;
    public boolean alphaGradient;
    public String labelYear = "年";
    public String labelMonth = "月";
    public String labelDay = "日";
    public String labelHours = "时";
    public String labelMinutes = "分";
    public String labelSeconds = "秒";
    public int xOffsetYear;
    public int xOffsetMonth;
    public int xOffsetDay;
    public int xOffsetHours;
    public int xOffsetMinutes;
    public int xOffsetSeconds;
    public int backgroundColor = Color.WHITE;
    public int dividerColor = 0xFFD5D5D5;
    public int textColorOut = 0xFFA8A8A8;
    public int textColorCenter = 0xFF2A2A2A;
    public WheelView.DividerType dividerType = WheelView.DividerType.FILL;
    public float lineSpacingMultiplier = 1.6f;
    public Typeface typeface = Typeface.MONOSPACE;
    public int itemsVisibleCount = 9;
    public OnTimeSelectChangeListener timeSelectChangeListener;

    /**
     * This stub only stores the build kind in type, while the library's constructor uses that kind
     * to pick the options or time layout resource, and its type field is a boolean array of the
     * columns shown.
     */
    public PickerOptions(int type) {
        this.type = type;
    }
}

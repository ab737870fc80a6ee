// Stand-in for Android-PickerView's WheelTime (com.contrarywind:Android-PickerView, not served): year..second wheels of a date.
package com.bigkoo.pickerview.view;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.view.WheelView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Drives the WheelViews found in a view, in layout order: year, month, day, hour, minute,
 * second. Months and days follow the chosen year and month, kept inside the range dates.
 */
public class WheelTime {
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /** Called after any wheel changed. */
    public interface ISelectTimeCallback {
        void onTimeSelectChanged();
    }

    private final WheelView[] wheels = new WheelView[6];
    private int startYear = 1900;
    private int endYear = 2100;
    private Calendar startDate;
    private Calendar endDate;
    private int year = startYear;
    private int month = 1;
    private int day = 1;
    private ISelectTimeCallback callback;

    /**
     * Wheels are bound by their order in the view tree, the first six WheelViews found by a
     * depth-first walk. The library's WheelTime instead looks each wheel up by its view id, so a
     * layout that orders them differently mixes up the fields here.
     */
    public WheelTime(View view, boolean[] type, int gravity, int textSize) {
        List<WheelView> found = new ArrayList<>();
        collect(view, found);
        for (int i = 0; i < wheels.length && i < found.size(); i++) {
            WheelView wheel = found.get(i);
            wheels[i] = wheel;
            wheel.setGravity(gravity);
            wheel.setTextSize(textSize);
            if (type != null && i < type.length && !type[i]) {
                wheel.setVisibility(View.GONE);
            }
            final int index = i;
            wheel.setOnItemSelectedListener(position -> changed(index));
        }
    }

    private static void collect(View view, List<WheelView> out) {
        if (view instanceof WheelView) {
            out.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public void setOnChangeListener(ISelectTimeCallback callback) {
        this.callback = callback;
    }

    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }

    public void setEndYear(int endYear) {
        this.endYear = endYear;
    }

    public void setRangDate(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        if (startDate != null) {
            startYear = startDate.get(Calendar.YEAR);
        }
        if (endDate != null) {
            endYear = endDate.get(Calendar.YEAR);
        }
    }

    /** month counts from 0, as in Calendar. */
    public void setCurrentTime(int year, int month, int day, int hours, int minute, int seconds) {
        this.year = Math.max(startYear, Math.min(endYear, year));
        this.month = month + 1;
        this.day = day;
        fill(0, startYear, endYear, this.year);
        fillMonthAndDay();
        fill(3, 0, 23, hours);
        fill(4, 0, 59, minute);
        fill(5, 0, 59, seconds);
    }

    /** The shown time, in dateFormat's pattern. */
    public String getTime() {
        return String.format(Locale.getDefault(), "%04d-%02d-%02d %02d:%02d:%02d", year, month, day,
                value(3), value(4), value(5));
    }

    public void setCyclic(boolean cyclic) {
        for (WheelView wheel : wheels) {
            if (wheel != null) {
                wheel.setCyclic(cyclic);
            }
        }
    }

    public void setLabels(String year, String month, String day, String hours, String minutes, String seconds) {
        String[] labels = {year, month, day, hours, minutes, seconds};
        for (int i = 0; i < wheels.length; i++) {
            if (wheels[i] != null) {
                wheels[i].setLabel(labels[i]);
            }
        }
    }

    /** Horizontal text offsets have no counterpart in the wheel used here. */
    public void setItemXOffsets(int year, int month, int day, int hours, int minutes, int seconds) {
    }

    public void setDividerColor(int color) {
        for (WheelView wheel : wheels) {
            if (wheel != null) {
                wheel.setDividerColor(color);
            }
        }
    }

    public void setTextColorOut(int color) {
        for (WheelView wheel : wheels) {
            if (wheel != null) {
                wheel.setTextColorOut(color);
            }
        }
    }

    public void setTextColorCenter(int color) {
        for (WheelView wheel : wheels) {
            if (wheel != null) {
                wheel.setTextColorCenter(color);
            }
        }
    }

    public void setDividerType(WheelView.DividerType type) {
        for (WheelView wheel : wheels) {
            if (wheel != null) {
                wheel.setDividerType(type);
            }
        }
    }

    public void setLineSpacingMultiplier(float multiplier) {
        for (WheelView wheel : wheels) {
            if (wheel != null) {
                wheel.setLineSpacingMultiplier(multiplier);
            }
        }
    }

    public void setTypeface(Typeface typeface) {
        for (WheelView wheel : wheels) {
            if (wheel != null) {
                wheel.setTypeface(typeface);
            }
        }
    }

    public void setItemsVisibleCount(int count) {
        for (WheelView wheel : wheels) {
            if (wheel != null) {
                wheel.setItemsVisibleCount(count);
            }
        }
    }

    public void setAlphaGradient(boolean alphaGradient) {
        for (WheelView wheel : wheels) {
            if (wheel != null) {
                wheel.setAlphaGradient(alphaGradient);
            }
        }
    }

    public void setCenterLabel(boolean centerLabel) {
        for (WheelView wheel : wheels) {
            if (wheel != null) {
                wheel.isCenterLabel(centerLabel);
            }
        }
    }

    private void changed(int index) {
        if (index == 0) {
            year = value(0);
        } else if (index == 1) {
            month = value(1);
        } else if (index == 2) {
            day = value(2);
        }
        if (index < 2) {
            fillMonthAndDay();
        }
        if (callback != null) {
            callback.onTimeSelectChanged();
        }
    }

    private void fillMonthAndDay() {
        boolean firstYear = startDate != null && year == startYear;
        boolean lastYear = endDate != null && year == endYear;
        int minMonth = firstYear ? startDate.get(Calendar.MONTH) + 1 : 1;
        int maxMonth = lastYear ? endDate.get(Calendar.MONTH) + 1 : 12;
        month = Math.max(minMonth, Math.min(maxMonth, month));
        fill(1, minMonth, maxMonth, month);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int minDay = firstYear && month == minMonth ? startDate.get(Calendar.DAY_OF_MONTH) : 1;
        int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (lastYear && month == maxMonth) {
            maxDay = Math.min(maxDay, endDate.get(Calendar.DAY_OF_MONTH));
        }
        day = Math.max(minDay, Math.min(maxDay, day));
        fill(2, minDay, maxDay, day);
    }

    /** The number shown first on each wheel. */
    private final int[] firsts = new int[6];

    private void fill(int index, int from, int to, int current) {
        firsts[index] = from;
        WheelView wheel = wheels[index];
        if (wheel == null) {
            return;
        }
        List<Integer> numbers = new ArrayList<>();
        for (int n = from; n <= to; n++) {
            numbers.add(n);
        }
        wheel.setAdapter(new ArrayWheelAdapter<>(numbers));
        wheel.setCurrentItem(current - from);
    }

    private int value(int index) {
        WheelView wheel = wheels[index];
        return wheel == null ? firsts[index] : firsts[index] + wheel.getCurrentItem();
    }
}

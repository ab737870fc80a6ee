// Stand-in for contrarywind WheelView (com.contrarywind:wheelview, not served), over android.widget.NumberPicker.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * A scrolling wheel of the adapter's items (NumberPicker does the scrolling, flinging and
 * wrapping); the label follows each item. The look-only options that NumberPicker has no
 * counterpart for (outer text colour, divider, line spacing, typeface, alpha gradient, visible
 * count, gravity) are accepted and change nothing.
 */
public class WheelView extends FrameLayout {

    public enum DividerType {
        FILL, WRAP, CIRCLE
    }

    private final NumberPicker picker;
    private WheelAdapter<?> adapter;
    private String label = "";
    private boolean cyclic = true;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new NumberPicker(context);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        showItems();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        showItems();
    }

    public int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    public int getCurrentItem() {
        return getItemsCount() == 0 ? 0 : picker.getValue();
    }

    public void setCurrentItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            picker.setValue(index);
        }
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        showItems();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        picker.setWrapSelectorWheel(cyclic);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        // NumberPicker reports every value the wheel passes while it scrolls, so one fling can
        // give the listener several indexes. The library's wheel reports once, after it settles.
        picker.setOnValueChangedListener(listener == null ? null : (p, oldVal, newVal) -> listener.onItemSelected(newVal));
    }

    /**
     * Below Android 10 this changes nothing, since NumberPicker only has setTextSize from API 29.
     * The library's wheel applies the size on any version.
     */
    public void setTextSize(float sp) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        }
    }

    public void setTextColorCenter(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picker.setTextColor(color);
        }
    }

    public void setTextColorOut(int color) {
    }

    public void setDividerColor(int color) {
    }

    public void setDividerType(DividerType type) {
    }

    public void setLineSpacingMultiplier(float multiplier) {
    }

    public void setTypeface(Typeface typeface) {
    }

    public void setGravity(int gravity) {
    }

    public void setAlphaGradient(boolean alphaGradient) {
    }

    public void setItemsVisibleCount(int count) {
    }

    public void setIsOptions(boolean options) {
    }

    /** Whether only the centre item shows the label; here every item shows it. */
    public void isCenterLabel(boolean centerLabel) {
    }

    private void showItems() {
        int count = getItemsCount();
        int current = Math.min(picker.getValue(), Math.max(count - 1, 0));
        String[] values = new String[Math.max(count, 1)];
        values[0] = "";
        for (int i = 0; i < count; i++) {
            Object item = adapter.getItem(i);
            values[i] = (item == null ? "" : item.toString()) + label;
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setValue(current);
        picker.setWrapSelectorWheel(cyclic);
    }
}

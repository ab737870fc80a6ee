/*
 * Makes a vertical wheel picker. The view height is split into five rows with the selected item in
 * the middle. Dragging adds to offsetY, and moveByOffset turns each half-row of drag into a step
 * of selectedIndex. Releasing resets the offset to 0 and reports the selection to both listeners.
 * With looping on, indexes wrap around both ends; with looping off, drawing and stepping stop at
 * the ends.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖向拖动选择一项，松手后停在最近的一项并回调
 */
public class PickerView extends View {
    /**
     * Rows that fit in the view height; onDraw paints one extra row on each side so items sliding
     * in are drawn.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final List<String> dataList = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedIndex;
    /**
     * Drag displacement in pixels from the rest position; moveByOffset keeps it within about half
     * a row while stepping is possible.
     */
    private float offsetY;
    private float lastY;
    private boolean canScroll = true;
    private boolean canScrollLoop = true;
    private boolean canShowAnim = true;
    private OnSelectListener onSelectListener;
    private OnSelectListener2 onSelectListener2;

    public interface OnSelectListener {
        void onSelect(View view, String selected);
    }

    public interface OnSelectListener2 {
        void onSelect(View view, String selected, int position);
    }

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDataList(List<String> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        // New data always resets the selection to the first item.
        selectedIndex = 0;
        offsetY = 0;
        invalidate();
    }

    public void setSelected(int index) {
        if (index >= 0 && index < dataList.size()) {
            selectedIndex = index;
            offsetY = 0;
            invalidate();
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getSelectedText() {
        // An empty list yields an empty string instead of an index error.
        return dataList.isEmpty() ? "" : dataList.get(selectedIndex);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setCanScrollLoop(boolean canScrollLoop) {
        this.canScrollLoop = canScrollLoop;
    }

    public void setCanShowAnim(boolean canShowAnim) {
        this.canShowAnim = canShowAnim;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    public void setOnSelectListener2(OnSelectListener2 listener) {
        onSelectListener2 = listener;
    }

    public void onDestroy() {
        // Drops both listeners so later releases report nothing.
        onSelectListener = null;
        onSelectListener2 = null;
    }

    private float itemHeight() {
        // Each row is a fifth of the height, with the height taken as at least 1; 250px gives 50px
        // rows.
        return Math.max(1, getHeight()) / (float) VISIBLE_ITEMS;
    }

    /** The index that lies step items from the selected one, or -1 past the ends of a list that does not loop. */
    private int indexAt(int step) {
        int size = dataList.size();
        int index = selectedIndex + step;
        if (canScrollLoop) {
            // The double modulo brings negative indexes back into range; size 7 and index -2 give
            // ((-2 % 7) + 7) % 7 = 5. Both callers return early on an empty list, so size is never
            // 0 here.
            return ((index % size) + size) % size;
        }
        return index >= 0 && index < size ? index : -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (dataList.isEmpty()) {
            return;
        }
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        // VISIBLE_ITEMS / 2 is 2, so steps run from -3 to 3.
        for (int step = -VISIBLE_ITEMS / 2 - 1; step <= VISIBLE_ITEMS / 2 + 1; step++) {
            int index = indexAt(step);
            if (index < 0) {
                continue;
            }
            // With height 250 (50px rows, centre 125), step -1 and offset 10, y = 125 - 50 + 10 =
            // 85.
            float y = centerY + step * itemHeight + offsetY;
            // Scale is 1 at the centre and falls linearly to 0 half a view height away; y 85 gives
            // 1 - 40/125 = 0.68.
            float scale = Math.max(0f, 1f - Math.abs(y - centerY) / (getHeight() / 2f));
            // Text size runs from 35% to 55% of the row height, and alpha from 80 to 255, as scale
            // goes from 0 to 1.
            paint.setTextSize(itemHeight * (0.35f + 0.2f * scale));
            paint.setColor(Color.argb((int) (80 + 175 * scale), 0x33, 0x33, 0x33));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting the average of ascent and descent centres the glyphs vertically on y.
            canvas.drawText(dataList.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canScroll || dataList.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps scrolling parents from taking the drag for the rest of the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Adds only the movement since the last event, so the offset builds up across
                // events.
                offsetY += event.getY() - lastY;
                lastY = event.getY();
                moveByOffset();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The selected item jumps straight to the centre, and both listeners fire on every
                // release, even when the selection did not change.
                offsetY = 0;
                invalidate();
                performSelect();
                break;
            default:
                break;
        }
        return true;
    }

    /** Turns every full item height dragged into a step of the selection. */
    private void moveByOffset() {
        float itemHeight = itemHeight();
        // More than half a row of downward drag steps to the previous item; a 30px drag with 50px
        // rows selects the previous item and leaves the offset at -20. At the end of a non-looping
        // list the loop stops and the offset is left as it is.
        while (offsetY > itemHeight / 2 && indexAt(-1) >= 0) {
            selectedIndex = indexAt(-1);
            offsetY -= itemHeight;
        }
        while (offsetY < -itemHeight / 2 && indexAt(1) >= 0) {
            selectedIndex = indexAt(1);
            offsetY += itemHeight;
        }
    }

    private void performSelect() {
        if (onSelectListener != null) {
            onSelectListener.onSelect(this, getSelectedText());
        }
        if (onSelectListener2 != null) {
            onSelectListener2.onSelect(this, getSelectedText(), selectedIndex);
        }
    }
}

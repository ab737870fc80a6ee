/*
 * Draws the current group's header item at the top of a RecyclerView, over its items, and lets the
 * next header push it up. Each frame it finds the nearest header at or above the first visible
 * item and binds it into one reused holder. It measures and lays that holder out at the list's
 * content width and draws it at the top padding, or higher when the next header pushes it.
 */
package com.telriro.commonlib.view;

import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 吸顶标题：列表滚动时，把当前分组的标题条目（viewType 为 stickyViewType 的条目）固定画在列表顶部，
 * 下一个标题到达时把它顶上去
 */
public class StickyItemDecoration extends RecyclerView.ItemDecoration {
    private final int stickyViewType;
    private RecyclerView.ViewHolder stickyHolder;

    public StickyItemDecoration(int stickyViewType) {
        this.stickyViewType = stickyViewType;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = parent.getAdapter();
        if (adapter == null || parent.getChildCount() == 0) {
            return;
        }
        int firstPosition = parent.getChildAdapterPosition(parent.getChildAt(0));
        int headerPosition = firstPosition;
        // Example: with headers at positions 0 and 5 and item 7 on top, the walk stops at 5; a
        // first position of NO_POSITION skips the loop, so nothing is drawn.
        while (headerPosition >= 0 && adapter.getItemViewType(headerPosition) != stickyViewType) {
            headerPosition--;
        }
        if (headerPosition < 0) {
            return;
        }
        if (stickyHolder == null) {
            // One holder is created once and rebound every frame.
            stickyHolder = adapter.createViewHolder(parent, stickyViewType);
        }
        adapter.bindViewHolder(stickyHolder, headerPosition);
        View header = stickyHolder.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, width, header.getMeasuredHeight());

        int top = parent.getPaddingTop();
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position > firstPosition && position != RecyclerView.NO_POSITION
                    && adapter.getItemViewType(position) == stickyViewType) {
                // Example: with no top padding, a 40 px header and the next header's top at 25 px,
                // top is -15, so the drawn header slides 15 px up.
                top = Math.min(top, child.getTop() - header.getMeasuredHeight());
                break;
            }
        }
        // Saving and restoring keeps the translation from reaching later drawing.
        int save = c.save();
        c.translate(parent.getPaddingLeft(), top);
        header.draw(c);
        c.restoreToCount(save);
    }
}

/*
 * Gives each horizontal list item a left gap of spacing. The first item gets it only when
 * includeStart is set. Only the last item can get a right gap, and only when includeEnd is set.
 * Vertical offsets are always zero. The two-argument constructor applies one flag to both ends.
 */
package com.melnelix.peiyinkuangjapanese.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 横向列表的间隔：条目之间留 spacing；includeStart/includeEnd 决定第一条之前、最后一条之后是否留白
 */
public class LinearHorizontalSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final boolean includeStart;
    private final boolean includeEnd;

    public LinearHorizontalSpacingItemDecoration(int spacing, boolean includeEdge) {
        this(spacing, includeEdge, includeEdge);
    }

    public LinearHorizontalSpacingItemDecoration(int spacing, boolean includeStart, boolean includeEnd) {
        this.spacing = spacing;
        this.includeStart = includeStart;
        this.includeEnd = includeEnd;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        // For example, with spacing 10, three items and both flags on, the left offsets are 10,
        // 10, 10, and only the item at position 2 also gets a right offset of 10.
        int left = position == 0 ? (includeStart ? spacing : 0) : spacing;
        int right = position == state.getItemCount() - 1 && includeEnd ? spacing : 0;
        outRect.set(left, 0, right, 0);
    }
}

/*
 * Computes offsets for a vertical list. Every item after the first counted item gets space above
 * it, and the first counted item gets it only with includeTop. Only the last item gets space
 * below, and only with includeBottom. With includeSides, every item gets equal side gaps. With
 * hasHeader, position 0 gets no offsets and position 1 counts as first. Shorter constructors set
 * the flags they omit to false, except that includeEdge sets both top and bottom.
 */
package com.melnelix.peiyinkuangjapanese.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 竖向列表的间隔：条目之间留 spacing；includeTop/includeBottom 决定第一条之上、最后一条之下是否留白，
 * includeSides 决定左右两侧是否留白；hasHeader 时第 0 项为头部，不留间隔，其后的第一条算作首条
 */
public class LinearSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final boolean includeTop;
    private final boolean includeBottom;
    private final boolean includeSides;
    private final boolean hasHeader;

    public LinearSpacingItemDecoration(int spacing, boolean includeEdge) {
        this(spacing, includeEdge, includeEdge);
    }

    public LinearSpacingItemDecoration(int spacing, boolean includeTop, boolean includeBottom) {
        this(spacing, includeTop, includeBottom, false);
    }

    public LinearSpacingItemDecoration(int spacing, boolean includeTop, boolean includeBottom, boolean includeSides) {
        this(spacing, includeTop, includeBottom, includeSides, false);
    }

    public LinearSpacingItemDecoration(int spacing, boolean includeTop, boolean includeBottom, boolean includeSides,
                                       boolean hasHeader) {
        this.spacing = spacing;
        this.includeTop = includeTop;
        this.includeBottom = includeBottom;
        this.includeSides = includeSides;
        this.hasHeader = hasHeader;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        int first = hasHeader ? 1 : 0;
        // This also catches a view without a position: getChildLayoutPosition returns -1, which
        // gets zero offsets.
        if (position < first) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int side = includeSides ? spacing : 0;
        int top = position == first ? (includeTop ? spacing : 0) : spacing;
        // For example, with a header, spacing 10, four items and includeEdge on: position 0 gets
        // nothing, positions 1 and 2 get a top of 10, and position 3 gets a top and a bottom of
        // 10.
        int bottom = position == state.getItemCount() - 1 && includeBottom ? spacing : 0;
        outRect.set(side, top, side, bottom);
    }
}

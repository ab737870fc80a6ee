/*
 * Computes offsets for a linear list in either orientation. Along the scrolling axis, each item
 * after the first gets space before it. The first and last edges get space only when their flags
 * are set. Across the axis, the two side flags apply to every item. drawAll only turns edges on.
 */
package com.melnelix.peiyinkuangjapanese.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 线性列表的等距间隔：条目之间留 space，首尾与两侧是否留白由 drawXxx 决定
 */
public class LinearItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Any value other than RecyclerView.VERTICAL is treated as horizontal.
     */
    private final int orientation;
    private final int space;
    private boolean firstRowBefore, lastRowAfter, firstColBefore, lastColAfter;

    public LinearItemDecoration(int space) {
        this(RecyclerView.VERTICAL, space);
    }

    public LinearItemDecoration(int orientation, int space) {
        this.orientation = orientation;
        this.space = space;
    }

    public LinearItemDecoration drawFirstRowBefore(boolean draw) {
        firstRowBefore = draw;
        return this;
    }

    public LinearItemDecoration drawLastRowAfter(boolean draw) {
        lastRowAfter = draw;
        return this;
    }

    public LinearItemDecoration drawFirstColBefore(boolean draw) {
        firstColBefore = draw;
        return this;
    }

    public LinearItemDecoration drawLastColAfter(boolean draw) {
        lastColAfter = draw;
        return this;
    }

    public LinearItemDecoration drawAll() {
        firstRowBefore = lastRowAfter = firstColBefore = lastColAfter = true;
        return this;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        boolean first = position == 0;
        boolean last = position == state.getItemCount() - 1;
        if (orientation == RecyclerView.VERTICAL) {
            // In a vertical list, the row flags choose the top of the first item and the bottom of
            // the last. The column flags give every item its left and right gaps. For example,
            // with space 8 and drawAll, item 0 gets (8, 8, 8, 0) and the last item gets (8, 8, 8,
            // 8).
            outRect.set(firstColBefore ? space : 0, first ? (firstRowBefore ? space : 0) : space,
                    lastColAfter ? space : 0, last && lastRowAfter ? space : 0);
        } else {
            // In a horizontal list the roles swap. The column flags choose the first item's left
            // and the last item's right. The row flags give every item its top and bottom.
            outRect.set(first ? (firstColBefore ? space : 0) : space, firstRowBefore ? space : 0,
                    last && lastColAfter ? space : 0, lastRowAfter ? space : 0);
        }
    }
}

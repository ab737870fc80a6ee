/*
 * Computes per-item offsets for a grid. Under a GridLayoutManager, it reads span index, span size
 * and row from the SpanSizeLookup; otherwise each item is its own one-column row. Every row except
 * the first gets space above. The last row gets space below only when lastRowAfter is set. Left
 * and right offsets are split so that each column gives up the same width. The draw setters return
 * this for chaining and take effect at the next layout.
 */
package com.melnelix.peiyinkuangjapanese.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格的等距间隔：行列之间留 space，四周是否留白由 drawXxx 决定；各列的条目宽度保持一致
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private boolean firstRowBefore, lastRowAfter, firstColBefore, lastColAfter;

    public GridItemDecoration(int space) {
        this.space = space;
    }

    public GridItemDecoration drawFirstRowBefore(boolean draw) {
        firstRowBefore = draw;
        return this;
    }

    public GridItemDecoration drawLastRowAfter(boolean draw) {
        lastRowAfter = draw;
        return this;
    }

    public GridItemDecoration drawFirstColBefore(boolean draw) {
        firstColBefore = draw;
        return this;
    }

    public GridItemDecoration drawLastColAfter(boolean draw) {
        lastColAfter = draw;
        return this;
    }

    public GridItemDecoration drawAll(boolean draw) {
        firstRowBefore = lastRowAfter = firstColBefore = lastColAfter = draw;
        return this;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        // These defaults describe a single-column list, so the last row is simply the last item.
        int spanCount = 1, spanIndex = 0, spanSize = 1, row = position, lastRow = state.getItemCount() - 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
            GridLayoutManager.SpanSizeLookup lookup = manager.getSpanSizeLookup();
            spanCount = manager.getSpanCount();
            spanIndex = lookup.getSpanIndex(position, spanCount);
            spanSize = lookup.getSpanSize(position);
            row = lookup.getSpanGroupIndex(position, spanCount);
            lastRow = lookup.getSpanGroupIndex(state.getItemCount() - 1, spanCount);
        }
        int before = firstColBefore ? space : 0;
        int after = lastColAfter ? space : 0;
        // Each column gives up the same share of the gaps, so all items keep the same width.
        float share = (before + after + (spanCount - 1) * space) / (float) spanCount;
        // In that example, the left offsets are 12, then 12 + 12 − 16 = 8, then 12 + 24 − 32 = 4.
        float left = before + spanIndex * space - spanIndex * share;
        int lastCol = spanIndex + spanSize - 1;
        // The right offsets are 4, 8 and 12, so each column loses 16 and adjacent gaps sum to 12.
        // An item spanning several columns takes its right offset from the last column it covers.
        float right = share - (before + lastCol * space - lastCol * share);
        // When share is fractional, rounding can make neighbouring gaps differ by one pixel.
        outRect.set(Math.round(left), row == 0 ? (firstRowBefore ? space : 0) : space,
                Math.round(right), row == lastRow && lastRowAfter ? space : 0);
    }
}

/*
 * Gives every RecyclerView item the same gap of space pixels on its right and bottom edges and
 * none on the left or top. Items in a wrapping layout therefore sit space pixels apart on both
 * axes.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 流式布局的间隔：每个条目右侧和下方各留 space
 */
public class FlowLayoutItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public FlowLayoutItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(0, 0, space, space);
    }
}

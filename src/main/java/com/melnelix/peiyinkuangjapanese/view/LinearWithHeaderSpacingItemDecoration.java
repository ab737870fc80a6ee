/*
 * A shortcut for LinearSpacingItemDecoration: one flag sets both the top and the bottom edge,
 * there are no side gaps, and a header at position 0 is optional.
 */
package com.melnelix.peiyinkuangjapanese.view;

/**
 * 带头部的竖向列表间隔：有头部时头部不留间隔
 */
public class LinearWithHeaderSpacingItemDecoration extends LinearSpacingItemDecoration {
    public LinearWithHeaderSpacingItemDecoration(int spacing, boolean includeEdge, boolean hasHeader) {
        super(spacing, includeEdge, includeEdge, false, hasHeader);
    }
}

/*
 * Measures each row of a list or grid adapter and sets the view's layout height to their total.
 * The whole content then shows at once inside a scrolling parent. Both public methods share one
 * measuring routine.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 让放在滚动布局里的 GridView / ListView 撑开到全部内容的高度
 */
public class GridViewUtility {

    public static void setGridViewHeightBasedOnChildren(GridView gridView, int numColumns) {
        setHeightBasedOnChildren(gridView, numColumns);
    }

    public static void setListHeightBasedOnChildren(AbsListView listView, int numColumns) {
        setHeightBasedOnChildren(listView, numColumns);
    }

    /** 每行取该行第一项的高度，加上行间距 */
    private static void setHeightBasedOnChildren(AbsListView view, int numColumns) {
        ListAdapter adapter = view.getAdapter();
        if (adapter == null) {
            return;
        }
        // With a known width, each item is measured at most one column wide: a 900 px grid with 3
        // columns measures items up to 300 px. Before layout the width is 0, and items are
        // measured with no width limit.
        int width = View.MeasureSpec.makeMeasureSpec(view.getWidth() > 0 ? view.getWidth() / numColumns : 0,
                view.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        int rows = 0;
        // Stepping by numColumns measures only the first item of each row. For example, 7 items in
        // 3 columns measures items 0, 3 and 6, which gives 3 rows. numColumns must be positive.
        for (int i = 0; i < adapter.getCount(); i += numColumns) {
            View item = adapter.getView(i, null, view);
            item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
            rows++;
        }
        int spacing = view instanceof GridView ? ((GridView) view).getVerticalSpacing()
                : (view instanceof android.widget.ListView ? ((android.widget.ListView) view).getDividerHeight() : 0);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Spacing is added once between each pair of rows, so 3 rows with 10 px spacing add 20 px,
        // plus top and bottom padding. getLayoutParams is null until the view has layout
        // parameters.
        params.height = totalHeight + spacing * Math.max(rows - 1, 0) + view.getPaddingTop() + view.getPaddingBottom();
        view.setLayoutParams(params);
    }
}

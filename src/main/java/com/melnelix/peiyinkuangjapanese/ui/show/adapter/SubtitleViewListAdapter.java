/*
 * Shows subtitle lines in a list, splitting an entry at an inner <br> marker into up to two text
 * views, with a one-based counter and one selected row. convert draws the selection from
 * selectedIndex when a row binds. setSelectedIndex changes the rows that are already bound
 * directly, so the change shows without a full refresh.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.R;

import java.util.List;

public class SubtitleViewListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private final RecyclerView rcv;
    private int selectedIndex = -1;

    public SubtitleViewListAdapter(List<String> list, RecyclerView rcView) {
        super(R.layout.layout_subtitle_view_rcv_item, list);
        rcv = rcView;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, String item) {
        String str = item;
        // Strip one leading and one trailing <br> so that only an inner marker decides the layout;
        // "<br>A<br>B<br>" becomes "A<br>B".
        if (str.startsWith("<br>")) {
            str = str.replaceFirst("<br>", "");
        }
        if (str.endsWith("<br>")) {
            str = str.substring(0, str.length() - 4);
        }
        if (str.contains("<br>")) {
            // The -1 limit keeps empty pieces, so splitArr has at least two entries here; only the
            // first two are shown, and an empty piece hides its text view.
            String[] splitArr = str.split("<br>", -1);
            if (!TextUtils.isEmpty(splitArr[0])) {
                helper.setGone(R.id.tv_content_1, false);
                helper.setText(R.id.tv_content_1, splitArr[0]);
            } else {
                helper.setGone(R.id.tv_content_1, true);
            }
            if (!TextUtils.isEmpty(splitArr[1])) {
                helper.setGone(R.id.tv_content_2, false);
                helper.setText(R.id.tv_content_2, splitArr[1]);
            } else {
                helper.setGone(R.id.tv_content_2, true);
            }
        } else {
            str = str.replaceAll("<br>", "\n\n");
            helper.setText(R.id.tv_content_1, str);
            helper.setGone(R.id.tv_content_1, false);
            helper.setGone(R.id.tv_content_2, true);
        }

        // Data index without header rows; the counter is one-based, so index 2 shows "(3/10)" when
        // getItemCount returns 10.
        int position = helper.getLayoutPosition() - getHeaderLayoutCount();
        helper.setText(R.id.tv_count, "(" + (position + 1) + "/" + getItemCount() + ")");
        helper.getView(R.id.ll_item_parent).setSelected(selectedIndex == position);
    }

    /**
     * Passing -1 clears the selection. getViewByPosition returns null for rows that are not bound,
     * and those rows pick up their state from selectedIndex in convert when they are bound.
     */
    public void setSelectedIndex(int position) {
        if (selectedIndex == position) return;
        if (selectedIndex != -1) {
            //将上一个选中的取消选中
            View lastSelectedView = getViewByPosition(selectedIndex, R.id.ll_item_parent);
            if (lastSelectedView != null) {
                lastSelectedView.setSelected(false);
            }
        }
        //设置新的选中
        selectedIndex = position;
        View selectedView = getViewByPosition(selectedIndex, R.id.ll_item_parent);
        if (selectedView != null) {
            selectedView.setSelected(selectedIndex != -1);
        }
    }

}

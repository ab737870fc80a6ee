/*
 * Shows tab entries as a list where one entry, tracked by index, is drawn selected. Tapping a row
 * tells the listener whether it picked a new entry or the selected one again, then moves index to
 * that row and rebinds every row so only the new one looks selected.
 */
package com.melnelix.peiyinkuangjapanese.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseTextViewHolder;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.model.TabLayoutItemInfo;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.view.customView.MyTabLayout;

import java.util.List;

public class TabLayoutListAdapter extends RcvBaseAdapter<TabLayoutItemInfo> {

    private MyTabLayout.OnItemSelectListener clickListener;

    public TabLayoutListAdapter(Context context, List<TabLayoutItemInfo> list) {
        super(context, list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        BaseTextViewHolder viewHolder = (BaseTextViewHolder) holder;
        // position is an mData index; it is also the value compared with index and passed to the
        // listener.
        TabLayoutItemInfo info = mData.get(position);
        viewHolder.tv_text.setText(info.getText());
        GeneralUtils.drawableLeft(viewHolder.tv_text, info.getResId());
        // Only the row equal to index gets the selected state and background; every other row is
        // reset, since recycled holders keep the last row's look.
        if (index == position) {
            viewHolder.rootView.setSelected(true);
            viewHolder.tv_text.setBackgroundResource(R.drawable.bg_radius10_gray_f6f6f8);
        } else {
            viewHolder.rootView.setSelected(false);
            viewHolder.tv_text.setBackground(null);
        }
        viewHolder.rootView.setOnClickListener(v -> {
            if (clickListener != null) {
                // index is read on tap, before it is updated, so the listener sees whether the
                // tapped row was already selected.
                if (index == position) {
                    clickListener.onReSelect(position);
                } else {
                    clickListener.onSelect(position);
                }
            }
            // Updated even when no listener is set, then a full refresh redraws both the old and
            // new selected rows.
            index = position;
            notifyDataSetChanged();
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseTextViewHolder(parent, R.layout.item_my_tablayout_list);
    }

    public void setClickListener(MyTabLayout.OnItemSelectListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Changes the selection without a refresh; rows show it only after the next bind.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Starts at 0, so the first entry is drawn selected until changed.
     */
    private int index = 0;

    /**
     * Same as setIndex, but rebinds all rows so the change shows at once.
     */
    public void setIndexToRefresh(int index){
        this.index = index;
        notifyDataSetChanged();
    }
}

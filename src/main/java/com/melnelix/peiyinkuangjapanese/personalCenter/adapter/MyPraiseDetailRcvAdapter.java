/*
 * A row of text tabs in which exactly one position is highlighted; tapping another tab moves the
 * highlight and reports the tab's text and position to an OnDubClickListener. Selection is held
 * only in selectedPosition, and a full redraw repaints both the old and the new tab.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseTextViewHolder;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import callback.OnDubClickListener;

public class MyPraiseDetailRcvAdapter extends RcvBaseAdapter<String> {
    private OnDubClickListener itemClickListener;
    /**
     * Starts at 0, so the first tab is highlighted before any tap or call to setSelectedPosition.
     */
    private int selectedPosition = 0;

    public MyPraiseDetailRcvAdapter(Context context, String[] data) {
        super(context, data);
    }

    public void setOnItemClickListener(OnDubClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 设置选中的位置
     *
     * @param position 选中的位置
     */
    public void setSelectedPosition(int position) {
        // Skips the full redraw when nothing changes. The value is not range-checked; a position
        // outside the list simply leaves no tab highlighted.
        if (position == selectedPosition) return;

        this.selectedPosition = position;
        // Redraws every row, because both the previously selected tab and the new one must change
        // appearance.
        notifyDataSetChanged();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder viewHolder, final int position) {
        BaseTextViewHolder holder = (BaseTextViewHolder) viewHolder;
        final String text = mData.get(position);
        holder.textView.setText(text);
        if (selectedPosition == position) {
            //选中
            holder.textView.setTextColor(GeneralUtils.getColors(R.color.black_000832));
            holder.textView.setBackgroundResource(R.drawable.bg_radius50_gray_f5f6fa);
        } else {
            //未选中
            holder.textView.setTextColor(GeneralUtils.getColors(R.color.gray_9294A0));
            // Clears the background so a recycled view does not keep the selected pill.
            holder.textView.setBackground(null);
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected neither redraws nor calls the listener.
                if (position == selectedPosition) return;
                // Selection is updated before the callback, so the listener already sees the new
                // state.
                MyPraiseDetailRcvAdapter.this.setSelectedPosition(position);
                if (itemClickListener != null) {
                    itemClickListener.onClick(text, position);
                }
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int i) {
        return new BaseTextViewHolder(viewGroup, R.layout.item_textview_width64);
    }
}

/*
 * Backs a list of time option strings in which one row shows a selected check icon. getView
 * recycles rows through a holder stored as the view's tag, and setSelectedPosition moves the check
 * mark and redraws the list.
 */
package com.melnelix.peiyinkuangjapanese.txIM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;

public class BannedTimeAdapter extends BaseAdapter {
    private Context context;
    private String[] items;
    /**
     * Index of the checked row, starting at the first item; no range check is made, so a value
     * outside 0..count-1 leaves every icon unselected.
     */
    private int selectedPosition = 0;

    public void setSelectedPosition(int selectedPosition) {
        // Skipping an unchanged index avoids a needless full redraw.
        if (selectedPosition == this.selectedPosition) return;
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public BannedTimeAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }
    @Override
    public int getCount() {
        return items == null ? 0 :items.length;
    }

    @Override
    public Object getItem(int i) {
        return items[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        BannedTimeViewHolder holder;
        if(view ==null){
            view = LayoutInflater.from(context).inflate(R.layout.item_banned_time_list,null);
            holder = new BannedTimeViewHolder(view);
            view.setTag(holder);
        }else{
            holder = (BannedTimeViewHolder) view.getTag();
        }
        holder.timeName.setText(items[i]);
        // Set on every bind, not only when the row is created, because a recycled row may still
        // carry the selected state of the item it showed before.
        holder.checkIcon.setSelected(i==selectedPosition);
        return view;
    }
    /**
     * Caches the two child views so recycled rows skip repeated lookups.
     */
    public static class BannedTimeViewHolder{
        public TextView timeName;
        public ImageView checkIcon;

        public BannedTimeViewHolder(View view) {
            timeName = view.findViewById(R.id.tv_time_name);
            checkIcon = view.findViewById(R.id.iv_check);
        }
    }
}

/*
 * Adapter for a list of search-type names taken from a string array, where at most one entry is
 * drawn as selected. The host calls setCurrPosition to move the highlight, and getView restyles
 * every row from currPosition. getName gives the label for a position without throwing when there
 * is no data.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

public class SearchTypeChoiceAdapter extends BaseAdapter {
    private String[] data;
    private LayoutInflater inflater;
    /**
     * Index of the highlighted row. It starts at -1, which matches no valid position, so nothing
     * is highlighted until setCurrPosition is called.
     */
    private int currPosition;

    public SearchTypeChoiceAdapter(Context context, String[] data) {
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        this.currPosition = -1;
    }

    @Override
    public int getCount() {
        // A null array counts as empty, so the list shows no rows instead of failing.
        return null == data ? 0 : data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getName(int position) {
        // Returns an empty string instead of throwing when the array is null or the position is at
        // or past its end. For example, position 3 on a 3-item array gives "".
        if (data == null || position >= data.length) {
            return "";
        }
        return data[position];
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Reuses a recycled row when one is given and inflates a new one only otherwise; the
        // holder is stored in the view's tag so later reuse skips findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search_type_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_search_type.setText(data[position]);
        // Both branches set the text colour and the background, so a recycled row that was
        // highlighted before is reset when it shows another position.
        if (position == currPosition) {
            holder.tv_search_type.setTextColor(Color.WHITE);
            holder.tv_search_type.setBackgroundResource(R.drawable.bg_radius50_mainpink);

        } else {
            holder.tv_search_type.setTextColor(GeneralUtils.getColors(R.color.black_818597));
            holder.tv_search_type.setBackgroundResource(R.drawable.bg_radius50_black_818597_line);
        }
        return convertView;
    }

    public void setCurrPosition(int currPosition) {
        // Selecting the position that is already current returns early and skips a full list
        // redraw.
        if (this.currPosition == currPosition) {
            return;
        }
        this.currPosition = currPosition;
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public View rootView;
        public TextView tv_search_type;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.tv_search_type = rootView.findViewById(R.id.tv_search_type);
        }

    }
}

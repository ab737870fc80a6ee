/*
 * Backs a list or grid of search-condition tags from SearchConditionEntity items. Each entity can
 * carry a level, order or special name, and the tag shows the non-empty one with the highest
 * priority. The view's selected state mirrors the entity's flag, and a tap reports the position to
 * the listener. setList swaps in the given list and redraws.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.ui.show.model.SearchConditionEntity;

import java.util.List;

public class SearchHeadConditionAdapter extends BaseAdapter {
    private Context context;
    private List<SearchConditionEntity> list;

    public SearchHeadConditionAdapter(Context context, List<SearchConditionEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Unlike SearchHeadAdapter, this count has no null check, so the list must be set before
        // the adapter is attached.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        TextView tv;
    }

    private OnItemClickListener clickListener;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_search_head_tag, null);
            // The holder is kept in the view's tag so reused views skip the lookup.
            holder.tv = (TextView) convertView.findViewById(R.id.tv_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SearchConditionEntity itemEntity = list.get(position);
        String levelName = itemEntity.getLevelName();
        String orderName = itemEntity.getOrderName();
        String specialName = itemEntity.getSpecialName();
        // Later checks overwrite earlier ones, so a non-empty specialName wins over orderName, and
        // orderName wins over levelName.
        if (levelName != null && !"".equals(levelName)) {
            holder.tv.setText(levelName);
        }
        if (orderName != null && !"".equals(orderName)) {
            holder.tv.setText(orderName);
        }
        if (specialName != null && !"".equals(specialName)) {
            holder.tv.setText(specialName);
        }
        // Selection comes from the entity on every bind, so reused views never keep an old
        // highlight.
        if (list.get(position).isSelect()) {
            holder.tv.setSelected(true);
        } else {
            holder.tv.setSelected(false);
        }
        if (clickListener != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time, and the listener is replaced on each
                    // bind.
                    clickListener.onClick(position);
                }
            });
        }
        return convertView;
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setList(List<SearchConditionEntity> list) {
        // The caller's list is kept by reference rather than copied, so later changes to it appear
        // at the next redraw.
        this.list = list;
        notifyDataSetChanged();
    }
}

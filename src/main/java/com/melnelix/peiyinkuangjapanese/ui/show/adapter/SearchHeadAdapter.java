/*
 * Backs a list or grid of search tags built from LabelEntity items. Each tag shows its label name,
 * or its type name when the label name is empty. The view's selected state follows the entity's
 * flag, and a tap reports the position to the listener. setList copies new items into the list the
 * adapter already holds instead of swapping references.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.ui.show.model.LabelEntity;

import java.util.List;

public class SearchHeadAdapter extends BaseAdapter {
    private Context context;
    private List<LabelEntity> list;

    public SearchHeadAdapter(Context context, List<LabelEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem and getView are only asked for positions below this
        // count.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder{
        TextView tv;
    }

    private OnItemClickListener clickListener;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new view is inflated only when there is nothing to reuse. The holder stored in its tag
        // saves repeating findViewById on later binds.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_search_head_tag, null);
            holder.tv = convertView.findViewById(R.id.tv_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LabelEntity itemEntity = list.get(position);
        String typeName = itemEntity.getTypeName();
        String labelName = itemEntity.getLabelName();
        // An empty or null label name falls back to the type name.
        if (labelName != null && !"".equals(labelName)) {
            holder.tv.setText(labelName);
        } else {
            holder.tv.setText(typeName);
        }
        if (list.get(position).isSelect()) {
            holder.tv.setSelected(true);
        } else {
            holder.tv.setSelected(false);
        }
        if (clickListener != null) {
            // The listener is set again on every bind, so a reused view reports its current
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(position);
                }
            });
        }
        return convertView;
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setList(List<LabelEntity> list) {
        // While no list is held, nothing is copied and nothing is redrawn.
        if (this.list != null) {
            // The copy is skipped when given the same instance, because clearing it first would
            // also empty the source. The list is still redrawn.
            if (this.list != list) {
                this.list.clear();
                this.list.addAll(list);
            }
            notifyDataSetChanged();
        }
    }
}

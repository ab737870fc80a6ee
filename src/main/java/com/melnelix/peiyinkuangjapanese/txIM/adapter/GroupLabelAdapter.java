/*
 * Shows group type labels as a list whose rows look selected according to each entity's own select
 * flag, not a position held by the adapter. Rows are recycled, and the holder is stored as the
 * view's tag so only newly inflated rows do the view lookup.
 */
package com.melnelix.peiyinkuangjapanese.txIM.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.model.GroupLabelEntity;

import java.util.List;

public class GroupLabelAdapter extends BaseAdapter {
    private Context context;
    private List<GroupLabelEntity> labels;
    /**
     * Every row uses this layout, since the adapter declares no view types.
     */
    private int itemLayoutRes= R.layout.item_group_type_label;
    public GroupLabelAdapter(Context context,List<GroupLabelEntity> labels){
        this.context = context;
        this.labels = labels;
    }

    @Override
    public int getCount() {
            return labels.size();
    }

    @Override
    public Object getItem(int i) {
        return labels.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GroupLabelAdapter.GroupLabelViewHolder holder;
        if (view == null){
            holder = new GroupLabelAdapter.GroupLabelViewHolder();
            view = View.inflate(context,itemLayoutRes,null);
            holder.labelText = view.findViewById(R.id.tv_type_label);
            view.setTag(holder);
        }else {
            holder = (GroupLabelAdapter.GroupLabelViewHolder) view.getTag();
        }
        String label = labels.get(i).getLabelName();
        holder.labelText.setText(label);
        // Both branches are needed because a recycled row may have been selected for an earlier
        // label, so the state must be cleared when this one is not selected.
        if (labels.get(i).isSelect()){
            holder.labelText.setSelected(true);
        }else {
            holder.labelText.setSelected(false);
        }
        return view;
    }
    /**
     * Holds only the label text view, filled when the row is first inflated.
     */
    private static class GroupLabelViewHolder{
        TextView labelText;
    }
}

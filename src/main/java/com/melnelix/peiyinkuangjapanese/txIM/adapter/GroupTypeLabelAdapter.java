/*
 * Shows a list of GroupTypeEntity items as one TextView label per row, with the label text set to
 * the entry's type name. The label's selected state follows the entity's isSelect flag. Rows are
 * recycled through a ViewHolder kept in each view's tag, so findViewById runs only when a row is
 * first inflated.
 */
package com.melnelix.peiyinkuangjapanese.txIM.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.model.GroupTypeEntity;

import java.util.List;

public class GroupTypeLabelAdapter extends BaseAdapter {
    private Context context;
    private List<GroupTypeEntity> groupTypes;
    private int layoutId = R.layout.item_group_type_label;

    private static class ViewHolder {
        TextView label;
    }

    public GroupTypeLabelAdapter(Context context, List<GroupTypeEntity> groupTypes) {
        this.context = context;
        // The list is kept by reference, not copied, so later edits to it appear after the adapter
        // is notified.
        this.groupTypes = groupTypes;
    }

    @Override
    public int getCount() {
        return groupTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return groupTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, layoutId, null);
            viewHolder.label = (TextView) convertView.findViewById(R.id.tv_type_label);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String groupType = groupTypes.get(position).getTypeName();
        viewHolder.label.setText(groupType);
        // Both branches are needed: a recycled row may still carry the selected state from the
        // entry it showed before.
        if (groupTypes.get(position).isSelect()) {
            viewHolder.label.setSelected(true);
        } else {
            viewHolder.label.setSelected(false);
        }
        return convertView;
    }
}

/*
 * Binds a list of LabelNewEntity objects to a list view, one text row per entry, and marks the row
 * selected from the entity's select flag. Rows are recycled through a ViewHolder kept in the view
 * tag. A listener set with setClickListener receives the row position on tap. setList swaps the
 * contents of the list held since construction rather than replacing the reference.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.ui.show.model.LabelNewEntity;

import java.util.List;

public class SearchHeadListAdapter extends BaseAdapter {

    private Context context;
    private List<LabelNewEntity> list;

    public SearchHeadListAdapter(Context context, List<LabelNewEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list is shown as zero rows rather than failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_type_material_search_head, null);
            holder.tv = convertView.findViewById(R.id.tv_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LabelNewEntity entity = list.get(position);

        String typeName = entity.getTypeName();
        String labelName = entity.getLabelName();

        // A null or empty label name falls back to the type name. For example, label "" with type
        // "Anime" shows "Anime".
        if (labelName == null || "".equals(labelName)) {
            holder.tv.setText(typeName);
        } else {
            holder.tv.setText(labelName);
        }
        // The state is set in both branches because a recycled row still carries the selected
        // state of the item it showed before.
        if (list.get(position).isSelect()) {
            holder.tv.setSelected(true);
        } else {
            holder.tv.setSelected(false);
        }

        // The listener is attached only while clickListener is set, so rows bound before
        // setClickListener stay without a click handler until they are rebound.
        if (clickListener != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(position);
                }
            });
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView tv;
    }

    private OnItemClickListener clickListener;

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The new items are copied into the existing list object, so the caller's list passed to the
     * constructor is cleared and refilled. If the constructor got null, this does nothing and the
     * adapter stays empty.
     */
    public void setList(List<LabelNewEntity> list) {
        if (this.list != null) {
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }
}

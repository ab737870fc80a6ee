/*
 * Feeds a grid with one text item per ListenWordEntity, showing the word and whether it is picked.
 * The adapter keeps the caller's list itself, so flipping an entity's select flag and then calling
 * notifyDataSetChanged redraws the grid with the change.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.model.ListenWordEntity;

import java.util.List;

/**
 * The words to pick in the listening challenge; a picked word shows selected.
 */
public class ListenGridAdapter extends BaseAdapter {
    private Context context;
    private List<ListenWordEntity> list;

    public ListenGridAdapter(Context context, List<ListenWordEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as an empty grid.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_listen_grid, null);
        }
        TextView tv = convertView.findViewById(R.id.tv);
        ListenWordEntity entity = list.get(position);
        tv.setText(entity.getWord());
        // Set on every bind, since a reused view still carries the selected state of the word it
        // showed before.
        tv.setSelected(entity.isSelect());
        return convertView;
    }
}

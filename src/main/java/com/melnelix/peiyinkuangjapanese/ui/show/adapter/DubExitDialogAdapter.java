/*
 * Supplies the text lines of the dub exit dialog to a list view. It inflates one row layout per
 * visible item and reuses recycled rows.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;

import java.util.List;

/**
 * The choices of the leave-the-dub dialog (DubExitDialog), one line of text each.
 */
public class DubExitDialogAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;

    public DubExitDialogAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view never asks getItem or getView for a
        // position.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the list is not reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates with no parent, so the root's layout params from the row layout are not
            // applied.
            convertView = View.inflate(context, R.layout.item_dub_exit_dialog, null);
        }
        TextView tv = convertView.findViewById(R.id.tv);
        // Set on every call, including reused rows, so a recycled row never shows its earlier
        // text.
        tv.setText(list.get(position));
        return convertView;
    }
}

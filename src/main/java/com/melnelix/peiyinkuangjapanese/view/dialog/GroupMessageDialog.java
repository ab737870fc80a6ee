/*
 * Builds a themed dialog that lists rows of key-value maps and reports which row was tapped. The
 * nested Builder collects the row data and a click listener through chained setters. create() then
 * inflates the list layout, attaches a MessageDialogAdapter and forwards each tap as the row's
 * "id" entry plus its position. The list has to be set before create(), because create() decides
 * at that point whether to wire the adapter at all.
 */
package com.melnelix.peiyinkuangjapanese.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.MessageDialogAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.Map;

public class GroupMessageDialog extends Dialog {

    public GroupMessageDialog(Context context) {
        super(context);
    }

    public GroupMessageDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private Context context;
        private ArrayList<Map<String, Object>> list;
        private OnItemClickListener2 onItemClickListener;
        private ListView lsv;

        public Builder(Context context) {
            this.context = context;
        }

        public GroupMessageDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            GroupMessageDialog dialog = new GroupMessageDialog(context, R.style.Dialog);

            View layout = inflater.inflate(R.layout.dialog_only_list, null);
            // The width of 250 is in raw pixels, as ViewGroup.LayoutParams uses, so the on-screen
            // size changes with screen density.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(250, ViewGroup.LayoutParams.WRAP_CONTENT));
            lsv = layout.findViewById(R.id.lsv);

            // With no list set, the dialog shows an empty ListView with no click handling.
            if (list != null) {
                MessageDialogAdapter adapter = new MessageDialogAdapter(context, list);
                lsv.setAdapter(adapter);
                lsv.setOnItemClickListener((parent, view, position, id) -> {
                    // The listener field is read at tap time, so a setListListener call made after
                    // create() still takes effect.
                    if (onItemClickListener != null) {
                        // The id is looked up through GeneralUtils.getV, with "-1" passed as the
                        // fallback value.
                        onItemClickListener.onClick(
                                GeneralUtils.getV(list.get(position), "id", "-1"),
                                position
                        );
                    }
                });
            }
            dialog.setContentView(layout);
            return dialog;
        }

        public Builder setListData(ArrayList<Map<String, Object>> list) {
            this.list = list;
            return this;
        }

        public Builder setListListener(OnItemClickListener2 onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
            return this;
        }
    }
}

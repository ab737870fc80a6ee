/*
 * Builds a titled dialog that shows a list of strings and reports taps through an AdapterView item
 * listener. The Builder gathers the title, data and listener, and create inflates the layout, sets
 * the title, and attaches the adapter and listener only when data was supplied.
 */
package com.melnelix.peiyinkuangjapanese.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.DubExitDialogAdapter;

import java.util.ArrayList;

public class DubExitDialog extends Dialog {
    public DubExitDialog(Context context) {
        super(context);
    }

    public DubExitDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder{
        private String title;
        private Context context;
        private ListView lsv;
        private ArrayList<String> list;
        private AdapterView.OnItemClickListener onItemClickListener;

        public Builder(Context context) {
            this.context = context;
        }
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Resolves a string resource through the Builder's context.
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Each call makes a new dialog and replaces the stored list view.
         */
        public DubExitDialog create() {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //设置主题
            final DubExitDialog dialog = new DubExitDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_dub_exit, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView tv = layout.findViewById(R.id.tv);
            tv.setText(title);
            lsv = layout.findViewById(R.id.lsv);
            // Without data the list stays empty and no listener is attached, even if one was set.
            if(list != null){
                DubExitDialogAdapter adapter = new DubExitDialogAdapter(context,list);
                lsv.setAdapter(adapter);
                lsv.setOnItemClickListener(onItemClickListener);
            }

            dialog.setContentView(layout);
            return dialog;
        }

        public Builder setListData(ArrayList<String> data) {
            list = data;
            return this;
        }

        /**
         * Before create the listener is only stored; after create it is also applied to the list
         * at once. A null listener is ignored, so an earlier one is kept.
         */
        public Builder setListListener(AdapterView.OnItemClickListener listener) {
            if(listener !=null && lsv!=null){
                onItemClickListener = listener;
                lsv.setOnItemClickListener(listener);
                return this;
            }
            if (listener != null){
                onItemClickListener = listener;
            }
            return this;
        }
    }
}

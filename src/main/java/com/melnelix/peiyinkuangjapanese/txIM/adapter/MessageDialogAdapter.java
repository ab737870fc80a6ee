/*
 * Lists message entries held as maps and shows each map's "content" value as one text row.
 */
package com.melnelix.peiyinkuangjapanese.txIM.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.Map;

public class MessageDialogAdapter extends BaseAdapter {
    private ArrayList<Map<String,Object>> dataList;
    private final Context context;
    public MessageDialogAdapter(Context context , ArrayList<Map<String,Object>> dataList){
        this.context = context;
        this.dataList = dataList;
    }
    @Override
    public int getCount() {
        // A null list is reported as zero rows, so getView is never asked for one.
        return dataList == null ? 0 : dataList.size() ;
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and the supplied view is not reused, so no state
        // carries over between items.
        View root = View.inflate(context, R.layout.item_group_message_dialog,null);
        TextView mTv= root.findViewById(R.id.tv);
        // The text comes from the "content" key via GeneralUtils.getV, which is given an empty
        // string as its third argument.
        mTv.setText(GeneralUtils.getV(dataList.get(i),"content",""));
        return root;
    }
}

/*
 * Shows a plain list of strings, one text row each, using the shared BaseTextViewHolder layout. A
 * row click passes the row's string and position to an optional OnItemClickListener2.
 */
package com.melnelix.peiyinkuangjapanese.base.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseTextViewHolder;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;

import java.util.List;

public class OperationSelectRcvAdapter extends RcvBaseAdapter<String> {

    public OperationSelectRcvAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseTextViewHolder(parent,R.layout.item_textview_49height_black);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        final BaseTextViewHolder viewHolder=(BaseTextViewHolder)holder;
        final String item = mData.get(position);
        viewHolder.tv_text.setText(item);
        // The string and position are captured at bind time. The listener is checked when the
        // click happens, so a missing listener makes clicks do nothing.
        viewHolder.rootView.setOnClickListener(view->{
            if (clickListener!=null) clickListener.onClick(item,position);
        });
    }

    private OnItemClickListener2 clickListener;
    public void setClickListener(OnItemClickListener2 clickListener) {
        this.clickListener = clickListener;
    }
}

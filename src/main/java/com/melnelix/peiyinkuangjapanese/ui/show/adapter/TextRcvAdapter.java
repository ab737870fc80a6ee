/*
 * Shows a list of strings one per row, each in the tv_text of a BaseTextViewHolder built from
 * item_textview_wrap_gray. mData is the list handed to the constructor, and it is read by position
 * whenever a row is bound.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseTextViewHolder;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;

import java.util.List;

public class TextRcvAdapter extends RcvBaseAdapter<String> {
    public TextRcvAdapter(Context context, List<String> mData) {
        super(context, mData);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder viewHolder, int position) {
        BaseTextViewHolder holder = (BaseTextViewHolder) viewHolder;
        holder.tv_text.setText(mData.get(position));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseTextViewHolder(parent, R.layout.item_textview_wrap_gray);
    }
}

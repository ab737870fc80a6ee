/*
 * Shows a list of plain strings, one per row. Each row is inflated from a gray text layout that
 * wraps its content, and the row's text view is set to the string at that position.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseTextViewHolder;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;

import java.util.List;

public class TextRcvAdapter extends RcvBaseAdapter<String> {

    public TextRcvAdapter(Context context, List<String> dataList) {
        super(context, dataList);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // This cast holds because onCreateBaseViewHolder only ever returns a BaseTextViewHolder.
        BaseTextViewHolder viewHolder = (BaseTextViewHolder) holder;
        viewHolder.textView.setText(mData.get(position));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseTextViewHolder(parent, R.layout.item_textview_wrap_gray);
    }

}

/*
 * Lists quick-comment strings as tappable text rows, and a tap passes the string and its position
 * to the OnDubClickListener. The first rows are coloured from a palette of five colours that is
 * shuffled at construction and again whenever the data is replaced, so the colour order changes
 * from list to list.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseTextViewHolder;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;

import callback.OnDubClickListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 配音快捷评语
 */
public class DubFastCommentRcvAdapter extends RcvBaseAdapter<String> {

    private OnDubClickListener itemClickListener;
    /**
     * A fixed-size list from Arrays.asList, which Collections.shuffle can reorder because
     * shuffling only swaps elements.
     */
    private List<String> colors=Arrays.asList("#006FFF","#FF7D00","#FF4954","#36CC95","#17B5C6");
    /** Text colours of the item layout, as inflated. */
    private ColorStateList defaultColors;

    public DubFastCommentRcvAdapter(Context context, List<String> list) {
        super(context, list);
        Collections.shuffle(colors);
    }

    private void onItemClick(String content, int position, View v) {
        if (itemClickListener != null) {
            itemClickListener.onClick(content, position);
        }
    }

    public void setItemClickListener(OnDubClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        BaseTextViewHolder holderNew = (BaseTextViewHolder) holder;
        String s = mData.get(position);
        holderNew.textView.setText(s);
        // Only the first five rows get a colour from this list. Later rows get the layout's
        // own colour back.
        if(position<colors.size()){
            holderNew.textView.setTextColor(Color.parseColor(colors.get(position)));
        } else if (defaultColors != null) {
            holderNew.textView.setTextColor(defaultColors);
        }
        // The lambda captures the string and position of this bind.
        holderNew.textView.setOnClickListener(v -> onItemClick(s, position, v));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        BaseTextViewHolder holder = new BaseTextViewHolder(parent, R.layout.item_dub_fast_comment);
        // Read from each freshly inflated view before any bind changes it, so a recycled view that
        // reaches position 5 or later can have its palette colour undone.
        defaultColors = holder.textView.getTextColors();
        return holder;
    }

    @Override
    public void setmData(List<String> mData) {
        // Shuffled before the new data is set, so the rebound rows take the new colour order.
        Collections.shuffle(colors);
        super.setmData(mData);
    }

}

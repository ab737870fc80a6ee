/*
 * Binds each integer sex code in a nested horizontal list to a text tag: 0 shows 女 on a pink
 * rounded background, and any other value shows 男 on a blue one. Each row is a BaseTextViewHolder
 * built from item_special_ruler_sex.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseTextViewHolder;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;

import java.util.List;

public class SpecialRulerSexRcvAdapter extends RcvBaseAdapter<Integer> {

    public SpecialRulerSexRcvAdapter(Context context, List<Integer> mData) {
        super(context, mData);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder viewHolder, int position) {
        BaseTextViewHolder holder = (BaseTextViewHolder) viewHolder;
        // The comparison unboxes the Integer, and every code other than 0, such as 1, goes to the
        // else branch.
        if (mData.get(position) == 0) {
            holder.tv_text.setText("女");
            holder.tv_text.setBackgroundResource(R.drawable.bg_radius5_mainpink);
        } else {
            holder.tv_text.setText("男");
            holder.tv_text.setBackgroundResource(R.drawable.bg_radius5_blue_4a99ff);
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseTextViewHolder(parent, R.layout.item_special_ruler_sex);
    }
}

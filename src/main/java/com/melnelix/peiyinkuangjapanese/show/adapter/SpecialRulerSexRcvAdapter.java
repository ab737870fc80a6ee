/*
 * Renders a list of integers as small gender tags: 0 becomes a pink "女" tag and any other value a
 * blue "男" tag, each shown in a BaseTextViewHolder.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseTextViewHolder;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;

import java.util.List;

public class SpecialRulerSexRcvAdapter extends RcvBaseAdapter<Integer> {

    public SpecialRulerSexRcvAdapter(Context context, List<Integer> data) {
        super(context, data);
    }


    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        BaseTextViewHolder h = (BaseTextViewHolder) holder;
        // Only exactly 0 counts as female, while 1, 2 or any other number shows the male tag; a
        // null element throws when it is unboxed for the comparison.
        if (mData.get(position) == 0) {
            h.textView.setText("女");
            h.textView.setBackgroundResource(R.drawable.bg_radius5_mainpink);
        } else {
            h.textView.setText("男");
            h.textView.setBackgroundResource(R.drawable.bg_radius5_blue_4a99ff);
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseTextViewHolder(parent, R.layout.item_special_ruler_sex);
    }

}

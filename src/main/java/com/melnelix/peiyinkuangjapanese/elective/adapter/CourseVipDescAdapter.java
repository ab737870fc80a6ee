/*
 * Lists a fixed array of VIP description strings, one plain numbered text row each.
 */
package com.melnelix.peiyinkuangjapanese.elective.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseTextViewHolder;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;

import java.util.Locale;

public class CourseVipDescAdapter extends RcvBaseAdapter<String> {
    public CourseVipDescAdapter(Context context, String[] strings) {
        super(context, strings);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder, int position) {
        BaseTextViewHolder baseTextViewHolder = (BaseTextViewHolder) baseHolder;
        // The row number is position + 1, so the first string shows as "1、" followed by its text;
        // Locale.CHINESE fixes how %d is formatted.
        baseTextViewHolder.textView.setText(String.format(Locale.CHINESE, "%d、%s", position + 1, mData.get(position)));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int i) {
        return new BaseTextViewHolder(parent, R.layout.item_course_vip_desc);
    }
}

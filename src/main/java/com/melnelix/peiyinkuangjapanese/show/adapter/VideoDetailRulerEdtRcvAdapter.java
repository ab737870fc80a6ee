/*
 * Shows a read-only list of timbre labels, each drawn as text on a background coloured from its
 * map entry, with no click handling.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseTextViewHolder;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;

import java.util.List;
import java.util.Map;

public class VideoDetailRulerEdtRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public VideoDetailRulerEdtRcvAdapter(Context context, List<Map<String, Object>> datas) {
        super(context, datas);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        BaseTextViewHolder textViewHolder = (BaseTextViewHolder) holder;
        Map<String, Object> map = mData.get(position);
        // The name is read under "timber", and as in the timbre picker a missing colour falls back
        // to light grey; a colour string Color.parseColor cannot read throws
        // IllegalArgumentException during binding.
        String timber = map.get("timber") == null ? "" : map.get("timber").toString();
        String color = map.get("color") == null ? "#D3D5DB" : map.get("color").toString();
        textViewHolder.textView.setText(timber);
        textViewHolder.textView.setBackgroundColor(Color.parseColor(color));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseTextViewHolder(parent, R.layout.item_ruler_edt_list);
    }
}

/*
 * Binds map-based rows that each show the "timber" text on a background colour taken from the
 * "color" key, with no click handling.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseTextViewHolder;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;

import java.util.List;
import java.util.Map;

public class VideoDetailRulerEdtRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {


    public VideoDetailRulerEdtRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder viewHolder, int position) {
        BaseTextViewHolder holder = (BaseTextViewHolder) viewHolder;
        Map<String, Object> map = mData.get(position);

        String timber = map.get("timber") == null ? "" : map.get("timber").toString();
        // A missing colour falls back to #D3D5DB. A present value must be a string that
        // Color.parseColor accepts, such as "#RRGGBB", or binding throws IllegalArgumentException.
        String color = map.get("color") == null ? "#D3D5DB" : map.get("color").toString();

        holder.tv_text.setText(timber);
        holder.tv_text.setBackgroundColor(Color.parseColor(color));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Rows use the shared text holder, whose tv_text is filled in onBindBaseViewHolder.
        return new BaseTextViewHolder(parent,R.layout.item_ruler_edt_list);
    }
}

/*
 * Shows hot labels as plain text rows built from maps, using the labelName entry as the text, and
 * passes the bound position of a tapped row to clickListener.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseTextViewHolder;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;

import java.util.List;
import java.util.Map;

/**
 * 热门标签
 */
public class MaterialHotLabelListAdapter extends RcvBaseAdapter<Map<String,Object>> {

    /**
     * Optional; taps are ignored while it is null.
     */
    private OnItemClickListener clickListener;

    public MaterialHotLabelListAdapter(Context c, List<Map<String,Object>> data) {
        super(c, data);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int position) {
        BaseTextViewHolder viewHolder = (BaseTextViewHolder) baseViewHolder;
        Map<String, Object> map = mData.get(position);
        // A missing entry shows as an empty string; any other value goes through toString, so a
        // number shows as its text.
        String labelName = map.get("labelName") == null ? "" : map.get("labelName").toString();
        viewHolder.tv_text.setText(labelName);

        viewHolder.rootView.setOnClickListener(view -> {
            if (clickListener != null) {
                // This is the position captured when the row was bound.
                clickListener.onClick(position);
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseTextViewHolder(parent, R.layout.item_material_hot_label);
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}

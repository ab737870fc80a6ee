/*
 * Lists hot labels, each a map whose labelName entry becomes the row text. Row taps are reported
 * by position through an optional CollectChangeListener.
 */
package com.melnelix.peiyinkuangjapanese.material.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseTextViewHolder;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;

import callback.CollectChangeListener;

import java.util.List;
import java.util.Map;

/**
 * 功能：素材-热门标签适配器
 */
public class MaterialHotLabelListAdapter extends RcvBaseAdapter<Map<String, Object>> {

    private CollectChangeListener itemClickListener;

    public void setItemClickListener(CollectChangeListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public MaterialHotLabelListAdapter(Context context, List<Map<String, Object>> mData) {
        super(context, mData);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseTextViewHolder(parent, R.layout.item_material_hot_label);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder viewHolder, int position) {
        BaseTextViewHolder holder = (BaseTextViewHolder) viewHolder;
        Map<String, Object> data = mData.get(position);

        //标签内容
        String name = data.get("labelName") == null ? "" : data.get("labelName").toString();
        holder.textView.setText(name);

        // The position captured here is the bind-time one, and it is what the listener receives.
        holder.rootView.setOnClickListener(v -> onItemClick(position,v));
    }

    private void onItemClick(int position, View view){
        // With no listener set, taps are ignored.
        if (itemClickListener != null)
            itemClickListener.onClick(position);
    }

}

/*
 * Binds material subtitle rows for a list. Each row shows a begin-to-end time range and a
 * "role：line" subtitle whose role prefix is tinted with the role's timber color. A tap passes the
 * row position to the CollectChangeListener that was set.
 */
package com.melnelix.peiyinkuangjapanese.material.activity;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.material.model.MaterialSubtitleInfo;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;

import i3.CollectChangeListener;

import java.util.List;

/**
 * Description: 素材字幕适配器
 */
public class MaterialSubtitleRcvAdapter extends RcvBaseAdapter<MaterialSubtitleInfo> {

    /**
     * Receives the position of a tapped row; it may be null.
     */
    private CollectChangeListener clickListener;

    public MaterialSubtitleRcvAdapter(Context context, List<MaterialSubtitleInfo> list) {
        super(context, list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        MaterialSubtitleInfo info = mData.get(position);
        // An empty timber color falls back to #FFDD00. A non-empty string that Color.parseColor
        // cannot read throws IllegalArgumentException.
        String timberColor = TextUtils.isEmpty(info.getRoleInfo().getTimberColor()) ? "#FFDD00" : info.getRoleInfo().getTimberColor();

        viewHolder.timeView.setText(String.format("%s - %s",info.getBeginTimeText(),info.getEndTimeText()));
        // matchTxt uses the same full-width colon as subtitle, so the highlighted part is exactly
        // the role prefix. For example, role A with the line hi gives A：hi, with A： colored.
        String matchTxt = info.getRoleInfo().getRoleName() + "：";
        String subtitle = String.format("%s：%s", info.getRoleInfo().getRoleName(), info.getSubTitle());
        SpannableString ss = TextUtil.matcherSearchTitle(Color.parseColor(timberColor), subtitle, matchTxt);
        viewHolder.subtitleView.setText(ss);
        // The click reports the position captured when the row was bound.
        viewHolder.itemView.setOnClickListener(v -> onItemClicked(position,v));
    }

    /**
     * item点击
     */
    private void onItemClicked(int position,View view) {
        // With no listener set, the tap is ignored.
        if (clickListener != null ){
            clickListener.onClick(position);
        }
    }

    /**
     * 设置点击监听器
     */
    public void setClickListener(CollectChangeListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_material_subtitle_list);
    }

    public static class ViewHolder extends BaseViewHolder{

        public TextView timeView;
        public TextView subtitleView;
        public View itemView;

        public ViewHolder(ViewGroup parent, int layoutResId) {
            super(parent, layoutResId);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.itemView = itemView;
            timeView = itemView.findViewById(R.id.tv_subtitle_time);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
        }
    }
}

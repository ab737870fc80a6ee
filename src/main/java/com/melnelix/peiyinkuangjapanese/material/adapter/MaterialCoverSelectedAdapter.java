/*
 * Shows local cover images and keeps one of them selected, starting with the first. Tapping a
 * row's select icon moves the selection and refreshes only the old and new rows. Callers read the
 * choice through getSelectedPosition.
 */
package com.melnelix.peiyinkuangjapanese.material.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;

import java.util.List;

/**
 * 功能：素材封面选择适配器
 */
public class MaterialCoverSelectedAdapter extends RcvBaseAdapter<String> {

    public MaterialCoverSelectedAdapter(Context context, List<String> strings) {
        super(context, strings);
    }

    //默认选择第一个
    private int selectedPosition = 0;

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_material_cover_list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        // The selected state drives the icon's look, and only the row equal to selectedPosition is
        // marked.
        holder.selectIcon.setSelected(selectedPosition == position);
        GlobalUtil.imageLoadNoLoadingPic(holder.coverImage,"file://" + mData.get(position));

        holder.selectIcon.setOnClickListener(v -> selectPosition(position,v));
    }

    /**
     * Clicking the selected row returns early. Otherwise both the previously selected row and the
     * new one are rebound, so exactly one row shows as selected.
     */
    private void selectPosition(int position, View view){
        if (selectedPosition == position) return;
        int oldSelected = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(oldSelected);
        notifyItemChanged(selectedPosition);
    }

    /**
     * Returns 0 even when the list is empty, so callers check the data size before using it as an
     * index.
     */
    public int getSelectedPosition(){
        return selectedPosition;
    }

    public static class ViewHolder extends BaseViewHolder {

        //item布局
        public View rootView;
        //图片
        public ImageView coverImage;
        //选中图标
        public ImageView selectIcon;

        public ViewHolder(ViewGroup parent, int layoutResId) {
            super(parent, layoutResId);
        }

        @Override
        public void onInitializeView(View view) {
            rootView = view;
            coverImage = view.findViewById(R.id.iv_pic);
            selectIcon = rootView.findViewById(R.id.iv_select);
            //设置高度
            int height = (int) ((ScreenUtils.getScreenWidth() - DensityUtil.dip2px(rootView.getContext(), 20)) / 4 * (9.0f/16.0f));
            LayoutUtils.setLayoutHeight(coverImage, height);
        }

    }

}

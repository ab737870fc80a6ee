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
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;

import java.util.List;

/**
 * 功能：图片列表适配器
 */
public class ImageListAdapter extends RcvBaseAdapter<String> {
    public ImageListAdapter(Context context, List<String> mData) {
        super(context, mData);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_image_list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        String imageUrl = mData.get(position);
        // Entries must be bare paths without a scheme, because the prefix is always added in front
        // of the stored value.
        GlobalUtil.imageLoadNoDefault(holder.imageView, "file://" + imageUrl);
    }

    public static class ViewHolder extends BaseViewHolder {
        public ImageView imageView;

        public ViewHolder(ViewGroup parent, int layoutResId) {
            super(parent, layoutResId);
        }

        @Override
        public void onInitializeView(View view) {
            imageView = itemView.findViewById(R.id.iv_img);
            // 动态设置图片的宽度(一行5个，两边各留出30dp的空白)
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            int space = DensityUtil.dip2px(imageView.getContext(), 30);
            // Integer division floors the width. On a 1080 px screen at density 3, space is 90 px,
            // so each image is (1080 − 180) / 5 = 180 px wide.
            layoutParams.width = (ScreenUtils.getScreenWidth() - 2 * space) / 5;
            imageView.setLayoutParams(layoutParams);
        }
    }
}

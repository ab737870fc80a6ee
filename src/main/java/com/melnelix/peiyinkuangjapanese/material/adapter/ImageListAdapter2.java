/*
 * Lays out local image files between two blank spacer items, so the adapter reports two more items
 * than the data list holds. getItemViewType marks the first and last positions as type 0, and
 * onCreateBaseViewHolder turns that type into a ViewHolder2 spacer. Every other position becomes
 * an image ViewHolder whose data index is its position minus one.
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
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;

import java.util.List;

public class ImageListAdapter2 extends RcvBaseAdapter<String> {
    public ImageListAdapter2(Context context, List<String> mData) {
        super(context, mData);
    }

    @Override
    public int getItemCount() {
        // With null data only the two spacers exist. With 3 paths the count is 5, positions 0 and
        // 4 are spacers, and positions 1 to 3 map to data indexes 0 to 2.
        return null != mData ? mData.size() + 2 : 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 || position == getItemCount() - 1) {
            // 首尾为占位视图
            return 0;
        }
        return 1;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new ViewHolder2(parent, R.layout.item_empty_view);
        }
        return new ViewHolder(parent, R.layout.item_image_list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder viewHolder, int position) {
        if (viewHolder instanceof ViewHolder2) {
            // Spacers carry no data, so binding them does nothing and never reads mData.
            return;
        }
        ViewHolder holder = (ViewHolder) viewHolder;
        String imageUrl = mData.get(position - 1);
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
            // 固定图片的宽度
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // LayoutParams width is in pixels, so this is 89 px whatever the screen density.
            layoutParams.width = 89;
            imageView.setLayoutParams(layoutParams);
        }
    }

    public static class ViewHolder2 extends BaseViewHolder {
        public View spacerView;

        public ViewHolder2(ViewGroup parent, int layoutResId) {
            super(parent, layoutResId);
        }

        @Override
        public void onInitializeView(View view) {
            spacerView = itemView.findViewById(R.id.v);
            // 占位宽度：(屏幕宽度 - 46dp) / 2
            ViewGroup.LayoutParams layoutParams = spacerView.getLayoutParams();
            // Each spacer takes half of the screen width left after 46 dp. On a 1080 px screen at
            // density 3 that is (1080 − 138) / 2 = 471 px.
            layoutParams.width = (ScreenUtils.getScreenWidth() - DensityUtil.dip2px(spacerView.getContext(), 46)) / 2;
            spacerView.setLayoutParams(layoutParams);
        }
    }
}

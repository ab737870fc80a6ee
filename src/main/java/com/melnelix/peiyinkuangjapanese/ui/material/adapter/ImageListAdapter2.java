/*
 * Shows local image files as thumbnails with an empty spacer item added before the first image and
 * after the last. getItemCount adds two items to the data size, and getItemViewType marks the
 * first and last positions as type 0. onCreateBaseViewHolder builds spacer holders for type 0 and
 * image holders otherwise. Binding skips spacers and shifts image positions back by one to index
 * mData. Spacers are half the screen width less 46dp; thumbnails are a fixed 89px wide.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;

import java.util.List;

public class ImageListAdapter2 extends RcvBaseAdapter<String> {

    public ImageListAdapter2(Context context, List<String> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new ViewHolder2(parent, R.layout.item_empty_view);
        } else {
            return new ViewHolder(parent, R.layout.item_image_list);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With three images the count is 5: positions 0 and 4 are spacers, 1–3 are images.
        if (position == 0 || position == getItemCount() - 1) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        // A null list still produces the two spacers, so the first and last position checks stay
        // valid.
        return mData != null ? mData.size() + 2 : 2;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // Spacers carry no data to bind.
        if (holder instanceof ViewHolder2) {
            return;
        }

        ViewHolder mHolder = (ViewHolder) holder;
        // Position 1 is the first image, mData[0], because the leading spacer occupies position 0.
        String image = mData.get(position - 1);
        GlobalUtil.imageLoadNoDefault(mHolder.iv_img, "file://" + image);
    }


    public static class ViewHolder extends BaseViewHolder {

        public ImageView iv_img;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            iv_img = this.itemView.findViewById(R.id.iv_img);

            ViewGroup.LayoutParams layoutParams = iv_img.getLayoutParams();
            // Layout widths are in pixels, so this is 89px regardless of screen density.
            layoutParams.width = 89;
            iv_img.setLayoutParams(layoutParams);
        }
    }

    public static class ViewHolder2 extends BaseViewHolder {
        public View v;

        public ViewHolder2(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            v = this.itemView.findViewById(R.id.v);

            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            // On a 1080px screen at density 3, 46dp is 138px, giving (1080 − 138) / 2 = 471px.
            layoutParams.width = (ScreenUtils.getScreenWidth() - DensityUtil.dip2px(v.getContext(), 46f)) / 2;
            v.setLayoutParams(layoutParams);
        }
    }
}

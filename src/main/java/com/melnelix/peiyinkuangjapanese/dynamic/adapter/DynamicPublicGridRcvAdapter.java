/*
 * Shows up to four picked images in a grid, plus a trailing add-photo cell while there is room.
 * getItemCount trims the list and sizes the grid. onBindBaseViewHolder tells the add cell from
 * image cells by position and sends each tap to its own listener. Every cell is square, with its
 * side computed once in the constructor.
 */
package com.melnelix.peiyinkuangjapanese.dynamic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.joooonho.SelectableRoundedImageView;
import com.lzy.imagepicker.bean.ImageItem;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.List;

import callback.CollectChangeListener;

public class DynamicPublicGridRcvAdapter extends RcvBaseAdapter<ImageItem> {


    /**
     * Each call cuts the backing list down to its first four items in place. It then adds one slot
     * for the add cell unless the grid is full: three images give 4 cells, four give 4, and a null
     * list gives 1.
     */
    @Override
    public int getItemCount() {
        if (mData != null) {
            if (mData.size() > 4) {
                mData.subList(4, mData.size()).clear();
            }
        }
        int size = null == mData ? 0 : mData.size();
        return size < 4 ? size + 1 : size;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, final int position) {
        final ViewHolder mHolder = (ViewHolder) holder;
        // The add-photo cell is the position just past the last image, such as position 3 with
        // three images, or any position when the list is null.
        if (mData == null || position == mData.size()) {
            mHolder.imageView.setImageResource(R.mipmap.icon_dynamic_add_photo);

            mHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (addPhotoListener != null) {
                        addPhotoListener.onClick(position);
                    }
                }
            });
        } else {
            final ImageItem item = mData.get(position);
            // Picked images are local paths, so the file scheme is prefixed before loading.
            GlobalUtil.imageLoad(mHolder.imageView, "file://" + item.path);

            mHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onClick(position);
                    }
                }
            });
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_image_view, itemHeight);
    }

    public static class ViewHolder extends BaseViewHolder {
        SelectableRoundedImageView imageView;
        View rootView;

        public ViewHolder(ViewGroup parent, @LayoutRes int itemRes, int height) {
            super(parent, itemRes, height);
        }

        @Override
        public void onInitializeView(View convertView) {
            rootView = convertView;
            imageView = (SelectableRoundedImageView) convertView.findViewById(R.id.iv_img);

            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = layoutParams.height = height;
            imageView.setLayoutParams(layoutParams);
        }

    }

    private CollectChangeListener itemClickListener;
    private CollectChangeListener addPhotoListener;
    private int itemHeight;

    public DynamicPublicGridRcvAdapter(Context context, List<ImageItem> mData) {
        super(context, mData);
        // Cell side = (screen − 2×29dp − 4×9dp) / 4, as in the built copy.
        int maxWidth = DensityUtil.getDisplayWidth(context)
                - DensityUtil.dip2px(context, 29) * 2;
        // Worked example with a 1080 px screen at density 3: maxWidth is 1080 − 174 = 906, and the
        // side is (906 − 108) / 4 = 199 px after integer division.
        itemHeight = (maxWidth - DensityUtil.dip2px(context, 9) * 4) / 4;
    }
}

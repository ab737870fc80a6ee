/*
 * Grid for composing a post from picked images, holding at most four ImageItem entries. While
 * fewer than four are picked, an extra "add photo" cell follows them. A tap on the add cell goes
 * to clickListener, and a tap on an image goes to previewListener; both receive the position that
 * was bound. Every cell is a square whose side is worked out once from the screen width in the
 * constructor.
 */
package com.melnelix.peiyinkuangjapanese.ui.dynamic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.joooonho.SelectableRoundedImageView;
import com.lzy.imagepicker.bean.ImageItem;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.List;

public class DynamicPublicGridRcvAdapter extends RcvBaseAdapter<ImageItem> {

    private OnItemClickListener clickListener;
    private OnItemClickListener previewListener;
    /**
     * Side length in px of each square cell, passed to every holder that is created.
     */
    private int height;

    public DynamicPublicGridRcvAdapter(Context context, List<ImageItem> mData) {
        super(context, mData);
        // Screen width minus 29dp on each side, then minus four 9dp gaps, divided by four. For
        // example, on a 1080 px screen at 3 px per dp: 1080 - 174 = 906, then (906 - 108) / 4 =
        // 199 after integer division.
        int maxWidth = DensityUtil.getDisplayWidth(context)
                - DensityUtil.dip2px(context, 29) * 2;
        height = (maxWidth - DensityUtil.dip2px(context, 9) * 4) / 4;
    }

    // Keeps at most four images and adds an "add photo" cell while fewer than four are picked.
    @Override
    public int getItemCount() {
        int size = 0;
        if (mData != null) {
            if (mData.size() > 4) {
                // Entries beyond the fourth are removed from mData itself, so asking for the count
                // changes the data.
                mData.subList(4, mData.size()).clear();
            }
            size = mData.size();
        }
        // For example, 2 images give 3 cells with the add cell at position 2, while 4 images give
        // 4 cells and no add cell.
        if (size < 4) {
            size++;
        }
        return size;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The index one past the last image can only be the trailing add cell.
        if (position == mData.size()) {
            viewHolder.iv_img.setImageResource(R.mipmap.icon_dynamic_add_photo);
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time.
                    if (clickListener != null) clickListener.onClick(position);
                }
            });
        } else {
            ImageItem imageBean = mData.get(position);
            // The path is treated as a local file by adding the file scheme.
            GlobalUtil.imageLoad(viewHolder.iv_img, "file://" + imageBean.path);
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (previewListener != null) previewListener.onClick(position);
                }
            });
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_image_view, height);
    }

    public static class ViewHolder extends BaseViewHolder {
        View rootView;
        SelectableRoundedImageView iv_img;

        public ViewHolder(ViewGroup parent, int layoutId, int height) {
            // The height that onInitializeView reads comes from the base holder, which receives it
            // here.
            super(parent, layoutId, height);
        }

        @Override
        public void onInitializeView(View view) {
            rootView = view;
            iv_img = rootView.findViewById(R.id.iv_img);
            ViewGroup.LayoutParams params = iv_img.getLayoutParams();
            // Width and height are set equal, so each image is a square.
            params.width = params.height = height;
            iv_img.setLayoutParams(params);
        }
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setPreviewListener(OnItemClickListener previewListener) {
        this.previewListener = previewListener;
    }
}

/*
 * Shows a grid of image thumbnails that are square and one third of the display width. Tapping any
 * thumbnail opens an ImagePreviewPopupWindow over all of the adapter's images, starting at the
 * tapped one. The cell size is computed once in the constructor and passed to every ViewHolder.
 * The holder then applies it to both the width and the height of the image view.
 */
package com.melnelix.peiyinkuangjapanese.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.joooonho.SelectableRoundedImageView;
import com.lzy.imagepicker.bean.ImageItem;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.view.popupWind.ImagePreviewPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class NineGridRcvAdapter extends RcvBaseAdapter<ImageItem> {
    private int height;

    public NineGridRcvAdapter(Context context, List<ImageItem> list) {
        super(context, list);
        // Integer division of the display width by three. For example, 1080 px gives 360 px cells,
        // and 1081 px also gives 360.
        height = DensityUtil.getDisplayWidth(getContext()) / 3;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_image_view, height);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // Only this adapter's ViewHolder type is bound. Any other holder is left untouched.
        if (holder instanceof ViewHolder) {
            ViewHolder mHolder = (ViewHolder) holder;
            final ImageItem imageItem = mData.get(position);
            GlobalUtil.imageLoad(mHolder.iv_img, imageItem.path);
            mHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup gets a new list copied from mData, so changes the popup makes to
                    // its list do not reach this adapter's data.
                    ArrayList list=new ArrayList(mData);
                    ImagePreviewPopupWindow popupWindow = new ImagePreviewPopupWindow(getContext(), list, position, true);
                    popupWindow.show(v);
                }
            });
        }
    }

    public static class ViewHolder extends BaseViewHolder {
        SelectableRoundedImageView iv_img;
        View rootView;

        public ViewHolder(ViewGroup parent, int resId, int height) {
            super(parent,resId,height);
        }

        @Override
        public void onInitializeView(View view) {
            this.rootView = view;
            iv_img = rootView.findViewById(R.id.iv_img);
            ViewGroup.LayoutParams params = iv_img.getLayoutParams();
            // The same value is used for width and height, so each cell is square. height here is
            // the one handed to the BaseViewHolder constructor, since this static class cannot
            // read the adapter's field.
            params.height = params.width = height;
            iv_img.setLayoutParams(params);
        }
    }
}

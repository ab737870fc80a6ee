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

public class ImageListAdapter extends RcvBaseAdapter<String> {

    public ImageListAdapter(Context context, List<String> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_image_list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder mHolder = (ViewHolder) holder;
        // mData is the path list held by RcvBaseAdapter; the position maps to it directly.
        String image = mData.get(position);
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
            // On a 1080px screen at density 3, 30dp is 90px, so the width is (1080 − 180) / 5 =
            // 180px.
            layoutParams.width = (ScreenUtils.getScreenWidth() - DensityUtil.dip2px(iv_img.getContext(), 30f) * 2) / 5;
            iv_img.setLayoutParams(layoutParams);
        }
    }
}

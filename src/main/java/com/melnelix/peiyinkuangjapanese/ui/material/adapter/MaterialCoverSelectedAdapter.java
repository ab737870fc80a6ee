/*
 * Shows local image paths as cover candidates, with exactly one marked as selected. selectIndex
 * holds the chosen position, starts at 0, and the caller reads it back through getSelectIndex. A
 * tap on another cover moves the selection and rebinds the old and new rows so only one shows the
 * selected state.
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
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;

import java.util.List;

/**
 * 选中封面
 */
public class MaterialCoverSelectedAdapter extends RcvBaseAdapter<String> {

    /**
     * Index into mData; setSelectIndex only stores the value, so rows already on screen keep their
     * old look until they are rebound.
     */
    private int selectIndex = 0;

    public MaterialCoverSelectedAdapter(Context c, List<String> data) {
        super(c, data);
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int position) {
        ViewHolder viewHolder = (ViewHolder) baseViewHolder;
        viewHolder.iv_select.setSelected(selectIndex == position);
        GlobalUtil.imageLoadNoLoadingPic(viewHolder.iv_pic, "file://" + mData.get(position));
        //选中封面
        viewHolder.iv_select.setOnClickListener(view -> {
            if (selectIndex == position) {
                return;
            }
            int oldSelectPosition = selectIndex;
            selectIndex = position;
            // Both rows are rebound, the old one losing its mark and the new one gaining it;
            // nothing else is redrawn.
            notifyItemChanged(oldSelectPosition);
            notifyItemChanged(selectIndex);
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_material_cover_list);
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public static class ViewHolder extends BaseViewHolder{
        public View rootView;
        /** 图片 */
        public ImageView iv_pic;
        /** 选中效果 */
        public ImageView iv_select;
        public ViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        @Override
        public void onInitializeView(View view) {
            this.rootView = view;
            this.iv_pic = rootView.findViewById(R.id.iv_pic);
            this.iv_select = rootView.findViewById(R.id.iv_select);
            // Four columns share the screen width minus 20dp, and the picture height is 0.5625 of
            // that width, a 16:9 shape. Example: a 1080px screen where 20dp is 60px gives (1080 -
            // 60) / 4 = 255, and height (int)(255 * 0.5625) = 143.
            int i = (ScreenUtils.getScreenWidth() - DensityUtil.dip2px(rootView.getContext(), 10 * 2)) / 4;
            int heightPic = (int) (i * 0.5625f);
            LayoutUtils.setLayoutHeight(iv_pic, heightPic);
        }
    }
}

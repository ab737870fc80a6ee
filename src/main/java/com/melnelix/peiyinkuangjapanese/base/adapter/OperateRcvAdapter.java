/*
 * Lays out operation tiles, each with an icon and a caption taken from an OperateItem. Every tile
 * is square and one quarter of the screen width. A click hands the whole item to an optional
 * OnOperateListener. The tile size is fixed once in the constructor, passed to each ViewHolder,
 * and applied to the row's root view.
 */
package com.melnelix.peiyinkuangjapanese.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.model.OperateItem;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;

import java.util.List;

public class OperateRcvAdapter extends RcvBaseAdapter<OperateItem> {
    private int height;

    public OperateRcvAdapter(Context context, List<OperateItem> list) {
        super(context, list);
        // Integer division by four. For example, a 1080 px wide screen gives 270 px tiles.
        height = ScreenUtils.getScreenWidth() / 4;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_more_rcv, height);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder mHolder = (ViewHolder) holder;
        final OperateItem operateItem = mData.get(position);
        // getImgPath is used as a drawable resource id, not as a file path.
        mHolder.iv_share_private.setImageResource(operateItem.getImgPath());
        mHolder.tv_content.setText(operateItem.getContent());
        mHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up when the tile is clicked, so it may be set after
                // binding. Clicks before it is set do nothing.
                if (operateListener != null)
                    operateListener.onOperate(operateItem);
            }
        });
    }

    public static class ViewHolder extends BaseViewHolder {
        View rootView;
        ImageView iv_share_private;
        TextView tv_content;

        public ViewHolder(ViewGroup parent, int resId, int height) {
            super(parent, resId, height);
        }

        @Override
        public void onInitializeView(View view) {
            this.rootView = view;
            iv_share_private = rootView.findViewById(R.id.iv_share_private);
            tv_content = rootView.findViewById(R.id.tv_content);
            // The same value is passed for both dimensions, so the whole tile is square, not just
            // the icon.
            LayoutUtils.setLayoutParams(rootView, height, height);
        }
    }

    private OnOperateListener operateListener;

    public void setOperateListener(OnOperateListener operateListener) {
        this.operateListener = operateListener;
    }

    public interface OnOperateListener {
        void onOperate(OperateItem item);
    }
}

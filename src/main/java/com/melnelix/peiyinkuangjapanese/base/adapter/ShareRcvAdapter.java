/*
 * Shows share targets as rows with an icon and a name, using the base adapter's header and footer
 * handling. A tapped row passes the item's id and its mData index to the registered listener.
 */
package com.melnelix.peiyinkuangjapanese.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;
import com.melnelix.peiyinkuangjapanese.base.model.ShareItemInfo;

import java.util.List;

/**
 * 分享列表适配器
 */
public class ShareRcvAdapter extends RcvBaseAdapter<ShareItemInfo> {

    private OnItemClickListener2 clickListener;

    public ShareRcvAdapter(Context context, List<ShareItemInfo> list) {
        super(context, list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // position is already an mData index, since the base adapter removes the header offset
        // before calling here.
        ShareItemInfo info = mData.get(position);
        viewHolder.iv_icon.setImageResource(info.getResId());
        viewHolder.tv_text.setText(info.getName());
        String id = info.getId();
        // id and position are captured when the row is bound, so the listener receives the values
        // from that binding.
        viewHolder.rootView.setOnClickListener(v -> {
            if (clickListener!=null){
                clickListener.onClick(id,position);
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_share_rcv_list);
    }

    /**
     * Holder for one share row; the views are looked up when the base holder calls
     * onInitializeView.
     */
    public static class ViewHolder extends BaseViewHolder {
        public ImageView iv_icon;
        public TextView tv_text;
        public View rootView;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            iv_icon = rootView.findViewById(R.id.iv_icon);
            tv_text = this.rootView.findViewById(R.id.tv_text);
        }
    }

    /**
     * May be set or changed after binding, since the click lambda reads the field when the row is
     * tapped.
     */
    public void setClickListener(OnItemClickListener2 clickListener) {
        this.clickListener = clickListener;
    }
}

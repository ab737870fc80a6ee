/*
 * Lists share background templates as thumbnails and marks the one at selectedIndex with a visible
 * state label. A tap on an unselected item passes its templatePath value and position to the
 * listener, then calls select, which rebinds only the previous and the new item. clearSelection
 * sets the index to -1 so no item is marked. The thumbnail path is cached in the image view's tag,
 * so rebinding for a selection change does not reload an unchanged picture.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import callback.OnDubClickListener;

import java.util.List;
import java.util.Map;

public class DubShareBgSelectAdapter extends RcvBaseAdapter<Map<String, Object>> {
    private OnDubClickListener listener;
    private int selectedIndex = 0;

    public DubShareBgSelectAdapter(Context context, List<Map<String, Object>> dataList) {
        super(context, dataList);
    }

    public void setOnItemClickListener(OnDubClickListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds the old index before overwriting it, then rebinds the new one; calling it with the
     * current index just rebinds that item twice.
     */
    public void select(int position) {
        notifyItemChanged(selectedIndex);
        selectedIndex = position;
        notifyItemChanged(position);
    }

    public void clearSelection() {
        int lastIndex = selectedIndex;
        // -1 means nothing is selected, so a second call returns without a rebind.
        if (lastIndex == -1) {
            return;
        }
        selectedIndex = -1;
        notifyItemChanged(lastIndex);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> itemData = mData.get(position);
        String thumbnail = itemData.get("thumbnail") == null ? "" : itemData.get("thumbnail").toString();
        String ossTemplateNumber = itemData.get("templatePath") == null ? "" : itemData.get("templatePath").toString();
        Object tag = viewHolder.picView.getTag();
        // The image loads only when the view has no tag yet or its tag differs from this item's
        // thumbnail, for example a recycled view that showed another template.
        if (tag == null) {
            GlobalUtil.imageLoad(viewHolder.picView, "https://media.92waiyu.net" + thumbnail);
            viewHolder.picView.setTag(thumbnail);
        } else if (!tag.toString().equals(thumbnail)) {
            GlobalUtil.imageLoad(viewHolder.picView, "https://media.92waiyu.net" + thumbnail);
            viewHolder.picView.setTag(thumbnail);
        }
        if (selectedIndex == position) {
            viewHolder.stateView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.stateView.setVisibility(View.GONE);
        }
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex == position) {
                    return;
                }
                if (listener != null) {
                    // The value passed is the templatePath entry, or "" if that entry is absent.
                    listener.onClick(ossTemplateNumber, position);
                }
                select(position);
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(viewGroup, R.layout.item_dub_share_make_money);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public SelectableRoundedImageView picView;
        public TextView stateView;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            picView = rootView.findViewById(R.id.iv_pic);
            stateView = rootView.findViewById(R.id.tv_state);
        }
    }
}

/*
 * Shows share-background thumbnails in a list where at most one item is marked as selected. Each
 * item map supplies a "thumbnail" path, which is loaded into the image, and a "templatePath",
 * which is handed to the click listener. index holds the selected position: 0 at start and -1 for
 * none. setIndex and setIndexNoSelect refresh only the affected rows.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

public class DubShareBgSelectAdapter extends RcvBaseAdapter<Map<String, Object>> {
    private OnItemClickListener2 clickListener2;

    /**
     * Selected position; -1 means nothing is selected, as set by setIndexNoSelect.
     */
    private int index = 0;

    public int getIndex() {
        return index;
    }

    public DubShareBgSelectAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onBindBaseViewHolder(final BaseViewHolder baseHolder, final int position) {
        final ViewHolder holder = (ViewHolder) baseHolder;
        Map<String, Object> back = mData.get(position);

        String thumbnail = back.get("thumbnail") == null ? "" : back.get("thumbnail").toString();
        String templatePath = back.get("templatePath") == null ? "" : back.get("templatePath").toString();

        // The image tag remembers which thumbnail this holder last loaded, so rebinding the same
        // item starts no new load; a new holder has no tag and always loads.
        Object tag = holder.iv_pic.getTag();
        if (tag == null) {
            GlobalUtil.imageLoad(holder.iv_pic, "https://media.example" + thumbnail);
            holder.iv_pic.setTag(thumbnail);
        } else {
            if (!tag.toString().equals(thumbnail)) {
                GlobalUtil.imageLoad(holder.iv_pic, "https://media.example" + thumbnail);
                holder.iv_pic.setTag(thumbnail);
            }
        }

        // Visibility is set both ways because holders are recycled.
        if (index == position) {
            holder.tv_state.setVisibility(View.VISIBLE);
        } else holder.tv_state.setVisibility(View.GONE);

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-tapping the selected item is ignored; otherwise the listener gets the
                // templatePath before the selection moves.
                if (index == position) return;
                if (clickListener2 != null) {
                    clickListener2.onClick(templatePath, position);
                }
                setIndex(position);
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_dub_share_make_money);
    }

    public void setClickListener2(OnItemClickListener2 clickListener2) {
        this.clickListener2 = clickListener2;
    }

    /**
     * The old row is notified before index changes and the new row after, so both redraw: moving
     * from 2 to 5 refreshes 2, then 5.
     */
    public void setIndex(int index) {
        notifyItemChanged(this.index);
        this.index = index;
        notifyItemChanged(this.index);
    }

    public void setIndexNoSelect() {
        // The guard keeps a repeated call from notifying position -1. Otherwise only the
        // previously selected row is refreshed: for example, index 5 becomes -1 and row 5 redraws.
        if (index == -1) return;
        int oldIndex = index;
        index = -1;
        notifyItemChanged(oldIndex);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public SelectableRoundedImageView iv_pic;
        public TextView tv_state;

        public ViewHolder(ViewGroup parentView, int layoutResId) {
            super(parentView, layoutResId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            iv_pic = this.rootView.findViewById(R.id.iv_pic);
            tv_state = this.rootView.findViewById(R.id.tv_state);
        }
    }
}

/*
 * Shows a row of selectable category chips, each built from a map with "typeId", "typeName" and an
 * optional "icon" resource id. One position is selected at a time: that chip gets a pink
 * background and white text, and for three named types a swapped icon. A tap on another chip
 * reports its typeId to the registered listener, moves the selection and redraws every row.
 * setSelectPosition changes the selection from code without calling the listener.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.List;
import java.util.Map;

public class DubSelectRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    /**
     * Index of the selected row, starting at the first item; it is compared with each bound
     * position.
     */
    private int selectPosition = 0;
    private OnItemClickListener2 clickListener;

    public DubSelectRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public void onBindBaseViewHolder(final BaseViewHolder baseHolder, final int position) {
        final ContentViewHolder holder = (ContentViewHolder) baseHolder;
        Map<String, Object> back = mData.get(position);

        // Missing keys fall back to empty strings. A present "icon" value must be an Integer,
        // since it is cast and unboxed to int.
        String typeId = back.get("typeId") == null ? "" : back.get("typeId").toString();
        String typeName = back.get("typeName") == null ? "" : back.get("typeName").toString();
        // -1 marks no icon and hides iv_icon below.
        int iconResId = back.get("icon") == null ? -1 : (int) back.get("icon");

        holder.tv_name.setText(typeName);
        if (selectPosition == position) {
            holder.rootView.setBackgroundResource(R.drawable.bg_radius50_mainpink);
            holder.tv_name.setTextColor(GeneralUtils.getColors(R.color.white));
        } else {
            holder.rootView.setBackgroundResource(R.drawable.bg_radius50_gray_f5f6fa);
            holder.tv_name.setTextColor(GeneralUtils.getColors(R.color.black_818597));
        }

        if (iconResId != -1) {
            // For the typeName literals "代表作", "热门" and "合配", the selected state swaps in a
            // dedicated drawable. When unselected, and for any other name, the map's own icon is
            // used.
            if ("代表作".equals(typeName)) {
                if (selectPosition == position) {
                    holder.iv_icon.setImageResource(R.mipmap.icon_dub_top_white);
                } else {
                    holder.iv_icon.setImageResource(iconResId);
                }
            } else if("热门".equals(typeName)){
                if (selectPosition == position) {
                    holder.iv_icon.setImageResource(R.mipmap.icon_join_hot);
                } else {
                    holder.iv_icon.setImageResource(iconResId);
                }
            }
            else if("合配".equals(typeName)){
                if (selectPosition == position) {
                    holder.iv_icon.setImageResource(R.mipmap.icon_dub_combine_white);
                } else {
                    holder.iv_icon.setImageResource(iconResId);
                }
            }  else {
                holder.iv_icon.setImageResource(iconResId);
            }
            // Visibility is reset in both branches so a recycled row that had no icon still shows
            // the new one.
            holder.iv_icon.setVisibility(View.VISIBLE);
        } else {
            holder.iv_icon.setVisibility(View.GONE);
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the chip that is already selected does nothing, so the listener is not
                // called twice for the same type.
                if (selectPosition == position) return;
                if (clickListener != null) {
                    // The listener runs before selectPosition changes, so during the callback the
                    // field still holds the old index.
                    clickListener.onClick(typeId, position);
                }
                selectPosition = position;
                // A full refresh redraws both the old and the new chip; no item-level
                // notifications are used.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ContentViewHolder(parent, R.layout.item_dub_select);
    }

    public void setClickListener(OnItemClickListener2 clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Moves the selection and redraws all rows without calling clickListener.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    public static class ContentViewHolder extends BaseViewHolder {
        public View rootView;
        public ImageView iv_icon;
        public TextView tv_name;

        public ContentViewHolder(ViewGroup parentView, int layoutResId) {
            super(parentView, layoutResId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            iv_icon = this.rootView.findViewById(R.id.iv_icon);
            tv_name = this.rootView.findViewById(R.id.tv_name);
        }
    }
}

/*
 * Shows a row of selectable type chips, each from a map holding typeId, typeName and an optional
 * icon resource id. The chip at selectedIndex is highlighted with a pink background and white
 * text. A tap on another chip first reports its typeId and position to the OnDubClickListener,
 * then moves the selection and rebinds every row so the old and new chips swap styles.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import callback.OnDubClickListener;

import java.util.List;
import java.util.Map;

public class DubSelectRcvAdapter extends RcvBaseAdapter<Map<String,Object>> {
    private OnDubClickListener listener;
    /**
     * Starts at 0, so the first chip is highlighted before any tap.
     */
    private int selectedIndex = 0;
    public DubSelectRcvAdapter(Context context, List<Map<String, Object>> dataList) {
        super(context,dataList);
    }


    public void setOnTypeClickListener(OnDubClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ContentViewHolder viewHolder = (ContentViewHolder) holder;
        Map<String, Object> itemData = mData.get(position);
        String typeId = itemData.get("typeId") == null ? "" : itemData.get("typeId").toString();
        String typeName = itemData.get("typeName") == null ? "" : itemData.get("typeName").toString();
        // The icon entry must be an Integer resource id; -1 marks "no icon" and hides the icon
        // view.
        int icon = itemData.get("icon") == null ? -1 : (Integer) itemData.get("icon");
        viewHolder.nameView.setText(typeName);
        if (selectedIndex == position) {
            viewHolder.rootView.setBackgroundResource(R.drawable.bg_radius50_mainpink);
            viewHolder.nameView.setTextColor(GeneralUtils.getColors(R.color.white));
        } else {
            viewHolder.rootView.setBackgroundResource(R.drawable.bg_radius50_gray_f5f6fa);
            viewHolder.nameView.setTextColor(GeneralUtils.getColors(R.color.black_818597));
        }
        if (icon != -1) {
            // Three named types switch to an alternate drawable while selected. Every other type,
            // and these three when not selected, show the icon from the map.
            if ("代表作".equals(typeName)) {
                if (selectedIndex == position) {
                    viewHolder.iconView.setImageResource(R.mipmap.icon_dub_top_white);
                } else {
                    viewHolder.iconView.setImageResource(icon);
                }
            } else if ("热门".equals(typeName)) {
                if (selectedIndex == position) {
                    viewHolder.iconView.setImageResource(R.mipmap.icon_join_hot);
                } else {
                    viewHolder.iconView.setImageResource(icon);
                }
            } else if ("合配".equals(typeName)) {
                if (selectedIndex == position) {
                    viewHolder.iconView.setImageResource(R.mipmap.icon_dub_combine_white);
                } else {
                    viewHolder.iconView.setImageResource(icon);
                }
            } else {
                viewHolder.iconView.setImageResource(icon);
            }
            viewHolder.iconView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iconView.setVisibility(View.GONE);
        }
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the chip that is already selected does nothing and does not notify the
                // listener.
                if (selectedIndex == position) {
                    return;
                }
                if (listener != null) {
                    // The listener runs before selectedIndex changes, so during the callback the
                    // adapter still holds the old selection.
                    listener.onClick(typeId, position);
                }
                selectedIndex = position;
                // A full rebind is needed because both the old and the new chip change style; it
                // also refreshes the position each click listener captured.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int viewType) {
        return new ContentViewHolder(viewGroup,R.layout.item_dub_select);
    }

    public static class ContentViewHolder extends BaseViewHolder {
        public View rootView;
        public ImageView iconView;
        public TextView nameView;
        public ContentViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            iconView = rootView.findViewById(R.id.iv_icon);
            nameView = rootView.findViewById(R.id.tv_name);
        }
    }
}

/*
 * Shows timbre tags as text chips whose background color comes from each item's color string, and
 * reports the tapped tag's id, name and color to an OnItemClickListener4.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseTextViewHolder;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener4;

import java.util.List;
import java.util.Map;

public class UserTimbreRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    private OnItemClickListener4 clickListener;

    public UserTimbreRcvAdapter(Context context, List<Map<String, Object>> dataList) {
        super(context, dataList);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        BaseTextViewHolder viewHolder = (BaseTextViewHolder) holder;

        Map<String, Object> objectMap = mData.get(position);

        String timberName = objectMap.get("timberName") == null ? "" : objectMap.get("timberName").toString();
        String timberId = objectMap.get("timberId") == null ? "" : objectMap.get("timberId").toString();
        // Without a color the chip uses the gray default. Color.parseColor throws
        // IllegalArgumentException for strings it cannot parse, such as a hex value missing its
        // leading '#'.
        String color = objectMap.get("color") == null ? "#D3D5DB" : objectMap.get("color").toString();

        viewHolder.tv_text.setText(timberName);
        viewHolder.tv_text.setBackgroundColor(Color.parseColor(color));

        // The listener is read at tap time, so one set after binding still receives taps. The
        // color passed is the same string used for the background.
        viewHolder.rootView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick(timberId, timberName, color);
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int viewType) {
        return new BaseTextViewHolder(viewGroup, R.layout.item_user_timebre_list);
    }

    public void setClickListener(OnItemClickListener4 clickListener) {
        this.clickListener = clickListener;
    }
}

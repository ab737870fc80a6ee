/*
 * Binds map-based timbre rows. Each row shows timberName on a background from the "color" key, and
 * a tap passes the id, name and colour string to an optional listener. Missing keys become empty
 * strings, except the colour, which defaults to #D3D5DB.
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

public class VideoDetailRulerTimbreRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    private OnItemClickListener4 clickListener;

    public VideoDetailRulerTimbreRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder viewHolder, int position) {
        BaseTextViewHolder holder = (BaseTextViewHolder) viewHolder;
        Map<String, Object> map = mData.get(position);

        String timberName = map.get("timberName") == null ? "" : map.get("timberName").toString();
        String timberId = map.get("timberId") == null ? "" : map.get("timberId").toString();
        // The same string is parsed for the background and forwarded to the listener, so the
        // listener gets the default when the key is missing. An unparseable value makes
        // Color.parseColor throw IllegalArgumentException.
        String color = map.get("color") == null ? "#D3D5DB" : map.get("color").toString();

        holder.tv_text.setText(timberName);
        holder.tv_text.setBackgroundColor(Color.parseColor(color));
        // Rebuilt on every bind so the captured values match the item now in the row. A null
        // listener makes taps do nothing.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(timberId,timberName,color);
                }
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseTextViewHolder(parent, R.layout.item_ruler_timebre_list);
    }

    public void setClickListener(OnItemClickListener4 clickListener) {
        this.clickListener = clickListener;
    }
}

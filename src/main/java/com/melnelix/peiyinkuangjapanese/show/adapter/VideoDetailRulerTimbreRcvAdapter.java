/*
 * Lists voice timbres as text rows, each filled with its own background colour, and reports the
 * tapped one. A row's map supplies "timberName", "timberId" and "color". Absent name or id become
 * empty strings, and an absent colour falls back to "#D3D5DB". A tap sends the id, name and the
 * same colour string back through the listener given to setTimbreListener.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseTextViewHolder;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;

import callback.TimbreSelectListener;

import java.util.List;
import java.util.Map;

public class VideoDetailRulerTimbreRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    /**
     * Null means taps do nothing; it is read at tap time, so it can be set before or after
     * binding.
     */
    private TimbreSelectListener timbreListener;

    public VideoDetailRulerTimbreRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }
    
    public void setTimbreListener(TimbreSelectListener timbreListener) {
        this.timbreListener = timbreListener;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // A single layout serves every row whatever the viewType.
        return new BaseTextViewHolder(parent, R.layout.item_ruler_timebre_list);
    }
    

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, final int position) {

        //复用文本View
        BaseTextViewHolder viewHolder = (BaseTextViewHolder) holder;

        //具体的数值
        Map<String, Object> tempMap = mData.get(position);
        final String timberName = tempMap.get("timberName") == null ? "" : tempMap.get("timberName").toString();
        final String timberId = tempMap.get("timberId") == null ? "" : tempMap.get("timberId").toString();
        // The fallback hex applies only when the key is absent or null; a present value is used as
        // given.
        final String color = tempMap.get("color") == null ? "#D3D5DB" : tempMap.get("color").toString();

        //数据绑定
        viewHolder.textView.setText(timberName);
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, so any
        // colour stored in the data must be in a form it accepts, such as "#RRGGBB" or
        // "#AARRGGBB".
        viewHolder.textView.setBackgroundColor(Color.parseColor(color));

        //点击事件
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timbreListener != null) {
                    // Returning the colour string lets the receiver match the row's background
                    // without looking it up again.
                    timbreListener.onTimbreSelected(timberId, timberName, color);
                }
            }
        });
    }

}

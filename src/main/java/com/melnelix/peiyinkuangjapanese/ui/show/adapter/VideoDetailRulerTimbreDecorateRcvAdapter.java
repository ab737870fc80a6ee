/*
 * Binds map-based rows that show the "bedeck" text. A tap reports the row's bedeckId, its text and
 * its adapter position to an optional listener.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseTextViewHolder;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener3;

import java.util.List;
import java.util.Map;

public class VideoDetailRulerTimbreDecorateRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Nullable, and checked when a row is tapped, so taps before setClickListener do nothing.
     */
    private OnItemClickListener3 clickListener;

    public VideoDetailRulerTimbreDecorateRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder viewHolder, int position) {
        BaseTextViewHolder holder = (BaseTextViewHolder) viewHolder;
        Map<String, Object> map = mData.get(position);

        String bedeck = map.get("bedeck") == null ? "" : map.get("bedeck").toString();
        // A missing name or id becomes an empty string, so the listener never receives null for
        // either.
        String bedeckId = map.get("bedeckId") == null ? "" : map.get("bedeckId").toString();

        holder.tv_text.setText(bedeck);

        // The handler captures the position from this bind. It is rebuilt on each bind, so a
        // recycled row reports its current item.
        holder.rootView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick(bedeckId,bedeck,position);
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseTextViewHolder(parent,R.layout.item_textview_29height_black);
    }

    public void setClickListener(OnItemClickListener3 clickListener) {
        this.clickListener = clickListener;
    }

}

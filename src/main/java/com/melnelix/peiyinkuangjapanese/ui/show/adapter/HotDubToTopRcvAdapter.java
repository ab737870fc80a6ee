/*
 * Lists the top hot dubbing works in a RecyclerView by reusing DubIndexItemRcvAdapter's
 * WorksViewHolder and its item layout, so the binding of each map is handed to that holder's
 * setData. Row taps report only the position to an optional OnItemClickListener.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;

import java.util.List;
import java.util.Map;

/**
 * 热门配音排名条目的适配器
 */
public class HotDubToTopRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    private OnItemClickListener clickListener;

    public HotDubToTopRcvAdapter(Context mContext, List<Map<String, Object>> list) {
        super(mContext, list);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Must create a WorksViewHolder, because onBindBaseViewHolder casts every holder to that
        // type.
        return new DubIndexItemRcvAdapter.WorksViewHolder(parent, R.layout.item_dub_index_works);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        DubIndexItemRcvAdapter.WorksViewHolder viewHolder = (DubIndexItemRcvAdapter.WorksViewHolder) holder;
        // All field reading and view filling happens inside setData, so this adapter depends on
        // the map keys that holder expects.
        viewHolder.setData(mData.get(position));
        //条目点击
        viewHolder.rootView.setOnClickListener(view -> {
            if (clickListener != null) {
                // Only the position is passed, so the caller resolves it against its own list.
                clickListener.onClick(position);
            }
        });
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}

/*
 * Lists hot dub works using the works row holder from DubIndexItemRcvAdapter, which fills each row
 * from its map through bindData. A tap reports the row's position to the CollectChangeListener, if
 * one is set.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;

import callback.CollectChangeListener;

import java.util.List;
import java.util.Map;

public class HotDubToTopRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    private CollectChangeListener listener;

    public HotDubToTopRcvAdapter(Context context, List<Map<String, Object>> ArrayList) {
        super(context, ArrayList);
    }

    private void onItemClick(int position, View v) {
        if (listener != null) {
            listener.onClick(position);
        }
    }

    public void setListener(CollectChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // The cast holds because onCreateBaseViewHolder only ever creates WorksViewHolder
        // instances.
        DubIndexItemRcvAdapter.WorksViewHolder viewHolder = (DubIndexItemRcvAdapter.WorksViewHolder) holder;
        Map<String, Object> data = mData.get(position);
        viewHolder.bindData(data);
        // The position captured at bind time is reported, not the holder's position at the moment
        // of the click.
        viewHolder.rootView.setOnClickListener(v -> this.onItemClick(position, v));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int viewType) {
        BaseViewHolder baseViewHolder = new DubIndexItemRcvAdapter.WorksViewHolder(viewGroup, R.layout.item_dub_index_works);
        return baseViewHolder;
    }
}

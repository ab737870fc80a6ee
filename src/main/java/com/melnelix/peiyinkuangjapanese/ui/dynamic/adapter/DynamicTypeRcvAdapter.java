/*
 * Adapter for a list of string labels that marks the row whose position equals index as selected.
 * Binding sets each label's selected state by comparing its position with index. Tapping an
 * unselected row moves index, redraws every row and then tells the listener. setIndex does the
 * same change from code, and setIndexOnly only stores the value.
 */
package com.melnelix.peiyinkuangjapanese.ui.dynamic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;

public class DynamicTypeRcvAdapter extends RcvBaseAdapter<String> {
    private OnItemClickListener clickListener;
    /**
     * Starts at 0, so the first row shows as selected before any tap or setIndex call.
     */
    private int index = 0;

    public DynamicTypeRcvAdapter(Context context, String[] data) {
        super(context, data);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder viewHolder, final int position) {
        final ViewHolder holder = ((ViewHolder) viewHolder);
        holder.tv_type_name.setText(mData.get(position));
        if (position == index) {
            holder.tv_type_name.setSelected(true);
        } else {
            holder.tv_type_name.setSelected(false);
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the row that is already selected does nothing and does not reach the
                // listener.
                if(position != index) {
                    index = position;
                    // A full redraw rebinds every row, so the old row's label loses its selected
                    // state while the new one gains it.
                    notifyDataSetChanged();
                    if (clickListener != null) clickListener.onClick(position);
                }
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_dynamic_type);
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setIndex(int index) {
        if (this.index != index) {
            this.index = index;
            // With no data yet there are no rows to redraw, and the stored index takes effect on
            // the first bind.
            if(mData != null) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Nothing is redrawn here; the new selection shows only after the caller refreshes the
     * adapter.
     */
    public void setIndexOnly(int index) {
        this.index = index;
    }

    public static class ViewHolder extends BaseViewHolder {
        View rootView;
        TextView tv_type_name;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            tv_type_name = rootView.findViewById(R.id.tv_type_name);
        }
    }
}

/*
 * Shows a list of strings as rows with one text label each, and keeps one row marked as selected.
 * Binding sets each label's selected state by comparing its position with selectedPosition. A
 * click on a different row stores that position, rebinds every row so the old mark clears, and
 * then reports the position to the listener if one is set.
 */
package com.melnelix.peiyinkuangjapanese.dynamic.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;

import callback.CollectChangeListener;

public class DynamicTypeRcvAdapter extends RcvBaseAdapter<String> {

    /**
     * Starts at 0, so the first row shows as selected before any click.
     */
    private int selectedPosition;

    private CollectChangeListener clickListener;

    public void setClickListener(CollectChangeListener clickListener) {
        this.clickListener = clickListener;
    }


    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.nameText.setText(mData.get(position));
        if (position == selectedPosition) {
            viewHolder.nameText.setSelected(true);
        } else {
            viewHolder.nameText.setSelected(false);
        }

        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the row that is already selected does nothing, so the listener only
                // hears about real changes.
                if (position != selectedPosition) {
                    selectedPosition = position;
                    // Every row is rebound, not just two, because the old selected row has to drop
                    // its selected state.
                    notifyDataSetChanged();
                    if (clickListener != null) {
                        clickListener.onClick(position);
                    }
                }
            }
        });
    }

    public static class ViewHolder extends BaseViewHolder {
        View rootView;

        TextView nameText;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View view) {
            rootView = view;
            nameText = view.findViewById(R.id.tv_type_name);
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_dynamic_type);
    }

    /**
     * Protected, so only this package or subclasses can create it; the base adapter starts with
     * null data.
     */
    protected DynamicTypeRcvAdapter() {
        super(null);
    }
}

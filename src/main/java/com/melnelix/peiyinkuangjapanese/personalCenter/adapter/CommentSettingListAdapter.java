/*
 * Shows a list of strings as a single-choice list. Each row's view is marked selected when its
 * position matches the stored selection. Tapping a row moves the selection, redraws every row and
 * reports the new position to the listener. Callers can seed the selection with
 * setDefaultPosition, which maps -1 to 4 and does not redraw, or with setSelectedPosition, which
 * does redraw. getSelectedItem reads the chosen row's text back.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;

import listener.CollectChangeListener;

public class CommentSettingListAdapter extends RcvBaseAdapter<String> {
    /**
     * -2 matches no row, so nothing shows as selected until a position is set; getSelectedItem
     * returns "" for this or any other out-of-range value.
     */
    private int selectedPosition = -2;
    private CollectChangeListener listener;

    public CommentSettingListAdapter(Context context, String[] data) {
        super(context, data);
    }

    private void selectPosition(int p, View v) {
        // Tapping the row that is already selected does nothing: there is no redraw and no
        // listener call.
        if (selectedPosition == p) {
            return;
        }
        selectedPosition = p;
        // A full redraw is needed so the previously selected row also loses its selected state,
        // not only the new one.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onClick(p);
        }
    }


    public String getSelectedItem() {
        if (selectedPosition >= 0 && selectedPosition < mData.size()) {
            return mData.get(selectedPosition);
        }
        return "";
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(CollectChangeListener listener) {
        this.listener = listener;
    }

    public void setDefaultPosition(int selectedPosition) {
        // Unlike setSelectedPosition this does not call notifyDataSetChanged, so rows already
        // bound keep their old state until they are rebound. An input of -1 becomes 4, so
        // setDefaultPosition(-1) selects the fifth row; every other value, including -2, is stored
        // unchanged.
        this.selectedPosition = selectedPosition == -1 ? 4 : selectedPosition;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int p) {
        ViewHolder viewHolder = (ViewHolder) holder;
        String s = mData.get(p);
        viewHolder.nameView.setText(s);

        if (selectedPosition == p) {
            viewHolder.itemView.setSelected(true);
        } else {
            viewHolder.itemView.setSelected(false);
        }
        // The handler captures the position p from bind time; each selection change redraws all
        // rows, so every row is rebound with its current position.
        viewHolder.itemView.setOnClickListener((v) ->
        {
            selectPosition(p, v);
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int type) {
        return new ViewHolder(parent, R.layout.item_comment_setting);
    }

    public static class ViewHolder extends BaseViewHolder {
        public TextView nameView;
        public View itemView;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View root) {
            this.itemView = root;
            nameView = root.findViewById(R.id.tv_name);
        }
    }
}

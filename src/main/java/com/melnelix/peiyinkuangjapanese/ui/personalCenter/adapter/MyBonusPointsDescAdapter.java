/*
 * Shows a list of plain strings, one per row, and puts each string into the single text view of
 * the description item layout.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;

import java.util.List;

public class MyBonusPointsDescAdapter extends RcvBaseAdapter<String> {

    /**
     * Takes the descriptions as an array or as a list; both constructors hand the data straight to
     * the base adapter.
     */
    public MyBonusPointsDescAdapter(Context context, String[] data) {
        super(context, data);
    }

    public MyBonusPointsDescAdapter(Context context, List<String> data) {
        super(context, data);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Entries are used as they are, so an empty string gives an empty row.
        String str = mData.get(position);
        viewHolder.tv_name.setText(str);

    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_integral_desc_list);
    }

    /**
     * The only view it keeps besides the root is tv_name, because the bind method updates nothing
     * else.
     */
    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public TextView tv_name;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            tv_name = rootView.findViewById(R.id.tv_name);
        }
    }
}

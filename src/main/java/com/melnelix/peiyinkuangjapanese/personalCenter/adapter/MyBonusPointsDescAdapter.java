/*
 * Binds a plain list of strings to single-line text rows, one string per row in list order, with
 * no click handling.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;

import java.util.List;

public class MyBonusPointsDescAdapter extends RcvBaseAdapter<String> {


    public MyBonusPointsDescAdapter(Context context, List<String> datas) {
        super(context, datas);

    }
    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        String bean = mData.get(position);

        // The string is shown as given. A null entry leaves the TextView empty, and duplicate
        // strings give duplicate rows.
        viewHolder.nameView.setText(bean);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_integral_desc_list);
    }

    public static class ViewHolder extends BaseViewHolder {

        public TextView nameView;
        public View rootView;

        public ViewHolder(ViewGroup viewGroup, int layoutId) {
            super(viewGroup, layoutId);
        }


        @Override
        public void onInitializeView(final View view) {
            rootView = view;
            // The only view the bind step touches is cached once here.
            nameView = (TextView) rootView.findViewById(R.id.tv_name);

        }
    }
}

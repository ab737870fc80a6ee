/*
 * Shows a selectable list of price options, each a map whose integralPrice is shown as text and
 * whose months count is shown as a validity period. The selection is a single index kept in the
 * adapter. A tap on a row moves that index, redraws the list, and passes the row's price text and
 * index to the registered listener. getSelectedItem reads the row at that index.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;

import callback.OnDubClickListener;

import java.util.List;
import java.util.Map;

public class PendantPriceListAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Index of the highlighted row. As an int field it starts at 0, so the first row shows as
     * selected before any tap.
     */
    private int selectedIndex;
    private OnDubClickListener clickListener;

    public PendantPriceListAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    /**
     * A tap on the already selected row returns at once, so the listener hears only about changes.
     * Otherwise the whole list is redrawn so the old row loses its highlight.
     */
    private void onItemClick(int position, String item, View view) {
        if(position == selectedIndex )
            return;
        selectedIndex = position;
        notifyDataSetChanged();
        if(clickListener != null)
            clickListener.onClick(item, position);
    }

    public Map<String, Object> getSelectedItem() {
        return mData.get(selectedIndex);
    }

    public void setOnItemClickListener(OnDubClickListener l) {
        clickListener = l;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder, int position) {
        ViewHolder holder = (ViewHolder) baseHolder;
        Map<String, Object> map = mData.get(position);
        String integralPrice = map.get("integralPrice")==null? "": map.get("integralPrice").toString();
        // A missing months entry falls back to 1, so the row reads 1个月 (one month).
        int months =map.get("months") == null? 1: (int)map.get("months");
        holder.integralPriceText.setText(integralPrice);
        holder.validityDateText.setText(months + "个月");
        holder.rootView.setSelected(position == selectedIndex);
        holder.rootView.setOnClickListener(view -> onItemClick(position, integralPrice, view));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int typeId) {
        return new ViewHolder(parent, R.layout.item_pendant_price_list);
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public TextView integralPriceText;
        public TextView validityDateText;

        public ViewHolder(ViewGroup rootView, int layoutId) {
            super(rootView, layoutId);
        }

        @Override
        public void onInitializeView(View view) {
            rootView = view;
            integralPriceText = rootView.findViewById(R.id.tv_integral_need);
            validityDateText = rootView.findViewById(R.id.tv_validity_date);

        }
    }
}

/*
 * Lists point packages for purchase in a ListView grid and tracks one chosen package by its
 * position. Each row shows the point count, the price with a "¥" prefix, an optional expiry note
 * and, when the price differs from a non-zero original price, a discount badge in tenths. Tapping
 * an unselected row makes it the chosen one, redraws all rows so only that row is marked selected,
 * and passes its price string to the registered listener. getItemData returns the map for the
 * chosen position, or null when nothing valid is chosen.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.listener.OnBtnClickListener;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

public class IntegralSellListAdapter extends BaseAdapter {
    private List<Map<String, Object>> dataList;
    private LayoutInflater inflater;
    /**
     * Position of the chosen package. -1 means none is chosen.
     */
    private int index = -1;
    private OnBtnClickListener clickListener;


    public IntegralSellListAdapter(List<Map<String, Object>> dataList, Context context) {
        inflater = LayoutInflater.from(context);
        this.dataList = dataList;
        index = -1;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sets the chosen position without redrawing. Callers need to refresh the list for the
     * highlight to move.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returns null when nothing is chosen, when there is no data, or when the stored position
     * falls beyond a shrunken list.
     */
    public Map<String, Object> getItemData() {
        if (index == -1 || dataList == null)
            return null;
        if (index >= dataList.size())
            return null;
        return dataList.get(index);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated once and then reused through the tag, so every field below must be
        // set on every call.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_integral_sell_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //赋值
        Map<String, Object> map = dataList.get(position);
        String integralCount = map.get("integralCount") == null ? "" : map.get("integralCount").toString();
        // A missing price or original price becomes "0". A "0" original price hides the badge
        // below and so avoids dividing by zero.
        String prise = map.get("price") == null ? "0" : map.get("price").toString();
        String originalPrice = map.get("originalPrice") == null ? "0" : map.get("originalPrice").toString();
        String expireDesc = map.get("expireDesc") == null ? "" : map.get("expireDesc").toString();
        if (TextUtils.isEmpty(expireDesc)) {
            holder.tv_expireDesc.setVisibility(View.GONE);
        } else {
            holder.tv_expireDesc.setVisibility(View.VISIBLE);
            holder.tv_expireDesc.setText(expireDesc);
        }
        holder.tv_integral_count.setText(integralCount);
        holder.tv_prise.setText("¥" + prise);

        holder.ll_ll_integral.setSelected(position == index);

        // The comparison is on the strings, so "45" and "45.0" count as different and would still
        // show a badge of 10.
        if (prise.equals(originalPrice) || "0".equals(originalPrice)) {
            holder.tv_vip_discount.setVisibility(View.GONE);
        } else {
            //折扣
            double discount = Double.parseDouble(prise) / Double.parseDouble(originalPrice);
            // Turns the price ratio into tenths. For example, 45 / 60 = 0.75 gives "7.5折". With
            // rounding down, 20 / 30 = 6.666… gives "6.6折".
            discount = discount * 10;
            NumberFormat nf = NumberFormat.getNumberInstance();
            //保留一位小数
            nf.setMaximumFractionDigits(1);
            nf.setRoundingMode(RoundingMode.DOWN);

            holder.tv_vip_discount.setText(nf.format(discount) + "折");
            holder.tv_vip_discount.setVisibility(View.VISIBLE);

        }


        // A tap on the row that is already selected is ignored, so the listener fires only when
        // the choice changes.
        holder.ll_ll_integral.setOnClickListener(v -> {
            if (v.isSelected()) {
                return;
            }
            index = position;
            notifyDataSetChanged();
            if (clickListener != null) {
                // The listener receives the price string of the newly chosen package, not its
                // position.
                clickListener.onClick(prise);
            }

        });

        return convertView;
    }

    public static class ViewHolder {
        public View rootView;
        public TextView tv_vip_discount;
        public TextView tv_integral_count;
        public TextView tv_prise;
        public TextView tv_expireDesc;
        public FrameLayout ll_ll_integral;

        public ViewHolder(View rootView) {
            this.rootView = rootView;

            tv_vip_discount = rootView.findViewById(R.id.tv_vip_discount);
            tv_integral_count = this.rootView.findViewById(R.id.tv_integral_count);
            tv_prise = this.rootView.findViewById(R.id.tv_prise);
            tv_expireDesc = this.rootView.findViewById(R.id.tv_expireDesc);
            ll_ll_integral = this.rootView.findViewById(R.id.ll_ll_integral);
        }


    }


    public void setClickListener(OnBtnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}

/*
 * Fills a ListView with coupon rows from a raw list of maps, keeping each row's looked-up views in
 * a ViewHolder stored in the view's tag. Each row shows the card name with a note on whether it
 * can be combined, the discount price, and formatted begin and end times. The card's use type also
 * picks the colour of the price text. Tapping any row starts the intent returned by
 * WXPayEntryActivity.getJumpIntent, whatever coupon the row shows.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.wxapi.WXPayEntryActivity;

import java.util.List;
import java.util.Map;

public class CouponAdapter extends BaseAdapter {
    private Context context;
    /**
     * This is a raw List; getView casts each element to Map<String, Object>, so an element of any
     * other type fails with a ClassCastException.
     */
    private List list;

    public CouponAdapter(Context context, List list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled view already carries its ViewHolder in its tag, so the findViewById lookups
        // only run when a new row is inflated.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_coupon, null);
            holder.tv_use_way = view.findViewById(R.id.tv_use_way);
            holder.tv_alive_time = view.findViewById(R.id.tv_alive_time);
            holder.tv_deadline = view.findViewById(R.id.tv_deadline);
            holder.tv_price = view.findViewById(R.id.tv_price);
            holder.tv_text = view.findViewById(R.id.tv_text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Map<String, Object> map = (Map<String, Object>) list.get(i);
        String cardName = map.get("cardName") == null ? "" : map.get("cardName").toString();
        String userCardUseType = map.get("cardUseType") == null ? "" : map.get("cardUseType").toString();
        String discountPrice = map.get("discountPrice") == null ? "" : map.get("discountPrice").toString();
        // The cast needs the stored value to be a Long; a missing time becomes -1 and is passed to
        // DateUtil.longToString as is.
        long beginTime = map.get("beginTime") == null ? -1 : (long) map.get("beginTime");
        long endTime = map.get("endTime") == null ? -1 : (long) map.get("endTime");
        // "0" marks a card that cannot be combined, shown in orange, and "1" marks one that can,
        // shown in mainBlue. With any other value the name and colours are not set here, so a
        // recycled row keeps what it showed before.
        if ("0".equals(userCardUseType)) {
            holder.tv_use_way.setText(cardName + "（不可叠加使用）");
            holder.tv_text.setTextColor(GeneralUtils.getColors(R.color.orange_ff7d00));
            holder.tv_price.setTextColor(GeneralUtils.getColors(R.color.orange_ff7d00));
        } else if ("1".equals(userCardUseType)) {
            holder.tv_use_way.setText(cardName + "（可叠加使用）");
            holder.tv_text.setTextColor(GeneralUtils.getColors(R.color.mainBlue));
            holder.tv_price.setTextColor(GeneralUtils.getColors(R.color.mainBlue));
        }

        holder.tv_price.setText(discountPrice);
        holder.tv_alive_time.setText("生效时间：" + DateUtil.longToString(beginTime, "yyyy-MM-dd HH:mm"));
        holder.tv_deadline.setText("过期时间：" + DateUtil.longToString(endTime, "yyyy-MM-dd HH:mm"));

        // A new listener replaces the previous one on every bind. Its target does not depend on
        // the row's data.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(WXPayEntryActivity.getJumpIntent(context));
            }
        });

        return view;
    }

    private static class ViewHolder {
        TextView tv_use_way;
        TextView tv_alive_time;
        TextView tv_deadline;
        TextView tv_price;
        TextView tv_text;
    }
}

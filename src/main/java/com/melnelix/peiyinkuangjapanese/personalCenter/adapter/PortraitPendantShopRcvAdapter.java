/*
 * Shows portrait pendants, each a map with a name, an image path and either a price list or an
 * expiry time, and lets the user select at most one. selectedPosition is -1 when nothing is
 * selected. A tap toggles it, refreshSelection redraws just the old and new rows, and the listener
 * receives the image path with the new position. setShowExpireTime switches the bottom text
 * between a points price and a remaining-time label; it does not redraw, so it applies only to
 * rows bound after the call.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.view.customView.PortraitPendantImageView;

import callback.OnDubClickListener;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PortraitPendantShopRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    private int selectedPosition = -1;
    private OnDubClickListener clickListener;

    private boolean showExpireTime;

    public PortraitPendantShopRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    /**
     * Toggles the selection: tapping the selected row clears it, and tapping another row moves it.
     * For example, with row 2 selected, a tap on row 5 redraws rows 2 and 5 and reports 5. A
     * second tap on row 5 then redraws only row 5 and reports -1.
     */
    private void onItemClick(int position, String item, View view) {
        int lastPosition = selectedPosition;

        if(position == selectedPosition)
            selectedPosition = -1;
        else
            selectedPosition = position;

        refreshSelection(lastPosition);

        if(clickListener != null)
            clickListener.onClick(item, selectedPosition);
    }

    /**
     * Uses per-item change notices instead of a full refresh. A value of -1 on either side is
     * skipped, since it marks no row.
     */
    private void refreshSelection(int lastPosition) {
        if(lastPosition != -1)
            notifyItemChanged(lastPosition);
        if(selectedPosition != -1)
            notifyItemChanged(selectedPosition);
    }

    public Map<String, Object> getSelectedItem() {
        if(selectedPosition == -1)
            return null;
        return mData.get(selectedPosition);
    }

    public void setOnItemClickListener(OnDubClickListener l) {
        clickListener = l;
    }

    /**
     * Sets the selection without telling the listener and redraws every row, because the previous
     * selection is not tracked here. Pass -1 to clear it.
     */
    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    public void setShowExpireTime(boolean val) {
        showExpireTime = val;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder, int position) {
        ViewHolder holder = (ViewHolder) baseHolder;
        Map<String, Object> decoratePropInfo = mData.get(position);

        String propName = decoratePropInfo.get("decoratePropName") == null? "": decoratePropInfo.get("decoratePropName").toString();
        String path = decoratePropInfo.get("decoratePropPath") == null? "": decoratePropInfo.get("decoratePropPath").toString();

        if(showExpireTime) {
            long now = GlobalUtil.getCurrentTime();
            // A missing expireTime is taken as now, so the remaining time is 0 and the row reads
            // 已过期 (expired).
            long expire = decoratePropInfo.get("expireTime") == null ? now: (long) decoratePropInfo.get("expireTime");
            long surviveTime = expire - now;
            if(surviveTime <= 0) {
                holder.priceText.setText("已过期");
            }else {
                // The positive remaining time is turned into whole days by DateUtil.howDay. A
                // count above 0 gives the N天后过期 (expires in N days) label, and 0 gives 即将过期
                // (expiring soon).
                int surviveDay = DateUtil.howDay(surviveTime);
                if(surviveDay > 0)
                    holder.priceText.setText(String.format(Locale.CHINESE, "%d天后过期", surviveDay));
                else
                    holder.priceText.setText("即将过期");
            }
        }else {
            // Only the first price entry is shown. If prices is missing, is not a List, or is
            // empty, priceText is left empty.
            holder.priceText.setText("");
            Object pricesObj = decoratePropInfo.get("prices");
            if(pricesObj instanceof List) {
                List<Map<String, Object>> prices = (List<Map<String, Object>>) pricesObj;
                if(!prices.isEmpty() ) {
                    String integralPrice = "";
                    if(prices.get(0).get("integralPrice") != null) {
                        integralPrice = prices.get(0).get("integralPrice").toString();
                    }
                    // Shows the first entry's integralPrice followed by 积分 (points); a null
                    // integralPrice leaves just 积分.
                    holder.priceText.setText(String.format("%s积分", integralPrice));
                }
            }
        }

        holder.rootView.setSelected(position == selectedPosition);
        holder.nameText.setText(propName);
        // The stored path is appended to a fixed media host, so a missing path produces just the
        // host string.
        GlobalUtil.imageLoadWithNull(holder.pendantImage.getIvPortraitPendant(), "https://media.example" + path);
        // The listener receives the image path, not the price, as its item string.
        holder.rootView.setOnClickListener(view -> onItemClick(position, path, view));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int typeId) {
        return new ViewHolder(parent, R.layout.item_portrait_pendant_list);
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public PortraitPendantImageView pendantImage;
        public FrameLayout pendantContainer;
        public TextView nameText;
        public TextView priceText;

        public ViewHolder(ViewGroup rootView, int layoutId) {
            super(rootView, layoutId);
        }

        @Override
        public void onInitializeView(View view) {
            rootView = view;
            pendantImage = rootView.findViewById(R.id.ppv_head);
            pendantContainer = rootView.findViewById(R.id.fl_portrait_pendant);
            nameText = rootView.findViewById(R.id.tv_pendant_name);
            priceText = rootView.findViewById(R.id.tv_integral_need);

            // The pendant container is made as tall as one third of the screen width.
            int size = ScreenUtils.getScreenWidth() / 3;
            LayoutUtils.setLayoutHeight(pendantContainer, size);

            // The level icon is hidden, and the head picture gets a 2dp white border over a gray
            // oval background. This is done once per holder rather than on every bind.
            pendantImage.getIvLevel().setVisibility(View.GONE);
            pendantImage.getIvHeadPic().setBorderWidthDP(2);
            pendantImage.getIvHeadPic().setBorderColor(Color.parseColor("#FFFFFF"));
            pendantImage.getIvHeadPic().setBackgroundResource(R.drawable.bg_oval_gray_d1d2d8_bolder_white);
        }
    }
}

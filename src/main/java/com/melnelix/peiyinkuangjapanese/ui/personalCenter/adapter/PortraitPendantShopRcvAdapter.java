/*
 * Shows decoration items for a head portrait in a grid and keeps a single selection. Each item is
 * a map, and bind reads its name, image path and either a points price or an expiry time,
 * depending on the isMyPendant flag. The field index holds the selected position, with -1 for
 * none. A tap toggles index and refreshes only the old and new rows through updateItem. It then
 * reports the image path and the new index to the optional listener, and getSelectData reads the
 * same index.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.view.customView.PortraitPendantImageView;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PortraitPendantShopRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Selected adapter position, or -1 when nothing is selected. It is changed by taps and by
     * setIndex.
     */
    private int index = -1;
    /**
     * When true, rows show the time left until expiry instead of a price. It is read at bind time
     * only.
     */
    private boolean isMyPendant;
    private OnItemClickListener2 clickListener2;

    public PortraitPendantShopRcvAdapter(Context context, List<Map<String, Object>> mData) {
        super(context, mData);
    }

    /**
     * 更新item
     */
    private void updateItem(int i) {
        // Refreshes the previously selected row, passed as i, and then the current one. Example:
        // with 2 selected and 5 tapped, rows 2 and 5 rebind. Tapping 5 again gives i=5 and
        // index=-1, so only row 5 rebinds.
        if (i != -1)
            notifyItemChanged(i);
        if (index != -1)
            notifyItemChanged(index);
    }

    public Map<String, Object> getSelectData(){
        // Returns null when no item is selected. Otherwise it returns the live map held at that
        // position.
        if (index == -1) return null;
        return mData.get(index);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder viewHolder, final int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        Map<String, Object> info = mData.get(position);
        String paName = info.get("decoratePropName") == null ? "" : info.get("decoratePropName").toString();
        String paPath = info.get("decoratePropPath") == null ? "" : info.get("decoratePropPath").toString();

        if (isMyPendant) {
            long currTime = GlobalUtil.getCurrentTime();
            // expireTime must be a Long for this cast. A missing value equals the current time,
            // which makes the difference 0 and shows the expired label.
            long validTime = info.get("expireTime") == null ? currTime : (Long) info.get("expireTime");
            long diffMillis = validTime - currTime;
            if (diffMillis <= 0) {
                holder.tv_integral_need.setText("已过期");
            } else {
                // DateUtil.howDay turns the remaining milliseconds into a day count. A positive
                // count shows that many days before expiry, and zero or less shows the
                // expiring-soon label.
                int day = DateUtil.howDay(diffMillis);
                if (day > 0) {
                    holder.tv_integral_need.setText(String.format(Locale.CHINESE, "%d天后过期", day));
                }else {
                    holder.tv_integral_need.setText("即将过期");
                }
            }
        } else {
            // Only the first entry of prices is shown. If prices is not a list or is empty, the
            // label is left empty.
            holder.tv_integral_need.setText("");
            if (info.get("prices") instanceof List) {
                List prices = (List) info.get("prices");
                if (!prices.isEmpty()) {
                    String jiFen = ((Map) prices.get(0)).get("integralPrice") == null ? "" : ((Map) prices.get(0)).get("integralPrice").toString();
                    holder.tv_integral_need.setText(String.format("%s积分", jiFen));
                }
            }
        }

        // The selected state comes only from index, so recycled views never keep a stale
        // highlight.
        holder.rootView.setSelected(position == index);
        holder.tv_pendant_name.setText(paName);
        // The image URL is a fixed host prefix followed by the item's path. A missing path leaves
        // the bare prefix.
        GlobalUtil.imageLoadWithNull(holder.ppv_head.getIvPortraitPendant(), "https://cdn.example" + paPath);

        holder.rootView.setOnClickListener(v -> {
            // Keeps the old selection so updateItem can refresh that row after index changes.
            int i = index;

            // Tapping the selected row clears the selection. Tapping any other row moves the
            // selection there.
            if (position == index) {
                index = -1;
            } else {
                index = position;
            }

            updateItem(i);

            if (clickListener2 != null) {
                // The listener receives the new index, which is -1 after a deselect, so callers
                // can tell a clear from a pick.
                clickListener2.onClick(paPath, index);
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(viewGroup, R.layout.item_portrait_pendant_list);
    }


    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public PortraitPendantImageView ppv_head;
        public FrameLayout fl_portrait_pendant;
        public TextView tv_pendant_name;
        public TextView tv_integral_need;

        public ViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        @Override
        public void onInitializeView(View root) {
            rootView = root;
            ppv_head = rootView.findViewById(R.id.ppv_head);
            fl_portrait_pendant = rootView.findViewById(R.id.fl_portrait_pendant);
            tv_pendant_name = rootView.findViewById(R.id.tv_pendant_name);
            tv_integral_need = rootView.findViewById(R.id.tv_integral_need);

            // Makes the image frame square-ish at a third of the screen width. For example, a 1080
            // px wide screen gives a frame height of 360 px.
            LayoutUtils.setLayoutHeight(fl_portrait_pendant, ScreenUtils.getScreenWidth() / 3);
            // Hides the level badge and gives the head picture a 2dp white border over a gray oval
            // background.
            ppv_head.getIvLevel().setVisibility(View.GONE);
            ppv_head.getIvHeadPic().setBorderWidthDP(2);
            ppv_head.getIvHeadPic().setBorderColor(Color.parseColor("#FFFFFF"));
            ppv_head.getIvHeadPic().setBackgroundResource(R.drawable.bg_oval_gray_d1d2d8_bolder_white);
        }
    }

    public void setClickListener2(OnItemClickListener2 clickListener2) {
        this.clickListener2 = clickListener2;
    }

    public void setIndex(int index){
        this.index = index;
        // Rebinds every row, because the rows that held the old selection are not known here.
        notifyDataSetChanged();
    }

    public void setMyPendant(boolean myPendant) {
        // Sets only the flag, without a refresh. Set it before rows bind, or call setIndex
        // afterwards to redraw.
        isMyPendant = myPendant;
    }
}

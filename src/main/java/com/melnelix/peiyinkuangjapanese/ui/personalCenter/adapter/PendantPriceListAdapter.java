/*
 * Lists pendant price options, each showing an integral price and a validity period in months. One
 * option is selected at index, and the selection is shown through the row's selected state.
 * Tapping another row updates index, redraws the list and then passes the price text and position
 * to the optional listener. The host reads the chosen option's map through getSelectData.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;

import java.util.List;
import java.util.Map;

public class PendantPriceListAdapter extends RcvBaseAdapter<Map<String, Object>>{
    /**
     * Selected position. It defaults to 0, so the first option starts selected.
     */
    private int index;

    private OnItemClickListener2 clickListener2;
    public PendantPriceListAdapter(Context mContext, List<Map<String, Object>> mItems) {
        super(mContext, mItems);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public TextView tv_integral_need;
        public TextView tv_validity_date;

        public ViewHolder(ViewGroup viewGroup, int layoutId) {
            super(viewGroup, layoutId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            tv_integral_need = rootView.findViewById(R.id.tv_integral_need);
            tv_validity_date = rootView.findViewById(R.id.tv_validity_date);
        }
    }

    public void setClickListener2(OnItemClickListener2 clickListener2) {
        this.clickListener2 = clickListener2;
    }
    /**
     * Unlike a tap, this does not redraw the list, so the caller must refresh the adapter for the
     * change to show.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The result is read from mData at index, so index must lie within the current data.
     */
    public Map<String, Object> getSelectData(){
        return mData.get(index);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int i) {
        final ViewHolder viewHolder = (ViewHolder)baseViewHolder;
        final Map<String,Object> mDataMap=mData.get(i);
        String integralPrice = mDataMap.get("integralPrice") == null?"":mDataMap.get("integralPrice").toString();
        // A missing months value shows as "1个月". A stored value must be an Integer for this cast.
        int months = mDataMap.get("months") == null?1:(int)mDataMap.get("months");
        viewHolder.tv_integral_need.setText(integralPrice);
        viewHolder.tv_validity_date.setText(months+"个月");
        viewHolder.rootView.setSelected(i == index);
        viewHolder.rootView.setOnClickListener(view -> {
            // A tap on the row that is already selected is ignored, so the listener only hears
            // about real changes.
            if(i == index){
                return;
            }
            index = i;
            notifyDataSetChanged();
            if(clickListener2 != null){
                clickListener2.onClick(integralPrice,i);
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new PendantPriceListAdapter.ViewHolder(parent, R.layout.item_pendant_price_list);
    }
}

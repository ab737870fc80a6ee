/*
 * Shows points-shop items from untyped maps as an image and a name. Tapping an item does one of
 * two things. If its exchange entry is "0", the item id and description go to the caller's
 * listener for exchange. Otherwise the description, if there is one, is shown in a single-button
 * dialog.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import callback.BedeckSelectListener;

import java.util.List;
import java.util.Map;

public class MyBonusPointsRcvAdapter extends RcvBaseAdapter<Map<String,Object>> {
    /**
     * Set by the host through setListener. Selections are dropped while it is null.
     */
    private BedeckSelectListener listener;
    public MyBonusPointsRcvAdapter(Context context, List<Map<String,Object>> datas) {
        super(context, datas);

    }
    public void setListener(BedeckSelectListener listener){
        this.listener = listener;
    }
    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        Map<String,Object> integralShopBean = mData.get(position);

        // Each missing key becomes an empty string. As a result, an item without
        // "exchangeEntrance" is treated as not exchangeable and falls into the description branch.
        String itemId = integralShopBean.get("itemId")==null?"":integralShopBean.get("itemId").toString();
        String itemName = integralShopBean.get("itemName")==null?"":integralShopBean.get("itemName").toString();
        String itemTitle = integralShopBean.get("itemTitle")==null?"":integralShopBean.get("itemTitle").toString();
        String itemIcon = integralShopBean.get("itemIcon")==null?"":integralShopBean.get("itemIcon").toString();
        String itemDesc = integralShopBean.get("itemDesc")==null?"":integralShopBean.get("itemDesc").toString();
        String itemCount = integralShopBean.get("count")==null?"":integralShopBean.get("count").toString();
        String exchangeEntrance = integralShopBean.get("exchangeEntrance")==null?"":integralShopBean.get("exchangeEntrance").toString();


        // itemIcon is a path relative to a fixed static host.
        GlobalUtil.imageLoad(viewHolder.picView, "https://static.example" + itemIcon);
        viewHolder.nameView.setText(itemName);
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact string "0" routes to the listener. Any other value, including an
                // empty one, shows details instead.
                if ("0".equals(exchangeEntrance)){
                    if (listener != null){
                        // The trailing 0 is passed as a constant; every tap here sends the same
                        // value.
                        listener.onSelect(itemId, itemDesc, 0);
                    }
                }else {
                    // Items with no description do nothing when tapped in this branch.
                    if (!TextUtils.isEmpty(itemDesc)){
                        GeneralUtils.showNewSingleDialog(getContext(), "MyBonusPointsRcvAdapter", "详情说明", itemDesc, "我知道了");

                    }
                }

            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_integral_content_list);
    }

    public static class ViewHolder extends BaseViewHolder {

        public ImageView picView;
        public TextView nameView;
        public View rootView;

        public ViewHolder(ViewGroup viewGroup, int layoutId) {
            super(viewGroup, layoutId);
        }


        @Override
        public void onInitializeView(final View view) {
            rootView = view;
            picView = (ImageView) rootView.findViewById(R.id.iv_pic);
            nameView = (TextView) rootView.findViewById(R.id.tv_name);

        }
    }
}

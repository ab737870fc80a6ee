/*
 * Renders each bonus-point exchange item from a map as an icon and a name; the icon URL is built
 * by appending itemIcon to a fixed base. Tapping a row whose exchangeEntrance is exactly "0"
 * passes itemId and itemDesc to the listener. Tapping any other row opens a one-button detail
 * dialog showing itemDesc, but only when itemDesc is non-empty. Missing map keys become empty
 * strings before any of these checks.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener3;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

/**
 * 积分兑换
 */
public class MyBonusPointsRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Receives taps on exchangeable rows; while it is null, those taps have no effect.
     */
    private OnItemClickListener3 clickListener;

    public MyBonusPointsRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);
        String itemId = map.get("itemId") == null ? "" : map.get("itemId").toString();
        String itemName = map.get("itemName") == null ? "" : map.get("itemName").toString();
        String itemTitle = map.get("itemTitle") == null ? "" : map.get("itemTitle").toString();
        String itemIcon = map.get("itemIcon") == null ? "" : map.get("itemIcon").toString();
        String itemDesc = map.get("itemDesc") == null ? "" : map.get("itemDesc").toString();
        String count = map.get("count") == null ? "" : map.get("count").toString();
        // An absent exchangeEntrance becomes "", which is not "0", so the row is treated as not
        // exchangeable and a tap only shows its description.
        String exchangeEntrance = map.get("exchangeEntrance") == null ? "" : map.get("exchangeEntrance").toString();
        //加载图片
        GlobalUtil.imageLoad(viewHolder.iv_pic, "https://media.example" + itemIcon);
        viewHolder.tv_name.setText(itemName);
        //点击事件
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs at tap time against values captured at bind time, so the tap uses
                // the map data from the last bind.
                if ("0".equals(exchangeEntrance)){
                    if (clickListener != null) {
                        // The third argument is always 0 here; itemId and itemDesc are passed as
                        // strings, empty when the map lacks them.
                        clickListener.onClick(itemId, itemDesc, 0);
                    }
                }else {
                    if (!TextUtils.isEmpty(itemDesc)){
                        // Opens a single-button dialog titled as a detail description, with
                        // itemDesc as the body; an item with no description gives no feedback on
                        // tap.
                        GeneralUtils.showNewSingleDialog(getContext(), "MyBonusPointsRcvAdapter", "详情说明", itemDesc, "我知道了");
                    }
                }
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout and ignores viewType.
        return new ViewHolder(parent, R.layout.item_integral_content_list);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public ImageView iv_pic;
        public TextView tv_name;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            iv_pic = rootView.findViewById(R.id.iv_pic);
            tv_name = rootView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Must be set before the user taps an exchangeable row, or that tap is silently ignored.
     */
    public void setClickListener(OnItemClickListener3 clickListener) {
        this.clickListener = clickListener;
    }
}

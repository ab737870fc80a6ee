/*
 * Binds a list of maps to rows that each show an icon and a description, taken from the map's
 * "icon" and "text" entries. The icon value is appended to a fixed URL prefix and loaded through
 * GlobalUtil.imageLoadNoDefault. A missing entry falls back to an empty string, so a row with no
 * "icon" loads the bare prefix.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

/**
 * 会员特权
 */
public class ComparisonVipAdapter extends RcvBaseAdapter<Map<String, Object>> {


    public ComparisonVipAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder base, int position) {
        ViewHolder holder = (ViewHolder) base;
        Map<String, Object> map = mData.get(position);

        // toString is called on whatever object is stored, so a non-string value is shown in its
        // string form.
        String icon = map.get("icon") == null ? "" : map.get("icon").toString();
        String text = map.get("text") == null ? "" : map.get("text").toString();

        holder.tv_vip_desc.setText(text);

        // The icon value is concatenated straight onto the prefix with no separator added, so it
        // must already carry any leading slash.
        GlobalUtil.imageLoadNoDefault(holder.iv_vip_icon,"https://media.example"+icon);

    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_vip_privileges_list);
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public TextView tv_vip_desc;
        public ImageView iv_vip_icon;

        public ViewHolder(ViewGroup parent, int res) {
            super(parent, res);
        }

        @Override
        public void onInitializeView(View root) {
            this.rootView = root;
            tv_vip_desc = root.findViewById(R.id.tv_vip_desc);
            // rootView was assigned to root one line above, so looking up through either one
            // searches the same view.
            iv_vip_icon = rootView.findViewById(R.id.iv_vip_icon);
        }

    }
}

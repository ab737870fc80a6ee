/*
 * Renders a list of maps as rows, each with an icon and a line of text. The map's "icon" value is
 * appended to a fixed static host URL and loaded into the image view, and its "text" value is
 * shown as the description. Rows have no click handling.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

public class ComparisonVipAdapter extends RcvBaseAdapter<Map<String, Object>> {
    public ComparisonVipAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int p) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(p);
        // A missing key becomes "", so a null icon loads the bare host URL and a null text shows
        // an empty line; any other value is converted with toString, whatever its type.
        String icon = map.get("icon") == null ? "" : map.get("icon").toString();
        String text = map.get("text") == null ? "" : map.get("text").toString();
        viewHolder.descView.setText(text);
        // The icon path is joined directly to the host, so it must carry its own leading slash if
        // the URL needs one.
        GlobalUtil.imageLoadNoDefault(viewHolder.iconView, "https://static.example" + icon);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int type) {
        return new ViewHolder(parent, R.layout.item_vip_privileges_list);
    }


    public static class ViewHolder extends BaseViewHolder {
        public TextView descView;
        public ImageView iconView;
        public View itemView;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View root) {
            this.itemView = root;
            descView = root.findViewById(R.id.tv_vip_desc);
            iconView = itemView.findViewById(R.id.iv_vip_icon);
        }
    }
}

/*
 * Renders points records as rows in one of two styles, fixed at construction by changeType. With
 * 0, the amount shows as a pink gain together with an expiry time. With any other value, it shows
 * as a gray deduction together with the time it was used. The title comes from "businessIden",
 * falling back to "useDesc".
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.List;
import java.util.Map;

public class IntegralDetailRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Set only in the constructor, so one adapter instance always uses a single row style.
     */
    private int changeType = 0;

    public IntegralDetailRcvAdapter(Context context, List<Map<String, Object>> data, int changeType) {
        super(context, data);
        this.changeType = changeType;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int p) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(p);
        // "businessIden" is used when present, otherwise "useDesc", otherwise "".
        String businessIden = map.get("businessIden") == null ? (map.get("useDesc") == null ? "" : map.get("useDesc").toString()) : map.get("businessIden").toString();
        String count = map.get("count") == null ? "" : map.get("count").toString();

        viewHolder.nameView.setText(businessIden);
        if (changeType == 0) {
            // The sign is prefixed to the stored text, so a count of "5" shows "+5" and a missing
            // count shows only "+".
            viewHolder.detailView.setText("+" + count);
            viewHolder.detailView.setTextColor(GeneralUtils.getColors(R.color.mainPink));
            // When present, "expiryTime" must be a Long; when missing, 0 is formatted with the
            // same pattern like any other value.
            long time = map.get("expiryTime") == null ? 0 : ((long) map.get("expiryTime"));
            viewHolder.timeView.setText("有效期至：" + DateUtil.longToString(time, "yyyy-MM-dd HH:mm"));
        } else {
            viewHolder.detailView.setText("-" + count);
            viewHolder.detailView.setTextColor(GeneralUtils.getColors(R.color.black_818597));
            // The deduction style reads "createTime" instead, with the same Long requirement and
            // the same fallback to 0.
            long time = map.get("createTime") == null ? 0 : ((long) map.get("createTime"));
            viewHolder.timeView.setText("使用时间：" + DateUtil.longToString(time, "yyyy-MM-dd HH:mm"));
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int type) {
        return new ViewHolder(parent, R.layout.item_integral_detail);
    }


    public static class ViewHolder extends BaseViewHolder {
        public TextView nameView;
        public TextView timeView;
        public TextView detailView;
        public View itemView;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View root) {
            itemView = root;
            nameView = itemView.findViewById(R.id.tv_name);
            timeView = itemView.findViewById(R.id.tv_time);
            detailView = itemView.findViewById(R.id.tv_detail);
        }
    }
}

/*
 * Binds point-history records, stored as maps, into list rows. A type chosen at construction
 * decides whether each row reads as a gain or as a spend. The name falls back from businessIden to
 * useDesc to an empty string. Gains show "+count" in the main pink colour with an expiry time, and
 * spends show "-count" in grey with the time of use. Both times are formatted as yyyy-MM-dd HH:mm.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.List;
import java.util.Map;

/**
 * 积分详情RcvAdapter
 */
public class IntegralDetailRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    /**
     * 0 selects the gain layout of each row. Any other value selects the spend layout. It is fixed
     * for the adapter's lifetime.
     */
    private int type = 0;


    /**
     * @param type 0:展示 增长信息  其他 展示消费信息
     */
    public IntegralDetailRcvAdapter(Context context, List<Map<String, Object>> mData, int type) {
        super(context, mData);
        this.type = type;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_integral_detail);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);
        // Prefers businessIden, then useDesc, so one adapter can label both kinds of record.
        String businessIden = map.get("businessIden") == null ? map.get("useDesc") == null ? "" : map.get("useDesc").toString() : map.get("businessIden").toString();
        String count = map.get("count") == null ? "" : map.get("count").toString();

        viewHolder.tv_name.setText(businessIden);

        if (type == 0) {
            viewHolder.tv_detail.setText("+" + count);
            viewHolder.tv_detail.setTextColor(GeneralUtils.getColors(R.color.mainPink));

            // A missing expiryTime is passed as 0, so the row still shows a formatted time rather
            // than being left blank.
            long expiryTime = map.get("expiryTime") == null ? 0 : (long) map.get("expiryTime");
            viewHolder.tv_time.setText("有效期至：" + DateUtil.longToString(expiryTime, "yyyy-MM-dd HH:mm"));
        } else {
            viewHolder.tv_detail.setText("-" + count);
            viewHolder.tv_detail.setTextColor(GeneralUtils.getColors(R.color.black_818597));

            // A missing createTime likewise becomes 0 before formatting.
            long createTime = map.get("createTime") == null ? 0 : (long) map.get("createTime");
            viewHolder.tv_time.setText("使用时间：" + DateUtil.longToString(createTime, "yyyy-MM-dd HH:mm"));
        }
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;

        public TextView tv_name;
        public TextView tv_time;
        public TextView tv_detail;

        public ViewHolder(ViewGroup itemView, int id) {
            super(itemView, id);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;

            tv_name = rootView.findViewById(R.id.tv_name);
            tv_time = this.rootView.findViewById(R.id.tv_time);
            tv_detail = this.rootView.findViewById(R.id.tv_detail);

        }

    }


}

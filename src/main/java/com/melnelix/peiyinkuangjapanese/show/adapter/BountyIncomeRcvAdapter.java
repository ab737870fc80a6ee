/*
 * Shows bounty income records, one row per map: the record detail, whether a system or a user made
 * the change, a signed amount in yuan coloured by direction, and the creation time.
 * onCreateBaseViewHolder inflates item_bounty_income into a ViewHolder that caches its four text
 * views, and onBindBaseViewHolder reads each row from mData and writes those views.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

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

public class BountyIncomeRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public BountyIncomeRcvAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_bounty_income);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder mViewHolder = (ViewHolder) holder;
        Map map = mData.get(position);

        String detail = map.get("recordDetail") == null ? "" : map.get("recordDetail").toString();
        // When actionType or changeType is missing it defaults to "0", so such a row shows as a
        // system operation and as income.
        String actionType = map.get("actionType") == null ? "0" : map.get("actionType").toString();
        String changeType = map.get("changeType") == null ? "0" : map.get("changeType").toString();
        // createTime and amount are cast straight from the map value, so they have to be a boxed
        // Long and a boxed Double; a null value becomes 0 instead.
        long createTime = map.get("createTime") == null ? 0L : (long) map.get("createTime");
        double amount = map.get("amount") == null ? 0D : (double) map.get("amount");

        mViewHolder.detail.setText(detail);
        mViewHolder.user.setText("0".equals(actionType) ? "系统操作" : "用户操作");

        // changeType "0" is a credit, shown as "+amount元" in mainBlue; any other value is a debit,
        // shown with a minus in red. For an amount of 5.0 the text is "+5.0元", because the double
        // is joined to the string as it is.
        if ("0".equals(changeType)) {
            mViewHolder.state.setText("+" + amount + "元");
            mViewHolder.state.setTextColor(GeneralUtils.getColors(R.color.mainBlue));
        } else {
            mViewHolder.state.setText("-" + amount + "元");
            mViewHolder.state.setTextColor(GeneralUtils.getColors(R.color.red_ff4954));
        }
        // The time uses a two-digit year, and a missing createTime is formatted as the value 0.
        mViewHolder.time.setText(DateUtil.longToString(createTime, "yy-MM-dd HH:mm"));
    }

    public static class ViewHolder extends BaseViewHolder {

        public View itemView;

        //赏金来源
        public TextView detail;
        //明细时间
        public TextView time;
        //明细用户
        public TextView user;
        //赏金金额
        public TextView state;

        public ViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.itemView = itemView;
            detail = itemView.findViewById(R.id.tv_desc);
            time = this.itemView.findViewById(R.id.tv_time);
            user = this.itemView.findViewById(R.id.tv_user);
            state = this.itemView.findViewById(R.id.tv_state);
        }
    }
}

/*
 * Lists bounty income records, one map row per line. Each row shows a detail text, whether the
 * change came from the system or a user, a signed amount and a short timestamp. The change type
 * picks both the sign and the colour of the amount. Missing types default to "0".
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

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

public class BountyIncomeRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public BountyIncomeRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_bounty_income);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);

        String recordDetail = map.get("recordDetail") == null ? "" : map.get("recordDetail").toString();
        // Defaulting to "0" means a record with no action type is labelled as a system operation.
        String actionType = map.get("actionType") == null ? "0" : map.get("actionType").toString();
        // Defaulting to "0" means a record with no change type is shown as a credit.
        String changeType = map.get("changeType") == null ? "0" : map.get("changeType").toString();
        // The stored value must be a Long for this cast. A missing time becomes 0, the epoch.
        long createTime = map.get("createTime") == null ? 0 : (Long) map.get("createTime");
        // The stored value must be a Double. A missing amount becomes 0, shown as "0.0".
        double amount = map.get("amount") == null ? 0 : (Double) map.get("amount");
        viewHolder.tv_desc.setText(recordDetail);
        viewHolder.tv_user.setText("0".equals(actionType) ? "系统操作" : "用户操作");
        // Change type "0" is a credit shown with a plus sign in the main blue. Any other value,
        // including an unknown one, is a debit shown with a minus sign in red. For example, an
        // amount of 12.5 reads "+12.5元", and 10.0 reads "+10.0元" because Double's text form keeps
        // the ".0".
        if ("0".equals(changeType)) {
            viewHolder.tv_state.setText("+" + amount + "元");
            viewHolder.tv_state.setTextColor(GeneralUtils.getColors(R.color.mainBlue));
        } else {
            viewHolder.tv_state.setText("-" + amount + "元");
            viewHolder.tv_state.setTextColor(GeneralUtils.getColors(R.color.red_ff4954));
        }
        // A two-digit year keeps the time column short, e.g. "24-03-05 14:30".
        viewHolder.tv_time.setText(DateUtil.longToString(createTime, "yy-MM-dd HH:mm"));
    }


    public static class ViewHolder extends BaseViewHolder {
        public View rootView;

        public TextView tv_desc;
        public TextView tv_time;
        public TextView tv_user;
        public TextView tv_state;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            tv_desc = rootView.findViewById(R.id.tv_desc);
            tv_time = rootView.findViewById(R.id.tv_time);
            tv_user = rootView.findViewById(R.id.tv_user);
            tv_state = rootView.findViewById(R.id.tv_state);

        }
    }
}

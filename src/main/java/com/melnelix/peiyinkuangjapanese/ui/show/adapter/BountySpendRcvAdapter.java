/*
 * Lists withdrawal records, one map row per line. Each row shows the payout channel icon and
 * label, the time, a status and either the amount or a prompt. The pay form picks the channel, and
 * the pay status picks the status text, amount text and colour. The row click listener is set on
 * every bind and only acts for failed withdrawals, which show the failure code in a dialog.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.List;
import java.util.Map;

public class BountySpendRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public BountySpendRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_bounty_spend);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);

        // A missing pay form defaults to "1", which falls into the else branch below, as does any
        // value other than "2".
        String payForm = map.get("payForm") == null ? "1" : map.get("payForm").toString();
        // A missing status becomes an empty string, so it is treated as still in progress.
        String payStatus = map.get("payStatus") == null ? "" : map.get("payStatus").toString();
        String failCode = map.get("failCode") == null ? "" : map.get("failCode").toString();
        // The cast requires a Long and the one below a Double. Missing values become 0.
        long createTime = map.get("createTime") == null ? 0 : (Long) map.get("createTime");
        double cashFee = map.get("cashFee") == null ? 0 : (Double) map.get("cashFee");

        if ("2".equals(payForm)) {
            viewHolder.iv_pay_form.setImageResource(R.mipmap.icon_pay_wx);
            viewHolder.tv_detail.setText("提现至微信");
        } else {
            viewHolder.iv_pay_form.setImageResource(R.mipmap.icon_pay_ali);
            viewHolder.tv_detail.setText("提现至支付宝");
        }
        viewHolder.tv_time.setText(DateUtil.longToString(createTime, "yyyy-MM-dd HH:mm"));
        // Status "0" is completed, "1" is failed, and any other value is pending. Completed and
        // pending rows both show the amount in red, e.g. a cashFee of 50.0 reads "-50.0元". A
        // failed row shows a blue prompt in place of the amount.
        if ("0".equals(payStatus)) {
            viewHolder.tv_state.setText("已到帐");
            viewHolder.tv_price.setText("-" + cashFee + "元");
            viewHolder.tv_price.setTextColor(GeneralUtils.getColors(R.color.red_ff4954));
        } else if ("1".equals(payStatus)) {
            viewHolder.tv_state.setText("提现失败");
            viewHolder.tv_price.setText("查看详情");
            viewHolder.tv_price.setTextColor(GeneralUtils.getColors(R.color.mainBlue));
        } else {
            viewHolder.tv_state.setText("提现中");
            viewHolder.tv_price.setText("-" + cashFee + "元");
            viewHolder.tv_price.setTextColor(GeneralUtils.getColors(R.color.red_ff4954));
        }
        // The listener is replaced on every bind, so a recycled row always tests the status of the
        // record it currently shows. Rows that are not failed do nothing when tapped.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(payStatus)) {
                    //提现失败，点击查看详情
                    GeneralUtils.showSingleDialog(getContext(), failCode);
                }
            }
        });
    }


    public static class ViewHolder extends BaseViewHolder {
        public View rootView;

        public ImageView iv_pay_form;
        public TextView tv_detail;
        public TextView tv_price;
        public TextView tv_time;
        public TextView tv_state;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            iv_pay_form = rootView.findViewById(R.id.iv_pay_form);
            tv_detail = rootView.findViewById(R.id.tv_detail);
            tv_state = rootView.findViewById(R.id.tv_state);
            tv_time = rootView.findViewById(R.id.tv_time);
            tv_price = rootView.findViewById(R.id.tv_price);

        }
    }
}

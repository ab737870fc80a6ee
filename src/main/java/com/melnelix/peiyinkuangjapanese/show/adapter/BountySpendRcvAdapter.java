/*
 * Shows withdrawal records. Each row has an icon and title for the payout channel, the time, a
 * status label, and either the withdrawn amount or a prompt to see details. onCreateBaseViewHolder
 * inflates item_bounty_spend into a ViewHolder that caches five views. onBindBaseViewHolder
 * chooses the icon, texts and colours from the row's payForm, payStatus, failCode, createTime and
 * cashFee. Tapping a failed record opens a single dialog that shows its failCode text.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.List;
import java.util.Map;

public class BountySpendRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    public BountySpendRcvAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_bounty_spend);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder mViewHolder = (ViewHolder) holder;
        Map map = mData.get(position);

        // payForm defaults to "1", so a row without it is shown as an Alipay withdrawal; only "2"
        // selects WeChat.
        String payForm = map.get("payForm") == null ? "1" : map.get("payForm").toString();
        String status = map.get("payStatus") == null ? "" : map.get("payStatus").toString();
        String reason = map.get("failCode") == null ? "" : map.get("failCode").toString();
        long createTime = map.get("createTime") == null ? 0L : (long) map.get("createTime");
        // cashFee and createTime are cast directly, so the map has to hold a boxed Double and a
        // boxed Long; null falls back to 0.
        double cashFee = map.get("cashFee") == null ? 0D : (double) map.get("cashFee");

        if ("2".equals(payForm)) {
            mViewHolder.payIcon.setImageResource(R.mipmap.icon_pay_wx);
            mViewHolder.title.setText("提现至微信");
        } else {
            mViewHolder.payIcon.setImageResource(R.mipmap.icon_pay_ali);
            mViewHolder.title.setText("提现至支付宝");
        }

        mViewHolder.time.setText(DateUtil.longToString(createTime, "yyyy-MM-dd HH:mm"));

        // payStatus "0" shows as credited. "1" shows as failed, with the amount replaced by a blue
        // prompt to view details. Any other value, including a missing status (empty string),
        // shows as in progress with the amount in red.
        if ("0".equals(status)) {
            mViewHolder.state.setText("已到帐");
            mViewHolder.price.setText("-" + cashFee + "元");
            mViewHolder.price.setTextColor(GeneralUtils.getColors(R.color.red_ff4954));
        } else if ("1".equals(status)) {
            mViewHolder.state.setText("提现失败");
            mViewHolder.price.setText("查看详情");
            mViewHolder.price.setTextColor(GeneralUtils.getColors(R.color.mainBlue));
        } else {
            mViewHolder.state.setText("提现中");
            mViewHolder.price.setText("-" + cashFee + "元");
            mViewHolder.price.setTextColor(GeneralUtils.getColors(R.color.red_ff4954));
        }
        // The listener is replaced on every bind, so a recycled holder reacts according to its
        // current row. It acts only when this row's status is "1", and then shows failCode, which
        // is empty if the row has none.
        mViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(status)) {
                    GeneralUtils.showSingleDialog(getContext(), reason);
                }
            }
        });
    }

    public static class ViewHolder extends BaseViewHolder {

        public View itemView;

        //支付类型图标
        public ImageView payIcon;
        //标题
        public TextView title;
        //提现状态
        public TextView state;
        //提现时间
        public TextView time;
        //提现金额
        public TextView price;

        public ViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        @Override
        public void onInitializeView(View view) {
            this.itemView = view;
            payIcon = itemView.findViewById(R.id.iv_pay_form);
            title = itemView.findViewById(R.id.tv_detail);
            state = itemView.findViewById(R.id.tv_state);
            time = itemView.findViewById(R.id.tv_time);
            price = itemView.findViewById(R.id.tv_price);

        }
    }
}

/*
 * Renders pendant exchange history rows from maps. Each row shows a purpose tag (self-use or
 * gift), the prop name and the exchange time formatted as "yyyy.MM.dd HH:mm". When the record has
 * a recipient number, the row also shows the recipient and an optional remark. Whether the
 * recipient lines appear depends only on giveUserNo and not on recordType.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

public class PendantExchangeRecordAdapter extends RcvBaseAdapter<Map<String, Object>>{

    public PendantExchangeRecordAdapter(Context mContext, List<Map<String, Object>> mItems) {
        super(mContext, mItems);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public TextView tv_purpose;
        public TextView tv_pendant_name;
        public TextView tv_exchange_time;
        public TextView tv_give_user;
        public TextView tv_give_remark;

        public ViewHolder(ViewGroup viewGroup, int layoutId) {
            super(viewGroup, layoutId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            tv_purpose = rootView.findViewById(R.id.tv_purpose);
            tv_pendant_name = this.rootView.findViewById(R.id.tv_pendant_name);
            tv_exchange_time = this.rootView.findViewById(R.id.tv_exchange_time);
            tv_give_user = this.rootView.findViewById(R.id.tv_give_user);
            tv_give_remark = this.rootView.findViewById(R.id.tv_give_remark);
        }
    }
    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int i) {
        final ViewHolder viewHolder = (ViewHolder)baseViewHolder;
        final Map<String,Object> mDataMap=mData.get(i);
        // A missing recordType defaults to "0" and shows the self-use tag. Any other value is
        // labelled as a gift.
        String recordType = mDataMap.get("recordType") == null?"0":mDataMap.get("recordType").toString();
        String decoratePropName = mDataMap.get("decoratePropName") == null?"":mDataMap.get("decoratePropName").toString();
        String giveUserNo = mDataMap.get("giveUserNo") == null?"":mDataMap.get("giveUserNo").toString();
        // A missing createTime shows the current time instead. A stored value must be a boxed Long
        // to unbox through this cast.
        long createTime = mDataMap.get("createTime") == null?GlobalUtil.getCurrentTime():(long)mDataMap.get("createTime");
        if("0".equals(recordType)){
            viewHolder.tv_purpose.setText("自用");
            viewHolder.tv_purpose.setBackgroundResource(R.drawable.bg_radius5_mainblue);
        }else{
            viewHolder.tv_purpose.setText("赠送");
            viewHolder.tv_purpose.setBackgroundResource(R.drawable.bg_radius5_orange_ff7d00);
        }
        viewHolder.tv_pendant_name.setText(decoratePropName);
        viewHolder.tv_exchange_time.setText(String.format("兑换时间：%s", DateUtil.long2Str(createTime, "yyyy.MM.dd HH:mm")));
        // Recipient details depend on giveUserNo alone, so a gift-type record without a number
        // shows no recipient line.
        if(!TextUtils.isEmpty(giveUserNo)){
            String giveUserName = mDataMap.get("giveUserName") == null?"":mDataMap.get("giveUserName").toString();
            // For example, a name of "A" and a number of "123" render as 赠送给：A（123）. A missing
            // name leaves the text before the bracket empty.
            viewHolder.tv_give_user.setText(String.format("赠送给：%s（%s）", giveUserName, giveUserNo));
            String giveRemark = mDataMap.get("giveRemark") == null?"":mDataMap.get("giveRemark").toString();
            if (TextUtils.isEmpty(giveRemark)) {
                // The remark is hidden when empty so that a recycled row does not show the remark
                // of an earlier record.
                viewHolder.tv_give_remark.setVisibility(View.GONE);
            } else {
                viewHolder.tv_give_remark.setVisibility(View.VISIBLE);
                viewHolder.tv_give_remark.setText(giveRemark);
            }
            viewHolder.tv_give_user.setVisibility(View.VISIBLE);
        }else{
            // Both recipient views are hidden explicitly because a recycled holder may have left
            // them visible.
            viewHolder.tv_give_remark.setVisibility(View.GONE);
            viewHolder.tv_give_user.setVisibility(View.GONE);
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_pendant_exchange_record_list);
    }
}

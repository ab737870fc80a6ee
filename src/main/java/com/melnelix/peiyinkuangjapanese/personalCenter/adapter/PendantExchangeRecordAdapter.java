/*
 * Lists the user's pendant exchange records and marks each one as kept for self or given away. The
 * recipient line and optional remark appear only when the record has a recipient number, and each
 * branch sets every view's visibility so recycled rows stay correct.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

/**
 * 说明：兑换记录Adapter
 */
public class PendantExchangeRecordAdapter extends RcvBaseAdapter<Map<String, Object>> {
    public PendantExchangeRecordAdapter( Context context,  List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public void onBindBaseViewHolder( BaseViewHolder baseViewHolder, int i) {
        ViewHolder viewHolder = (ViewHolder) baseViewHolder;
        Map<String, Object> objectMap = mData.get(i);

        // A missing recordType defaults to "0", which is shown as kept for self.
        String giveType = objectMap.get("recordType") == null ? "0" : objectMap.get("recordType").toString();
        String pendantName = objectMap.get("decoratePropName") == null ? "" : objectMap.get("decoratePropName").toString();
        String userNo = objectMap.get("giveUserNo") == null ? "" : objectMap.get("giveUserNo").toString();
        // A missing createTime falls back to the current time, so such a record shows as exchanged
        // now; a present value must be a Long.
        long exchangeTime = objectMap.get("createTime") == null ? GlobalUtil.getCurrentTime() : (long) objectMap.get("createTime");
        // Only "0" means self use; every other value, including unknown ones, is labelled and
        // colored as a gift.
        if ("0".equals(giveType)) {
            viewHolder.purposeView.setText("自用");
            viewHolder.purposeView.setBackgroundResource(R.drawable.bg_radius5_mainblue);
        } else {
            viewHolder.purposeView.setText("赠送");
            viewHolder.purposeView.setBackgroundResource(R.drawable.bg_radius5_orange_ff7d00);
        }
        viewHolder.pendantNameView.setText(pendantName);
        // Example: with the pattern "yyyy.MM.dd HH:mm", the line reads the fixed label followed by
        // a value such as "2020.01.05 09:30".
        viewHolder.exchangeTimeView.setText(String.format("兑换时间：%s", DateUtil.long2Str(exchangeTime, "yyyy.MM.dd HH:mm")));
        // The recipient section depends on giveUserNo, not on recordType, so a gift record without
        // a number shows no recipient.
        if (!TextUtils.isEmpty(userNo)) {
            String nickName = objectMap.get("giveUserName") == null ? "" : objectMap.get("giveUserName").toString();
            // Shows the recipient as name followed by number in full-width parentheses; a missing
            // name leaves the parentheses with only the number.
            viewHolder.giveUserView.setText(String.format("赠送给：%s（%s）", nickName, userNo));
            String giveRemark = objectMap.get("giveRemark") == null ? "" : objectMap.get("giveRemark").toString();
            // The remark row is hidden when the remark is empty, so no blank line takes up space.
            if (TextUtils.isEmpty(giveRemark)) {
                viewHolder.giveRemarkView.setVisibility(View.GONE);
            } else {
                viewHolder.giveRemarkView.setVisibility(View.VISIBLE);
                viewHolder.giveRemarkView.setText(giveRemark);
            }
            viewHolder.giveUserView.setVisibility(View.VISIBLE);
        } else {
            // Both lines are hidden explicitly because a recycled view may still show the previous
            // record's recipient.
            viewHolder.giveRemarkView.setVisibility(View.GONE);
            viewHolder.giveUserView.setVisibility(View.GONE);
        }

    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(viewGroup, R.layout.item_pendant_exchange_record_list);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public TextView purposeView;
        public TextView pendantNameView;
        public TextView exchangeTimeView;
        public TextView giveUserView;
        public TextView giveRemarkView;

        public ViewHolder(ViewGroup viewGroup, int layoutId) {
            super(viewGroup, layoutId);
        }

        @Override
        public void onInitializeView(View view) {
            // Looks up the row's views once when the holder is created, so binding only sets their
            // content.
            rootView = view;
            purposeView = view.findViewById(R.id.tv_purpose);
            pendantNameView = rootView.findViewById(R.id.tv_pendant_name);
            exchangeTimeView = rootView.findViewById(R.id.tv_exchange_time);
            giveUserView = rootView.findViewById(R.id.tv_give_user);
            giveRemarkView = rootView.findViewById(R.id.tv_give_remark);
        }
    }

}

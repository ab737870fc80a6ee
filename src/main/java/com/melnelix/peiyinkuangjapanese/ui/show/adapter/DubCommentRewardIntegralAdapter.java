/*
 * Presents reward point amounts as a single-choice list whose selection starts at the first row. A
 * tap on another row moves selectIndex and redraws every row so only that row is marked selected.
 * getIntegralCount then reads the count of the selected row.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseTextViewHolder;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;

import java.util.List;
import java.util.Map;

public class DubCommentRewardIntegralAdapter extends RcvBaseAdapter<Map<String, Object>> {

    private int selectIndex = 0;


    public DubCommentRewardIntegralAdapter(Context context, List<Map<String, Object>> mData) {
        super(context, mData);
    }

    public String getIntegralCount() {
        Map<String, Object> stringObjectMap = mData.get(selectIndex);
        // Requires at least one row; a selected row with no count yields "10". With counts 10, 20
        // and 50 and the third row tapped, this returns "50".
        return (stringObjectMap.get("count") == null) ? "10" : stringObjectMap.get("count").toString();
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        BaseTextViewHolder holder1 = (BaseTextViewHolder) holder;
        Map<String, Object> stringObjectMap = mData.get(position);
        String count = (stringObjectMap.get("count") == null) ? "" : stringObjectMap.get("count").toString();
        holder1.tv_text.setText(count);

        // Selected state is set on every bind, which lets a recycled view drop an old highlight.
        holder1.rootView.setSelected(selectIndex == position);

        holder1.rootView.setOnClickListener(view -> {
            // Tapping the already selected row skips a needless full refresh.
            if (position == selectIndex) return;
            selectIndex = position;
            notifyDataSetChanged();
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseTextViewHolder(parent, R.layout.item_reward_integral_select);
    }
}

/*
 * Offers a single-choice list of reward point amounts, each row showing its map's count value.
 * selectedPosition starts at the first row. A tap on another row moves it and rebinds every row so
 * that only that row's root view is selected, and getSelectedCount reads the chosen amount.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseTextViewHolder;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;

import java.util.List;
import java.util.Map;

/**
* <p>描述：配音评论打赏积分RcviewAdapter</p>
*/
public class DubCommentRewardIntegralAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * 当前选中的item
     */
    private int selectedPosition = 0;

    /**
     * 创建配音评论打赏积分RcviewAdapter
     */
    public DubCommentRewardIntegralAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, final int position) {

        BaseTextViewHolder viewHolder = (BaseTextViewHolder) holder;

        Map<String, Object> map = mData.get(position);

        final String count = map.get("count") == null ? "" : map.get("count").toString();

        viewHolder.textView.setText(count);
        // Selection is drawn through the root view's selected state, so the row layout's selector
        // decides how it looks.
        viewHolder.rootView.setSelected(selectedPosition == position);
        viewHolder.rootView.setOnClickListener((v) -> selectPosition(position, v));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseTextViewHolder(parent, R.layout.item_reward_integral_select);
    }

    /**
     * 选择指定位置的积分单击事件
     * @param position 当前位置
     */
    private void selectPosition(int position, View v) {
        // Tapping the row that is already selected does nothing, which avoids a needless refresh.
        if (position == selectedPosition) return;

        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * 获取选择的打赏积分
     */
    public String getSelectedCount() {
        // The data must hold the selected index, e.g. at least one entry for the initial 0; an
        // entry without a count yields 10.
        Map<String, Object> map = mData.get(selectedPosition);
        return map.get("count") == null ? "10" : map.get("count").toString();
    }
}

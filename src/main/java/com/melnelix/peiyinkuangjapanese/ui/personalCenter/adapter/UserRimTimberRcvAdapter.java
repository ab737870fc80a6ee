/*
 * Shows each item map as a single gray text row. The text joins the item's timber name and ratio
 * with a space, using a shared one-text holder.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseTextViewHolder;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;

import java.util.List;
import java.util.Map;

public class UserRimTimberRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public UserRimTimberRcvAdapter(Context context, List<Map<String, Object>> mData) {
        super(context, mData);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder viewHolder, int position) {
        BaseTextViewHolder holder = (BaseTextViewHolder) viewHolder;
        Map<String, Object> info = mData.get(position);

        String timber = info.get("timberName") == null ? "" : info.get("timberName").toString();
        String ratio = info.get("ratio") == null ? "" : info.get("ratio").toString();
        // Missing values become empty strings. For example, "A" with "30%" shows "A 30%", and a
        // map with neither shows a single space.
        holder.tv_text.setText(String.format("%s %s", timber, ratio));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int i) {
        return new BaseTextViewHolder(viewGroup, R.layout.item_textview_34height_gray);
    }
}

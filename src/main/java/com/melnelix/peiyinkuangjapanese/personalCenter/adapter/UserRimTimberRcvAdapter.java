/*
 * Shows each map in the data list as one gray text row holding its "timberName" and "ratio" values
 * joined by a space; the base adapter supplies the list as mData and calls the create and bind
 * methods below.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseTextViewHolder;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;

import java.util.List;
import java.util.Map;

public class UserRimTimberRcvAdapter extends RcvBaseAdapter<Map<String,Object>> {

    public UserRimTimberRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        BaseTextViewHolder viewHolder = (BaseTextViewHolder) holder;
        Map<String,Object> map = mData.get(position);
        // A missing key becomes an empty string instead of the text "null", so a map with only
        // timberName "Alto" renders as "Alto " with a trailing space.
        String timberName = map.get("timberName")==null?"":map.get("timberName").toString();
        String str2 = map.get("ratio")==null?"":map.get("ratio").toString();
        viewHolder.textView.setText(String.format("%s %s", timberName, str2));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new BaseTextViewHolder(parent,R.layout.item_textview_34height_gray);
    }
}

/*
 * Shows each label record as a tappable text item built from its "labelName", with a custom-label
 * icon on the left only when "labelId" is "3". A tap hands the label name to the listener given
 * through setClickListener. The listener is read when the tap happens, so it can be set or
 * replaced after the items are bound.
 */
package com.melnelix.peiyinkuangjapanese.ui.dynamic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.listener.OnClickListener;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.List;
import java.util.Map;

public class DynamicLabelAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Optional. While it is null, taps on labels do nothing.
     */
    private OnClickListener clickListener;

    public DynamicLabelAdapter(Context context, List<Map<String, Object>> mData) {
        super(context, mData);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // The cast relies on every holder coming from onCreateBaseViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);
        String labelName = "";
        if (map.get("labelName") != null) labelName = map.get("labelName").toString();
        String labelId = "";
        if (map.get("labelId") != null) labelId = map.get("labelId").toString();
        if ("3".equals(labelId)) {
            GeneralUtils.drawableLeft(viewHolder.tv_caprice, R.mipmap.icon_dynamic_label_custom);
        } else {
            // The icon is cleared explicitly because a recycled view may still show the icon from
            // an earlier label whose id was "3".
            GeneralUtils.drawableLeft(viewHolder.tv_caprice, null);
        }
        viewHolder.tv_caprice.setText(labelName);
        // The lambda needs an effectively final copy, because labelName is reassigned above.
        String finalLabelName = labelName;
        viewHolder.tv_caprice.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.click(finalLabelName);
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new DynamicLabelAdapter.ViewHolder(parent, R.layout.item_dynamic_label_list);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public TextView tv_caprice;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View view) {
            rootView = view;
            tv_caprice = rootView.findViewById(R.id.tv_caprice);
        }
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}

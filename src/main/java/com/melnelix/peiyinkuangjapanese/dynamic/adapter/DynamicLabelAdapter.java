/*
 * Renders label chips from maps holding labelName and labelId. A chip whose labelId is the string
 * "3" gets the icon_dynamic_label_custom drawable on its left. Tapping a chip sends its name to
 * the label listener, if one is set.
 */
package com.melnelix.peiyinkuangjapanese.dynamic.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.Map;

import callback.OnLabelClickListener;

/**
 * 动态标签适配器
 */
public class DynamicLabelAdapter extends RcvBaseAdapter<Map<String, Object>> {
    /**
     * Receives the tapped label's name; while it is null, taps do nothing.
     */
    private OnLabelClickListener labelClickListener;

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int index) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> obj = mData.get(index);
        // Absent fields become empty strings, so the chip shows no text and never matches "3".
        String label = obj.get("labelName") == null ? "" : obj.get("labelName").toString();
        String id = obj.get("labelId") == null ? "" : obj.get("labelId").toString();
        if ("3".equals(id)){
            GeneralUtils.drawableLeft(viewHolder.labelText, R.mipmap.icon_dynamic_label_custom);
        }else {
            // The icon is cleared for other ids because a recycled TextView may still carry it
            // from an earlier row.
            GeneralUtils.drawableLeft(viewHolder.labelText, null);
        }
        viewHolder.labelText.setText(label);
        // The click passes only the label name, not its id.
        viewHolder.labelText.setOnClickListener(v -> onLabelClick(label,v));
    }

    private void onLabelClick(String label,View view) {
        if(labelClickListener != null){
            labelClickListener.onLabelClick(label);
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_dynamic_label_list);
    }

    /**
     * Protected, so instances come from subclasses or this package; null is passed as the base's
     * only argument.
     */
    protected DynamicLabelAdapter() {
        super(null);
    }




    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
       public TextView labelText ;
        public ViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            // The chip's text and click target is the tv_caprice view.
            labelText = itemView.findViewById(R.id.tv_caprice);
        }
    }
}

/*
 * Shows a list of rule strings in bordered text views, each drawn in one color passed to the
 * constructor for both its text and its border stroke.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.view.customView.BorderTextView;

import java.util.List;

public class UserOptimumRuleRcvAdapter extends RcvBaseAdapter<String> {

    /**
     * Color int applied to every row. There is no setter, so a different color needs a new
     * adapter.
     */
    private int textColor;
    public UserOptimumRuleRcvAdapter(Context context, List<String> data, int textColor) {
        super(context, data);
        this.textColor = textColor;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder, int position) {
        ViewHolder holder = (ViewHolder) baseHolder;
        String rule = mData.get(position);
        holder.ruleText.setText(rule);
        // Text and stroke colors are set on each bind so reused holders always match the adapter's
        // color.
        holder.ruleText.setTextColor(textColor);
        holder.ruleText.setStrokeColor(textColor);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int typeId) {
        return new ViewHolder(parent, R.layout.item_user_optimum_ules);
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public BorderTextView ruleText;

        public ViewHolder(ViewGroup rootView, int layoutId) {
            super(rootView, layoutId);
        }

        @Override
        public void onInitializeView(View view) {
            rootView = view;
            ruleText = rootView.findViewById(R.id.tv_main_timber);

        }
    }

}

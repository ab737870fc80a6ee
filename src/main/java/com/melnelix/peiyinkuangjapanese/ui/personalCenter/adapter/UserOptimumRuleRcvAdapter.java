/*
 * Lists plain strings as bordered labels. All labels share one theme color, passed in once at
 * construction. Each bind writes the string and applies that color to both the text and the
 * stroke, so every row looks the same apart from its text.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.view.customView.BorderTextView;

import java.util.List;

public class UserOptimumRuleRcvAdapter extends RcvBaseAdapter<String> {

    /**
     * Color int applied to every label. It is fixed for the adapter's lifetime because no setter
     * exists.
     */
    private int themColor;

    public UserOptimumRuleRcvAdapter(Context context, List<String> mData, int themColor) {
        super(context, mData);
        this.themColor = themColor;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        String timber = mData.get(position);

        holder.tv_main_timber.setText(timber);
        // Text and border use the same color, so a recycled view is always fully restyled.
        holder.tv_main_timber.setTextColor(themColor);
        holder.tv_main_timber.setStrokeColor(themColor);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(viewGroup, R.layout.item_user_optimum_ules);
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public BorderTextView tv_main_timber;

        public ViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        @Override
        public void onInitializeView(View root) {
            rootView = root;

            tv_main_timber = rootView.findViewById(R.id.tv_main_timber);
        }
    }
}

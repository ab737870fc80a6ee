/*
 * A list view holder for a single text row. onInitializeView keeps the root view and the TextView
 * with id R.id.tv in public fields for the adapter to bind, so the layout passed in must contain
 * that id for tv_text to be non-null.
 */
package com.melnelix.peiyinkuangjapanese.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;

/**
 * @desc 文字
 */
public class BaseTextViewHolder extends BaseViewHolder {
    public TextView tv_text;
    public View rootView;

    public BaseTextViewHolder(ViewGroup parent, int layoutResId) {
        super(parent, layoutResId);
    }

    @Override
    public void onInitializeView(View root) {
        rootView = root;
        tv_text = root.findViewById(R.id.tv);
    }
}

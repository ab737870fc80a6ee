/*
 * A compound row that inflates its own layout into this LinearLayout and finds a title TextView
 * and a tips TextView in it. It fills them from XML attributes at construction and from the
 * setters afterwards, and appendTitle builds on getTitle to put text in front of the current
 * title.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melnelix.peiyinkuangjapanese.R;

public class CustomPrivacyPolicyItemView extends LinearLayout {
    private final TextView tvTitle;
    private final TextView tvTips;

    public CustomPrivacyPolicyItemView(Context context) {
        this(context, null);
    }

    public CustomPrivacyPolicyItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomPrivacyPolicyItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context)
                .inflate(R.layout.item_privacy_custom_policy_view, this);

        tvTitle = findViewById(R.id.tv_title);
        tvTips = findViewById(R.id.tv_tips);

        if (null != attrs) {
            // The attribute at index 1 is read as the title and the one at index 0 as the tips. An
            // absent or empty value leaves the layout's own text in place.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomPrivacyPolicyItemView);
            String title = typedArray.getString(1);
            String tips = typedArray.getString(0);
            typedArray.recycle();

            if (null != tvTitle && !TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            }
            if (null != tvTips && !TextUtils.isEmpty(tips)) {
                tvTips.setText(tips);
            }
        }
    }

    /**
     * 前缀追加
     *
     * @param appendContent
     */
    public void appendTitle(String appendContent) {
        // This prepends rather than appends: with the title "Policy" and the argument "* ", the
        // result is "* Policy". A null argument is formatted by String.format as the text "null"
        // in front of the title.
        if (null != tvTitle) {
            tvTitle.setText(String.format("%s%s", appendContent, getTitle()));
        }
    }

    public String getTitle() {
        return null == tvTitle ? "" : tvTitle.getText().toString();
    }

    public void setTips(String tips) {
        if (null != tvTips) {
            tvTips.setText(tips);
        }
    }

    public void setTitle(String title) {
        if (null != tvTitle) {
            tvTitle.setText(title);
        }
    }
}

// Stand-in for MultipleStatusView (com.classic.common:multiple-status-view, not served).
package com.classic.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows its children (the content), or in their place a loading, empty, error or no-network view.
 * The error and no-network views call the retry listener when clicked.
 */
public class MultipleStatusView extends RelativeLayout {
    public static final int STATUS_CONTENT = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_EMPTY = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_NO_NETWORK = 4;

    private int viewStatus = STATUS_CONTENT;
    private View statusView;
    private CharSequence emptyContent = "暂无数据";
    private OnClickListener onRetryClickListener;
    /** Visibility of each content child when it was hidden, restored by showContent. */
    private final Map<View, Integer> contentVisibility = new HashMap<>();

    public MultipleStatusView(Context context) {
        super(context);
    }

    /**
     * Layout attributes that name custom status views are not read here. The library's view reads
     * them and inflates those layouts in place of its defaults.
     */
    public MultipleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultipleStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getViewStatus() {
        return viewStatus;
    }

    public void setOnRetryClickListener(OnClickListener listener) {
        onRetryClickListener = listener;
    }

    /** The text of the empty view, shown by the next showEmpty. */
    public void setEmptyContent(CharSequence text) {
        emptyContent = text;
    }

    public void showContent() {
        show(STATUS_CONTENT, null);
    }

    public void showLoading() {
        show(STATUS_LOADING, new ProgressBar(getContext()));
    }

    public void showEmpty() {
        show(STATUS_EMPTY, message(emptyContent, false));
    }

    public void showError() {
        show(STATUS_ERROR, message("加载失败，点击重试", true));
    }

    public void showNoNetwork() {
        show(STATUS_NO_NETWORK, message("网络连接失败，点击重试", true));
    }

    private View message(CharSequence text, boolean retry) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        if (retry) {
            view.setOnClickListener(v -> {
                if (onRetryClickListener != null) {
                    onRetryClickListener.onClick(v);
                }
            });
        }
        return view;
    }

    private void show(int status, View view) {
        if (statusView != null) {
            removeView(statusView);
            statusView = null;
        }
        if (status == STATUS_CONTENT) {
            for (Map.Entry<View, Integer> entry : contentVisibility.entrySet()) {
                entry.getKey().setVisibility(entry.getValue());
            }
            contentVisibility.clear();
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (!contentVisibility.containsKey(child)) {
                    contentVisibility.put(child, child.getVisibility());
                }
                child.setVisibility(GONE);
            }
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_IN_PARENT);
            addView(view, params);
            statusView = view;
        }
        viewStatus = status;
    }
}

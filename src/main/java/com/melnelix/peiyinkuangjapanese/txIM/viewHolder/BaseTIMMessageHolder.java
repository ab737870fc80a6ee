/*
 * Adapts the chat kit's message content holder so that each subclass binds one message bean type
 * K. Each layoutVariableViews call records the adapter position and the item's context, sets the
 * max width of both content containers to 0 when the frame is a MaxWidthFrameLayout, then calls
 * bindView. It then routes click and long click on the content frame to the subclass handlers.
 */
package com.melnelix.peiyinkuangjapanese.txIM.viewHolder;

import android.content.Context;
import android.view.View;

import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MaxWidthFrameLayout;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MaxWidthLinearLayout;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageContentHolder;

public abstract class BaseTIMMessageHolder<K extends TUIMessageBean> extends MessageContentHolder {

    /**
     * Null until the first layoutVariableViews call, so getContext is only meaningful after
     * binding.
     */
    private Context context;
    private int position;

    public BaseTIMMessageHolder(View itemView) {
        super(itemView);
    }

    public Context getContext() {
        return context;
    }

    public int getDataPosition() {
        return position;
    }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, int position) {
        this.position = position;
        this.context = itemView.getContext();

        if (msgContentFrame instanceof MaxWidthFrameLayout) {
            ((MaxWidthFrameLayout) msgContentFrame).setMaxWidthPx(0);
            ((MaxWidthLinearLayout) msgArea).setMaxWidthPx(0);
        }
        // Unchecked cast: a bean that is not a K reaches the subclass's bridge method and fails
        // there with a ClassCastException.
        bindView((K) msg, position);
        msgContentFrame.setOnClickListener(v ->
                onItemClick(v, (K) msg));
        msgContentFrame.setOnLongClickListener(v -> {
            onItemLongClick(v, (K) msg);
            // Returning true marks the long press as consumed, even when the subclass handler does
            // nothing.
            return true;
        });
    }

    /**
     * 子类实现绑定View
     */
    public abstract void bindView(K msg, int position);

    public abstract void onItemClick(View v, K msg);

    public abstract void onItemLongClick(View v, K msg);

}

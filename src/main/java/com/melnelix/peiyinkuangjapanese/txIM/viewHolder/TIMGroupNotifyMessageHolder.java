/*
 * Shows a group notification as one line of text holding the bean's title, using
 * item_message_group_notify. The nested ViewHolder keeps its text view private and hands it out
 * only through the static getTextView. bindView builds a new holder on every bind and reads the
 * view through that accessor. Taps and long taps do nothing.
 */
package com.melnelix.peiyinkuangjapanese.txIM.viewHolder;

import android.view.View;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMGroupNotifyMessageBean;

public class TIMGroupNotifyMessageHolder extends BaseTIMMessageHolder<TIMGroupNotifyMessageBean> {
    public TIMGroupNotifyMessageHolder(View view) {
        super(view);
    }

    @Override
    public void bindView(TIMGroupNotifyMessageBean bean, int pos) {
        ViewHolder holder = new ViewHolder(itemView);
        ViewHolder.getTextView(holder).setText(bean.getTitle());
    }

    @Override
    public int getVariableLayout() {
        return R.layout.item_message_group_notify;
    }

    @Override
    public void onItemClick(View view, TIMGroupNotifyMessageBean bean) {

    }

    @Override
    public void onItemLongClick(View view, TIMGroupNotifyMessageBean bean) {

    }

    public static class ViewHolder {
        private TextView tv;

        public ViewHolder(View view) {
            tv = view.findViewById(R.id.tv);
        }

        /**
         * This static method takes the holder as its argument and returns the view found in the
         * constructor.
         */
        static TextView getTextView(ViewHolder holder) {
            return holder.tv;
        }
    }
}

/*
 * Shows a report notification by copying title, content and result from the bean into three text
 * views, with no formatting. It uses layout_im_message, the same layout
 * TIMResultDynamicInformMessageHolder uses, but leaves that layout's time view untouched. Taps and
 * long taps do nothing.
 */
package com.melnelix.peiyinkuangjapanese.txIM.viewHolder;

import android.view.View;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMDynamicInformMessageBean;

public class TIMDynamicInformMessageHolder extends BaseTIMMessageHolder<TIMDynamicInformMessageBean> {
    public TIMDynamicInformMessageHolder(View view) {
        super(view);
    }

    @Override
    public void bindView(TIMDynamicInformMessageBean bean, int pos) {
        ViewHolder holder = new ViewHolder(itemView);
        holder.tv_title.setText(bean.getTitle());
        holder.tv_content.setText(bean.getContent());
        // The result is set as raw text, while TIMResultDynamicInformMessageHolder wraps it in a
        // labelled format string.
        holder.tv_result.setText(bean.getResult());
    }

    @Override
    public int getVariableLayout() {
        return R.layout.layout_im_message;
    }

    @Override
    public void onItemClick(View view, TIMDynamicInformMessageBean bean) {

    }

    @Override
    public void onItemLongClick(View view, TIMDynamicInformMessageBean bean) {

    }

    /**
     * tv_time is looked up here, but bindView never writes to it.
     */
    private static class ViewHolder {
        TextView tv_title;
        TextView tv_time;
        TextView tv_content;
        TextView tv_result;

        public ViewHolder(View view) {
            tv_title = view.findViewById(R.id.tv_title);
            tv_time = view.findViewById(R.id.tv_time);
            tv_content = view.findViewById(R.id.tv_content);
            tv_result = view.findViewById(R.id.tv_result);
        }
    }
}

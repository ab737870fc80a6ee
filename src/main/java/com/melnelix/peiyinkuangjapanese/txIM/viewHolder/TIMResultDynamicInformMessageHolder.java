/*
 * Shows the outcome of a report in layout_im_message, the same layout
 * TIMDynamicInformMessageHolder uses. Here the reported user's name and the result each go into a
 * fixed labelled format string, and the bean's description fills tv_thank. Taps and long taps do
 * nothing.
 */
package com.melnelix.peiyinkuangjapanese.txIM.viewHolder;

import android.view.View;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMResultDynamicInformMessageBean;

public class TIMResultDynamicInformMessageHolder extends BaseTIMMessageHolder<TIMResultDynamicInformMessageBean> {
    public TIMResultDynamicInformMessageHolder(View view) {
        super(view);
    }

    @Override
    public void bindView(TIMResultDynamicInformMessageBean bean, int pos) {
        ViewHolder holder = new ViewHolder(itemView);
        holder.tv_title.setText(bean.getTitle());
        // String.format writes a null user name as "null" after the label.
        holder.tv_content.setText(String.format("举报对象：%s", bean.getUserName()));
        holder.tv_result.setText(String.format("处理结果：%s", bean.getResult()));
        holder.tv_thank.setText(bean.getDesc());
        // Of the two holders that share this layout, only this one writes tv_thank, and it sets
        // the view VISIBLE again on every bind.
        holder.tv_thank.setVisibility(View.VISIBLE);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.layout_im_message;
    }

    @Override
    public void onItemClick(View view, TIMResultDynamicInformMessageBean bean) {

    }

    @Override
    public void onItemLongClick(View view, TIMResultDynamicInformMessageBean bean) {

    }

    private static class ViewHolder {
        TextView tv_title;
        TextView tv_time;
        TextView tv_content;
        TextView tv_result;
        TextView tv_thank;

        /**
         * tv_time is looked up here, but bindView never writes to it.
         */
        public ViewHolder(View view) {
            tv_title = view.findViewById(R.id.tv_title);
            tv_time = view.findViewById(R.id.tv_time);
            tv_content = view.findViewById(R.id.tv_content);
            tv_result = view.findViewById(R.id.tv_result);
            tv_thank = view.findViewById(R.id.tv_thank);
        }
    }
}

/*
 * Shows a chat card for a shared dynamic post on the layout_share_dub_message card, reusing
 * TIMShareDubJoinMessageHolder.ViewHolder for the view lookups. bindView fills the caption, cover
 * and title and hides the play icon. A tap opens DynamicDetailActivity, and a long press goes to
 * TIMSendMessageUtils.
 */
package com.melnelix.peiyinkuangjapanese.txIM.viewHolder;

import android.view.View;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMShareDynamicMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.activity.DynamicDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

/*
 * 分享碎片动态
 */
public class TIMShareDynamicMessageHolder extends BaseTIMMessageHolder<TIMShareDynamicMessageBean> {

    public TIMShareDynamicMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindView(TIMShareDynamicMessageBean bean, final int position) {
        final TIMShareDubJoinMessageHolder.ViewHolder holder = new TIMShareDubJoinMessageHolder.ViewHolder(itemView);
        if (bean.isSelf()) {
            holder.fl_message_bg.setBackgroundResource(R.drawable.bg_radius5_blue_006fff);
            holder.ll_content_bg.setBackgroundResource(R.drawable.bg_radius5_white);
        } else {
            // Unlike the two dub holders, a received card uses the radius-5 white frame.
            holder.fl_message_bg.setBackgroundResource(R.drawable.bg_radius5_white);
            holder.ll_content_bg.setBackgroundResource(R.drawable.bg_radius5_gray_f6f6f8);
        }
        holder.tv_content.setText(bean.getDynamicName());
        GlobalUtil.imageLoad(holder.iv_photo, "https://files.example" + bean.getDynamicPhoto());
        holder.tv_title.setText(String.format("%s的碎片动态", bean.getUserName()));
        holder.iv_type.setImageResource(R.mipmap.icon_dynamic_small);
        // The play icon is INVISIBLE rather than GONE, so it still takes its space and the card
        // keeps the same layout as the video cards.
        holder.iv_play.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onItemClick(View itemView, TIMShareDynamicMessageBean msg) {
        // dynamicId must be a decimal int string, or parseInt throws NumberFormatException and the
        // activity is never started.
        DynamicDetailActivity.start(itemView.getContext(), Integer.parseInt(msg.getDynamicId()));
    }

    @Override
    public void onItemLongClick(View itemView, TIMShareDynamicMessageBean msg) {
        TIMSendMessageUtils.TIMMessageLongClickListener2(itemView.getContext(), msg, getDataPosition());
    }

    @Override
    public int getVariableLayout() {
        return R.layout.layout_share_dub_message;
    }

}

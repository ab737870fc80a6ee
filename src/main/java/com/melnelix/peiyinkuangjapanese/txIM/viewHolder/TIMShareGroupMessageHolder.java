/*
 * Renders a shared-group card in a chat list and routes taps on it. bindView builds a ViewHolder
 * over the item view, colours the bubble by sender side, then fills in the group name, avatar,
 * optional type line, a group icon and a fixed tag label. A tap opens the group info screen for
 * the message's group id, and a long press hands the message and its data position to the shared
 * long-click handler.
 */
package com.melnelix.peiyinkuangjapanese.txIM.viewHolder;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupInfoActivity;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMShareGroupMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

/**
 * 自定义消息 - 名片消息
 */
public class TIMShareGroupMessageHolder extends BaseTIMMessageHolder<TIMShareGroupMessageBean> {

    public TIMShareGroupMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        // The same card layout serves user cards, so every id looked up in ViewHolder must exist
        // in it.
        return R.layout.item_im_share_user;
    }

    @Override
    public void bindView(TIMShareGroupMessageBean message, int position) {
        // A new ViewHolder is built on every bind, so the view lookups and the width cap run again
        // each time a row is bound.
        final ViewHolder holder = new ViewHolder(itemView);
        // Own messages get a blue outer bubble around a white card; others get a white bubble
        // around a gray card. Each branch sets both layers, so the pair always matches the sender
        // side.
        if (message.isSelf()){
            holder.fl_message_bg.setBackgroundResource(R.drawable.bg_radius5_blue_006fff);
            holder.fl_content.setBackgroundResource(R.drawable.bg_radius5_white);
        }else {
            holder.fl_message_bg.setBackgroundResource(R.drawable.bg_radius6_white);
            holder.fl_content.setBackgroundResource(R.drawable.bg_radius5_gray_f6f6f8);
        }
        holder.tv_user_nickName.setText(message.getGroupName());
        // The group's image path is appended to a fixed base prefix to build the full image
        // address.
        GlobalUtil.imageLoad(holder.iv_user_pic, "https://assets.example" + message.getGroupPath());
        // A null or empty group type hides the line. Otherwise the line is made visible again
        // before it is filled, so a row hidden by an earlier bind shows again.
        if (TextUtils.isEmpty(message.getGroupType())) {
            holder.tv_sign.setVisibility(View.GONE);
        } else {
            holder.tv_sign.setVisibility(View.VISIBLE);
            holder.tv_sign.setText(message.getGroupType());
        }
        // The icon and tag label are the same for every group card and mark it apart from a user
        // card.
        holder.getIvType().setImageResource(R.mipmap.icon_group_info);
        holder.tv_tag.setText("群组名片");

    }

    @Override
    public void onItemClick(View itemView, TIMShareGroupMessageBean message) {
        // The null check runs before the view's context is read; the group id is passed on as it
        // is.
        if (itemView != null) {
            itemView.getContext().startActivity(GroupInfoActivity.getJumpIntent(itemView.getContext(), message.getGroupId()));
        }
    }

    @Override
    public void onItemLongClick(View itemView, TIMShareGroupMessageBean message) {
        //长按事件使用统一监听
        TIMSendMessageUtils.TIMMessageLongClickListener2(itemView.getContext(), message,getDataPosition());

    }

    /**
     * Holds the card's child views, found once per bind. The constructor also caps the outer
     * bubble's width at a 0.7 multiple.
     */
    private static class ViewHolder {
        TextView tv_sign;
        TextView tv_user_nickName;
        TextView tv_tag;
        SelectableRoundedImageView iv_level;
        CircleImageView iv_user_pic;
        FrameLayout fl_message_bg;
        FrameLayout fl_content;
        private ImageView iv_type;

        public ViewHolder(View itemView) {
            tv_sign = itemView.findViewById(R.id.tv_sign);
            tv_user_nickName = itemView.findViewById(R.id.tv_user_nickName);
            tv_tag = itemView.findViewById(R.id.tv_tag);
            iv_level = itemView.findViewById(R.id.iv_level);
            iv_user_pic = itemView.findViewById(R.id.iv_user_pic);
            fl_message_bg = itemView.findViewById(R.id.fl_message_bg);
            fl_content = itemView.findViewById(R.id.fl_content);
            iv_type = itemView.findViewById(R.id.iv_type);
            //设置消息体的最大宽度
            LayoutUtils.setLayoutWidthForMultiple(fl_message_bg, 0.7f);
        }

        private ImageView getIvType() {
            return iv_type;
        }
    }
}

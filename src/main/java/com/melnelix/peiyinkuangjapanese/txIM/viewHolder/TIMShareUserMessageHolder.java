/*
 * Renders a shared user card in a chat list and opens that user's home page on tap. bindView
 * builds a ViewHolder, colours the bubble by sender side, then loads the avatar and level icon,
 * shows or hides the signature, and adds a gender icon beside the nickname. A tap passes both the
 * shared user's id and the logged-in user's id to the home page screen. A long press goes to the
 * shared long-click handler with the row's data position.
 */
package com.melnelix.peiyinkuangjapanese.txIM.viewHolder;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMShareUserMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

/**
 * 自定义消息 - 名片消息
 */
public class TIMShareUserMessageHolder extends BaseTIMMessageHolder<TIMShareUserMessageBean> {

    public TIMShareUserMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.item_im_share_user;
    }

    @Override
    public void bindView(TIMShareUserMessageBean message, int position) {
        // A new holder is built on each bind, so the lookups and the 0.7 width cap on the outer
        // bubble are redone each time.
        ViewHolder holder = new ViewHolder(itemView);
        // Own messages get a blue bubble around a white card; others get a white bubble around a
        // gray card. Both layers are set in each branch.
        if (message.isSelf()){
            holder.fl_message_bg.setBackgroundResource(R.drawable.bg_radius5_blue_006fff);
            holder.fl_content.setBackgroundResource(R.drawable.bg_radius5_white);
        }else {
            holder.fl_message_bg.setBackgroundResource(R.drawable.bg_radius6_white);
            holder.fl_content.setBackgroundResource(R.drawable.bg_radius5_gray_f6f6f8);
        }
        holder.tv_user_nickName.setText(message.getUserName());
        // Avatar and level icon paths are each appended to the same fixed base prefix before
        // loading.
        GlobalUtil.imageLoad(holder.iv_user_pic, "https://assets.example" + message.getUserPhoto());
        GlobalUtil.imageLoad(holder.iv_level, "https://assets.example" + message.getLevelIcon());
        // An empty or null signature hides its line. Otherwise the line is shown again before it
        // is filled, so a row hidden earlier reappears.
        if (TextUtils.isEmpty(message.getSignature())) {
            holder.tv_sign.setVisibility(View.GONE);
        }else {
            holder.tv_sign.setVisibility(View.VISIBLE);
            holder.tv_sign.setText(message.getSignature());
        }
        // A null sex is treated as "1". So null or "1" shows the girl icon, and any other value,
        // such as "0" or "2", shows the boy icon.
        String sex = message.getSex() == null ? "1" : message.getSex();
        if ("1".equals(sex)){
            // The gender icon is drawn at the right end of the nickname text, not in a view of its
            // own.
            GeneralUtils.drawableRight(holder.tv_user_nickName,R.mipmap.icon_sex_girl);
        }else {
            GeneralUtils.drawableRight(holder.tv_user_nickName,R.mipmap.icon_sex_boy);
        }
        // A fixed user-info icon marks this card apart from the group card, which uses the same
        // layout.
        holder.getIvType().setImageResource(R.mipmap.icon_user_info);
    }

    @Override
    public void onItemClick(View itemView, TIMShareUserMessageBean message) {
        // The second argument is the logged-in user's id read from settings, passed alongside the
        // shared user's id.
        itemView.getContext().startActivity(OtherPeopleHomePageActivity.getJumpIntent(itemView.getContext(),
                message.getUserId(), SettingUtil.getUserId()));
    }

    @Override
    public void onItemLongClick(View itemView, TIMShareUserMessageBean message) {
        // Long presses go to the shared handler with the row's data position.
        TIMSendMessageUtils.TIMMessageLongClickListener2(getContext(), message, getDataPosition());
    }

    /**
     * Holds the card's child views, found afresh on each bind.
     */
    private static class ViewHolder {
        FrameLayout fl_message_bg;
        FrameLayout fl_content;
        CircleImageView iv_user_pic;
        TextView tv_user_nickName, tv_sign;
        SelectableRoundedImageView iv_level;
        private ImageView iv_type;

        public ViewHolder(View itemView) {
            fl_message_bg = itemView.findViewById(R.id.fl_message_bg);
            fl_content = itemView.findViewById(R.id.fl_content);
            iv_user_pic = itemView.findViewById(R.id.iv_user_pic);
            tv_user_nickName = itemView.findViewById(R.id.tv_user_nickName);
            tv_sign = itemView.findViewById(R.id.tv_sign);
            iv_level = itemView.findViewById(R.id.iv_level);
            iv_type = itemView.findViewById(R.id.iv_type);
            //设置消息体的最大宽度
            LayoutUtils.setLayoutWidthForMultiple(fl_message_bg, 0.7f);
        }

        private ImageView getIvType() {
            return iv_type;
        }
    }
}

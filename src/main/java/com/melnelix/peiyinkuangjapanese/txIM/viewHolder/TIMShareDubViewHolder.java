/*
 * Shows a chat card for a shared dub work on the same layout_share_dub_message card as the
 * join-dub holder, with its own copy of that ViewHolder. bindView picks colours by sender and
 * fills the caption, cover and title from the bean. Tapping opens UserDubVideoDetailActivity for
 * dubId, and a long press passes the message and its data position to TIMSendMessageUtils.
 */
package com.melnelix.peiyinkuangjapanese.txIM.viewHolder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMShareDubMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;

/*
 * 配音视频
 */
public class TIMShareDubViewHolder extends BaseTIMMessageHolder<TIMShareDubMessageBean> {
    public TIMShareDubViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindView(TIMShareDubMessageBean bean, final int position) {
        final ViewHolder holder = new ViewHolder(itemView);
        // Sent messages get a blue frame on a white panel. Received ones get a white frame on a
        // grey panel, the same pairs as the join holder.
        if (bean.isSelf()) {
            holder.fl_message_bg.setBackgroundResource(R.drawable.bg_radius5_blue_006fff);
            holder.ll_content_bg.setBackgroundResource(R.drawable.bg_radius5_white);
        } else {
            holder.fl_message_bg.setBackgroundResource(R.drawable.bg_radius6_white);
            holder.ll_content_bg.setBackgroundResource(R.drawable.bg_radius5_gray_f6f6f8);
        }
        // The caption is a fixed prefix joined to dubName, and the cover URL is the file host plus
        // dubPhoto. A null value appears as the text "null".
        holder.tv_content.setText("配音作品-" + bean.getDubName());
        GlobalUtil.imageLoad(holder.iv_photo, "https://files.example" + bean.getDubPhoto());
        holder.tv_title.setText(String.format("%s的配音作品", bean.getUserName()));
        holder.iv_type.setImageResource(R.mipmap.icon_dub_work);
    }

    @Override
    public void onItemClick(View itemView, TIMShareDubMessageBean msg) {
        // The third argument is passed as false, the same value the other share holders give their
        // detail screens.
        itemView.getContext().startActivity(UserDubVideoDetailActivity.getJumpIntent(itemView.getContext(), msg.getDubId(), false));
    }

    @Override
    public void onItemLongClick(View itemView, TIMShareDubMessageBean msg) {
        TIMSendMessageUtils.TIMMessageLongClickListener2(itemView.getContext(), msg, getDataPosition());
    }

    @Override
    public int getVariableLayout() {
        return R.layout.layout_share_dub_message;
    }


    /**
     * Duplicates TIMShareDubJoinMessageHolder.ViewHolder field for field, so a change to the
     * shared layout's ids must be made in both classes.
     */
    public static class ViewHolder {
        public View rootView;
        public TextView tv_content;
        public SelectableRoundedImageView iv_photo;
        public ImageView iv_type;
        public TextView tv_title;
        public FrameLayout fl_message_bg;
        public FrameLayout fl_photo;
        public LinearLayout ll_content_bg;
        public ImageView iv_play;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.tv_content = (TextView)rootView.findViewById(R.id.tv_content);
            this.iv_photo = (SelectableRoundedImageView)rootView.findViewById(R.id.iv_photo);
            this.iv_type = (ImageView)rootView.findViewById(R.id.iv_type);
            this.tv_title = (TextView)rootView.findViewById(R.id.tv_title);
            this.fl_message_bg = (FrameLayout)rootView.findViewById(R.id.fl_message_bg);
            this.fl_photo = (FrameLayout)rootView.findViewById(R.id.fl_photo);
            this.ll_content_bg = (LinearLayout)rootView.findViewById(R.id.ll_content_bg);
            this.iv_play = (ImageView)rootView.findViewById(R.id.iv_play);
            LayoutUtils.setLayoutWidthForMultiple(fl_message_bg, 0.7f);
        }
    }
}

/*
 * Renders an invitation-to-comment dub notification, and the bean's message type decides what is
 * shown and where the check button leads. Type 0 loads and shows the sender avatar, and every
 * other type hides it. On a check-button tap, types 0, 1 and 2 open the invitation notify screen
 * with the log id, type 3 opens the dub video detail with the dub id, and any other value does
 * nothing. Row taps and long taps are empty, so the check button is the only way to navigate.
 */
package com.melnelix.peiyinkuangjapanese.txIM.viewHolder;

import android.view.View;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMDubInvitationToCommentMessageBean;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.InvitationToCommentNotifyActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

public class TIMDubInvitationToCommentHolder extends BaseTIMMessageHolder<TIMDubInvitationToCommentMessageBean> {
    public TIMDubInvitationToCommentHolder(View view) {
        super(view);
    }

    @Override
    public void bindView(TIMDubInvitationToCommentMessageBean bean, int pos) {
        ViewHolder holder = new ViewHolder(itemView);
        // The type is read once, and the click listener captures it, so a tap acts on the value
        // seen at bind time.
        int type = bean.getMessageType();
        holder.tv_title.setText(bean.getTitle());
        holder.tv_time.setText(DateUtil.longToString(bean.getCurrentTime(),"yyyy年MM月dd日"));
        // Both branches set the avatar's visibility, so each bind decides it fresh instead of
        // inheriting the last state of the view.
        if (type == 0) {
            holder.tv_content.setText(bean.getContent());
            GlobalUtil.imageLoadRoundPic(holder.iv_user_pic,"https://media.example" + bean.getFromHeadPicture());
            holder.iv_user_pic.setVisibility(View.VISIBLE);
        } else {
            holder.iv_user_pic.setVisibility(View.GONE);
        }
        holder.tv_content.setText(bean.getContent());
        // The ids are copied into effectively final locals so the lambda can capture them, which
        // fixes them to this bean at bind time.
        String dubId=bean.getDubId();
        String logId=bean.getLogId();
        holder.tv_check.setOnClickListener(v -> {
            // A negative type, or one above 3, matches neither branch and the tap is ignored.
            if (type == 0 || type == 1 || type == 2) {
                holder.tv_content.setText(bean.getContent());
                InvitationToCommentNotifyActivity.start(getContext(), logId);
            } else if (type == 3) {
                UserDubVideoDetailActivity.start(getContext(), dubId);
            }
        });
    }

    @Override
    public int getVariableLayout() {
        return R.layout.layout_im_message_dub_comment;
    }

    @Override
    public void onItemClick(View view, TIMDubInvitationToCommentMessageBean bean) {

    }

    @Override
    public void onItemLongClick(View view, TIMDubInvitationToCommentMessageBean bean) {

    }

    private static class ViewHolder {
        public TextView tv_title;
        public TextView tv_time;
        public CircleImageView iv_user_pic;
        public TextView tv_content;
        public TextView tv_check;

        public ViewHolder(View view) {
            tv_title = view.findViewById(R.id.tv_title);
            tv_time = view.findViewById(R.id.tv_time);
            iv_user_pic = view.findViewById(R.id.iv_user_pic);
            tv_content = view.findViewById(R.id.tv_content);
            tv_check = view.findViewById(R.id.tv_check);
        }
    }
}

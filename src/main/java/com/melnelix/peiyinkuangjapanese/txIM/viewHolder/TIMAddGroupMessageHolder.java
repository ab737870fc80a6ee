/*
 * Renders a group notice, either an invitation or a request to join. It shows the content text,
 * the sender's avatar, a title chosen by join state and a date. Tapping the item opens the join
 * approval screen with the whole message bean.
 */
package com.melnelix.peiyinkuangjapanese.txIM.viewHolder;

import android.view.View;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupAgreeJoinActivity;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMAddGroupMessageBean;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

public class TIMAddGroupMessageHolder extends BaseTIMMessageHolder<TIMAddGroupMessageBean> {

    public TIMAddGroupMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindView(TIMAddGroupMessageBean groupMessageBean, int position) {
        ViewHolder holder = new ViewHolder(itemView);
        // A null content is shown as an empty string, so a reused row does not keep the previous
        // text.
        holder.tvContent.setText(groupMessageBean.getContent() == null ? "" : groupMessageBean.getContent());
        GlobalUtil.imageLoadNoLoadingPic(holder.iv_from_user, "https://media.dubapp.example" + groupMessageBean.getFromHeadPicture(), true);
        // Made visible first so that a row hidden for an unknown state becomes visible again when
        // it is reused for state "1" or "2".
        holder.tv_title.setVisibility(View.VISIBLE);
        // The constant-first equals keeps a null join state from throwing; null and any other
        // value hide the title.
        if ("1".equals(groupMessageBean.getJoinState())) {
            holder.tv_title.setText("群组邀请通知");

        } else if ("2".equals(groupMessageBean.getJoinState())) {
            holder.tv_title.setText("用户申请入群通知");

        } else {
            holder.tv_title.setVisibility(View.GONE);
        }

        // A create time of 0 means no time, and the date view is hidden.
        if (groupMessageBean.getCreateTime() == 0) {
            holder.tv_time.setVisibility(View.GONE);
        } else {
            holder.tv_time.setVisibility(View.VISIBLE);
            // Formats the time as year, month and day, each followed by its Chinese unit
            // character.
            holder.tv_time.setText(DateUtil.longToString(groupMessageBean.getCreateTime(), "yyyy年MM月dd日"));
        }
    }

    @Override
    public void onItemClick(View v, TIMAddGroupMessageBean msg) {
        // The approval screen receives the bean itself, not just an id, so it works from the
        // fields already on the message.
        GroupAgreeJoinActivity.start(v.getContext(), msg);
    }

    @Override
    public void onItemLongClick(View v, TIMAddGroupMessageBean msg) {

    }

    @Override
    public int getVariableLayout() {
        return R.layout.item_im_add_group;
    }

    private static class ViewHolder {
        public TextView tvContent;
        public SelectableRoundedImageView iv_from_user;
        public TextView tv_title, tv_time;

        public ViewHolder(View view) {
            tvContent = view.findViewById(R.id.tv_content);
            iv_from_user = view.findViewById(R.id.iv_from_user);
            tv_title = view.findViewById(R.id.tv_title);
            tv_time = view.findViewById(R.id.tv_time);
        }
    }
}

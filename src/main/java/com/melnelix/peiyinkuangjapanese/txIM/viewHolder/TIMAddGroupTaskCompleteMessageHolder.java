/*
 * Renders a message reporting that a group task's dubbing work is done. It shows the sender's
 * text, nickname and avatar, the video cover, and a line made of a fixed prefix plus the video
 * name. The bubble is styled by whether the sender is the logged-in user. Tapping opens the dub
 * video detail, or shows a toast when the message has no dub id.
 */
package com.melnelix.peiyinkuangjapanese.txIM.viewHolder;

import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMAddGroupTaskCompleteMessageBean;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

public class TIMAddGroupTaskCompleteMessageHolder extends BaseTIMMessageHolder<TIMAddGroupTaskCompleteMessageBean> {


    public TIMAddGroupTaskCompleteMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindView(TIMAddGroupTaskCompleteMessageBean groupTaskCompleteMessageBean, int position) {
        ViewHolder holder = new ViewHolder(itemView);

        // The full line is the fixed prefix followed by the video name. The helper receives a
        // color, this full text and the name to look for in it, and returns the spannable set
        // below.
        String contentText = "配音作品-" + groupTaskCompleteMessageBean.getVideoName();
        SpannableString spannableName = TextUtil.matcherSearchTitle(GeneralUtils.getColors(R.color.black_3c4054),
                contentText, groupTaskCompleteMessageBean.getVideoName());
        holder.tv_msg_content.setText(groupTaskCompleteMessageBean.getContent());
        holder.tv_nickName.setText(groupTaskCompleteMessageBean.getFromUserName());
        holder.tv_video_name.setText(spannableName);
        // Both the avatar and the cover paths are appended to the media host, and this holder
        // loads them with the plain imageLoad call.
        GlobalUtil.imageLoad(holder.iv_head_pic, "https://media.dubapp.example" + groupTaskCompleteMessageBean.getFromHeadPicture());
        GlobalUtil.imageLoad(holder.iv_video_pic, "https://media.dubapp.example" + groupTaskCompleteMessageBean.getCoverPath());

        // The sender id must be non-null, since equals is called on it; a null id throws
        // NullPointerException.
        if (groupTaskCompleteMessageBean.getFromUserId().equals(SettingUtil.getUserId())){
            // For the user's own messages the background is blue and the text white; for others
            // the background is white and the text black. Both branches set both values, so reused
            // rows are fully restyled.
            holder.ll_parent_bg.setBackgroundResource(R.drawable.bg_radius5_mainblue);
            holder.tv_msg_content.setTextColor(GeneralUtils.getColors(R.color.white));
        }else {
            holder.ll_parent_bg.setBackgroundResource(R.drawable.bg_radius5_white);
            holder.tv_msg_content.setTextColor(GeneralUtils.getColors(R.color.black));
        }
    }

    @Override
    public void onItemClick(View v, TIMAddGroupTaskCompleteMessageBean msg) {
        String dubId = msg.getDubId();
        // An empty or null dub id means the work can no longer be opened, so a toast is shown
        // instead of navigating.
        if (TextUtils.isEmpty(dubId)) {
            ToastUtil.show(v.getContext(), "很抱歉，该配音作品已经找不到了~");
        } else {
            // Uses the context stored at bind time rather than the clicked view's; both come from
            // the same item view.
            getContext().startActivity(UserDubVideoDetailActivity.getJumpIntent(getContext(), dubId));
        }
    }

    @Override
    public void onItemLongClick(View v, TIMAddGroupTaskCompleteMessageBean msg) {

    }

    @Override
    public int getVariableLayout() {
        return R.layout.layout_group_task_finish_massege;
    }

    private static class ViewHolder {

        public View rootView;

        public TextView tv_msg_content;
        public TextView tv_video_name;
        public SelectableRoundedImageView iv_video_pic;
        public CircleImageView iv_head_pic;
        public TextView tv_nickName;
        public LinearLayout ll_parent_bg;

        public ViewHolder(View view) {
            rootView = view;

            tv_msg_content = view.findViewById(R.id.tv_msg_content);
            tv_video_name = view.findViewById(R.id.tv_video_name);
            iv_video_pic = view.findViewById(R.id.iv_video_pic);
            iv_head_pic = view.findViewById(R.id.iv_head_pic);
            tv_nickName = view.findViewById(R.id.tv_nickName);
            ll_parent_bg = view.findViewById(R.id.ll_parent_bg);
        }
    }
}

/*
 * Shows a chat card for a shared dubbing video and opens that video on tap. bindView styles the
 * bubble by sender and highlights the video name inside the caption. onItemClick opens
 * VideoDetailActivity for the bean's videoId, and a long press hands the message and its data
 * position to TIMSendMessageUtils.
 */
package com.melnelix.peiyinkuangjapanese.txIM.viewHolder;

import android.text.SpannableString;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMShareDubVideoMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.VideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;

/*
 * 分享配音视频
 */
public class TIMShareDubVideoMessageHolder extends BaseTIMMessageHolder<TIMShareDubVideoMessageBean> {

    public TIMShareDubVideoMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindView(TIMShareDubVideoMessageBean bean, int position) {
        ViewHolder holder = new ViewHolder(itemView);
        if (bean.isSelf()) { //是自己发的
            holder.ll_message.setBackgroundResource(R.drawable.bg_radius5_blue_006fff);
        } else {
            holder.ll_message.setBackgroundResource(R.drawable.bg_radius5_white);
        }
        //设置样式
        String myText = "外语配音-" + bean.getVideoName();
        // The whole caption is a fixed prefix plus the video name. matcherSearchTitle colours the
        // part that matches highStr in mainBlue, so only the name stands out.
        String highStr = bean.getVideoName();
        SpannableString spannable = TextUtil.matcherSearchTitle(getContext().getResources().getColor(R.color.mainBlue),
                myText, highStr);
        holder.tvContent.setText(spannable);
        // The thumbnail URL is the file host plus videoPhoto.
        GlobalUtil.imageLoad(holder.ivPic, "https://files.example" + bean.getVideoPhoto());
    }

    @Override
    public void onItemClick(View itemView, TIMShareDubVideoMessageBean bean) {
        getContext().startActivity(VideoDetailActivity.getJumpIntent(getContext(), bean.getVideoId(),false));
    }

    @Override
    public void onItemLongClick(View itemView, TIMShareDubVideoMessageBean msg) {
        TIMSendMessageUtils.TIMMessageLongClickListener2(getContext(), msg, getDataPosition());
    }

    @Override
    public int getVariableLayout() {
        return R.layout.item_im_share_dub_video;
    }


    /**
     * Private holder for item_im_share_dub_video. It is recreated on each bind, and the bubble
     * width is set through LayoutUtils with factor 0.7.
     */
    private static class ViewHolder {
        TextView tvContent;
        SelectableRoundedImageView ivPic;
        LinearLayout ll_message;

        public ViewHolder(View view) {
            tvContent = view.findViewById(R.id.tv_content);
            ivPic = view.findViewById(R.id.iv_group_pic);
            ll_message = view.findViewById(R.id.ll_message);
            LayoutUtils.setLayoutWidthForMultiple(ll_message, 0.7f);
        }
    }
}

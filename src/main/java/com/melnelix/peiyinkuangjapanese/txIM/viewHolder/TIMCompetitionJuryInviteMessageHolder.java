/*
 * Shows a competition jury invitation with a title, body text, sender avatar, poster image and an
 * optional date. Tapping the row opens the jury invite notice screen for the bean's jury id. Both
 * image paths from the bean are joined to the same media host prefix and loaded through
 * GlobalUtil.imageLoadNoLoadingPic. The ViewHolder is rebuilt on every bind and also gives the
 * poster a 2:1 box derived from the screen width.
 */
package com.melnelix.peiyinkuangjapanese.txIM.viewHolder;

import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMCompetitionJuryInviteMessageBean;
import com.melnelix.peiyinkuangjapanese.ui.competition.activity.CompetitionJuryInviteNoticeActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;

public class TIMCompetitionJuryInviteMessageHolder extends BaseTIMMessageHolder<TIMCompetitionJuryInviteMessageBean> {
    public TIMCompetitionJuryInviteMessageHolder(View view) {
        super(view);
    }

    @Override
    public void bindView(TIMCompetitionJuryInviteMessageBean bean, int pos) {
        ViewHolder holder=new ViewHolder(itemView);
        holder.tvContent.setText(bean.getContext());
        holder.tv_title.setText(bean.getTitle());
        // The avatar and poster paths are joined to the host by plain concatenation with no
        // separator added, so each path must bring its own leading slash.
        GlobalUtil.imageLoadNoLoadingPic(holder.iv_from_user, "https://media.example" + bean.getFromHeadPicture(), true);
        GlobalUtil.imageLoadNoLoadingPic(holder.iv_pic, "https://media.example" + bean.getPosterPath(), true);
        // A creation time of 0 means "no date" and hides the time row instead of formatting the
        // epoch. The else branch sets VISIBLE explicitly, so the row shows again even if an
        // earlier bind on this item view hid it.
        if(bean.getCreateTime()==0){
            holder.tv_time.setVisibility(View.GONE);
        }else {
            holder.tv_time.setVisibility(View.VISIBLE);
            holder.tv_time.setText(DateUtil.longToString(bean.getCreateTime(),"yyyy年MM月dd日"));
        }
    }

    @Override
    public int getVariableLayout() {
        return R.layout.item_im_jury_invite;
    }

     private static class ViewHolder{
        public TextView tv_title;
        public TextView tv_time;
        public SelectableRoundedImageView iv_from_user;
        public TextView tvContent;
        public SelectableRoundedImageView iv_pic;
        /**
         * Besides looking up views, this constructor resizes the poster, so that layout change
         * runs again on every bindView call.
         */
        public ViewHolder(View view){
            tv_title = view.findViewById(R.id.tv_title);
            tv_time = view.findViewById(R.id.tv_time);
            iv_from_user = view.findViewById(R.id.iv_from_user);
            tvContent = view.findViewById(R.id.tv_content);
            iv_pic = view.findViewById(R.id.iv_pic);
            // Poster height is half of this width, giving a 2:1 box. Example: if ScreenUtils.getScreenWidth() gives
            // 1080 and 55dp is 165px at 3x density, the width is 915 and the height is 457 after
            // integer division.
            int width = ScreenUtils.getScreenWidth() - DensityUtil.dip2px(view.getContext(), 55);
            LayoutUtils.setLayoutHeight(iv_pic, width / 2);
        }
    }

    @Override
    public void onItemClick(View view, TIMCompetitionJuryInviteMessageBean bean) {
          // This opens the screen from the clicked view's context, while bindView and the other
          // holders use getContext().
          CompetitionJuryInviteNoticeActivity.start(view.getContext(),bean.getJuryId());
    }

    @Override
    public void onItemLongClick(View view, TIMCompetitionJuryInviteMessageBean bean) {

    }
}

/*
 * Binds ranking entries into BaseQuickAdapter rows: convert fills views by id from each entry,
 * shows an optional score row, and draws the author's avatar, level icon and surround through one
 * PortraitPendantImageView. The constructor registers avatar taps as child clicks, so they reach
 * whoever listens on the adapter; convert sets no click listeners of its own. The row height and
 * cover width are recomputed on every bind from the screen width rather than once per holder.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DubRankEntry;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PortraitPendantImageView;

public class DubRankRcvAdapter2 extends BaseQuickAdapter<DubRankEntry, BaseViewHolder> {

    protected DubRankRcvAdapter2() {
        // BaseQuickAdapter inflates this layout for every row.
        super(R.layout.item_dub_rank_rcv);
        addChildClickViewIds(R.id.ppv_head);
    }


    @Override
    protected void convert(@NonNull BaseViewHolder holder, DubRankEntry entry) {
        String userName = entry.getUserName() == null ? "" : entry.getUserName();
        String sign = entry.getSignature() == null ? "" : entry.getSignature();
        String url = entry.getHeadPicture() == null ? "" : entry.getHeadPicture();
        String levelIcon = entry.getLevelIcon() == null ? "" : entry.getLevelIcon();
        String coverPath = entry.getCoverPath() == null ? "" : entry.getCoverPath();
        String videoName = entry.getVideoName() == null ? "" : entry.getVideoName();
        String desc = entry.getRemark() == null ? "" : entry.getRemark();
        // A missing sex defaults to "1" and so gets the girl icon below.
        String sex = entry.getSex() == null ? "1" : entry.getSex();
        String faceSurround = entry.getFaceSurround() == null ? "" : entry.getFaceSurround();
        int praiseCount = entry.getPraiseCount();
        int commentCount = entry.getCommentCount();

        View llParent = holder.getView(R.id.ll_parent);
        //设置item宽高
        int dp = DensityUtil.dip2px(llParent.getContext(), 21);
        // Dividing by 2.0F keeps the half pixel of an odd screen width: 1081px at density 3 gives
        // (540.5 - 63) / 1.8 = 265.27, cast down to 265px.
        int height = (int) ((ScreenUtils.getScreenWidth() / 2.0F - dp) / 1.8);
        LayoutUtils.setLayoutHeight(llParent, height);
        // With a 1080px screen at density 3 this is (1080 - 126) / 2 = 477px for the cover.
        int imageWidth = (ScreenUtils.getScreenWidth() - dp * 2) / 2;
        LayoutUtils.setLayoutWidth(holder.getView(R.id.fl_photo), imageWidth);

        if (sex.equals("1"))
            GeneralUtils.drawableRight((TextView) holder.getView(R.id.tv_user_name), R.mipmap.icon_sex_girl_big);
        else
            GeneralUtils.drawableRight((TextView) holder.getView(R.id.tv_user_name), R.mipmap.icon_sex_boy_big);

        // The displayed rank is this bind-time position plus one, so the data must already be
        // sorted by rank.
        int position = holder.getAdapterPosition();

        // Taps on the head view go to the adapter's child-click listener (addChildClickViewIds in
        // the constructor) instead of being handled here.
        holder.setText(R.id.tv_user_name, userName)
                .setText(R.id.tv_comment_count, TextUtil.intFormatFloat(commentCount))
                .setText(R.id.tv_praise_count, TextUtil.intFormatFloat(praiseCount))
                .setText(R.id.tv_dub_name, videoName)
                .setText(R.id.tv_rank, String.valueOf(position + 1))
                .setText(R.id.tv_user_sign, sign);

        if (!TextUtils.isEmpty(desc)) {
            holder.setText(R.id.tv_dub_desc, desc).setVisible(R.id.tv_dub_desc, true);
        } else {
            holder.setVisible(R.id.tv_dub_desc, false);
        }

        // The score row appears only when the score is non-empty, and its commenter avatar falls
        // back to the bare host prefix when no picture path is stored. Both branches set
        // visibility because holders are reused.
        if (!TextUtils.isEmpty(entry.getScore())) {
            holder.setText(R.id.tv_score, entry.getScore());
            String commentHeadPicture = entry.getCommentHeadPicture() == null ? "" : entry.getCommentHeadPicture();
            GlobalUtil.imageLoadRoundPic((ImageView) holder.getView(R.id.iv_score_user_pic), "https://media.example" + commentHeadPicture);
            holder.setVisible(R.id.ll_score, true);
        } else {
            holder.setVisible(R.id.ll_score, false);
        }

        // The top three positions each get a distinct rank background, and every later position
        // shares the blue one.
        if (position == 0)
            holder.setBackgroundResource(R.id.tv_rank, R.drawable.bg_radius6_red_ff4954_left_top_right_bottom);
        else if (position == 1)
            holder.setBackgroundResource(R.id.tv_rank, R.drawable.bg_radius6_yellow_ff9f43_left_top_right_bottom);
        else if (position == 2)
            holder.setBackgroundResource(R.id.tv_rank, R.drawable.bg_radius6_pink_ff7eb3_left_top_right_bottom);
        else
            holder.setBackgroundResource(R.id.tv_rank, R.drawable.bg_radius6_blue_4a99ff_left_top_right_bottom);

        GlobalUtil.imageLoad((ImageView) holder.getView(R.id.iv_photo), "https://media.example" + coverPath);
        // getViewOrNull returns null when the inflated layout has no ppv_head view, so the avatar
        // load is skipped instead of throwing.
        PortraitPendantImageView headView = holder.getViewOrNull(R.id.ppv_head);
        if (headView != null) {
            headView.loadAllImagesNoScheme(url, levelIcon, faceSurround);
        }
    }
}

/*
 * Binds DubRankEntry rows into a ranking list. Each row's container and cover frame are sized from
 * d0_2.c() and a 21dp offset, and the row then gets names, counts, a rank badge colour, an
 * optional description and score panel, a cover, and an avatar with pendant. getItemViewType
 * chooses between a content row (501) and an ad row (502) built around the adView field, and
 * onCreateBaseViewHolder turns those two values into holders. Tapping the avatar opens the
 * creator's home page and tapping elsewhere on the row opens the dub detail; both look up the
 * entry from the holder's adapter position at the moment of the click.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.d0_2;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.show.model.DubRankEntry;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PortraitPendantImageView;

import java.util.List;

public class DubRankRcvAdapter3 extends RcvBaseAdapter<DubRankEntry> {
    //广告
    private View adView;
    /**
     * Position at which the ad row appears. Adapter positions are never negative, so while this
     * holds -1 every row is a content row.
     */
    private int adPosition = -1;

    public DubRankRcvAdapter3(Context context, List<DubRankEntry> mData) {
        super(context, mData);
    }

    /**
     * Opens the profile of the entry's creator and passes the signed-in user id from SettingUtil
     * with it. The entry is looked up from getAdapterPosition when clicked, so a row that moved
     * after binding still opens the right user.
     */
    private void openHomePage(BaseViewHolder viewHolder, View v) {
        DubRankEntry data = getDataForPosition(viewHolder.getAdapterPosition());
        String userId = String.valueOf(data.getCreateId());
        getContext().startActivity(OtherPeopleHomePageActivity.newIntent(getContext(), userId, SettingUtil.getUserId()));
    }
    /**
     * Opens the detail screen for the entry's dub id, using the same click-time position lookup as
     * openHomePage.
     */
    private void openDubDetail(BaseViewHolder viewHolder, View v) {
        DubRankEntry itemData = getDataForPosition(viewHolder.getAdapterPosition());
        String dubId = String.valueOf(itemData.getDubId());
        getContext().startActivity(UserDubVideoDetailActivity.createDetailIntent(getContext(),dubId));
    }
    /**
     * 502 marks the ad row and 501 a content row, and onCreateBaseViewHolder has a case for
     * exactly these two values.
     */
    @Override
    public int getItemViewType(int position) {
        //广告
        if (position == adPosition) {
            return 502;
        }
        return 501;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // Only content holders are filled here; the ad holder shows adView as given and is
        // skipped.
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            //item
            DubRankEntry data = getItemData(position);

            //字段非空判断
            String userName = data.getUserName() == null ? "" : data.getUserName();
            // Each null text field becomes "" so the views and the URL joins below never receive
            // null.
            String signature = data.getSignature() == null ? "" : data.getSignature();
            String headPicture = data.getHeadPicture() == null ? "" : data.getHeadPicture();
            String levelIcon = data.getLevelIcon() == null ? "" : data.getLevelIcon();
            String coverPath = data.getCoverPath() == null ? "" : data.getCoverPath();
            String videoName = data.getVideoName() == null ? "" : data.getVideoName();
            String remark = data.getRemark() == null ? "" : data.getRemark();
            String faceSurround = data.getFaceSurround() == null ? "" : data.getFaceSurround();
            // A missing sex falls back to "1", which below selects the girl icon; any other value
            // selects the boy icon.
            String sex = data.getSex() == null ? "1" : data.getSex();

            int praiseCount = data.getPraiseCount();
            int commentCount = data.getCommentCount();

            //效果比例布局
            View llParent = viewHolder.getView(R.id.ll_parent);
            // Row height comes from half the d0_2.c() value minus a 21dp offset, divided by 1.8.
            // For example, with d0_2.c() = 1080 and 21dp = 63px, layW = 540 - 63 = 477 and layH =
            // (int)(477 / 1.8) = 265.
            int offSet = DensityUtil.dip2px(llParent.getContext(), 21.0F);
            float layW = d0_2.c()  / 2.0F  - offSet;
            int layH = (int) (layW / 1.8);
            LayoutUtils.setLayoutHeight(llParent, layH);

            //宽度
            int imgWidth = (d0_2.c() - offSet * 2) / 2;
            // The cover frame width is (d0_2.c() - 2 * offSet) / 2 in integer math. With the
            // numbers above, (1080 - 126) / 2 = 477, the same as layW.
            View flPhoto = viewHolder.getView(R.id.fl_photo);
            LayoutUtils.setLayoutWidth(flPhoto, imgWidth);

            if (sex.equals("1")) {
                GeneralUtils.drawableRight(((TextView) viewHolder.getView(R.id.tv_user_name)), R.mipmap.icon_sex_girl_big);
            } else {
                GeneralUtils.drawableRight(((TextView) viewHolder.getView(R.id.tv_user_name)), R.mipmap.icon_sex_boy_big);
            }

            int ranking = data.getRanking();
            // Counts go through TextUtil.intFormatFloat, while the rank is printed as a plain
            // integer.
            viewHolder
                    .setText(R.id.tv_user_name, userName)
                    .setText(R.id.tv_comment_count, TextUtil.intFormatFloat(commentCount))
                    .setText(R.id.tv_praise_count, TextUtil.intFormatFloat(praiseCount))
                    .setText(R.id.tv_dub_name, videoName)
                    .setText(R.id.tv_rank, String.valueOf(ranking))
                    .setText(R.id.tv_user_sign, signature);

            // An empty or missing remark hides the description view rather than leaving a blank
            // line.
            if (TextUtils.isEmpty(remark)) {
                viewHolder.setVisible(R.id.tv_dub_desc, false);
            } else {
                viewHolder.setText(R.id.tv_dub_desc, remark).setVisible(R.id.tv_dub_desc, true);
            }

            // The score panel, with the commenter's round avatar, appears only when a score string
            // is present; the else branch hides it again on recycled rows.
            if (!TextUtils.isEmpty(data.getScore())) {
                viewHolder.setText(R.id.tv_score, data.getScore());
                String commentHeadPicture = data.getCommentHeadPicture() == null ? "" : data.getCommentHeadPicture();
                GlobalUtil.imageLoadRoundPic((ImageView) viewHolder.getView(R.id.iv_score_user_pic), "https://media.92waiyu.net" + commentHeadPicture);
                viewHolder.setVisible(R.id.ll_score, true);
            } else {
                viewHolder.setVisible(R.id.ll_score, false);
            }
            // Ranks 1, 2 and 3 each get their own badge background; every other value, including
            // 0, gets the blue one.
            if (ranking == 1) {
                viewHolder.setBackgroundRes(R.id.tv_rank, R.drawable.bg_radius5_purple_9900ff);
            } else if (ranking == 2) {
                viewHolder.setBackgroundRes(R.id.tv_rank, R.drawable.bg_radius5_red_ff4954);
            } else if (ranking == 3) {
                viewHolder.setBackgroundRes(R.id.tv_rank, R.drawable.bg_radius5_orange_ff7d00);
            } else {
                viewHolder.setBackgroundRes(R.id.tv_rank, R.drawable.bg_radius5_blue_006fff);
            }

            ImageView ivPhoto = (ImageView) viewHolder.getView(R.id.iv_photo);
            // Cover paths are joined to a fixed media host prefix before loading.
            GlobalUtil.imageLoad(ivPhoto, "https://media.92waiyu.net" + coverPath);

            //用户头像及挂件
            PortraitPendantImageView ppvHead = (PortraitPendantImageView) viewHolder.getView(R.id.ppv_head);
            // The avatar view is checked for null, so a layout without R.id.ppv_head still binds.
            if (ppvHead != null) {
                ppvHead.loadAllImagesNoScheme(headPicture, levelIcon, faceSurround);
            }

            // Both listeners are reset on every bind, and each reads the holder's position when
            // clicked rather than the bound position.
            viewHolder.setOnClickListener(R.id.ppv_head, v -> openHomePage(holder, v));
            viewHolder.rootView.setOnClickListener(v -> openDubDetail(holder, v));
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int viewType) {
        BaseViewHolder baseViewHolder = null;
        // Any view type other than 501 or 502 leaves the holder null.
        switch (viewType) {
            case 501:
                baseViewHolder = new ViewHolder(viewGroup, R.layout.item_dub_rank_rcv);
                break;
            //广告
            case 502:
                // The ad holder wraps the adView field directly instead of inflating a layout, so
                // adView must be set before an ad row is created.
                baseViewHolder = new AdViewHolder(adView);
                break;
        }
        return baseViewHolder;
    }

    /**
     * Content holder that keeps its item view as rootView for the row-wide click listener.
     */
    public static class ViewHolder extends BaseViewHolder {
        public View rootView;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
        }
    }

    //region 广告

    public static class AdViewHolder extends BaseViewHolder {
        /**
         * Holder for the ad row; it has no child views to look up.
         */
        public AdViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onInitializeView(View itemView) {
        }
    }
    //endregion
}

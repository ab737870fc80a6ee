/*
 * Binds dubbing rank entries as cards, with an optional single advertisement row at one position.
 * setAdView records the ad view and its index. getItemViewType compares each position with that
 * index, and onCreateBaseViewHolder then creates either a card holder or an AdViewHolder wrapping
 * the stored view. Card rows are filled in onBindBaseViewHolder through id lookups on the holder,
 * while ad rows are left untouched. Rank text and badge colour come from each entry's own ranking
 * value, and tap handlers find the entry from the holder's current adapter position at click time.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DubRankEntry;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PortraitPendantImageView;

import java.util.List;

public class DubRankRcvAdapter3 extends RcvBaseAdapter<DubRankEntry> {
    /**
     * The two view-type values only need to differ from each other; they are compared in
     * getItemViewType and onCreateBaseViewHolder.
     */
    private static final int DUB_RANK_TYPE = 501;

    private static final int AD_TYPE = 502;
    private View adView;
    /**
     * -1 matches no adapter position, so until setAdView is called every row is a dub card.
     */
    private int adIndex = -1;

    public DubRankRcvAdapter3(Context context, List<DubRankEntry> data) {
        super(context, data);
    }

    @Override
    public int getItemViewType(final int position) {
        if (position == adIndex) {
            return AD_TYPE;
        }
        return DUB_RANK_TYPE;
    }

    @Override
    public void onBindBaseViewHolder(final BaseViewHolder baseHolder, final int position) {

        // Ad holders fail this check and are skipped, so the ad view keeps whatever content the
        // caller gave it.
        if(baseHolder instanceof ViewHolder) {
            final ViewHolder holder = (ViewHolder) baseHolder;
            DubRankEntry back = getItemData(position);

            String name = back.getUserName() == null ? "" : back.getUserName();
            String sign = back.getSignature() == null ? "" : back.getSignature();
            String pic = back.getHeadPicture() == null ? "" : back.getHeadPicture();
            String levelIcon = back.getLevelIcon() == null ? "" : back.getLevelIcon();
            String coverPath = back.getCoverPath() == null ? "" : back.getCoverPath();
            String videoName = back.getVideoName() == null ? "" : back.getVideoName();
            String remark = back.getRemark() == null ? "" : back.getRemark();
            // The face-surround path is passed, with the head and level paths, to the pendant view
            // below.
            String headSurround = back.getFaceSurround()==null ? "":back.getFaceSurround();
            String sex = back.getSex() == null ? "1" : back.getSex();
            int praise = back.getPraiseCount();
            int comment = back.getCommentCount();

            // Sizing runs on every bind here. Example: with a 1080 px screen and a diff of 63 px,
            // su_screen is 540.0, dubHeight is (540.0 - 63) / 1.8 = 265, and the photo width below
            // is (1080 - 126) / 2 = 477.
            View llParent = holder.getView(R.id.ll_parent);
            //适配头像和图片尺寸
            int diff = DensityUtil.dip2px(llParent.getContext(), 21);
            // Dividing by 2.0F keeps the half pixel on odd screen widths; the int cast after
            // dividing by 1.8 truncates the result.
            float su_screen = ScreenUtils.getScreenWidth() / 2.0F;
            int dubHeight = (int) ((su_screen - diff) / 1.8);
            LayoutUtils.setLayoutHeight(llParent, dubHeight);

            int su_parent = (ScreenUtils.getScreenWidth() - diff * 2) / 2;
            LayoutUtils.setLayoutWidth(holder.getView(R.id.fl_photo), su_parent);

            // Null sex defaults to "1" above, so missing values get icon_sex_girl_big; any other
            // string gets icon_sex_boy_big.
            if (sex.equals("1")) {
                GeneralUtils.drawableRight((TextView) holder.getView(R.id.tv_user_name), R.mipmap.icon_sex_girl_big);
            } else GeneralUtils.drawableRight((TextView) holder.getView(R.id.tv_user_name), R.mipmap.icon_sex_boy_big);
            // The badge number is the entry's ranking field, not its position, so an ad row in the
            // list does not shift the numbers.
            int ranking = back.getRanking();
            holder.setText(R.id.tv_user_name,name)
                    .setText(R.id.tv_comment_count, TextUtil.intFormatFloat(comment))
                    .setText(R.id.tv_praise_count, TextUtil.intFormatFloat(praise))
                    .setText(R.id.tv_dub_name, videoName).setText(R.id.tv_rank, String.valueOf(ranking)).setText(R.id.tv_user_sign, sign);

            // Visibility is set in both branches because recycled holders may carry the previous
            // row's state.
            if (TextUtils.isEmpty(remark)) {
                holder.setVisible(R.id.tv_dub_desc,false);
            } else {
                holder.setText(R.id.tv_dub_desc, remark).setVisible(R.id.tv_dub_desc,true);
            }
            // The score block, with the commenter's round head picture, is shown only when the
            // score string is non-empty. Otherwise it is hidden, so a recycled row does not show
            // stale score data.
            if (!TextUtils.isEmpty(back.getScore())) {
                holder.setText(R.id.tv_score, back.getScore());
                String headPicture = back.getCommentHeadPicture() == null ? "" : back.getCommentHeadPicture();
                GlobalUtil.imageLoadRoundPic((ImageView) holder.getView(R.id.iv_score_user_pic), "https://media.example" + headPicture);
                holder.setVisible(R.id.ll_score,true);
            } else {
                holder.setVisible(R.id.ll_score,false);
            }
            // Rankings 1, 2 and 3 get distinct badge drawables; every other value, including 0 or
            // negatives, gets the blue one.
            if (ranking == 1) {
                holder.setBackgroundRes(R.id.tv_rank, R.drawable.bg_radius5_purple_9900ff);
            } else if (ranking == 2) {
                holder.setBackgroundRes(R.id.tv_rank, R.drawable.bg_radius5_red_ff4954);
            } else if (ranking == 3) {
                holder.setBackgroundRes(R.id.tv_rank, R.drawable.bg_radius5_orange_ff7d00);
            } else {
                holder.setBackgroundRes(R.id.tv_rank, R.drawable.bg_radius5_blue_006fff);
            }

            GlobalUtil.imageLoad((ImageView) holder.getView(R.id.iv_photo), "https://media.example" + coverPath);

            // The pendant view receives the raw paths, without the media host prefix used for the
            // other images. The call is skipped if getView returns null for ppv_head.
            PortraitPendantImageView ppv = (PortraitPendantImageView) holder.getView(R.id.ppv_head);
            if (ppv != null) {
                    ppv.loadAllImagesNoScheme(pic, levelIcon, headSurround);
            }
            // These lambdas look up the entry by the holder's adapter position when tapped rather
            // than at bind time, so they follow the row if it has moved since binding.
            holder.setOnClickListener(R.id.ppv_head, v->{
                String createId = String.valueOf(getDataForPosition(holder.getAdapterPosition()).getCreateId());
                getContext().startActivity(OtherPeopleHomePageActivity.getJumpIntent(getContext(), createId, SettingUtil.getUserId()));
            });
            holder.rootView.setOnClickListener(v->{
                String dubId = String.valueOf(getDataForPosition(holder.getAdapterPosition()).getDubId());
                getContext().startActivity(UserDubVideoDetailActivity.getJumpIntent(getContext(), dubId));
            });
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case DUB_RANK_TYPE:
                return new ViewHolder(parent, R.layout.item_dub_rank_rcv);
            case AD_TYPE:
                return new AdViewHolder(adView);
        }
        return null;
    }

    /**
     * Only stores the view and index; getItemViewType and onCreateBaseViewHolder read them the
     * next time rows are created. Every AdViewHolder built wraps this same View object.
     */
    public void setAdView(View view, int position) {
        adView = view;
        adIndex = position;
    }

    /**
     * Wraps an already built view, so there are no child views to look up.
     */
    public static class AdViewHolder extends BaseViewHolder {
        public AdViewHolder(View view) {
            super(view);
        }
        @Override
        public void onInitializeView(View rootView) {
        }
    }
    /**
     * Caches only the root view, which is used for the card click listener; child views are
     * fetched by id through the holder's getView.
     */
    public static class ViewHolder extends BaseViewHolder {
        public View rootView;

        public ViewHolder(ViewGroup parentView, int layoutResId) {
            super(parentView, layoutResId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
        }
    }
}

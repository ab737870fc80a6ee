/*
 * Binds each map row of a dub list to the item_master_dub layout. Every field is read as a string,
 * with an empty-string fallback when it is absent. Those strings fill the text views, the avatar,
 * the cover and the score badge. Each row shows either a share icon or a recommender strip. Taps
 * open the creator's home page, the dub detail page, the recommender's home page or a share sheet.
 * Follow taps go to the listener stored by setFollowListener, along with the creator id and the
 * row position. The ViewHolder finds its child views once and sizes the cover frame from the
 * screen width.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DubShareModel;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ShareSdkUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;
import com.melnelix.peiyinkuangjapanese.view.customView.PortraitPendantImageView;

import java.util.List;
import java.util.Map;

public class MasterDubRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Receives follow-button taps. It stays null until setFollowListener is called, and while it
     * is null those taps do nothing.
     */
    private OnItemClickListener2 followListener;

    public MasterDubRcvAdapter(Context mContext, List<Map<String, Object>> mData) {
        super(mContext, mData);
    }

    /**
     * Copies the row's fields into a DubShareModel and passes it, with the tapped view, to
     * ShareSdkUtil.showShare. It is reached only from the share icon, which is shown only for rows
     * without a recommender.
     */
    private void shareDub(String userName, String coverPath, String videoName, String videoPath, String dubId, String headPicture, View v) {
        DubShareModel model = new DubShareModel();
        model.setUserName(userName);
        model.setCoverPath(coverPath);
        model.setVideoName(videoName);
        model.setDubId(dubId);
        model.setHeadPicture(headPicture);
        model.setVideoPath(videoPath);
        ShareSdkUtil.showShare(getContext(), model, v);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int position) {
        ViewHolder holder = (ViewHolder) baseViewHolder;
        final Map<String, Object> rankInfo = mData.get(position);
        // A missing or null key becomes "", so the later toString, equals and isEmpty calls never
        // see null.
        final String headPicture = rankInfo.get("headPicture") == null ? "" : rankInfo.get("headPicture").toString();
        final String userName;
        final String praiseCount = rankInfo.get("praiseCount") == null ? "" : rankInfo.get("praiseCount").toString();
        final String coverPath = rankInfo.get("coverPath") == null ? "" : rankInfo.get("coverPath").toString();
        final String createId = rankInfo.get("createId") == null ? "" : rankInfo.get("createId").toString();
        final String videoName = rankInfo.get("videoName") == null ? "" : rankInfo.get("videoName").toString();
        final String videoPath = rankInfo.get("videoPath") == null ? "" : rankInfo.get("videoPath").toString();
        if (rankInfo.get("userName") == null) {
            userName = "";
        } else {
            userName = rankInfo.get("userName").toString();
        }
        // A missing sex value falls back to "0", so such rows get the boy icon below.
        String sex = rankInfo.get("sex") == null ? "0" : rankInfo.get("sex").toString();// 0男1女
        // A missing isFollow becomes "", which matches neither follow branch further down.
        String isFollow = rankInfo.get("isFollow") == null ? "" : rankInfo.get("isFollow").toString(); // 0 已关注/1 未关注

        String commentCount = rankInfo.get("commentCount") == null ? "" : rankInfo.get("commentCount").toString();
        String levelIcon = rankInfo.get("levelIcon") == null ? "" : rankInfo.get("levelIcon").toString();
        String signature = rankInfo.get("signature") == null ? "" : rankInfo.get("signature").toString();
        String recommendId = rankInfo.get("recommendUserId") == null ? "" : rankInfo.get("recommendUserId").toString();
        String remark = rankInfo.get("remark") == null ? "" : rankInfo.get("remark").toString();
        final String dubId = rankInfo.get("dubId") == null ? "" : rankInfo.get("dubId").toString();
        String score = rankInfo.get("score") == null ? "" : rankInfo.get("score").toString();
        String faceSurround = rankInfo.get("faceSurround") == null ? "" : rankInfo.get("faceSurround").toString();

        // The avatar view receives the head picture, the level icon and the frame image together.
        holder.getPortraitHead().loadAllImagesNoScheme(headPicture, levelIcon, faceSurround);

        // The cover path is appended to a fixed media host prefix. An empty path still produces a
        // request for the bare prefix.
        GlobalUtil.imageLoad(holder.iv_photo, "https://media.app.example" + coverPath);

        holder.tv_praiseCount.setText(praiseCount);

        holder.tv_user_name.setText(userName);

        holder.tv_commentCount.setText(commentCount);

        holder.tv_video_name.setText(videoName);

        // The description view is hidden when remark is empty, so no blank line is left in the
        // card.
        if (TextUtils.isEmpty(remark)) {
            holder.tv_desc.setVisibility(View.GONE);
        } else {
            holder.tv_desc.setText(remark);
            holder.tv_desc.setVisibility(View.VISIBLE);
        }

        // A non-empty score shows the badge, the commenter's avatar and a red background. An empty
        // score hides the whole score layout.
        if (!TextUtils.isEmpty(score)) {
            holder.tv_score.setText(score);
            String commentHeadPicture = rankInfo.get("commentHeadPicture") == null ? "" : rankInfo.get("commentHeadPicture").toString();

            GlobalUtil.imageLoadRoundPic(holder.iv_score_user_pic, "https://media.app.example" + commentHeadPicture);
            holder.getScoreLayout().setBackgroundResource(R.drawable.bg_radius5_red_ff4954_left_bottom);
            holder.getScoreLayout().setVisibility(View.VISIBLE);
        } else {
            holder.getScoreLayout().setVisibility(View.GONE);
        }

        // sex:0男1女
        if (sex.equals("1")) {
            // Any sex value other than "1", including an unexpected one, takes the else branch and
            // gets the boy icon.
            Drawable drawable = getContext().getResources().getDrawable(R.mipmap.icon_sex_girl_big);
// 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // The icon is placed to the right of the user name. setCompoundDrawables uses the
            // bounds set just above, which is why setBounds is needed.
            holder.tv_user_name.setCompoundDrawables(null, null, drawable, null);
        } else {
            Drawable drawable = getContext().getResources().getDrawable(R.mipmap.icon_sex_boy_big);
// 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tv_user_name.setCompoundDrawables(null, null, drawable, null);
        }
        // Without a recommender id the share icon shows and the recommender strip is hidden.
        // Otherwise it is the reverse, so exactly one of the two is visible.
        if (TextUtils.isEmpty(recommendId)) {
            holder.ll_recommend.setVisibility(View.GONE);
            holder.iv_share.setVisibility(View.VISIBLE);
//            分享
            holder.iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDub(userName, coverPath, videoName, videoPath, dubId, headPicture, v);
                }
            });
        } else {
            String recommendUserPic = rankInfo.get("recommendHeadPicture") == null ? "" : rankInfo.get("recommendHeadPicture").toString();
            String recommendUserName = rankInfo.get("recommendUserName") == null ? "" : rankInfo.get("recommendUserName").toString();
            GlobalUtil.imageLoad(holder.iv_recommend_user, "https://media.app.example" + recommendUserPic);
            // The label is the recommender's name followed by "推荐". For example, the name "X"
            // gives "X推荐", and an empty name gives just "推荐".
            holder.tv_recommend_userName.setText(String.format("%s推荐", recommendUserName));
            holder.ll_recommend.setVisibility(View.VISIBLE);
            holder.iv_share.setVisibility(View.GONE);
            holder.ll_recommend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the recommender's home page, with the logged-in user's id as the
                    // second argument.
                    getContext().startActivity(OtherPeopleHomePageActivity.getJumpIntent(getContext(), recommendId, SettingUtil.getUserId()));
                }
            });
        }
        if (TextUtils.isEmpty(signature)) {
            holder.tv_user_sign.setVisibility(View.GONE);
        } else {
            holder.tv_user_sign.setText(signature);
            holder.tv_user_sign.setVisibility(View.VISIBLE);
        }

        // The follow button shows only on other users' dubs. The creator's own dubs get INVISIBLE
        // rather than GONE, so the button's space stays reserved.
        if (!createId.equals(SettingUtil.getUserId())) {
            holder.tv_follow.setVisibility(View.VISIBLE);
            // Only the values "0" and "1" change the button's text and background.
            if ("0".equals(isFollow)) {// 0 已关注
                holder.tv_follow.setText("已关注");
                holder.tv_follow.setBackgroundResource(R.drawable.bg_radius50_gray_d1d2d8);

            } else if ("1".equals(isFollow)) {// 1 未关注
                holder.tv_follow.setText("+关注");
                holder.tv_follow.setBackgroundResource(R.drawable.bg_radius50_mainpink);
            }
        } else {
            holder.tv_follow.setVisibility(View.INVISIBLE);
        }

        // Tapping the avatar opens the creator's home page, reading the logged-in user id at tap
        // time rather than at bind time.
        holder.getPortraitHead().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = SettingUtil.getUserId();
                getContext().startActivity(OtherPeopleHomePageActivity.getJumpIntent(getContext(), createId, userId));
            }
        });
        // A tap anywhere on the card opens the dub detail page for this row's dubId.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(UserDubVideoDetailActivity.getJumpIntent(getContext(), dubId));
            }
        });

        holder.tv_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (followListener != null) {
                    // The position passed here is the one captured when this row was bound.
                    followListener.onClick(createId, position);
                }
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Every row uses a single item_master_dub layout, whatever the viewType.
        return new ViewHolder(parent, R.layout.item_master_dub);
    }

    public void setFollowListener(OnItemClickListener2 listener) {
        this.followListener = listener;
    }

    /**
     * Holds references to the item's child views, found once in onInitializeView, so binding does
     * no view lookups.
     */
    public static class ViewHolder extends BaseViewHolder {

        public RelativeLayout rl_user;
        public TextView tv_user_name;
        public TextView tv_user_sign;
        public CircleImageView iv_score_user_pic;
        public TextView tv_follow;
        public TextView tv_desc;
        public ImageView iv_photo;
        public TextView tv_video_name;
        public FrameLayout fl_photo;
        public TextView tv_commentCount;
        public TextView tv_praiseCount;
        public CircleImageView iv_recommend_user;
        public TextView tv_recommend_userName;
        public LinearLayout ll_recommend;
        public ImageView iv_share;
        public View rootView;
        public TextView tv_score;
        /**
         * The avatar view and the score layout are private and reached through the getters below.
         */
        private PortraitPendantImageView ppv_head;
        private View ll_score;

        public ViewHolder(ViewGroup parent, int layoutRes) {
            super(parent, layoutRes);
        }

        @Override
        public void onInitializeView(View rootView) {

            this.rootView = rootView;
            ppv_head = rootView.findViewById(R.id.ppv_head);
            iv_score_user_pic = rootView.findViewById(R.id.iv_score_user_pic);
            tv_user_name = rootView.findViewById(R.id.tv_user_name);

            rl_user = rootView.findViewById(R.id.rl_user);

            tv_user_sign = rootView.findViewById(R.id.tv_user_sign);

            tv_follow = rootView.findViewById(R.id.tv_follow);

            tv_desc = rootView.findViewById(R.id.tv_desc);

            iv_photo = rootView.findViewById(R.id.iv_photo);

            tv_video_name = rootView.findViewById(R.id.tv_video_name);

            fl_photo = rootView.findViewById(R.id.fl_photo);

            tv_commentCount = rootView.findViewById(R.id.tv_commentCount);

            tv_praiseCount = rootView.findViewById(R.id.tv_praiseCount);

            iv_recommend_user = rootView.findViewById(R.id.iv_recommend_user);

            tv_recommend_userName = rootView.findViewById(R.id.tv_recommend_userName);

            ll_recommend = rootView.findViewById(R.id.ll_recommend);

            iv_share = rootView.findViewById(R.id.iv_share);
            tv_score = rootView.findViewById(R.id.tv_score);
            ll_score = rootView.findViewById(R.id.ll_score);

            // The cover frame height is (screen width − 28dp in px) × 0.56, truncated to int. For
            // example, a 1080px-wide screen at density 3 has 28dp = 84px, giving (1080 − 84) ×
            // 0.56 = 557.76, so the height is 557px.
            LayoutUtils.setLayoutHeight(fl_photo, (int) ((ScreenUtils.getScreenWidth() - DensityUtil.dip2px(rootView.getContext(), 28F)) * 0.56));
        }

        private View getScoreLayout() {
            return ll_score;
        }

        private PortraitPendantImageView getPortraitHead() {
            return ppv_head;
        }
    }
}

/*
 * Renders a feed of dub posts, each a Map of server fields, as cards. A card shows the author's
 * head with pendant, a cover, the title and counts, an optional remark, a score badge, a
 * signature, either a recommender or a share button, and a follow button. onCreateBaseViewHolder
 * inflates item_master_dub, and ViewHolder finds its views once and sizes the cover box from the
 * screen width. onBindBaseViewHolder reads each field with a fallback value, then sets text,
 * visibility and click handlers. Taps open the author's or recommender's home page, the dub detail
 * screen, or the share flow in shareDub; the follow button's tap goes to the OnDubClickListener
 * given to setListener.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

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
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.show.model.DubShareModel;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ShareSdkUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;
import com.melnelix.peiyinkuangjapanese.view.customView.PortraitPendantImageView;

import callback.OnDubClickListener;

import java.util.List;
import java.util.Map;

public class MasterDubRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Receives follow-button taps. It stays null, and those taps do nothing, until setListener is
     * called.
     */
    private OnDubClickListener listener;

    public MasterDubRcvAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public TextView userName;
        public CircleImageView scoreUserPic;
        public TextView videoName;
        public TextView desc;
        public TextView follow;
        public TextView praiseCount;
        public TextView commentCount;
        public ImageView photo;
        public FrameLayout photoContainer;
        public LinearLayout recommendLayout;
        public CircleImageView recommendUserPic;
        public TextView recommendUserName;
        public TextView userSign;
        public ImageView shareButton;
        public TextView score;
        private View scoreLayout;
        private PortraitPendantImageView headImage;

        /**
         * These static accessors return the private score layout and head image for use by
         * onBindBaseViewHolder.
         */
        static View getScoreLayout(ViewHolder viewHolder) {
            return viewHolder.scoreLayout;
        }

        static PortraitPendantImageView getHeadImage(ViewHolder viewHolder) {
            return viewHolder.headImage;
        }

        public ViewHolder(ViewGroup parent, int layoutResId) {
            super(parent, layoutResId);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.rootView = itemView;
            headImage = (PortraitPendantImageView) itemView.findViewById(R.id.ppv_head);
            scoreUserPic = itemView.findViewById(R.id.iv_score_user_pic);
            userName = itemView.findViewById(R.id.tv_user_name);
            RelativeLayout userLayout = itemView.findViewById(R.id.rl_user);
            userSign = itemView.findViewById(R.id.tv_user_sign);
            follow = itemView.findViewById(R.id.tv_follow);
            desc = itemView.findViewById(R.id.tv_desc);
            photo = itemView.findViewById(R.id.iv_photo);
            videoName = itemView.findViewById(R.id.tv_video_name);
            photoContainer = itemView.findViewById(R.id.fl_photo);
            commentCount = itemView.findViewById(R.id.tv_commentCount);
            praiseCount = itemView.findViewById(R.id.tv_praiseCount);
            recommendUserPic = itemView.findViewById(R.id.iv_recommend_user);
            recommendUserName = itemView.findViewById(R.id.tv_recommend_userName);
            recommendLayout = itemView.findViewById(R.id.ll_recommend);
            shareButton = itemView.findViewById(R.id.iv_share);

            score = itemView.findViewById(R.id.tv_score);
            scoreLayout = itemView.findViewById(R.id.ll_score);
            // Fixes the cover container's height at 0.56 of the screen width minus 28 dp, so every
            // card gets the same cover box whatever the image. For example, on a 1080-px screen
            // where 28 dp is 84 px, the height is (1080 - 84) * 0.56 = 557.76, which is truncated
            // to 557.
            LayoutUtils.setLayoutHeight(photoContainer,
                    (int) ((ScreenUtils.getScreenWidth() - DensityUtil.dip2px(rootView.getContext(), 28.0F)) * 0.56));
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_master_dub);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        Map<String, Object> stringObjectMap = mData.get(position);

        // Every field falls back to an empty string when absent, except sex, which defaults to
        // "0". Because toString() accepts whatever type the map holds, numeric fields arrive as
        // their text.
        String headPicture = stringObjectMap.get("headPicture") == null ? "" : stringObjectMap.get("headPicture").toString();
        String praiseCount = stringObjectMap.get("praiseCount") == null ? "" : stringObjectMap.get("praiseCount").toString();
        String coverPath = stringObjectMap.get("coverPath") == null ? "" : stringObjectMap.get("coverPath").toString();
        final String createId = stringObjectMap.get("createId") == null ? "" : stringObjectMap.get("createId").toString();
        final String videoName = stringObjectMap.get("videoName") == null ? "" : stringObjectMap.get("videoName").toString();
        final String videoPath = stringObjectMap.get("videoPath") == null ? "" : stringObjectMap.get("videoPath").toString();
        final String userName = stringObjectMap.get("userName") == null ? "" : stringObjectMap.get("userName").toString();
        String sex = stringObjectMap.get("sex") == null ? "0" : stringObjectMap.get("sex").toString();
        String isFollow = stringObjectMap.get("isFollow") == null ? "" : stringObjectMap.get("isFollow").toString();
        String commentCount = stringObjectMap.get("commentCount") == null ? "" : stringObjectMap.get("commentCount").toString();
        String levelIcon = stringObjectMap.get("levelIcon") == null ? "" : stringObjectMap.get("levelIcon").toString();
        String signature = stringObjectMap.get("signature") == null ? "" : stringObjectMap.get("signature").toString();
        String recommendUserId = stringObjectMap.get("recommendUserId") == null ? "" : stringObjectMap.get("recommendUserId").toString();
        String remark = stringObjectMap.get("remark") == null ? "" : stringObjectMap.get("remark").toString();
        String id = stringObjectMap.get("dubId") == null ? "" : stringObjectMap.get("dubId").toString();
        String score = stringObjectMap.get("score") == null ? "" : stringObjectMap.get("score").toString();
        String url = stringObjectMap.get("faceSurround") == null ? "" : stringObjectMap.get("faceSurround").toString();

        // Copied into a final local so the share and detail click listeners can capture it.
        final String dubId = id;
        // Loads the head picture, level icon and face-surround image together into the pendant
        // view. These paths are passed as stored, without the media host prefix that the other
        // images get.
        ViewHolder.getHeadImage(vh).loadAllImagesNoScheme(headPicture, levelIcon, url);
        GlobalUtil.imageLoad(vh.photo, "https://media.dubbing.example" + coverPath);
        vh.praiseCount.setText(praiseCount);
        vh.userName.setText(userName);
        vh.commentCount.setText(commentCount);
        vh.videoName.setText(videoName);
        // Each optional view is set both ways, GONE or VISIBLE, because holders are recycled: a
        // view hidden for one row must be shown again when the holder is bound to another.
        if (TextUtils.isEmpty(remark)) {
            vh.desc.setVisibility(View.GONE);
        } else {
            vh.desc.setText(remark);
            vh.desc.setVisibility(View.VISIBLE);
        }
        // A non-empty score shows the badge with the commenter's round avatar. The
        // commentHeadPicture key is read only in this branch.
        if (!TextUtils.isEmpty(score)) {
            vh.score.setText(score);
            String commentHeadPicture = stringObjectMap.get("commentHeadPicture") == null ? "" : stringObjectMap.get("commentHeadPicture").toString();

            GlobalUtil.imageLoadRoundPic(vh.scoreUserPic, "https://media.dubbing.example" + commentHeadPicture);
            ViewHolder.getScoreLayout(vh).setBackgroundResource(R.drawable.bg_radius5_red_ff4954_left_bottom);
            ViewHolder.getScoreLayout(vh).setVisibility(View.VISIBLE);
        } else {
            ViewHolder.getScoreLayout(vh).setVisibility(View.GONE);
        }

        //用户性别
        if (sex.equals("1")) {
            // Sex "1" picks the girl icon. Any other value, including a missing field that
            // defaulted to "0", picks the boy icon.
            Drawable drawable = getContext().getResources().getDrawable(R.mipmap.icon_sex_girl_big);
            // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to
            // its minimum size first. Without them the icon would have zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            vh.userName.setCompoundDrawables(null, null, drawable, null);
        } else {
            Drawable drawable = getContext().getResources().getDrawable(R.mipmap.icon_sex_boy_big);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            vh.userName.setCompoundDrawables(null, null, drawable, null);
        }

        // With no recommender, the card shows the share button. Otherwise it shows who recommended
        // the post and hides share. Only the control that is made visible gets a new listener
        // here.
        if (TextUtils.isEmpty(recommendUserId)) {//没有推荐者
            vh.recommendLayout.setVisibility(View.GONE);
            vh.shareButton.setVisibility(View.VISIBLE);
            vh.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareDub(userName, coverPath, videoName, videoPath, dubId, headPicture, view);
                }
            });
        } else {
            String recommendHeadPicture = stringObjectMap.get("recommendHeadPicture") == null ? "" : stringObjectMap.get("recommendHeadPicture").toString();
            String recommendUserName = stringObjectMap.get("recommendUserName") == null ? "" : stringObjectMap.get("recommendUserName").toString();
            GlobalUtil.imageLoad(vh.recommendUserPic, "https://media.dubbing.example" + recommendHeadPicture);
            vh.recommendUserName.setText(String.format("%s推荐", recommendUserName));
            vh.recommendLayout.setVisibility(View.VISIBLE);
            vh.shareButton.setVisibility(View.GONE);
            vh.recommendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the recommender's home page, passing the current user id from
                    // SettingUtil along with it.
                    getContext().startActivity(OtherPeopleHomePageActivity.newIntent(getContext(),
                            recommendUserId, SettingUtil.getUserId()));
                }
            });
        }
        if (TextUtils.isEmpty(signature)) {
            vh.userSign.setVisibility(View.GONE);
        } else {
            vh.userSign.setText(signature);
            vh.userSign.setVisibility(View.VISIBLE);
        }
        // The follow button is hidden on the viewer's own posts. INVISIBLE rather than GONE keeps
        // its space, so the row layout does not shift.
        String userId = SettingUtil.getUserId();
        final String createIdFinal = createId;
        if (createId.equals(userId)) {
            vh.follow.setVisibility(View.INVISIBLE);
        } else {
            vh.follow.setVisibility(View.VISIBLE);
            // "0" shows the followed label on a gray background, and "1" shows the follow prompt
            // on a pink one. Any other value leaves the text and background from the view's
            // previous binding.
            if ("0".equals(isFollow)) {
                vh.follow.setText("已关注");
                vh.follow.setBackgroundResource(R.drawable.bg_radius50_gray_d1d2d8);
            } else if ("1".equals(isFollow)) {
                vh.follow.setText("+关注");
                vh.follow.setBackgroundResource(R.drawable.bg_radius50_mainpink);
            }
        }
        ViewHolder.getHeadImage(vh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user id is read again at tap time, so it reflects the setting's value when
                // tapped rather than when the row was bound.
                String userId = SettingUtil.getUserId();
                getContext().startActivity(OtherPeopleHomePageActivity.newIntent(getContext(), createIdFinal, userId));
            }
        });
        vh.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen for this row's dubId.
                getContext().startActivity(UserDubVideoDetailActivity.createDetailIntent(getContext(), dubId));
            }
        });
        vh.follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the author id and the position captured at bind time. Without a
                // listener, the tap is ignored.
                if (null != listener) {
                    listener.onClick(createIdFinal, position);
                }
            }
        });
    }

    /**
     * Packs the row's share fields into a DubShareModel and hands it, with the context and the
     * tapped view, to ShareSdkUtil.showShare. coverPath and headPicture go in as stored relative
     * paths.
     */
    private void shareDub(String userName, String coverPath, String videoName, String videoPath, String dubId, String headPicture, View view) {
        DubShareModel dubShareModel = new DubShareModel();
        dubShareModel.setUserName(userName);
        dubShareModel.setCoverPath(coverPath);
        dubShareModel.setVideoName(videoName);
        dubShareModel.setDubId(dubId);
        dubShareModel.setHeadPicture(headPicture);
        dubShareModel.setVideoPath(videoPath);
        ShareSdkUtil.showShare(getContext(), dubShareModel, view);
    }


    /**
     * Replaces any earlier listener. Passing null turns follow taps off again.
     */
    public void setListener(OnDubClickListener listener) {
        this.listener = listener;
    }
}

/*
 * Binds a list of dubbing posts, each a map of field names to values, into cards. A card shows the
 * author's portrait, name, gender icon, signature, time, remark, cover, comment and praise counts,
 * and an optional score badge. Each bind reads every field with an empty or zero default and fills
 * the views. It also attaches three tap handlers: share reports the position to the item listener,
 * the portrait opens the author's home page, and the card opens the dub detail screen. The holder
 * fixes the cover height from the screen width once, when it is created.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;
import com.melnelix.peiyinkuangjapanese.view.customView.PortraitPendantImageView;

import java.util.List;
import java.util.Map;

import listener.OnItemClickListener;

public class UserFansDubListRcvAdapter extends RcvBaseAdapter<Map<String,Object>> {

    /**
     * This is read at bind time, so set it before rows are bound; rows bound earlier get no share
     * handler from it.
     */
    private OnItemClickListener clickListener;

    public UserFansDubListRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof UserFansDubListRcvAdapter.ViewHolder) {
            bindItem((UserFansDubListRcvAdapter.ViewHolder) holder, position);
        }
    }

    /**
     * Looks up the card's views once. scoreLayout is null when the layout has no ll_score view,
     * and bindItem checks for that.
     */
    public static class ViewHolder extends BaseViewHolder {
        public PortraitPendantImageView headImage;
        public TextView scoreText;
        public TextView userNameText;
        public TextView signText;
        public TextView timeText;
        public TextView descText;
        public SelectableRoundedImageView coverImage;
        public TextView videoNameText;
        public FrameLayout photoContainer;
        public TextView commentCountText;
        public TextView praiseCountText;
        public ImageView shareImage;
        private View scoreLayout;
        public CircleImageView scoreUserImage;
        public View rootView;

        public ViewHolder(ViewGroup parent, int itemId) {
            super(parent, itemId);
        }

        @Override
        public void onInitializeView(View rootView) {

            this.rootView = rootView;

            headImage = (PortraitPendantImageView) rootView.findViewById(R.id.ppv_head);

            userNameText = (TextView) rootView.findViewById(R.id.tv_user_name);
            RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_user);
            signText = (TextView) rootView.findViewById(R.id.tv_user_sign);
            timeText = (TextView) rootView.findViewById(R.id.tv_time);
            descText = (TextView) rootView.findViewById(R.id.tv_desc);
            coverImage = (SelectableRoundedImageView) rootView.findViewById(R.id.iv_photo);
            videoNameText = (TextView) rootView.findViewById(R.id.tv_video_name);
            photoContainer = rootView.findViewById(R.id.fl_photo);
            commentCountText = rootView.findViewById(R.id.tv_commentCount);
            praiseCountText = rootView.findViewById(R.id.tv_praiseCount);
            shareImage = rootView.findViewById(R.id.iv_share);
            scoreText = rootView.findViewById(R.id.tv_score);
            scoreLayout = rootView.findViewById(R.id.ll_score);
            scoreUserImage = rootView.findViewById(R.id.iv_score_user_pic);

            // The cover height is 0.56 of the screen width less 28 dp. For example, on a
            // 1080-pixel screen where 28 dp is 84 px, the width is 996 and the height is 557.76,
            // truncated to 557.
            int width = ScreenUtils.getScreenWidth() - DensityUtil.dip2px(rootView.getContext(),28);
            double height = width*0.56;

            LayoutUtils.setLayoutHeight(photoContainer,
                    (int) height
            );
        }
    }

    /**
     * Missing text fields become empty strings, sex defaults to "0", and createTime defaults to 0.
     */
    @SuppressLint("WrongConstant")
    private void bindItem(ViewHolder holder, final int position) {
        Map<String,Object> map = mData.get(position);
        String signature = map.get("signature") == null ? "" : map.get("signature").toString();
        String praiseCount = map.get("praiseCount") == null ? "" : map.get("praiseCount").toString();
        String commentCount = map.get("commentCount") == null ? "" : map.get("commentCount").toString();
        String userName = map.get("userName") == null ? "" : map.get("userName").toString();
        String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        String clickDubId = map.get("dubId") == null ? "" : map.get("dubId").toString();
        String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
        String creatId = map.get("createId") == null ? "" : map.get("createId").toString();
        String levelIcon = map.get("levelIcon") == null ? "" : map.get("levelIcon").toString();
        // The value's string form must be a plain integer; a Double such as 1.0E12, or any
        // non-numeric text, makes Long.parseLong throw NumberFormatException.
        long createTime = Long.parseLong(map.get("createTime") == null ? "0" : map.get("createTime").toString());
        String userGender = map.get("sex") == null ? "0" : map.get("sex").toString();
        String remark = map.get("remark") == null ? "" : map.get("remark").toString();
        String score = map.get("score") == null ? "" : map.get("score").toString() ;
        String faceSurround = map.get("faceSurround") == null ? "" : map.get("faceSurround").toString() ;

        GlobalUtil.imageLoad(holder.coverImage, "https://media.dubbing.example" + coverPath);
        // The portrait, level icon and frame paths are passed as stored, without the media host
        // prefix that the cover gets.
        holder.headImage.loadAllImagesNoScheme(headPicture,levelIcon,faceSurround);
        holder.praiseCountText.setText(praiseCount);
        holder.userNameText.setText(userName);
        holder.commentCountText.setText(commentCount);
        holder.videoNameText.setText(videoName);
        holder.timeText.setText(DateUtil.format2(createTime, "MM-dd HH:mm"));
        // Empty remarks and signatures hide their views, and non-empty ones show them again,
        // because a recycled holder may still carry a hidden view from an earlier row.
        if (TextUtils.isEmpty(remark)) {
            holder.descText.setVisibility(View.GONE);
        } else {
            holder.descText.setText(remark);
            holder.descText.setVisibility(View.VISIBLE);
        }
        // Any value other than "1", including the default "0", gets the boy icon.
        if (userGender.equals("1")) { // 女
            GeneralUtils.drawableRight(holder.userNameText, R.mipmap.icon_sex_girl_big);
        } else {
            GeneralUtils.drawableRight(holder.userNameText, R.mipmap.icon_sex_boy_big);
        }
        if(TextUtils.isEmpty(signature)){
            holder.signText.setVisibility(View.GONE);
        }else{
            holder.signText.setText(signature);
            holder.signText.setVisibility(View.VISIBLE);
        }

        // When present, the badge shows the score with the commenter's round avatar only if the
        // score text is non-empty.
        if(holder.scoreLayout!=null){
            if(!TextUtils.isEmpty(score)){
                holder.scoreText.setText(score);
                String commentHead = map.get("commentHeadPicture") == null ? "" : map.get("commentHeadPicture").toString();
                GlobalUtil.imageLoadRoundPic(holder.scoreUserImage, "https://media.dubbing.example" + commentHead);

                holder.scoreLayout.setBackgroundResource(R.drawable.bg_radius10_red_ff4954_left_right);
                holder.scoreLayout.setVisibility(View.VISIBLE);
            }else{
                holder.scoreLayout.setVisibility(View.GONE);
            }
        }

        if (clickListener != null) {
            holder.shareImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when this row was bound.
                    clickListener.onClick(position);
                }
            });
        }
        String finalUserId = creatId;
        // Opens the author's home page using the post's createId and the current user id from
        // SettingUtil.
        holder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(
                        OtherPeopleHomePageActivity
                                .newIntent(getContext(), finalUserId, SettingUtil.getUserId())
                );
            }
        });
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen for this post's dubId, which is an empty string when the
                // map has none.
                getContext().startActivity(UserDubVideoDetailActivity.createDetailIntent(getContext(), clickDubId));
            }
        });
    }

    public void setClickListener(OnItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    /**
     * A single layout serves every row; the view-type argument is ignored.
     */
    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int i) {
        return new UserFansDubListRcvAdapter.ViewHolder(viewGroup, R.layout.item_user_fans_dub_list);
    }
}

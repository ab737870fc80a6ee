/*
 * Binds a feed of dub posts into cards; each post is a map of fields. Each card shows the cover,
 * the poster's portrait with level icon and surround, the name with a sex icon, the signature,
 * remark, counts and time, plus an optional score block. setContentData does all the binding for
 * each ViewHolder row. Tapping the portrait opens the poster's home page, tapping the card opens
 * the dub detail, and the share icon passes the position to operateListener when one is set.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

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
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubVideoDetailActivity;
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

import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;

public class UserFansDubListRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    /**
     * Read at bind time, so rows bound before setOperateListener get no share handler until they
     * are bound again.
     */
    private OnItemClickListener operateListener;

    public UserFansDubListRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @SuppressLint("WrongConstant")
    private void setContentData(final ViewHolder holder, final int position) {
        // Missing fields become empty strings, except createTime, which becomes "0", and sex,
        // which becomes "0".
        Map<String, Object> map = mData.get(position);
        String signature = map.get("signature") == null ? "" : map.get("signature").toString();
        String praiseCount = map.get("praiseCount") == null ? "" : map.get("praiseCount").toString();
        String commentCount = map.get("commentCount") == null ? "" : map.get("commentCount").toString();
        String userName = map.get("userName") == null ? "" : map.get("userName").toString();
        String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        String dubId = map.get("dubId") == null ? "" : map.get("dubId").toString();
        String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
        String createId = map.get("createId") == null ? "" : map.get("createId").toString();
        String levelIcon = map.get("levelIcon") == null ? "" : map.get("levelIcon").toString();
        // createTime is parsed from its string form, so a boxed Long, a boxed Integer and a
        // numeric string all work. A missing value gives 0.
        long createTime = Long.parseLong(map.get("createTime") == null ? "0" : map.get("createTime").toString());
        String sex = map.get("sex") != null ? map.get("sex").toString() : "0";
        String remark = map.get("remark") == null ? "" : map.get("remark").toString();
        String score = map.get("score") == null ? "" : map.get("score").toString();
        String faceSurround = map.get("faceSurround") == null ? "" : map.get("faceSurround").toString();

        /** 配音头图 */
        GlobalUtil.imageLoad(holder.iv_photo, "https://media.example" + coverPath);
        // Head, level icon and surround are passed unchanged, without the media host prefix used
        // for the cover.
        holder.ppv_head.loadAllImagesNoScheme(headPicture, levelIcon, faceSurround);
        holder.tv_praiseCount.setText(praiseCount);
        holder.tv_user_name.setText(userName);
        holder.tv_commentCount.setText(commentCount);
        holder.tv_video_name.setText(videoName);
        // Formats createTime with the pattern MM-dd HH:mm.
        holder.tv_time.setText(DateUtil.format2(Long.valueOf(createTime), "MM-dd HH:mm"));

        //设置备注
        if (TextUtils.isEmpty(remark)) {
            // An empty remark hides the line entirely rather than leaving a blank gap.
            holder.tv_desc.setVisibility(View.GONE);
        } else {
            holder.tv_desc.setText(remark);
            holder.tv_desc.setVisibility(View.VISIBLE);
        }

        //设置性别
        if (sex.equals("1")) {
            // Only "1" gets the girl icon. Any other value, including the "0" used when sex is
            // missing, gets the boy icon.
            GeneralUtils.drawableRight(holder.tv_user_name, R.mipmap.icon_sex_girl_big);
        } else {
            GeneralUtils.drawableRight(holder.tv_user_name, R.mipmap.icon_sex_boy_big);
        }

        if (!TextUtils.isEmpty(signature)) {
            holder.tv_user_sign.setText(signature);
            holder.tv_user_sign.setVisibility(View.VISIBLE);
        } else {
            // The signature line is shown only when there is text.
            holder.tv_user_sign.setVisibility(View.GONE);
        }

        // ll_score is null when the inflated layout has no view with that id, which makes the
        // score block optional.
        if (holder.ll_score != null) {
            // The block appears only when a score is present, together with the commenter's avatar
            // loaded with rounded corners.
            if (!TextUtils.isEmpty(score)) {
                holder.tv_score.setText(score);

                String commentHeadPicture = map.get("commentHeadPicture") == null ? "" : map.get("commentHeadPicture").toString();
                GlobalUtil.imageLoadRoundPic(holder.iv_score_user_pic, "https://media.example" + commentHeadPicture);

                holder.ll_score.setBackgroundResource(R.drawable.bg_radius10_red_ff4954_left_right);
                holder.ll_score.setVisibility(View.VISIBLE);
            } else {
                holder.ll_score.setVisibility(View.GONE);
            }
        }

        /*分享配音*/
        if (operateListener != null) {
            holder.iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is the one captured at bind time.
                    operateListener.onClick(position);
                }
            });
        }

        /**打开用户主页*/
        holder.ppv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the poster's home page with createId and the id returned by
                // SettingUtil.getUserId().
                getContext().startActivity(OtherPeopleHomePageActivity.getJumpIntent(getContext(), createId, SettingUtil.getUserId()));
            }
        });

        /**打开配音详情*/
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dub detail screen for this row's dubId.
                getContext().startActivity(UserDubVideoDetailActivity.getJumpIntent(getContext(), dubId));
            }
        });
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // Other holder types are left unbound.
        if (holder instanceof ViewHolder) {
            setContentData((ViewHolder) holder, position);
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_user_fans_dub_list);
    }

    public static class ViewHolder extends BaseViewHolder {
        public PortraitPendantImageView ppv_head;
        public TextView tv_user_name;
        public RelativeLayout rl_user;
        public TextView tv_user_sign;
        public TextView tv_time;
        public TextView tv_desc;
        public SelectableRoundedImageView iv_photo;
        public FrameLayout fl_photo;
        public TextView tv_video_name;
        public TextView tv_commentCount;
        public TextView tv_praiseCount;
        public ImageView iv_share;
        public TextView tv_score;
        /**
         * Private, but the enclosing adapter can still read it because the class is nested.
         */
        private View ll_score;
        public CircleImageView iv_score_user_pic;

        public View rootView;

        public ViewHolder(ViewGroup parent, int layout) {
            super(parent, layout);
        }

        @Override
        public void onInitializeView(View view) {
            rootView = view;
            ppv_head = (PortraitPendantImageView) view.findViewById(R.id.ppv_head);
            tv_user_name = (TextView) rootView.findViewById(R.id.tv_user_name);
            rl_user = (RelativeLayout) rootView.findViewById(R.id.rl_user);
            tv_user_sign = (TextView) rootView.findViewById(R.id.tv_user_sign);
            tv_time = (TextView) rootView.findViewById(R.id.tv_time);
            tv_desc = (TextView) rootView.findViewById(R.id.tv_desc);
            iv_photo = (SelectableRoundedImageView) rootView.findViewById(R.id.iv_photo);
            tv_video_name = (TextView) rootView.findViewById(R.id.tv_video_name);
            fl_photo = (FrameLayout) rootView.findViewById(R.id.fl_photo);
            tv_commentCount = (TextView) rootView.findViewById(R.id.tv_commentCount);
            tv_praiseCount = (TextView) rootView.findViewById(R.id.tv_praiseCount);
            iv_share = (ImageView) rootView.findViewById(R.id.iv_share);

            tv_score = (TextView) view.findViewById(R.id.tv_score);
            ll_score = view.findViewById(R.id.ll_score);
            iv_score_user_pic = (CircleImageView) view.findViewById(R.id.iv_score_user_pic);

            //设置长宽比
            int width = ScreenUtils.getScreenWidth() - DensityUtil.dip2px(rootView.getContext(), 28);
            // Keeps the cover at 0.56 of the available width. Example: on a 1080 px screen where
            // 28dp is 84 px, the width is 996 and the height is (int) 557.76 = 557.
            LayoutUtils.setLayoutHeight(fl_photo, (int) (width*0.56));
        }
    }

    /**
     * Setting null stops new binds from attaching share handlers.
     */
    public void setOperateListener(OnItemClickListener operateListener) {
        this.operateListener = operateListener;
    }

}

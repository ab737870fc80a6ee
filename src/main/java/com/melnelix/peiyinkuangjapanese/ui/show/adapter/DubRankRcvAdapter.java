/*
 * Binds a ranked list of dubbing entries into cards that show the author, a cover image, comment
 * and praise counts, and a rank badge. onCreateBaseViewHolder inflates one layout for every row.
 * ContentViewHolder looks up its child views and sizes the card once, when it is initialised.
 * onBindBaseViewHolder then fills those cached views from mData at the given position. Rank text
 * and badge colour come from the adapter position, and taps on the head area or the card start
 * activities with ids captured at bind time.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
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
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.List;

public class DubRankRcvAdapter extends RcvBaseAdapter<DubRankEntry> {

    public DubRankRcvAdapter(Context context, List<DubRankEntry> data) {
        super(context, data);
    }

    @Override
    public void onBindBaseViewHolder(final BaseViewHolder baseHolder, final int position) {
        // The cast holds because onCreateBaseViewHolder builds no other holder type.
        final ContentViewHolder holder = (ContentViewHolder) baseHolder;
        DubRankEntry back = mData.get(position);

        // Each nullable text field falls back to an empty string, so setText and the URL
        // concatenation below never receive null.
        String name = back.getUserName() == null ? "" : back.getUserName();
        String sign = back.getSignature() == null ? "" : back.getSignature();
        String pic = back.getHeadPicture() == null ? "" : back.getHeadPicture();
        String levelIcon = back.getLevelIcon() == null ? "" : back.getLevelIcon();
        String coverPath = back.getCoverPath() == null ? "" : back.getCoverPath();
        String videoName = back.getVideoName() == null ? "" : back.getVideoName();
        String remark = back.getRemark() == null ? "" : back.getRemark();
        // A missing sex defaults to "1", so such entries get the same icon as entries with "1".
        String sex = back.getSex() == null ? "1" : back.getSex();
        int praise = back.getPraiseCount();
        int comment = back.getCommentCount();
        final int createId = back.getCreateId();
        final int dubId = back.getDubId();

        // Only the exact string "1" selects icon_sex_girl_big; any other value, including an empty
        // string, gets icon_sex_boy_big.
        if (sex.equals("1")) {
            GeneralUtils.drawableRight(holder.tv_user_name, R.mipmap.icon_sex_girl_big);
        } else GeneralUtils.drawableRight(holder.tv_user_name, R.mipmap.icon_sex_boy_big);
        holder.tv_user_name.setText(name);
        holder.tv_user_sign.setText(sign);
        holder.tv_comment_count.setText(TextUtil.intFormatFloat(comment));
        holder.tv_praise_count.setText(TextUtil.intFormatFloat(praise));
        holder.tv_dub_name.setText(videoName);
        // Both branches set visibility because holders are recycled; without the VISIBLE branch, a
        // row reused after an empty remark would keep its description hidden.
        if (TextUtils.isEmpty(remark)) {
            holder.tv_dub_desc.setVisibility(View.GONE);
        } else {
            holder.tv_dub_desc.setText(remark);
            holder.tv_dub_desc.setVisibility(View.VISIBLE);
        }
        // Rank is the 1-based adapter position, so position 0 shows "1".
        holder.tv_rank.setText(String.valueOf(position + 1));

        // Positions 0, 1 and 2 each get their own badge drawable; position 3 and beyond all share
        // the blue one.
        if (position == 0) {
            holder.tv_rank.setBackgroundResource(R.drawable.bg_radius5_purple_9900ff);
        } else if (position == 1) {
            holder.tv_rank.setBackgroundResource(R.drawable.bg_radius5_red_ff4954);
        } else if (position == 2) {
            holder.tv_rank.setBackgroundResource(R.drawable.bg_radius5_orange_ff7d00);
        } else {
            holder.tv_rank.setBackgroundResource(R.drawable.bg_radius5_blue_006fff);
        }

        // Image paths are relative and get the fixed media host prefixed; an empty path yields
        // just the host string.
        GlobalUtil.imageLoad(holder.iv_head_pic, "https://media.example" + pic);
        GlobalUtil.imageLoad(holder.iv_photo, "https://media.example" + coverPath);
        GlobalUtil.imageLoadNoDefault(holder.iv_level, "https://media.example" + levelIcon);
        // createId is fixed when the row is bound, so the tap opens the home page of the user
        // shown then, passing the signed-in user id from SettingUtil as the second argument.
        holder.fl_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(OtherPeopleHomePageActivity.getJumpIntent(getContext(), String.valueOf(createId), SettingUtil.getUserId()));
            }
        });
        // A tap anywhere else on the card opens the dub video detail for this entry's dubId, also
        // captured at bind time.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(UserDubVideoDetailActivity.getJumpIntent(getContext(), String.valueOf(dubId)));
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ContentViewHolder(parent, R.layout.item_dub_rank_rcv);
    }

    /**
     * Caches the row's child views so binding does not repeat findViewById; the fields are filled
     * in onInitializeView.
     */
    public static class ContentViewHolder extends BaseViewHolder {
        public View rootView;
        public CircleImageView iv_head_pic;
        public SelectableRoundedImageView iv_photo;
        public ImageView iv_level;
        public TextView tv_rank;
        public TextView tv_user_name;
        public TextView tv_user_sign;
        public TextView tv_dub_name;
        public TextView tv_dub_desc;
        public TextView tv_comment_count;
        public TextView tv_praise_count;
        public FrameLayout fl_head;

        public ContentViewHolder(ViewGroup parentView, int layoutResId) {
            super(parentView, layoutResId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            iv_head_pic = rootView.findViewById(R.id.iv_head_pic);
            iv_level = rootView.findViewById(R.id.iv_level);
            fl_head = rootView.findViewById(R.id.fl_head);
            tv_user_name = rootView.findViewById(R.id.tv_user_name);
            tv_user_sign = rootView.findViewById(R.id.tv_user_sign);
            iv_photo = rootView.findViewById(R.id.iv_photo);
            tv_rank = rootView.findViewById(R.id.tv_rank);
            tv_dub_name = rootView.findViewById(R.id.tv_dub_name);
            tv_dub_desc = rootView.findViewById(R.id.tv_dub_desc);
            tv_comment_count = rootView.findViewById(R.id.tv_comment_count);
            tv_praise_count = rootView.findViewById(R.id.tv_praise_count);
            // ll_parent and fl_photo are only needed for the sizing below, so they stay local.
            View ll_parent = rootView.findViewById(R.id.ll_parent);
            View fl_photo = rootView.findViewById(R.id.fl_photo);

            //适配头像和图片尺寸
            int diff = DensityUtil.dip2px(this.rootView.getContext(), 21);
            // Worked example: on a 1080 px wide screen, if dip2px returns 63 px, su_screen is 540
            // and dubHeight is (540 - 63) / 1.8 = 265 after truncation.
            int su_screen = ScreenUtils.getScreenWidth() / 2;
            int dubHeight = (int) ((su_screen - diff) / 1.8);
            LayoutUtils.setLayoutHeight(ll_parent, dubHeight);

            // With the same numbers, the photo frame is (1080 - 126) / 2 = 477 px wide. Since W/2
            // - diff equals (W - 2·diff)/2, the row height is this width divided by 1.8, apart
            // from integer rounding.
            int su_parent = (ScreenUtils.getScreenWidth() - diff * 2) / 2;
            LayoutUtils.setLayoutWidth(fl_photo, su_parent);
        }
    }
}

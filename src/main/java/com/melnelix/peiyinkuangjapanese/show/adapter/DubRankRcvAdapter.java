/*
 * Binds ranking entries into cards that show a rank number, the author's avatar, level icon, name
 * with a sex icon and signature, plus the dub's cover, title, optional description, and comment
 * and praise counts. Each bind copies the entry's fields with null fallbacks, fills the views
 * cached in ContentViewHolder, and loads three images by appending stored relative paths to one
 * fixed media host prefix. Tapping the avatar area opens the author's home page by createId, and
 * tapping elsewhere on the card opens the dub's detail page by dubId. ContentViewHolder resolves
 * its views once and sets the row height and cover width from the screen width.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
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
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

public class DubRankRcvAdapter extends RcvBaseAdapter<DubRankEntry> {

    /**
     * Protected, so only subclasses or code in this package can create it.
     */
    protected DubRankRcvAdapter() {
        super(null);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ContentViewHolder(parent, R.layout.item_dub_rank_rcv);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
        DubRankEntry entry = mData.get(position);
        String userName = entry.getUserName() == null ? "" : entry.getUserName();
        String sign = entry.getSignature() == null ? "" : entry.getSignature();
        String url = entry.getHeadPicture() == null ? "" : entry.getHeadPicture();
        String levelIcon = entry.getLevelIcon() == null ? "" : entry.getLevelIcon();
        String coverPath = entry.getCoverPath() == null ? "" : entry.getCoverPath();
        String videoName = entry.getVideoName() == null ? "" : entry.getVideoName();
        String desc = entry.getRemark() == null ? "" : entry.getRemark();
        // A missing sex defaults to "1", so such entries get the girl icon; any value other than
        // exactly "1" gets the boy icon.
        String sex = entry.getSex() == null ? "1" : entry.getSex();
        int praiseCount = entry.getPraiseCount();
        int commentCount = entry.getCommentCount();
        int createId = entry.getCreateId();
        int dubId = entry.getDubId();

        if (sex.equals("1"))
            GeneralUtils.drawableRight(contentViewHolder.userNameText, R.mipmap.icon_sex_girl_big);
        else
            GeneralUtils.drawableRight(contentViewHolder.userNameText, R.mipmap.icon_sex_boy_big);

        contentViewHolder.userNameText.setText(userName);
        contentViewHolder.signText.setText(sign);
        contentViewHolder.commentCountText.setText(TextUtil.intFormatFloat(commentCount));
        contentViewHolder.praiseCountText.setText(TextUtil.intFormatFloat(praiseCount));
        contentViewHolder.dubNameText.setText(videoName);
        // An empty or missing remark is hidden with GONE so it takes no space in the card. Both
        // branches set visibility because a reused holder may still carry the previous entry's
        // state.
        if (!TextUtils.isEmpty(desc)){
            contentViewHolder.dubDescText.setText(desc);
            contentViewHolder.dubDescText.setVisibility(View.VISIBLE);
        }else {
            contentViewHolder.dubDescText.setVisibility(View.GONE);
        }
        // The rank comes from the list position, not from the entry, so the data must already be
        // in rank order; position 0 shows "1".
        contentViewHolder.rankText.setText(String.valueOf(position + 1));
        // The first three positions each get their own background color, and every later position
        // shares the blue one.
        if (position == 0)
            contentViewHolder.rankText.setBackgroundResource(R.drawable.bg_radius5_purple_9900ff);
        else if (position == 1)
            contentViewHolder.rankText.setBackgroundResource(R.drawable.bg_radius5_red_ff4954);
        else if (position == 2)
            contentViewHolder.rankText.setBackgroundResource(R.drawable.bg_radius5_orange_ff7d00);
        else contentViewHolder.rankText.setBackgroundResource(R.drawable.bg_radius5_blue_006fff);

        // Stored paths are relative and each is appended to the same host prefix; a missing path
        // leaves only the prefix as the request.
        GlobalUtil.imageLoad(contentViewHolder.headImage, "https://media.example" + url);
        GlobalUtil.imageLoad(contentViewHolder.coverImage, "https://media.example" + coverPath);
        GlobalUtil.imageLoadNoDefault(contentViewHolder.levelIcon, "https://media.example" + levelIcon);
        // createId and dubId are captured on each bind and both listeners are replaced, so a
        // reused holder never opens the previous entry's pages. The current user's id is passed
        // along with the author's id.
        contentViewHolder.headLayout.setOnClickListener(v -> {
            getContext().startActivity(OtherPeopleHomePageActivity.G0(getContext(), String.valueOf(createId), SettingUtil.getUserId()));
        });
        contentViewHolder.itemView.setOnClickListener(v -> {
            getContext().startActivity(UserDubVideoDetailActivity.Q0(getContext(), String.valueOf(dubId)));
        });
    }

    public static class ContentViewHolder extends BaseViewHolder {
        public View itemView;
        public CircleImageView headImage;
        public ImageView levelIcon;
        public FrameLayout headLayout;
        public TextView userNameText;
        public TextView signText;
        public SelectableRoundedImageView coverImage;
        public TextView rankText;
        public TextView dubNameText;
        public TextView dubDescText;
        public TextView commentCountText;
        public TextView praiseCountText;

        public ContentViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.itemView = itemView;
            headImage = itemView.findViewById(R.id.iv_head_pic);
            levelIcon = itemView.findViewById(R.id.iv_level);
            headLayout = itemView.findViewById(R.id.fl_head);
            userNameText = itemView.findViewById(R.id.tv_user_name);
            signText = itemView.findViewById(R.id.tv_user_sign);
            coverImage = itemView.findViewById(R.id.iv_photo);
            rankText = itemView.findViewById(R.id.tv_rank);
            dubNameText = itemView.findViewById(R.id.tv_dub_name);
            dubDescText = itemView.findViewById(R.id.tv_dub_desc);
            commentCountText = itemView.findViewById(R.id.tv_comment_count);
            praiseCountText = itemView.findViewById(R.id.tv_praise_count);

            View llParent = itemView.findViewById(R.id.ll_parent);
            View flPhoto = itemView.findViewById(R.id.fl_photo);
            int dp = DensityUtil.dip2px(this.itemView.getContext(), 21);
            // The cover width is half of the screen less one 21dp margin. With a 1080px screen at
            // density 3, dp is 63px and (1080 - 126) / 2 = 477px.
            int width = (ScreenUtils.getScreenWidth() - dp * 2) / 2;
            // Screen width / 2 is integer division done before the float divide. The example
            // screen gives (540 - 63) / 1.8 = 265.0, cast to a 265px row height.
            int height = (int) ((ScreenUtils.getScreenWidth() / 2 - dp) / 1.8);
            LayoutUtils.setLayoutHeight(llParent, height);
            LayoutUtils.setLayoutWidth(flPhoto, width);
        }
    }
}

/*
 * Shows a competition's dubbing works as cards with a cover, an avatar, the user name, the
 * creation time and either a praise count or a score. The caller sets competitionId, mode and
 * scoreStatus through setters. Binding uses mode and scoreStatus to decide how the score is shown,
 * and competitionId and scoreStatus are passed on to the screens opened from a card. Tapping the
 * avatar opens that user's works in this competition, and tapping the card opens the detail of
 * that work.
 */
package com.melnelix.peiyinkuangjapanese.competition.adapter;

import android.content.Context;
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
import com.melnelix.peiyinkuangjapanese.competition.activity.CompetitionUserWorkDetailActivity;
import com.melnelix.peiyinkuangjapanese.competition.activity.CompetitionUserWorkListActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

public class CompetitionDubWorkRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    /**
     * Not used while binding; it is only forwarded to the two activities opened from a card, and
     * it stays null until setCompetitionId is called.
     */
    private String competitionId;
    /**
     * Binding only compares this with 3, so the default 0 and every other value take the same
     * path.
     */
    private int mode = 0;
    /**
     * In any mode other than 3, scores are shown only when this equals "-1". It is also forwarded
     * to the activities opened from a card.
     */
    private String scoreStatus;

    public void setMode(int mode){
        this.mode = mode;
    }
    public void setCompetitionId(String competitionId){
        this.competitionId = competitionId;
    }

    public void setScoreStatus(String scoreStatus){
        this.scoreStatus = scoreStatus;
    }


    public static class ViewHolder extends BaseViewHolder {
        public View rootView;

        public SelectableRoundedImageView coverImage;

        public CircleImageView headImage;
        public TextView userNameText;
        public FrameLayout headLayout;

        public TextView titleText;
        public TextView countText;
        public TextView createTimeText;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            coverImage = this.rootView.findViewById(R.id.iv_photo);
            headImage = this.rootView.findViewById(R.id.iv_head_pic);
            ImageView level = this.rootView.findViewById(R.id.iv_level);
            userNameText = this.rootView.findViewById(R.id.tv_user_name);
            headLayout = this.rootView.findViewById(R.id.fl_head);

            titleText = this.rootView.findViewById(R.id.tv_title);
            countText = this.rootView.findViewById(R.id.tv_count);
            createTimeText = this.rootView.findViewById(R.id.tv_create_time);

            // The cover is half the screen width minus 21 dp, with a height of that width divided
            // by 1.8, truncated. For example, on a 1080 px screen where 21 dp is 63 px, the cover
            // is 477 x 265 and the head layout is 265 + 63 = 328 px high.
            int defaultPadding = DensityUtil.dip2px(this.rootView.getContext(), 21.0F);
            int screenWidth = ScreenUtils.getScreenWidth() / 2 - defaultPadding;
            int imageHeight = (int) (screenWidth/1.8);
            LayoutUtils.setLayoutParams(coverImage, screenWidth, imageHeight);
            LayoutUtils.setLayoutHeight(headLayout, imageHeight + defaultPadding);
        }
    }



    public CompetitionDubWorkRcvAdapter(Context context) {
        super(context);
    }

    public CompetitionDubWorkRcvAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder)holder;
        Map item = mData.get(position);

        String headPicture = item.get("headPicture") == null?"":item.get("headPicture").toString();
        String coverPath = item.get("coverPath") == null?"":item.get("coverPath").toString();
        String dubId = item.get("dubId") == null?"":item.get("dubId").toString();
        // The value must be boxed as a Long, because the cast unboxes it. A missing value gives 0,
        // which is then formatted like any other time.
        long createTime = item.get("createTime") == null?0:(long)item.get("createTime");
        String userName = item.get("userName") == null?"":item.get("userName").toString();
        String userId = item.get("userId") == null?"":item.get("userId").toString();
        String praiseCount = item.get("praiseCount") == null?"":item.get("praiseCount").toString();

        GlobalUtil.imageLoad(viewHolder.coverImage, "https://static.example" + coverPath);
        GlobalUtil.imageLoad(viewHolder.headImage, "https://static.example" + headPicture);
        viewHolder.userNameText.setText(userName);
        // Formats the creation time as month-day hour:minute.
        viewHolder.createTimeText.setText(DateUtil.longToString(createTime, "MM-dd HH:mm"));
        // A non-empty praise count takes priority over both score displays, showing "赞数：" with the
        // count in pink.
        if(!TextUtils.isEmpty(praiseCount)){
            viewHolder.titleText.setText("赞数：");
            viewHolder.countText.setText(praiseCount);
            viewHolder.countText.setTextColor(GeneralUtils.getColors(R.color.mainPink));
        } else {
            // The score is read only when there is no praise count, and a missing score becomes
            // "".
            String score = item.get("score") == null?"":item.get("score").toString();
            // mode 3 shows the current user's own score
            if(mode == 3){
                // An empty score shows "未评分" in grey. Otherwise the score is shown in pink under
                // "我的评分：".
                if("".equals(score)){
                    viewHolder.titleText.setText("评分：");
                    viewHolder.countText.setText("未评分");
                    viewHolder.countText.setTextColor(GeneralUtils.getColors(R.color.black_818597));
                } else {
                    viewHolder.titleText.setText("我的评分：");
                    viewHolder.countText.setText(score);
                    viewHolder.countText.setTextColor(GeneralUtils.getColors(R.color.mainPink));
                }
            } else {
                viewHolder.titleText.setText("评分：");
                // Any scoreStatus other than "-1", including null, hides the score behind "未公布" in
                // grey.
                if("-1".equals(scoreStatus)){
                    viewHolder.countText.setText(score);
                    viewHolder.countText.setTextColor(GeneralUtils.getColors(R.color.mainPink));
                } else {
                    viewHolder.countText.setText("未公布");
                    viewHolder.countText.setTextColor(GeneralUtils.getColors(R.color.black_818597));
                }
            }
        }

        // Both listeners are set again on every bind and capture this row's userId, userName and
        // dubId.
        viewHolder.headImage.setOnClickListener((view)-> openUserWorkList(userId, userName, view));
        viewHolder.rootView.setOnClickListener((view)-> openWorkDetail(dubId, view));
    }

    /**
     * An empty userId opens nothing. Otherwise the user's work list is opened with the adapter's
     * competitionId and scoreStatus.
     */
    private void openUserWorkList(String userId, String userName, View view){
        if(!TextUtils.isEmpty(userId)) {
            CompetitionUserWorkListActivity.start(getContext(), competitionId, userName, userId, scoreStatus);
        }
    }

    /**
     * The dubId is passed along unchecked, together with the adapter's competitionId and
     * scoreStatus.
     */
    private void openWorkDetail(String dubId, View view){
        CompetitionUserWorkDetailActivity.start(getContext(), competitionId, dubId, scoreStatus);
    }

    /**
     * Only one layout is used, whatever viewType is passed.
     */
    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_competition_dub_work);
    }
}

/*
 * Binds one player's competition entries into cards that show a cover, a title, a praise-or-score
 * line and an optional medal button. Each map in mData is read by key. When praiseCount is present
 * the card shows praise; otherwise the score text depends on reviewStatus and JuryScore. Tapping
 * the cover frame or the praise button opens the dub detail screen, and tapping the medal opens
 * the award detail, both keyed by dubId. reviewStatus is read at bind time, so setReviewStatus
 * must run before the rows are bound.
 */
package com.melnelix.peiyinkuangjapanese.competition.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.competition.activity.CompetitionWorkAwardDetailActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;

import java.util.List;
import java.util.Map;

/**
 * 描述 : 配音赛 搜索 选手的 作品列表 adapter
 */
public class CompetitionUserWorkRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Compared only against "-1"; null or any other value makes every card without praise show
     * "未公布".
     */
    private String reviewStatus;

    public CompetitionUserWorkRcvAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    /**
     * 跳转到 某个配音作品的 详情
     * @param dubId 配音作品id
     */
    private void openDubDetail(String dubId, View view) {
        // Builds the detail intent from the adapter's context and starts it; dubId is empty when
        // the map lacks it.
        getContext().startActivity(UserDubVideoDetailActivity.createDetailIntent(getContext(), dubId));
    }

    /**
     * 跳转到 某个配音作品的 获奖详情
     * @param dubId 配音作品id
     */
    private void openAwardDetail(String dubId, View view) {
        // Hands the same dubId to the award screen's launch helper.
        CompetitionWorkAwardDetailActivity.launch(getContext(), dubId);
    }

    public void setReviewStatus(String reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        Map<String, Object> item = mData.get(position);
        String videoTitle = item.get("videoName") == null ? "" : item.get("videoName").toString();
        String coverPath = item.get("coverPath") == null ? "" : item.get("coverPath").toString();
        String dubId = item.get("dubId") == null ? "" : item.get("dubId").toString();
        // The cast needs an Integer in the map: a boxed Long or Double there throws
        // ClassCastException, while null falls back to 0.
        int prizeAwarded = item.get("prizeAwarded") == null ? 0 : (int)item.get("prizeAwarded");
        String praiseCount = item.get("praiseCount") == null ? "" : item.get("praiseCount").toString();
        // Filled only in the branch that reads JuryScore.
        String score = "";


        //加载封面
        String url = "https://files.example" + coverPath;
        GlobalUtil.imageLoad(viewHolder.coverImage, url);

        viewHolder.videoName.setText(videoTitle);

        viewHolder.contentText.setText("已获得赞数：");

        //  如果有赞数，则显示赞数
        if (!TextUtils.isEmpty(praiseCount)) {
            viewHolder.contentText.setText("已获得赞数：");
            viewHolder.scoreText.setText(praiseCount);
            viewHolder.scoreText.setTextColor(GeneralUtils.getColors(R.color.mainPink));
        } else {
            //  如果没有赞数，则显示评分
            viewHolder.contentText.setText("评分：");
            // JuryScore is shown only when reviewStatus equals "-1"; writing "-1".equals also
            // copes with a null reviewStatus.
            if ("-1".equals(reviewStatus)) {
                score = item.get("JuryScore") == null ? "" : item.get("JuryScore").toString();

                if(TextUtils.isEmpty(score)){
                    // An absent JuryScore shows "未评分" in gray; a present one shows the score in
                    // pink.
                    viewHolder.scoreText.setText("未评分");
                    viewHolder.scoreText.setTextColor(GeneralUtils.getColors(R.color.gray_9294A0));

                }else{
                    viewHolder.scoreText.setText(score);
                    viewHolder.scoreText.setTextColor(GeneralUtils.getColors(R.color.mainPink));
                }
            } else {
                viewHolder.scoreText.setText("未公布");
                viewHolder.scoreText.setTextColor(GeneralUtils.getColors(R.color.gray_9294A0));
            }
        }

        // 如果颁奖
        if(prizeAwarded>0){
            // Visibility is set in both branches because rows are recycled; without GONE a card
            // could keep the medal of an earlier entry.
            viewHolder.medalText.setVisibility(View.VISIBLE);
            // The listener is attached again on each bind, capturing this row's dubId.
            viewHolder.medalText.setOnClickListener((v) -> openAwardDetail(dubId, v));
        }else{
            viewHolder.medalText.setVisibility(View.GONE);
        }


        //点击封面或点赞跳转作品详情
        View.OnClickListener listener = (v) -> openDubDetail(dubId, v);
        // The cover frame and the praise button share one listener, so both open the same detail
        // screen for this dubId.
        viewHolder.photoLayout.setOnClickListener(listener);
        viewHolder.praiseText.setOnClickListener(listener);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(viewGroup, R.layout.item_competition_user_work);
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public SelectableRoundedImageView coverImage;
        public TextView videoName;
        public FrameLayout photoLayout;
        public TextView contentText;
        public TextView scoreText;
        public TextView medalText;
        public TextView praiseText;

        public ViewHolder(ViewGroup vg, int layoutId) {
            super(vg, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            coverImage = rootView.findViewById(R.id.iv_photo);
            videoName = rootView.findViewById(R.id.tv_video_name);
            photoLayout = rootView.findViewById(R.id.fl_photo);
            contentText = rootView.findViewById(R.id.tv_content);
            scoreText = rootView.findViewById(R.id.tv_score);
            medalText = rootView.findViewById(R.id.tv_look_medal);
            praiseText = rootView.findViewById(R.id.tv_to_praise);

            // Cover height is (screen width minus 28dp) / 1.8, truncated to int. Example: a screen
            // 1080px wide, with dip2px returning 84 for 28dp, gives 996 / 1.8 = 553px.
            int width = (int) ((ScreenUtils.getScreenWidth() - DensityUtil.dip2px(rootView.getContext(), 28)) / 1.8);
            LayoutUtils.setLayoutHeight(coverImage, width);

        }
    }

}

/*
 * Binds one user's competition entries into cards with a cover sized to the screen width, a praise
 * count or a jury score, an optional medal link, and tap targets that open the dub detail screen.
 * The row map decides which score form appears: a praiseCount wins. Otherwise the status set
 * through setStatus decides whether JuryScore is shown or a not-published label is. setStatus
 * should therefore be called before the list is bound.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.competition.activity.CompetitionWorkAwardDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;

import java.util.List;
import java.util.Map;

public class CompetitionUserWorkRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    /**
     * Compared against "-1" when a row has no praiseCount; any other value, including null, hides
     * jury scores.
     */
    private String status;

    public CompetitionUserWorkRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);
        String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
        String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        String dubId = map.get("dubId") == null ? "" : map.get("dubId").toString();
        // When present, prizeAwarded must be stored as a boxed Integer; the cast to int fails on
        // other numeric types such as Long or Double.
        int prizeAwarded = map.get("prizeAwarded") == null ? 0 : (int) map.get("prizeAwarded");
        String praiseCount = map.get("praiseCount") == null ? "" : map.get("praiseCount").toString();

        GlobalUtil.imageLoad(viewHolder.iv_photo, "https://media.example" + coverPath);
        viewHolder.tv_video_name.setText(videoName);

        viewHolder.tv_content.setText( "已获得赞数：");
        // A non-empty praiseCount shows the like count in pink. An empty one means the row is
        // scored, so the label switches to the score label.
        if (!TextUtils.isEmpty(praiseCount)){
            viewHolder.tv_content.setText( "已获得赞数：");
            viewHolder.tv_score.setText(String.valueOf(praiseCount));
            viewHolder.tv_score.setTextColor(GeneralUtils.getColors(R.color.mainPink));
        }else {
            viewHolder.tv_content.setText("评分：");
            // With status "-1" the row's JuryScore is shown, or the not-scored label in gray when
            // it is missing; any other status reports the score as not published. Each branch also
            // sets the color, because a recycled holder keeps the previous row's color.
            if ("-1".equals(status)) {
                String juryScore = map.get("JuryScore") == null ? "" : map.get("JuryScore").toString();
                if (TextUtils.isEmpty(juryScore)) {
                    viewHolder.tv_score.setText("未评分");
                    viewHolder.tv_score.setTextColor(GeneralUtils.getColors(R.color.gray_9294A0));
                } else {
                    viewHolder.tv_score.setText(String.valueOf(juryScore));
                    viewHolder.tv_score.setTextColor(GeneralUtils.getColors(R.color.mainPink));
                }
            } else {
                viewHolder.tv_score.setText("未公布");
                viewHolder.tv_score.setTextColor(GeneralUtils.getColors(R.color.gray_9294A0));
            }
        }
        // Any positive prizeAwarded shows the medal link, which opens
        // CompetitionWorkAwardDetailActivity for this dubId; zero or a missing value hides it.
        if (prizeAwarded > 0){
            viewHolder.tv_look_medal.setVisibility(View.VISIBLE);
            viewHolder.tv_look_medal.setOnClickListener(v -> {
                CompetitionWorkAwardDetailActivity.start(getContext(), dubId);
            });
        }else {
            viewHolder.tv_look_medal.setVisibility(View.GONE);
        }

        // One listener is shared by the cover and the praise button, and both open
        // UserDubVideoDetailActivity for this row's dubId.
        View.OnClickListener onClickListener = v -> {
            getContext().startActivity(UserDubVideoDetailActivity.getJumpIntent(getContext(), dubId));
        };
        viewHolder.fl_photo.setOnClickListener(onClickListener);
        viewHolder.tv_to_praise.setOnClickListener(onClickListener);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_competition_user_work);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public TextView tv_video_name;
        public TextView tv_to_praise;
        public TextView tv_look_medal;
        public TextView tv_score;
        public TextView tv_content;
        public FrameLayout fl_photo;
        public SelectableRoundedImageView iv_photo;

        public ViewHolder(ViewGroup parent, int itemResId) {
            super(parent, itemResId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            iv_photo = this.rootView.findViewById(R.id.iv_photo);
            tv_video_name = this.rootView.findViewById(R.id.tv_video_name);
            fl_photo = this.rootView.findViewById(R.id.fl_photo);
            tv_content = this.rootView.findViewById(R.id.tv_content);
            tv_score = this.rootView.findViewById(R.id.tv_score);
            tv_look_medal = this.rootView.findViewById(R.id.tv_look_medal);
            tv_to_praise = this.rootView.findViewById(R.id.tv_to_praise);

            // Cover height follows width at a 1.8 ratio. On a 1080 px screen at density 3, 28 dp
            // is 84 px, so the width is 996 and the height is 996 / 1.8 = 553 after truncation.
            int screenWidth = ScreenUtils.getScreenWidth();
            int deviceWidth = screenWidth - DensityUtil.dip2px(this.rootView.getContext(), 28F);
            int heightVideo = (int) (deviceWidth / 1.8);
            LayoutUtils.setLayoutHeight(iv_photo, heightVideo);
        }
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

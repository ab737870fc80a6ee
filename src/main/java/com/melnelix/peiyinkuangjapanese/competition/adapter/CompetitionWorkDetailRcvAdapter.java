/*
 * Binds the detail cards of competition entries; each card shows the author's avatar and name, the
 * creation time, the cover, the title and a praise-or-score line. Map fields come from mData by
 * key, with empty or zero fallbacks. Tapping the cover plays the video in a popup preview, and
 * tapping the praise button opens the dub detail screen. When the first or last row is bound, the
 * item's type can make the adapter report the previous or next entry id through the
 * OnDubClickListener. The listener and the review status are read at bind time, so both setters
 * must run before binding.
 */
package com.melnelix.peiyinkuangjapanese.competition.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.VideoPreviewView;

import callback.OnDubClickListener;

import java.util.List;
import java.util.Map;

/**
 * 描述 : 配音赛 搜索 选手的 某个作品 的详情  adapter
 */
public class CompetitionWorkDetailRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Stays null until setClickListener is called; while it is null, the first-row and last-row id
     * callbacks are skipped.
     */
    private OnDubClickListener clickListener;
    /**
     * Compared only against "-1" when a card has no praise count.
     */
    private String reviewStatus;

    public CompetitionWorkDetailRcvAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    /**
     * 跳转到 某个配音作品的 详情
     * @param dubId 配音作品id
     */
    private void openDubDetail(String dubId, View view) {
        getContext().startActivity(UserDubVideoDetailActivity.createDetailIntent(getContext(), dubId));
    }


    /**
     * 视频预览
     *
     * @param videoPath 视频地址
     * @param videoName 视频名称
     */
    private void previewVideo(String videoPath, String videoName, View anchor) {

        // Each tap builds a new preview popup from this row's video path and name.
        VideoPreviewView videoPreviewView = new VideoPreviewView(
                getContext(),
                videoPath,
                videoName
                );

        // The action buttons are hidden, then the player is set up with initPlayView, and only
        // then does startPreview anchor the popup to the tapped view.
        videoPreviewView.setBtnViewVisibility(View.GONE);
        videoPreviewView.initPlayView();
        videoPreviewView.startPreview(anchor);

    }

    /**
     * 上一条/下一条作品id的回调
     * @param clickListener 回调
     */
    public void setClickListener(OnDubClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setReviewStatus(String reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        Map<String, Object> item = mData.get(position);
        String userName = item.get("userName") == null ? "" : item.get("userName").toString();
        String headPicture = item.get("headPicture") == null ? "" : item.get("headPicture").toString();
        String videoName = item.get("videoName") == null ? "" : item.get("videoName").toString();
        String videoPath = item.get("videoPath") == null ? "" : item.get("videoPath").toString();
        // The cast needs a boxed Long: an Integer stored under createTime would throw
        // ClassCastException; null falls back to 0.
        long createTime = item.get("createTime") == null ? 0 : (long) item.get("createTime");
        String coverPath = item.get("coverPath") == null ? "" : item.get("coverPath").toString();
        String prevDubId = item.get("prevDubId") == null ? "" : item.get("prevDubId").toString();
        String nextDubId = item.get("nextDubId") == null ? "" : item.get("nextDubId").toString();
        String dubId = item.get("dubId") == null ? "" : item.get("dubId").toString();
        String praiseCount = item.get("praiseCount") == null ? "" : item.get("praiseCount").toString();
        // This cast likewise needs an Integer; 0 means no neighbour id is reported.
        int type = item.get("type") == null ? 0 : (int) item.get("type");

        viewHolder.userName.setText(userName);
        viewHolder.videoName.setText(videoName);
        // Only the month, day, hour and minute are shown; the year is dropped.
        viewHolder.createTime.setText(DateUtil.longToString(createTime, "MM-dd HH:mm"));
        if (!TextUtils.isEmpty(praiseCount)) {
            viewHolder.contentText.setText("已获得赞数：");
            viewHolder.scoreText.setText(praiseCount);
            // Restores the layout's own colors captured in the holder, because a recycled view may
            // still carry the gray or red set by the score branch.
            viewHolder.scoreText.setTextColor(viewHolder.scoreTextColors);
        } else {
            viewHolder.contentText.setText("评分：");
            // Same rule as the entry list: only "-1" reveals JuryScore, and a null status shows
            // "未公布".
            if ("-1".equals(reviewStatus)) {
                String score = item.get("JuryScore") == null ? "" : item.get("JuryScore").toString();
                if (TextUtils.isEmpty(score)) {
                    viewHolder.scoreText.setText("未评分");
                    viewHolder.scoreText.setTextColor(GeneralUtils.getColors(R.color.gray_9294A0));
                } else {
                    viewHolder.scoreText.setText(score);
                    viewHolder.scoreText.setTextColor(GeneralUtils.getColors(R.color.red_ff4954));
                }
            } else {
                viewHolder.scoreText.setText("未公布");
                viewHolder.scoreText.setTextColor(GeneralUtils.getColors(R.color.gray_9294A0));
            }

        }

        //加载封面
        String url = "https://files.example" + coverPath;
        // Both images use the same fixed host prefix followed by the stored path, so an empty path
        // requests the bare prefix.
        GlobalUtil.imageLoad(viewHolder.coverImage, url);
        //加载头像
        String headPath = "https://files.example" + headPicture;
        GlobalUtil.imageLoad(viewHolder.headPic, headPath);

        //type != 0 时，在列表首尾回调上一条/下一条作品的id
        if (type != 0 && clickListener != null) {
            // type 1 reports prevDubId and type 2 reports nextDubId; any other nonzero type
            // reports nothing.
            if (type == 1) {
                //第一条数据显示时，回调上一条作品的id
                if (position == 0) {
                    // This fires only when row 0 is bound; rows are bound again as they scroll
                    // back into view, so the same id can be reported more than once.
                    if (!TextUtils.isEmpty(prevDubId)) {
                        clickListener.onClick(prevDubId, type);
                    }

                }
            } else if (type == 2) {
                //最后一条数据显示时，回调下一条作品的id
                if (position == mData.size() - 1) {
                    // Example: with 5 items, binding position 4 reports nextDubId with type 2; an
                    // empty list binds no rows and so reports nothing.
                    if (!TextUtils.isEmpty(nextDubId)) {
                        clickListener.onClick(nextDubId, type);
                    }
                }
            }
        }

        //点击封面预览视频，点击点赞跳转作品详情
        View.OnClickListener listener = (v) -> openDubDetail(dubId, v);
        // Here the cover opens a popup preview of videoPath, not the detail screen.
        viewHolder.photoLayout.setOnClickListener((v) -> previewVideo(videoPath, videoName, v));
        viewHolder.praiseText.setOnClickListener(listener);

    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(viewGroup, R.layout.item_competition_user_work_detail);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public CircleImageView headPic;
        public TextView userName;
        public TextView createTime;

        public SelectableRoundedImageView coverImage;
        public TextView videoName;
        public FrameLayout photoLayout;
        public TextView contentText;
        public TextView scoreText;
        public TextView praiseText;
        /**
         * Taken from the inflated layout before any bind changes the color, for use by the praise
         * branch.
         */
        private ColorStateList scoreTextColors;


        public ViewHolder(ViewGroup vg, int layoutId) {
            super(vg, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            coverImage = rootView.findViewById(R.id.iv_photo);
            videoName = rootView.findViewById(R.id.tv_video_name);
            photoLayout = rootView.findViewById(R.id.fl_photo);
            headPic = rootView.findViewById(R.id.iv_head_pic);
            userName = rootView.findViewById(R.id.tv_user_name);
            createTime = rootView.findViewById(R.id.tv_create_time);
            contentText = rootView.findViewById(R.id.tv_content);
            scoreText = rootView.findViewById(R.id.tv_score);
            scoreTextColors = scoreText.getTextColors();
            praiseText = rootView.findViewById(R.id.tv_to_praise);

            int width = (int) ((ScreenUtils.getScreenWidth() - DensityUtil.dip2px(rootView.getContext(), 28)) / 1.8);
            // Same height formula as the entry-list cards but applied to the cover's frame; for
            // example, a usable width of 996px gives 553px.
            LayoutUtils.setLayoutHeight(photoLayout, width);

        }
    }

}

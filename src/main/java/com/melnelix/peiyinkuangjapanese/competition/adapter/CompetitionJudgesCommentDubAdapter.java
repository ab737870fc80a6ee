/*
 * Binds rows of a judge's scoring list, where each row is a map holding a video's name, file path,
 * cover path and, optionally, the jury score already given. onBindBaseViewHolder reads those keys
 * with empty-string defaults and loads the cover. It then switches each row between a fixed score
 * line and a tap-to-score area, depending on whether a jury score exists. Score taps go out
 * through the listener set with setScoreListener and carry only the row position. Taps on the
 * picture open a preview popup built from the row's video path and name.
 */
package com.melnelix.peiyinkuangjapanese.competition.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.view.popupWind.VideoPreviewView;

import callback.CollectChangeListener;

import java.util.List;
import java.util.Map;

public class CompetitionJudgesCommentDubAdapter extends RcvBaseAdapter<Map<String, Object>> {
    /**
     * Receives the row position when the score area is tapped; while it is null, those taps are
     * ignored.
     */
    private CollectChangeListener scoreListener;

    public CompetitionJudgesCommentDubAdapter(Context context, List<Map<String, Object>> datas) {
        super(context, datas);
    }

    public void setScoreListener(CollectChangeListener scoreListener) {
        this.scoreListener = scoreListener;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);

        // Each key falls back to an empty string when absent, so later checks treat a missing
        // value and an empty one the same way.
        String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
        String videoPath = map.get("videoPath") == null ? "" : map.get("videoPath").toString();
        String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        String JuryScore = map.get("JuryScore") == null ? "" : map.get("JuryScore").toString();

        // The stored cover path is appended as is to a fixed host prefix to form the image
        // address.
        GlobalUtil.imageLoad(viewHolder.coverImage, "https://cdn.dubbing.example" + coverPath);

        viewHolder.videoNameText.setText(videoName);

        // An empty jury score means the row has not been scored yet. Both branches set the
        // visibility of both views, since a holder may be bound again for a different row.
        if (TextUtils.isEmpty(JuryScore)) {
            viewHolder.scoreText.setVisibility(View.GONE);
            viewHolder.toScoreLayout.setVisibility(View.VISIBLE);
            // A pending score kept under tempScore is shown with a score suffix, so "85" becomes
            // "85分". With no pending score, a prompt text is shown instead.
            String tempScore = map.get("tempScore") == null ? "" : map.get("tempScore").toString();
            if (!TextUtils.isEmpty(tempScore)) {
                viewHolder.toScoreText.setText(tempScore + "分");
            } else {
                viewHolder.toScoreText.setText("点击打分");
            }
            viewHolder.toScoreText.setOnClickListener(v -> onScoreClick(position, v));
        } else {
            viewHolder.scoreText.setVisibility(View.VISIBLE);
            viewHolder.toScoreLayout.setVisibility(View.GONE);
            viewHolder.scoreText.setText("您的评分为：" + JuryScore);
        }
        viewHolder.photoLayout.setOnClickListener(v -> previewVideo(videoPath, videoName, v));
    }

    private void onScoreClick(int position, View v) {
        if (scoreListener != null) {
            scoreListener.onClick(position);
        }
    }

    /**
     * A new popup is built on every tap. Its buttons are hidden, playback is set up with
     * initPlayView, and then startPreview is called with the tapped view.
     */
    private void previewVideo(String videoPath, String videoName, View v) {
        VideoPreviewView videoPreviewPop = new VideoPreviewView(getContext(), videoPath, videoName);
        videoPreviewPop.setBtnViewVisibility(View.GONE);
        videoPreviewPop.initPlayView();
        videoPreviewPop.startPreview(v);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_competition_judges_comment);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View itemView;
        public ImageView coverImage;
        public TextView videoNameText;
        public FrameLayout photoLayout;
        public TextView scoreText;
        public TextView toScoreText;
        public View toScoreLayout;

        public ViewHolder(ViewGroup root, int layoutRes) {
            super(root, layoutRes);
        }

        @Override
        public void onInitializeView(View root) {
            itemView = root;
            coverImage = itemView.findViewById(R.id.iv_photo);
            videoNameText = itemView.findViewById(R.id.tv_video_name);
            photoLayout = itemView.findViewById(R.id.fl_photo);
            ImageView avatar = itemView.findViewById(R.id.iv_head_pic);
            scoreText = itemView.findViewById(R.id.tv_score);
            toScoreLayout = itemView.findViewById(R.id.ll_to_score);
            toScoreText = itemView.findViewById(R.id.tv_to_score);

            // The photo frame spans the screen width minus 28 dp and keeps a 1.8:1 ratio. On a
            // 1080 px screen where dip2px gives 84, the width is 996 and the height 553, because
            // the cast drops the fraction of 553.33.
            int photoWidth = ScreenUtils.getScreenWidth() - DensityUtil.dip2px(itemView.getContext(), 28);
            int photoHeight = (int) (photoWidth / 1.8);
            LayoutUtils.setLayoutHeight(photoLayout, photoHeight);
        }
    }
}

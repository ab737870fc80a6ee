/*
 * Binds a list of dub entries into rows, where each entry is a map with optional videoName,
 * videoPath, coverPath, JuryScore and tempScore values, and each row shows a cover image, a title
 * and the judge's scoring state. Rows without a JuryScore show a scoring prompt. A tap on that
 * prompt is passed by position to the listener given through setScoreListener. Rows that already
 * have a score show it read-only. Tapping the cover opens a preview popup that plays the row's
 * videoPath.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.view.popupWind.VideoPreviewView;

import java.util.List;
import java.util.Map;

public class CompetitionJudgesCommentDubAdapter extends RcvBaseAdapter<Map<String, Object>> {
    /**
     * Receives the adapter position when a scoring prompt is tapped; while it is null, taps on the
     * prompt do nothing.
     */
    private OnItemClickListener scoreListener;

    public CompetitionJudgesCommentDubAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder mHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);
        // Each field defaults to an empty string, so a missing key leaves its view blank instead
        // of failing on toString.
        String videoName = "";
        if (map.get("videoName") != null) {
            videoName = map.get("videoName").toString();
        }
        String fileUrl = "";
        if (map.get("videoPath") != null) {
            fileUrl = map.get("videoPath").toString();
        }
        String coverPath = "";
        if (map.get("coverPath") != null) {
            coverPath = map.get("coverPath").toString();
        }

        String JuryScore = "";
        if (map.get("JuryScore") != null) {
            JuryScore = map.get("JuryScore").toString();
        }

        // coverPath is appended to a fixed host prefix; when coverPath is missing, the prefix
        // alone is passed to the loader.
        GlobalUtil.imageLoad(mHolder.iv_photo, "https://cdn.example" + coverPath);
        mHolder.tv_video_name.setText(videoName);

        final String finalVideoName = videoName;
        final String finalFileUrl = fileUrl;

        // An empty or missing JuryScore means this judge has not scored yet, so the prompt is
        // shown and the score line hidden. The else branch does the reverse, so both visibilities
        // are set on every bind of a recycled row.
        if (TextUtils.isEmpty(JuryScore)) {
            mHolder.tv_score.setVisibility(View.GONE);
            mHolder.ll_to_score.setVisibility(View.VISIBLE);

            String tempScore = "";
            if (map.get("tempScore") != null) {
                tempScore = map.get("tempScore").toString();
            }

            // tempScore is a provisional value kept in the row map; for example "85" shows as
            // "85分", and with no value the prompt asks the user to tap to score.
            if (!TextUtils.isEmpty(tempScore)) {
                mHolder.tv_to_score.setText(tempScore + "分");
            } else {
                mHolder.tv_to_score.setText("点击打分");
            }

            // Only the bound position is passed, so the listener must look the entry up in the
            // same list the adapter holds.
            mHolder.tv_to_score.setOnClickListener(v -> {
                if (scoreListener != null) {
                    scoreListener.onClick(position);
                }
            });
        } else {
            mHolder.tv_score.setVisibility(View.VISIBLE);
            mHolder.ll_to_score.setVisibility(View.GONE);
            mHolder.tv_score.setText("您的评分为：" + JuryScore);
        }

        // 视频预览
        mHolder.fl_photo.setOnClickListener(view -> {
            // A new popup is built on each tap; its buttons are hidden, and initPlayView runs
            // before startPreview anchors the popup on the tapped view.
            VideoPreviewView popupWindow = new VideoPreviewView(getContext(), finalFileUrl, finalVideoName);
            popupWindow.setBtnViewVisibility(View.GONE);
            popupWindow.initPlayView();
            popupWindow.startPreview(view);
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_competition_judges_comment);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;

        public FrameLayout fl_photo;
        public ImageView iv_photo;

        public TextView tv_video_name;
        public TextView tv_score;
        public ImageView iv_head_pic;
        public View ll_to_score;
        public TextView tv_to_score;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            iv_photo = rootView.findViewById(R.id.iv_photo);

            tv_video_name = rootView.findViewById(R.id.tv_video_name);
            fl_photo = rootView.findViewById(R.id.fl_photo);
            iv_head_pic = rootView.findViewById(R.id.iv_head_pic);

            tv_score = rootView.findViewById(R.id.tv_score);
            ll_to_score = rootView.findViewById(R.id.ll_to_score);
            tv_to_score = rootView.findViewById(R.id.tv_to_score);

            // The cover frame fills the screen width minus 28dp at a 1.8:1 ratio; for example, on
            // a 1080px screen where 28dp is 84px, (1080 - 84) / 1.8 = 553px after the int cast.
            int width = DensityUtil.dip2px(rootView.getContext(), 28);
            int height = (int) ((ScreenUtils.getScreenWidth() - width) / 1.8);
            LayoutUtils.setLayoutHeight(fl_photo, height);
        }
    }

    /**
     * Passing null stops score taps from being forwarded.
     */
    public void setScoreListener(OnItemClickListener scoreListener) {
        this.scoreListener = scoreListener;
    }
}

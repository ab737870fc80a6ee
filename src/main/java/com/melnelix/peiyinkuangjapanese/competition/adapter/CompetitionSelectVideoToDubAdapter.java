/*
 * Shows videos a contestant can pick to dub, where each row is a map with a cover path, name, play
 * count and video id. onBindBaseViewHolder fills in the cover, the name and a formatted play
 * count. A tap anywhere on the row passes only the video id to the select listener.
 */
package com.melnelix.peiyinkuangjapanese.competition.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;

import callback.OnSubItemClickListener;

import java.util.List;
import java.util.Map;

public class CompetitionSelectVideoToDubAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Gets the tapped video's id; while it is null, taps are ignored.
     */
    private OnSubItemClickListener selectListener;

    public CompetitionSelectVideoToDubAdapter(Context context, List<Map<String, Object>> datas) {
        super(context, datas);
    }

    public void setSelectListener(OnSubItemClickListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);

        String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
        String playCount = map.get("playCount") == null ? "" : map.get("playCount").toString();
        String videoId = map.get("videoId") == null ? "" : map.get("videoId").toString();

        // The cover path is appended to a fixed host prefix before loading.
        GlobalUtil.imageLoad(viewHolder.coverImage, "https://cdn.dubbing.example" + coverPath);

        viewHolder.videoNameText.setText(videoName);

        // The play count text is parsed as a double and passed to TextUtil.formatCount, so it is
        // shown in that method's display form rather than as the raw stored text.
        viewHolder.playCountText.setText(TextUtil.formatCount(Double.parseDouble(playCount)));

        // The whole row is the tap target, and videoId is captured at bind time.
        viewHolder.itemView.setOnClickListener(v -> onVideoClick(videoId, v));
    }

    private void onVideoClick(String videoId, View v) {
        if (selectListener != null) {
            selectListener.onClick(videoId);
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_competition_video_to_dub);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View itemView;
        public SelectableRoundedImageView coverImage;
        public TextView playCountText;
        public TextView videoNameText;

        public ViewHolder(ViewGroup root, int layoutRes) {
            super(root, layoutRes);
        }

        @Override
        public void onInitializeView(View root) {
            // itemView is the root passed in, and all three views are found under it once per
            // holder.
            itemView = root;
            coverImage = itemView.findViewById(R.id.iv_photo);
            playCountText = itemView.findViewById(R.id.tv_play_count);
            videoNameText = itemView.findViewById(R.id.tv_video_name);
        }
    }
}

/*
 * Lists further videos as cards with cover, name and play count, and reports a tapped card's id to
 * an OnSubItemClickListener. The id comes from videoId when present and from dubId otherwise, so
 * maps carrying either key produce a usable id.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import callback.OnSubItemClickListener;

import java.util.List;
import java.util.Map;

public class VideoDetailMoreVideoAdapter extends RcvBaseAdapter<Map<String, Object>> {

    private OnSubItemClickListener clickListener;

    public VideoDetailMoreVideoAdapter(Context context, List<Map<String, Object>> datas) {
        super(context, datas);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);
        String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
        // The play count is shown as its raw string with no number formatting; a missing count
        // leaves the label empty.
        String playCount = map.get("playCount") == null ? "" : map.get("playCount").toString();
        String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        // Prefers videoId, then dubId, then empty: a map holding only dubId 42 yields "42", and a
        // map with both keys yields the videoId.
        String videoId = map.get("videoId") == null ?
                (map.get("dubId") == null ? "" : map.get("dubId").toString()) : map.get("videoId").toString();

        // The cover URL is a fixed file-host prefix joined to coverPath.
        GlobalUtil.imageLoad(vh.coverImage, "https://files.example" + coverPath);
        vh.nameText.setText(videoName);
        vh.playCountText.setText(playCount);

        vh.rootView.setOnClickListener(view -> onVideoClick(videoId, view));
    }

    /**
     * The listener is read at tap time, so setClickListener may come before or after binding; with
     * none set, taps do nothing.
     */
    private void onVideoClick(String videoId, View view) {
        if (clickListener != null) {
            clickListener.onClick(videoId);
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_video_ditail_more_video);
    }

    public void setClickListener(OnSubItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public SelectableRoundedImageView coverImage;
        public TextView nameText;
        public TextView playCountText;

        public ViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        @Override
        public void onInitializeView(View pItemView) {
            this.rootView = pItemView;
            coverImage = rootView.findViewById(R.id.iv_photo);
            playCountText = rootView.findViewById(R.id.tv_count);
            LinearLayout linearLayout = rootView.findViewById(R.id.ll_playcount);
            nameText = rootView.findViewById(R.id.tv_name);
        }
    }
}

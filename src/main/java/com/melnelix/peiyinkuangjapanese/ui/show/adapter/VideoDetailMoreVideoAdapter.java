/*
 * Binds map-based rows for a list of more videos. Each row shows a cover image, a name and a play
 * count, and a tap reports the row's id to an optional listener. Values are read from each map by
 * string key, and a missing key becomes empty text. onCreateBaseViewHolder builds the nested
 * ViewHolder, and onBindBaseViewHolder fills its views.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnBtnClickListener;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

public class VideoDetailMoreVideoAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Optional receiver of row taps, and it may stay null. The click handler reads this field at
     * tap time, so calling setClickListener later also covers rows that were bound earlier.
     */
    private OnBtnClickListener clickListener;

    public VideoDetailMoreVideoAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;

        Map<String, Object> map = mData.get(position);

        String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
        String playCount = map.get("playCount") == null ? "" : map.get("playCount").toString();
        String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        // Prefers videoId, falls back to dubId, and then to an empty string. For example, a map
        // holding only dubId 42 yields "42".
        String videoId;
        if (map.get("videoId") == null) {
            if (map.get("dubId") != null) {
                videoId = map.get("dubId").toString();
            }else {
                videoId = "";
            }
        }else {
            videoId = map.get("videoId").toString();
        }

        // The cover path is appended to a fixed host prefix, so a missing path passes the prefix
        // alone to the image loader.
        GlobalUtil.imageLoad(holder.iv_photo, "https://media.app.example" + coverPath);
        holder.tv_name.setText(videoName);
        holder.tv_count.setText(playCount);

        String finalVideoId = videoId;
        // A new handler is set on every bind, so a recycled row reports the id of the item it now
        // shows.
        holder.rootView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick(finalVideoId);
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_video_ditail_more_video);
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;

        public SelectableRoundedImageView iv_photo;
        public TextView tv_count;
        public LinearLayout ll_playcount;
        public TextView tv_name;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        /**
         * Looks up the row's child views once per holder and keeps the root view for click
         * handling.
         */
        @Override
        public void onInitializeView(View view) {
            this.rootView = view;

            iv_photo = (SelectableRoundedImageView) this.rootView.findViewById(R.id.iv_photo);
            tv_count = (TextView) this.rootView.findViewById(R.id.tv_count);
            ll_playcount = (LinearLayout) this.rootView.findViewById(R.id.ll_playcount);
            tv_name = (TextView) this.rootView.findViewById(R.id.tv_name);

        }
    }

    public void setClickListener(OnBtnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}

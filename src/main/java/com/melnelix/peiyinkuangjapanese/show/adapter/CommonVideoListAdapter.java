/*
 * Shows a list of video entries, each a string-keyed map with a name, id, cover path and type.
 * Each row shows the title and a cover image loaded from a fixed host plus the cover path. A tap
 * opens either a single-video screen or a video-set screen, depending on the row's type. Cover
 * height is set once per holder from the screen width.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.SpecialVideoActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.VideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;

import java.util.List;
import java.util.Map;

public class CommonVideoListAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public CommonVideoListAdapter(Context context, List<Map<String, Object>> dataList) {
        super(context, dataList);
    }

    /**
     * Only "video" and "set" open a screen. Any other type, including a missing one that defaults
     * to "", makes the tap do nothing.
     */
    private void onItemClick(String type, String id, View v) {

        if ("video".equals(type)) {
            VideoDetailActivity.start(getContext(), id);
        } else if ("set".equals(type)) {
            Intent intent = SpecialVideoActivity.getStartIntent(getContext(), id);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> data = mData.get(position);
        String name = "";
        if (data.get("name") != null) {
            name = data.get("name").toString();
        }
        String id = "";
        if (data.get("id") != null) {
            id = data.get("id").toString();
        }
        String coverPath = "";
        if (data.get("coverPath") != null) {
            coverPath = data.get("coverPath").toString();
        }
        String type = "";
        if (data.get("type") != null) {
            type = data.get("type").toString();
        }
        viewHolder.titleText.setText(name);
        // coverPath is appended directly to the host, so it should begin with "/". An empty path
        // loads the bare host.
        GlobalUtil.imageLoad(viewHolder.coverImage,"https://media.example"+coverPath);

        // The lambda needs effectively final copies of type and id.
        String finalType = type;
        String finalId = id;
        viewHolder.itemView.setOnClickListener(v -> {
            onItemClick(finalType, finalId, v);
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new CommonVideoListAdapter.ViewHolder(parent, R.layout.item_common_video);
    }
    public static class ViewHolder extends BaseViewHolder {
        public View itemView;
        public SelectableRoundedImageView coverImage;
        public TextView titleText;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.itemView = itemView;
            coverImage = itemView.findViewById(R.id.iv_photo);
            this.titleText = itemView.findViewById(R.id.tv_name);

            // The cover width is taken as half the screen width minus 21dp, and the height is that
            // width divided by 1.8. For example, at 1080px and density 3: margin 63, width 477,
            // height (int)265.0 = 265.
            int displayWidth = DensityUtil.getDisplayWidth(itemView.getContext());

            int margin = DensityUtil.dip2px(itemView.getContext(), 21f);

            int itemWidth = (displayWidth / 2) - margin;
            int itemHeight = (int)(itemWidth / 1.8);
            LayoutUtils.setLayoutHeight(coverImage, itemHeight);
        }


    }
}

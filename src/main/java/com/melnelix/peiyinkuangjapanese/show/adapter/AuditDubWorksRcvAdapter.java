/*
 * Shows rows from a list of maps as grid cells, each with a cover image and a video name. Tapping
 * a cell opens AuditDubWorksActivity with that row's auditId and position. onCreateBaseViewHolder
 * builds a ViewHolder from item_audit_hot_dub, and its onInitializeView looks up the views and
 * fixes the cover height once. onBindBaseViewHolder then reads coverPath, videoName and auditId
 * from the row in mData and fills that holder.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.AuditDubWorksActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

public class AuditDubWorksRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * s and position are passed straight to AuditDubWorksActivity.start; the tapped view is not
     * used.
     */
    private void onCoverClick(String s, int position, View view) {
        AuditDubWorksActivity.start(getContext(),s,position);
    }

    public AuditDubWorksRcvAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {

        BaseViewHolder holder = new ViewHolder(parent, R.layout.item_audit_hot_dub);
        return holder;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder mViewHolder = (ViewHolder) holder;
        Map map = this.mData.get(position);

        // Missing keys fall back to empty strings, so a row without coverPath still loads the bare
        // base URL, and a row without auditId opens the activity with an empty id.
        String cover = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        String videoTitle = map.get("videoName") == null ? "" : map.get("videoName").toString();
        String auditId = map.get("auditId") == null ? "" : map.get("auditId").toString();

        mViewHolder.videoName.setText(videoTitle);
        GlobalUtil.imageLoad(mViewHolder.coverImage, "https://cdn.example" + cover);

        mViewHolder.itemView.setOnClickListener(v -> {
            onCoverClick(auditId, position, v);
        });
    }

    public static class ViewHolder extends BaseViewHolder {

        public View itemView;

        //封面
        public SelectableRoundedImageView coverImage;
        public TextView videoName;

        public ViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.itemView = itemView;
            coverImage = itemView.findViewById(R.id.iv_photo);
            videoName = this.itemView.findViewById(R.id.tv_video_name);
            // The cover height is half the display width, minus the value DensityUtil.dip2px gives
            // for 21, divided by 1.8. For example, width 1080 and a dip2px result of 63 give (540
            // - 63) / 1.8 = 265 pixels, truncated by the int cast.
            double v = (DensityUtil.getDisplayWidth(itemView.getContext()) / 2.0F - DensityUtil.dip2px(itemView.getContext(), 21)) / 1.8;
            ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
            layoutParams.height = (int) v;
            coverImage.setLayoutParams(layoutParams);
        }
    }
}

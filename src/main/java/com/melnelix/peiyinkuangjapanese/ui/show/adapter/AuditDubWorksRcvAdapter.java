/*
 * Shows audited dubbing works as cards, each built from one map row with a cover image and a video
 * name. Missing values become empty strings. Tapping a card opens AuditDubWorksActivity with that
 * row's audit id and position. The view holder sets the cover height once, when its view is first
 * set up, so every card in a grid keeps the same image ratio.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.AuditDubWorksActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

public class AuditDubWorksRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public AuditDubWorksRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_audit_hot_dub);
    }


    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);
        // A missing key becomes an empty string, so neither the label nor the URL ever contains
        // the word "null".
        String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
        String auditId = map.get("auditId") != null ? map.get("auditId").toString() : "";
        viewHolder.tv_video_name.setText(videoName);
        // The cover path is appended to a fixed media host prefix; an empty path leaves only the
        // host.
        GlobalUtil.imageLoad(viewHolder.iv_photo, "https://media.example" + coverPath);

        viewHolder.rootView.setOnClickListener(v -> {
            // The position is the one captured when this row was last bound.
            AuditDubWorksActivity.start(getContext(),auditId,position);
        });
    }


    public static class ViewHolder extends BaseViewHolder {
        public SelectableRoundedImageView iv_photo;
        public TextView tv_video_name;

        public View rootView;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            iv_photo = rootView.findViewById(R.id.iv_photo);
            tv_video_name = rootView.findViewById(R.id.tv_video_name);

            // Half the screen width minus 21dp gives the cover width. For example, a 1080px screen
            // where 21dp is 63px gives 540 - 63 = 477.
            double width = DensityUtil.getDisplayWidth(rootView.getContext()) / 2f - DensityUtil
                    .dip2px(rootView.getContext(), 21);
            // A 1.8 width-to-height ratio turns 477 into 265.0, and the int cast below truncates
            // that to 265px.
            double height = width / 1.8;
            ViewGroup.LayoutParams layoutParams = iv_photo.getLayoutParams();
            layoutParams.height = (int) height;
            iv_photo.setLayoutParams(layoutParams);
        }
    }
}

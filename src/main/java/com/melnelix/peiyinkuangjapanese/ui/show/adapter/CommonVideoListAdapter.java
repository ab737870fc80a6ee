/*
 * Shows video and collection cards from maps holding name, id, coverPath and type. The cover image
 * loads from a fixed host joined with coverPath, and a tap opens the video detail page for "video"
 * or the collection page for "set". Each holder sizes its image height from the screen width when
 * it is created.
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
import com.melnelix.peiyinkuangjapanese.ui.show.activity.SpecialVideoActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.VideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;

import java.util.List;
import java.util.Map;

public class CommonVideoListAdapter extends RcvBaseAdapter<Map<String, Object>> {
    public CommonVideoListAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> dataBean = mData.get(position);
        final String name = dataBean.get("name") == null ? "" : dataBean.get("name").toString();
        final String id = dataBean.get("id") == null ? "" : dataBean.get("id").toString();
        final String coverPic = dataBean.get("coverPath") == null ? "" : dataBean.get("coverPath").toString();
        final String type = dataBean.get("type") == null ? "" : dataBean.get("type").toString();
        viewHolder.tv_name.setText(name);
        // coverPath is appended to the host as is, so a missing path loads the bare host address.
        GlobalUtil.imageLoad(viewHolder.iv_photo, "https://media.example" + coverPic);
        viewHolder.rootView.setOnClickListener(v -> {
            // Any type other than "video" or "set" leaves the tap with no effect.
            if ("video".equals(type)){
                VideoDetailActivity.start(getContext(),id);
            }else if ("set".equals(type)){
                getContext().startActivity(SpecialVideoActivity.getJumpIntent(getContext(),id));
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parentView, int viewType) {
        return new ViewHolder(parentView,R.layout.item_common_video);
    }

    public static class ViewHolder extends BaseViewHolder {

        public SelectableRoundedImageView iv_photo;
        public View rootView;
        public TextView tv_name;

        public ViewHolder(ViewGroup vg, int layoutID) {
            super(vg, layoutID);
        }

        @Override
        public void onInitializeView(View convertView) {
            this.rootView = convertView;
            this.iv_photo = rootView.findViewById(R.id.iv_photo);
            this.tv_name = this.rootView.findViewById(R.id.tv_name);
            int with = DensityUtil.getDisplayWidth(rootView.getContext());
            int margin = DensityUtil.dip2px(rootView.getContext(),21);
            // Half the screen width minus a margin, divided by 1.8; for a 1080 px screen and a 63
            // px margin this gives (540 - 63) / 1.8 = 265 px, truncated toward zero by the int
            // cast.
            int h = (int) ((with / 2 - margin)/1.8);
            LayoutUtils.setLayoutHeight(iv_photo,h);
        }
    }
}

/*
 * Shows the user's materials as cards with a cover image and a video name, built from one map per
 * row. The constructor computes one image height from the screen width, and each view holder
 * applies that height to its image. Tapping a card opens the video detail screen for that row's
 * videoId. The holder layout and sizing follow the same pattern as the task card list.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.VideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

public class UserMaterialRcvAdapter extends RcvBaseAdapter {

    private int ivHeight;
    private OnItemClickListener2 clickListener;

    public UserMaterialRcvAdapter(Context context, List dataList) {
        super(context, dataList);
        int displayWidth = DensityUtil.getDisplayWidth(context)
                , padding = DensityUtil.dip2px(context, 12);
        // For example, screen width 1080 and 12dp = 36px give (540 - 36) / 1.8 = 280px. The
        // halving uses integer division before the subtraction.
        ivHeight = (int) ((displayWidth / 2 - padding) / 1.8);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new MViewHolder(parent, R.layout.item_user_material, ivHeight);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holderBase, int position) {
        MViewHolder holder = (MViewHolder) holderBase;
        // Missing keys become empty strings. An empty videoId is still passed on to the detail
        // screen.
        Map map = (Map) mData.get(position);
        String imagePath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
        String videoId = map.get("videoId") == null ? "" : map.get("videoId").toString();
        // The cover path is appended to a fixed host, so an empty path requests the host root.
        GlobalUtil.imageLoad(holder.iv_photo, "https://media.dubbing.example" + imagePath);
        holder.tv_name.setText(videoName);
        // The listener is replaced on every bind, so a recycled holder always opens the video of
        // the row it now shows.
        holder.rootView.setOnClickListener(v -> {
            getContext().startActivity(VideoDetailActivity.getJumpIntent(getContext(),videoId));
        });
    }

    public static class MViewHolder extends BaseViewHolder {
        public View rootView;
        public SelectableRoundedImageView iv_photo;
        public TextView tv_name;

        public MViewHolder(ViewGroup parent, int resLayout, int height) {
            super(parent, resLayout, height);
        }


        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            iv_photo = itemView.findViewById(R.id.iv_photo);
            tv_name = itemView.findViewById(R.id.tv_name);
            // Forces the image to the computed height so all cards in the grid line up.
            ViewGroup.LayoutParams layoutParams = iv_photo.getLayoutParams();
            layoutParams.height = height;
            iv_photo.setLayoutParams(layoutParams);
        }
    }

    public void setClickListener(OnItemClickListener2 clickListener) {
        this.clickListener = clickListener;
    }
}

/*
 * Shows a ranking of dubbing videos in a RecyclerView, one map per row. Each row's avatar, level
 * icon and avatar frame are drawn by a single PortraitPendantImageView call, alongside the user
 * name and like count. Row taps are forwarded with the row's dubId to an optional
 * OnBtnClickListener, which leaves navigation to the caller.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnBtnClickListener;
import com.melnelix.peiyinkuangjapanese.view.customView.PortraitPendantImageView;

import java.util.List;
import java.util.Map;

/**
 * 视频排名的适配器
 */
public class DubVideoRankRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * Set through setClickListener; while it is null, row taps do nothing.
     */
    private OnBtnClickListener clickListener;

    public DubVideoRankRcvAdapter(Context mContext, List<Map<String, Object>> list) {
        super(mContext, list);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_video_rank_rcv);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> map = mData.get(position);
        // Missing fields become empty strings, so the views never receive null.
        String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        String praiseCount = map.get("praiseCount") == null ? "" : map.get("praiseCount").toString();
        String userName = map.get("userName") == null ? "" : map.get("userName").toString();
        String levelIcon = map.get("levelIcon") == null ? "" : map.get("levelIcon").toString();
        String dubId = map.get("dubId") == null ? "" : map.get("dubId").toString();
        String faceSurround = map.get("faceSurround") == null ? "" : map.get("faceSurround").toString();
        //头像、等级、框
        viewHolder.ppv_head.loadAllImagesNoScheme(headPicture, levelIcon, faceSurround);
        //用户名
        viewHolder.tv_user_name.setText(userName);
        //点赞数
        viewHolder.tv_like_count.setText(praiseCount);
        //条目点击
        viewHolder.rootView.setOnClickListener(view -> {
            // Null-checked at tap time, so the listener can be attached after rows are bound.
            if (clickListener != null) {
                // Only the dubId is reported, not the position.
                clickListener.onClick(dubId);
            }
        });
    }

    //viewHolder
    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        //头像
        public PortraitPendantImageView ppv_head;
        //用户名、点赞数
        public TextView tv_user_name, tv_like_count;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View view) {
            // Caches the child views once per holder so binding does no lookups.
            rootView = view;
            ppv_head = rootView.findViewById(R.id.ppv_head);
            tv_user_name = rootView.findViewById(R.id.tv_user_name);
            tv_like_count = rootView.findViewById(R.id.tv_like_count);
        }
    }

    public void setClickListener(OnBtnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}

/*
 * Shows a ranking of dub videos, each row built from a map with the creator's avatar, level icon,
 * face frame, name and praise count. A tap on a row passes its dubId to the OnSubItemClickListener
 * if one is set; with no listener the tap does nothing.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.view.customView.PortraitPendantImageView;

import callback.OnSubItemClickListener;

import java.util.List;
import java.util.Map;

public class DubVideoRankRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    private OnSubItemClickListener listener;
    public DubVideoRankRcvAdapter(Context context, List<Map<String, Object>> mData) {
        super(context, mData);
    }

    public void setListener(OnSubItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        //对象
        Map<String, Object> data = mData.get(position);

        //非空判断
        String headPicture = data.get("headPicture") == null ? "" : data.get("headPicture").toString();
        // The praise count is shown as the map value's plain toString with no number formatting,
        // or as "" if absent.
        String praiseCount = data.get("praiseCount") == null ? "" : data.get("praiseCount").toString();
        String userName = data.get("userName") == null ? "" : data.get("userName").toString();
        String levelIcon = data.get("levelIcon") == null ? "" : data.get("levelIcon").toString();
        // An absent dubId becomes "", and the click listener passes it on unchanged.
        String dubId = data.get("dubId") == null ? "" : data.get("dubId").toString();
        String faceSurround = data.get("faceSurround") == null ? "" : data.get("faceSurround").toString();

        //用户头像及挂件
        viewHolder.headView.loadAllImagesNoScheme(headPicture,levelIcon,faceSurround);
        viewHolder.userNameView.setText(userName);
        viewHolder.likeCountView.setText(praiseCount);

        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read when clicked, so a listener set after binding still
                // receives taps.
                if (listener != null) {
                    listener.onClick(dubId);
                }
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int viewType) {
        //item
        BaseViewHolder baseViewHolder = new ViewHolder(viewGroup, R.layout.item_video_rank_rcv);

        return baseViewHolder;
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public PortraitPendantImageView headView;
        public TextView userNameView;
        public TextView likeCountView;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        /**
         * Views are looked up once per holder and reused across binds.
         */
        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            headView = rootView.findViewById(R.id.ppv_head);
            userNameView = rootView.findViewById(R.id.tv_user_name);
            likeCountView = rootView.findViewById(R.id.tv_like_count);
        }

    }

}

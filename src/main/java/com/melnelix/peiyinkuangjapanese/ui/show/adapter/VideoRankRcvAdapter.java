/*
 * Binds map-based ranking rows showing a user's head images, name and praise count. A tap opens
 * UserDubVideoDetailActivity for the row's dubId. The adapter has no view holder of its own and
 * reuses DubVideoRankRcvAdapter.ViewHolder.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubVideoDetailActivity;

import java.util.List;
import java.util.Map;

public class VideoRankRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public VideoRankRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder viewHolder, int position) {
        // This cast holds only because onCreateBaseViewHolder below creates the same holder type,
        // so changing one requires changing the other.
        DubVideoRankRcvAdapter.ViewHolder holder = (DubVideoRankRcvAdapter.ViewHolder) viewHolder;

        Map<String, Object> map = mData.get(position);

        String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
        String praiseCount = map.get("praiseCount") == null ? "" : map.get("praiseCount").toString();
        String userName = map.get("userName") == null ? "" : map.get("userName").toString();
        String dubId = map.get("dubId") == null ? "" : map.get("dubId").toString();
        String levelIcon = map.get("levelIcon") == null ? "" : map.get("levelIcon").toString();
        String faceSurround = map.get("faceSurround") == null ? "" : map.get("faceSurround").toString();

        // The head picture, level icon and face surround strings are passed as they are, and are
        // empty when missing.
        holder.ppv_head.loadAllImagesNoScheme(headPicture, levelIcon, faceSurround);
        holder.tv_user_name.setText(userName);
        holder.tv_like_count.setText(praiseCount);

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the adapter's context to start the activity. A missing dubId is passed as
                // an empty string.
                getContext().startActivity(UserDubVideoDetailActivity.getJumpIntent(getContext(),dubId));
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new DubVideoRankRcvAdapter.ViewHolder(parent,R.layout.item_video_rank_rcv);
    }
}

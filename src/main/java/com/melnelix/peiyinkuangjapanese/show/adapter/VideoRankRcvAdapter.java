/*
 * Binds a video ranking list where each row shows the author's avatar (stacked with a level icon
 * and a face decoration), the user name and the like count. Each field comes from the row's map,
 * and an absent or null value becomes an empty string. The row view holder is the one declared in
 * DubVideoRankRcvAdapter. Tapping a row opens UserDubVideoDetailActivity through its
 * createDetailIntent factory with the row's "dubId".
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.show.activity.UserDubVideoDetailActivity;

import java.util.List;
import java.util.Map;

/**
 * 视频排行榜适配器
 */
public class VideoRankRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public VideoRankRcvAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // The holder type made here must match the cast in onBindBaseViewHolder, so the two change
        // together.
        return new DubVideoRankRcvAdapter.ViewHolder(parent, R.layout.item_video_rank_rcv);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // This cast only holds because onCreateBaseViewHolder above always returns this type.
        DubVideoRankRcvAdapter.ViewHolder viewHolder = (DubVideoRankRcvAdapter.ViewHolder) holder;
        Map<String, Object> tempMap = mData.get(position);

        //头像
        String headPic = tempMap.get("headPicture") == null ? "" : tempMap.get("headPicture").toString();
        //喜欢数
        String likeCount = tempMap.get("praiseCount") == null ? "" : tempMap.get("praiseCount").toString();
        //等级图标
        String gradeIconPic = tempMap.get("levelIcon") == null ? "" : tempMap.get("levelIcon").toString();
        //姓名
        String userName = tempMap.get("userName") == null ? "" : tempMap.get("userName").toString();
        //视频id
        String dubId = tempMap.get("dubId") == null ? "" : tempMap.get("dubId").toString();
        //头像挂件
        String facePic = tempMap.get("faceSurround") == null ? "" : tempMap.get("faceSurround").toString();

        //绑定数据
        viewHolder.headView.loadAllImagesNoScheme(headPic, gradeIconPic, facePic);
        viewHolder.userNameView.setText(userName);
        // An absent "praiseCount" shows as an empty label, not as 0.
        viewHolder.likeCountView.setText(likeCount + "");

        //点击事件
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dubId is captured per row when bound. An absent id still opens the detail
                // screen, with an empty string.
                getContext().startActivity(UserDubVideoDetailActivity.createDetailIntent(getContext(), dubId));
            }
        });

    }
}

/*
 * Shows invitations to comment on dubbing works in a RecyclerView through RcvBaseAdapter, one map
 * per row. onCreateBaseViewHolder builds a ViewHolder whose onInitializeView caches the child
 * views and sizes the cover once, and onBindBaseViewHolder fills that holder from the map. The
 * comment status decides both the badge text and background and which timestamp is shown. Tapping
 * a row opens the invitation's notification screen by its logId.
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
import com.melnelix.peiyinkuangjapanese.ui.show.activity.InvitationToCommentNotifyActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;

import java.util.List;
import java.util.Map;

/**
 * 点评邀请列表的适配器
 */
public class DubStarCommentInviteRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public DubStarCommentInviteRcvAdapter(Context mContext, List<Map<String, Object>> list) {
        super(mContext, list);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_star_comment_invite_list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // mData is the list given to the super constructor; each string field below defaults to
        // empty when its key is absent.
        Map<String, Object> map = mData.get(position);
        String logId = map.get("logId") == null ? "" : map.get("logId").toString();
        String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
        String userName = map.get("userName") == null ? "" : map.get("userName").toString();
        String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        //是否已点评 0-已点评 其他-未点评
        String commentStatus = map.get("commentStatus") == null ? "" : map.get("commentStatus").toString();
        //设置视频名
        viewHolder.tv_video_name.setText(videoName);
        //设置消息提示
        viewHolder.tv_content.setText(String.format("来自%s的邀请", userName));
        //封面
        GlobalUtil.imageLoad(viewHolder.iv_picture, "https://media.dubbing.example" + coverPath);
        //是否已点评
        if ("0".equals(commentStatus)) {
            //已点评
            viewHolder.tv_status.setText("已点评");
            viewHolder.tv_status.setBackground(GeneralUtils.getDrawables(R.drawable.bg_radius50_mainpink));
            // The commented branch shows when the comment was made, and the other branch shows
            // when the invitation was created; a missing time becomes 0 and is still formatted
            // with the same pattern.
            long commentTime = map.get("commentTime") == null ? 0 : (long) map.get("commentTime");
            viewHolder.tv_time.setText(DateUtil.long2Str(commentTime, "yyyy-MM-dd HH:mm"));
        } else {
            //未点评 红色背景
            viewHolder.tv_status.setText("未点评");
            viewHolder.tv_status.setBackground(GeneralUtils.getDrawables(R.drawable.bg_radius50_red_ff4954));
            long createTime = map.get("createTime") == null ? 0 : (long) map.get("createTime");
            viewHolder.tv_time.setText(DateUtil.long2Str(createTime, "yyyy-MM-dd HH:mm"));
        }
        //条目点击
        viewHolder.rootView.setOnClickListener(view -> {
            //跳转点评邀请消息详情
            InvitationToCommentNotifyActivity.start(getContext(), logId);
        });
    }

    //viewHolder
    public static class ViewHolder extends BaseViewHolder {
        /**
         * The inflated item root, kept as the row's click target.
         */
        public View rootView;
        //作品封面
        public SelectableRoundedImageView iv_picture;
        //视频名称 内容
        public TextView tv_video_name, tv_status, tv_content, tv_time;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View view) {
            rootView = view;
            iv_picture = rootView.findViewById(R.id.iv_picture);
            tv_video_name = rootView.findViewById(R.id.tv_video_name);
            tv_status = rootView.findViewById(R.id.tv_status);
            tv_content = rootView.findViewById(R.id.tv_content);
            tv_time = rootView.findViewById(R.id.tv_time);
            // The cover is 44% of the screen width wide and 56% of that width high; for example, a
            // 1080-px screen gives 475.2 by 266.112, which the int casts truncate to 475 by 266.
            float imageWidth = ScreenUtils.getScreenWidth() * 0.44f;
            float imageHeight = imageWidth * 0.56f;
            //图片宽高
            LayoutUtils.setLayoutParams(iv_picture, (int) imageWidth, (int) imageHeight);
        }
    }
}

/*
 * Lists invitations to comment on a video, each built from a map with the video name, inviter
 * name, cover path, status and timestamps. The status label, its background, and which timestamp
 * is shown all depend on commentStatus. Tapping a row opens InvitationToCommentNotifyActivity with
 * its logId. Each holder sizes its cover once, at creation, from the screen width.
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
import com.melnelix.peiyinkuangjapanese.show.activity.InvitationToCommentNotifyActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;

import java.util.List;
import java.util.Map;

public class DubStarCommentInviteRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    public DubStarCommentInviteRcvAdapter(Context context, List<Map<String, Object>> mData) {
        super(context, mData);
    }

    /**
     * Starts the invitation notice screen for the given logId; an absent logId arrives as "".
     */
    private void openInvitation(String logId, View v) {
        InvitationToCommentNotifyActivity.start(getContext(),logId);
    }


    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String, Object> data = mData.get(position);
        String logId = data.get("logId") == null ? "" : data.get("logId").toString();
        String videoName = data.get("videoName") == null ? "" : data.get("videoName").toString();
        String userName = data.get("userName") == null ? "" : data.get("userName").toString();
        String coverPath = data.get("coverPath") == null ? "" : data.get("coverPath").toString();
        String commentStatus = data.get("commentStatus") == null ? "" : data.get("commentStatus").toString();


        viewHolder.videoNameView.setText(videoName);
        // The inviter name is inserted into a fixed template, so a missing name leaves only the
        // surrounding text.
        viewHolder.contentView.setText(String.format("来自%s的邀请",userName));
        GlobalUtil.imageLoad(viewHolder.picView,"https://media.92waiyu.net"+coverPath);
        // Only a status of "0" counts as commented; any other value, including a missing one,
        // takes the uncommented branch.
        if ("0".equals(commentStatus)){
            viewHolder.statusView.setText("已点评");
            viewHolder.statusView.setBackground(GeneralUtils.getDrawables(R.drawable.bg_radius50_mainpink));
            // A present commentTime must be stored as a Long, or the cast throws
            // ClassCastException; a missing one is formatted as time 0.
            long commentTime = data.get("commentTime") == null ? 0L : (Long) data.get("commentTime");
            viewHolder.timeView.setText(DateUtil.long2Str(commentTime, "yyyy-MM-dd HH:mm"));
        }else {
            viewHolder.statusView.setText("未点评");
            viewHolder.statusView.setBackground(GeneralUtils.getDrawables(R.drawable.bg_radius50_red_ff4954));
            // The uncommented branch shows when the invitation was created instead, under the same
            // Long rule.
            long createTime = data.get("createTime") == null ? 0L : (Long) data.get("createTime");
            viewHolder.timeView.setText(DateUtil.long2Str(createTime, "yyyy-MM-dd HH:mm"));
        }


        // The logId is captured at bind time, so rebinding the row replaces the listener with the
        // current value.
        viewHolder.rootView.setOnClickListener(v -> this.openInvitation(logId, v));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int viewType) {
        BaseViewHolder baseViewHolder = new ViewHolder(viewGroup, R.layout.item_star_comment_invite_list);
        return baseViewHolder;
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public SelectableRoundedImageView picView;
        public TextView videoNameView;
        public TextView statusView;
        public TextView contentView;
        public TextView timeView;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            picView = rootView.findViewById(R.id.iv_picture);
            videoNameView = rootView.findViewById(R.id.tv_video_name);
            statusView = rootView.findViewById(R.id.tv_status);
            contentView = rootView.findViewById(R.id.tv_content);
            timeView = rootView.findViewById(R.id.tv_time);

            // Cover width is 44% of the screen width and its height is 56% of that width. A 1080
            // px screen gives 475.2, which becomes 475 x 266 after truncation.
            float v = ScreenUtils.getScreenWidth() * 0.44F;

            LayoutUtils.setLayoutParams(picView, (int) v, (int) (0.56F * v));
        }

    }
}

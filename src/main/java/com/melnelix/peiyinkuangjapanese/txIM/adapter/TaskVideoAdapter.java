/*
 * Binds a group task's videos to rows showing the cover, name and completion count, plus a task
 * button whose label and style follow completeStatus and whether the item has a dubList. Each
 * field is read under a camelCase key first and a snake_case key second. The task button delegates
 * to TaskActionClickListener, which calls back into openDubActivity. Tapping the row opens
 * GroupTaskFinishActivity with the whole item serialized as JSON, and tapping the cover previews
 * the video in a VideoPreviewView.
 */
package com.melnelix.peiyinkuangjapanese.txIM.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupTaskFinishActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.DubActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.popupWind.VideoPreviewView;

import java.util.List;
import java.util.Map;

/**
 * @describe 群任务条目类型适配器
 *
 */

public class TaskVideoAdapter extends BaseAdapter {
    private List<Map<String, Object>> videoList;
    /**
     * Shown as-is after the slash in the completion text and never parsed.
     */
    private String memberCount; // 群总人数
    /**
     * "1" turns on the work-state label logic; the value is also forwarded to the detail and
     * dubbing screens. GroupTaskListAdapter passes "0".
     */
    private String tag;
    /**
     * groupId, groupName and context are package-private so TaskActionClickListener and the
     * permission callbacks can read them.
     */
    String groupId;
    String groupName;
    private String createUserIden;
    private LayoutInflater inflater;
    Context context;

    public TaskVideoAdapter(Context context, List<Map<String, Object>> videoList, String memberCount, String tag, String groupId, String groupName, String createUserIden) {
        this.context = context;
        this.videoList = videoList;
        this.memberCount = memberCount;
        this.groupId = groupId;
        this.groupName = groupName;
        this.createUserIden = createUserIden;
        this.tag = tag;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return videoList == null ? 0 : videoList.size();
    }

    @Override
    public Object getItem(int position) {
        return videoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskVideoViewHolder holder;
        View newView;
        if (convertView == null) {
            newView = inflater.inflate(R.layout.item_group_task_list_item, null, true);
            holder = new TaskVideoViewHolder(newView);
            newView.setTag(holder);
        } else {
            newView = convertView;
            holder = (TaskVideoViewHolder) newView.getTag();
        }
        Map<String, Object> item = videoList.get(position);
        String coverPath = item.get("coverPath") == null ? "" : item.get("coverPath").toString();
        String videoPath = item.get("videoPath") == null ? "" : item.get("videoPath").toString();
        // Example: an item with no videoName but video_name "abc" shows "abc"; with neither key it
        // shows 未知.
        String videoName = item.get("videoName") == null ? (item.get("video_name") == null ? "未知" : item.get("video_name").toString()) : item.get("videoName").toString();
        String videoId = item.get("videoId") == null ? (item.get("video_id") == null ? "" : item.get("video_id").toString()) : item.get("videoId").toString();
        // The (int) casts need Integer values; any other numeric type throws ClassCastException.
        int completeStatus = item.get("completeStatus") == null ? (item.get("complete_state") == null ? 0 : (int) item.get("complete_state")) : (int) item.get("completeStatus");
        int completeCount = item.get("completeCount") == null ? (item.get("complete_count") == null ? 0 : (int) item.get("complete_count")) : (int) item.get("completeCount");
        String matchId = item.get("matchId") == null ? (item.get("match_id") == null ? "" : item.get("match_id").toString()) : item.get("matchId").toString();
        // null gives the 去配音 button and the dubbing path; a list gives 去完成 and the work-selection
        // screen.
        List<Map<String, Object>> dubList = (List<Map<String, Object>>) item.get("dubList");
        // Completed tasks get a gray, disabled button; otherwise it is pink and enabled. Each
        // branch sets every property so recycled rows stay consistent.
        if (completeStatus > 0) {
            holder.taskStateView.setBackgroundResource(R.drawable.switch_no_check_bg);
            holder.taskStateView.setText("已完成");
            holder.taskStateView.setTextColor(context.getResources().getColor(R.color.gray_cf));
            holder.taskStateView.setEnabled(false);
        } else {
            holder.taskStateView.setBackgroundResource(R.drawable.selector_btn_pink);
            holder.taskStateView.setTextColor(context.getResources().getColor(R.color.white));
            holder.taskStateView.setEnabled(true);
            if (dubList == null) {
                holder.taskStateView.setText("去配音");
            } else {
                holder.taskStateView.setText("去完成");
            }
        }

        // Only with tag "1" is the work-state label shown, and then only for unfinished tasks that
        // have a dubList. With other tags its visibility is left as inflated.
        if ("1".equals(tag)) {
            if (completeStatus > 0) {
                holder.workStateView.setVisibility(View.GONE);
            } else {
                if (dubList == null) {
                    holder.workStateView.setVisibility(View.GONE);
                } else {
                    holder.workStateView.setVisibility(View.VISIBLE);
                }
            }
        }


        GlobalUtil.imageLoad(holder.coverImage, "https://static.example" + coverPath);
        holder.videoNameView.setText(videoName);
        // Example: completeCount 3 and memberCount "20" give "3/20人完成任务".
        holder.finishCountView.setText(completeCount + "/" + memberCount + "人完成任务");
        // A new listener per bind captures this row's values, so recycled views act on the current
        // item.
        holder.taskStateView.setOnClickListener(new TaskActionClickListener(this, completeStatus, dubList, videoId, matchId, coverPath, videoName));
        String cover = coverPath;
        // Passes the full item as JSON under "data". The cover goes under "cover_path", while the
        // other keys are camelCase.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson = new Gson();
                Bundle bundle = new Bundle();
                bundle.putString("data", gson.toJson(item));
                bundle.putString("matchId", matchId);
                bundle.putString("groupId", groupId);
                bundle.putString("cover_path", cover);
                bundle.putString("groupName", groupName);
                bundle.putString("allCount", memberCount);
                bundle.putString("videoName", videoName);
                bundle.putString("createUserIden", createUserIden);
                bundle.putString("tag", tag);
                context.startActivity(GroupTaskFinishActivity.getJumpIntent(context, bundle));

            }
        });
        String videoPathCopy = videoPath;
        // An empty video path shows a toast instead of a preview.
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(videoPathCopy)) {
                    previewVideo(videoPathCopy, videoName, v);
                } else {
                    ToastUtil.show(context, "预览视频失败~");
                }
            }
        });

        return newView;
    }

    /**
     * Called directly from TaskActionClickListener when recording is already permitted, and from
     * RecordPermissionCallback after a grant.
     */
    void openDubActivity(String videoId, String matchId) {
        Bundle bundle = new Bundle();
        bundle.putString("videoId", videoId);
        bundle.putString("groupId", groupId);
        bundle.putString("matchId", matchId);
        bundle.putString("tag", tag);
        context.startActivity(DubActivity.getJumpIntent(context, bundle));
    }


    public static class TaskVideoViewHolder {
        public SelectableRoundedImageView coverImage;
        public TextView workStateView;
        public TextView taskStateView;
        public TextView finishCountView;
        public TextView videoNameView;
        public View itemView;

        /**
         * Looks up the row's child views once. The cover width follows from a 94dp height: at
         * density 3, 282px gives a width of 507px.
         */
        public TaskVideoViewHolder(View itemView) {
            this.itemView = itemView;
            this.coverImage = itemView.findViewById(R.id.iv_pic);
            this.workStateView = itemView.findViewById(R.id.tv_work_state);
            RelativeLayout pLayout = itemView.findViewById(R.id.rl_pic);
            this.taskStateView = itemView.findViewById(R.id.tv_task_state);
            this.finishCountView = itemView.findViewById(R.id.tv_task_finish_count);
            this.videoNameView = itemView.findViewById(R.id.tv_video_name);

            // cover width is 1.8 times its 94dp height
            int pHeight = DensityUtil.dip2px(itemView.getContext(), 94) ;
            LayoutUtils.setLayoutWidth(coverImage, (int) (pHeight * 1.8));
        }
    }


    /**
     * Only spaces are percent-encoded; other characters in the URL pass through unchanged. The
     * view is set up, its buttons hidden, then started with the tapped cover view.
     */
    void previewVideo(String videoUrl, String title, View view) {
        String encodedUrl = videoUrl.replace(" ", "%20");
        VideoPreviewView previewView = new VideoPreviewView(context, encodedUrl, title);
        previewView.initPlayView();
        previewView.setBtnViewVisibility(View.GONE);
        previewView.startPreview(view);
    }

}

/*
 * Binds a list of group-task maps to rows. Each row shows the creator's avatar, nickname, role
 * badge and post time, the optional task text, a delete icon, and a nested non-scrolling list of
 * the task's videos. Each bind builds a fresh TaskVideoAdapter over that task's videoList with tag
 * "0", passing the group id, name and member count through. Delete taps go by row position to
 * deleteListener, which setDeleteListener installs and which may stay null. Who sees the delete
 * icon depends on ownerFlag and on the user id read once from SettingUtil in the constructor.
 */
package com.melnelix.peiyinkuangjapanese.txIM.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;
import com.melnelix.peiyinkuangjapanese.view.customView.NotScrollListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupTaskListAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> dataList;
    private LayoutInflater inflater;
    /**
     * Group member total as text, handed unchanged to each nested TaskVideoAdapter for its
     * completion line.
     */
    private String memberCount;

    private String groupId;
    private String groupName;
    private String currentUserId;
    /**
     * Receives delete taps; while it is null, taps on the delete icon do nothing.
     */
    public GroupTaskAdapter.GroupDeleteListener deleteListener;
    /**
     * "0" shows the delete icon on every row; any other value, including null, shows it only on
     * tasks whose createId equals the current user's id.
     */
    private String ownerFlag;

    public GroupTaskListAdapter(Context context, List<Map<String, Object>> dataList, String memberCount, String groupId, String groupName, String ownerFlag) {
        this.context = context;
        this.dataList = dataList;
        this.memberCount = memberCount;
        this.groupId = groupId;
        this.groupName = groupName;
        this.inflater = LayoutInflater.from(context);
        // Read once here, so a different signed-in user is only picked up by a new adapter.
        currentUserId = SettingUtil.getUserInfo(context).getUserId();
        this.ownerFlag = ownerFlag;
    }

    public void setDeleteListener(GroupTaskAdapter.GroupDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the holder cached in the view's tag when a recycled view is passed, then rebinds
     * every field. Each visibility is set in both branches so a recycled row never keeps the
     * previous task's state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupTaskViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group_task_list, null);
            holder = new GroupTaskViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupTaskViewHolder) convertView.getTag();
        }

        Map<String, Object> map = dataList.get(position);
        // Missing fields fall back to an empty list, empty strings or 0. The casts require
        // videoList to be a list of maps, the name and picture to be Strings and createTime to be
        // a Long, or they throw ClassCastException.
        List<Map<String, Object>> videoList = map.get("videoList") == null ? new ArrayList<>() : (List<Map<String, Object>>) map.get("videoList");
        String nickName = map.get("createUserName") == null ? "" : (String) map.get("createUserName");
        String headPic = map.get("createHeadPicture") == null ? "" : (String) map.get("createHeadPicture");
        String createId = map.get("createId") == null ? "" : map.get("createId").toString();
        String userIden = map.get("createUserIden") == null ? "" : map.get("createUserIden").toString();
        String content = map.get("taskContent") != null ? map.get("taskContent").toString() : "";
        long time = map.get("createTime") == null ? 0 : (long) map.get("createTime");

        holder.nickNameView.setText(nickName);
        // Appends 发布 to the formatted time; a missing createTime passes 0 to DateUtil.
        holder.timeView.setText(DateUtil.getTimeFormatText(time) + "发布");

        if (TextUtils.isEmpty(content)) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setText(content);
            holder.contentView.setVisibility(View.VISIBLE);
        }

        GlobalUtil.imageLoad(holder.headImage, "https://static.example" + headPic);
        if ("0".equals(ownerFlag)) {
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            // createId defaults to an empty string, so for non-owners a task without a creator id
            // shows no delete icon.
            if (createId.equals(currentUserId)) {
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }
        }
        // Badge by creator role: "0" shows 群主 and "2" shows 管理员; anything else, including a
        // missing value, hides it.
        if ("0".equals(userIden)) {
            holder.flagView.setText("群主");
            holder.flagView.setVisibility(View.VISIBLE);
        } else if ("2".equals(userIden)) {
            holder.flagView.setText("管理员");
            holder.flagView.setVisibility(View.VISIBLE);
        } else {
            holder.flagView.setVisibility(View.GONE);
        }

        // A new listener is set on every bind so a recycled icon reports the current position.
        // deleteListener is read at tap time, so one set after binding still takes effect.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.deleteItem(position);
                }
            }
        });

        // A fresh nested adapter per bind, with tag "0", so the nested rows leave their work-state
        // label as inflated.
        TaskVideoAdapter adapter = new TaskVideoAdapter(context, videoList, memberCount, "0", groupId, groupName, userIden);
        holder.taskListView.setAdapter(adapter);

        return convertView;
    }

    /**
     * Caches the seven child views of item_group_task_list so findViewById runs only when a row is
     * first inflated.
     */
    public static class GroupTaskViewHolder {
        public CircleImageView headImage;
        public TextView nickNameView;
        public TextView flagView;
        public TextView timeView;
        public TextView contentView;
        public ImageView deleteView;
        public NotScrollListView taskListView;

        public GroupTaskViewHolder(View convertView) {
            this.headImage = convertView.findViewById(R.id.iv_head_pic);
            this.nickNameView = convertView.findViewById(R.id.tv_nickName);
            this.flagView = convertView.findViewById(R.id.tv_flag);
            this.timeView = convertView.findViewById(R.id.tv_time);
            this.contentView = convertView.findViewById(R.id.tv_task_content);
            this.deleteView = convertView.findViewById(R.id.iv_task_delete);
            this.taskListView = convertView.findViewById(R.id.lv_task);
        }
    }

}

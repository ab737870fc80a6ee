/*
 * Builds a group's task feed: one row for each task map, followed by a single history row at the
 * end. getCount adds one to the list size, and getItemViewType separates the task positions (type
 * 0) from the trailing row (type 1). Each task row shows the creator's name, avatar, time,
 * optional content and role badge. It also nests a TaskVideoAdapter over that task's videoList
 * inside a NotScrollListView. Delete taps and history taps are passed to the listeners given
 * through setDeleteListener and setClickListener; the adapter never removes items itself.
 */
package com.melnelix.peiyinkuangjapanese.txIM.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class GroupTaskAdapter extends BaseAdapter{
    
    private Context context;
    private List<Map<String,Object>> items;
    private LayoutInflater inflater;
    private HistoryClickListener clickListener;
    private GroupDeleteListener deleteListener;
    /**
     * A role of "0" shows the delete button on every task. Any other role shows it only on tasks
     * created by the current user.
     */
    private String role;
    private String fromPage;
    private String groupId;
    private String groupName;
    /**
     * Read once in the constructor. It stays null when no context is given.
     */
    private String currentUserId;
    
    public GroupTaskAdapter(Context context,List<Map<String,Object>> items,String fromPage,String groupId,String groupName,String role){
        this.context = context;
        this.items = items;
        this.role = role;
        this.fromPage = fromPage;
        this.groupId = groupId;
        this.groupName = groupName;
        // The inflater and the current user id are set only when a context is supplied.
        if (context != null){
            inflater = LayoutInflater.from(context);
            currentUserId = SettingUtil.getUserInfo(context).getUserId();
        }
    }
    
    //群模块里的任务item
    private View getGroupTaskView(final int position, View convertView, ViewGroup parent){
        GroupTaskHolder holder;
        if (convertView == null){
            convertView = inflater.inflate(R.layout.item_group_task_list,null,true);
            holder = new GroupTaskHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (GroupTaskHolder) convertView.getTag();
        }
        Map<String,Object> item = items.get(position);
        // A missing videoList is replaced by an empty list, so the nested list shows no rows.
        List videoList = item.get("videoList") == null? new ArrayList<>() : (List<Map<String,Object>>)item.get("videoList");
        String nickName = item.get("createUserName") == null? "":item.get("createUserName").toString();
        // Content is read only when the taskContent value is non-null. An empty result hides the text
        // view.
        String content = item.get("taskContent") != null ? item.get("taskContent").toString() : "";
        String headPic = item.get("createHeadPicture") == null? "":item.get("createHeadPicture").toString();
        String createUserIden = item.get("createUserIden") == null? "":item.get("createUserIden").toString();
        String createId = item.get("createId") == null ? "" : item.get("createId").toString();
        //时间
        long timeInMillis = item.get("createTime") == null? 0L : (Long) item.get("createTime");
        //填充到view中
        holder.nickNameText.setText(nickName);
        // The formatted time is followed by the suffix 发布.
        holder.timeText.setText(DateUtil.getTimeFormatText(timeInMillis) + "发布");
        if (TextUtils.isEmpty(content)){
            holder.contentText.setVisibility(View.GONE);
        }else{
            holder.contentText.setText(content);
            holder.contentText.setVisibility(View.VISIBLE);
        }
        GlobalUtil.imageLoad(holder.headImage, "https://media.example" + headPic);
        
        // Example: with role "1", a task whose createId equals currentUserId shows the delete
        // button and other tasks hide it. With role "0", every task shows it.
        if ("0".equals(role)){
            holder.deleteButton.setVisibility(View.VISIBLE);
        }else{
            //是否是自己发布的
            if (createId.equals(currentUserId)){
                holder.deleteButton.setVisibility(View.VISIBLE);
            }else {
                holder.deleteButton.setVisibility(View.GONE);
            }
        }
        // createUserIden "0" shows the 群主 badge and "2" shows 管理员. Any other value, such as "1" or
        // an empty string, hides the badge.
        if ("0".equals(createUserIden)){
            holder.flagText.setText("群主");
            holder.flagText.setVisibility(View.VISIBLE);
        }else if ("2".equals(createUserIden)){
            holder.flagText.setText("管理员");
            holder.flagText.setVisibility(View.VISIBLE);
        }else{
            holder.flagText.setVisibility(View.GONE);
        }
        
        // The listener field is read when the tap happens, so a delete listener set after binding
        // still receives the tap. The position passed is the one captured at bind time.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //回调动作
                if (deleteListener != null) deleteListener.deleteItem(position);
            }
        });
        //任务列表
        holder.taskList.setAdapter(new TaskVideoAdapter(context,videoList,fromPage,"1",groupId,groupName,createUserIden));
        return convertView;
    }
    
    //历史作业 item
    private View getHistoryView(int position, View convertView, ViewGroup parent){
        // The history row has no per-position data. Only its click handling is set up on each
        // bind.
        HistoryHolder holder;
        if (convertView == null){
            convertView = inflater.inflate(R.layout.item_group_task_list2,null);
            holder = new HistoryHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (HistoryHolder) convertView.getTag();
        }
        // The click handler is attached only if a listener is already set when the row is bound. A
        // listener set later takes effect only after the row is bound again.
        if (clickListener != null) holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onClick();//回调动作
            }
        });
        return convertView;
    }
    
    public void setClickListener(HistoryClickListener clickListener){
        this.clickListener = clickListener;
    }
    
    public void setDeleteListener(GroupDeleteListener deleteListener){
        this.deleteListener = deleteListener;
    }
    
    @Override
    public int getCount() {
        // For example, four tasks give five rows. A null list gives zero rows, so no history row
        // is shown either.
        return items == null? 0:items.size() + 1;
    }
    
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public int getViewTypeCount() {
        return 2;//item View的数量
    }
    
    @Override
    public int getItemViewType(int position) {
        // The position equal to items.size() is the trailing history row.
        if (position < items.size()){
            return 0;
        }else{
            return 1;
        }
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case 0://群模块任务item
                convertView = getGroupTaskView(position,convertView,parent);
                break;
            case 1://历史作业
                convertView = getHistoryView(position,convertView,parent);
                break;
        }
        return convertView;
    }
    
    //历史作业的点击事件回调
    public interface HistoryClickListener{
        void onClick();
    }
    //item 删除
    public interface GroupDeleteListener{
        void deleteItem(int position);
    }
    
    /**
     * Holds the task row's views, looked up once when the row is created.
     */
    public static class GroupTaskHolder{
        public CircleImageView headImage;
        public TextView nickNameText;
        public TextView flagText;
        public TextView timeText;
        public TextView contentText;
        public ImageView deleteButton;
        public NotScrollListView taskList;
    
        public GroupTaskHolder(View convertView){
            headImage = convertView.findViewById(R.id.iv_head_pic);
            nickNameText = convertView.findViewById(R.id.tv_nickName);
            flagText = convertView.findViewById(R.id.tv_flag);
            timeText = convertView.findViewById(R.id.tv_time);
            contentText = convertView.findViewById(R.id.tv_task_content);
            deleteButton = convertView.findViewById(R.id.iv_task_delete);
            taskList = convertView.findViewById(R.id.lv_task);
        }
    }
    
    public static class HistoryHolder{
        public View itemView;
    
        /**
         * Keeps the row's root view so the whole row can act as the click target.
         */
        public HistoryHolder(View convertView){
            itemView = convertView;
            LinearLayout ll = convertView.findViewById(R.id.ll_task_history);
        }
    }
}

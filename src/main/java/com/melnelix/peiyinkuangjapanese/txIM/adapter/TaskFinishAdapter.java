/*
 * Shows the users who finished a task as avatar cells, capped at five unless setShowAll(true) is
 * called. Each cell shows a name, an avatar, and a tag that is visible only on the current user's
 * own cell. It also has a check link that opens UserDubVideoDetailActivity for the item's dubId,
 * or shows a toast when there is no id. setShowAll only stores the flag, so the caller must
 * refresh the adapter for the count to change.
 */
package com.melnelix.peiyinkuangjapanese.txIM.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubVideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.List;
import java.util.Map;

public class TaskFinishAdapter extends BaseAdapter{
    
    private Context context;
    private List<Map<String,Object>> items;
    private boolean showAll;
    /**
     * Read once at construction, so a change of signed-in user is not seen by this adapter
     * instance.
     */
    private String userId;
    
    public TaskFinishAdapter(Context context, List<Map<String,Object>> items){
        this.context = context;
        this.items = items;
        this.userId = SettingUtil.getUserId();
    }
    
    //是否全部显示完成人员。
    public void setShowAll(boolean showAll){
        // Changes nothing on screen by itself. The next notifyDataSetChanged makes getCount use
        // the new value.
        this.showAll = showAll;
    }
    
    @Override
    public int getCount() {
        // Examples: eight items with showAll false give 5; with showAll true they give 8; three
        // items give 3 either way; a null list gives 0.
        int count;
        if (items == null){
            count = 0;
        }else {
            if (showAll){
                count = items.size();
            }else {
                if (items.size() > 5){
                    count = 5;
                }else {
                    count = items.size();
                }
            }
        }
        return count;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        TaskFinishHolder holder;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task_finish_gv,null);
            holder = new TaskFinishHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (TaskFinishHolder) convertView.getTag();
        }
        
        final Map<String,Object> item = items.get(position);
        // When the dubId key is absent the id is an empty string, so tapping check shows a toast
        // instead of opening the detail page.
        final String dubId = item.containsKey("dubId")? item.get("dubId").toString() : "";
        //获取数据
        String headPic = item.get("headPicture") == null ? "" : item.get("headPicture").toString();
        String nickName = item.containsKey("userName")? item.get("userName").toString() : "";
        String creatorId;//创建者id：优先取userId，没有则取createId
        // userId takes precedence over createId. If neither key exists the id is empty.
        if (item.containsKey("userId")){
            creatorId = item.get("userId").toString();
        }else if (item.containsKey("createId")){
            creatorId = item.get("createId").toString();
        }else{
            creatorId = "";
        }
        //填充数据到view
        holder.nickNameText.setText(nickName);
        GlobalUtil.imageLoad(holder.avatar,"https://media.example" + headPic);
        //是否是自己
        if (creatorId.equals(userId)){
            holder.tagText.setVisibility(View.VISIBLE);
        }else{
            holder.tagText.setVisibility(View.GONE);
        }
        //查看
        holder.checkText.setVisibility(View.VISIBLE);
        holder.checkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(dubId)) {
                    ToastUtil.showToast("作品资源没找到或作者已删除!");
                    return;
                }
                // Opens the dub detail page through the intent built by
                // UserDubVideoDetailActivity.getJumpIntent, using the id captured when the cell
                // was bound.
                context.startActivity(UserDubVideoDetailActivity.getJumpIntent(context, dubId));
            }
        });
        return convertView;
    }
    
    public static class TaskFinishHolder{
        public CircleImageView avatar;
        public TextView nickNameText;
        public TextView tagText;
        public TextView checkText;
        
        public TaskFinishHolder(View convertView){
            avatar = (CircleImageView) convertView.findViewById(R.id.iv_user_pic);
            nickNameText = (TextView) convertView.findViewById(R.id.tv_nickName);
            tagText = (TextView) convertView.findViewById(R.id.tv_tag);
            checkText = (TextView) convertView.findViewById(R.id.tv_check);
        }
    }
}

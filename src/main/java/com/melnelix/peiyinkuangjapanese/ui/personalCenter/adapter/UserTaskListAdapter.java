/*
 * Feeds a list widget from a list of string-keyed maps, one row per map. getCount reports the list
 * size, or zero for a null list. getView inflates the row layout only when no recycled view is
 * offered, and caches the child views in a ViewHolder stored as the view's tag, so later binds
 * skip the lookups. Each bind reads the row's map and writes its task name and description text.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;

public class UserTaskListAdapter extends BaseAdapter {


    private List<Map<String,Object>> mapList;
    private Context context;
    private OnItemClickListener clickListener;

    public UserTaskListAdapter(Context context, List<Map<String, Object>> mapList) {
        this.context = context;
        this.mapList = mapList;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the widget requests no positions from getItem or
        // getView.
        return mapList == null ? 0 : mapList.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, there is no null guard here. Positions are expected to stay below
        // getCount.
        return mapList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is also the id, so ids change whenever rows shift in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means nothing is recycled, so a new row is inflated and its holder is
        // attached as the tag. Otherwise the holder stored earlier is reused.
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_user_task_and_prop_list, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> map = mapList.get(position);
        // Missing keys fall back to empty strings, so setText gets no null. Any other value is
        // shown through toString.
        String desc = map.get("taskDesc") == null ? "" : map.get("taskDesc").toString();
        String taskName = map.get("taskName") == null ? "" : map.get("taskName").toString();
        // A missing award entry becomes an empty list. A present value is cast unchecked to a list
        // of maps.
        List<Map<String, Object>> maps = map.get("award") == null ? new ArrayList<>() : (List<Map<String, Object>>) map.get("award");

        viewHolder.tv_task_name.setText(taskName);
        viewHolder.tv_desc.setText(desc);



        return convertView;


    }

    /**
     * Keeps the row's child views, looked up once per inflated row.
     */
    public static class ViewHolder{
        public View rootView;

        public CircleImageView iv_task_pic;
        public TextView tv_task_name;
        public TextView tv_desc;
        public TextView tv_reward_count;
        public TextView tv_task_plan;
        public TextView tv_task_even;


        public ViewHolder(View rootView) {
            this.rootView = rootView;

            this.iv_task_pic = (CircleImageView) this.rootView.findViewById(R.id.iv_task_pic);
            this.tv_task_name = (TextView) this.rootView.findViewById(R.id.tv_task_name);
            this.tv_desc = (TextView) this.rootView.findViewById(R.id.tv_desc);
            this.tv_reward_count = (TextView) this.rootView.findViewById(R.id.tv_reward_count);
            this.tv_task_plan = (TextView) this.rootView.findViewById(R.id.tv_task_plan);
            this.tv_task_even = (TextView) this.rootView.findViewById(R.id.tv_task_even);
        }
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}

/*
 * Backs a ListView of task detail rows. It reports its size and items from a list of maps that may
 * be null, which counts as empty. getView reuses recycled rows through a holder stored in the
 * view's tag, and the holder finds the description, finish time, flower count and award image
 * views once per inflated row.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;

import java.util.List;
import java.util.Map;

public class UserTaskDetailListAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> mapList;

    public UserTaskDetailListAdapter(Context context, List<Map<String, Object>> mapList) {
        this.context = context;
        this.mapList = mapList;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the ListView asks for no views.
        return mapList==null ? 0 : mapList.size();
    }

    @Override
    public Object getItem(int position) {
        return mapList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated only when none is recycled. The holder goes into the tag so later
        // reuse skips findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_user_task_detail_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }

    /**
     * Caches the four child views of one task row for the lifetime of that row view.
     */
    public static class ViewHolder {

        public View rootView;
        public TextView tv_task_desc;
        public TextView tv_finish_time;
        public TextView tv_flower_count;
        public ImageView iv_award_pic;

        public ViewHolder(View rootView) {
            this.rootView = rootView;

            tv_task_desc = rootView.findViewById(R.id.tv_task_desc);
            tv_finish_time = rootView.findViewById(R.id.tv_finish_time);
            tv_flower_count = rootView.findViewById(R.id.tv_flower_count);
            iv_award_pic = rootView.findViewById(R.id.iv_award_pic);
        }
    }
}

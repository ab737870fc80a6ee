/*
 * Lists daily task entries. Each row shows a cover image and a fixed prefix followed by the video
 * name, with the name highlighted in the main blue colour by TextUtil.matcherSearchTitle. Rows are
 * recycled through a holder stored as the view's tag.
 */
package com.melnelix.peiyinkuangjapanese.txIM.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;

import java.util.List;
import java.util.Map;

public class TaskMessageAdapter extends BaseAdapter {

    private List<Map<String ,Object>> dataList;
    private Context context;

    public TaskMessageAdapter(Context context,List<Map<String,Object>> dataList){
        this.context = context;
        this.dataList = dataList;
    }
    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TaskMessageViewHolder holder;
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_task_massege_list,null);
            holder = new TaskMessageViewHolder(view);
            view.setTag(holder);
        }else {
            holder = (TaskMessageViewHolder) view.getTag();
        }
        Map<String,Object> map = dataList.get(i);
        // A missing name or cover path becomes an empty string, so an empty name still shows the
        // prefix.
        String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
        String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        String msg = "今日任务--" + videoName;
        // The video name is passed as the text to highlight within the full message.
        SpannableString ss = TextUtil.matcherSearchTitle(context.getResources().getColor(R.color.mainBlue),msg,videoName);
        holder.videoNameText.setText(ss);
        // The image URL is a fixed host prefix plus the stored relative cover path.
        GlobalUtil.imageLoad(holder.coverImage,"https://cdn.example" + coverPath);
        return view;
    }

    /**
     * Looks up the name text and cover image once for each inflated row.
     */
    public static class TaskMessageViewHolder{
        public TextView videoNameText;
        public SelectableRoundedImageView coverImage;

        public TaskMessageViewHolder(View view) {
            videoNameText = (TextView) view.findViewById(R.id.tv_video_name);
            coverImage = (SelectableRoundedImageView) view.findViewById(R.id.iv_video_pic);
        }
    }
}

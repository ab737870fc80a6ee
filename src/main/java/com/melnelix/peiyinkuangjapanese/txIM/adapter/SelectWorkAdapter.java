/*
 * Lists works, each with a checkbox. Every row shows the same cover and video name given to the
 * constructor, plus that item's publish time. checkedPosition marks the single checked row.
 * Checkbox taps only report the position and new state to checkListener; the check moves only when
 * setCheckedPosition is called, which redraws. Tapping the cover plays the item's video in
 * MediaPlayerActivity.
 */
package com.melnelix.peiyinkuangjapanese.txIM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.MediaPlayerActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

/**
 * @describe 选择任务视频
 *
 */

public class SelectWorkAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> dataList;
    private String coverPath;
    private String videoName;
    private AdapterListeners.CheckChangeListener checkListener;
    /**
     * -1 means no row is checked.
     */
    private int checkedPosition = -1;

    public SelectWorkAdapter(Context context, List<Map<String, Object>> dataList, String coverPath, String videoName) {
        this.context = context;
        this.dataList = dataList;
        this.coverPath = coverPath;
        this.videoName = videoName;
    }

    public void setCheckListener(AdapterListeners.CheckChangeListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setCheckedPosition(int checkedPosition) {
        this.checkedPosition = checkedPosition;
        notifyDataSetChanged();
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectWorkViewHolder holder;
        View newView;
        if (convertView == null) {
            newView = LayoutInflater.from(context).inflate(R.layout.item_task_select_work, null);
            holder = new SelectWorkViewHolder(newView,context);
            newView.setTag(holder);
        } else {
            newView = convertView;
            holder = (SelectWorkViewHolder) newView.getTag();
        }
        // Set on every bind: after a tap the CheckBox has toggled itself, and the next redraw
        // replaces that with checkedPosition.
        if (position == checkedPosition) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        Map<String, Object> map = dataList.get(position);
        // createTime may arrive as a Long or as a Double, as Gson produces for numbers in untyped
        // maps; a Double such as 1.6E12 is rounded to 1600000000000. The absent-key default 0 is
        // an Integer, and like any other type it leaves time at 0.
        Object timeObj = map.containsKey("createTime") ? map.get("createTime") : 0;
        long time = 0;
        if(timeObj instanceof  Long){
            time = (long)timeObj;
        }else if(timeObj instanceof  Double){
            time = Math.round((double) timeObj);
        }
        // String.replace removes every "/Video" occurrence, so "/Video/a.mp4" becomes "/a.mp4"; a
        // missing path becomes empty.
        String videoPath = map.get("videoPath")==null?"":map.get("videoPath").toString().replace("/Video", "");
        holder.timeView.setText("发布时间："+DateUtil.longToString(time, "yyyy-MM-dd HH:mm"));
        // Name and cover come from the constructor, not the item map, so every row shows the same
        // ones.
        holder.nameView.setText(videoName);
        GlobalUtil.imageLoad(holder.coverImage, "https://static.example" + coverPath);
        // Runs after the CheckBox has already toggled, so isChecked is the new state passed to the
        // listener.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                if (checkBox.isChecked()) {
                    if (checkListener != null) {
                        checkListener.onCheckChanged(position, true);
                    }
                } else {
                    if (checkListener != null) {
                        checkListener.onCheckChanged(position, false);
                    }
                }
            }
        });
        String path = videoPath;
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty path makes the tap do nothing.
                if(!"".equals(path))
                    context.startActivity(MediaPlayerActivity.createIntent(context, path, "NETWORK_VIDEO", -1));
            }
        });
        return newView;
    }

    public static class SelectWorkViewHolder {
        public RelativeLayout containerLayout;
        public SelectableRoundedImageView coverImage;
        public CheckBox checkBox;
        public TextView timeView;
        public TextView nameView;

        public SelectWorkViewHolder(View convertView,Context context) {
            this.coverImage = convertView.findViewById(R.id.iv_select_video);
            this.checkBox = convertView.findViewById(R.id.cb_check_video);
            this.timeView = convertView.findViewById(R.id.tv_play_count);
            this.nameView = convertView.findViewById(R.id.tv_video_name);
            this.containerLayout = convertView.findViewById(R.id.rl_video_p);

            // Row height is half the screen width minus 12dp, divided by 1.8. At 1080px width and
            // density 3 that is (540 - 36) / 1.8 = 280px; the integer halving happens before the
            // double division.
            int displayWidth = DensityUtil.getDisplayWidth(context);
            int spaceWidth = DensityUtil.dip2px(context, 12);
            ViewGroup.LayoutParams layoutParams = containerLayout.getLayoutParams();
            layoutParams.height = (int) (((double) (displayWidth / 2 - spaceWidth))/1.8);
        }
    }
}

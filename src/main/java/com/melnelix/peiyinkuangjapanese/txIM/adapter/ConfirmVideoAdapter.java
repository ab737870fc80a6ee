/*
 * Lists the selected videos held in the shared static TaskSelectVideoUtil.videoList as tiles,
 * followed by one trailing "add" tile. getCount reports the list size plus one. getItemViewType
 * gives type 0 to positions inside the list and type 1 to the final position, and getView sends
 * each type to its own builder. Both tile kinds take their height from half the screen width minus
 * 21dp, divided by 1.8. Removing a video changes the shared list directly and then refreshes the
 * adapter.
 */
package com.melnelix.peiyinkuangjapanese.txIM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.txIM.model.SelectedVideo;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.TaskSelectVideoUtil;

public class ConfirmVideoAdapter extends BaseAdapter{
    
    private Context context;
    
    public ConfirmVideoAdapter(Context context){
        this.context = context;
    }
    
    /**
     * The add tile shows no per-position data, so a recycled view is returned as it is and only a
     * new view is inflated and sized.
     */
    private View getAddView(final int position, View convertView, ViewGroup parent){
        AddItemHolder holder;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task_comfirm_add,null);
            holder = new AddItemHolder(convertView,context);
            convertView.setTag(holder);
        }
        return convertView;
    }
    
    private View getVideoView(final int position, View convertView, ViewGroup parent){
        VideoItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_video_move, null);
            holder = new VideoItemHolder(convertView,context);
            convertView.setTag(holder);
        } else {
            holder = (VideoItemHolder) convertView.getTag();
        }
        
        // getView only routes positions below the list size here, so this lookup stays inside the
        // list.
        SelectedVideo video = TaskSelectVideoUtil.videoList.get(position);
        // A null file path becomes an empty string, which leaves the image URL as the bare host
        // prefix.
        String image = video.getFilePath() == null ? "" : video.getFilePath().toString();
        String videoName = video.getVideoName() == null ? "" : video.getVideoName().toString();
        GlobalUtil.imageLoad(holder.thumbnail, "https://media.example" + image);//图片
        holder.nameText.setText(videoName);
        // The listener is replaced on every bind and captures this bind's position. Because
        // notifyDataSetChanged rebinds the rows after a removal, each button keeps pointing at its
        // current index.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing an entry shifts the later entries down by one. The add tile stays last
                // because the count is always the size plus one.
                TaskSelectVideoUtil.videoList.remove(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
    
    @Override
    public int getCount() {
        // For example, three selected videos give four rows: positions 0 to 2 are videos and
        // position 3 is the add tile. An empty list shows only the add tile.
        return TaskSelectVideoUtil.videoList.size() + 1;
    }
    
    @Override
    public Object getItem(int position) {
        return TaskSelectVideoUtil.videoList.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public int getItemViewType(int position) {
        // With three videos, positions 0, 1 and 2 return 0, and position 3 returns 1.
        if (position < TaskSelectVideoUtil.videoList.size()){
            return 0;
        }else {
            return 1;
        }
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView recycles a view only into a row of the same type, so a recycled view passed to
        // getVideoView always carries a VideoItemHolder tag.
        int type = getItemViewType(position);
        switch (type){
            case 0:
                convertView = getVideoView(position,convertView,parent);
                break;
            case 1:
                convertView = getAddView(position,convertView,parent);
                break;
        }
        return convertView;
    }
    
    @Override
    public int getViewTypeCount() {
        // This must cover both values returned by getItemViewType, 0 and 1.
        return 2;
    }
    
    /**
     * Finds the tile's subviews once, when the view is first created, and fixes the panel height
     * at that point.
     */
    public static class VideoItemHolder{
        public View videoPanel;
        public SelectableRoundedImageView thumbnail;
        public ImageView removeButton;
        public TextView nameText;
        
        public VideoItemHolder(View itemView,Context context){
            videoPanel = itemView.findViewById(R.id.rl_video_p);
            thumbnail = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_select_video);
            removeButton = (ImageView) itemView.findViewById(R.id.iv_remove_video);
            nameText = (TextView) itemView.findViewById(R.id.tv_video_name);
            //设置item尺寸
            int width = DensityUtil.getDisplayWidth(context);
            int paddingPx = DensityUtil.dip2px(context,21);
            // Worked example: on a 1080px-wide screen where dip2px gives 63px, itemWidth is 540 -
            // 63 = 477 and itemHeight is (int)(477 / 1.8) = 265.
            int itemWidth = width/2 - paddingPx;//item宽
            int itemHeight = (int) (itemWidth/1.8);
            LayoutUtils.setLayoutHeight(videoPanel,itemHeight);
        }
    }
    
    public static class AddItemHolder{
        public View grayView;
    
        public AddItemHolder(View itemView,Context context){
            grayView = itemView.findViewById(R.id.v_gray);
            int width = DensityUtil.getDisplayWidth(context);
            int paddingPx = DensityUtil.dip2px(context,21);
            int itemWidth = width/2 - paddingPx;//item宽
            int itemHeight = (int) (itemWidth/1.8);
            // Uses the same arithmetic as VideoItemHolder, so the add tile matches the video tiles
            // in height. The value is written straight into the gray view's layout params.
            grayView.getLayoutParams().height = itemHeight;
        }
    }
}

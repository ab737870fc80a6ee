/*
 * Lists each entry of the shared static TaskSelectVideoUtil.videoList as a thumbnail tile with a
 * name and a remove button, with no trailing add tile. Removing an entry changes the shared list,
 * refreshes the adapter, and then reports the removed position to the ItemDeleteListener, if one
 * is set. Tapping a thumbnail opens MediaPlayerActivity on that entry's mp4Path, or shows a toast
 * when the path is empty. Tile height comes from the screen width in the same way as in
 * ConfirmVideoAdapter.
 */
package com.melnelix.peiyinkuangjapanese.txIM.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.MediaPlayerActivity;
import com.melnelix.peiyinkuangjapanese.txIM.model.SelectedVideo;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.TaskSelectVideoUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

public class SelectVideoAdapter2 extends BaseAdapter{
    
    private Context context;
    /**
     * Optional. Removal still works when no listener is set.
     */
    private ItemDeleteListener listener;
    
    public SelectVideoAdapter2(Context context){
        this.context = context;
    }
    
    public void setItemDeleteListener(ItemDeleteListener listener){
        this.listener = listener;
    }
    
    @Override
    public int getCount() {
        // The count always reflects the shared list, so changes made elsewhere appear once the
        // adapter is refreshed.
        return TaskSelectVideoUtil.videoList.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        SelectVideoHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_video_move, null);
            holder = new SelectVideoHolder(convertView,context);
            convertView.setTag(holder);
        } else {
            holder = (SelectVideoHolder) convertView.getTag();
        }
        
        SelectedVideo video = TaskSelectVideoUtil.videoList.get(position);
        String image = video.getFilePath() == null ? "" : video.getFilePath().toString();
        // A missing name is shown as "--" instead of blank.
        String videoName = video.getVideoName() == null ? "--" : video.getVideoName().toString();
        holder.nameText.setText(videoName);
        GlobalUtil.imageLoad(holder.thumbnail, "https://media.example" + image);//图片
        // notifyDataSetChanged runs before the listener, so the listener sees a list that is
        // already one entry shorter. pos is the index the entry had before it was removed.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskSelectVideoUtil.videoList.remove(position);
                notifyDataSetChanged();
                if (listener != null)listener.itemDelete(position);
            }
        });
    
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            
                // The list is read at tap time using the bound position. Because every removal
                // triggers a rebind, that position refers to the entry currently shown.
                String mp4Path = TaskSelectVideoUtil.videoList.get(position).getMp4Path();
            
                if (TextUtils.isEmpty(mp4Path)) {
                    ToastUtil.showToast("预览视频失败~");
                    return;
                }
            
                // The video path, the source type "NETWORK_VIDEO" and -1 are passed to
                // MediaPlayerActivity.createIntent unchanged.
                context.startActivity(MediaPlayerActivity.createIntent(context, mp4Path, "NETWORK_VIDEO", -1));
            }
        });
        return convertView;
    }
    
    /**
     * Receives the position of a removed video.
     */
    public interface ItemDeleteListener {
        /**
         * pos is the index the removed entry had in the shared list before the removal.
         */
        void itemDelete(int pos);
    }

    public static class SelectVideoHolder{
        public SelectableRoundedImageView thumbnail;
        public ImageView removeButton;
        private RelativeLayout videoPanel;
        public TextView nameText;
        
        public SelectVideoHolder(View convertView,Context context){
            thumbnail = (SelectableRoundedImageView) convertView.findViewById(R.id.iv_select_video);
            removeButton = (ImageView) convertView.findViewById(R.id.iv_remove_video);
            videoPanel = (RelativeLayout) convertView.findViewById(R.id.rl_video_p);
            nameText = (TextView) convertView.findViewById(R.id.tv_video_name);
            //设置item尺寸
            int width = DensityUtil.getDisplayWidth(context);
            int paddingPx = DensityUtil.dip2px(context,21);
            int itemWidth = width/2 - paddingPx;//item宽
            // Worked example: with a width of 1080px and 63px from dip2px, itemWidth is 477 and
            // the panel height is (int)(477 / 1.8) = 265.
            int itemHeight = (int) (itemWidth/1.8);
            videoPanel.getLayoutParams().height = itemHeight;
        }
    }
}

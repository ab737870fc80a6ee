/*
 * Shows collected videos in a grid, with an edit mode that gives each cell a delete button. The
 * adapter keeps the list it was given, a cover height computed once in the constructor, the edit
 * flag, and the position of the last delete tapped. A delete tap records that position in
 * selectedPosition and passes the video and collect ids to the ActionListener. cancelCollect then
 * removes the row at the recorded position, and does nothing while none is recorded. Tapping the
 * cell itself opens VideoDetailActivity for its videoId.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.show.activity.VideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class CollectVideoAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Map<String, Object>> items;
    private LayoutInflater inflater;
    private int itemHeight;
    private boolean editMode;
    /**
     * -1 means no delete is pending; bindVideo sets it on a delete tap and cancelCollect resets
     * it.
     */
    private int selectedPosition = -1;
    private ActionListener itemActionListener;

    public boolean isEditMode() {
        return editMode;
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        //封面
        public SelectableRoundedImageView coverImage;
        //锁状态
        public ImageView lockView;
        //视频名称
        public TextView nameView;
        //观看次数
        public TextView countView;
        //删除视频
        public ImageView deleteView;

        /**
         * height is the adapter's precomputed itemHeight. It is written into the cover's layout
         * params once, when the holder is created.
         */
        public VideoViewHolder(@NonNull View itemView, int height) {
            super(itemView);
            this.itemView = itemView;
            coverImage = itemView.findViewById(R.id.iv_photo);
            countView = itemView.findViewById(R.id.tv_count);
            nameView = itemView.findViewById(R.id.tv_name);
            deleteView = itemView.findViewById(R.id.iv_delete);
            lockView = itemView.findViewById(R.id.iv_video_lock);

            ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
            layoutParams.height = height;
            coverImage.setLayoutParams(layoutParams);
        }
    }

    /**
     * Removes the row whose delete was last tapped, but only if the stored index still lies inside
     * the list. After notifyItemRemoved, the later rows are rebound so their captured positions
     * move down. For example, removing index 2 from 5 rows leaves 4 rows and rebinds indices 2 to
     * 3. When the last row was the one removed, there are no later rows and that step is skipped.
     */
    public void cancelCollect() {
        if (selectedPosition != -1 && items != null && selectedPosition < items.size()) {
            items.remove(selectedPosition);
            this.notifyItemRemoved(selectedPosition);
            if (selectedPosition != items.size()) {
                this.notifyItemRangeChanged(selectedPosition, items.size() - selectedPosition);
            }
            selectedPosition = -1;
            ToastUtil.show(context, "取消收藏~");
        }
    }

    public interface ActionListener {
        void onAction(String videoId, String collectId);
    }

    /**
     * With a null context every field stays unset, so items is null and getItemCount reports 0.
     */
    public CollectVideoAdapter(Context context, List<Map<String, Object>> items) {
        if (context == null) return;
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        int displayWidth = DensityUtil.getDisplayWidth(context);
        int dp21 = DensityUtil.dip2px(context, 21);
        // displayWidth / 2 is integer division done before subtracting dp21. For example, width
        // 1080 and dp21 = 63 give (540 - 63) / 1.8 = 265.
        itemHeight = (int) ((displayWidth / 2 - dp21) / 1.8);
    }

    /**
     * On a null or empty list it returns false and leaves the flag unchanged. Otherwise it rebinds
     * every row so delete buttons and cover loading follow the new flag.
     */
    public boolean setEditMode(boolean editMode) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        this.editMode = editMode;
        this.notifyDataSetChanged();
        return true;
    }

    public void setItemActionListener(ActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindVideo((VideoViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoViewHolder(inflater.inflate(R.layout.item_collect_video, parent, false), itemHeight);
    }

    private void bindVideo(VideoViewHolder viewHolder, final int position) {
        Map<String, Object> video = items.get(position);

        String videoTitle = video.get("videoName") == null ? "" : video.get("videoName").toString();
        int videoLook = video.get("playCount") == null ? 0 : (int) video.get("playCount");
        String videoId = video.get("videoId") == null ? "" : video.get("videoId").toString();
        String collectId = video.get("collectId") == null ? "" : video.get("collectId").toString();
        String cover = video.get("coverPath") == null ? "" : video.get("coverPath").toString();
        String videoLogo = video.get("integralActivate") == null ? "1" : video.get("integralActivate").toString();
        String videoStatus = video.get("isActivate") == null ? "1" : video.get("isActivate").toString();

        if (editMode) {
            GlobalUtil.imageLoadNoDefault(viewHolder.coverImage, "https://cdn.example" + cover);
        } else {
            GlobalUtil.imageLoad(viewHolder.coverImage, "https://cdn.example" + cover);
        }

        // The lock icon appears only when integralActivate is "0". Then isActivate "0" shows the
        // unlocked icon, and any other or missing value shows the locked icon.
        if ("0".equals(videoLogo)) {
            if ("0".equals(videoStatus)) {
                viewHolder.lockView.setImageResource(R.mipmap.icon_video_unlock);
            } else {
                viewHolder.lockView.setImageResource(R.mipmap.icon_video_lock);
            }
            viewHolder.lockView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lockView.setVisibility(View.GONE);
        }

        viewHolder.nameView.setText(videoTitle);
//        大于1w的数字转成x.x万形式
        if (videoLook > 10000) {
            // Counts above 10000 are divided by 10000 and formatted with at most one decimal. For
            // example, 12345 becomes 1.2345, formatted as "1.2" and shown as "1.2万". Exactly 10000
            // stays a plain number.
            try {
                String format = new DecimalFormat(".#").format((double) videoLook / 10000);
                viewHolder.countView.setText(format+ "万");
            } catch (NumberFormatException ignored) {
                viewHolder.countView.setText("");
            }
        } else {
            viewHolder.countView.setText(videoLook + "");
        }
        if (editMode) {
            viewHolder.deleteView.setVisibility(View.VISIBLE);
            if (itemActionListener != null) {
                viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position captured at bind time is stored before the listener runs,
                        // so a later cancelCollect removes the row shown at that position.
                        selectedPosition = position;
                        itemActionListener.onAction(videoId, collectId);
                    }
                });
            }
        } else {
            viewHolder.deleteView.setVisibility(View.GONE);
        }
        // The cell click opens the detail screen in edit mode as well.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(VideoDetailActivity.createIntent(context,videoId));
            }
        });
    }


}

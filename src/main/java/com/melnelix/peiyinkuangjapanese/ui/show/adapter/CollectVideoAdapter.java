/*
 * Shows a user's collected videos in a grid, with an edit mode that reveals a delete button on
 * each card. The cover height is computed once in the constructor and applied as each view holder
 * is created. Deleting takes two steps. A delete tap records the row position and reports the
 * video and collect ids to the listener. A later call to removeIndex drops that row and rebinds
 * the rows after it.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.VideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class CollectVideoAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Map<String, Object>> dataList;
    /**
     * Position of the row whose delete button was last tapped, or -1 when none is pending.
     */
    private int index = -1;
    /**
     * Edit mode flag. It can only be switched through setCanDelete, which refuses on an empty
     * list.
     */
    private boolean isCanDelete;
    private OnCancelListener cancelListener;
    /**
     * Cover height in pixels, shared by all cards.
     */
    private int ivHeight;

    public CollectVideoAdapter(Context context, List<Map<String, Object>> list) {
        // With a null context the constructor stops here, leaving the list, inflater and height
        // unset.
        if (context == null)
            return;
        this.context = context;
        this.dataList = list;
        inflater = LayoutInflater.from(context);
        int displayWidth = DensityUtil.getDisplayWidth(context);
        int dip = DensityUtil.dip2px(context, 21);
        // displayWidth / 2 is integer division before the subtraction. For example, 1080 / 2 - 63
        // = 477, and 477 / 1.8 = 265.0, which the cast makes 265.
        double width = displayWidth / 2 - dip;
        double height = width / 1.8;
        ivHeight = (int) height;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_collect_video, parent, false);
        return new VideoViewHolder(itemView, ivHeight);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoViewHolder viewHolder = (VideoViewHolder) holder;
        setVideoData(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return dataList == null ? 0 : dataList.size();
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public SelectableRoundedImageView iv_photo;
        public ImageView iv_delete, iv_video_lock;
        public TextView tv_count, tv_name;

        public VideoViewHolder(View view, int ivHeight) {
            super(view);
            rootView = view;
            iv_photo = view.findViewById(R.id.iv_photo);
            tv_count = view.findViewById(R.id.tv_count);
            tv_name = view.findViewById(R.id.tv_name);
            iv_delete = view.findViewById(R.id.iv_delete);
            iv_video_lock = view.findViewById(R.id.iv_video_lock);
            ViewGroup.LayoutParams layoutParams = iv_photo.getLayoutParams();
            layoutParams.height = ivHeight;
            iv_photo.setLayoutParams(layoutParams);
        }
    }

    private void setVideoData(VideoViewHolder viewHolder, final int position) {
        Map<String, Object> map = dataList.get(position);
        String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
        // The value must be an Integer to unbox. A missing count becomes 0.
        int playCount = map.get("playCount") == null ? 0 : (int) map.get("playCount");
        final String videoId = map.get("videoId") == null ? "" : map.get("videoId").toString();
        final String collectId = map.get("collectId") == null ? "" : map.get("collectId").toString();
        String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        // Both flags default to "1", so a record without them shows no lock icon.
        String integralActivate = map.get("integralActivate") == null ? "1" : map.get("integralActivate").toString();
        String isActivate = map.get("isActivate") == null ? "1" : map.get("isActivate").toString();

        // In edit mode the cover loads without the default placeholder image.
        if (isCanDelete) {
            //加载图片时，不加载默认图
            GlobalUtil.imageLoadNoDefault(viewHolder.iv_photo, "https://media.example" + coverPath);
        } else {
            //加载图片时，加载默认图
            GlobalUtil.imageLoad(viewHolder.iv_photo, "https://media.example" + coverPath);
        }

        // The lock icon only appears when integralActivate is "0". isActivate "0" then shows the
        // unlocked icon, and any other value shows the locked one.
        if ("0".equals(integralActivate)) {
            if ("0".equals(isActivate)) {
                viewHolder.iv_video_lock.setImageResource(R.mipmap.icon_video_unlock);
            } else {
                viewHolder.iv_video_lock.setImageResource(R.mipmap.icon_video_lock);
            }
            viewHolder.iv_video_lock.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_video_lock.setVisibility(View.GONE);
        }

        viewHolder.tv_name.setText(videoName);
        // Counts above 10000 are shown in units of ten thousand with at most one decimal. For
        // example, 12345 becomes 1.2345, formatted as "1.2万". A count of exactly 10000 stays
        // "10000".
        if (playCount > 10000) {
            DecimalFormat df = new DecimalFormat(".#");
            try {
                String format = df.format(playCount / 10000.0);
                viewHolder.tv_count.setText(format + "万");
            } catch (NumberFormatException e) {
                viewHolder.tv_count.setText("");
            }

        } else {
            viewHolder.tv_count.setText("" + playCount);
        }
        if (isCanDelete) {
            viewHolder.iv_delete.setVisibility(View.VISIBLE);
            // The delete listener is only attached when a cancel listener was set before this
            // bind.
            if (cancelListener != null) {
                viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the bind-time position so that removeIndex knows which row to
                        // drop after the caller handles onCancel.
                        index = position;
                        cancelListener.onCancel(videoId, collectId);
                    }
                });
            }
        } else {
            viewHolder.iv_delete.setVisibility(View.GONE);
        }
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转视频详情页面
                context.startActivity(VideoDetailActivity.getJumpIntent(context, videoId));
            }
        });
    }

    public boolean isCanDelete() {
        return isCanDelete;
    }

    /**
     * 点击删除
     */
    public void removeIndex() {
        // Runs only when a delete tap is pending and its position is still inside the list.
        if (index != -1 && dataList != null && index < dataList.size()) {
            dataList.remove(index);
            notifyItemRemoved(index);
            // Rows after the removed one shift up, so they are rebound to refresh the positions
            // their click handlers captured. For example, removing index 2 of 5 leaves 4 rows, and
            // rows 2 to 3 are marked changed.
            if (index != dataList.size()) { // 如果移除的是最后一个，忽略
                notifyItemRangeChanged(index, dataList.size() - index);
            }
            // Clearing the pending index makes a repeated call do nothing.
            index = -1;
            ToastUtil.show(context, "取消收藏~");
        }
    }

    /**
     * 设置是否可删除
     */
    public boolean setCanDelete(boolean canDelete) {
        // With a null or empty list the mode stays unchanged and false is returned. Otherwise
        // every row is rebound to show or hide its delete button.
        if (dataList != null && !dataList.isEmpty()) {
            isCanDelete = canDelete;
            notifyDataSetChanged();
            return true;
        } else {
            return false;
        }
    }

    public void setCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }


    /**
     * Receives the video id and collect id of the card whose delete button was tapped. The row
     * itself stays until removeIndex is called.
     */
    public interface OnCancelListener {
        /**
         * 点击取消收藏接口监听
         */
        void onCancel(String videoId, String collectId);
    }
}

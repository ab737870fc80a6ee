/*
 * Lists the videos of an album as text chips and highlights the chip whose videoId matches the id
 * given to the constructor. Taps hand the chip's videoId to the adapter's own OnItemClickListener.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.List;
import java.util.Map;

public class VideoDetailAlbumAdapter extends RecyclerView.Adapter<VideoDetailAlbumAdapter.ViewHolder> {
    private List<Map<String, Object>> mapList;
    private LayoutInflater inflater;
    /**
     * Id of the video to highlight; an empty or null value highlights none.
     */
    private String videoId;
    private OnItemClickListener clickListener;

    public VideoDetailAlbumAdapter(Context context, List<Map<String, Object>> mapList, String videoId) {
        inflater = LayoutInflater.from(context);
        this.mapList = mapList;
        this.videoId = videoId;
    }

    @Override
    public int getItemCount() {
        return mapList == null ? 0 : mapList.size();
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Map<String, Object> stringObjectMap = mapList.get(position);
        // This local shadows the field: it holds the row's id, while this.videoId below is the
        // highlight target.
        String videoId = stringObjectMap.get("videoId") == null ? "" : stringObjectMap.get("videoId").toString();
        String videoName = stringObjectMap.get("videoName") == null ? "" : stringObjectMap.get("videoName").toString();

        // Both branches set the background and text color, so a recycled chip never keeps the
        // highlight from a previous row.
        if (!TextUtils.isEmpty(this.videoId) && this.videoId.equals(videoId)) {
            holder.tv_videoName.setBackgroundResource(R.drawable.bg_radius10_mainpink_line);
            holder.tv_videoName.setTextColor(GeneralUtils.getColors(R.color.mainPink));
        } else {
            holder.tv_videoName.setBackgroundResource(R.drawable.bg_radius10_gray_f5f6fa);
            holder.tv_videoName.setTextColor(GeneralUtils.getColors(R.color.black_383C50));
        }

        holder.tv_videoName.setText(videoName);

        // A listener is attached only if one was registered before this row was bound; rows bound
        // earlier get it on their next bind.
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(videoId);
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the item root's layout_width and layout_height are not
        // turned into layout params here.
        View view = inflater.inflate(R.layout.item_album_list, null);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Shadows RecyclerView.ViewHolder.itemView with the same view passed to super.
         */
        public View itemView;
        public TextView tv_videoName;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tv_videoName = itemView.findViewById(R.id.tv_videoName);
        }
    }

    public interface OnItemClickListener {
        void onClick(String videoId);
    }
}

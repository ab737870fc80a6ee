/*
 * Shows the videos of an album as name chips and highlights the one whose id matches the id given
 * at construction. A tap reports the row's videoId to an OnAlbumClickListener.
 */
package com.melnelix.peiyinkuangjapanese.show.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;

import java.util.List;
import java.util.Map;

public class VideoDetailAlbumAdapter extends RecyclerView.Adapter<VideoDetailAlbumAdapter.ViewHolder> {

    private List<Map<String, Object>> dataList;
    private LayoutInflater inflater;
    private OnAlbumClickListener clickListener;
    /**
     * Fixed for the adapter's lifetime because there is no setter; an empty or null value
     * highlights no row, even rows whose missing videoId compares as empty.
     */
    private String selectedVideoId;

    public VideoDetailAlbumAdapter(Context context, List<Map<String, Object>> dataList, String selectedVideoId) {
        inflater = LayoutInflater.from(context);
        this.dataList = dataList;
        this.selectedVideoId = selectedVideoId;
    }

    public void setClickListener(OnAlbumClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_album_list, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Map<String, Object> map = dataList.get(position);
        String videoId = map.get("videoId") == null ? "" : map.get("videoId").toString();
        String videoName = map.get("videoName") == null ? "" : map.get("videoName").toString();
        // Both branches set background and text colour, so a recycled chip never keeps the
        // highlight of its previous row.
        if (!TextUtils.isEmpty(selectedVideoId) && selectedVideoId.equals(videoId)) {
            holder.nameText.setBackgroundResource(R.drawable.bg_radius10_mainpink_line);
            holder.nameText.setTextColor(GeneralUtils.getColors(R.color.mainPink));
        } else {
            holder.nameText.setBackgroundResource(R.drawable.bg_radius10_gray_f5f6fa);
            holder.nameText.setTextColor(GeneralUtils.getColors(R.color.black_383C50));
        }
        holder.nameText.setText(videoName);
        // The listener is checked at bind time, so setClickListener must be called before rows are
        // bound; rows bound while it was null get no new tap handler.
        if (clickListener != null) {
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the row's id, which is empty when the map has no videoId.
                    clickListener.onClick(videoId);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return dataList == null ? 0 : dataList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView nameText;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            nameText = rootView.findViewById(R.id.tv_videoName);
        }
    }

    public interface OnAlbumClickListener {

        void onClick(String videoId);
    }

}

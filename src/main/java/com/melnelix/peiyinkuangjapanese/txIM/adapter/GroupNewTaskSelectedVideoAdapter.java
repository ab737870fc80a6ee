/*
 * Shows thumbnails of the videos held in the shared list TaskSelectVideoUtil.videoList, or a fixed
 * number of placeholder images while that list is empty. The adapter keeps no data of its own;
 * item count and binding both read the shared list directly, so callers must notify it after that
 * list changes. Every tap, on a thumbnail or a placeholder, reports position 0 to the item click
 * listener.
 */
package com.melnelix.peiyinkuangjapanese.txIM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.txIM.model.SelectedVideo;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.TaskSelectVideoUtil;

import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;

public class GroupNewTaskSelectedVideoAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private OnItemClickListener itemClickListener;
    private boolean isSelected = false;
    /**
     * Number of placeholder cells shown when nothing is selected; 6 unless the second constructor
     * sets another value.
     */
    private int defaultCount = 6;

    public GroupNewTaskSelectedVideoAdapter(Context mContext) {
        this.mContext = mContext;
        if (TaskSelectVideoUtil.videoList.size() > 0) {
            isSelected = true;
        }
    }

    public GroupNewTaskSelectedVideoAdapter(Context mContext, int defaultCount) {
        this.mContext = mContext;
        this.defaultCount = defaultCount;
        if (TaskSelectVideoUtil.videoList.size() > 0) {
            isSelected = true;
        }
    }

    @Override
    public int getItemCount() {
        // With no selection the strip shows defaultCount placeholders instead of being empty, e.g.
        // six default images for the default count.
        if (TaskSelectVideoUtil.videoList.size() > 0) {
            return TaskSelectVideoUtil.videoList.size();
        } else {
            return defaultCount;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(TaskSelectVideoUtil.videoList.size() > 0){
            SelectedVideo selectedVideo = TaskSelectVideoUtil.videoList.get(position);
            String filePath;
            // A missing cover path is treated as empty before it is appended to the media host.
            if (selectedVideo.getFilePath() == null) {
                filePath = "";
            } else {
                filePath = TaskSelectVideoUtil.videoList.get(position).getFilePath();
            }
            GlobalUtil.imageLoad(((ViewHolder) holder).iv_pic, "https://media.example" + filePath);
        }else {
            if (holder instanceof ViewHolder) {
                ((ViewHolder) holder).iv_pic.setImageResource(R.mipmap.default_image);
            }
        }
        ((ViewHolder) holder).rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click always passes 0, so a listener learns only that the strip was tapped,
                // not which cell.
                if (itemClickListener != null) {
                    itemClickListener.onClick(0);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout parameters declared on the item layout's root
        // are not applied.
        View r = LayoutInflater.from(mContext).inflate(R.layout.item_selected_video_newtask, null, false);
        return new ViewHolder(r);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        public SelectableRoundedImageView iv_pic;
        public View rootView;

        public ViewHolder(@NonNull View view) {
            super(view);
            rootView = view;
            iv_pic = rootView.findViewById(R.id.iv_pic);
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}

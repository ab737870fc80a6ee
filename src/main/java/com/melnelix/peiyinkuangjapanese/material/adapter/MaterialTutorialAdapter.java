/*
 * Lists tutorial videos as cover images in a 16:9 frame, and opens a preview screen with a video's
 * path and title when its row is tapped. The cover height is computed once in the constructor and
 * applied to each holder's image when the holder is created, so every row has the same height.
 * Items are raw maps read by key.
 */
package com.melnelix.peiyinkuangjapanese.material.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.material.activity.VideoPreviewActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;

import java.util.List;
import java.util.Map;

public class MaterialTutorialAdapter extends RecyclerView.Adapter<MaterialTutorialAdapter.MViewHolder>
{
    private Context context;
    private List data;
    private int itemHeight;//item 高度

    public MaterialTutorialAdapter(Context context, List data){
        this.context = context;
        this.data = data;
        // The height is (display width − 28dp) × 9 / 16, a 16:9 frame across the width less 28dp
        // of margins. For a 1080px display where 28dp is 84px, (1080 − 84) × 9 / 16 gives 560
        // after truncation.
        this.itemHeight = (int) ((DensityUtil.getDisplayWidth(context) - DensityUtil.dip2px(context, 28)) * 9 / 16); //item高度

        // toString is called on data here, so the constructor needs a non-null list.
        LogUtil.e("传入的数据:" + data.toString());
    }

    @Override
    public MViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
    {
        return new MViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tutorial_list, parent, false), itemHeight);
    }

    @Override
    public void onBindViewHolder(MViewHolder holder, final int position)
    {
        // Each entry must be a Map. Missing keys become empty strings, and a tap still opens the
        // preview with them.
        Map itemMap = (Map) data.get(position);
        String coverPath = itemMap.get("coverPath") == null ? "" : itemMap.get("coverPath").toString();
        String videoPath = itemMap.get("videoPath") == null ? "" : itemMap.get("videoPath").toString();
        String videoTitle = itemMap.get("name") == null ? "" : itemMap.get("name").toString();
        GlobalUtil.imageLoadNoDefault(holder.coverImage, "https://media.example" + coverPath);
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                VideoPreviewActivity.start(context, videoPath, videoTitle);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return data == null ? 0 : data.size();
    }

    public static class MViewHolder extends RecyclerView.ViewHolder{
        public View itemView;
        public SelectableRoundedImageView coverImage;

        public MViewHolder(View itemView, int height)
        {
            super(itemView);
            this.itemView = itemView;
            coverImage = itemView.findViewById(R.id.iv_photo);
            // The layout's own height is replaced with the computed one, so the cover keeps its
            // 16:9 shape on any screen width.
            ViewGroup.LayoutParams params = coverImage.getLayoutParams();
            params.height = height;
            coverImage.setLayoutParams(params);
        }
    }
}

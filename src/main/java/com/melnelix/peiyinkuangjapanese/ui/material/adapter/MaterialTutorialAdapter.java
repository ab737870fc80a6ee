/*
 * Shows tutorial videos as cards whose cover image fills a 16:9 frame across the screen width
 * minus a margin. The height is computed once in the constructor and handed to each MViewHolder as
 * it is created, and the holder writes it into the image's layout params. Binding reads the cover,
 * video path and name from each raw Map element and opens VideoPreviewActivity on tap.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.material.activity.VideoPreviewActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;

import java.util.List;
import java.util.Map;

public class MaterialTutorialAdapter extends RecyclerView
        .Adapter<MaterialTutorialAdapter.MViewHolder> {

    private Context context;
    private List mData;
    /**
     * Cover image height in pixels, computed once and shared by every holder this adapter creates.
     */
    private int ivHeight;

    public MaterialTutorialAdapter(Context context, List mData) {
        super();
        this.context = context;
        this.mData = mData;
        int width = (DensityUtil.getDisplayWidth(context)
                - DensityUtil.dip2px(context, 28f));
        // This is an integer 16:9 height. For example, a 1080 px screen minus 28 dp at density 3
        // (84 px) leaves 996, and 996 * 9 / 16 = 560.
        this.ivHeight = width * 9 / 16;
        LogUtil.e("传入的数据:" + mData.toString());
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void onBindViewHolder(MViewHolder holder, int position) {
        // Each element must be a Map; a missing key becomes an empty string, so the image URL is
        // the bare base path and the preview gets an empty video path or name.
        Map itemData = (Map) mData.get(position);
        String coverPath = itemData.get("coverPath") == null ? "" : itemData.get("coverPath").toString();
        String videoPath = itemData.get("videoPath") == null ? "" : itemData.get("videoPath").toString();
        String name = itemData.get("name") == null ? "" : itemData.get("name").toString();
        GlobalUtil.imageLoadNoDefault(holder.iv_photo, "https://media.example" + coverPath);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path and name are captured at bind time, so a tap opens the values shown
                // when the row was last bound.
                VideoPreviewActivity.start(context, videoPath, name);
            }
        });
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tutorial_list, parent, false);
        return new MViewHolder(view, ivHeight);
    }

    public static class MViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public SelectableRoundedImageView iv_photo;

        public MViewHolder(View itemView, int ivHeight) {
            super(itemView);
            this.rootView = itemView;
            iv_photo = itemView.findViewById(R.id.iv_photo);

            ViewGroup.LayoutParams layoutParams = iv_photo.getLayoutParams();
            // Overrides the height from the layout so every card gets the same 16:9 frame.
            layoutParams.height = ivHeight;
            iv_photo.setLayoutParams(layoutParams);
        }
    }
}

/*
 * Shows the elements of a task album, with an optional header view at position 0, cover images
 * sized from the screen width and, when enabled, a review-state tag on each element. Callers
 * supply data through setData and may also set the header, the setId and the showState flag. A
 * header shifts every element row down by one, and getItemCount, getItemViewType and
 * onBindViewHolder all account for that. Tapping an element reports its video path, name and
 * adapter position to an ElementClickListener, while tapping a visible tag opens
 * ElementReviewActivity for that element and the current setId.
 */
package com.melnelix.peiyinkuangjapanese.material.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.material.activity.ElementReviewActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import listener.ElementClickListener;

import java.util.List;
import java.util.Map;

public class TaskAlbumDetailAdapter extends RecyclerView.Adapter
{
    private Context context;
    /**
     * Cover height in pixels, kept as a double and truncated by the view holder.
     */
    private double itemHeight;
    private List<Map<String, Object>> data;
    private View headerView;
    private boolean showState;//任务是否显示用户任务状态
    private ElementClickListener itemClickListener; //专辑元素点击事件监听
    /**
     * Passed to ElementReviewActivity when a tag is tapped.
     */
    private String setId;

    /**
     * data stays null until setData, and getItemCount counts that as zero rows, or one row when a
     * header is set.
     */
    public TaskAlbumDetailAdapter(Context context){
        this.context = context;
        calculateItemHeight(context);
    }


    private void calculateItemHeight(Context context)
    {
        int screenWidth = DensityUtil.getDisplayWidth(context);
        int margin = DensityUtil.dip2px(context, 12);
        // Uses the same ratio as the task list items, (screen width / 2 − 12dp) / 1.8, e.g. 280.0
        // for a 1080px screen where 12dp is 36px.
        this.itemHeight = (screenWidth / 2 - margin)  / 1.8;
    }

    public void setShowState(boolean showState)
    {
        this.showState = showState;
    }

    public void setHeaderView(View headerView)
    {
        this.headerView = headerView;
        // Reports the header as a new row at position 0, which shifts the element rows down.
        notifyItemInserted(0);
    }



    @Override
    public int getItemCount()
    {
        // Without a header the count is the data size; with one it is the data size + 1, so 10
        // elements give 11 rows.
        return headerView == null ? (data == null ? 0 : data.size()) : data == null ? 1 : data.size() + 1;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Type 0 is the header and type 1 an element.
        return headerView != null && position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if(viewType == 0){
            // Wraps the single view passed to setHeaderView.
            return new HeaderViewHolder(headerView);
        }else if(viewType == 1){
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_task_album, null);
            // itemHeight sets the cover height on each new holder.
            return new ViewHolder(itemView, itemHeight);
        }
        return null;
    }

    public void setData(List<Map<String, Object>> data)
    {
        // A null list is ignored and the previous data is kept.
        if(data == null) return;
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnElementClickListener(ElementClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }


    public void setSetId(String setId){
        this.setId = setId;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        // The header has nothing to bind.
        if (holder instanceof HeaderViewHolder) return;
        ViewHolder mViewHolder = (ViewHolder) holder;
        // Example: with a header, position 3 reads data index 2.
        int dataPosition = headerView == null ? position : position - 1;
        Map dataMap = this.data.get(dataPosition);
        String coverPath = dataMap.get("coverPath") == null ? "" : dataMap.get("coverPath").toString();
        String name = dataMap.get("elementName") == null ? "" : dataMap.get("elementName").toString();
        String elementId = dataMap.get("elementId") == null ? "" : dataMap.get("elementId").toString();
        String videoPath = dataMap.get("videoPath") == null ? "" : dataMap.get("videoPath").toString();
        mViewHolder.nameText.setText(name);
        GlobalUtil.imageLoadNoDefault(mViewHolder.coverImage, "https://media.example" + coverPath);
        // The tag appears only when showState is on and the element has a non-empty state; "0",
        // "1" and "2" each choose a text and background.
        if(showState){
            String state = dataMap.get("state") == null ? "" : dataMap.get("state").toString();
            if(TextUtils.isEmpty(state)){
                mViewHolder.tagText.setVisibility(View.GONE);
            }else{
                mViewHolder.tagText.setVisibility(View.VISIBLE);
                switch (state){
                    case "0":
                        mViewHolder.tagText.setText("未审校");
                        mViewHolder.tagText.setBackgroundResource(R.drawable.bg_radius50_black_70);
                        break;
                    case "1":
                        mViewHolder.tagText.setText("审校未通过");
                        mViewHolder.tagText.setBackgroundResource(R.drawable.bg_radius50_red_light);
                        break;
                    case "2":
                        mViewHolder.tagText.setText("审校通过");
                        mViewHolder.tagText.setBackgroundResource(R.drawable.bg_radius50_mainblue);
                        break;
                }

                mViewHolder.tagText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // showState and setId are read at tap time, so later changes to either one
                        // apply to rows already bound. An element without an id opens nothing.
                        if(showState && !TextUtils.isEmpty(elementId)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("elementId", elementId);
                            bundle.putString("setId", setId);
                            // This tag always sends a dubType of 0.
                            bundle.putInt("dubType", 0);
                            Intent intent = ElementReviewActivity.newIntent(context, bundle);
                            context.startActivity(intent);
                        }
                    }
                });
            }
        }else{
            // Hidden so a recycled holder never shows a tag left from an earlier bind.
            mViewHolder.tagText.setVisibility(View.GONE);
        }

        mViewHolder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The adapter position is read at tap time, so it follows a header set after
                // binding; with a header it is one more than the element's index in data.
                int currentPosition = mViewHolder.getAdapterPosition();
                // NO_POSITION is skipped, so a tap during a layout change or after removal reports
                // nothing.
                if(itemClickListener != null && currentPosition != RecyclerView.NO_POSITION){
                    itemClickListener.onElementClick(videoPath, name, currentPosition);
                }
            }
        });
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder{

        public HeaderViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        public View itemView;
        public SelectableRoundedImageView coverImage;
        public TextView nameText, tagText;
        /**
         * The cover's layout height is replaced with itemHeight truncated to an int.
         */
        public ViewHolder(View itemView, double itemHeight)
        {
            super(itemView);
            this.itemView = itemView;
            coverImage = itemView.findViewById(R.id.iv_photo);
            nameText = itemView.findViewById(R.id.tv_video_name);
            tagText = itemView.findViewById(R.id.tv_tag);
            ViewGroup.LayoutParams params = coverImage.getLayoutParams();
            params.height = (int) itemHeight;
            coverImage.setLayoutParams(params);
        }
    }
}

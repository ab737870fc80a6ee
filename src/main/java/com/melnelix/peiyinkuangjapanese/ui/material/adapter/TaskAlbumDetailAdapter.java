/*
 * Shows the items of one album in a RecyclerView, with an optional header view at position 0.
 * headerView drives getItemCount, getItemViewType, onCreateViewHolder and the index shift in
 * onBindViewHolder, so all four stay in step once setHeaderView is called. Each item shows a cover
 * sized from the screen width, a name and, when setHasTask was given true, a review-state tag that
 * opens ElementReviewActivity with the id from setSetId. Tapping an item passes its video path,
 * name and adapter position to the OnDubbingPreView listener.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.adapter;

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
import com.melnelix.peiyinkuangjapanese.base.listener.OnDubbingPreView;
import com.melnelix.peiyinkuangjapanese.ui.material.activity.ElementReviewActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

public class TaskAlbumDetailAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Map<String, Object>> list;
    private OnDubbingPreView preViewListener;
    /**
     * Kept as a double, e.g. (540 - 36) / 1.8 = 280.0 for a 1080 px screen at density 3; each
     * ViewHolder casts it to int.
     */
    private double ivHeight;

    //存放头布局
    private View headerView;
    //当前专辑id
    private String setId;
    /**
     * Read both at bind time and when a tag is tapped. setHasTask sends no notify, so rows already
     * on screen change only when they are rebound.
     */
    private boolean isHasTask;//该专辑是否有任务

    public static final int TYPE_HEAD = 0;
    private static final int TYPE_ITEM = 1;


    public TaskAlbumDetailAdapter(Context context) {
        this.context = context;
        init(context);
    }

    public TaskAlbumDetailAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
        init(context);
    }

    private void init(Context context) {
        int displayWidth = DensityUtil.getDisplayWidth(context);
        int dip2px = DensityUtil.dip2px(context, 12);
        this.ivHeight = (displayWidth / 2 - dip2px) / 1.8;
    }


    @Override
    public int getItemCount() {
        // The header adds one row. With no header, a null list gives 0; with a header, a null list
        // gives 1 and 5 items give 6.
        return headerView == null ? (list == null ? 0 : list.size()) :
                list == null ? 1 : (list.size() + 1);
    }

    //在这里判断当前的条目是什么类型的
    @Override
    public int getItemViewType(int position) {
        // Without a header every row is an item; with one, only position 0 is the header.
        if (headerView == null) {
            return TYPE_ITEM;
        }
        if (position == 0) {
            return TYPE_HEAD;
        }
        return TYPE_ITEM;
    }

    public String getVideoOwner() {
        if (list != null && list.size() > 0) {
            // Reads "video_owner" from the first item only. If the key is missing, toString
            // throws, and the catch turns that into an empty string.
            try {
                return list.get(0).get("video_owner").toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        return "";
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        //如果当前位置是0而且headerView存在的时候，那么就是头布局
        if (holder instanceof HeaderViewHolder) {
            return;
        }
        ViewHolder viewHolder = (ViewHolder) holder;

        int location = -1;
        if (headerView == null) {
            location = position;
        } else {
            // Shifts past the header, so adapter position 1 maps to list index 0.
            location = position - 1;
        }
        Map itemData = list.get(location);
        String coverPath = itemData.get("coverPath") == null ? "" : itemData.get("coverPath").toString();
        String title = itemData.get("elementName") == null ? "" : itemData.get("elementName").toString();
        String elementId = itemData.get("elementId") == null ? "" : itemData.get("elementId").toString();
        //元素回放
        String videoPath = itemData.get("videoPath") == null ? "" : itemData.get("videoPath").toString();
        viewHolder.tv_video_name.setText(title);

        GlobalUtil.imageLoadNoDefault(viewHolder.iv_photo,
                "https://media.example" + coverPath);


        // Without a task the tag is hidden on every row, whatever "state" holds.
        if (isHasTask) {
            // 0 未审校
            // 1 不通过
            // 2 已通过
            String dubbingState = itemData.get("state") == null ? "" : itemData.get("state").toString();

            if (TextUtils.isEmpty(dubbingState)) {
                viewHolder.tv_tag.setVisibility(View.GONE);
            } else {
                viewHolder.tv_tag.setVisibility(View.VISIBLE);
                // Only "0", "1" and "2" set a label and background; any other non-empty value
                // leaves the tag visible with its text and background unset here.
                switch (dubbingState) {
                    case "0":
                        viewHolder.tv_tag.setText("未审校");
                        viewHolder.tv_tag.setBackgroundResource(R.drawable.bg_radius50_black_70);
                        break;
                    case "1":
                        viewHolder.tv_tag.setText("审校未通过");
                        viewHolder.tv_tag.setBackgroundResource(R.drawable.bg_radius50_red_light);
                        break;
                    case "2":
                        viewHolder.tv_tag.setText("审校通过");
                        viewHolder.tv_tag.setBackgroundResource(R.drawable.bg_radius50_mainblue);
                        break;
                }
                // The handler checks isHasTask again at tap time and needs a non-empty elementId.
                // It opens ElementReviewActivity with elementId, the album's setId and dubType 0.
                viewHolder.tv_tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isHasTask && !TextUtils.isEmpty(elementId)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("elementId", elementId);
                            bundle.putString("setId", setId);
                            bundle.putInt("dubType", 0);
                            Intent jumpIntent = ElementReviewActivity.getJumpIntent(context, bundle);
                            context.startActivity(jumpIntent);
                        }
                    }

                });
            }
        } else {
            viewHolder.tv_tag.setVisibility(View.GONE);
        }

        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured, so it stays current after
                // inserts or moves. It is the adapter position, which counts the header when there
                // is one.
                int currentPosition = viewHolder.getAdapterPosition();
                if (preViewListener != null && currentPosition != RecyclerView.NO_POSITION) {
                    preViewListener.onPreView(videoPath, title, currentPosition);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_HEAD) {
            return new HeaderViewHolder(headerView);
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_task_album, null);
            return new ViewHolder(view, ivHeight);
        }

        // getItemViewType returns only TYPE_HEAD or TYPE_ITEM, so this branch is not reached.
        return null;
    }

    /**
     * 设置是否有任务
     *
     * @param isHasTask
     */
    public void setHasTask(boolean isHasTask) {
        this.isHasTask = isHasTask;
    }

    public void setHeaderView(View view) {
        headerView = view;
        // Announces one row inserted at position 0, matching the extra row getItemCount now
        // counts.
        notifyItemInserted(0);
    }

    public void setList(List<Map<String, Object>> list) {
        // A null list is ignored, so the current list and rows stay as they are.
        if (list == null) {
            return;
        }
        this.list = list;
        notifyDataSetChanged();

    }

    public void setPreViewListener(OnDubbingPreView listener) {
        preViewListener = listener;
    }

    public void setSetId(String setId) {
        this.setId = setId;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public SelectableRoundedImageView iv_photo;
        public TextView tv_video_name, tv_tag;

        public ViewHolder(View itemView, double ivHeight) {
            super(itemView);
            this.rootView = itemView;
            iv_photo = itemView.findViewById(R.id.iv_photo);
            tv_video_name = itemView.findViewById(R.id.tv_video_name);
            tv_tag = itemView.findViewById(R.id.tv_tag);
            ViewGroup.LayoutParams layoutParams = iv_photo.getLayoutParams();
            // The double height is truncated to whole pixels when it is applied to the cover
            // image.
            layoutParams.height = (int) ivHeight;
            iv_photo.setLayoutParams(layoutParams);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}

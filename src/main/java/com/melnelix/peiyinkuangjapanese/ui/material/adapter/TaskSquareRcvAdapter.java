/*
 * Shows a list of task sets as cards, each with a cover image, a name and a claim button, built
 * from one map per row. The constructor works out a single image height from the screen width, and
 * every view holder applies it. Tapping the claim button passes the row's setId and position to
 * the registered listener. Tapping the card stores the position in clickIndex and opens the detail
 * screen. A later refreshItem call uses that stored index to write a new status into the row and
 * redraw it.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;
import com.melnelix.peiyinkuangjapanese.ui.material.activity.TaskAlbumDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

public class TaskSquareRcvAdapter extends RcvBaseAdapter {

    private int ivHeight;
    /**
     * -1 means no row is waiting for refreshItem; a card tap or setClickIndex sets it, and a
     * successful refreshItem resets it.
     */
    private int clickIndex = -1;

    public int getClickIndex() {
        return clickIndex;
    }

    private OnItemClickListener2 clickListener;

    public TaskSquareRcvAdapter(Context context, List dataList) {
        super(context, dataList);
        int displayWidth = DensityUtil.getDisplayWidth(context)
                , padding = DensityUtil.dip2px(context, 12);
        // Half the screen width minus the padding, scaled by 1/1.8. For example, width 1080 with
        // 12dp = 36px gives (540 - 36) / 1.8 = 280; the halving is integer division, so width 1081
        // gives the same result.
        ivHeight = (int) ((displayWidth / 2 - padding) / 1.8);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new MViewHolder(parent, R.layout.item_material_task, ivHeight);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holderBase, int position) {
        MViewHolder holder = (MViewHolder) holderBase;
        // Any missing key becomes an empty string, so rows with partial data still bind.
        Map map = (Map) mData.get(position);
        String imagePath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        String dynamicStatus = map.get("setStatus") == null ? "" : map.get("setStatus").toString(); //当前任务是否已领取
        String videoName = map.get("setName") == null ? "" : map.get("setName").toString();
        String setId = map.get("setId") == null ? "" : map.get("setId").toString();
        // The cover path is appended to a fixed host, so an empty path requests the host root.
        GlobalUtil.imageLoadNoDefault(holder.iv_photo, "https://media.dubbing.example" + imagePath);
        holder.tv_video_name.setText(videoName);
        // Status "0", "1" or "2" counts as already claimed, and any other value, including empty,
        // offers the claim button. The listener is cleared in that branch because holders are
        // recycled and could still carry the claim handler from an earlier unclaimed row.
        if ("0".equals(dynamicStatus) || "1".equals(dynamicStatus) || "2".equals(dynamicStatus)) {
            holder.tv_get_task.setText("已领取该任务");
            holder.tv_get_task.setTextColor(getContext().getResources().getColor(R.color.gray_686868));
            holder.tv_get_task.setBackgroundResource(R.drawable.bg_radius50_gray_68_line);
            holder.tv_get_task.setOnClickListener(null);
        } else {
            holder.tv_get_task.setText("领取审校任务");
            holder.tv_get_task.setTextColor(getContext().getResources().getColor(R.color.white));
            holder.tv_get_task.setBackgroundResource(R.drawable.bg_radius50_white_line);
            holder.tv_get_task.setOnClickListener(v -> {
                if (clickListener != null)
                    clickListener.onClick(setId, position);
            });
        }
        holder.rootView.setOnClickListener(v -> {
            // Remembers which row opened the detail screen so refreshItem can find it.
            clickIndex = position;
            Intent intent =  TaskAlbumDetailActivity.getJumpIntent(getContext(), setId, dynamicStatus);
            getContext().startActivity(intent);
        });
    }

    public static class MViewHolder extends BaseViewHolder {
        public View rootView;
        public SelectableRoundedImageView iv_photo;
        public TextView tv_video_name, tv_get_task;

        public MViewHolder(ViewGroup parent, int resLayout, int height) {
            super(parent, resLayout, height);
        }


        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            iv_photo = itemView.findViewById(R.id.iv_photo);
            tv_video_name = itemView.findViewById(R.id.tv_video_name);
            tv_get_task = itemView.findViewById(R.id.tv_get_task);

            // Replaces the layout's image height with the height given to the constructor, so
            // every card image matches the computed size.
            ViewGroup.LayoutParams layoutParams = iv_photo.getLayoutParams();
            layoutParams.height = height;
            iv_photo.setLayoutParams(layoutParams);
        }
    }

    public void setClickListener(OnItemClickListener2 clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Does nothing when no row is stored or the stored index is past the end of the list. When the
     * setIds do not match, clickIndex stays set. setId must be non-null because equals is called
     * on it. For example, with clickIndex 3 and that row's setId "42", refreshItem("42", "1")
     * stores setStatus "1", rebinds row 3 as claimed and resets clickIndex, so a repeat call does
     * nothing.
     */
    public void refreshItem(String setId, String status) {
        if (clickIndex == -1) return;
        if (mData == null || clickIndex > mData.size() - 1) return;
        Map map = (Map) mData.get(clickIndex);
        String rowSetId = map.get("setId") == null ? "" : map.get("setId").toString();
        if (setId.equals(rowSetId)) {
            ((Map) mData.get(clickIndex)).put("setStatus", status);
            notifyItemChanged(clickIndex);
            clickIndex = -1;
        }
    }

    /**
     * Sets the row that refreshItem will check without a card tap. The range is not checked here;
     * refreshItem checks it.
     */
    public void setClickIndex(int index){
        clickIndex = index;
    }
}

/*
 * Lists the user's review task sets, each a map, using TaskSquareRcvAdapter's holder class with an
 * item width computed from the screen. A tap records the row as selectedPosition and opens
 * TaskAlbumDetailActivity for that set. updateItemStatus later writes a new status into the
 * remembered row's map and redraws only that row. That pairing depends on selectedPosition still
 * pointing at the same set, which updateItemStatus checks by setId.
 */
package com.melnelix.peiyinkuangjapanese.material.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.material.activity.TaskAlbumDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

public class MyTaskRcvAdapter extends RcvBaseAdapter
{
    /**
     * selectedPosition is -1 when no tapped row is waiting for a status update.
     */
    private int selectedPosition = -1, itemWidth;
    public MyTaskRcvAdapter(Context context, List data){
        super(context, data);
        int screenWidth = DensityUtil.getDisplayWidth(context);
        int margin = DensityUtil.dip2px(context, 12);
        // The width is half the screen minus 12dp, divided by 1.8. For example, 1080px with 12dp
        // as 36px gives (540 − 36) / 1.8 = 280.
        this.itemWidth = (int) ((screenWidth / 2 - margin)  / 1.8);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType)
    {
        return new TaskSquareRcvAdapter.MViewHolder(parent, R.layout.item_material_task, this.itemWidth);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position)
    {
        TaskSquareRcvAdapter.MViewHolder mViewHolder = (TaskSquareRcvAdapter.MViewHolder) holder;
        Map dataMap = (Map) mData.get(position);
        String coverPath = dataMap.get("coverPath") == null ? "" : dataMap.get("coverPath").toString();
        // A setStatus of "0" marks a completed task. Any other value, a missing one included,
        // shows the start-review action.
        String dynamicStatus = dataMap.get("setStatus") == null ? "" : dataMap.get("setStatus").toString();
        String title = dataMap.get("setName") == null ? "" : dataMap.get("setName").toString();
        String setId = dataMap.get("setId") == null ? "" : dataMap.get("setId").toString();
        GlobalUtil.imageLoadNoDefault(mViewHolder.coverImage, "https://media.example" + coverPath);
        mViewHolder.nameText.setText(title);
        if("0".equals(dynamicStatus)){
            mViewHolder.actionText.setText("任务已完成");
            mViewHolder.actionText.setTextColor(getContext().getResources().getColor(R.color.gray_686868));
            mViewHolder.actionText.setBackgroundResource(R.drawable.bg_radius50_gray_68_line);
            // The action button of a completed task gets no click handler.
            mViewHolder.actionText.setOnClickListener(null);
        }else{
            mViewHolder.actionText.setText("开始审校任务");
            mViewHolder.actionText.setTextColor(getContext().getResources().getColor(R.color.white));
            mViewHolder.actionText.setBackgroundResource(R.drawable.bg_radius50_white_line);
        }

        mViewHolder.rootView.setOnClickListener(v -> {
            // The row is remembered before navigating so that updateItemStatus can find it later.
            selectedPosition = position;
            openTaskAlbumDetail(setId, dynamicStatus, v);
        });
    }

    private void openTaskAlbumDetail(String setId, String dynamicStatus, View view){
        Intent intent = TaskAlbumDetailActivity.newIntent(getContext(), setId, dynamicStatus);
        getContext().startActivity(intent);
    }

    public void updateItemStatus(String setId, String dynamicStatus){
        // Nothing happens unless a row was tapped and its index still falls inside the list.
        if(selectedPosition == -1) return;
        if(mData == null || selectedPosition > mData.size() - 1) return;
        Map data = (Map) mData.get(selectedPosition);
        String setIdStr = data.get("setId") == null ? "" : data.get("setId").toString();
        // setId must be non-null and must match the remembered row. On a mismatch the map is left
        // untouched and selectedPosition stays set.
        if(setId.equals(setIdStr)){
            Map p = (Map) mData.get(selectedPosition);
            // The new status is written into the map held in mData, so it survives later rebinds.
            // Resetting to -1 makes a second call with the same id do nothing.
            p.put("setStatus", dynamicStatus);
            notifyItemChanged(selectedPosition);
            selectedPosition = -1;
        }
    }

}

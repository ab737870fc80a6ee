/*
 * Lists the user's task sets as cards with a cover, a name and a status button whose look depends
 * on "setStatus". Tapping a card saves its position in clickIndex and opens
 * TaskAlbumDetailActivity for that set. refreshItem then updates only that saved row, so it has an
 * effect only after a card tap and only for the set that was tapped. Data items are raw Maps read
 * by key, and missing values are treated as empty strings.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener2;
import com.melnelix.peiyinkuangjapanese.ui.material.activity.TaskAlbumDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import java.util.List;
import java.util.Map;

public class MyTaskRcvAdapter extends RcvBaseAdapter {
    private OnItemClickListener2 clickListener;
    private int ivHeight;
    /**
     * Holds -1 when no refresh is pending; a card tap sets it and a matching refreshItem clears
     * it.
     */
    private int clickIndex = -1;//被点击条目的位置

    public MyTaskRcvAdapter(Context context, List data) {
        super(context, data);
        int displayWidth = DensityUtil.getDisplayWidth(context);
        int dip2px = DensityUtil.dip2px(context, 12);
        // Half the integer screen width minus 12 dp, divided by 1.8 and truncated. For example, at
        // 1080 px and density 3: (540 - 36) / 1.8 = 280 px.
        this.ivHeight = (int) ((displayWidth / 2 - dip2px) / 1.8);
    }


    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // onCreateBaseViewHolder builds a TaskSquareRcvAdapter.MViewHolder for every view type, so
        // this cast matches it.
        TaskSquareRcvAdapter.MViewHolder viewHolder = (TaskSquareRcvAdapter.MViewHolder) holder;
        Map map = (Map) mData.get(position);
        String coverPath = map.get("coverPath") == null ? "" : map.get("coverPath").toString();
        String setStatus = map.get("setStatus") == null ? "" : map.get("setStatus").toString();
        String setName = map.get("setName") == null ? "" : map.get("setName").toString();
        String setId = map.get("setId") == null ? "" : map.get("setId").toString();

        GlobalUtil.imageLoadNoDefault(viewHolder.iv_photo, "https://media.example" + coverPath);

        viewHolder.tv_video_name.setText(setName);

        // Status "0" gets the finished style and clears the button's own click handler. Any other
        // value, a missing one included, gets the start style.
        if ("0".equals(setStatus)) {
            viewHolder.tv_get_task.setText("任务已完成");
            viewHolder.tv_get_task.setTextColor(getContext().getResources().getColor(R.color.gray_686868));
            viewHolder.tv_get_task.setBackgroundResource(R.drawable.bg_radius50_gray_68_line);
            viewHolder.tv_get_task.setOnClickListener(null);
        } else {
            viewHolder.tv_get_task.setText("开始审校任务");
            viewHolder.tv_get_task.setTextColor(getContext().getResources().getColor(R.color.white));
            viewHolder.tv_get_task.setBackgroundResource(R.drawable.bg_radius50_white_line);
        }
        viewHolder.rootView.setOnClickListener(v -> {
            clickIndex = position;
            // Passes the set id and its status from bind time to the detail screen; refreshItem is
            // how a changed status gets back into this row.
            Intent jumpIntent = TaskAlbumDetailActivity.getJumpIntent(getContext(), setId, setStatus);
            getContext().startActivity(jumpIntent);
        });
    }


    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new TaskSquareRcvAdapter.MViewHolder(parent, R.layout.item_material_task, ivHeight);
    }


    /**
     * Acts only when clickIndex is a valid row whose "setId" matches. It then stores the state
     * under "setStatus", which the binder reads, redraws that row and resets clickIndex to -1, so
     * a repeat call does nothing.
     */
    public void refreshItem(String setId, String dubbingState) {
        //只处理单个的刷新
        if (clickIndex == -1) {
            return;
        }
        // clickIndex is a position saved at tap time; if the list has shrunk since, it can point
        // past the end, and then the refresh is dropped.
        if (mData == null || clickIndex > mData.size() - 1) {
            return;
        }
        Map map = (Map) mData.get(clickIndex);
        String id = map.get("setId") == null ? "" : map.get("setId").toString();
        // setId must be non-null, because equals is called on it. A mismatch leaves clickIndex set
        // for a later call.
        if (!setId.equals(id)) {
            return;
        } else {
            ((Map) mData.get(clickIndex)).put("setStatus", dubbingState);
            // Rebinding runs onBindBaseViewHolder again, so the button picks up the new
            // "setStatus" value.
            notifyItemChanged(clickIndex);
            clickIndex = -1;
        }

    }

    public void setClickListener(OnItemClickListener2 clickListener) {
        this.clickListener = clickListener;
    }
}

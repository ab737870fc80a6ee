/*
 * Shows a grid of task albums, each with a cover, a name and a claim button whose look depends on
 * the album's status. The cover height is worked out once from the screen width and handed to
 * every view holder. A tap on the claim button goes to the listener set with setClickListener, and
 * a tap anywhere else on the card opens the album detail page. The adapter remembers which card
 * opened the detail page, so that updateSetStatus can later write a new dynamicStatus into that
 * row and redraw only that card.
 */
package com.melnelix.peiyinkuangjapanese.material.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.material.activity.TaskAlbumDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import callback.OnDubClickListener;

import java.util.List;
import java.util.Map;

public class TaskSquareRcvAdapter extends RcvBaseAdapter {

    private int itemWidth;    //封面图片的高度，按屏幕宽度动态计算

    private OnDubClickListener listener;

    /**
     * -1 means no card is waiting for a status update; openAlbumDetail sets it and a matching
     * updateSetStatus call resets it.
     */
    private int selectedPosition = -1;    //task item选中的位置

    public TaskSquareRcvAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
        int screenWidth = DensityUtil.getDisplayWidth(context);
        int twoSmallWidth = DensityUtil.dip2px(context, 12);    //两个把左边间距
        double div = 1.8;   //固定图片比例
        // Example: a 1080 px wide screen with 12 dp equal to 36 px gives (540 - 36) / 1.8 = 280
        // px; the half width is integer division and the cast truncates.
        itemWidth = (int) (((screenWidth / 2) - twoSmallWidth) / div);
    }

    private void dispatchClick(String setId, int position, View view) {
        // Without a listener, a tap on the claim button does nothing.
        if (listener != null) {
            listener.onClick(setId, position);
        }
    }

    /**
     * 跳转到专辑详情页面
     * @param setId setId
     * @param setStatus setStatus
     */
    private void openAlbumDetail(int position, String setId, String setStatus, View view) {
        // The position is stored before the page opens, so a later updateSetStatus knows which row
        // to patch.
        selectedPosition = position;
        Intent intent = TaskAlbumDetailActivity.newIntent(getContext(), setId, setStatus);
        getContext().startActivity(intent);
    }

    /**
     * 更新选中列表项的dynamicStatus状态
     *
     * @param setId  setId
     * @param status 要更新的dynamicStatus
     */
    public void updateSetStatus(String setId, String status) {
        if (selectedPosition == -1) return;

        // Stops a stale position from indexing past the end if the list shrank after the detail
        // page opened.
        if (mData == null || (selectedPosition > mData.size() - 1)) return;//防止出现异常
        Map<String, Object> itemMap = mData.get(selectedPosition);
        String itemSetId = itemMap.get("setId") == null ? "" : itemMap.get("setId").toString();
        // The stored position is only used if the row there still holds the same setId; on a
        // mismatch nothing changes and the selection stays set.
        if (setId.equals(itemSetId)) {
            // onBind reads dynamicStatus before setStatus, so this value decides the button look
            // when the card is redrawn.
            mData.get(selectedPosition).put("dynamicStatus", status);
            notifyItemChanged(selectedPosition);//局部刷新
            // Cleared so that a second call for the same album does nothing.
            selectedPosition = -1;
        }
    }

    /**
     * 设置点击监听
     *
     * @param listener listener
     */
    public void setClickListener(OnDubClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, final int position) {
        MViewHolder mHolder = (MViewHolder) holder;
        Map<String, Object> dataMap = mData.get(position);

        String coverPath = dataMap.get("coverPath") == null ? "" : dataMap.get("coverPath").toString();
        // dynamicStatus overrides the server's setStatus; if both are missing the status is "" and
        // the card shows as unclaimed.
        String setStatus = dataMap.get("dynamicStatus") != null ? dataMap.get("dynamicStatus").toString()
                : (dataMap.get("setStatus") == null ? "" : dataMap.get("setStatus").toString());
        String setName = dataMap.get("setName") == null ? "" : dataMap.get("setName").toString();
        String setId = dataMap.get("setId") == null ? "" : dataMap.get("setId").toString();

        final String realCover = "https://media.example" + coverPath;
        GlobalUtil.imageLoadNoDefault(mHolder.coverImage, realCover);
        mHolder.nameText.setText(setName);

        // Only the three strings "0", "1" and "2" count as already claimed; any other value,
        // including "", takes the else branch.
        if ("0".equals(setStatus) || "1".equals(setStatus) || "2".equals(setStatus)) {
            //已领取后置灰
            mHolder.actionText.setText("已领取该任务");
            mHolder.actionText.setTextColor(getContext().getResources().getColor(R.color.gray_686868));
            mHolder.actionText.setBackgroundResource(R.drawable.bg_radius50_gray_68_line);
            // The listener must be removed because holders are recycled, and a listener left from
            // an unclaimed card would otherwise stay active on a claimed one.
            mHolder.actionText.setOnClickListener(null);
        } else {    //未领取
            mHolder.actionText.setText("领取审校任务");
            mHolder.actionText.setTextColor(getContext().getResources().getColor(R.color.white));
            mHolder.actionText.setBackgroundResource(R.drawable.bg_radius50_white_line);

            // The position passed on is the one captured when this card was bound.
            mHolder.actionText.setOnClickListener(view -> dispatchClick(setId, position, view));
        }

        // The detail page gets the effective status, which is dynamicStatus when present.
        mHolder.rootView.setOnClickListener(view -> openAlbumDetail(position, setId, setStatus, view));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // itemWidth is passed as the holder's width, and the holder applies it as the cover
        // height.
        return new MViewHolder(parent, R.layout.item_material_task, itemWidth);
    }

    public static class MViewHolder extends BaseViewHolder {

        public View rootView;
        public SelectableRoundedImageView coverImage;    //封面
        public TextView nameText;    //专辑名称
        public TextView actionText;    //是否领取审核任务

        public MViewHolder(ViewGroup parent, int layoutId, int width) {
            super(parent, layoutId, width);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            coverImage = itemView.findViewById(R.id.iv_photo);
            nameText = itemView.findViewById(R.id.tv_video_name);
            actionText = itemView.findViewById(R.id.tv_get_task);

            // Forces the cover height to the base holder's height field, so that all covers share
            // the size computed in the adapter constructor.
            ViewGroup.LayoutParams params = coverImage.getLayoutParams();
            params.height = height;
            coverImage.setLayoutParams(params);
        }
    }

}

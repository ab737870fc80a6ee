/*
 * Lists downloaded course files and offers a select mode for batch operations. Outside select
 * mode, a tap plays the file in MediaPlayerActivity as a local video and a long press offers to
 * delete it. In select mode, a tap toggles that file's select flag and the long press is not
 * consumed. The select flags live on the DownFile objects themselves, so selectAll, deselectAll,
 * isAllSelected, getSelectedCount and deleteSelected all read or write the same state. Each
 * deletion removes the item's path from disk before removing the item from the list.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.MediaPlayerActivity;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.personalCenter.model.DownFile;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;

import java.io.File;
import java.util.ArrayList;

public class FinishDownloadAdapter extends RcvBaseAdapter<DownFile> {

    /**
     * Controls both whether each row's check mark is visible and what taps and long presses do; it
     * changes only through setSelectMode.
     */
    private boolean inSelectMode;

    public FinishDownloadAdapter(Context context, ArrayList<DownFile> data) {
        super(context, data);
    }

    /**
     * The position is the one captured when the row was last bound.
     */
    private void onItemClick(DownFile file, int position, View v) {
        if (!inSelectMode) {
            getContext().startActivity(
                    MediaPlayerActivity.newIntent(getContext(),
                            file.getPath(), "LOCAL_VIDEO", file.getName(), -1)
            );
        } else {
            file.setSelect(!file.isSelect());
            // Only this row is refreshed, because only its check mark changes.
            notifyItemChanged(position);
        }
    }

    /**
     * The dialog is dismissed first. FileUtil.deleteDirs then removes the whole path, file or
     * directory, before the row at the bind-time position is removed from the list.
     */
    private void deleteFile(DownFile file, int position, DialogInterface dialog, int which) {
        dialog.dismiss();
        String path = file.getPath();
        File f = new File(path);
        FileUtil.deleteDirs(f);
        remove(position);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Deletion is offered only outside select mode. The long press is reported as consumed only
     * when the dialog is shown.
     */
    private boolean onItemLongClick(DownFile file, int position, View v) {
        if (!inSelectMode) {
            showConfirmDialog("提示", "是否删除所选课程？", "删除", "取消", (dialog, which) -> deleteFile(file, position, dialog, which), (dialog, which) -> dismissDialog(dialog, which));
            return true;
        }
        return false;
    }

    private void showConfirmDialog(String title, String msg, String positiveText, String negativeText, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener listener1) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(positiveText, listener);
        builder.setNegativeButton(negativeText, listener1);
        builder.create().show();
    }

    public void deselectAll() {
        for (int i = 0; i < mData.size(); i++) {
            DownFile file = mData.get(i);
            file.setSelect(false);
        }
        notifyDataSetChanged();
    }

    public void selectAll() {
        for (int i = 0; i < mData.size(); i++) {
            DownFile f = mData.get(i);
            f.setSelect(true);
        }
        notifyDataSetChanged();
    }

    public void deleteSelected() {
        // Walks from the end so that removing index i never shifts an index still to be visited.
        // For example, with items 0, 1 and 2 all selected, removing 2, then 1, then 0 keeps each
        // index valid.
        for (int i = mData.size() - 1; i >= 0; i--) {
            DownFile file = mData.get(i);
            if (file.isSelect()) {
                String filePath = file.getPath();
                File f = new File(filePath);
                FileUtil.deleteDirs(f);
                remove(i);
            }
        }
    }

    /**
     * Returns true for an empty list, because the loop then finds no unselected item.
     */
    public boolean isAllSelected() {
        for (int i = 0; i < mData.size(); i++) {
            DownFile file = mData.get(i);
            if (!file.isSelect()) {
                return false;
            }
        }
        return true;
    }

    public int getSelectedCount() {
        int count = 0;
        for (int i = mData.size() - 1; i >= 0; i--) {
            if (mData.get(i).isSelect()) {
                count++;
            }
        }
        return count;
    }

    public void setSelectMode(boolean selectMode) {
        this.inSelectMode = selectMode;
        // Entering select mode clears every flag so it starts with nothing selected; leaving it
        // keeps the flags as they are, only hiding the check marks.
        if (selectMode) {
            for (int i = 0; i < mData.size(); i++) {
                DownFile file = mData.get(i);
                file.setSelect(false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int p) {
        ViewHolder viewHolder = (ViewHolder) holder;

        DownFile file = mData.get(p);
        if (!inSelectMode) {
            viewHolder.selectView.setVisibility(View.GONE);
        } else {
            viewHolder.selectView.setVisibility(View.VISIBLE);
        }
        viewHolder.nameView.setText(file.getName());
        viewHolder.sizeView.setText(FileUtil.getFormatSize(file.getSize()));
        viewHolder.selectView.setSelected(file.isSelect());
        long progress = file.getProgress();
        // A negative progress shows "未观看". A progress equal to the duration, including 0 and 0,
        // shows "已看完". Otherwise the last watched position is shown, with "/duration" left off
        // when the duration is 0; for example, progress 90 with duration 0 shows "上次观看" followed
        // only by the formatted 90.
        if (progress < 0) {
            viewHolder.watchTimeView.setText("未观看");
            viewHolder.watchTimeView.setTextColor(GeneralUtils.getColors(R.color.black_818597));
        } else {
            long duration = file.getDuration();
            if (progress == duration) {
                viewHolder.watchTimeView.setText("已看完");
                viewHolder.watchTimeView.setTextColor(GeneralUtils.getColors(R.color.black_818597));
            } else {
                viewHolder.watchTimeView.setText(
                        "上次观看" + DateUtil.secondsformatTime(progress) + (duration == 0 ? "" : "/" + DateUtil.secondsformatTime(duration))
                );
                viewHolder.watchTimeView.setTextColor(GeneralUtils.getColors(R.color.mainPink));
            }
        }

        viewHolder.itemView.setOnClickListener((v) ->
        {
            onItemClick(file, p, v);
        });
        // Returning false in select mode leaves the long press unconsumed, so no dialog appears
        // while selecting.
        viewHolder.itemView.setOnLongClickListener((v) ->
                {
                    return onItemLongClick(file, p, v);
                }
        );
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int type) {
        return new ViewHolder(parent, R.layout.item_finish_adapter);
    }

    public static class ViewHolder extends BaseViewHolder {
        public TextView nameView;
        public TextView sizeView;
        public ImageView selectView;
        public TextView watchTimeView;
        public View itemView;
        public LinearLayout contentLayout;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View root) {
            itemView = root;
            selectView = root.findViewById(R.id.iv_select);
            nameView = itemView.findViewById(R.id.tv_name);
            sizeView = itemView.findViewById(R.id.tv_size);
            watchTimeView = itemView.findViewById(R.id.tv_watch_time);
            contentLayout = itemView.findViewById(R.id.ll_content);

            // Each new holder sets its content layout to the full screen width.
            LayoutUtils.setLayoutWidth(contentLayout, ScreenUtils.getScreenWidth());
        }
    }
}

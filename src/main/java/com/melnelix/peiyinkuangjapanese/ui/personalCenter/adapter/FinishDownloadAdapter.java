/*
 * Shows downloaded videos as a RecyclerView list that works in one of two modes, chosen by a
 * single delete-mode flag. In play mode a tap opens the local file in MediaPlayerActivity, and a
 * long press asks for confirmation before deleting that entry from disk and from the list. In
 * delete mode each row shows a selection icon and a tap toggles that item's select flag. The
 * hosting screen switches modes and then calls the bulk select, count and delete methods, which
 * all read or write the select flag kept on the shared mData items.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.MediaPlayerActivity;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.model.DownFile;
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
     * True while in multi-select delete mode. It decides at bind time whether the selection icon
     * shows, and at event time whether a tap plays or toggles and whether a long press is handled.
     */
    private boolean isOpenDelete;

    public FinishDownloadAdapter(Context context, ArrayList<DownFile> mData) {
        super(context, mData);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_finish_adapter);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        DownFile downFile = mData.get(position);
        // Visibility is set in both branches because a recycled holder may still carry the other
        // mode's state.
        if (!isOpenDelete) {
            viewHolder.iv_select.setVisibility(View.GONE);

        } else
            viewHolder.iv_select.setVisibility(View.VISIBLE);

        viewHolder.tv_name.setText(downFile.getName());
        viewHolder.tv_size.setText(FileUtil.getFormatSize(downFile.getSize()));
        viewHolder.iv_select.setSelected(downFile.isSelect());

        // Negative progress means never watched. Progress equal to duration means finished.
        // Anything else shows the last position, with the total appended only when a duration is
        // known. For example, progress 90 and duration 300 show the last-watched label with 90 and
        // "/" plus 300, both formatted by DateUtil. Progress 90 with duration 0 shows only the 90
        // part.
        long progress = downFile.getProgress();
        if (progress < 0) {
            viewHolder.tv_watch_time.setText("未观看");
            viewHolder.tv_watch_time.setTextColor(GeneralUtils.getColors(R.color.black_818597));
        } else {
            long size = downFile.getDuration();
            if (progress == size) {
                viewHolder.tv_watch_time.setText("已看完");
                viewHolder.tv_watch_time.setTextColor(GeneralUtils.getColors(R.color.black_818597));
            } else {
                viewHolder.tv_watch_time.setText("上次观看" + DateUtil.secondsformatTime(progress) + (size == 0 ? "" : "/" + DateUtil.secondsformatTime(size)));
                viewHolder.tv_watch_time.setTextColor(GeneralUtils.getColors(R.color.mainPink));
            }
        }

        // The click reads isOpenDelete when it fires, not when the row was bound, so switching
        // modes takes effect without a rebind.
        viewHolder.rootView.setOnClickListener(v -> {
            if (!isOpenDelete) {
                // Plays the file from its local path, with the fixed "LOCAL_VIDEO" tag and -1 as
                // the last argument.
                getContext().startActivity(MediaPlayerActivity.createIntentWithVideoName(
                        getContext(),
                        downFile.getPath(),
                        "LOCAL_VIDEO",
                        downFile.getName(),
                        -1));
            } else {
                // Toggles the item's own flag, then rebinds just this row so the icon's selected
                // state follows it.
                downFile.setSelect(!downFile.isSelect());

                notifyItemChanged(position);
            }
        });

        // Long press offers single-item deletion, and only in play mode.
        viewHolder.rootView.setOnLongClickListener(v -> {
            if (!isOpenDelete) {
                showCustomDialog("提示"
                        , "是否删除所选课程？"
                        , "删除"
                        , "取消"
                        , (dialog, which) -> {
                            dialog.dismiss();
                            String path = downFile.getPath();
                            // Removes the item's path from storage through FileUtil.deleteDirs
                            // before the row is dropped from the adapter.
                            FileUtil.deleteDirs(new File(path));
                            remove(position);
                        }
                        , (dialog, which) -> dialog.dismiss());
            }
            // Consumes the long press in play mode. In delete mode it returns false, leaving the
            // event unhandled.
            return !isOpenDelete;
        });
    }

    /**
     * Entering delete mode clears every select flag, so each selection session starts empty.
     * Leaving it keeps the flags but hides the icons. The full refresh rebinds every row to apply
     * the icon visibility.
     */
    public void setIsOpenDelete(boolean isOpenDelete) {
        this.isOpenDelete = isOpenDelete;
        if (isOpenDelete) {
            for (int i = 0; i < mData.size(); i++) {
                mData.get(i).setSelect(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The left text and listener go to the dialog's positive button and the right ones to its
     * negative button.
     */
    private void showCustomDialog(String title, String msg, String btn_left, String btn_right,
                                  DialogInterface.OnClickListener btn_left_listener, DialogInterface.OnClickListener btn_right_listener) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(btn_left, btn_left_listener);

        builder.setNegativeButton(btn_right, btn_right_listener);
        builder.create().show();
    }

    public void allNoSelect() {
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).setSelect(false);
        }
        notifyDataSetChanged();
    }

    public void allSelect() {

        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).setSelect(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns true only when no item is unselected, so an empty list also counts as all selected.
     */
    public boolean getAllCheckState() {
        for (int i = 0; i < mData.size(); i++) {
            if (!mData.get(i).isSelect())
                return false;
        }
        return true;
    }

    /**
     * Counts the items whose select flag is set. The result is 0 for an empty list.
     */
    public int getSelectItem() {
        int count = 0;
        for (int i = mData.size() - 1; i >= 0; i--) {
            if (mData.get(i).isSelect())
                count++;
        }
        return count;
    }


    /**
     * Walks from the last index down so that remove(i) shifts only items already visited. Each
     * selected item's path is deleted from storage before its row is removed.
     */
    public void deleteSelectItem() {
        for (int i = mData.size() - 1; i >= 0; i--) {
            DownFile downFile = mData.get(i);
            if (downFile.isSelect()) {
                String path = downFile.getPath();
                FileUtil.deleteDirs(new File(path));
                remove(i);
            }
        }
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public ImageView iv_select;
        public LinearLayout ll_content;
        public TextView tv_name;
        public TextView tv_size;
        public TextView tv_watch_time;

        public ViewHolder(ViewGroup itemView, int id) {
            super(itemView, id);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            iv_select = rootView.findViewById(R.id.iv_select);
            tv_name = this.rootView.findViewById(R.id.tv_name);
            tv_size = this.rootView.findViewById(R.id.tv_size);
            tv_watch_time = this.rootView.findViewById(R.id.tv_watch_time);
            ll_content = this.rootView.findViewById(R.id.ll_content);
            // The content block is fixed to the full screen width once, when the holder is
            // created, not on each bind.
            LayoutUtils.setLayoutWidth(ll_content, ScreenUtils.getScreenWidth());
        }

    }
}

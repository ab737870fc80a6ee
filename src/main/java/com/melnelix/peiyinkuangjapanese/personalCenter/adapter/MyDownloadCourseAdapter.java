/*
 * Lists downloaded course folders (DirInfo) and lets the user open, multi-select or delete them.
 * Selection is a flag on each DirInfo in mData, set by taps in select mode and by selectAll and
 * unselectAll, and read by isAllSelected, getSelectedCount and deleteSelected. Deleting removes
 * the folder from storage via FileUtil.deleteDirs. Bulk delete also drops the entries from mData
 * itself. Single delete runs from a confirm dialog on long press and then has the hosting
 * MyCourseActivity reload and refresh its download fragment. This means the adapter's context must
 * be a MyCourseActivity.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.FinishDownloadActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyCourseActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.model.DirInfo;
import com.melnelix.peiyinkuangjapanese.utils.BitmapUtil;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;

import java.io.File;
import java.util.List;

public class MyDownloadCourseAdapter extends RcvBaseAdapter<DirInfo> {

    /**
     * The last confirm dialog and its builder, replaced each time a dialog is shown.
     */
    private DoubleChoiceDialog dialog;
    private DoubleChoiceDialog.Builder dialogBuilder;
    private boolean selectMode;

    public MyDownloadCourseAdapter(Context context, List<DirInfo> data) {
        super(context, data);
    }


    /**
     * Builds a fresh two-button dialog each call and shows it at once; the given listeners handle
     * both buttons.
     */
    private void showDoubleChoiceDialog(String title, String content, String okLabel, String cancelLabel,
                                        final int position, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        dialogBuilder = new DoubleChoiceDialog.Builder(getContext());
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(content);
        dialogBuilder.setPositiveButton(okLabel, okListener);
        dialogBuilder.setNegativeButton(cancelLabel, cancelListener);
        dialog = dialogBuilder.create();
        dialog.show();
    }

    public void unselectAll() {
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).setSelect(false);
        }
        // 更新
        notifyDataSetChanged();
    }

    public void selectAll() {
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).setSelect(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Walks backwards so removing index i does not shift entries still to be visited. For example,
     * with three items where 0 and 2 are selected, index 2 is removed first, then 0. Each selected
     * folder is deleted on disk before its entry leaves the list.
     */
    public void deleteSelected() {
        for (int i = mData.size() - 1; i >= 0; i--) {
            DirInfo dirInfo = mData.get(i);
            if (dirInfo.isSelect()) {
                String path = dirInfo.getPath();
                FileUtil.deleteDirs(new File(path));
                mData.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns true for an empty list, because no unselected item is found.
     */
    public boolean isAllSelected() {
        for (int i = 0; i < mData.size(); i++) {
            if (!mData.get(i).isSelect()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts flagged items; zero when the list is empty or nothing is selected.
     */
    public int getSelectedCount() {
        int count = 0;
        for (int i = mData.size() - 1; i >= 0; i--) {
            if (mData.get(i).isSelect()) {
                count ++;
            }
        }
        return count;
    }

    /**
     * Entering select mode clears every flag, while leaving it keeps them. Both cases redraw every
     * row.
     */
    public void setSelectMode(boolean b) {
        selectMode = b;
        if (selectMode) {
            for (int i = 0; i < mData.size(); i++) {
                mData.get(i).setSelect(false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final DirInfo dirInfo = mData.get(position);
        viewHolder.nameText.setText(dirInfo.getName());
        viewHolder.downloadText.setText("已下载:" + dirInfo.getDownload());
        // The size value is shown with an "MB" suffix added here.
        viewHolder.sizeText.setText("大小:" + dirInfo.getSize() + "MB");

        String picPath = dirInfo.getPicPath();
        // The cover is decoded from the folder's local picture path each time the row is bound.
        Bitmap bitmap = BitmapUtil.getLocalBitmap(picPath);
        viewHolder.coverImage.setImageBitmap(bitmap);

        if (selectMode) {
            viewHolder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectIcon.setVisibility(View.GONE);
        }

        // Mirrors the model flag so a recycled row shows the current selection.
        viewHolder.selectIcon.setSelected(dirInfo.isSelect());

        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In select mode a tap flips this folder's flag and redraws the whole list instead
                // of opening it.
                if (selectMode) {
                    dirInfo.setSelect(!dirInfo.isSelect());
                    notifyDataSetChanged();
                    return;
                }
                // Outside select mode, opens the downloaded-course screen for this folder.
                getContext().startActivity(FinishDownloadActivity
                        .newIntent(getContext(), dirInfo));
            }
        });

        viewHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The delete confirmation is offered only outside select mode.
                if (!selectMode) {
                    showDoubleChoiceDialog("提示", "您确定要删除该课程吗？", "删除", "取消", position,
                            (dialogInterface, i) -> {
                                dialogInterface.dismiss();
                                // 删除该文件夹
                                FileUtil.deleteDirs(new File(mData.get(position).getPath()));
                                ((MyCourseActivity) getContext()).updateTabTitle(1, mData.size());
                                ((MyCourseActivity) getContext()).myDownloadCourseFragment.reloadCourses();
                                ((MyCourseActivity) getContext()).myDownloadCourseFragment.refreshState();
                                ((MyCourseActivity) getContext()).updateDeleteButtonVisibility(1);
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }
                // Consumes the long press only when the dialog was offered; in select mode it
                // returns false.
                return !selectMode;
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_download_dir);
    }

    /**
     * Holds the row's views, looked up once when the holder is created.
     */
    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public ImageView selectIcon;
        public SelectableRoundedImageView coverImage;
        public TextView nameText;
        public TextView downloadText;
        public TextView sizeText;
        public LinearLayout contentLayout;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View view) {
            rootView = view;
            selectIcon = view.findViewById(R.id.iv_select);
            coverImage = (SelectableRoundedImageView) rootView
                    .findViewById(R.id.img_course);
            nameText = (TextView) rootView.findViewById(R.id.tv_course_name);
            downloadText = (TextView) rootView.findViewById(R.id.tv_download);
            sizeText = (TextView) rootView.findViewById(R.id.tv_size);
            contentLayout = (LinearLayout) rootView
                    .findViewById(R.id.ll_content);
            // Stretches the content area to the full screen width.
            LayoutUtils.setLayoutWidth(contentLayout, ScreenUtils
                    .getScreenWidth());
        }

    }
}

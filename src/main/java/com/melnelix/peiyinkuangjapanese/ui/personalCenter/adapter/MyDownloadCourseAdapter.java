/*
 * Shows downloaded course directories as a list that can switch into a multi-select delete mode.
 * The isOpenDelete flag decides what a row tap does: outside delete mode it opens
 * FinishDownloadActivity for that DirInfo, and inside it toggles the item's select flag. The bulk
 * helpers read or set those flags, and deleteSelectItem removes the selected directories from disk
 * and from the list. Outside delete mode, a long press asks for confirmation, deletes that one
 * directory, then calls back into the hosting MyCourseActivity and its fragment to refresh counts
 * and content.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter;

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
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.FinishDownloadActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyCourseActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.model.DirInfo;
import com.melnelix.peiyinkuangjapanese.utils.BitmapUtil;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;

import java.io.File;
import java.util.List;

public class MyDownloadCourseAdapter extends RcvBaseAdapter<DirInfo> {
    /**
     * When true, each row shows its select icon and taps toggle selection instead of navigating.
     * Both the bind step and the click listeners read it at the moment they run.
     */
    private boolean isOpenDelete;

    public MyDownloadCourseAdapter(Context c, List<DirInfo> data) {
        super(c, data);
    }

    /**
     * Walks backward so that remove(index) only shifts entries already visited. For example, with
     * items 0 and 1 selected out of 3, removing 1 first leaves index 0 still pointing at the right
     * item. Each directory is deleted on disk before its entry leaves the list, and the list is
     * redrawn once at the end.
     */
    public void deleteSelectItem(){
        for (int index=(mData.size()-1);index>=0;index--){
            final DirInfo bean = mData.get(index);
            if (bean.isSelect()) {
                String dirPath = bean.getPath();
                File dirFile = new File(dirPath);
                FileUtil.deleteDirs(dirFile);
                mData.remove(index);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Counts rows whose select flag is set; an empty list gives 0.
     */
    public int getSelectItem() {
        int select=0;
        for (int index=(mData.size()-1);index>=0;index--){
            if (mData.get(index).isSelect()) {
                select++;
            }
        }
        return select;
    }

    /**
     * Stops at the first unselected row. An empty list returns true because the loop never runs.
     */
    public boolean getAllCheckState(){
        boolean allCheck=true;
        for (int index=0;index<mData.size();index++){
            if (!mData.get(index).isSelect()) {
                allCheck=false;
                break;
            }
        }
        return allCheck;
    }

    /**
     * Marks every row selected, then redraws so the select icons match.
     */
    public void allSelect(){
        for (int index=0;index<mData.size();index++){
            mData.get(index).setSelect(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears every row's selection, then redraws so the select icons match.
     */
    public void allNoSelect(){
        for (int index=0;index<mData.size();index++){
            mData.get(index).setSelect(false);
        }
        notifyDataSetChanged();
    }

    public static class ViewHolder extends BaseViewHolder {
        public LinearLayout llContent;
        public SelectableRoundedImageView imgCourse;
        public TextView tvCourseName;
        public TextView tvDownload;
        public TextView tvSize;
        public ImageView ivSelect;
        public View rootView;

        public ViewHolder(ViewGroup parent, int layoutID) {
            super(parent, layoutID);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            ivSelect = rootView.findViewById(R.id.iv_select);
            imgCourse = rootView.findViewById(R.id.img_course);
            tvCourseName= rootView.findViewById(R.id.tv_course_name);
            tvDownload= rootView.findViewById(R.id.tv_download);
            tvSize= rootView.findViewById(R.id.tv_size);
            llContent= rootView.findViewById(R.id.ll_content);
            // Forces the content block to the full screen width, whatever the item layout
            // declares.
            LayoutUtils.setLayoutWidth(llContent,ScreenUtils.getScreenWidth());
        }
    }


    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_download_dir);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        final ViewHolder vh = (ViewHolder) holder;
        // Kept final so the click listeners below act on the item bound to this row.
        final DirInfo dirInfo = mData.get(position);
        vh.tvCourseName.setText(dirInfo.getName());
        vh.tvDownload.setText("已下载:"+dirInfo.getDownload());
        vh.tvSize.setText("大小:"+dirInfo.getSize()+"MB");
        //加载本地图片
        Bitmap bitmap = BitmapUtil.getLocalBitmap(dirInfo.getPicPath());
        vh.imgCourse.setImageBitmap(bitmap);
        // The select icon appears only in delete mode, but its selected state always mirrors the
        // item's flag, so the state is already right when the mode turns on.
        if (isOpenDelete) {
            vh.ivSelect.setVisibility(View.VISIBLE);
        }else {
            vh.ivSelect.setVisibility(View.GONE);
        }
        vh.ivSelect.setSelected(dirInfo.isSelect());
        vh.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOpenDelete) {
                    getContext().startActivity(FinishDownloadActivity.getJumpIntent(getContext(),dirInfo));
                }else {
                    // Flips the flag on the captured item and redraws the whole list so the icon
                    // follows.
                    dirInfo.setSelect(!dirInfo.isSelect());
                    notifyDataSetChanged();
                }
            }
        });
        //长按删除单个文件操作
        vh.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!isOpenDelete) {
                    // The position captured at bind time is what the confirm handler later uses to
                    // look up the path in mData.
                    showCustomDialog("提示", "您确定要删除该课程吗？", "删除", "取消", position, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            //删除文件
                            String dirPath = mData.get(position).getPath();
                            File dirFile = new File(dirPath);
                            FileUtil.deleteDirs(dirFile);
                            ((MyCourseActivity) getContext()).setTabShowCount(1, mData.size());
                            ((MyCourseActivity) getContext()).myDownloadCourseFragment.getFileDir();
                            ((MyCourseActivity) getContext()).myDownloadCourseFragment.setRamProgress();
                            ((MyCourseActivity) getContext()).showDeleteBtn(1);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
                // The long press is consumed when the delete prompt is shown, so the ordinary
                // click does not also fire when the finger lifts.
                return !isOpenDelete;
            }
        });
    }

    /**
     * Hold the most recently built dialog; every showCustomDialog call replaces both.
     */
    private DoubleChoiceDialog customDialog;
    private DoubleChoiceDialog.Builder builder;
    /**
     * Builds a two-button dialog, with btn1 as the positive button and btn2 as the negative one,
     * and shows it at once.
     */
    private void showCustomDialog(String title, String message, String btn1, String btn2, int tag, DialogInterface.OnClickListener btn1Listener, DialogInterface.OnClickListener btn2Listener) {
        builder = new DoubleChoiceDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(message);
        //设置你的操作事项
        builder.setPositiveButton(btn1, btn1Listener);
        builder.setNegativeButton(btn2, btn2Listener);
        customDialog = builder.create();
        customDialog.show();
    }

    /**
     * Entering delete mode clears every selection so earlier choices do not carry over. Leaving it
     * keeps the flags but hides the icons.
     */
    public void setIsOpenDelete(boolean isOpenDelete) {
        this.isOpenDelete = isOpenDelete;
        if (isOpenDelete) {
            for (int i = 0; i < mData.size(); i++) {
                DirInfo dirInfo = mData.get(i);
                dirInfo.setSelect(false);
            }
        }
        notifyDataSetChanged();
    }
}

/*
 * Lists the downloaded courses, one row per subfolder of the download folder that holds at least
 * one .mp4 file, and lets the user select rows and delete them in bulk. getFileDir rescans the
 * disk, rebuilds the adapter and updates the host's tab count and the empty view. It runs on view
 * setup, on every resume, after a confirmed delete, and when a CourseDownLoadEvent with action
 * FINISH arrives on the main thread. setRamProgress runs next to each rescan and shows the cached
 * size and free storage. The host activity is cast to MyCourseActivity, and setOpenDelete needs
 * the adapter that getFileDir creates.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.event.CourseDownLoadEvent;
import com.melnelix.peiyinkuangjapanese.base.lifecycle.CourseDownLifecycleObserver;
import com.melnelix.peiyinkuangjapanese.ui.pay.activity.CourseVipDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyCourseActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.MyDownloadCourseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.model.DirInfo;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description: 下载课程界面
 */
public class MyDownloadCourseFragment extends Fragment implements View.OnClickListener {
    private View rootView;

    private TextView tv_no_data_desc;
    private TextView tvNoDataClick;
    private TextView tvNoDataTitle;
    private TextView tvAll;
    private TextView tvDelete;
    private LinearLayout llNoData;//无课程显示
    private LinearLayout llBottomButton;//下载课程底部按钮
    private ProgressBar pbRam;//内存进度条
    private TextView tvRam;//内存文字

    private RecyclerView rcv;
    private MyDownloadCourseAdapter adapter;
    /**
     * getFileDir clears and refills this same list rather than replacing it, so it is not null
     * after construction. getDataCount reads its size.
     */
    private ArrayList<DirInfo> dirLists = new ArrayList<>();

    /**
     * Holds the dialog last shown by showCustomDialog; each call replaces it.
     */
    private DoubleChoiceDialog customDialog;//自定义对话框

    /**
     * Must run after setView, because these three views are looked up there; onActivityCreated
     * keeps that order.
     */
    private void setListener() {
        tvNoDataClick.setOnClickListener(this);
        tvAll.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
    }

    /**
     * Looks views up in rootView, so onCreateView must have run. The empty view and the bottom bar
     * start hidden; getFileDir shows the empty view when no course is found, and setOpenDelete
     * shows the bar.
     */
    private void setView() {
        //无课程显示
        llNoData = rootView.findViewById(R.id.ll_no_data);
        llNoData.setVisibility(View.GONE);
        //按钮点击（跳转课程）
        tvNoDataClick = rootView.findViewById(R.id.tv_no_data_click);
        //无数据标题
        tvNoDataTitle = rootView.findViewById(R.id.tv_no_data_title);
        tv_no_data_desc = rootView.findViewById(R.id.tv_no_data_desc);
        //内存加载进度条
        pbRam = rootView.findViewById(R.id.pb_ram);
        tvRam = rootView.findViewById(R.id.tv_ram);
        //删除下载课程按钮
        llBottomButton = rootView.findViewById(R.id.ll_bottom_button);
        llBottomButton.setVisibility(View.GONE);
        tvAll = rootView.findViewById(R.id.tv_all);
        tvDelete = rootView.findViewById(R.id.tv_delete);

        rcv = rootView.findViewById(R.id.rcv);
        // Only the identity "vip" gets the short empty text with no button. Any other identity, a
        // null one included, gets the promotion text and a visible button labelled 活动详情.
        if ("vip".equals(SettingUtil.getUserInfo(getActivity().getApplicationContext()).getIdentity())) {
            tvNoDataTitle.setText("您还未下载课程哦~");
            tvNoDataClick.setVisibility(View.GONE);
        } else {
            tvNoDataTitle.setText("您还没有课程哦~");
            tv_no_data_desc.setText("本月超值活动！特惠购买任学套餐任学所有！");
            tv_no_data_desc.setVisibility(View.VISIBLE);
            tvNoDataClick.setVisibility(View.VISIBLE);
            tvNoDataClick.setText("活动详情");
        }
        ((SimpleItemAnimator) rcv.getItemAnimator()).setSupportsChangeAnimations(false);
        // Adds 8dp spacing between rows. It is added here and not in getFileDir, so rescans don't
        // stack extra spacing.
        LinearSpacingItemDecoration linearSpacingItemDecoration = new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 8), true, false);
        rcv.addItemDecoration(linearSpacingItemDecoration);
    }


    /**
     * Builds and shows a two-button dialog; the listeners passed in dismiss it, as both callers in
     * onClick do.
     */
    private void showCustomDialog(String title, String msg, String positiveStr, String
            negativeStr, DialogInterface.OnClickListener onPositiveClick, DialogInterface.OnClickListener onNegativeClick) {
        DoubleChoiceDialog.Builder customBuilder = new DoubleChoiceDialog.Builder(getActivity());
        customBuilder.setTitle(title);
        customBuilder.setMessage(msg);
        customBuilder.setPositiveButton(positiveStr, onPositiveClick);
        customBuilder.setNegativeButton(negativeStr, onNegativeClick);
        customDialog = customBuilder.create();
        customDialog.show();
    }

    /**
     * 获取下载课程Item个数
     */
    public int getDataCount() {
        if (dirLists == null) {
            return 0;
        } else {
            return dirLists.size();
        }
    }

    /**
     * 展示下载课程列表
     */
    public void getFileDir() {
        // Rebuilds the list from disk on every call. If listFiles returns null, the folder is
        // treated as empty so the tab count, the empty view and the adapter are still updated.
        dirLists.clear();
        //获取路径下的文件及文件夹
        File downFile = new File(GlobalUtil.MY_DOWNLOAD_PATH);
        // Creates the folder on first use. If that fails, listFiles returns null, which is handled
        // just below.
        if (!downFile.exists()) {
            downFile.mkdirs();
        }
        File[] files = downFile.listFiles();
        if (files == null) {
            files = new File[0];
        }
        if (files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                File f = files[i];//获取列表中的每一个文件或文件夹
                // Only subfolders become courses; loose files at the top level are skipped.
                if (f.isDirectory()) {
                    String dirName = f.getName();//文件夹名称
                    String dirPath = f.getAbsolutePath();
                    File[] myCourseFileList = f.listFiles();
                    //未获取到文件为空文件夹不加入课程列表
                    //获取文件夹内容
                    if (myCourseFileList == null || myCourseFileList.length == 0) {
                        continue;
                    }
                    long dirSize = 0;
                    int videoCount = 0;
                    long modifyTime = 0;
                    //计算文件夹大小
                    for (int j = 0; j < myCourseFileList.length; j++) {
                        File curFile = myCourseFileList[j];
                        String curFileName = curFile.getName();
                        // Ends as the lastModified of whichever entry listFiles returns last, of
                        // any type, so it need not be the newest file.
                        modifyTime = curFile.lastModified();
                        // The suffix check is case-sensitive and needs a name longer than four
                        // characters: "a.mp4" counts, ".mp4" and "A.MP4" do not. Only matching
                        // videos add to the size, so posters or other files are left out.
                        if (curFileName.length() > 4 && ".mp4".equals(curFileName.substring(curFileName.length() - 4, curFileName.length
                                ()))) {
                            dirSize += curFile.length();
                            videoCount++;
                        }
                    }
                    //只有不存在视频时候不添加
                    if (videoCount == 0) {
                        continue;
                    }
                    //课程海报的下载路径地址
                    String dirPic = GlobalUtil.MY_PICTURE_PATH + dirName + ".jpg";
                    //课程文件大小的显示形式
                    String dirSizeStr = String.format("%.2f", dirSize / 1024.0 / 1024.0);
                    DirInfo dirInfo = new DirInfo(dirName, dirPath, dirPic, videoCount, dirSizeStr, modifyTime);
                    dirLists.add(dirInfo);
                }
            }
        }
        if (dirLists != null && dirLists.size() > 0) {
            // Sorts by folder name with String.compareTo, so uppercase letters sort before
            // lowercase.
            Collections.sort(dirLists, new Comparator<DirInfo>() {
                @Override
                public int compare(DirInfo o1, DirInfo o2) {
                    return o1.getName().compareTo(o2.getName());
                }

                @Override
                public boolean equals(Object obj) {
                    return false;
                }
            });
        }
        //更新已下载课程标签数量
        MyCourseActivity myCourseActivity = (MyCourseActivity) getActivity();
        // Sends the new row count to tab 1 of the host.
        myCourseActivity.setTabShowCount(1, dirLists.size());
        if (dirLists.size() == 0) {
            llNoData.setVisibility(View.VISIBLE);
        } else {
            llNoData.setVisibility(View.GONE);
        }
        // A new adapter is created on every scan, so any check state from before the rescan is
        // dropped and the select-all label goes back with it, while delete mode follows the
        // bottom bar.
        adapter = new MyDownloadCourseAdapter(getActivity(), dirLists);
        // The bottom bar's visibility is taken as the current delete mode, so a rescan while
        // editing keeps the checkboxes shown.
        adapter.setIsOpenDelete(llBottomButton.getVisibility() == View.VISIBLE);
        tvAll.setText("全部选择");
        rcv.setHasFixedSize(true);
        rcv.setLayoutManager(new LinearLayoutManager(getContext()));
        rcv.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setView();
        getFileDir();
        setListener();
        setRamProgress();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_all) {//全部选择
            // Toggles on the adapter's own check state, and the label follows it.
            if (adapter.getAllCheckState()) {
                adapter.allNoSelect();
                tvAll.setText("全部选择");
            } else {
                adapter.allSelect();
                tvAll.setText("全部取消");
            }
        } else if (id == R.id.tv_delete) {//删除课程
            // With nothing selected, a toast is shown instead of the dialog.
            if (adapter.getSelectItem() > 0) {
                showCustomDialog("提示", "是否删除所选课程？", "删除", "取消", (dialog, which) -> {
                    dialog.dismiss();
                    // Order matters: the adapter removes the selected items, then the rescan
                    // rebuilds the list from what is left on disk. Only after that does the host
                    // leave edit mode and get the new count, and storage is refreshed last.
                    adapter.deleteSelectItem();
                    getFileDir();
                    MyCourseActivity myCourseActivity = (MyCourseActivity) getActivity();
                    myCourseActivity.clickDeleteBtn();
                    myCourseActivity.setTabShowCount(1, dirLists.size());
                    setRamProgress();
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            } else {
                ToastUtil.show(getActivity(), "请选择删除课程");
            }
        } else if (id == R.id.tv_no_data_click) {//跳转课程
            // The button is only visible for non-VIP users, per setView. For a VIP identity it
            // opens the index on StudyFragment; otherwise it opens the VIP purchase page.
            if ("vip".equals(SettingUtil.getUserInfo(getActivity().getApplicationContext()).getIdentity())) {
                Intent intentIndex = IndexActivity.getJumpIntent(getActivity(), "StudyFragment", false);
                startActivity(intentIndex);
            } else {
                CourseVipDetailActivity.start(getContext());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseDownLoadEvent(CourseDownLoadEvent event) {
        // Only the FINISH action triggers a rescan; other actions are ignored.
        if ("FINISH".equals(event.getAction())) {
            getFileDir();
            setRamProgress();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The observer is attached before super.onCreate and gets this fragment.
        getLifecycle().addObserver(new CourseDownLifecycleObserver(this));
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, because the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_my_download_course, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescans on each resume so that files changed elsewhere show up. On first display both
        // onActivityCreated and onResume scan.
        getFileDir();
        setRamProgress();
    }

    /**
     * 设置编辑状态
     */
    public void setOpenDelete(boolean openDelete) {
        // Requires getFileDir to have run first, since the adapter is created there.
        adapter.setIsOpenDelete(openDelete);
        if (openDelete) {
            llBottomButton.setVisibility(View.VISIBLE);
        } else {
            llBottomButton.setVisibility(View.GONE);
        }
    }

    /**
     * 设置内存进度条
     */
    public void setRamProgress() {
        StringBuilder builder = new StringBuilder();
        // Converts the folder size from bytes to MiB and switches to GiB at 1024, e.g. 2048 MiB
        // shows as 2.00GB.
        double filesSize = FileUtil.getFolderSize(new File(GlobalUtil.MY_DOWNLOAD_PATH)) / 1024.0 / 1024.0;
        String dw = "MB";
        if (filesSize >= 1024) {
            filesSize /= 1024;
            dw = "GB";
        }
        // Locale.CHINESE fixes '.' as the decimal separator for this figure, while the free-space
        // figure below uses the default locale.
        String filesSizeStr = String.format(Locale.CHINESE, "%.2f", filesSize);
        builder.append("已缓存").append(filesSizeStr).append(dw).append("  ");

        // 总内存空间 SDCARD
        long totalSpace = Environment.getExternalStorageDirectory().getTotalSpace();
        // 可用内存空间 SDCARD
        double availableSpace = Environment.getExternalStorageDirectory().getUsableSpace();
        // Percent of external storage in use, cut down to an int. For example, 64 GiB total and 16
        // GiB usable gives (1 - 0.25) * 100 = 75, which is orange.
        int progress = (int) ((1 - availableSpace / totalSpace) * 100);
        pbRam.setProgress(progress);
        // Below 50 is blue, 50 to 80 inclusive is orange, and above 80 is red.
        if (progress < 50) {
            pbRam.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_horizontal5_blue));
        } else if (progress <= 80) {
            pbRam.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_horizontal5_orange));
        } else {
            pbRam.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_horizontal5_red));
        }
        // The same MiB to GiB switch as the cached size, applied to usable space.
        double availableSpaceSize = availableSpace / 1024 / 1024;
        String dw1 = "MB";
        if (availableSpaceSize >= 1024) {
            availableSpaceSize /= 1024;
            dw1 = "GB";
        }
        builder.append("剩余" + String.format("%.2f", availableSpaceSize) + dw1 + "可用");
        tvRam.setText(builder.toString());
    }
}

/*
 * Shows the courses downloaded to the app's download folder, with a bar for how much storage is
 * used. loadDownloadDirs scans the folder and makes one DirInfo for each subfolder that holds at
 * least one .mp4 file. It sorts them by name, shows either the list or an empty-state view, and
 * reports the count to the host MyCourseActivity's tab title. The list is reloaded when the
 * activity is created, on resume, after a confirmed delete, and on a download event whose action
 * is FINISH. Edit mode is turned on and off through setEditMode, and the bottom bar's visibility
 * doubles as the select-mode flag that carries over to each new adapter.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.fragment;

import android.content.DialogInterface;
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
import com.melnelix.peiyinkuangjapanese.pay.activity.CourseVipDetailActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyCourseActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.adapter.MyDownloadCourseAdapter;
import com.melnelix.peiyinkuangjapanese.personalCenter.model.DirInfo;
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
 * 下载课程
 */
public class MyDownloadCourseFragment extends Fragment implements View.OnClickListener {

    /**
     * The same list instance is cleared and refilled on every load and passed to each new adapter,
     * so the adapter and getDirCount see the latest scan.
     */
    private ArrayList<DirInfo> dirInfos = new ArrayList<DirInfo>();

    private View rootView;
    private LinearLayout noDataLayout;
    private RecyclerView recyclerView;
    private TextView noDataTitle, noDataDesc, noDataClickText;
    private MyDownloadCourseAdapter adapter;
    private LinearLayout bottomButtonLayout;
    private TextView selectAllText, deleteText;
    /**
     * Holds the most recently shown confirmation dialog; each call to showDoubleChoiceDialog
     * replaces it.
     */
    private DoubleChoiceDialog confirmDialog;
    private ProgressBar ramProgressBar;
    private TextView ramText;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The view is inflated without being attached; its child views are looked up later in
        // initViews.
        rootView = inflater.inflate(R.layout.fragment_my_download_course, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initViews must run first, because loadDownloadDirs and setClickListeners use the views
        // it finds, and a null view would throw.
        initViews();
        loadDownloadDirs();
        setClickListeners();
        updateStorageInfo();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // The observer is added before super.onCreate, so it is attached to this fragment's
        // lifecycle before the lifecycle reaches CREATED.
        this.getLifecycle().addObserver(new CourseDownLifecycleObserver(this));

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This reload picks up files that changed while the fragment was hidden. On first display,
        // onActivityCreated has already loaded once, so the folder is scanned twice.
        loadDownloadDirs();
        updateStorageInfo();
    }

    private void initViews() {
        noDataLayout = rootView.findViewById(R.id.ll_no_data);
        noDataLayout.setVisibility(View.GONE);
        noDataClickText = rootView.findViewById(R.id.tv_no_data_click);
        noDataTitle =  rootView.findViewById(R.id.tv_no_data_title);
        noDataDesc =  rootView.findViewById(R.id.tv_no_data_desc);
        ramProgressBar =  rootView.findViewById(R.id.pb_ram);
        ramText =  rootView.findViewById(R.id.tv_ram);

        bottomButtonLayout =  rootView.findViewById(R.id.ll_bottom_button);
        bottomButtonLayout.setVisibility(View.GONE);
        selectAllText = rootView.findViewById(R.id.tv_all);
        deleteText =  rootView.findViewById(R.id.tv_delete);

        recyclerView =  rootView.findViewById(R.id.rcv);
        // The user's identity chooses the empty-state text. "vip" users get only a title, while
        // everyone else also gets a promotion text and a clickable details link. The empty view
        // starts hidden and is shown by loadDownloadDirs.
        if("vip".equals(SettingUtil.getUserInfo(getActivity().getApplicationContext()).getIdentity())){
            noDataTitle.setText("您还未下载课程哦~");
            noDataClickText.setVisibility(View.GONE);
        }else {
            noDataTitle.setText("您还没有课程哦~");
            noDataDesc.setText("本月超值活动！特惠购买任学套餐任学所有！");
            noDataDesc.setVisibility(View.VISIBLE);
            noDataClickText.setVisibility(View.VISIBLE);
            noDataClickText.setText("活动详情");
        }


        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The spacing between items is 8dp, converted to pixels for this device.
        recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 8), true, false));
    }

    private void setClickListeners() {
        noDataClickText.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
    }

    private void showDoubleChoiceDialog(String title, String content, String leftButtonString, String rightButtonString, DialogInterface.OnClickListener csListener,
                                        DialogInterface.OnClickListener clListener) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(leftButtonString, csListener);
        builder.setNegativeButton(rightButtonString, clListener);
        confirmDialog = builder.create();
        confirmDialog.show();
    }

    /**
     * Returns the number of courses found by the last scan, not a fresh count from disk.
     */
    public int getDirCount() {
        if (dirInfos == null) {
            return 0;
        } else {
            return dirInfos.size();
        }
    }

    /**
     * 加载下载课程内容
     */
    public void loadDownloadDirs() {
        dirInfos.clear();
        // If the download folder is missing, it is created so that the listing below runs against
        // an existing folder.
        File file = new File(GlobalUtil.MY_DOWNLOAD_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        File[] files = file.listFiles();
        // If the folder cannot be listed, it is treated as empty so the tab title, empty view and
        // adapter are still updated.
        if (files == null) {
            files = new File[0];
        }
        if (files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                File fileDir = files[i];
                if (fileDir.isDirectory()) {
                    String dirName = fileDir.getName();
                    String dirPath = fileDir.getAbsolutePath();
                    // dirCreate ends up as the lastModified time of the last file listed in the
                    // folder, whatever its type, because each pass of the loop overwrites it.
                    long dirCreate = 0;

                    File[] videoFiles = fileDir.listFiles();
                    // A subfolder that is empty or cannot be listed is skipped and produces no
                    // entry.
                    if (videoFiles == null || videoFiles.length == 0) {
                        continue;
                    }
                    long dirSize = 0;
                    int videoCount = 0;
                    for (int j = 0; j < videoFiles.length; j++) {
                        File videoFile = videoFiles[j];
                        String videoName = videoFile.getName();
                        dirCreate = videoFile.lastModified();
                        // The suffix match is exact and case-sensitive, and the name must be
                        // longer than 4 characters. For example, "a.mp4" (length 5) gives
                        // substring(1, 5) = ".mp4" and is counted, while a file named just ".mp4"
                        // is not.
                        if (videoName.length() > 4) {
                            String videoSuffix = videoName.substring(videoName.length() - 4, videoName.length());
                            if (".mp4".equals(videoSuffix)) {
                                videoCount++;
                                dirSize += videoFile.length();
                            }
                        }
                    }
                    // A folder holding only non-.mp4 files, such as partial downloads or other
                    // files, is left out of the list.
                    if (videoCount == 0) {
                        continue;
                    }

                    // The cover image path is built from the folder name; this code does not check
                    // whether the file exists.
                    String dirPicPath = GlobalUtil.MY_PICTURE_PATH + dirName + ".jpg";

                    // The total size of the .mp4 files is shown in MB with two decimals in the
                    // default locale. For example, 5,242,880 bytes gives "5.00".
                    String dirSizeString = String.format("%.2f", (double) dirSize / 1024 / 1024);

                    DirInfo dirInfo = new DirInfo(dirName, dirPath, dirPicPath, videoCount, dirSizeString, dirCreate);
                    dirInfos.add(dirInfo);
                }
            }
        }

        if (dirInfos != null && dirInfos.size() > 0) {
            // Entries are sorted by folder name with String.compareTo, which is case-sensitive and
            // compares UTF-16 code units.
            Collections.sort(dirInfos, new Comparator<DirInfo>() {
                @Override
                public int compare(DirInfo info1, DirInfo info2) {
                    return info1.getName().compareTo(info2.getName());
                }

                @Override
                public boolean equals(Object obj) {
                    return false;
                }
            });
        }

        ((MyCourseActivity)getActivity()).updateTabTitle(1, dirInfos.size());

        // The empty-state view is shown exactly when the scan found no qualifying folder.
        if (dirInfos.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }

        // A new adapter is made on every load, so any selection on the old one is dropped, while
        // select mode follows the bottom bar. The host activity must be a MyCourseActivity for the
        // tab-title cast above.
        adapter = new MyDownloadCourseAdapter(getActivity(), dirInfos);
        adapter.setSelectMode(bottomButtonLayout.getVisibility() == View.VISIBLE);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * 设置编辑模式
     */
    public void setEditMode(boolean isEditMode) {
        // The adapter and the bottom bar are switched together. loadDownloadDirs later reads the
        // bar's visibility to restore select mode on the adapter it creates.
        adapter.setSelectMode(isEditMode);
        if (isEditMode) {
            bottomButtonLayout.setVisibility(View.VISIBLE);
        } else {
            bottomButtonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 更新存储空间信息
     */
    public void updateStorageInfo() {
        StringBuilder storageInfo = new StringBuilder();
        // The download folder's total size is shown in MB, switching to GB at 1024 MB or more. For
        // example, 1536 MB becomes "1.50GB".
        double downloadSize = (double) FileUtil.getFolderSize(new File(GlobalUtil.MY_DOWNLOAD_PATH)) / 1024 / 1024;
        String downloadSizeDw = "MB";
        if (downloadSize >= 1024) {
            downloadSize /= 1024;
            downloadSizeDw = "GB";
        }
        String downloadSizeString = String.format(Locale.CHINESE, "%.2f", downloadSize);
        storageInfo.append("已缓存" + downloadSizeString + downloadSizeDw + "  ");

        // The bar shows the percentage of storage used, computed as (1 - usable/total) * 100. For
        // example, 16 GB usable of 64 GB gives 75, which is orange.
        long maxSpace = Environment.getExternalStorageDirectory().getTotalSpace();
        double availableSpace = Environment.getExternalStorageDirectory().getUsableSpace();
        double availableSpacePercent = (1 - availableSpace / maxSpace) * 100;
        ramProgressBar.setProgress((int) (availableSpacePercent));

        // The colour thresholds use the truncated percentage: below 50 is blue, 50 to 80 is
        // orange, and above 80 is red.
        if ((int) (availableSpacePercent) < 50) {
            ramProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_horizontal5_blue));
        } else if ((int) (availableSpacePercent) <= 80) {
            ramProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_horizontal5_orange));
        } else {
            ramProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_horizontal5_red));
        }
        // The usable space is converted from bytes to MB, then to GB if it is 1024 MB or more, to
        // match the label's unit.
        availableSpace /= 1024;
        availableSpace /= 1024;
        String storageUnit = "MB";
        if (availableSpace >= 1024) {
            availableSpace /= 1024;
            storageUnit = "GB";
        }

        storageInfo.append("剩余" + String.format("%.2f", availableSpace) + storageUnit + "可用");

        ramText.setText(storageInfo.toString());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_no_data_click:
            {
                // A "vip" user is sent to the study page of IndexActivity; any other user is sent
                // to the VIP purchase details.
                if ("vip".equals(SettingUtil.getUserInfo(getActivity().getApplicationContext()).getIdentity())) {
                    startActivity(IndexActivity.newIntent(getActivity(), "StudyFragment", false));
                }else {
                    CourseVipDetailActivity.start(getContext());
                }
            }
            break;

            case R.id.tv_all:
                // This toggles between select all and select none. The label then names the action
                // the next tap will perform.
                if (adapter.isAllSelected()) {
                    adapter.unselectAll();
                    selectAllText.setText("全部选择");
                } else {
                    adapter.selectAll();
                    selectAllText.setText("全部取消");
                }
                break;

            case R.id.tv_delete:
                // The confirmation dialog appears only when at least one course is selected;
                // otherwise a toast asks the user to select one.
                if (adapter.getSelectedCount() > 0) {
                    showDoubleChoiceDialog("提示", "是否删除所选课程？", "删除", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // After the delete, the list is rebuilt from disk, which creates a new
                            // adapter with no selection. The host then leaves edit mode, the tab
                            // count is refreshed, and storage usage is recalculated.
                            adapter.deleteSelected();
                            loadDownloadDirs();
                            ((MyCourseActivity)getActivity()).toggleEditMode();
                            ((MyCourseActivity)getActivity()).updateTabTitle(1, dirInfos.size());
                            updateStorageInfo();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    ToastUtil.show(getActivity(), "请选择删除课程");
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseDownLoadEvent(final CourseDownLoadEvent courseDownLoadEvent) {
        // Only the FINISH action triggers a reload, and all other actions are ignored.
        // ThreadMode.MAIN delivers the event on the main thread, so the views can be updated here.
        if("FINISH".equals(courseDownLoadEvent.getAction())){
            loadDownloadDirs();
            updateStorageInfo();
        }
    }

}

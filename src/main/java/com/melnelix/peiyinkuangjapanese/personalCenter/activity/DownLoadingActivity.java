/*
 * Lists the download tasks held by DownloadManager, with a header row that starts or pauses all of
 * them. It also lets a long press delete one task. setupAdapter rebuilds the video list and header
 * from the manager. stopAll and startAll change task state in the manager and signal
 * DownloaderService. Download events arriving on the main thread update or remove entries in the
 * shared videos list and push it to the adapter. Because the header is list position 0, every item
 * position is offset by one.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.event.CourseDownLoadEvent;
import com.melnelix.peiyinkuangjapanese.mydownload.service.DownloaderService;
import com.melnelix.peiyinkuangjapanese.personalCenter.model.Video;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetworkUtils;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;

import task.DownloadTask;

import db.DownloadManager;

import java.util.ArrayList;

import adapter.DownloadListAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownLoadingActivity extends BaseWhiteStatusActivity {

    /**
     * Snapshot of the manager's videos shown by the adapter; it is reloaded after bulk actions and
     * patched in place by download events.
     */
    private ArrayList<Video> videos;
    private ListView listView;
    private View headerView;
    private DownloadListAdapter adapter;
    private TextView headerText;
    private ImageView headerIcon;

    private DownloadManager downloadManager;

    /**
     * Confirming the delete pauses the chosen task and removes its database rows, then pauses
     * everything and rebuilds the list from the manager.
     */
    private void showDeleteDialog(String title, String msg, String okStr, String cancelStr, final Video video) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(okStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pauseTask(video);
                stopAll();
                setupAdapter();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Sends a PAUSE action carrying the video to the service, then deletes the rows whose
     * course_id matches the video's id.
     */
    private void pauseTask(Video video) {
        Intent intent = new Intent(this, DownloaderService.class);
        intent.setAction("PAUSE");
        video.setState("PAUSE");
        intent.putExtra("video", video);
        GeneralUtils.startService(this, intent);
        downloadManager.delete("course_id=?", new String[]{video.getId()});
    }

    /**
     * Shown before starting all downloads off Wi-Fi; only the confirm button starts them.
     */
    private void openDownloadConfirm(String title, String msg, String okStr, String cancelStr) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(okStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAll();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 初始化数据
     */
    @SuppressLint("WrongConstant")
    private void setupAdapter() {
        // A null result from the manager leaves the list untouched; an empty result hides the
        // header and clears the adapter.
        videos = downloadManager.getVideos();
        if (videos != null && videos.size() != 0) {
            adapter = new DownloadListAdapter(this, videos);
            // The header is inflated and added only once, so repeated rebuilds do not stack extra
            // headers; it is added before setAdapter, as older ListView versions require.
            if (headerView == null) {
                headerView = View.inflate(this, R.layout.item_download_header, null);
                listView.addHeaderView(headerView);
            }
            headerText = headerView.findViewById(R.id.tv_header);
            headerIcon = headerView.findViewById(R.id.iv_header);
            // The header label offers "start all" with a play icon when nothing is running, and
            // "pause all" with a pause icon otherwise.
            if (downloadManager.getRunningCount() == 0) {
                headerText.setText("全部开始");
                headerIcon.setImageResource(R.mipmap.btn_play);
            } else {
                headerText.setText("全部暂停");
                headerIcon.setImageResource(R.mipmap.btn_pause);
            }
            listView.setAdapter(adapter);
        } else if (videos != null && videos.size() == 0) {
            if (headerView != null) {
                headerView.setVisibility(View.GONE);
            }
            listView.setAdapter(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_loading);

        // The application context is passed so the manager does not hold this activity.
        downloadManager = DownloadManager.getInstance(getApplicationContext());
        // 初始化界面
        initViews();
        // 设置数据
        setupAdapter();
        // 设置监听器
        setListener();

        EventBus.c().q(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.c().u(this);
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        TextView title = findViewById(R.id.titleTt);
        title.setText("下载列表");
        listView = findViewById(R.id.lsv);
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Only the header row (position 0) reacts to a tap: it does nothing with no tasks,
            // starts everything when none run, and pauses everything otherwise.
            if (position == 0) {
                if (downloadManager.getTaskCount() == 0) {
                    return;
                }
                if (downloadManager.getRunningCount() == 0) {
                    // When GlobalUtil.getPermission returns true, the start is abandoned.
                    if (GlobalUtil.getPermission(this)) {
                        return;
                    }
                    // On Wi-Fi the downloads start at once; otherwise the user must first confirm
                    // the use of mobile data.
                    if (NetworkUtils.isWifiConnected(DownLoadingActivity.this)) {
                        startAll();
                    } else {
                        openDownloadConfirm("提示", "不在WIFI环境下载会消耗你的流量，是否继续？", "继续", "取消");
                    }
                } else {
                    stopAll();
                }
            }
        });
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            if (position != 0) {
                Video video = null;
                // position 0 is the header, so list items start at position 1
                if (position <= videos.size()) {
                    video = videos.get(position - 1);
                    showDeleteDialog("提示", "是否删除该下载任务？", "删除", "取消", video);
                }
            }
            // Returning false leaves the long press unconsumed.
            return false;
        });
    }

    /**
     * Pauses every task in the manager, then cancels the service's in-flight call and clears its
     * static current task so that call ends now. It then reloads the list and sets the header to
     * "start all".
     */
    public void stopAll() {
        downloadManager.pauseAll();
        DownloadTask currentTask = DownloaderService.currentTask;
        if (currentTask != null) {
            currentTask.getCall().cancel();
            DownloaderService.currentTask = null;
        }
        videos = downloadManager.getVideos();
        adapter.setData(videos);
        showAllStarted();
    }

    /**
     * Resumes all tasks in the manager and sends INIT to the service, which starts the work. The
     * header then switches to "pause all".
     */
    public void startAll() {
        downloadManager.resumeAll();
        videos = downloadManager.getVideos();
        Intent intent = new Intent(this, DownloaderService.class);
        intent.setAction("INIT");
        GeneralUtils.startService(this, intent);
        showAllPaused();
    }

    public void showAllPaused() {
        headerText.setText("全部暂停");
        headerIcon.setImageResource(R.mipmap.btn_pause);
    }

    public void showAllStarted() {
        headerText.setText("全部开始");
        headerIcon.setImageResource(R.mipmap.btn_play);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseDownLoadEvent(CourseDownLoadEvent event) {
        String type = event.getAction();
        Video video = event.getVideo();
        // A progress event replaces the matching entry with the event's video so its new state is
        // shown.
        if ("DOWNLOADING".equals(type)) {
            if (videos != null && videos.size() != 0) {
                for (int i = 0; i < videos.size(); i++) {
                    if (videos.get(i).getId().equals(video.getId())){
                        videos.set(i, video);
                        adapter.setData(videos);
                    }
                }
            }
        } else if ("FINISH".equals(type)) {
            // A finish event removes the matching entry from the list, as long as the list is not
            // empty.
            if (videos == null || videos.size() == 0) {
                return;
            } else {
                for (int i = 0; i < videos.size(); i++) {
                    if (videos.get(i).getId().equals(video.getId())){
                        videos.remove(i);
                        adapter.setData(videos);
                    }
                }
            }
        }
    }
}

/*
 * Lists the download tasks kept in DownloadInfoDao and lets the user start or pause all of them or
 * delete a single task. setData reads every row from the DAO, puts a header row at ListView
 * position 0 and labels it by whether any task is active. A click on that header calls
 * allTaskStart or allTaskPause, which change the DAO state and either start DownloaderService or
 * cancel its current call. Progress and completion arrive as EventBus events and are merged into
 * downloadList by video id. The activity registers with EventBus at the end of onCreate and
 * unregisters in onDestroy.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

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
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter.DownloadingAdapter;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.model.Video;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetworkUtils;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.download.VideoDownloadTask;

import storage.DownloadInfoDao;

public class DownLoadingActivity extends BaseWhiteStatusActivity {

    private ListView lsv;
    private DownloadingAdapter downloadingAdapter;
    /**
     * Rows from the DAO in list order. Because of the header, each ListView position is this
     * list's index plus one.
     */
    private ArrayList<Video> downloadList;
    private DownloadInfoDao dao;
    /**
     * Created and added to the ListView at most once, so reloads through setData never stack a
     * second header.
     */
    private View headView;
    private TextView tvHeader;
    private ImageView ivHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_loading);
        // The DAO comes from the application context and is ready before setData and the click
        // listeners query it.
        dao = DownloadInfoDao.getInstance(getApplicationContext());
        setView();
        setData();
        setListener();
        // Registration comes last, after the list and adapter that onCourseDownLoadEvent updates
        // exist.
        EventBus.getDefault().register(this);
    }

    @SuppressLint("WrongConstant")
    private void setData(){
        // Reloads every task from the DAO; this runs at start and again after a deletion.
        downloadList = dao.queryAll();
        // A null result changes nothing on screen; an empty list hides the header and removes the
        // adapter.
        if (null == downloadList || downloadList.size() == 0 ){
            //没有任务时隐藏header并清空列表
            if (downloadList != null && downloadList.size() == 0) {
                if (headView != null) {
                    headView.setVisibility(View.GONE);
                }
                lsv.setAdapter(null);
            }
        }else {
            downloadingAdapter = new DownloadingAdapter(this,downloadList);
            //设置headView
            if (headView == null) {
                headView = View.inflate(this, R.layout.item_download_header, null);
                lsv.addHeaderView(headView);
            }
            tvHeader = headView.findViewById(R.id.tv_header);
            ivHeader = headView.findViewById(R.id.iv_header);
            // With no active task the header offers start-all, otherwise pause-all. The click
            // listener uses the same countActive test, so the label and the action agree.
            if (dao.countActive() == 0){
                tvHeader.setText("全部开始");
                ivHeader.setImageResource(R.mipmap.btn_play);
            }else {
                tvHeader.setText("全部暂停");
                ivHeader.setImageResource(R.mipmap.btn_pause);
            }
            lsv.setAdapter(downloadingAdapter);
        }
    }

    private void setListener() {
        lsv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //position == 0 为header的点击事件
                //dao.countAll()!=0，有下载中或者等待中或者暂停的任务
                if (position == 0 && dao.countAll() != 0){
                    //dao.countActive()==0，有等待中或者暂停的任务，要进行全部开始的操作;=0全部暂停
                    if (dao.countActive()==0){
                        // When getPermission returns true, the click stops here without starting
                        // anything.
                        if (GlobalUtil.getPermission(DownLoadingActivity.this))
                            return;
                        // On Wi-Fi all tasks start at once; otherwise the user must first confirm
                        // mobile-data use in a dialog.
                        if (NetworkUtils.isWifiConnected(DownLoadingActivity.this)){
                            allTaskStart();
                        }else {
                            showDownloadDialog("提示", "不在WIFI环境下载会消耗你的流量，是否继续？", "继续", "取消");
                        }
                    }else { //dao.countActive()!=0，有下载中或者等待中的任务，要进行全部暂停的操作
                        allTaskPause();
                    }
                }
            }
        });

        lsv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                //如果是0的话是headview
                if (position != 0 && position <= downloadList.size() ){
                    Video video = downloadList.get(position - 1);
                    showDeleteDialog("提示", "是否删除该下载任务？", "删除", "取消",video);
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

    }

    private void setView() {
        TextView headerView = findViewById(R.id.titleTt);
        headerView.setText("下载列表");

        lsv = (ListView) findViewById(R.id.lsv);

    }

    /**
     * Pauses every task in the DAO, cancels the HTTP call of the task the service is running and
     * clears the shared static reference. It then reloads the rows into the adapter so their
     * states redraw. downloadingAdapter must exist, which setData ensures only when the DAO had
     * rows.
     */
    public void allTaskPause(){
        dao.pauseAll();
        if (DownloaderService.downloadTask!=null){
            DownloaderService.downloadTask.getCall().cancel();
            DownloaderService.downloadTask = null;
        }
        downloadList = dao.queryAll();
        downloadingAdapter.changeAdapterList(downloadList);
    }

    /**
     * Marks the tasks resumed in the DAO, then starts DownloaderService with the INIT action.
     */
    public void allTaskStart(){
        dao.resumeAll();
        downloadList = dao.queryAll();
        Intent intent = new Intent(DownLoadingActivity.this, DownloaderService.class);
        //初始下载
        intent.setAction("INIT");
        GeneralUtils.startService(DownLoadingActivity.this, intent);
    }

    /**
     * tvHeader and ivHeader are looked up only in setData when there are rows, so these setters
     * need the header built first.
     */
    public void setTvHeaderStart(){
        tvHeader.setText("全部开始");
        ivHeader.setImageResource(R.mipmap.btn_play);
    }

    public void setTvHeaderPause(){
        tvHeader.setText("全部暂停");
        ivHeader.setImageResource(R.mipmap.btn_pause);
    }

    /**
     * 是否启动下载
     */
    private void showDownloadDialog(String title, String message, String positiveText, String negativeText) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(DownLoadingActivity.this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //全部开始
                allTaskStart();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * 删除提示框
     */
    private void showDeleteDialog(String title, String message, String positiveText, String negativeText, final Video video) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(DownLoadingActivity.this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On confirm, deleteTask sends PAUSE to the service and removes the row, and
                // allTaskPause pauses the rest and refreshes the adapter. setData then rebuilds
                // the list and the header label from what is left.
                deleteTask(video);
                //更新状态
                allTaskPause();
                //重新加载数据
                setData();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * 清空全部下载任务及已下载文件
     */
    private void showCustomDialog(String title, String message, String positiveText, String negativeText) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(DownLoadingActivity.this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The running transfer is cancelled and the static reference cleared before any
                // files or rows are deleted.
                VideoDownloadTask downloadTask = DownloaderService.downloadTask;
                if (downloadTask != null) {
                    downloadTask.getCall().cancel();
                    DownloaderService.downloadTask = null;
                }
                ArrayList<Video> allVideos = dao.queryAll();
                for (int i = 0; i < allVideos.size(); i++) {
                    // Each downloaded file sits at MY_DOWNLOAD_PATH plus the course, a slash and
                    // the video name; files that do not exist are skipped.
                    File file = new File(GlobalUtil.MY_DOWNLOAD_PATH + allVideos.get(i).getCourse() + "/"
                            + allVideos.get(i).getVideoName());
                    if (file.exists()) {
                        file.delete();
                    }
                }
                // The DAO rows are deleted after the files, since the file paths are built from
                // those rows.
                dao.deleteAll();
                downloadList.clear();
                downloadingAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * 删除任务
     */
    private void deleteTask(Video video){
        // Sends the service a PAUSE intent carrying the video with its state set to PAUSE, then
        // deletes the row whose course_id equals the video id directly in the database.
        Intent intent = new Intent(DownLoadingActivity.this, DownloaderService.class);
        intent.setAction("PAUSE");
        video.setState("PAUSE");
        intent.putExtra("video", video);
        GeneralUtils.startService(DownLoadingActivity.this,intent);
        //删除直接数据库删除
        dao.delete2("course_id=?",new String[]{video.getId()});
    }

    /**
     * Runs on the main thread. DOWNLOADING replaces the row with the same id by the event's video
     * so its progress redraws; FINISH removes that row. Events for ids not in downloadList, or
     * arriving while the list is null or empty, change nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseDownLoadEvent(CourseDownLoadEvent event) {
        Video video = event.getVideo();
        String action = event.getAction();
        //更新下载进度
        if ("DOWNLOADING".equals(action)){
            if (null == downloadList || downloadList.size() == 0){

            }else {
                for (int i = 0; i < downloadList.size(); i++) {
                    if (downloadList.get(i).getId().equals(video.getId())){
                        downloadList.set(i,video);
                        downloadingAdapter.changeAdapterList(downloadList);
                    }
                }
            }
        } else if ("FINISH".equals(action)){
            if (null == downloadList || downloadList.size() == 0){

            }else {
                for (int i = 0; i < downloadList.size(); i++) {
                    if (downloadList.get(i).getId().equals(video.getId())){
                        downloadList.remove(i);
                        downloadingAdapter.changeAdapterList(downloadList);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the destroyed activity receives no further
        // events.
        EventBus.getDefault().unregister(this);
    }

}

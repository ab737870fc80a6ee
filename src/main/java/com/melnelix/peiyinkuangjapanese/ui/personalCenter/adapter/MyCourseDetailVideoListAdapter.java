/*
 * Shows the videos of one course as rows with a name, a download-state icon and a progress bar,
 * and turns taps into online playback, offline playback or download commands for
 * DownloaderService. At construction, mp4 files already in the course's download folder mark
 * matching videos as FINISH. After that, the string state of each Video picks the row's look in
 * onBindBaseViewHolder and the action of its click handlers. Commands go out as Intents that carry
 * the Video with the action "INIT" or "PAUSE", after the state is changed locally and the list
 * redrawn. New downloads start only while DownloadInfoDao.countAll() is zero, and off Wi-Fi both
 * playing and downloading ask first through a DoubleChoiceDialog.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.telriro.commonlib.base.adapter.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.MediaPlayerActivity;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.mydownload.service.DownloaderService;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.FinishDownloadActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.model.DirInfo;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.model.DownFile;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.model.Video;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetworkUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import storage.DownloadInfoDao;

/**
 * 视频适配器
 */
@SuppressLint("WrongConstant")
public class MyCourseDetailVideoListAdapter extends RcvBaseAdapter<Video> {

    /**
     * Store of download records; while its countAll() is non-zero, no new download is started from
     * this adapter.
     */
    private DownloadInfoDao dao;

    /**
     * Names the course's subfolder under GlobalUtil.MY_DOWNLOAD_PATH and its cover under
     * GlobalUtil.MY_PICTURE_PATH, and is stamped on videos queued for download.
     */
    private String courseName;
    public MyCourseDetailVideoListAdapter(Context context, ArrayList<Video> dataList) {
        // With an empty course name, the folder scanned for finished files is
        // GlobalUtil.MY_DOWNLOAD_PATH itself.
        this(context, dataList, "");
    }

    public MyCourseDetailVideoListAdapter(Context context, ArrayList<Video> dataList, String courseName) {
        super(context, dataList);
        this.courseName = courseName;
        // courseName has to be set before this scan because the folder path is built from it, and
        // the scan changes states in the passed list before the first bind.
        FileIsFinish();
        dao = DownloadInfoDao.getInstance(getContext().getApplicationContext());
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.play_video_item);
    }


    /**
     * 将课程目录中已存在对应 mp4 文件的视频标记为已完成
     */
    private void FileIsFinish() {
        // Works on mData in place, so the states set here are the ones the adapter later binds.
        List<Video> results = mData;
        File dirFiles = new File(GlobalUtil.MY_DOWNLOAD_PATH + courseName);
        if (!dirFiles.exists()) {
            return;
        }

        // listFiles gives null when the path is not a readable directory, and then no state is
        // changed.
        File[] filenames = dirFiles.listFiles();
        if (filenames == null) {
            return;
        }

        ArrayList<DownFile> files = new ArrayList<DownFile>();

        if (filenames.length > 0) {
            for (int i = 0; i < filenames.length; i++) {
                File currentFile = filenames[i];
                String fileName = currentFile.getName();
                // Only names longer than five characters ending in ".mp4" count, so "x.mp4" (five
                // characters) is skipped while "ab.mp4" is kept.
                if (fileName.length() > 5 && ".mp4".equals(fileName.substring(fileName.length() - 4, fileName.length()))) {
                    files.add(new DownFile(currentFile.getName(), currentFile.getPath(),false));
                }
            }

            // A video is marked FINISH when its name plus ".mp4" equals a file name exactly;
            // videos with no match keep whatever state they came with.
            for (int i = 0; i < results.size(); i++) {
                for (int j = 0; j < files.size(); j++) {
                    if ((results.get(i).getVideoName() + ".mp4").equals(files.get(j).getName())) {
                        results.get(i).setState("FINISH");
                    }
                }
            }
        }
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int position) {

        ViewHolder holder = (ViewHolder) baseViewHolder;

        final Video video = mData.get(position);
        // The row index is written into the Video, which is the same object later put into the
        // service intents.
        video.setPosition(position);
        String progStr = video.getProgress();
        String totalStr = video.getTotal();
        // Percent done from the two counters: progress "512" with total "2048" gives 25.0, shown
        // as 25 after the int cast; with no total the value stays 0.
        double pro = 0;
        if (totalStr == null) {
            pro = 0;
        } else {
            long progress = Long.parseLong(progStr);
            long total = Long.parseLong(totalStr);
            pro = progress * 100.0 / total;
        }

        holder.resouceName.setText(video.getVideoName());

        // Each state picks an icon and whether the bar shows; any state other than the four named
        // ones, FINISH included, gets the finished icon and a hidden bar.
        if ("INIT".equals(video.getState())) {
            holder.ivProgress.setImageResource(R.mipmap.icon_course_download);
            holder.progressBar.setVisibility(View.GONE);
        } else if ("WAIT".equals(video.getState())) {
            holder.ivProgress.setImageResource(R.mipmap.icon_course_download_wait);
            holder.progressBar.setProgress((int) pro);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else if ("DOWNLOADING".equals(video.getState())) {
            holder.progressBar.setProgress((int) pro);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.ivProgress.setImageResource(R.mipmap.icon_course_download_pause);
        } else if ("PAUSE".equals(video.getState())) {
            holder.progressBar.setProgress((int) pro);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.ivProgress.setImageResource(R.mipmap.icon_course_download_continue);
        } else {
            holder.ivProgress.setImageResource(R.mipmap.icon_course_download_finish);
            holder.progressBar.setVisibility(View.GONE);
        }

        // Paused rows use a separate progress drawable and every other state resets the default
        // one, which matters because holders are reused across rows.
        if ("PAUSE".equals(video.getState())) {
            holder.progressBar.setProgressDrawable(GeneralUtils.getDrawables(R.drawable.progress_bar_horizontal3));
        } else {
            holder.progressBar.setProgressDrawable(GeneralUtils.getDrawables(R.drawable.progress_bar_horizontal));
        }

        holder.playImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playOnlineVideo(video);
            }
        });

        // The same icon starts, pauses, resumes or opens a download depending on the state at
        // click time, read from the Video captured at bind.
        holder.ivProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("INIT".equals(video.getState())) {
                    // When GlobalUtil.getPermission returns true, the click ends here and no
                    // download is started.
                    if(GlobalUtil.getPermission(getContext())){
                        return;
                    }
                    if (NetworkUtils.isWifiConnected(getContext())) {
                        scheduleDownload(video);
                    } else {
                        // Off Wi-Fi the dialog decides, and its positive button checks countAll
                        // again for a new task.
                        showDownloadDialog("提示", "不在WIFI环境下载会消耗你的流量，是否继续？", "继续", "取消", video);
                    }
                } else if ("WAIT".equals(video.getState()) || "DOWNLOADING".equals(video.getState())) {
                    // The state becomes PAUSE locally at once and the service gets the Video with
                    // action PAUSE, so the row shows the paused look on the redraw below.
                    video.setState("PAUSE");
                    Intent intent = new Intent(getContext(), DownloaderService.class);
                    intent.putExtra("video", video);
                    intent.setAction("PAUSE");
                    GeneralUtils.startService(getContext(), intent);
                    notifyDataSetChanged();
                } else if ("PAUSE".equals(video.getState())) {
                    if(GlobalUtil.getPermission(getContext())){
                        return;
                    }
                    if (NetworkUtils.isWifiConnected(getContext())) {
                        resumeDownload(video);
                    } else {
                        showDownloadDialog("提示", "不在WIFI环境下载会消耗你的流量，是否继续？", "继续", "取消", video);
                    }
                } else {   // FINISH
                    openOfflineVideos(video);
                }
            }
        });

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row opens the offline folder only for FINISH; every other state
                // streams the video, whether or not it is downloading.
                if ("FINISH".equals(video.getState())) {
                    openOfflineVideos(video);
                } else {
                    playOnlineVideo(video);
                }
            }
        });
    }

    /**
     * 没有其他下载任务时开始新的下载任务，并将状态置为等待中
     */
    private void scheduleDownload(Video video) {
        // A count of zero is the only case that starts a task; with one record stored, a second
        // video gets only the toast and keeps state INIT.
        if (dao.countAll() == 0) {
            video.setCourse(courseName);
            video.setState("WAIT");
            Intent intent = new Intent(getContext(), DownloaderService.class);
            intent.putExtra("video", video);
            intent.setAction("INIT");
            GeneralUtils.startService(getContext(), intent);
            notifyDataSetChanged();
        } else {
            ToastUtil.show(getContext(), "别太贪心哦，下完一个再下另一个吧~");
        }
    }

    /**
     * 开启离线播放
     */
    private void openOfflineVideos(Video video) {
        // Always opens the whole course folder, not the single video. The cover picture is looked
        // up as the course name plus ".jpg".
        Intent intent = new Intent(getContext(), FinishDownloadActivity.class);
        DirInfo dirInfo = new DirInfo();
        dirInfo.setName(courseName);
        dirInfo.setPicPath(GlobalUtil.MY_PICTURE_PATH + courseName + ".jpg");
        File f = new File(GlobalUtil.MY_DOWNLOAD_PATH + courseName);
        dirInfo.setPath(f.getAbsolutePath());
        intent.putExtra("dirInfo", dirInfo);
        getContext().startActivity(intent);
    }

    /**
     * 播放网络视频
     */
    private void playOnlineVideo(Video video) {
        if (NetworkUtils.isWifiConnected(getContext())) {
            getContext().startActivity(MediaPlayerActivity.createIntentWithVideoName(getContext(), video.getUrl(), "NETWORK_VIDEO", video.getVideoName(),-1));
        } else {
            showCustomDialog("提示", "不在WIFI环境播放会消耗你的流量，是否继续播放？", "播放", "取消", video);
        }
    }

    /**
     * Holds the row views, which onInitializeView looks up by id in the inflated play_video_item
     * layout.
     */
    public static class ViewHolder extends BaseViewHolder {
        private View rootView;
        private ImageView playImageView;
        private TextView resouceName;
        private ImageView ivProgress;
        private ProgressBar progressBar;

        public ViewHolder(ViewGroup parent, int res) {
            super(parent, res);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            playImageView = (ImageView) itemView.findViewById(R.id.playImageView);
            ivProgress = (ImageView) itemView.findViewById(R.id.iv_progress);
            resouceName = (TextView) itemView.findViewById(R.id.tv_resouce_name);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb);
        }
    }


    /**
     * 恢复下载
     */
    private void resumeDownload(Video video) {
        // Paused and new tasks both go to the service with the INIT action and state WAIT, and
        // the list is redrawn.
        video.setState("WAIT");
        Intent intent = new Intent(getContext(), DownloaderService.class);
        intent.putExtra("video", video);
        intent.setAction("INIT");
        this.getContext().startService(intent);
        notifyDataSetChanged();
    }


    /**
     * Shared by new (INIT) and paused videos off Wi-Fi; for both, the positive button ends in
     * resumeDownload, which sends action INIT with state WAIT.
     */
    private void showDownloadDialog(String title, String contents, String msg, String msg2, final Video video) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(contents);
        builder.setPositiveButton(msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // resumeDownload changes the state, so remember whether this is a new task
                boolean isNewTask = "INIT".equals(video.getState());
                if (isNewTask && dao.countAll() != 0) {
                    ToastUtil.show(getContext(), "别太贪心哦，下完一个再下另一个吧~");
                    dialog.dismiss();
                    return;
                }
                // Only a new task is stamped with the course name here; a paused video is sent as
                // it is.
                if (isNewTask) {
                    video.setCourse(courseName);
                }
                resumeDownload(video);
                if (isNewTask) {
                    ToastUtil.show("已加入下载队列");
                    notifyDataSetChanged();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(msg2, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * 弹出是否播放的dialog
     */

    private void showCustomDialog(String title, String contents, String msg, String msg2, final Video video) {
        // Off-Wi-Fi confirmation for streaming; only the positive button opens
        // MediaPlayerActivity, with the same arguments playOnlineVideo uses on Wi-Fi.
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(contents);
        builder.setPositiveButton(msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Context context = getContext();
                context.startActivity(MediaPlayerActivity.createIntentWithVideoName(getContext(), video.getUrl(), "NETWORK_VIDEO", video.getVideoName(),-1));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(msg2, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}

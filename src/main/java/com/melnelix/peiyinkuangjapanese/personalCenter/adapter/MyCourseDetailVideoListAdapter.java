/*
 * Lists a course's videos, each with a state icon, a progress bar and a play button, and drives
 * their download and playback. At construction it scans the course's download folder and marks
 * videos whose ".mp4" file is already on disk as "FINISH". Each row is rendered from the Video's
 * state string ("INIT", "WAIT", "DOWNLOADING", "PAUSE", anything else being treated as finished).
 * Taps move the state forward by sending intents to DownloaderService with action "INIT" or
 * "PAUSE", then redraw the list. Off Wi-Fi, both downloading and streaming go through a
 * confirmation dialog first.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.adapter;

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
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.MediaPlayerActivity;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.mydownload.service.DownloaderService;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.FinishDownloadActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.model.DirInfo;
import com.melnelix.peiyinkuangjapanese.personalCenter.model.DownFile;
import com.melnelix.peiyinkuangjapanese.personalCenter.model.Video;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetworkUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;

import download.VideoDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("WrongConstant")
public class MyCourseDetailVideoListAdapter extends RcvBaseAdapter<Video> {


    /**
     * Names the per-course subfolder under the download path. It is also stamped onto each video
     * before download and used to find finished files.
     */
    private String courseName;
    // 下载管理器
    private VideoDownloadManager downloadManager;


    /**
     * courseName must be assigned before markFinishedVideos runs, because the scan builds its
     * folder path from it.
     */
    public MyCourseDetailVideoListAdapter(Context context, ArrayList<Video> datas, String courseName) {
        super(context, datas);
        this.courseName = courseName;
        markFinishedVideos();
        downloadManager = VideoDownloadManager.getInstance(getContext().getApplicationContext());
    }

    // 已下载到本地的视频标记为完成
    private void markFinishedVideos() {
        // The list is changed in place, so the states set here are what the first bind sees.
        List<Video> videos = mData;
        // The folder is the download root plus the course name; when no folder exists, no video is
        // marked.
        File file = new File(GlobalUtil.MY_DOWNLOAD_PATH+courseName);
        if (!file.exists()){
            return ;
        }
        File[] files =file.listFiles();
        // listFiles returns null on an I/O error, which is treated the same as a missing folder.
        if(files==null){
            return;
        }
        List<DownFile> downLoadInfoList=new ArrayList<>();
        if (files.length>0){
            for (int i=0;i<files.length;i++){
                File f=files[i];
                String name=f.getName();
                // Names of five characters or fewer are skipped. A name such as "a.mp4" is
                // therefore never matched.
                if (name.length()>5){
                    if(".mp4".equals(name.substring(name.length()-4,name.length()))){
                        DownFile downFile=new  DownFile(f.getName(),f.getPath(),false);
                        downLoadInfoList.add(downFile);
                    }
                }
            }
            // The match is exact. A video named "Lesson1" is marked only by a file named exactly
            // "Lesson1.mp4".
            for (int i=0;i<videos.size();i++){
                for(int j=0;j<downLoadInfoList.size();j++){
                    if((videos.get(i).getVideoName()+".mp4").equals(downLoadInfoList.get(j).getName())){
                        videos.get(i).setState("FINISH");
                    }
                }
            }
        }
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Video video = mData.get(position);
        //设置位置
        video.setPosition(position);
        String progress = video.getProgress();
        String fileSize = video.getTotal();
        double firstRate;
        // Progress is the percentage of downloaded bytes. For example, progress "512" of total
        // "2048" gives 512*100.0/2048 = 25.0, and the bar is set to 25.
        if (fileSize == null) {
            firstRate = 0;
        } else {
            firstRate = (Long.parseLong(progress) * 100.0) / Long.parseLong(fileSize);
        }

        viewHolder.getNameView().setText(video.getVideoName());

        // The icon in each branch shows the action a tap will take. Download, wait, pause and
        // continue map to INIT, WAIT, DOWNLOADING and PAUSE.
        if ("INIT".equals(video.getState())) {
            viewHolder.getStateIcon().setImageResource(R.mipmap.icon_course_download);
            viewHolder.getProgressBar().setVisibility(View.GONE);
        } else if ("WAIT".equals(video.getState())) {
            viewHolder.getStateIcon().setImageResource(R.mipmap.icon_course_download_wait);
            viewHolder.getProgressBar().setProgress((int) firstRate);
            viewHolder.getProgressBar().setVisibility(View.VISIBLE);
        } else if ("DOWNLOADING".equals(video.getState())) {
            viewHolder.getProgressBar().setProgress((int) firstRate);
            viewHolder.getProgressBar().setVisibility(View.VISIBLE);
            viewHolder.getStateIcon().setImageResource(R.mipmap.icon_course_download_pause);
        } else if ("PAUSE".equals(video.getState())) {
            viewHolder.getProgressBar().setProgress((int) firstRate);
            viewHolder.getProgressBar().setVisibility(View.VISIBLE);
            viewHolder.getStateIcon().setImageResource(R.mipmap.icon_course_download_continue);
        } else {
            viewHolder.getStateIcon().setImageResource(R.mipmap.icon_course_download_finish);
            viewHolder.getProgressBar().setVisibility(View.GONE);
        }
        // A paused download gets its own bar drawable so it looks different from an active one at
        // the same percentage.
        if ("PAUSE".equals(video.getState())) {
            viewHolder.getProgressBar().setProgressDrawable(GeneralUtils.getDrawables(R.drawable.progress_bar_horizontal3));
        } else {
            viewHolder.getProgressBar().setProgressDrawable(GeneralUtils.getDrawables(R.drawable.progress_bar_horizontal));
        }

        viewHolder.getPlayView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo(video);
            }
        });

        // The state icon click handler branches on the same state string that chose the icon. This
        // keeps each tap matched to what is shown.
        viewHolder.getStateIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("INIT".equals(video.getState())) {
                    // When GlobalUtil.getPermission returns true, the tap ends here without
                    // starting anything.
                    if (GlobalUtil.getPermission(getContext())) {
                        return;
                    }
                    // On Wi-Fi the download starts at once, guarded by the single-download check
                    // in startDownload. Off Wi-Fi the user must confirm first.
                    if (NetworkUtils.isWifiConnected(getContext())) {
                        startDownload(video);
                    } else {
                        showDownloadConfirmDialog("提示", "不在WIFI环境下载会消耗你的流量，是否继续？", "继续", "取消", video);
                    }
                } else if ("WAIT".equals(video.getState()) || "DOWNLOADING".equals(video.getState())) {
                    // The state is changed locally before the service hears about it, so the row
                    // shows the continue icon on the next redraw.
                    video.setState("PAUSE");
                    // 暂停service
                    Intent intent = new Intent(getContext(), DownloaderService.class);
                    intent.putExtra("video", video);
                    intent.setAction("PAUSE");
                    GeneralUtils.startService(getContext(),intent);

                    notifyDataSetChanged();
                } else if ("PAUSE".equals(video.getState())) {
                    // Resuming from pause uses the same permission check and Wi-Fi confirmation as
                    // a fresh start.
                    if (GlobalUtil.getPermission(getContext())) {
                        return;
                    }
                    if (NetworkUtils.isWifiConnected(getContext())) {
                        // Resume goes straight to queueDownloadFor, without the active-count check
                        // in startDownload.
                        queueDownloadFor(video);
                    } else {
                        showDownloadConfirmDialog("提示", "不在WIFI环境下载会消耗你的流量，是否继续？", "继续", "取消", video);
                    }
                } else {
                    // A tap on a finished video opens the download folder view instead of
                    // downloading again.
                    openFinishedDownload(video);
                }
            }
        });
        // A tap on the row body plays a video over the network unless it is already downloaded, in
        // which case the local folder opens.
        viewHolder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("FINISH".equals(video.getState())) {
                    openFinishedDownload(video);
                } else {
                    playVideo(video);
                }
            }
        });
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.play_video_item);
    }

    /**
     * Fields are private and reached only through getters; getStateIcon and getRootView are
     * private to the adapter.
     */
    public static class ViewHolder extends BaseViewHolder {

        private ImageView stateIconView;
        private ImageView playView;
        private TextView nameView;
        private ProgressBar progressBar;
        private View rootView;

        public ViewHolder(ViewGroup viewGroup, int layoutId) {
            super(viewGroup, layoutId);
        }

        @Override
        public void onInitializeView(View view) {
            rootView = view;
            playView = (ImageView) rootView.findViewById(R.id.playImageView);
            stateIconView = (ImageView) rootView.findViewById(R.id.iv_progress);
            nameView = (TextView) rootView.findViewById(R.id.tv_resouce_name);
            progressBar = (ProgressBar) rootView.findViewById(R.id.pb);
        }

        private ImageView getStateIcon() {
            return stateIconView;
        }

        public ImageView getPlayView() {
            return playView;
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }

        public TextView getNameView() {
            return nameView;
        }

        private View getRootView() {
            return rootView;
        }
    }

    /**
     * The positive button is shared by the INIT and PAUSE paths, with the original state telling
     * the two apart.
     */
    private void showDownloadConfirmDialog(String title, String message, String positiveBtnText, String negativeBtnText, Video video) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The state is read before queueDownloadFor replaces it with "WAIT". After that
                // the INIT check could no longer tell a fresh start from a resume.
                boolean wasInit = "INIT".equals(video.getState());
                if (wasInit) {
                    video.setCourse(courseName);
                }
                // This path does not consult downloadManager.getDownloadingCount; it queues
                // whatever the user confirmed.
                queueDownloadFor(video);
                if (wasInit) {
                    ToastUtil.show("已加入下载队列");
                    // queueDownloadFor has already called notifyDataSetChanged, so a fresh start
                    // triggers a second redraw.
                    notifyDataSetChanged();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void startDownload(Video video) {
        // Only one download may be active. With a count of zero the video is sent to the service;
        // otherwise only a toast is shown.
        if (downloadManager.getDownloadingCount() == 0) {
            // The course is stamped on the Video before it is put in the intent, so the service
            // receives it with the extra.
            video.setCourse(courseName);
            video.setState("WAIT");
            Intent intent = new Intent(getContext(), DownloaderService.class);
            intent.putExtra("video", video);
            intent.setAction("INIT");
            GeneralUtils.startService(getContext(),intent);

            notifyDataSetChanged();

        } else {
            ToastUtil.show(getContext(), "别太贪心哦，下完一个再下另一个吧~");
        }

    }

    //打开已完成下载的详情页
    private void openFinishedDownload(Video video) {
        Intent intent = new Intent(getContext(), FinishDownloadActivity.class);
        DirInfo dirInfo = new DirInfo();
        dirInfo.setName(courseName);
        // The cover image path comes from the course stored on the video, while the folder path
        // uses this adapter's courseName.
        dirInfo.setPicPath(GlobalUtil.MY_PICTURE_PATH + video.getCourse() + ".jpg");
        File file = new File(GlobalUtil.MY_DOWNLOAD_PATH + courseName);
        dirInfo.setPath(file.getAbsolutePath());
        intent.putExtra("dirInfo", dirInfo);
        getContext().startActivity(intent);
    }

    //播放视频
    private void playVideo(Video video) {
        // On Wi-Fi, playback streams from the video URL right away. The -1 is passed through to
        // MediaPlayerActivity unchanged.
        if (NetworkUtils.isWifiConnected(getContext())) {
            {
                getContext()
                        .startActivity(MediaPlayerActivity.newIntent(getContext(), video.getUrl(), "NETWORK_VIDEO", video.getVideoName(), -1));
            }
        } else {
            showPlayConfirmDialog("提示", "不在WIFI环境播放会消耗你的流量，是否继续播放？", "播放", "取消", video);
        }
    }

    /**
     * Mirrors showDownloadConfirmDialog, but confirming starts streaming rather than downloading.
     */
    private void showPlayConfirmDialog(String title, String message, String positiveBtnText,
                                      String negativeBtnText, Video video) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getContext()
                        .startActivity(MediaPlayerActivity.newIntent(getContext(), video.getUrl(), "NETWORK_VIDEO", video.getVideoName(), -1));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    //开始下载对应的video
    private void queueDownloadFor(Video video) {
        // Marking WAIT before the intent is built means the state inside the sent Video is already
        // "WAIT".
        video.setState("WAIT");
        // 开启service
        Intent intent = new Intent(getContext(), DownloaderService.class);
        intent.putExtra("video", video);
        intent.setAction("INIT");
        // This calls startService on the context directly, while the other two service calls in
        // this class go through GeneralUtils.startService.
        getContext().startService(intent);
        notifyDataSetChanged();
    }
}

/*
 * Lists Video download entries with a name, a percentage progress bar and a state icon, and
 * controls DownloaderService by sending it intents. A video's state string is WAIT, DOWNLOADING,
 * PAUSE or FINISH. Tapping the icon of a waiting or running entry sends PAUSE. Tapping a paused
 * entry sends INIT, but only after a permission check and, when not on Wi-Fi, a confirmation
 * dialog. Every getView call also recomputes the header of the hosting DownLoadingActivity from
 * the states of all entries. changeAdapterList can replace the whole list.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.mydownload.service.DownloaderService;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.DownLoadingActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.model.Video;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetworkUtils;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;

import java.io.File;
import java.util.ArrayList;

import app.download.VideoDownloadTask;
import storage.DownloadInfoDao;

public class DownloadingAdapter extends BaseAdapter {

    /**
     * Typed as DownLoadingActivity rather than Context because getView calls its setTvHeaderPause
     * and setTvHeaderStart methods.
     */
    private DownLoadingActivity context;
    /**
     * This is the list object the caller passes in; the adapter reads it in place and only swaps
     * it out through changeAdapterList.
     */
    private ArrayList<Video> downloadInfoList;


    public DownloadingAdapter(DownLoadingActivity context, ArrayList<Video> downloadInfoList) {
        this.context = context;
        this.downloadInfoList = downloadInfoList;
    }

    @Override
    public int getCount() {
        return downloadInfoList == null ? 0 : downloadInfoList.size();
    }

    @Override
    public Object getItem(int i) {
        return downloadInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled view already carries its ViewHolder in its tag, so the lookups only run when
        // a new row is inflated.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_downloading_adapter, null);
            holder.setTvCourse((TextView) view.findViewById(R.id.tv_name));
            holder.setPbDownload((ProgressBar) view.findViewById(R.id.pb_download));
            holder.setIvProgress((ImageView) view.findViewById(R.id.iv_progress));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final Video video = downloadInfoList.get(i);

        // Holds the percentage from 0 to 100 that is shown on the progress bar.
        int total =0 ;
        // A total of "0" is guarded against division by zero and leaves the bar at 0. Otherwise,
        // for example, progress "250" and total "1000" give 250 * 100 / 1000 = 25. Multiplying
        // before dividing keeps the integer result from collapsing to 0. Both strings must parse
        // as long values.
        if("0".equals(video.getTotal())){
            holder.getPbDownload().setProgress(total);
        }else{
            total = (int) (Long.parseLong(video.getProgress()) * 100 / Long.parseLong(video.getTotal()));
            holder.getPbDownload().setProgress(total);
        }
        holder.getTvCourse().setText(video.getVideoName());

        // A state outside these four leaves whatever icon the recycled row showed before.
        if ("WAIT".equals(video.getState())) {
            holder.getIvProgress().setImageResource(R.mipmap.icon_course_download_wait);
        }else if ("DOWNLOADING".equals(video.getState())) {
            holder.getPbDownload().setProgress(total);
            holder.getIvProgress().setImageResource(R.mipmap.icon_course_download_pause);
        } else if ("PAUSE".equals(video.getState())) {
            holder.getIvProgress().setImageResource(R.mipmap.icon_course_download_continue);
        } else if ("FINISH".equals(video.getState())) {
            holder.getIvProgress().setImageResource(R.mipmap.icon_course_download_finish);
        }


        // Paused entries use a separate progress drawable, and every other state resets to the
        // default one, so a recycled row does not keep the paused look.
        if ("PAUSE".equals(video.getState())) {
            holder.getPbDownload().setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_horizontal3));
        } else {
            holder.getPbDownload().setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_horizontal));
        }

        holder.getIvProgress().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The state is set to PAUSE locally before notifyDataSetChanged, so the icon
                // switches at once, and the changed Video is sent to the service as the "video"
                // extra.
                if ("WAIT".equals(video.getState()) || "DOWNLOADING".equals(video.getState())) {
                    Intent intent = new Intent(context, DownloaderService.class);
                    intent.setAction("PAUSE");
                    video.setState("PAUSE");
                    intent.putExtra("video", video);
                    GeneralUtils.startService(context, intent);
                    notifyDataSetChanged();
                } else if ("PAUSE".equals(video.getState())) {
                    // When GlobalUtil.getPermission returns true, the tap is dropped and the
                    // download does not resume.
                    if (GlobalUtil.getPermission(context))
                        return;
                    // On Wi-Fi the download resumes directly; otherwise the user must first
                    // confirm the mobile-data warning in downloadDialog.
                    if (NetworkUtils.isWifiConnected(context))
                        stratDownLoad(video);
                    else {
                        downloadDialog("提示", "不在WIFI环境下载会消耗你的流量，是否继续？", "继续", "取消", video);
                    }
                }
            }
        });

        // The header is recomputed on every row bind. The first WAIT or DOWNLOADING entry sets the
        // pause header and stops the loop, so stoppedCount cannot reach the list size. The start
        // header is set only when every entry is PAUSE or FINISH. For example, states [PAUSE,
        // FINISH] give a count of 2, which equals the size, so the start header is set. States
        // [PAUSE, WAIT] break at WAIT and set the pause header. An empty list changes neither.
        if (downloadInfoList.size() > 0) {
            int stoppedCount = 0;
            for (int j = 0; j < downloadInfoList.size(); j++) {
                if (downloadInfoList.get(j).getState().equals("DOWNLOADING") || "WAIT".equals(downloadInfoList.get(j).getState())) {
                    context.setTvHeaderPause();
                    break;
                } else if (downloadInfoList.get(j).getState().equals("PAUSE") || downloadInfoList.get(j).getState().equals("FINISH")) {
                    stoppedCount++;
                }
            }
            if (stoppedCount == downloadInfoList.size()) {
                context.setTvHeaderStart();
            }
        }
        return view;
    }

    private void showCustomDialog(String title, String msg, String positiveBtn, String negativeBtn, final int position) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                DownloadInfoDao downloadInfoDao = DownloadInfoDao.getInstance(context);
                Video video = downloadInfoList.get(position);
                String videoId = video.getId();

                VideoDownloadTask downloadTask = DownloaderService.downloadTask;
                if (downloadTask != null && downloadTask.getVideo().getId().equals(videoId)) {
                    DownloaderService.downloadTask.getCall().cancel();
                    DownloaderService.downloadTask = null;
                    downloadInfoDao.delete2("course_id=?", new String[]{videoId});
                    File file = new File(GlobalUtil.MY_DOWNLOAD_PATH + video.getCourse() + "/" + video.getVideoName());
                    if (file.exists()) {
                        file.delete();
                    }
                    downloadInfoList.remove(position);
                    notifyDataSetChanged();
                    Intent intent = new Intent(context, DownloaderService.class);
                    intent.setAction("NEXT_TASK");
                    GeneralUtils.startService(context, intent);
                } else {
                    downloadInfoDao.delete2("course_id=?", new String[]{videoId});
                    File file = new File(GlobalUtil.MY_DOWNLOAD_PATH + video.getCourse()  + "/" + video.getVideoName());
                    if (file.exists()) {
                        file.delete();
                    }

                    downloadInfoList.remove(position);
                    notifyDataSetChanged();

                }

                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * Only the positive button resumes the download, through stratDownLoad; the negative button
     * just closes the dialog.
     */
    private void downloadDialog(String title, String msg, String positiveBtn, String negativeBtn, final Video video) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stratDownLoad(video);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Marks the video WAIT locally and sends it to DownloaderService with the INIT action. This
     * does not call notifyDataSetChanged, so the row shows the new state on the next redraw.
     */
    private void stratDownLoad(Video video){
        video.setState("WAIT");
        Intent intent = new Intent(context, DownloaderService.class);
        intent.putExtra("video", video);
        intent.setAction("INIT");
        context.startService(intent);
    }


    /**
     * Replaces the list object and redraws, so later changes to the old list no longer show.
     */
    public void changeAdapterList(ArrayList<Video> downLoadList){
        this.downloadInfoList = downLoadList;
        notifyDataSetChanged();
    }



    private static class ViewHolder {
        private TextView tvCourse;
        private ProgressBar pbDownload;
        private ImageView ivProgress;

        public TextView getTvCourse() {
            return tvCourse;
        }

        public void setTvCourse(TextView tvCourse) {
            this.tvCourse = tvCourse;
        }

        public ProgressBar getPbDownload() {
            return pbDownload;
        }

        public void setPbDownload(ProgressBar pbDownload) {
            this.pbDownload = pbDownload;
        }

        public ImageView getIvProgress() {
            return ivProgress;
        }

        public void setIvProgress(ImageView ivProgress) {
            this.ivProgress = ivProgress;
        }

    }
}

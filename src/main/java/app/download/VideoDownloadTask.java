/*
 * Runs one video download on its own thread. It creates a folder for the video's course,
 * percent-encodes the video URL and starts the request through HttpUtil.downLoadFile with a file
 * callback. Each progress callback updates the Video's state, byte counts and speed, writes total
 * and progress into the DownloadInfoDao row matched by course_id, and posts a CourseDownLoadEvent.
 * On error or on completion the row is deleted, DownloaderService.downloadTask is cleared, and a
 * NEXT_TASK intent restarts the service so the next download can begin.
 */
package app.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.melnelix.peiyinkuangjapanese.base.event.CourseDownLoadEvent;
import com.melnelix.peiyinkuangjapanese.mydownload.service.DownloaderService;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.model.Video;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.request.RequestCall;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;

import storage.DownloadInfoDao;

public class VideoDownloadTask extends Thread {
    /**
     * Root of every saved file; the target path is DOWNLOAD_DIR + course + "/" + videoName +
     * ".mp4".
     */
    public static final String DOWNLOAD_DIR = GlobalUtil.MY_DOWNLOAD_PATH;
    private final Video video;
    private Context context;
    private DownloadInfoDao database;
    /**
     * Set only inside run(), so getCall returns null until the thread has started the request.
     */
    private RequestCall call;

    public RequestCall getCall() {
        return call;
    }

    /**
     * Speed sample point. Because it starts at 0, the first progress callback always takes a
     * sample and reports every byte received so far as the speed.
     */
    private long lastTime = 0;
    private long lastBytes = 0;

    public VideoDownloadTask(Context context, Video video) {
        this.context = context;
        this.video = video;
    }

    public Video getVideo() {
        return video;
    }

    @Override
    public void run() {
        String videoUrl = "";
        // One folder per course; mkdirs also creates missing parent folders.
        File fileName = new File(GlobalUtil.MY_DOWNLOAD_PATH + video.getCourse());
        if (!fileName.exists()) {
            fileName.mkdirs();
        }
        try {
            video.setState("DOWNLOADING");
            database = DownloadInfoDao.getInstance(context.getApplicationContext());
            // Assigned before encoding, so if encoding throws, the raw URL is still used below.
            videoUrl = video.getUrl();
            LogUtil.e("");
            // The whole value is form-encoded, slashes included, and the '+' used for spaces
            // becomes %20; "Lesson 1/a" turns into "Lesson%201%2Fa".
            videoUrl = URLEncoder.encode(videoUrl, "UTF-8");
            videoUrl = videoUrl.replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        call = HttpUtil.downLoadFile("https://media.downloads.example/Video" + videoUrl, DOWNLOAD_DIR + video.getCourse() + "/" + video.getVideoName() + ".mp4", new MyFileCallBack() {

            @Override
            public void inProgress(float progress, long current, long total, int id) {
                // The download counts as finished once the received bytes reach the reported
                // total.
                if (total <= current) {
                    video.setState("FINISH");
                } else {
                    video.setState("DOWNLOADING");
                }
                long currentTimeMillis = System.currentTimeMillis();
                long temp = currentTimeMillis - lastTime;
                // update the speed about once per second
                if (temp >= 1000) {
                    video.setDownloadSpeed(current - lastBytes);
                    lastBytes = current;
                    lastTime = currentTimeMillis;
                }
                video.setProgress(String.valueOf(current));
                video.setTotal(String.valueOf(total));
                // Counts are stored as strings in the row whose course_id equals the video id.
                ContentValues videoDownloadState = new ContentValues();
                videoDownloadState.put("total", String.valueOf(total));
                videoDownloadState.put("progress", String.valueOf(current));
                database.update2(videoDownloadState, "course_id=?", new String[]{video.getId()});
                video.setState("DOWNLOADING");
                new CourseDownLoadEvent("DOWNLOADING", video).sendEvent();

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.i("failure=" + e.getMessage());
                // Shows a long toast with the video name and a fixed failure message.
                ToastUtil.showLong(context, video.getVideoName() + "下载失败");
                // The partial record is removed and the video goes back to INIT, so it can be
                // queued again.
                database.delete2("course_id=?", new String[]{video.getId()});
                // Clearing the service's current task before NEXT_TASK lets the service start
                // another download.
                DownloaderService.downloadTask = null;
                video.setState("INIT");
                new CourseDownLoadEvent("INIT", video).sendEvent();
                Intent downloaderService = new Intent(context, DownloaderService.class);
                downloaderService.setAction("NEXT_TASK");
                GeneralUtils.startService(context, downloaderService);
            }

            @Override
            public void onResponse(File response, int id) {
                fileName.renameTo(new File(DOWNLOAD_DIR + video.getCourse() + "/" + video.getVideoName() + ".mp4"));
                // On success the progress row is no longer needed; the finished state is sent
                // through the event instead.
                database.delete2("course_id=?", new String[]{video.getId()});
                DownloaderService.downloadTask = null;
                video.setState("FINISH");
                new CourseDownLoadEvent("FINISH", video).sendEvent();
                Intent downloaderService = new Intent(context, DownloaderService.class);
                downloaderService.setAction("NEXT_TASK");
                GeneralUtils.startService(context, downloaderService);
            }

        });
    }

}

/*
 * Keeps a persistent queue of video downloads in DownloadInfoDao and starts a new
 * VideoDownloadTask only when the static downloadTask is null. Each start command carries an
 * action: INIT queues the video and tries the next download, PAUSE marks a video paused and, if it
 * is the active one, cancels its call and moves on, and NEXT_TASK starts the next download when
 * waiting rows exist. Rows are matched on course_id against Video.getId(), with states WAIT, PAUSE
 * and DOWNLOADING.
 */
package com.melnelix.peiyinkuangjapanese.mydownload.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;

import com.melnelix.peiyinkuangjapanese.ui.personalCenter.model.Video;

import app.download.VideoDownloadTask;
import storage.DownloadInfoDao;

public class DownloaderService extends Service
{
    private DownloadInfoDao videoDao;
    /**
     * A non-null value blocks startNextDownload from starting another task.
     */
    public static VideoDownloadTask downloadTask;


    private void pauseVideo(Video video)
    {
        // Only the video the DAO reports as downloading has a live call to cancel; any other video
        // just has its row set to PAUSE.
        Video videoActive = videoDao.findDownloading();
        if (videoActive != null)
        {
            if (video.getId().equals(videoActive.getId()))
            {
                if (downloadTask != null)
                {
                    downloadTask.getCall().cancel();
                }
                // Cleared before startNextDownload so its null check lets the next queued video
                // start.
                downloadTask = null;

                ContentValues values = new ContentValues();
                values.put("state", "PAUSE");
                videoDao.update2(values, "course_id=?", new String[]{videoActive.getId()});
                startNextDownload();
            } else
            {
                ContentValues values = new ContentValues();
                values.put("state", "PAUSE");
                videoDao.update2(values, "course_id=?", new String[]{video.getId()});
            }
        } else
        {
            ContentValues values = new ContentValues();
            values.put("state", "PAUSE");
            videoDao.update2(values, "course_id=?", new String[]{video.getId()});
        }
    }

    private void queueVideo(Video video)
    {
        if (video != null)
        {
            // A new video gets a WAIT row; an existing one, whatever its state, is set back to
            // WAIT, so re-queuing a paused video resumes it in turn.
            if (!videoDao.existsCourse(video.getId()))
            {
                video.setState("WAIT");
                videoDao.insert(video.getCourse(), video.getId(),
                        video.getVideoName(), video.getUrl(), video.getState());
            } else
            {
                ContentValues values = new ContentValues();
                values.put("state", "WAIT");
                videoDao.update2(values, "course_id=?", new String[]{video.getId()});
            }
        }
    }

    public void startNextDownload()
    {
        Video video = videoDao.findActive();
        if (video != null)
        {
            // The row is set to DOWNLOADING before the task starts.
            if (downloadTask == null)
            {
                ContentValues values = new ContentValues();
                values.put("state", "DOWNLOADING");
                videoDao.update2(values, "course_id=?",
                        new String[]
                        {
                                video.getId()
                        });
                downloadTask = new VideoDownloadTask(DownloaderService.this, video);
                downloadTask.start();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        videoDao = DownloadInfoDao.getInstance(getApplicationContext());
        Video video = null;
        // Stays empty when the intent is null, as on a sticky restart, so no branch runs.
        String intentExtra = "";
        if (intent != null)
        {
            video = (Video) intent.getSerializableExtra("video");
            intentExtra = intent.getAction();
        }
        if ("INIT".equals(intentExtra))
        {
            queueVideo(video);
            startNextDownload();
        } else if ("PAUSE".equals(intentExtra))
        {
            pauseVideo(video);
        } else if ("NEXT_TASK".equals(intentExtra) && videoDao.hasWaiting())
        {
            startNextDownload();
        }
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}

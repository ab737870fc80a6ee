/*
 * Runs on its own thread and opens the video once with MediaMetadataRetriever. It grabs
 * thumbnailsCount frames spaced evenly from startTime in milliseconds, scales each one to
 * extractW×extractH, and saves it as a JPEG in outDir. For each saved frame it posts a
 * VideoEditInfo with the file path and time to the handler. A frame that cannot be read or saved
 * is skipped without a message, so the handler can get fewer messages than thumbnailsCount. The
 * retriever is released in the finally block whether or not an exception occurs.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;

import com.melnelix.peiyinkuangjapanese.base.model.VideoEditInfo;

import java.io.File;

/**
 * 在子线程里按等间隔从视频中截取缩略图，存成 JPEG，每张以消息 MSG_SAVE_SUCCESS（obj 为 VideoEditInfo）发给 handler
 */
public class ExtractFrameWorkThread extends Thread {

    public static final int MSG_SAVE_SUCCESS = 99;

    private final int extractW;
    private final int extractH;
    private final Handler handler;
    private final String videoPath;
    private final String outDir;
    private final long startTime;
    private final long endTime;
    private final int thumbnailsCount;

    public ExtractFrameWorkThread(int extractW, int extractH, Handler handler, String videoPath, String outDir,
                                  long startTime, long endTime, int thumbnailsCount) {
        this.extractW = extractW;
        this.extractH = extractH;
        this.handler = handler;
        this.videoPath = videoPath;
        this.outDir = outDir;
        this.startTime = startTime;
        this.endTime = endTime;
        this.thumbnailsCount = thumbnailsCount;
    }

    @Override
    public void run() {
        // Returning here also keeps the interval division below from dividing by zero.
        if (thumbnailsCount <= 0) {
            return;
        }
        new File(outDir).mkdirs();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // Integer division spreads the frames from startTime and never reaches endTime itself.
            // For example, 0 to 10000 ms with 4 thumbnails gives an interval of 2500 and frames at
            // 0, 2500, 5000 and 7500.
            long interval = (endTime - startTime) / thumbnailsCount;
            for (int i = 0; i < thumbnailsCount; i++) {
                long time = startTime + i * interval;
                // getFrameAtTime takes microseconds, hence ×1000. OPTION_CLOSEST_SYNC picks the
                // nearest key frame, so the picture can come from near time rather than exactly at
                // it, while info.time keeps the requested time.
                Bitmap frame = retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame == null) {
                    continue;
                }
                Bitmap scaled = Bitmap.createScaledBitmap(frame, extractW, extractH, true);
                // The index makes names differ within one run even when two frames are saved in
                // the same millisecond.
                File file = new File(outDir, System.currentTimeMillis() + "_" + i + ".jpg");
                if (BitmapUtil.savePictureByBitmap(scaled, file)) {
                    VideoEditInfo info = new VideoEditInfo();
                    info.path = file.getAbsolutePath();
                    info.time = time;
                    Message.obtain(handler, MSG_SAVE_SUCCESS, info).sendToTarget();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}

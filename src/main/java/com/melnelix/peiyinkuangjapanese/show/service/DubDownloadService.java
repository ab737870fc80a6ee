/*
 * Runs as a started service that saves a dubbed work's video into a shared download folder.
 * onStartCommand takes the URL in the "filePath" extra. If the proxy cache already holds a
 * non-empty file for that URL, the file is saved at once; otherwise startDownload queues a pooled
 * task that fetches it over HTTP. Saving goes through MediaStore on Android Q and later, or
 * through a direct file copy before that, and then a toast and a DubDownloadFinishEvent report the
 * absolute path. activeDownloads counts downloads in flight and lastStartId holds the newest start
 * id, so the service stops itself when the last download ends.
 */
package com.melnelix.peiyinkuangjapanese.show.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.a_2;
import com.blankj.utilcode.util.o_2;
import com.blankj.utilcode.util.x_2;
import com.melnelix.peiyinkuangjapanese.base.DownloadTask;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.DubDownloadFinishEvent;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.ThreadManager;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.OkHttpUtils;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.request.RequestCall;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

import okhttp3.Call;
import okhttp3.Request;

import proxy.ProxyCache;

/**
 * 作品视频的下载服务
 */
public class DubDownloadService extends Service {

    /**
     * Handle of the most recent HTTP download, cancelled and cleared in cancelDownload.
     */
    private RequestCall downloadCall;
    /**
     * Most recently queued pool task, handed to ThreadManager.downloadPool.remove on destroy.
     */
    private Runnable downloadTask;
    /**
     * Number of downloads started and not yet ended. startDownload raises it, and onDownloadEnded
     * lowers it on the main thread after an error or a handled response.
     */
    private int activeDownloads;
    /**
     * Start id of the latest onStartCommand call; stopSelf with this id stops the service only if
     * no newer start request has arrived.
     */
    private int lastStartId;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the in-flight HTTP call and dequeues the pending task when the system tears the
        // service down.
        cancelDownload();
    }

    private void cancelDownload() {
        if (downloadCall != null) {
            downloadCall.cancel();
            downloadCall = null;
        }
        if (downloadTask != null) {
            ThreadManager.downloadPool.remove(downloadTask);
        }
    }

    private void sendFinishEvent(String path) {
        DubDownloadFinishEvent.getInstance(path).sendEvent();
    }

    private void onDownloadEnded() {
        // Stops only when the counter reaches zero; e.g. with two downloads running, the first end
        // leaves 1 and the service keeps running.
        if (--activeDownloads == 0) {
            stopSelf(lastStartId);
        }
    }

    /**
     * Pre-Q route: copies the file into DUB_DOWNLOAD_PATH_ABSOLUTE as fileName plus ".mp4", or as
     * the current millis plus ".mp4" when fileName is empty. Returns that name, or null when
     * FileUtil.CopyFile returns -1.
     */
    private String saveToPublicDir(File file, String fileName) {
        File destDir = o_2.m(GlobalUtil.DUB_DOWNLOAD_PATH_ABSOLUTE);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        String targetName = TextUtils.isEmpty(fileName)
                ? System.currentTimeMillis() + ".mp4"
                : fileName + ".mp4";
        File targetFile = new File(destDir, targetName);
        int value = FileUtil.CopyFile(file.getAbsolutePath(), targetFile.getAbsolutePath());
        if (-1 == value) {
            return null;
        }
        GeneralUtils.updateMedia(targetFile);
        return targetName;
    }

    /**
     * Q-and-later route: inserts a video row into MediaStore and streams the file into it. Returns
     * the display name, or an empty string when insert yields no Uri or the copy throws.
     */
    private String saveViaMediaStore(File file, String fileName) {
        ContentResolver resolver = a_2.d().getContentResolver();
        ContentValues values = new ContentValues();
        String displayName = TextUtils.isEmpty(fileName) ? System.currentTimeMillis() + ".mp4" : fileName + ".mp4";
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, GlobalUtil.DUB_DOWNLOAD_PATH);
            // IS_PENDING 1 keeps the entry hidden from other apps while its bytes are written; it
            // is set back to 0 after the copy.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        }
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) return "";
        try (OutputStream os = resolver.openOutputStream(uri);
             FileInputStream fis = new FileInputStream(file)) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                if (os != null) os.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the half-written row so no broken entry is left in the media store.
            resolver.delete(uri, null, null);
            return "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
        }
        return displayName;
    }

    /**
     * Picks the save route by API level, shows a failure toast and returns on an empty name, then
     * shows the saved path and posts the finish event. deleteSource is false for a file taken from
     * the proxy cache and true for one just fetched by startDownload.
     */
    private void handleDownloadedFile(File file, String fileName, boolean deleteSource) {
        String targetName;
        String absolutePath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            targetName = saveViaMediaStore(file, fileName);
            if (TextUtils.isEmpty(targetName)) {
                ToastUtil.showToast("作品下载失败!");
                return;
            }
            absolutePath = new File(GlobalUtil.DUB_DOWNLOAD_PATH_ABSOLUTE, targetName).getAbsolutePath();
        } else {
            targetName = saveToPublicDir(file, fileName);
            // saveToPublicDir reports failure with null, which TextUtils.isEmpty treats as empty
            // too.
            if (TextUtils.isEmpty(targetName)) {
                ToastUtil.showToast("作品下载失败!");
                return;
            }
            absolutePath = new File(GlobalUtil.DUB_DOWNLOAD_PATH_ABSOLUTE, targetName).getAbsolutePath();
        }
        if (deleteSource) {
            o_2.i(file);
        }
        ToastUtil.showLongToast("作品视频下载成功，路径:" + absolutePath);
        sendFinishEvent(absolutePath);
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Recorded before any early return so that onDownloadEnded later stops the service with
        // the newest id.
        lastStartId = startId;
        if (intent == null) {
            return Service.START_NOT_STICKY;
        }
        String action = intent.getAction();
        // Only the action "DubDownloadService.download" is handled; any other action stops the
        // service.
        if (DubDownloadService.class.getSimpleName().concat(".download").equals(action)) {
            String filePath = intent.getStringExtra("filePath");
            String fileName = "";
            if (intent.hasExtra("fileName")) {
                fileName = intent.getStringExtra("fileName");
            }
            if (!TextUtils.isEmpty(filePath)) {
                ProxyCache proxyCache = MyApplication.getProxy(MyApplication.getContext());
                // A cached URL is resolved to a local file: a file: URI is turned into its path,
                // and anything else is used as a path directly; e.g. file:/data/x/v.mp4 becomes
                // /data/x/v.mp4.
                if (proxyCache.isCached(filePath)) {
                    String proxyUrl = proxyCache.getProxyUrl(filePath);
                    File file;
                    if (proxyUrl.startsWith("file:")) {
                        URI uri = URI.create(proxyUrl);
                        file = new File(uri.getPath());
                    } else {
                        file = new File(proxyUrl);
                    }
                    // A cached file that fails this check or has zero length falls back to a
                    // network download.
                    if (o_2.n(file)) {
                        if (file.length() > 0) {
                            handleDownloadedFile(file, fileName, false);
                            // With no network downloads still counted there is nothing left to
                            // wait for, so the service stops.
                            if (activeDownloads == 0) {
                                stopSelf(startId);
                            }
                        } else {
                            startDownload(filePath, fileName);
                        }
                    } else {
                        startDownload(filePath, fileName);
                    }
                    return Service.START_STICKY;
                } else {
                    startDownload(filePath, fileName);
                }
            } else {
                // Without a URL there is nothing to save.
                stopSelf();
            }
        } else {
            stopSelf();
        }
        return Service.START_STICKY;
    }

    /**
     * Counts the download, then queues a DownloadTask on the download pool; its run uses params[0]
     * as the URL and params[1] as the save name.
     */
    private void startDownload(final String filePath, final String fileName) {
        // Matched by an onDownloadEnded call in onError or onResponse.
        activeDownloads++;
        downloadTask = new DownloadTask(filePath, fileName) {
            @Override
            public void run(String... params) {
                // Local file name is x_2.b() followed by the current millis and ".mp4".
                String name = x_2.b() + System.currentTimeMillis() + ".mp4";
                downloadCall = HttpUtil.downLoadFile(params[0], name, new MyFileCallBack() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // Each callback posts its work to the main thread through
                        // getPostMainThread, so the toasts and activeDownloads are only touched
                        // there.
                        OkHttpUtils.getInstance().getPostMainThread().post(() -> showDownloadingToast());
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        OkHttpUtils.getInstance().getPostMainThread().post(() -> ToastUtil.showToast("作品视频下载失败!"));
                        OkHttpUtils.getInstance().getPostMainThread().post(() -> onDownloadEnded());
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        OkHttpUtils.getInstance().getPostMainThread().post(() -> {
                            // Saving runs before onDownloadEnded in the same runnable, so any stop
                            // request comes after the save.
                            onDownloaded(response, params);
                            onDownloadEnded();
                        });
                    }

                    private void onDownloaded(File file, String[] params) {
                        handleDownloadedFile(file, params[1], true);
                    }

                    private void showDownloadingToast() {
                        ToastUtil.showToast("作品视频正在后台下载...");
                    }
                });
            }
        };
        ThreadManager.downloadPool.execute(downloadTask);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

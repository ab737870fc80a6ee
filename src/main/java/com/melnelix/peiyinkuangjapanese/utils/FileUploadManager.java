/*
 * Uploads either one local file or a list of files to a cloud object store through a
 * TransferManager, and reports progress, success and failure to an UploadCallback on the main
 * thread. The constructor used fixes the mode, and upload() dispatches on it and then arms a
 * watchdog in countDown. If progress is still zero after WAIT_TIME, reUpload cancels the running
 * tasks and starts again, with up to three attempts in all. The task list, the counters and the
 * two posted runnables are state shared by every attempt, and cancelAllTask, cancelCountDown and
 * release clear it after success or failure.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.transfer.COSXMLTask;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferManager;
import com.melnelix.peiyinkuangjapanese.base.listener.UploadCallback;
import com.telriro.commonlib.base.bean.UploadFileInfo;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FileUploadManager {
    private static final int UPLOAD_ONE_FILE = 0;
    private static final int UPLOAD_MORE_FILE = 1;
    /**
     * Tasks started by the current attempt. upload() arms the watchdog only when this is
     * non-empty, so an attempt that failed before creating a task sets no timer.
     */
    private List<COSXMLUploadTask> taskList;
    private List<UploadFileInfo> files;
    private File file;
    /**
     * Number of batch tasks that have reported success in this attempt, compared against the file
     * count to decide when the whole batch is done.
     */
    private int taskCount = 0;
    /**
     * Bytes of batch files already fully sent. It is added to the running task's bytes to give
     * progress over the whole batch.
     */
    private long currLength = 0;
    /**
     * Last computed percentage. The watchdog retries only while this is still zero or less.
     */
    private int uploadProgress = 0;
    /**
     * Attempt counter starting at 1. reUpload gives up once it reaches 3, so at most three
     * attempts run.
     */
    private int number = 1;
    private static final int WAIT_TIME = 5 * 1000;
    private static final int TIME_OUT = 30 * 1000;
    private int type = UPLOAD_ONE_FILE;
    private boolean isSpeedUp;
    private UploadCallback callback;
    /**
     * runnable holds the WAIT_TIME progress check and runnable2 holds the TIME_OUT
     * batch-completion check. Both are kept so they can be removed from the main-thread handler.
     */
    private Runnable runnable;
    private Runnable runnable2;

    public FileUploadManager(File file, UploadCallback callback) {
        this(file, false, callback);
    }

    public FileUploadManager(List<UploadFileInfo> files, UploadCallback callback) {
        this(files, false, callback);
    }

    public FileUploadManager(File file, boolean isSpeedUp, UploadCallback callback) {
        this.file = file;
        this.isSpeedUp = isSpeedUp;
        this.callback = callback;
        taskList = new ArrayList<>();
    }

    public FileUploadManager(List<UploadFileInfo> files, boolean isSpeedUp, UploadCallback callback) {
        this.type = UPLOAD_MORE_FILE;
        this.files = files;
        this.isSpeedUp = isSpeedUp;
        this.callback = callback;
        taskList = new ArrayList<>();
    }

    /**
     * Cancels and forgets every task and unposts both checks, but leaves the runnable fields set,
     * unlike cancelCountDown, which nulls them.
     */
    private void cancelAllTask() {
        if (taskList == null) return;
        for (COSXMLUploadTask task : taskList) {
            task.cancel();
        }
        taskList.clear();
        if (runnable != null) {
            OkHttpUtils.getInstance().getPostMainThread().removeCallbacks(runnable);
        }

        if (runnable2 != null) {
            OkHttpUtils.getInstance().getPostMainThread().removeCallbacks(runnable2);
        }
    }

    private void cancelCountDown() {
        if (runnable != null) {
            OkHttpUtils.getInstance().getPostMainThread().removeCallbacks(runnable);
            runnable = null;
        }

        if (runnable2 != null) {
            OkHttpUtils.getInstance().getPostMainThread().removeCallbacks(runnable2);
            runnable2 = null;
        }
    }

    /**
     * Ends all work for this manager. Every success and failure path calls it after notifying the
     * callback.
     */
    public void release(){
        cancelAllTask();
        if (runnable != null) {
            OkHttpUtils.getInstance().getPostMainThread().removeCallbacks(runnable);
            runnable = null;
        }

        if (runnable2 != null) {
            OkHttpUtils.getInstance().getPostMainThread().removeCallbacks(runnable2);
            runnable2 = null;
        }
    }

    // Retries the upload when no progress was made after WAIT_TIME; for several files,
    // reports success after TIME_OUT if all tasks have finished.
    private void countDown() {
        OkHttpUtils.getInstance().getPostMainThread().postDelayed(runnable = () -> {
            LogUtil.i("检测上传进度:" + uploadProgress);
            BuglyLog.i("exampleapp", "检测上传进度:" + uploadProgress);
            if (uploadProgress <= 0) {
                reUpload();
            }
        }, WAIT_TIME);

        if (type == UPLOAD_MORE_FILE) {
            // The batch check runs once per attempt. If fewer tasks than files have succeeded by
            // TIME_OUT, nothing happens and no further check is scheduled.
            OkHttpUtils.getInstance().getPostMainThread().postDelayed(runnable2 = () -> {
                if (taskCount == files.size()) {
                    taskCount = 0;
                    currLength = 0;
                    if (callback != null) {
                        cancelCountDown();
                        callback.onSuccess(files);
                        release();
                    }
                }
            }, TIME_OUT);
        }
    }

    /**
     * Resets the counters before the next attempt. With number=1, the first retry makes it 2 and
     * the second makes it 3, and the next call then reports onFail instead of uploading.
     */
    private void reUpload() {
        taskCount = 0;
        currLength = 0;
        uploadProgress = 0;
        if (number >= 3) {
            release();
            if (callback != null) {
                callback.onFail();
            }
            return;
        }
        number++;
        cancelAllTask();
        upload();
    }

    private void uploadMoreFile() {
        long totalLength = 0;
        try {
            // First pass: gives each file a fresh random object path and sums the sizes. Paths are
            // regenerated on every retry.
            for (UploadFileInfo fileInfo : files) {
                File file = new File(fileInfo.getFilePath());
                if (file.exists()) {
                    String uniqueID = UUID.randomUUID().toString().replaceAll("-", "");
                    // For "clip.mp4" the suffix is ".mp4". A name without a dot gives lastIndexOf
                    // -1, substring throws, and the catch below reports onFail.
                    String suffix = file.getName().substring(file.getName().lastIndexOf("."));
                    fileInfo.setCosPath(GlobalName.QCLOUD_PATH + uniqueID + suffix);
                    totalLength += file.length();
                } else {
                    // Here onFail is called directly on the calling thread rather than posted. No
                    // task exists yet, so upload() arms no watchdog.
                    if (callback != null) {
                        callback.onFail();
                    }
                    return;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail();
            }
            return;
        }

        TransferManager transferManager = HttpUtil.getTransferManager(isSpeedUp);
        int fileNumber = files.size();
        taskCount = 0;
        currLength = 0;
        for (int i = 0; i < fileNumber; i++) {
            UploadFileInfo uploadInfo = files.get(i);
            PutObjectRequest putObjectRequest = new PutObjectRequest("YOUR_BUCKET-YOUR_APPID", uploadInfo.getCosPath(),
                    uploadInfo.getFilePath());
            putObjectRequest.setNeedMD5(true);
            COSXMLTask cosTask = transferManager.upload(putObjectRequest, null);
            taskList.add((COSXMLUploadTask) cosTask);
            // Copied into an effectively final local so the progress lambda can capture it.
            long finalTotalLength = totalLength;
            cosTask.setCosXmlProgressListener((cpmpleteBytes, totalBytes) -> {
                // Example: files of 100 and 300 bytes make a total of 400. After the first
                // completes, currLength is 100, and 150 bytes into the second gives
                // (100+150)/400*100 = 62.
                int progress = (int) (((currLength + cpmpleteBytes) * 1.0f / finalTotalLength) * 100);
                uploadProgress = progress;
                if (uploadProgress > 0 && uploadProgress < 101) {
                    if (callback != null) {
                        OkHttpUtils.getInstance().getPostMainThread().post(() -> {
                            callback.onProgress(uploadProgress, currLength + cpmpleteBytes, finalTotalLength);
                        });
                    }
                }

                // A file's size is added to currLength only when its reported completed bytes
                // equal its total.
                if (cpmpleteBytes == totalBytes) {
                    currLength += totalBytes;
                }
            });

            cosTask.setCosXmlResultListener(new CosXmlResultListener() {
                @Override
                public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                    COSXMLUploadTask.COSXMLUploadTaskResult uploadResult = (COSXMLUploadTask.COSXMLUploadTaskResult) result;
                    uploadInfo.setAccessUrl(uploadResult.accessUrl);
                    // Each task's listener sets the access URL on its own UploadFileInfo. When the
                    // count reaches fileNumber, the whole list is delivered at once.
                    taskCount++;
                    if (taskCount == fileNumber) {
                        taskCount = 0;
                        currLength = 0;
                        if (callback != null) {
                            OkHttpUtils.getInstance().getPostMainThread().post(() -> {
                                // Stops both checks first so that neither can trigger a retry or a
                                // second onSuccess after the batch is reported.
                                cancelCountDown();
                                callback.onSuccess(files);
                                release();
                            });
                        }
                    }
                }

                @Override
                public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                    // A task failure goes straight to onFail with no retry. Only the watchdog path
                    // in countDown retries.
                    taskCount = 0;
                    currLength = 0;
                    if (callback != null) {
                        OkHttpUtils.getInstance().getPostMainThread().post(() -> {
                            cancelAllTask();
                            callback.onFail();
                            release();
                        });
                    }
                }
            });
        }
    }

    private void uploadOneFile() {
        // A null or missing file fails at once. Like the batch path, this reports onFail
        // synchronously.
        if (file == null || !file.exists()) {
            if (callback != null) {
                callback.onFail();
            }
            return;
        }
        String uniqueID = UUID.randomUUID().toString().replaceAll("-", "");
        // Like the batch path, a name without a dot reports onFail.
        int dotIndex = this.file.getName().lastIndexOf(".");
        if (dotIndex < 0) {
            if (callback != null) {
                callback.onFail();
            }
            return;
        }
        String suffix = this.file.getName().substring(dotIndex);
        String cosPath = GlobalName.QCLOUD_PATH + uniqueID + suffix;
        PutObjectRequest putObjectRequest = new PutObjectRequest("YOUR_BUCKET-YOUR_APPID", cosPath,
                this.file.getAbsolutePath());
        // Cleared so the watchdog judges only this attempt's progress.
        uploadProgress = 0;
        COSXMLTask cosTask = HttpUtil.getTransferManager(isSpeedUp).upload(putObjectRequest, null);
        taskList.add((COSXMLUploadTask) cosTask);
        cosTask.setCosXmlProgressListener((cpmpleteBytes, totalBytes) -> {
            // Example: 512 of 2048 bytes gives (512/2048)*100 = 25.
            int progress = (int) ((cpmpleteBytes * 1.0f / totalBytes) * 100);
            uploadProgress = progress;
            if (uploadProgress > 0 && uploadProgress < 101) {
                if (callback != null) {
                    OkHttpUtils.getInstance().getPostMainThread().post(() -> {
                        callback.onProgress(uploadProgress, cpmpleteBytes, totalBytes);
                    });
                }
            }
        });

        cosTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                COSXMLUploadTask.COSXMLUploadTaskResult uploadResult = (COSXMLUploadTask.COSXMLUploadTaskResult) result;
                // Posted so the callback runs on the main thread. cancelCountDown runs first so
                // the pending watchdog cannot start a retry after success.
                OkHttpUtils.getInstance().getPostMainThread().post(() -> {
                    cancelCountDown();
                    if (callback != null) {
                        callback.onSuccess(cosPath, uploadResult.accessUrl);
                    }
                    release();
                });
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                // When clientException is null, the service exception's message is logged instead.
                LogUtil.i("Failed: " + (clientException == null ? serviceException.getMessage() : clientException.toString()));
                OkHttpUtils.getInstance().getPostMainThread().post(() -> {
                    if (callback != null) {
                        cancelAllTask();
                        callback.onFail();
                        release();
                    }
                });

            }
        });
    }

    /**
     * Takes effect when the next upload() call picks its TransferManager, including uploads
     * started by a retry.
     */
    public void setSpeedUp(boolean isSpeedUp) {
        this.isSpeedUp = isSpeedUp;
    }

    /**
     * Starts an attempt in the mode chosen by the constructor. Callers invoke it once, and
     * reUpload invokes it again for each retry.
     */
    public void upload() {
        if (type == UPLOAD_ONE_FILE) {
            uploadOneFile();
        } else if (type == UPLOAD_MORE_FILE) {
            uploadMoreFile();
        }
        // Runs after every attempt that started tasks, including retries, so each attempt gets
        // its own WAIT_TIME window.
        if (!taskList.isEmpty()) {
            countDown();
        }
    }
}

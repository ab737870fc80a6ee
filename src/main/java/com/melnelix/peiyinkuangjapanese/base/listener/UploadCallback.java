/*
 * Upload result callback: success for one path and URL or for a list of file infos, per-file byte
 * progress, and failure.
 */
package com.melnelix.peiyinkuangjapanese.base.listener;

import com.telriro.commonlib.base.bean.UploadFileInfo;

import java.util.List;

/**
 * 上传文件回调接口
 */
public interface UploadCallback {
    void onSuccess(String path, String url);
    void onSuccess(List<UploadFileInfo> uploadFileInfoList);
    void onProgress(int position, long currentBytes, long totalBytes);
    void onFail();
}

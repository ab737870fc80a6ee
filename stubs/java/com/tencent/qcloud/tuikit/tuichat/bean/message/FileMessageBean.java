// Stand-in for TUIKit (TUIChat; not served): a file message. The stand-in sends no files, so none is ever built.
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.imsdk.v2.V2TIMValueCallback;

public class FileMessageBean extends TUIMessageBean {
    public static final int MSG_STATUS_DOWNLOADED = 6;

    private String dataPath;
    private String fileName;
    private String url;
    private int downloadStatus;

    public String getDataPath() {
        return dataPath;
    }

    public String getFileName() {
        return fileName;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void getUrl(V2TIMValueCallback<String> callback) {
        callback.onSuccess(url);
    }
}

// Stand-in for TUIKit (TUIChat; not served): a video message. The stand-in sends no videos, so none is ever built.
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.imsdk.v2.V2TIMValueCallback;

public class VideoMessageBean extends TUIMessageBean {
    private String videoPath;
    private String videoUrl;

    public String getVideoPath() {
        return videoPath;
    }

    public void getVideoUrl(V2TIMValueCallback<String> callback) {
        callback.onSuccess(videoUrl);
    }
}

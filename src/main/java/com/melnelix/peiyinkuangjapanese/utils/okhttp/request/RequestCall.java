/*
 * Wraps a built Request and an optional per-request connect timeout. execute passes both to
 * OkHttpUtils and keeps the returned Call, so that cancel can stop it.
 */
package com.melnelix.peiyinkuangjapanese.utils.okhttp.request;

import com.melnelix.peiyinkuangjapanese.utils.okhttp.OkHttpUtils;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Request;

/**
 * One request, ready to run; cancel() stops it.
 */
public class RequestCall {
    private final Request request;
    private Call call;
    /**
     * The timeout is in milliseconds. 0 keeps the shared client's 15 s connect timeout. It only
     * applies if set before execute.
     */
    private long connTimeOut;

    public RequestCall(Request request) {
        this.request = request;
    }

    public RequestCall connTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return this;
    }

    public RequestCall execute(Callback<?> callback) {
        call = OkHttpUtils.getInstance().execute(request, connTimeOut, callback);
        return this;
    }

    public void cancel() {
        // cancel before execute does nothing. If execute runs twice, only the latest call can be
        // cancelled.
        if (call != null) {
            call.cancel();
        }
    }
}

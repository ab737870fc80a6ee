/*
 * Runs every request on one shared OkHttpClient and delivers results through Callback on the main
 * thread. execute posts onBefore, then enqueues the call. On the network thread it checks the
 * status and calls parseNetworkResponse, then posts the parsed result, or any failure, to the main
 * Handler. Failures of cancelled calls go to onCancel instead of onError. PostFormBuilder and
 * downLoadFile build requests that carry a tag, which cancelTag later matches.
 */
package com.melnelix.peiyinkuangjapanese.utils.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.Callback;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.request.RequestCall;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's one OkHttp client: runs requests tagged by their screen, hands results to callbacks on
 * the main thread, and cancels by tag.
 */
public class OkHttpUtils {
    /**
     * This is an eager singleton: the client and the main-thread Handler are created once, when
     * the class loads.
     */
    public static final OkHttpUtils instance = new OkHttpUtils();

    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static OkHttpUtils getInstance() {
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public Handler getPostMainThread() {
        return mainHandler;
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static RequestCall downLoadFile(String url, String savePath, MyFileCallBack callback) {
        return downLoadFile(url, savePath, callback, null);
    }

    public static RequestCall downLoadFile(String url, String savePath, MyFileCallBack callback, Object tag) {
        // setSavePath only takes effect when the callback has no file name yet, so a callback
        // built with a directory and a name ignores savePath.
        callback.setSavePath(savePath);
        // A null tag means cancelTag can never match this download.
        return new RequestCall(new Request.Builder().url(url).tag(tag).build()).execute(callback);
    }

    /** connTimeOut: this request's connect timeout in ms, 0 for the client's */
    public <T> Call execute(Request request, long connTimeOut, final Callback<T> callback) {
        // Every request reports id 0 to its callback.
        final int id = 0;
        // onBefore is posted, so it runs on the main thread and may run after the network call has
        // already begun.
        mainHandler.post(() -> callback.onBefore(request, id));
        OkHttpClient client = connTimeOut > 0
                ? okHttpClient.newBuilder().connectTimeout(connTimeOut, TimeUnit.MILLISECONDS).build() : okHttpClient;
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFail(call, e, callback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response even when parsing throws. This means
                // parseNetworkResponse must read everything it needs from the body before it
                // returns.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        // A non-2xx status becomes an IOException, so it reaches onError the same
                        // way a network failure does. For example, a 404 gives "response code:
                        // 404".
                        throw new IOException("request failed, response code: " + r.code());
                    }
                    T result = callback.parseNetworkResponse(r, id);
                    mainHandler.post(() -> callback.onResponse(result, id));
                } catch (Exception e) {
                    sendFail(call, e, callback, id);
                }
            }
        });
        return call;
    }

    private void sendFail(Call call, Exception e, Callback<?> callback, int id) {
        mainHandler.post(() -> {
            // This is checked when the posted task runs on the main thread, so a call cancelled
            // before then reports onCancel rather than onError.
            if (call.isCanceled()) {
                callback.onCancel(call, id);
            } else {
                callback.onError(call, e, id);
            }
        });
    }

    public void cancelTag(Object tag) {
        // Both the queued and the running lists are scanned, because the dispatcher moves a call
        // from one to the other when it starts it. Tags are compared with equals. A null tag
        // cancels nothing.
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public void cancelAllTask() {
        // Cancels every queued and running call on the shared dispatcher, whatever its tag.
        okHttpClient.dispatcher().cancelAll();
    }

    /**
     * Collects a URL, a tag and form fields. FormBody.Builder appends, so a repeated key is sent
     * once for each call. build only creates a form-encoded POST; it does not start it.
     */
    public static class PostFormBuilder {
        private String url;
        private final FormBody.Builder form = new FormBody.Builder();
        private Object tag;

        public PostFormBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostFormBuilder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public PostFormBuilder addParams(String key, String value) {
            form.add(key, value);
            return this;
        }

        public RequestCall build() {
            // The url must be set before build, because Request.Builder throws on a null URL.
            return new RequestCall(new Request.Builder().url(url).tag(tag).post(form.build()).build());
        }
    }
}

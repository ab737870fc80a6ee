/*
 * Builds OkHttp requests for the backend and sends them through the shared client from
 * OkHttpUtils. The Handler-based public methods differ mostly in which body builder they use
 * (encodeForm, plainForm or encodeMultipart) and which flags they pass to send. send wraps those
 * flags in a HandlerCallback, which turns the response or error into one Handler message. The
 * StringCallback and BitmapCallback forms go through RequestCall instead. The COS methods hand
 * files to FileUploadManager or build a TransferManager.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.listener.UploadCallback;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.OkHttpUtils;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.BitmapCallback;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.StringCallback;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.request.RequestCall;
import com.telriro.commonlib.base.bean.UploadFileInfo;
import com.telriro.commonlib.utils.MD5Util;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cheung.aescheck.Check;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's requests to its backend. The "Encode" forms send {@code json=<AES(json)>&sign=<MD5>};
 * the plain forms send {@code json=<json>}. A result reaches the caller's Handler as
 * {@code what=<what>, obj=<body>}; a failure as {@code what=0, obj=" error=..."}, or in the forms
 * with a boolean flag set as {@code what=-1, arg1=0 (no network) / 404 (failed) / 500 (timeout)}
 * for NetRequestFailManager. The tag is the screen's, for OkHttpUtils.cancelTag.
 */
public class HttpUtil {
    /**
     * Every file part is sent as generic binary, whatever the file's extension.
     */
    private static final MediaType OCTET = MediaType.parse("application/octet-stream");
    /** the host that COS uploads go to; uploaded files are served back from it */
    private static final String COS_HOST = "media.example";
    private static final String COS_REGION = "ap-shanghai";

    public static void sendPostEncode(String json, String url, Handler handler, int what, long tag) {
        send(post(url, encodeForm(json), tag), handler, what, 0, false, false, null);
    }

    public static void sendPostEncode(String json, String url, Handler handler, int what, boolean failAsMinus1, long tag) {
        send(post(url, encodeForm(json), tag), handler, what, 0, failAsMinus1, false, null);
    }

    /**
     * arg1 is set on the success message. A failure message gets an arg1 only when failAsMinus1 is
     * true, and then it holds the error code instead.
     */
    public static void sendPostEncode(String json, String url, Handler handler, int what, int arg1, long tag) {
        send(post(url, encodeForm(json), tag), handler, what, arg1, false, false, null);
    }

    /**
     * Builds the same request as the (json, url, handler, what, failAsMinus1, tag) overload, with
     * the last two parameters in the other order.
     */
    public static void sendPostEncode(String json, String url, Handler handler, int what, long tag, boolean failAsMinus1) {
        send(post(url, encodeForm(json), tag), handler, what, 0, failAsMinus1, false, null);
    }

    public static void sendPostEncode(String json, String url, Handler handler, int what, int arg1, boolean failAsMinus1, boolean resultDecode, long tag) {
        send(post(url, encodeForm(json), tag), handler, what, arg1, failAsMinus1, resultDecode, null);
    }

    public static void sendPostEncode(String json, String url, long tag, StringCallback callback) {
        // The result goes to callback through RequestCall, not to a Handler.
        new RequestCall(post(url, encodeForm(json), tag)).execute(callback);
    }

    public static void sendPostEncodeAndResultDecode(String json, String url, Handler handler, int what, long tag) {
        // With resultDecode set, a body that does not start with "{" is AES-decrypted before it
        // reaches the handler.
        send(post(url, encodeForm(json), tag), handler, what, 0, false, true, null);
    }

    public static void sendPostEncodeAndResultDecode(String json, String url, Handler handler, int what, boolean failAsMinus1, long tag) {
        send(post(url, encodeForm(json), tag), handler, what, 0, failAsMinus1, true, null);
    }

    public static void sendPostEncodeAndResultDecode(String json, String url, Handler handler, int what, int arg1, long tag) {
        send(post(url, encodeForm(json), tag), handler, what, arg1, false, true, null);
    }

    public static void sendPostEncodeForParams(String json, String url, Handler handler, int what, String param1, String param2, long tag) {
        // The two strings come back in the success message's Bundle under "param1" and "param2".
        // This lets the handler tell apart requests that share one what value. Failure messages
        // carry no Bundle.
        Bundle data = new Bundle();
        data.putString("param1", param1);
        data.putString("param2", param2);
        send(post(url, encodeForm(json), tag), handler, what, 0, false, false, data);
    }

    public static void sendPostEncodeNoCache(String json, String url, Handler handler, int what, int timeoutMs, long tag) {
        // FORCE_NETWORK makes OkHttp skip any cached response for this request.
        Request request = new Request.Builder().url(url).post(encodeForm(json)).tag(tag)
                .cacheControl(CacheControl.FORCE_NETWORK).build();
        // newBuilder keeps the shared client's pool and dispatcher but applies timeoutMs to
        // connect, read and write for this call only. A timeout arrives as what 0 because
        // failAsMinus1 is false here.
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient().newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS).build();
        client.newCall(request).enqueue(new HandlerCallback(handler, what, 0, false, false, null));
    }

    public static void sendPostEncodeForImg(String json, String url, BitmapCallback callback, long tag) {
        new RequestCall(post(url, encodeForm(json), tag)).execute(callback);
    }

    /** fire and forget; note the url comes first */
    public static void sendPostEncodeNoResponse(String url, String json) {
        // With a null handler, HandlerCallback drops both the response body and any failure.
        send(post(url, encodeForm(json), null), null, 0, 0, false, false, null);
    }

    public static void sendPost(String json, String url, Handler handler, int what, long tag) {
        send(post(url, plainForm(json), tag), handler, what, 0, false, false, null);
    }

    public static void sendPost(String json, String url, Handler handler, int what, boolean failAsMinus1, long tag) {
        send(post(url, plainForm(json), tag), handler, what, 0, failAsMinus1, false, null);
    }

    public static void sendPostNotResponse(String json, String url, long tag) {
        send(post(url, plainForm(json), tag), null, 0, 0, false, false, null);
    }

    public static void sendGet(String url, Handler handler, int what, long tag) {
        // A GET with no body, so any parameters must already be in the url.
        send(new Request.Builder().url(url).tag(tag).build(), handler, what, 0, false, false, null);
    }

    /** multipart: json, sign and the file (when there is one) as part "file" */
    public static void sendFileEncode(String json, String url, File file, Handler handler, int what, long tag) {
        MultipartBody.Builder body = encodeMultipart(json);
        if (file != null) {
            // A null file sends only the json and sign parts.
            body.addFormDataPart("file", file.getName(), RequestBody.create(OCTET, file));
        }
        send(post(url, body.build(), tag), handler, what, 0, false, false, null);
    }

    public static void sendFileEncode(String json, String url, File file, long tag, StringCallback callback) {
        // Only the file part is wrapped, so progress counts the file's bytes and not the json and
        // sign parts.
        RequestBody part = RequestBody.create(OCTET, file);
        MultipartBody body = encodeMultipart(json)
                .addFormDataPart("file", file.getName(), new ProgressBody(part, callback)).build();
        new RequestCall(post(url, body, tag)).execute(callback);
    }

    /** multipart with one part "file" per entry, named by the entry's fileName */
    public static void sendFileEncodeByMore(String json, String url, List<UploadFileInfo> files, Handler handler, int what, long tag) {
        MultipartBody.Builder body = encodeMultipart(json);
        // Each entry adds another part named "file", so the form carries a repeated field. A null
        // fileName falls back to the name on disk.
        for (UploadFileInfo info : files) {
            File file = new File(info.getFilePath());
            body.addFormDataPart("file", info.getFileName() == null ? file.getName() : info.getFileName(),
                    RequestBody.create(OCTET, file));
        }
        send(post(url, body.build(), tag), handler, what, 0, false, false, null);
    }

    public static RequestCall downLoadFile(String url, String savePath, MyFileCallBack callback) {
        return OkHttpUtils.downLoadFile(url, savePath, callback);
    }

    public static RequestCall downLoadFile(String url, String savePath, MyFileCallBack callback, long tag) {
        return OkHttpUtils.downLoadFile(url, savePath, callback, tag);
    }

    public static void sendFileByOneToQCloud(File file, UploadCallback callback) {
        new FileUploadManager(file, callback).upload();
    }

    public static void sendFileByMoreToQCloud(List<UploadFileInfo> files, UploadCallback callback) {
        new FileUploadManager(files, callback).upload();
    }

    /**
     * A COS transfer manager whose uploads go to COS_HOST as single PUTs; isSpeedUp asks for the
     * accelerated endpoint.
     */
    public static TransferManager getTransferManager(boolean isSpeedUp) {
        CosXmlServiceConfig config = new CosXmlServiceConfig.Builder()
                .setRegion(COS_REGION)
                .isHttps(true)
                .setAccelerate(isSpeedUp)
                .setHostFormat(COS_HOST)
                .builder();
        // A new CosXmlService and TransferManager are built on each call, with default transfer
        // settings.
        CosXmlService service = new CosXmlService(MyApplication.getAppContext(), config);
        return new TransferManager(service, new TransferConfig.Builder().build());
    }

    private static RequestBody encodeForm(String json) {
        // The sign is computed from the plain json, not from the AES text sent in the json field.
        return new FormBody.Builder()
                .add("json", AESUtil.aesEncode(json))
                .add("sign", MD5Util.getSign(json, Check.getKey()))
                .build();
    }

    private static RequestBody plainForm(String json) {
        return new FormBody.Builder().add("json", json).build();
    }

    private static MultipartBody.Builder encodeMultipart(String json) {
        return new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("json", AESUtil.aesEncode(json))
                .addFormDataPart("sign", MD5Util.getSign(json, Check.getKey()));
    }

    private static Request post(String url, RequestBody body, Object tag) {
        // tag can be null, as in sendPostEncodeNoResponse.
        return new Request.Builder().url(url).post(body).tag(tag).build();
    }

    private static void send(Request request, Handler handler, int what, int arg1, boolean failAsMinus1, boolean resultDecode, Bundle data) {
        // enqueue runs the call on OkHttp's dispatcher threads. HandlerCallback then posts to the
        // Handler, so the result is handled on the handler's own looper.
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request)
                .enqueue(new HandlerCallback(handler, what, arg1, failAsMinus1, resultDecode, data));
    }

    /** a body that is not JSON text is taken as AES-encoded */
    private static String decode(String body) {
        // Only the first character is checked. A body starting with "{" is returned as is, while a
        // JSON array or a body with leading whitespace is sent to aesDecode. If aesDecode returns
        // null, the raw body is kept.
        if (body.startsWith("{")) {
            return body;
        }
        String plain = AESUtil.aesDecode(body);
        return plain == null ? body : plain;
    }

    private static class HandlerCallback implements Callback {
        private final Handler handler;
        private final int what;
        private final int arg1;
        private final boolean failAsMinus1;
        private final boolean resultDecode;
        private final Bundle data;

        HandlerCallback(Handler handler, int what, int arg1, boolean failAsMinus1, boolean resultDecode, Bundle data) {
            this.handler = handler;
            this.what = what;
            this.arg1 = arg1;
            this.failAsMinus1 = failAsMinus1;
            this.resultDecode = resultDecode;
            this.data = data;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // A call cancelled by its tag sends no message at all.
            if (call.isCanceled()) {
                return;
            }
            // A SocketTimeoutException maps to 500, an UnknownHostException to 0, and any other
            // I/O error to 404. These codes reach the handler only when failAsMinus1 is set.
            int code = e instanceof SocketTimeoutException ? 500 : e instanceof UnknownHostException ? 0 : 404;
            fail(code, e.getMessage());
        }

        @Override
        public void onResponse(Call call, Response response) {
            // Try-with-resources closes the response and its body on every path.
            try (Response r = response) {
                if (!r.isSuccessful()) {
                    // Any non-2xx status becomes code 404, whatever the real status. For example,
                    // a 503 reply arrives as arg1 404 with the message " error=response code 503".
                    fail(404, "response code " + r.code());
                    return;
                }
                // string() reads the whole body into memory at once.
                String body = r.body().string();
                if (handler != null) {
                    Message msg = handler.obtainMessage(what, resultDecode ? decode(body) : body);
                    msg.arg1 = arg1;
                    if (data != null) {
                        msg.setData(data);
                    }
                    handler.sendMessage(msg);
                }
            } catch (IOException e) {
                // A read error partway through the body is reported like a network error and maps
                // through the same codes.
                onFailure(call, e);
            }
        }

        private void fail(int code, String message) {
            if (handler == null) {
                return;
            }
            // The text always starts with " error=", and what is -1 or 0 depending on the flag.
            Message msg = handler.obtainMessage(failAsMinus1 ? -1 : 0, " error=" + message);
            if (failAsMinus1) {
                msg.arg1 = code;
            }
            handler.sendMessage(msg);
        }
    }

    /** reports upload progress of a part to the callback on the main thread */
    private static class ProgressBody extends RequestBody {
        private final RequestBody delegate;
        private final StringCallback callback;

        ProgressBody(RequestBody delegate, StringCallback callback) {
            this.delegate = delegate;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(okio.BufferedSink sink) throws IOException {
            // total is read once before writing. For a file body it is the file's length.
            final long total = contentLength();
            // Wraps the sink so each chunk the delegate writes is counted after it is passed on.
            okio.BufferedSink counting = okio.Okio.buffer(new okio.ForwardingSink(sink) {
                long current;

                @Override
                public void write(okio.Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    current += byteCount;
                    final long done = current;
                    // Every write posts one progress update to the main thread. For example, after
                    // 250000 of 1000000 bytes the callback gets 0.25. done is copied into a final
                    // local so the lambda sees that write's count.
                    OkHttpUtils.getInstance().getPostMainThread()
                            .post(() -> callback.inProgress(done * 1.0f / total, done, total, 0));
                }
            });
            delegate.writeTo(counting);
            // Flushing pushes the last buffered bytes through the counting sink, so the final
            // update reports the full total.
            counting.flush();
        }
    }
}

// Stand-in for the Tencent IM SDK (not runnable on a JVM): talks to the IM routes of the stand-in backend.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts {"userID": login user, ...} as JSON to https://api.app.example/im/<op> (the stand-in backend) on a worker
 * thread and hands the answer to the main thread. The server answers {"code":0,...} or {"code":n,"desc":"..."}.
 */
final class ImClient {
    interface Result {
        void onSuccess(JSONObject answer) throws Exception;

        void onError(int code, String desc);
    }

    static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "im-client");
        t.setDaemon(true);
        return t;
    });

    private ImClient() {
    }

    private static final String SERVER = "https://api.app.example/im/";

    static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static JSONObject call(String op, JSONObject request) throws Exception {
        request.put("userID", V2TIMManager.getInstance().getLoginUser());
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + op).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setConnectTimeout(10000);
        c.setReadTimeout(20000);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            byte[] buf = new byte[8192];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        } finally {
            c.disconnect();
        }
        return new JSONObject(body.toString("UTF-8"));
    }

    /**
     * Requests run one at a time on the single worker thread, and every result reaches the
     * callback on the main thread. A failed call or an unreadable answer arrives as 6002 with the
     * exception text. A nonzero code arrives as that code with desc, and a missing code is read as
     * -1. An exception thrown by onSuccess arrives as 6017.
     */
    static void post(String op, JSONObject request, Result result) {
        WORKER.execute(() -> {
            JSONObject answer;
            try {
                answer = call(op, request);
            } catch (Exception e) {
                main(() -> result.onError(6002, String.valueOf(e)));
                return;
            }
            main(() -> {
                int code = answer.optInt("code", -1);
                if (code != 0) {
                    result.onError(code, answer.optString("desc"));
                    return;
                }
                try {
                    result.onSuccess(answer);
                } catch (Exception e) {
                    result.onError(6017, String.valueOf(e));
                }
            });
        });
    }

    static void post(String op, JSONObject request, V2TIMCallback callback) {
        post(op, request, new Result() {
            @Override
            public void onSuccess(JSONObject answer) {
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) callback.onError(code, desc);
            }
        });
    }

    static JSONObject json(Object... keyValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                Object v = keyValues[i + 1];
                if (v instanceof Iterable) {
                    JSONArray a = new JSONArray();
                    for (Object x : (Iterable<?>) v) a.put(x);
                    v = a;
                }
                o.put((String) keyValues[i], v);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }
}

package com.melnelix.peiyinkuangjapanese.utils.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Result of one request made through OkHttpUtils. parseNetworkResponse runs on the network
 * thread; the other methods run on the main thread.
 */
public abstract class Callback<T> {

    public void onBefore(Request request, int id) {
    }

    /**
     * progress is 0..1; current and total are byte counts (with no known length, total is the
     * count so far).
     */
    public void inProgress(float progress, long current, long total, int id) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public void onResponse(T response, int id) {
    }

    public void onError(Call call, Exception e, int id) {
    }

    public void onCancel(Call call, int id) {
    }
}

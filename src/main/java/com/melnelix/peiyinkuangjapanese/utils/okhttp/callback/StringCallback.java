/*
 * Reads the whole body as a String on the network thread and hands it to onResponse. The charset
 * comes from Content-Type, and OkHttp defaults to UTF-8.
 */
package com.melnelix.peiyinkuangjapanese.utils.okhttp.callback;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}

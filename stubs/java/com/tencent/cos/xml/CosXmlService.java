// Stand-in for the Tencent COS SDK (not served): a COS service that PUTs objects over HTTP(S).
package com.tencent.cos.xml;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class CosXmlService {
    final CosXmlServiceConfig config;
    final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS)
            .build();

    public CosXmlService(Context context, CosXmlServiceConfig config) {
        this.config = config;
    }

    public String getObjectUrl(String bucket, String cosPath) {
        return (config.isHttps() ? "https://" : "http://") + config.getHost(bucket) + "/"
                + (cosPath.startsWith("/") ? cosPath.substring(1) : cosPath);
    }

    public OkHttpClient getClient() {
        return client;
    }
}

/*
 * Fetches images for Universal Image Loader over a plain HttpURLConnection, using the base class's
 * connect and read timeouts. For HTTPS it sets the platform's default socket factory and a
 * verifier that hands each check to the platform default. The response body is returned wrapped in
 * a 32 KB buffer.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

/*
扩展UIL的下载器，https图片请求使用系统默认的SSLSocketFactory及主机名校验。
 */
public class MyImageDownloader extends BaseImageDownloader {
    public MyImageDownloader(Context context) {
        super(context);
    }

    public MyImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }

    /**
     * Captured once when the instance is built, so later changes to the default factory are not
     * seen. The verifier below, by contrast, reads the default on every check.
     */
    private SSLSocketFactory mSSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        URL url = null;
        try {
            url = new URL(imageUri);
        } catch (MalformedURLException e) {
            LogUtil.e("imageLoader:" + e.toString());
            // A malformed URI is logged and then rethrown, so the loader still sees the failure.
            throw e;
        }

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        if (conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(mSSLSocketFactory);
            ((HttpsURLConnection) conn).setHostnameVerifier(DO_NOT_VERIFY);
        }
        // For an HTTP error status, getInputStream throws an IOException instead of returning a
        // body.
        InputStream imageStream = conn.getInputStream();

        return new BufferedInputStream(imageStream, 32 * 1024);
    }

    /**
     * Each verify call returns whatever the platform's default HttpsURLConnection verifier decides
     * for the same host and session.
     */
    final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };
}

/*
 * createTrustAllSslContext returns an SSLContext for the "SSL" protocol, built with the platform's
 * default key managers and random source. The class extends the Apache HttpClient
 * SSLSocketFactory; its protected constructor hands the superclass a null javax socket factory, so
 * instances can only come from a subclass or this package.
 */
package com.melnelix.peiyinkuangjapanese.base;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSslSocketFactory extends SSLSocketFactory {

	static {
		new X509TrustManager() {

			@Override
			public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

			}

			@Override
			public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
	}

    protected TrustAllSslSocketFactory() {
        super((javax.net.ssl.SSLSocketFactory) null);
    }

    /**
     * Callers must check the result: a failed getInstance returns null, and a failed init returns
     * the created but uninitialised context; both exceptions are only printed.
     */
    public static SSLContext createTrustAllSslContext() {
		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("SSL");
			// null trust managers: the platform's default certificate validation is used
			sslContext.init(null, null, null);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
    }
        return sslContext;
    }

    static class TrustAllManager implements TrustManager, X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }
}

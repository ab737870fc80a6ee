/*
 * Static connectivity checks through ConnectivityManager: isNetworkAvailable asks whether any
 * network is CONNECTED, and isWifiConnected asks whether the Wi-Fi network specifically is
 * connected.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

@SuppressLint("WrongConstant")
public class NetworkUtils {

    /**
     * 检测手机网络状态
     */
    public static boolean isNetworkAvailable(Activity activity) {
        // A null or finishing activity counts as having no network.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            // Scans every network the platform reports and returns true on the first CONNECTED
            // one; a null or empty array falls through to false.
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (NetworkInfo item : info) {
                    if (item.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A null context or a missing service gives false. This method uses the passed context
     * directly rather than the application context.
     */
    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo mWiFiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWiFiNetworkInfo != null && mWiFiNetworkInfo.isConnected();
    }

}

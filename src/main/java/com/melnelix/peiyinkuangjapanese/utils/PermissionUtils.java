/*
 * Passes permission checks and requests through to the utilcode library and adds shortcuts into
 * system settings: the app's detail page, its notification page, a runtime request for recording
 * audio, and a test of whether location services are on. The methods keep no state; each builds
 * its intent or query from the context passed in.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 权限工具：申请与判断交给 utilcode 的 PermissionUtils，另有跳转设置等
 */
public class PermissionUtils {

    /**
     * Lets callers use the utilcode callback type through this class.
     */
    public interface SimpleCallback extends com.blankj.utilcode.util.PermissionUtils.SimpleCallback {
    }

    public static com.blankj.utilcode.util.PermissionUtils permission(String... permissions) {
        return com.blankj.utilcode.util.PermissionUtils.permission(permissions);
    }

    public static boolean isGranted(String... permissions) {
        return com.blankj.utilcode.util.PermissionUtils.isGranted(permissions);
    }

    /** 打开本应用的设置页 */
    public static void jumpToSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets a context that is not an activity, such as the application, open the
        // settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** 打开本应用的通知设置页 */
    public static void getNotifyPermission(Activity activity) {
        Intent intent;
        // From Android 8.0 the notification page takes the package as an extra; earlier versions
        // fall back to the app's detail page, which takes the package as a data URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }

    /** 已有录音权限返回 true；否则以 requestCode 申请并返回 false */
    public static boolean getRecordAudioPermission(Context context, int requestCode) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Only an activity can show the request dialog; with any other context nothing is
        // requested and the method just returns false. The user's answer arrives later in the
        // activity's permission-result callback with this requestCode.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
        }
        return false;
    }

    /** 定位服务（GPS 或网络）是否打开 */
    public static boolean gpsIsOPen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider counts as on; a missing location service counts as off.
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}

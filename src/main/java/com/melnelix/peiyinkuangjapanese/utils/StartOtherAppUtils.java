/*
 * Checks whether another app is installed and starts it at its launcher activity, at a named
 * activity or through a URI. startWithPageName2 chains the steps: checkPackInfo confirms the
 * package, then openPackage starts it only when both a package context and a launcher intent can
 * be built. The other start methods build their intent directly and return early on a null
 * context.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class StartOtherAppUtils {

    /**
     * 判断指定包名的应用是否已安装
     */
    private static boolean checkPackInfo(Context context, String packageName) {
        // A null context counts as not installed.
        if (context == null) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            // Flags 0 asks only for basic package info. A missing package throws, the exception is
            // logged, and packageInfo stays null, so the result is false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    @SuppressLint("WrongConstant")
    public static Intent getAppOpenIntentByPackageName(Context context, String packageName) {
        //Activity完整名
        String mainAct = null;
        //根据包名寻找
        PackageManager pkgMag = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Scans every launcher activity on the device and keeps the first one whose package
        // matches. List order decides which one is used when a package has several launchers.
        @SuppressLint("WrongConstant") List<ResolveInfo> list = pkgMag.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            if (info.activityInfo.packageName.equals(packageName)) {
                mainAct = info.activityInfo.name;
                break;
            }
        }
        // When no launcher activity matches, this returns null, and openPackage treats that as
        // failure.
        if (TextUtils.isEmpty(mainAct)) {
            return null;
        }
        // The component pins the intent to the activity found. The intent keeps the NEW_TASK flag
        // set above, which lets a non-activity context start it.
        intent.setComponent(new ComponentName(packageName, mainAct));
        return intent;
    }

    /**
     * 获取要启动的应用的上下文环境
     */
    public static Context getPackageContext(Context context, String packageName) {
        Context pkgContext = null;
        // For the caller's own package, the given context is returned as is.
        if (context.getPackageName().equals(packageName)) {
            pkgContext = context;
        } else {
            // 创建第三方应用的上下文环境
            try {
                // If the package cannot be found, the exception is logged and null is returned.
                pkgContext = context.createPackageContext(packageName,
                        Context.CONTEXT_IGNORE_SECURITY
                                | Context.CONTEXT_INCLUDE_CODE);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return pkgContext;
    }

    /**
     * 打开App
     */
    public static boolean openPackage(Context context, String packageName) {
        Context pkgContext = StartOtherAppUtils.getPackageContext(context, packageName);
        Intent intent = getAppOpenIntentByPackageName(context, packageName);
        if (pkgContext != null && intent != null) {
            // The activity is started from the target package's context rather than the caller's.
            pkgContext.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * 启动某个应用的指定页面
     */
    public static void startWithActivity(Context context, String packageName, String className) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        ComponentName componentName = new ComponentName(packageName, className);
        // Nothing checks first that the package or class exists, so an unknown target makes
        // startActivity throw ActivityNotFoundException.
        intent.setComponent(componentName);
        intent.putExtra("", "");
        context.startActivity(intent);
    }

    /**
     * 通过包名启动某个应用的启动页
     */
    public static void startWithPageName(Context context, String packageName) {
        if (context == null) {
            return;
        }
        // This is null for a package with no launcher entry, and then nothing starts and no error
        // is reported.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.putExtra("", "");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 尝试启动某个应用
     * 返回是否启动成功
     */
    public static boolean startWithPageName2(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        if (checkPackInfo(context, packageName)) {
            return openPackage(context, packageName);
        }
        return false;
    }

    /**
     * 通过URL启动页面
     */
    public static void startWithUrl(Context context, String url) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        Uri uri = Uri.parse(url);
        // The intent carries only the parsed URI and flags, and the system resolves which activity
        // handles it.
        intent.setData(uri);
        intent.putExtra("", "");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}

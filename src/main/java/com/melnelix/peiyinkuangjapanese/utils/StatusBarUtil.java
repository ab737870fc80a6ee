/*
 * Controls an activity window's status bar: translucency, background color and whether its icons
 * are dark. Dark icons are tried through MIUI and Flyme window fields found by reflection, with
 * the platform light-status-bar flag as the fallback. setStatusMode tries them in that order and
 * stops at the first that works. getEmuiVersion reads a system property through reflection as
 * well. No method keeps state between calls.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 状态栏：透明、颜色与深色图标（小米、魅族、Android 6.0 各一法）
 */
public class StatusBarUtil {

    /** 透明状态栏 */
    public static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Sets or clears only this bit, then writes the attributes back so the window applies the
        // change.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public static void setWindowStatusBarColor(Activity activity, int colorResId) {
        Window window = activity.getWindow();
        // setStatusBarColor only takes effect while the window draws system bar backgrounds; the
        // argument is a color resource id, resolved through ContextCompat.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorResId));
    }

    /** 小米（MIUI）深色状态栏图标，不是 MIUI 时返回 false */
    public static boolean setStatusBarDarkMode(boolean darkMode, Activity activity) {
        Window window = activity.getWindow();
        try {
            // Any missing class, field or method, as on a device without MIUI, ends in the catch
            // and returns false.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The field is static, so the object passed to getInt is ignored.
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // The flag is always passed as the mask, with the flag itself or 0 as the value, so
            // only that one bit is set or cleared.
            extraFlagField.invoke(window, darkMode ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** 魅族（Flyme）深色状态栏图标，不是 Flyme 时返回 false */
    public static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        if (window == null) {
            return false;
        }
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Both fields are read by reflection and made accessible; where they do not exist
            // getDeclaredField throws and the method returns false.
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // Sets or clears the one dark-icon bit and keeps the other bits of meizuFlags.
            value = dark ? (value | bit) : (value & ~bit);
            meizuFlags.setInt(lp, value);
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Android 6.0 及以上的深色状态栏图标 */
    public static void setAndroidMStatusDarkMode(boolean dark, Activity activity) {
        setAndroidMStatusDarkMode(dark, activity.getWindow());
    }

    public static void setAndroidMStatusDarkMode(boolean dark, Window window) {
        // The light-status-bar flag exists from Android 6.0; below that, or with a null window,
        // nothing happens.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // A light status bar means dark icons, so dark = true sets the flag and false clears it,
        // keeping the other visibility flags.
        flags = dark ? (flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) : (flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        decor.setSystemUiVisibility(flags);
    }

    /** 依次试小米、魅族、Android 6.0 */
    public static void setStatusMode(boolean darkMode, Activity activity) {
        if (activity == null) {
            return;
        }
        // Each step runs only if the one before returned false; when MIUI or Flyme succeeds, the
        // platform flag is left alone.
        if (!setStatusBarDarkMode(darkMode, activity)) {
            if (!FlymeSetStatusBarLightMode(activity.getWindow(), darkMode)) {
                setAndroidMStatusDarkMode(darkMode, activity);
            }
        }
    }

    /** 华为 EMUI 版本，不是 EMUI 时为空串 */
    public static String getEmuiVersion() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // Calls SystemProperties.get(key, default) through reflection: a missing property
            // yields "", and any reflection failure is caught and also gives "".
            return (String) get.invoke(null, "ro.build.version.emui", "");
        } catch (Exception e) {
            return "";
        }
    }
}

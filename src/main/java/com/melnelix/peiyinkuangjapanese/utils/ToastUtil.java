/*
 * Shows toasts through one shared Toast field. Every show variant funnels into the private
 * showToast, which cancels the previous toast before making the next one, so rapid calls replace
 * each other rather than queue up. Overloads without a Context use the application from
 * Utils.getApp. Resource-id overloads resolve the string first.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.blankj.utilcode.util.Utils;

/**
 * 吐司提示
 */
public class ToastUtil {

    /** 通知权限是否打开（关闭时系统吐司可能不显示） */
    public static boolean isEnableToast;

    /**
     * This is the toast shown last. cancelCustomToast clears it, so a cancelled toast is not
     * cancelled a second time.
     */
    private static Toast toast;

    public static void show(Context context, CharSequence msg) {
        showToast(context, msg, Toast.LENGTH_SHORT, false);
    }

    public static void show(Context context, int resId) {
        // context must not be null here, because getString runs before showToast's null check.
        show(context, context.getString(resId));
    }

    public static void show(CharSequence msg) {
        show(Utils.getApp(), msg);
    }

    public static void showToast(CharSequence msg) {
        show(Utils.getApp(), msg);
    }

    public static void showToast(int resId) {
        show(Utils.getApp(), resId);
    }

    public static void showLongToast(CharSequence msg) {
        showLong(Utils.getApp(), msg);
    }

    public static void showLong(Context context, CharSequence msg) {
        showToast(context, msg, Toast.LENGTH_LONG, false);
    }

    public static void showLong(Context context, int resId) {
        showLong(context, context.getString(resId));
    }

    public static void showToastCenter(CharSequence msg) {
        showCenter(Utils.getApp(), msg);
    }

    public static void showCenter(Context context, CharSequence msg) {
        showToast(context, msg, Toast.LENGTH_SHORT, true);
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void cancelCustomToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    private static void showToast(Context context, CharSequence msg, int duration, boolean center) {
        // A null context or message shows nothing and leaves any current toast on screen.
        if (context == null || msg == null) {
            return;
        }
        cancelCustomToast();
        // The application context keeps the toast from holding a reference to an activity.
        toast = Toast.makeText(context.getApplicationContext(), msg, duration);
        if (center) {
            // Without centring, the toast uses the system's default position.
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}

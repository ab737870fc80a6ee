/*
 * Implements press-twice-to-exit. The first call sets isExit, shows a toast and clears the flag 2
 * seconds later on the main-thread handler. A second call within that window stops the audio play
 * services, kills a named process, drops pending handler work, cleans the video cache and finishes
 * all activities.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.ui.FM.service.FMPlayService;
import com.melnelix.peiyinkuangjapanese.ui.music.service.MusicPlayService;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.OkHttpUtils;

@SuppressLint("WrongConstant")
public class ReturnUtils {

    /**
     * The static flag is shared by every caller, so a press on one activity arms the exit for any
     * other.
     */
    public static boolean isExit;

    public static void exit(Activity activity) {

        Handler handler = OkHttpUtils.getInstance().getPostMainThread();
        if (!isExit) {
            // If the handler is null, the flag is never set, so the call does nothing at all.
            if (handler != null) {
                isExit = true;
                ToastUtil.show(activity, "再按一次退出程序");
                handler.postDelayed(() -> isExit = false, 2000);
            }
        } else {
            if (activity != null) {
                // 退出时 停止所有音频播放器
                MyApplication.getInstance().stopAllPlayServices(activity);
                activity.stopService(new Intent(activity, FMPlayService.class));
                activity.stopService(new Intent(activity, MusicPlayService.class));
            }

            GeneralUtils.killProcess("com.melnelix.peiyinkuangjapanese:h5web");

            if (handler != null) {
                // This also removes the pending two-second reset, which is why the flag is cleared
                // by hand just after.
                handler.removeCallbacksAndMessages(null);
            }
            isExit = false;

            //清除过期的视频缓存文件
            DataCleanManager.clearOutDateVideoCache();

            ToastUtil.cancelCustomToast();
            if (activity != null) {
                if (activity instanceof IndexActivity) {
                    ((IndexActivity) activity).beforeExit();
                }
                activity.finish();
            }
            // Runs even when activity is null, so all activities are still finished.
            MyApplication.getInstance().finishAllActivities();
        }

    }

}

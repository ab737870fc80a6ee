package com.telriro.commonlib.utils

import android.graphics.Color
import android.os.Build
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.a_2
import com.blankj.utilcode.util.d_2
import com.blankj.utilcode.util.f0_2
import com.telriro.commonlib.base.extension.showToastDialog

object MyPermissionUtils {
    private fun dialogForPermission(desc: String, openSettings: Boolean = false, callBack: () -> Unit) {
        // Without a current activity nothing is shown, so the callback passed here never runs.
        val activity = a_2.d() ?: return
        AlertDialog.Builder(activity).apply {
            setTitle("提示")
            setMessage(desc)
            setCancelable(false)
            setNegativeButton("取消") { dialog, _ ->
                dialog.dismiss()
            }
            setPositiveButton("确定") { dialog, _ ->
                dialog.dismiss()
                if (openSettings) {
                    d_2.k()
                } else {
                    callBack()
                }
            }
            show()
        }
    }

    @JvmStatic
    fun getCameraPermission(desc: String, callBack: (Boolean) -> Unit) {
        val permissions = i.a_2.a("CAMERA")
        getPermission(desc, permissions, callBack)
    }

    @JvmStatic
    fun getLocationPermission(desc: String, callBack: (Boolean) -> Unit) {
        val permissions = i.a_2.a("LOCATION")
        getPermission(desc, permissions, callBack)
    }

    @JvmStatic
    fun getMicrophonePermission(desc: String, callBack: (Boolean) -> Unit) {
        val permissions = i.a_2.a("MICROPHONE")
        getPermission(desc, permissions, callBack)
    }

    @JvmStatic
    fun getPermission(desc: String, permissions: Array<String>, callBack: (Boolean) -> Unit) {
        f0_2.y(*permissions).n { allGranted, _, deniedForever, _ ->
            if (allGranted) {
                callBack(true)
            } else {
                // A permanent denial reports false at once; the dialog then takes the openSettings
                // path, which skips the retry callback, so the caller hears only this false.
                if (deniedForever.isNotEmpty()) {
                    callBack(false)
                }
                // For an ordinary denial the caller gets no answer unless the retry is accepted;
                // cancelling leaves callBack uncalled.
                dialogForPermission(desc, deniedForever.isNotEmpty()) {
                    getPermissionAgain(desc, permissions) {
                        callBack(it)
                    }
                }
            }
        }.o { activity, _, shouldRequest ->
            activity.showToastDialog("权限申请告知", desc, "不同意", "同意", false, { dialog, _ ->
                dialog.dismiss()
                shouldRequest.a(true)
            }, { dialog, _ ->
                dialog.dismiss()
                shouldRequest.a(false)
            }, false)
        }.G {
            // statusBarColor and navigationBarColor exist only from API 21.
            if (Build.VERSION.SDK_INT >= 21) {
                it.window.statusBarColor = Color.TRANSPARENT
                it.window.navigationBarColor = Color.WHITE
            }
        }.A()
    }

    private fun getPermissionAgain(desc: String, permissions: Array<String>, callBack: (Boolean) -> Unit) {
        // The retry always reports its result once; its follow-up dialog has an empty callback, so
        // no third request is made.
        f0_2.y(*permissions).n { allGranted, _, deniedForever, _ ->
            callBack(allGranted)
            if (!allGranted) {
                dialogForPermission(desc, deniedForever.isNotEmpty()) { }
            }
        }.A()
    }

    @JvmStatic
    fun getStoragePermission(desc: String, callBack: (Boolean) -> Unit) {
        val permissions = i.a_2.a("STORAGE")
        getPermission(desc, permissions, callBack)
    }
}

/*
 * Requests Android runtime permission groups through utilcode's PermissionUtils and reports the
 * result to a Boolean callback. The camera, location, microphone and storage entry points turn a
 * group name into its permission array and hand it to getPermission. On denial, a non-cancelable
 * dialog on the top activity either opens the app's settings page, when some permission is denied
 * forever, or runs one more request through getPermissionAgain. A rationale dialog lets the user
 * continue or stop a repeated request, and the theme block styles the system bars of the request
 * screen.
 */
package com.telriro.commonlib.utils

import android.graphics.Color
import android.os.Build
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.PermissionUtils
import com.telriro.commonlib.base.extension.showToastDialog

object MyPermissionUtils {
    private fun dialogForPermission(desc: String, openSettings: Boolean = false, callBack: () -> Unit) {
        // With no top activity no dialog is shown, so neither the settings page nor the passed
        // callBack is reached.
        val activity = ActivityUtils.getTopActivity() ?: return
        AlertDialog.Builder(activity).apply {
            setTitle("提示")
            setMessage(desc)
            setCancelable(false)
            setNegativeButton("取消") { dialog, _ ->
                dialog.dismiss()
            }
            setPositiveButton("确定") { dialog, _ ->
                dialog.dismiss()
                // When openSettings is true, callBack is skipped and the user must grant the
                // permission from the settings screen instead.
                if (openSettings) {
                    AppUtils.launchAppDetailsSettings()
                } else {
                    callBack()
                }
            }
            show()
        }
    }

    @JvmStatic
    fun getCameraPermission(desc: String, callBack: (Boolean) -> Unit) {
        val permissions = PermissionConstants.getPermissions("CAMERA")
        getPermission(desc, permissions, callBack)
    }

    @JvmStatic
    fun getLocationPermission(desc: String, callBack: (Boolean) -> Unit) {
        val permissions = PermissionConstants.getPermissions("LOCATION")
        getPermission(desc, permissions, callBack)
    }

    @JvmStatic
    fun getMicrophonePermission(desc: String, callBack: (Boolean) -> Unit) {
        val permissions = PermissionConstants.getPermissions("MICROPHONE")
        getPermission(desc, permissions, callBack)
    }

    @JvmStatic
    fun getPermission(desc: String, permissions: Array<String>, callBack: (Boolean) -> Unit) {
        PermissionUtils.permission(*permissions).callback { allGranted, _, deniedForever, _ ->
            if (allGranted) {
                callBack(true)
            } else {
                // A permission denied forever cannot be requested again, so false is reported at
                // once before the settings dialog appears; for an ordinary denial the result comes
                // only from the retry.
                if (deniedForever.isNotEmpty()) {
                    callBack(false)
                }
                dialogForPermission(desc, deniedForever.isNotEmpty()) {
                    getPermissionAgain(desc, permissions) {
                        callBack(it)
                    }
                }
            }
        }.rationale { activity, shouldRequest ->
            activity.showToastDialog("权限申请告知", desc, "不同意", "同意", false, { dialog, _ ->
                dialog.dismiss()
                // Passing true lets the system permission request go ahead.
                shouldRequest.again(true)
            }, { dialog, _ ->
                dialog.dismiss()
                // Passing false stops the request.
                shouldRequest.again(false)
            }, false)
        }.theme {
            // The bar color setters exist only from API 21.
            if (Build.VERSION.SDK_INT >= 21) {
                it.window.statusBarColor = Color.TRANSPARENT
                it.window.navigationBarColor = Color.WHITE
            }
        }.request()
    }

    private fun getPermissionAgain(desc: String, permissions: Array<String>, callBack: (Boolean) -> Unit) {
        PermissionUtils.permission(*permissions).callback { allGranted, _, deniedForever, _ ->
            callBack(allGranted)
            // The dialog's confirm button is passed an empty callback, so this retry is the last
            // one; confirm only opens settings when something is denied forever.
            if (!allGranted) {
                dialogForPermission(desc, deniedForever.isNotEmpty()) { }
            }
        }.request()
    }

    @JvmStatic
    fun getStoragePermission(desc: String, callBack: (Boolean) -> Unit) {
        val permissions = PermissionConstants.getPermissions("STORAGE")
        getPermission(desc, permissions, callBack)
    }
}

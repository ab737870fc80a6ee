/*
 * Runs an in-app update: it shows a tips dialog, reuses an already downloaded APK when its version
 * and MD5 fit, and otherwise downloads it with progress shown in the dialog before handing it to
 * the installer. checkUpdateType opens the dialog, and the dialog's confirm click runs
 * isToInstall, which either installs or goes through showDownloadDialog into downloadApk. The
 * dialog and requestCall are shared state, and every callback clears requestCall when its download
 * ends.
 */
package com.telriro.commonlib.utils

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.AppUtils
import com.telriro.commonlib.base.bean.AppUpdateInfo
import com.telriro.commonlib.utils.okhttp.OkHttpUtils
import com.telriro.commonlib.utils.okhttp.callback.MyFileCallBack
import com.telriro.commonlib.utils.okhttp.request.RequestCall
import com.telriro.commonlib.view.dialog.AppUpdateTipsDialog

import java.io.File

import okhttp3.Call

/**
 * mContext supplies the fragment manager for the dialog; updateInfo supplies the URL, expected
 * MD5, target version, type and text.
 */
class UpdateManager(private var mContext: AppCompatActivity, private var updateInfo: AppUpdateInfo) {

    private var dialog: AppUpdateTipsDialog? = null
    /**
     * Non-null only while a download is in flight.
     */
    private var requestCall: RequestCall? = null

    /**
     * 下载apk
     */
    private fun downloadApk() {
        // Skips the call while a download is running, so repeated clicks never start a second one.
        if (requestCall == null) {
            LogUtils.i("downloadurl:${updateInfo.path}")
            requestCall = OkHttpUtils.downLoadFile(updateInfo.path, saveFileName, object : MyFileCallBack() {
                override fun inProgress(progress: Float, total: Long, current: Long, id: Int) {
                    // A fraction becomes a percent, truncated: 0.429 shows 42.
                    dialog?.setProgressBar((progress * 100).toInt())
                }

                override fun onCancel(call: Call, id: Int) {
                    // Clears the request and removes the partial file so the next attempt
                    // downloads again.
                    requestCall = null
                    File(saveFileName).apply {
                        if (this.exists()) {
                            this.delete()
                        }
                    }
                }

                override fun onError(call: Call, e: Exception, id: Int) {
                    requestCall = null
                    super.onError(call, e, id)
                    LogUtils.e(e.toString())
                    ToastUtils.showShort("下载失败，请重试~")
                    dialog?.dismiss()
                }

                override fun onResponse(file: File, id: Int) {
                    requestCall = null
                    // A hash mismatch deletes the file so isToInstall will not reuse it later.
                    if (MD5Util.md5(file) == updateInfo.md5) {
                        installApk()
                    } else {
                        if (file.exists()) {
                            file.delete()
                        }
                        ToastUtils.showShort("下载失败，请重试~")
                        dialog?.dismiss()
                    }
                }
            })
        }
    }

    /**
     * 安装apk
     */
    private fun installApk() {
        val file = File(saveFileName)
        if (!file.exists()) {
            return
        }
        AppUtils.installApp(file)
    }


    /**
     * 判断是否安装
     */
    private fun isToInstall() {
        // With target 20 and local 20, a cached APK at 19 is deleted and downloaded again. At 20
        // or 21 it is installed only if its MD5 matches. Unreadable info counts as version 0.
        val file = File(saveFileName)
        if (file.exists()) {
            try {
                var fileInfo = AppUtils.getApkInfo(file)
                val apkVersion = fileInfo?.versionCode ?: 0
                if (apkVersion < updateInfo.version) {
                    file.delete()
                    showDownloadDialog()
                } else {
                    val localVersion = AppUtils.getAppVersionCode()
                    if (apkVersion > localVersion) {
                        if (MD5Util.md5(file) == updateInfo.md5) {
                            installApk()
                        } else {
                            file.delete()
                            showDownloadDialog()
                        }
                    } else if (apkVersion == localVersion) {
                        if (MD5Util.md5(file) == updateInfo.md5) {
                            installApk()
                        } else {
                            file.delete()
                            showDownloadDialog()
                        }
                    } else {
                        file.delete()
                        showDownloadDialog()
                    }
                }
            } catch (e: Exception) {
                file.delete()
                showDownloadDialog()
            }
        } else {
            showDownloadDialog()
        }
    }

    /**
     * 显示升级提示对话框
     */
    private fun showAppUpdateDialog(forceUpdate: Boolean) {
        // Created once, so listeners are attached a single time and later calls show the same
        // instance.
        if (dialog == null) {
            dialog = AppUpdateTipsDialog.getInstance(forceUpdate, "", updateInfo.content.orEmpty())
            dialog?.setClickListener {
                isToInstall()
            }
            dialog?.setNoListener {
                dialog?.dismiss()
            }
            dialog?.setCancelListener {
                dialog?.dismiss()
                // Cancels the current download; nothing happens when none is running.
                requestCall?.cancel()
            }
            dialog?.setbgDownloadListener {
                // Hides the dialog only, and the download keeps running.
                dialog?.dismiss()
            }
        }

        dialog?.show(mContext.supportFragmentManager, "updateDialog")
    }

    /**
     * 显示进度条
     */
    private fun showDownloadDialog() {
        // Switches the dialog to progress view before starting. The download still starts when the
        // dialog is null.
        dialog?.showDownload()
        downloadApk()
    }

    /**
     * 检查是否更新
     */
    fun checkUpdateType() {
        // Type 1 gives an optional update; any other value forces it.
        if (updateInfo.type == 1) {
            showAppUpdateDialog(false)
        } else {
            showAppUpdateDialog(true)
        }
    }


    companion object {
        /**
         * One fixed path shared by download, cache check and install.
         */
        private val saveFileName = PathConstants.APK_FILE_PATH//apk存储位置
    }


}

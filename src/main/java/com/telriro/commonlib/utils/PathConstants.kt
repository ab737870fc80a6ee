/*
 * Derives app file paths from the external app-data directory, or the internal one if that is
 * empty.
 */
package com.telriro.commonlib.utils

import com.blankj.utilcode.util.PathUtils

object PathConstants {
    var APP_PATH = PathUtils.getExternalAppDataPath().ifEmpty { PathUtils.getInternalAppDataPath() }
    @JvmField
    var TEMP_PATH = "${APP_PATH}/temp/"
    val APK_FILE_PATH = "$APP_PATH/sakura.apk"
}

package com.telriro.commonlib.utils

import com.blankj.utilcode.util.e0_2

object PathConstants {
    var APP_PATH = e0_2.c().ifEmpty { e0_2.i() }
    @JvmField
    var TEMP_PATH = "${APP_PATH}/temp/"
    val APK_FILE_PATH = "$APP_PATH/sakura.apk"
}

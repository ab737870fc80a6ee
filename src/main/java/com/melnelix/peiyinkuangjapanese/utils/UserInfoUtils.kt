/*
 * Provides the user token by delegating to SettingUtil.getUserToken.
 */
package com.melnelix.peiyinkuangjapanese.utils

/**
 * 获取用户信息工具类
 */
object UserInfoUtils {


    fun token(): String {
        return SettingUtil.getUserToken()

    }


}

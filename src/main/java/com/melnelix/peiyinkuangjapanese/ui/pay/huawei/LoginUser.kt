package com.melnelix.peiyinkuangjapanese.ui.pay.huawei

/**
 * 华为帐号: the signed-in account's ids, name and photo.
 */
class LoginUser {
    var unionId: String? = null
    var displayName: String? = null
    var openId: String? = null
    var photoUri: String? = null
}

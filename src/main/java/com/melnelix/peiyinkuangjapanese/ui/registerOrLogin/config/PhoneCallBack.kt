/*
 * Callbacks PhoneHelper uses to report the token, SDK availability and loading-dialog state.
 */
package com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.config

interface PhoneCallBack {
    fun returnToken(token : String?)
    fun isCanSdkAvailable(isAvailable : Boolean)
    fun showDialog(isShow : Boolean, message : String? = null)
}

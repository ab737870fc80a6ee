package com.melnelix.peiyinkuangjapanese.registerOrLogin.config

 /**
  * returnToken receives null when initiateAuth finds the SDK unavailable.
  */
 interface PhoneCallBack {
    //弹窗
    fun showDialog(isShowDialog: Boolean, msg: String? = null)
    //返回值
    fun returnToken(token: String?)
    //错误回调  如果sdk不可以 会立即调用此方法 isAvailable 为 true为SDK 可用 false为sdk不可用，
    fun isCanSdkAvailable(isAvailable :Boolean)
}

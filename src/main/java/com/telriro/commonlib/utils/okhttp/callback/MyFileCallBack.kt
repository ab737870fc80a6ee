/*
 * Lets this package's code name the app's MyFileCallBack type.
 */
package com.telriro.commonlib.utils.okhttp.callback

typealias MyFileCallBack = com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.MyFileCallBack

/*
 * Lets this package's code name the app's RequestCall type.
 */
package com.telriro.commonlib.utils.okhttp.request

typealias RequestCall = com.melnelix.peiyinkuangjapanese.utils.okhttp.request.RequestCall

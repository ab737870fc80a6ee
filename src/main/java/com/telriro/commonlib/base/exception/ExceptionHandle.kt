/*
 * Singleton that turns a request failure into a user message and an error code. It stores both in
 * shared fields, which the latest handleException call overwrites. The alias functions either
 * return that stored code or delegate to handleException.
 */
package com.telriro.commonlib.base.exception

import com.google.gson.JsonParseException
import org.json.JSONException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException

/**
 * des:请求异常处理：由异常得出提示文字，并记下错误码
 */
object ExceptionHandle {

    /** 默认错误码 */
    @JvmField
    val defaultErrorCode = ErrorStatus.UNKNOWN_ERROR

    /** 最近一次 handleException 得出的错误码 */
    @get:JvmName("errorCodeValue")
    var errorCode = ErrorStatus.UNKNOWN_ERROR

    /**
     * Holds the default message until the first handleException call.
     */
    var errorMsg = "请求失败，请稍后重试"

    fun handleException(e: Throwable): String {
        e.printStackTrace()
        // The first matching branch wins; any other throwable counts as unknown.
        when (e) {
            is SocketTimeoutException, is ConnectException, is UnknownHostException -> {
                errorMsg = "网络连接异常"
                errorCode = ErrorStatus.NETWORK_ERROR
            }
            is JsonParseException, is JSONException, is ParseException -> {
                errorMsg = "数据解析异常"
                errorCode = ErrorStatus.SERVER_ERROR
            }
            is ApiException -> {
                // A null message becomes the text "null" through toString.
                errorMsg = e.message.toString()
                errorCode = ErrorStatus.SERVER_ERROR
            }
            is IllegalArgumentException -> {
                errorMsg = "参数错误"
                errorCode = ErrorStatus.SERVER_ERROR
            }
            else -> {
                errorMsg = "未知错误，可能抛锚了吧~"
                errorCode = ErrorStatus.UNKNOWN_ERROR
            }
        }
        return errorMsg
    }

    // 同一处理的其他调用名称
    val helper: ExceptionHandle get() = this

    /**
     * This function has the JVM name getErrorCode, which is why the errorCode property's getter is
     * renamed errorCodeValue.
     */
    fun getErrorCode() = errorCode

    fun errorCode() = errorCode

    fun code() = errorCode

    fun getCode() = errorCode

    fun defaultErrorTitle() = defaultErrorCode

    fun message(e: Throwable) = handleException(e)

    fun getMessage(e: Throwable) = handleException(e)

    fun errorMessage(e: Throwable) = handleException(e)

    fun getErrorMessage(e: Throwable) = handleException(e)
}

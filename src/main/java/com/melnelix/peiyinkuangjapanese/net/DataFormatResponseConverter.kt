/*
 * Reads a response body as text and builds a DataFormatUtil from it. AESUtil decrypts the text
 * first unless it already looks like a JSON object.
 */
package com.melnelix.peiyinkuangjapanese.net

import com.blankj.utilcode.util.LogUtils
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.utils.AESUtil
import okhttp3.ResponseBody
import retrofit2.Converter

/**
 * 统一解密数据
 */
internal class DataFormatResponseConverter<T> : Converter<ResponseBody, T> {
    override fun convert(value: ResponseBody): T {
        // string() consumes the whole body, which can be read only once.
        val string = value.string()
        // Only a leading '{' counts as plain text; an empty body, or one starting with '[' or
        // whitespace, goes to the decrypt branch.
        return if (string.startsWith("{")) {//未加密
            LogUtils.i("获取的数据:$string")
            // The unchecked cast holds because the factory creates this converter only for
            // DataFormatUtil.
            DataFormatUtil(string) as T
        } else {//加密的数据
            val aesDecode = AESUtil.aesDecode(string)
            LogUtils.i("获取的数据:$aesDecode")
            DataFormatUtil(aesDecode) as T
        }
    }
}

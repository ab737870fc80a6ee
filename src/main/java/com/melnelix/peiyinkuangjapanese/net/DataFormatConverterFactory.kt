/*
 * Plugs DataFormatResponseConverter into Retrofit for responses declared as DataFormatUtil, which
 * covers every ApiService method.
 */
package com.melnelix.peiyinkuangjapanese.net

import com.zenbemex.dataprotocol.DataFormatUtil
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * 请求返回数据转换工厂
 */
class DataFormatConverterFactory : Converter.Factory() {
    /**
     * Returning null for any other type lets Retrofit move on to the next registered factory: the
     * scalars converter, then Gson.
     */
    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
        if (type == DataFormatUtil::class.java)
            return DataFormatResponseConverter<DataFormatUtil>()
        return null
    }

    companion object {
        fun create() = DataFormatConverterFactory()
    }
}

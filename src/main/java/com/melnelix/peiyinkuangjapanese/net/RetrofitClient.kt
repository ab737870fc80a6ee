/*
 * Holds the single ApiService instance. On first access it builds an OkHttp client with body
 * logging, a disk cache and timeouts. It then builds a Retrofit that converts responses through
 * DataFormatConverterFactory and wraps calls as RxJava2 Observables.
 */
package com.melnelix.peiyinkuangjapanese.net

import com.blankj.utilcode.util.LogUtils
import com.melnelix.peiyinkuangjapanese.base.MyApplication
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.Retrofit

/**
 * 网络接口工具
 */
object RetrofitClient {

    /**
     * The synchronized lazy builds everything once even if several threads ask at the same time.
     * MyApplication's context must be ready by then, because the cache directory comes from it.
     */
    val service : ApiService by lazy (LazyThreadSafetyMode.SYNCHRONIZED){
        buildRetrofit().create(ApiService::class.java)
    }

    private fun createClient(): OkHttpClient {
        // BODY level logs the headers and full bodies of every request and response. These are the
        // raw bodies, which are still encrypted, because interceptors run before the converter.
        val logging = HttpLoggingInterceptor { msg ->
            logHttpMessage(msg)
        }.setLevel(HttpLoggingInterceptor.Level.BODY)
        val cacheFile = File(MyApplication.getAppContext().cacheDir, "cache")
        // 1024 * 1024 * 50 = 52,428,800 bytes, stored under cacheDir/cache.
        val cache = Cache(cacheFile, 1024 * 1024 * 50) //50Mb 缓存的大小
        return OkHttpClient.Builder()
            .addInterceptor(logging)
            .cache(cache)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    private fun logHttpMessage(msg: String?) {
        LogUtils.iTag("[httpLog]", msg)
    }

    /**
     * Order matters: Retrofit asks each converter factory in turn, and Gson accepts any type, so
     * it must stay last or it would take DataFormatUtil responses.
     */
    private fun buildRetrofit(): Retrofit = Retrofit.Builder()
        .baseUrl("https://api.example/api/app/")
        .client(createClient())
        .addConverterFactory(DataFormatConverterFactory.create())
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    /**
     * Returns the same lazily built instance as service.
     */
    fun getHttpService() = service
}

/*
 * Collects general helpers: a class-name tag, locale-aware string comparison, dimension lookups
 * with fallbacks, dp-to-px conversion, form-body building, loose typed reads from untyped maps,
 * main-thread dispatch and MD5/SHA-1 hex digests. The two UI-thread functions share one
 * main-looper Handler held in a private object. Hashing runs md5 or sha1 through encrypt and then
 * bytes2Hex. getV converts a map value to the type of its default and returns that default
 * whenever the key is missing or conversion fails.
 */
package com.telriro.commonlib.base.extension

import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import androidx.annotation.DimenRes
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import okhttp3.FormBody
import java.io.InputStream
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.concurrent.TimeUnit

fun <T : Any> T.TAG(): String? {
    // Returns null for anonymous classes, which have no simple name.
    return this::class.simpleName
}

fun String.equalsIgnoreCase(other: String): Boolean {
    // Both sides are lowercased with the default locale before comparing.
    return this.lowercase(Locale.getDefault())
        .contentEquals(other.lowercase(Locale.getDefault()))
}

fun Context.getDimens(@DimenRes id: Int): Float {
    return try {
        this.resources.getDimension(id)
    } catch (e:Exception){
        // Falls back to 15 px when the lookup throws, for example on an unknown id.
        15f
    }
}

fun Context.getDimensPx(@DimenRes id: Int): Int {
    return try {
        this.resources.getDimensionPixelSize(id)
    } catch (e:Exception){
        // Falls back to 10 dp converted to px.
        10.getDp()
    }
}

/**
 * dp转px
 */
fun Number.getDp(): Int {
    // Uses the system display metrics, not this context's; with density 2.75, 10 gives 27.5 + 0.5
    // = 28.
    val density = Resources.getSystem().displayMetrics.density
    return (this.toFloat() * density + 0.5f).toInt() //四舍五入
}

@JvmName("getDpOf")
fun getDp(value: Number): Int = value.getDp()

@get:JvmName("dp")
val Number.dp: Int
    get() = getDp()

/**
 * 通过String数据生成FormBody用于请求
 */
fun String.getFormBody(): FormBody {
    val builder = FormBody.Builder()
    // The whole string is sent as a single form field named "json".
    builder.add("json", this)
    LogUtils.i("请求的数据:" + this)
    return builder.build()
}

fun Map<*,*>.getList(key: String): List<Map<String,Any>>? {
    return try {
        if (this.containsKey(key)){
            // The element type is unchecked; a value that is not a list throws, and the catch
            // turns that into null.
            this[key] as MutableList<Map<String,Any>>
        } else
            null
    } catch (e:Exception){
        null
    }
}

fun <T : Any> Map<*,*>.getV(key: String, def: T): T {
    return try {
        when(def){
            is String->{
                // Any stored value is turned into text with toString.
                val str = this[key]?.toString()?:def
                str as T
            }
            is Int->{
                (if (this[key]!=null){
                    // Parsed through Float so "3.7" gives 3; text that is not numeric throws and
                    // yields def.
                    this[key]?.toString()?.toFloat()?.toInt()
                }else
                    (def as Number).toInt()) as T
            }
            is Long->{
                (if (this[key]!=null){
                    // Parsed directly as Long, so "3.7" throws and yields def.
                    this[key]?.toString()?.toLong()
                }else
                    (def as Number).toLong()) as T
            }
            is Boolean->{
                (if(this[key]!=null) this[key].toString().toBoolean() else
                    def) as T
            }
            is Float->{
                (if(this[key]!=null) this[key].toString().toFloat() else
                    (def as Number).toFloat()) as T
            }
            else->{
                // Other default types are matched by runtime simple class name; a missing key
                // returns def.
                val givenType = this[key]?.javaClass?.simpleName?:return def
                val exceptType = def.javaClass.simpleName
                if (givenType == exceptType){
                    this[key] as T
                } else{
                    val str = this[key]?.toString()?:return def
                    // Without an exact type match, a Boolean on either side always yields def.
                    if (givenType!="Boolean" && exceptType=="Boolean"){
                        return def
                    } else if (givenType=="Boolean"){
                        return def
                    }
                    when(exceptType){
                        "String"->{
                            str as T
                        }
                        "Integer"->{
                            str.toFloat().toInt() as T
                        }
                        "Float"->{
                            str.toFloat() as T
                        }
                        "Boolean"->{
                            str.toBoolean() as T
                        }
                        "Double"->{
                            // A stored Int 5 becomes "5" and then 5.0.
                            str.toDouble() as T
                        }
                        else->{
                            // Unknown types are returned through an unchecked cast.
                            this[key] as T
                        }
                    }

                }
            }
        }
    }
    catch (e:Exception){
        // Every conversion failure is logged and def returned.
        LogUtils.e("getVException" + e.toString())
        def
    }
}

@JvmName("getVOf")
fun <T : Any> getV(map: Map<*, *>, key: String, def: T): T = map.getV(key, def)

/**
 * The receiver must be a HashMap at runtime or the cast throws.
 */
inline fun Map<String,Any>.put(key: String, value: Any) {
    (this as HashMap<String,Any>)[key] = value
}

fun String.isNumeric(): Boolean {
    // Requires at least one ASCII digit; signs, decimal points and the empty string fail.
    return matches(Regex("^[0-9]+$"))
}

fun InputStream.readTextAndClose(charset: Charset = Charsets.UTF_8): String {
    // use closes the reader, and with it the stream, even when reading throws.
    return this.bufferedReader(charset).use { it.readText() }
}

fun runOnUiThread(action: () -> Unit) {
    // Runs inline on the main thread; from any other thread the action is queued and runs later.
    if (ContextHandler.mainThread === Thread.currentThread()) {
        action()
    } else {
        ContextHandler.handler.post {
            action()
        }
    }
}

fun runDelayedOnUiThread(delay: Long, timeUnit: TimeUnit = TimeUnit.MILLISECONDS, action: () -> Unit) {
    // Always posts, even from the main thread, with the delay converted to milliseconds.
    ContextHandler.handler.postDelayed({ action() }, timeUnit.toMillis(delay))
}

private object ContextHandler {
    val handler = Handler(Looper.getMainLooper())
    val mainThread: Thread = Looper.getMainLooper().thread
}

private fun encrypt(s: String?, encryptType: String): String {
    // Null or empty input returns "", as does an unsupported algorithm.
    if (s.isNullOrEmpty()) return ""
    try {
        val messageDigest: MessageDigest = MessageDigest.getInstance(encryptType)
        return bytes2Hex(messageDigest.digest(s.toByteArray(Charsets.UTF_8)))
    } catch (e: NoSuchAlgorithmException) {
    }

    return ""
}

private fun bytes2Hex(bytes: ByteArray): String {
    var des = ""
    var tmp: String
    for (i in bytes.indices) {
        // Masking with 255 gives the unsigned byte: -1 becomes "ff", and 10 becomes "a", padded to
        // "0a".
        tmp = Integer.toHexString(bytes[i].toInt() and 255)
        if (tmp.length == 1) {
            des += "0"
        }
        des += tmp
    }
    return des
}
/**
 * Generic type arguments of T are erased, so a List target loses its element type.
 */
inline fun <reified T> Gson.fromJson(json: String): T = fromJson(json, T::class.java)

fun String.md5(): String {
    // Gives 32 lowercase hex characters.
    return encrypt(this, "MD5")
}

fun String.sha1(): String {
    // Gives 40 lowercase hex characters.
    return encrypt(this, "SHA-1")
}

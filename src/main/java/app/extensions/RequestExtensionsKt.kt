/*
 * Packs a DataFormatUtil payload into an encrypted, signed form body and reads typed values back
 * from loosely typed maps and responses. It also converts dp to px, posts delayed work to the main
 * thread, sets paging state and styles toasts. Callers fill the payload with inPojo, optionally
 * through addToken, before calling toFormBody, because toFormBody serializes the payload at that
 * moment.
 */
package app.extensions

import android.content.res.Resources
import android.view.Gravity

import cheung.aescheck.Check

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.just.agentweb.R
import com.telriro.commonlib.utils.MD5Util
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.utils.AESUtil
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil

import java.util.concurrent.TimeUnit

import okhttp3.FormBody

fun DataFormatUtil.toFormBody(
    receipt: String? = null
): FormBody {
    // This mutates the receiver, so the timestamp is part of the same JSON string that gets both
    // encrypted and signed.
    inPojo("currentTime", System.currentTimeMillis())
    // The "json" and "sign" fields both come from this one snapshot, so fields added after this
    // line are in neither.
    val encryptData = toJson()
    LogUtils.i("请求的数据:$encryptData")
    val formBody: FormBody = FormBody.Builder()
        .add("json", AESUtil.aesEncode(encryptData))
        .add("sign", MD5Util.getSign(encryptData, Check.getKey())).let {
            // A null or empty receipt leaves the field out, so the form has two fields, or three
            // with a receipt.
            if (receipt.isNullOrEmpty())
                it.build()
            else it.add("receipt", receipt).build()
        }
    return formBody
}

fun Number.dpToPx(): Int {
    val density = Resources.getSystem().displayMetrics.density
    // Adding 0.5 before truncating rounds positive values half up. For example, 10 dp at density
    // 2.75 gives 27.5 + 0.5 = 28.0, which becomes 28.
    return (this.toFloat() * density + 0.5f).toInt()
}

@JvmName("dpToPxOf")
fun dpToPx(value: Number): Int = value.dpToPx()

@Suppress("UNCHECKED_CAST")
fun <T : Any> Map<*, *>.getTypedValue(key: String, def: T): T {
    try {
        // Primitive defaults go through toString, so numbers stored as strings also convert. A
        // missing key yields def, and a parse failure goes to the catch and also yields def.
        if (def is String) {
            return (get(key)?.toString() ?: def) as T
        }
        if (def is Int) {
            // Parsing through Float accepts decimals, so "3.7" gives 3, while "abc" throws and
            // falls back to def.
            return (get(key)?.toString()?.toFloat()?.toInt() ?: def.toInt()) as T
        }
        if (def is Long) {
            return (get(key)?.toString()?.toLong() ?: def.toLong()) as T
        }
        if (def is Boolean) {
            // toBoolean is true only for "true" in any case, so a present value like "1" gives
            // false, not def.
            return (get(key)?.toString()?.toBoolean() ?: def) as T
        }
        if (def is Float) {
            return (get(key)?.toString()?.toFloat() ?: def.toFloat()) as T
        }
        // Other default types are matched by simple class name, and equal names return the stored
        // object as-is.
        val valueType = get(key)?.javaClass?.simpleName
        valueType ?: return def
        val defaultType = def.javaClass.simpleName
        if (valueType == defaultType) {
            return get(key) as T
        }
        val value = get(key)?.toString() ?: return def
        if (valueType != "Boolean" && defaultType == "Boolean") {
            return def
        }
        // A stored Boolean is never converted to another type; for example, true with a default of
        // 0.0 returns the default.
        if (valueType == "Boolean") {
            return def
        }
        // "2" with a Double default gives 2.0. In the else branch the cast is unchecked, so a
        // mismatched value is not caught here.
        return when (defaultType) {
            "String" -> value as T
            "Integer" -> value.toFloat().toInt() as T
            "Float" -> value.toFloat() as T
            "Boolean" -> value.toBoolean() as T
            "Double" -> value.toDouble() as T
            else -> get(key) as T
        }
    } catch (e: Exception) {
        LogUtils.e("getVException$e")
    }
    return def
}

@JvmName("getTypedValueOf")
fun <T : Any> getTypedValue(map: Map<*, *>, key: String, def: T): T = map.getTypedValue(key, def)

fun <T : Any> Map<*, *>.getType(key: String, def: T): T = getTypedValue(key, def)

fun <T : Any> Map<*, *>.typedValue(key: String, def: T): T = getTypedValue(key, def)

/**
 * Without a stored token, the request carries no "token" field at all, rather than an empty one.
 */
fun DataFormatUtil.addToken() {
    SettingUtil.getUserToken().let {
        if (it.isNotEmpty()) {
            inPojo("token", it)
        }
    }
}

@Suppress("UNCHECKED_CAST")
fun DataFormatUtil.getOutList(): List<HashMap<String, Any?>> {
    // A null list becomes empty. The element types are not verified by this cast.
    return try {
        (outList() ?: arrayListOf<Any>()) as MutableList<HashMap<String, Any?>>
    } catch (e: Exception) {
        arrayListOf()
    }
}

fun DataFormatUtil.getPojoString(key: String, default: String = ""): String {
    return outPojoWithDef(key, default)
}

/**
 * The receiver must really be a HashMap; any other Map implementation throws ClassCastException
 * here.
 */
fun Map<String, Any>.putValue(key: String, value: Any) {
    (this as HashMap<String, Any>).put(key, value)
}

/**
 * 在主线程延迟执行[action]
 */
fun postDelayed3(delayTime: Long, timeUnit: TimeUnit = TimeUnit.MILLISECONDS, action: () -> Unit) {
    // The delay is converted to milliseconds, so postDelayed3(2, TimeUnit.SECONDS) waits 2000 ms.
    // The action runs on the main looper from any calling thread.
    MainThreadHandler.handler.postDelayed(
        { action() }, timeUnit.toMillis(delayTime)
    )
}

fun SmartRefreshLayout.setLoadMoreState(updateCount: Int, defaultPageSize : Int = 20) {
    // A short page marks the last page: 12 items with the default 20 sets no-more-data, while
    // exactly 20 keeps load-more enabled.
    if (updateCount < defaultPageSize) {
        setNoMoreData(true)
    } else {
        setEnableLoadMore(true)
        setEnableAutoLoadMore(true)
    }
}

/**
 * 对Toast类进行自定义
 */
fun ToastUtils.showToast(toastText: String) {
    // The style is set on the receiver before show, so it applies to this toast: a centered,
    // long-duration toast.
    setBgColor(GeneralUtils.getColors(com.telriro.commonlib.R.color.transparent_black))
        .setTextColor(GeneralUtils.getColors(R.color.white))
        .setDurationIsLong(true)
        .setGravity(Gravity.CENTER, 0, 0)
        .show(toastText)
}

@JvmName("showToastOf")
fun showToast(toastUtils: ToastUtils, toastText: String) = toastUtils.showToast(toastText)

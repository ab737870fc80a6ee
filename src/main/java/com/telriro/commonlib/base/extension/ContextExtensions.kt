/*
 * Provides extension helpers on Context and Activity for showing toasts, launching an activity
 * with an optional bundle, changing window alpha and the translucent-status flag, hiding the soft
 * keyboard, showing a two-button dialog and formatting byte counts. Most helpers are independent,
 * but the untitled showToastDialog delegates to the full overload with fixed defaults.
 */
package com.telriro.commonlib.base.extension

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.telriro.commonlib.view.dialog.DoubleChoiceDialog
import kotlin.math.roundToLong

fun Context.toast(message: CharSequence) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun Context.startActivity(targetActivityClass: Class<*>, bundle: Bundle?) {
    val intent = Intent(this, targetActivityClass)
    // The bundle is stored under the key "data", so the target activity must read it with that
    // key; a null bundle adds no extra.
    bundle?.let { intent.putExtra("data", bundle) }
    startActivity(intent)
}

/**
 * 设置窗口透明度
 */
fun Context.setBackgroundAlpha(alpha: Float) {
    (this as? Activity)?.let {
        // Reassigning window.attributes is what applies the new alpha; a Context that is not an
        // Activity is ignored without error.
        val lp = it.window.attributes
        lp.alpha = alpha
        it.window.attributes = lp
    }
}

@SuppressLint("ObsoleteSdkInt")
fun Activity.setTranslucentStatus(on: Boolean) {
    // Below API 19 nothing changes.
    if (Build.VERSION.SDK_INT >= 19) {
        val win = this.window
        val winParams = win.attributes
        val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        if (on) {
            winParams.flags = winParams.flags or bits
        } else {
            // Clears only the translucent-status bit and keeps every other window flag.
            winParams.flags = winParams.flags and bits.inv()
        }
        win.attributes = winParams
    }
}

inline fun Activity.hideKeyboard(): Boolean {
    val v = currentFocus
    if (v != null) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Returns the manager's own result; false is returned without a call when no view has
        // focus.
        return imm.hideSoftInputFromWindow(
            v.windowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
    }
    return false
}

/**
 * 多类型弹窗
 */
fun Context.showToastDialog(title: String? = null, message: String?, btnLeft: String?, btnRight: String?, showCancle: Boolean = false, listener: DialogInterface.OnClickListener?, listenerBottom: DialogInterface.OnClickListener? = null
                            , cancleable:Boolean = true,view: View?=null
) {
    val builder = DoubleChoiceDialog.Builder(this)
    builder.setTitle(title)
    builder.setMessage(message)
    builder.setLeftOk(showCancle)
    builder.setIsCancelable(cancleable)
    builder.setExtendView(view)
    // When showCancle is true, the negative button gets btnRight and listener as given, even if
    // null; otherwise it gets btnLeft and listenerBottom, and a null listenerBottom falls back to
    // a plain dismiss.
    builder.setNegativeButton(if (showCancle) btnRight else btnLeft, if (showCancle) listener else listenerBottom
            ?: DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
    // Mirror of the negative button: btnRight with listener when showCancle is false, btnLeft with
    // listenerBottom when true.
    builder.setPositiveButton(if (!showCancle) btnRight else btnLeft, if (showCancle) listenerBottom else listener)
    builder.create().show()
}

/**
 * 无标题的弹窗
 */
fun Context.showToastDialog(message: String?, btnLeft: String?, btnRight: String?, listener: DialogInterface.OnClickListener?, cancleable: Boolean = true, view: View? = null) {
    // No title, showCancle false and no bottom listener.
    showToastDialog(null, message, btnLeft, btnRight, false, listener, null, cancleable, view)
}

/**
 * 转换文件大小
 * @param size (Bytes)
 */
fun Context.dataFormat(size: Long): String {
    // Integer division truncates to whole KB, so 1500 bytes gives 1 KB.
    val normalSize = (size / 1024).toInt()
    /* 若小于512KB直接返回 */
    return if (normalSize < 512) {
        "$normalSize KB"
    }
    else  {
        // Rounded to two decimals, e.g. 600 KB gives 0.5859375, then 58.59375 rounds to 59, shown
        // as "0.59 MB".
        val normalSizeMB: Double = normalSize / 1024.0
        ((normalSizeMB * 100).roundToLong() / 100.0).toString() + " MB"
    }
}

/*
 * Provides Context and Activity helpers for resource lookup with fallback values, login gating,
 * window appearance, and a two-button choice dialog. checkLogin and showLoginExpired both open
 * LoginActivity and differ only in the toast text and the second intent flag. The leftOk flag in
 * showDoubleChoiceDialog decides which text and which callback land on the negative and positive
 * buttons.
 */
package app.extensions

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.WindowManager

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.res.ResourcesCompat

import com.blankj.utilcode.util.ToastUtils
import com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.activity.LoginActivity
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog

fun Context.getColor(@ColorRes id: Int) =
    ResourcesCompat.getColor(resources, id, null)

/**
 * A failed lookup returns 15f as-is, without density scaling.
 */
fun Context.getDimension2(@DimenRes id: Int) =
    try {
        resources.getDimension(id)
    } catch (e: Exception) {
        15f
    }

fun Context.getDimensionPixelSize2(@DimenRes id: Int) =
    try {
        resources.getDimensionPixelSize(id)
    } catch (e: Exception) {
        // The fallback is density-scaled; at density 3.0, 10 dp gives 30.5, which truncates to 30
        // px.
        10.dpToPx()
    }

@JvmName("getDimensionPixelSize2Of")
fun getDimensionPixelSize2(context: Context, @DimenRes id: Int) = context.getDimensionPixelSize2(id)

fun Context.checkLogin(showTiShi: Boolean = true, jumpIntentType: Int? = -1): Boolean {
    // A null or empty token counts as logged out: the toast is optional, the login screen opens,
    // and false tells the caller to stop.
    if (TextUtils.isEmpty(SettingUtil.getUserToken())) {
        if (showTiShi)
            ToastUtils.showShort("请先登录!")
        startActivity(LoginActivity.getJumpIntent(this, false, false, ""))
        return false
    }
    return true
}

fun Context.showLoginExpired(showTiShi: Boolean = true, jumpIntentType: Int? = -1) {
    if (showTiShi)
        ToastUtils.showShort("登录已过期，请重新登录!")
    startActivity(LoginActivity.getJumpIntent(this, true, false, ""))
}

fun Context.setWindowAlpha(change: Float) {
    // Non-Activity contexts are ignored. An alpha of 1.0 is opaque and lower values fade the whole
    // window.
    if (this is Activity) {
        val lp = window.attributes //获取当前Activity的属性
        lp.alpha = change
        window.attributes = lp
    }
}

fun Activity.setTranslucentStatus(on: Boolean) {
    val win = window
    val winParams = win.attributes
    val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
    if (Build.VERSION.SDK_INT >= 19) {
        if (on) {
            // OR sets only the translucent-status bit and AND with its inverse clears only that
            // bit, so other window flags are kept. Below API 19 nothing changes.
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        win.attributes = winParams
    }
}

@JvmName("setTranslucentStatusOf")
fun setTranslucentStatus(activity: Activity, on: Boolean) = activity.setTranslucentStatus(on)

fun Context.showDoubleChoice(message: String?, leftStr: String?, rightStr: String?, callback: DialogInterface.OnClickListener?, rightOk: Boolean = true, extendView: View? = null) =
    showDoubleChoiceDialog(null, message, leftStr, rightStr, false, callback, null, rightOk, extendView)

fun Context.showDoubleChoiceDialog(title: String?, message: String?, leftStr: String?, rightStr: String?, leftOk: Boolean, callbackLeft: DialogInterface.OnClickListener?, callbackRight: DialogInterface.OnClickListener?, rightOk: Boolean, extendView: View?) {

    //dialog样式，带两个按钮
    DoubleChoiceDialog.Builder(this).run {

        setTitle(title)
        setMessage(message)
        setLeftOk(leftOk)
        // rightOk is the value that sets whether the dialog can be cancelled.
        setIsCancelable(rightOk)
        setExtendView(extendView)
        // The elvis operator applies only to the else branch, so with leftOk true a null
        // callbackLeft gets no dismiss fallback.
        setNegativeButton(if (leftOk) rightStr else leftStr, if (leftOk) callbackLeft else callbackRight ?: DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
        })

        // With leftOk true the texts swap: the negative button shows rightStr, and the positive
        // button shows leftStr and uses callbackRight.
        setPositiveButton(if (!leftOk) rightStr else leftStr, if (leftOk) callbackRight else callbackLeft)

        create().show()
    }
}

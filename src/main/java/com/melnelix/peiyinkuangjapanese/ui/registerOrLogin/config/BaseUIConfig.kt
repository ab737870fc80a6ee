/*
 * Holds the shared state and helpers for the one-tap phone-number login page layouts: the
 * activity, its application context, the auth helper and the screen size in dp. The companion init
 * factory picks a subclass from a type constant, and the caller then runs configAuthPage on it.
 * Subclasses call updateScreenSize first, so mScreenWidthDp and mScreenHeightDp are filled before
 * the dialog is sized from them. initSwitchView builds an extra link-style text view that a
 * subclass can register on the auth page.
 */
package com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.config

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.util.TypedValue
import android.view.Surface
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ConvertUtils
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils

import kotlin.jvm.JvmField

/**
 * UI配置基类
 */
abstract class BaseUIConfig(mActivity: Activity, authHelper: PhoneNumberAuthHelper) {
    protected var mActivity: Activity = mActivity
    /**
     * Exposed as a plain public field so Java callers can read it directly; it holds the
     * application context rather than the activity.
     */
    @JvmField
    var mContext: Context = mActivity.applicationContext
    @JvmField
    var mAuthHelper: PhoneNumberAuthHelper = authHelper
    /**
     * Both stay 0 until updateScreenSize runs, so any size derived from them before that call is
     * 0.
     */
    protected var mScreenWidthDp = 0
    protected var mScreenHeightDp = 0
    abstract fun configAuthPage()

    fun onResume() {}
    protected fun initSwitchView(marginTop: Int): View {
        val bottomTV = TextView(mActivity)
        // -2 is WRAP_CONTENT for the width. The height is fixed at 50dp converted to px, and
        // marginTop is taken in dp and converted the same way, so 210 places the text 210dp below
        // the top of its parent.
        val mLayoutParams = RelativeLayout.LayoutParams(-2, ConvertUtils.dp2px(50F))
        mLayoutParams.setMargins(0, ConvertUtils.dp2px(marginTop.toFloat()), 0, 0)
        mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        bottomTV.text = "绑定其它手机号"
        bottomTV.setTextColor(GeneralUtils.getColors(R.color.mainBlue))
        bottomTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        bottomTV.layoutParams = mLayoutParams
        return bottomTV
    }

    /**
     * 适配屏幕旋转参数
     * @param orientation
     */
    protected fun updateScreenSize(orientation: Int) {
        // Here width holds the screen height in dp and height holds the screen width in dp, as
        // ScreenUtils reports them; the rotation branches below decide which one becomes
        // mScreenWidthDp.
        val width = ConvertUtils.px2dp(ScreenUtils.getScreenHeight().toFloat())
        val height = ConvertUtils.px2dp(ScreenUtils.getScreenWidth().toFloat())
        // 获取横竖屏
        var rotation = mActivity.getWindowManager().defaultDisplay.rotation
        // A requested landscape orientation replaces the display rotation with 1 (ROTATION_90),
        // and a requested portrait one with 2 (ROTATION_180). The size assignment then follows the
        // requested orientation; any other value keeps the display's own rotation.
        var requestedOrientation = orientation
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND) { //方向和Activity上一个一致，取当前Activity请求的方向
            requestedOrientation = mActivity.getRequestedOrientation()
        }
        when (requestedOrientation) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE -> rotation = 1
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT ->                         // 竖屏
                rotation = 2
            else -> {}
        }
        // With a screen reported as 400 wide and 800 high in dp, rotation 0 or 180 gives
        // mScreenWidthDp 400 and mScreenHeightDp 800, while 90 or 270 gives 800 and 400.
        when (rotation) {
            Surface.ROTATION_0, Surface.ROTATION_180 -> {
                mScreenWidthDp = height
                mScreenHeightDp = width
            }
            Surface.ROTATION_90, Surface.ROTATION_270 -> {
                mScreenWidthDp = width
                mScreenHeightDp = height
            }
            else -> {}
        }
    }

    companion object {
        //全屏
        const val FULL_PORT = 0

        //弹窗样式居中
        const val DIALOG_PORT = 2

        //弹窗屏幕底部
        const val DIALOG_BOTTOM = 4

        /**
         * Any type other than the three constants, such as 1 or 3, returns null, so callers must
         * null-check before calling configAuthPage.
         */
        fun init(type: Int, activity: Activity, helper: PhoneNumberAuthHelper): BaseUIConfig? {
            when (type) {
                FULL_PORT -> return FullPortConfig(activity, helper) //登陆窗口竖屏
                DIALOG_PORT -> return DialogPortConfig(activity, helper) //登陆窗口居中
                DIALOG_BOTTOM -> return DialogBottomConfig(activity, helper) //登陆窗口底部
            }
            return null
        }
    }
}

/*
 * Configures the one-tap login page as a dialog anchored to the screen bottom for binding the
 * device's phone number. configAuthPage first installs a click listener that logs SDK event codes
 * and closes the page on back and cancel events. It then clears previously registered custom
 * views, measures the screen, and registers an extra text view that closes the page when tapped.
 * Every vertical offset in the final AuthUIConfig is a multiple of one unit taken from half the
 * screen height, so the layout scales with the dialog.
 */
package com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.config

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.Log

import com.mobile.auth.gatewayauth.AuthRegisterViewConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils

import org.json.JSONException
import org.json.JSONObject

/**
 * 底部弹窗
 */
class DialogBottomConfig(activity: Activity?, helper: PhoneNumberAuthHelper?) : BaseUIConfig(
    activity!!, helper!!
) {
    private val TAG = "DialogBottomConfig"
    override fun configAuthPage() {

        //设置授权页点击监听
        mAuthHelper.setUIClickListener { code, context, jsonString ->
            var jsonObj: JSONObject?
            jsonObj = try {
                // An empty payload yields null and a malformed one yields an empty object, whose
                // optBoolean and optString reads return false and an empty string.
                if (!TextUtils.isEmpty(jsonString)) {
                    JSONObject(jsonString)
                } else {
                    null
                }
            } catch (e: JSONException) {
                JSONObject()
            }
            // Codes not listed here fall through with no action.
            when (code) {
                "700001" -> {
                    Log.e(TAG, "点击了授权页默认切换其他登录方式")
                }
                "700002" -> jsonObj!!.optBoolean("isChecked")
                "700003" -> Log.e(
                    TAG,
                    "checkbox状态变为" + if (jsonObj != null) jsonObj.optBoolean("isChecked") else null
                )
                "700004" -> Log.e(
                    TAG,
                    "点击协议，name: " + jsonObj?.optString("name") + ", url: " + if (jsonObj != null) jsonObj.optString(
                        "url"
                    ).also {  } else null
                )
                "700010" -> {
                    Log.e(
                        TAG,
                        "用户调用userControlAuthPageCancel后使用左上角返回按钮返回交由sdk接入方控制"
                    )
                    // 700010, 700011 and 700000 are logged as back presses, and each one closes
                    // the login page explicitly here.
                    mAuthHelper.quitLoginPage()
                }
                "700011" -> {
                    Log.e(
                        TAG,
                        "用户调用userControlAuthPageCancel后使用物理返回键返回交由sdk接入方控制"
                    )
                    mAuthHelper.quitLoginPage()
                }
                "700000" -> {
                    Log.e(TAG, "点击了授权页默认返回按钮")
                    mAuthHelper.quitLoginPage()
                }
            }
        }

        // Drops any custom views and XML layouts registered on the shared helper by an earlier
        // configuration, so only the view added below remains.
        mAuthHelper.removeAuthRegisterXmlConfig()
        mAuthHelper.removeAuthRegisterViewConfig()

        // On exactly API 26 the page inherits the orientation of the activity behind it; every
        // other level uses sensor-driven portrait. The same value goes to updateScreenSize and to
        // setScreenOrientation, so the measuring and the display agree.
        val orientation: Int = if (Build.VERSION.SDK_INT == 26) {
            ActivityInfo.SCREEN_ORIENTATION_BEHIND
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        updateScreenSize(orientation)
        // Half the screen height in dp, truncated; for example, 800dp gives 400dp.
        var authBoxHeightDp =
            (mScreenHeightDp * 0.50f).toInt() // 授权页弹窗高度
        // 弹窗内各元素位置与大小的基本单位
        val unitHeight = (authBoxHeightDp - 50) / 10
        // Registers the switch text 6 units from the top, 210dp in the 800dp example. Tapping it
        // closes the login page, while the SDK's own switch-account button is hidden in the config
        // below.
        mAuthHelper.addAuthRegistViewConfig(
            "switch_msg",
            AuthRegisterViewConfig.Builder()
                .setView(initSwitchView(unitHeight * 6))
                .setRootViewId(0)
                .setCustomInterface { context ->
                    mAuthHelper.quitLoginPage()
                }
                .build()
        )
        // In the 35dp-unit example the number field sits at 35+12 = 47dp, the slogan at 105dp, and
        // the login button at 140dp with a height of 35*1.2 = 42dp, all inside a 400dp dialog that
        // opens at the bottom.
        mAuthHelper.setAuthUIConfig(
            AuthUIConfig.Builder()
                .setAppPrivacyColor(Color.parseColor("#111111"), GeneralUtils.getColors(R.color.mainBlue)) //隐私栏所有文字颜色
                .setWebViewStatusBarColor(Color.TRANSPARENT)
                .setNavHidden(false) //是否隐藏导航栏
                .setNavText(
                    "绑定手机"
                )
                .setSwitchAccHidden(true)
                .setSwitchAccTextColor(GeneralUtils.getColors(R.color.mainBlue)) //其他登录方式文字颜色
                .setPrivacyState(false)
                .setCheckboxHidden(false) //是否隐藏隐私条款复选框
                .setUncheckedImgDrawable(GeneralUtils.getDrawables(R.mipmap.icon_select_gray)) //选中框未选中状态图片
                .setCheckedImgDrawable(GeneralUtils.getDrawables(R.mipmap.icon_select_blue)) //选中框选中状态图片
                .setWebNavColor(Color.parseColor("#FFFFFF")) //导航栏颜色 web页面
                .setWebViewStatusBarColor(Color.parseColor("#00000000")) //网页内容状态栏颜色
                .setWebNavTextSize(18) //导航栏文字大小 web页面
                .setWebNavTextColor(Color.parseColor("#111111")) // 导航栏文字 web页面
                .setLogoImgDrawable(
                    GeneralUtils.getDrawables(R.mipmap.sw_ic_binding_phone_logo)
                ) //设置图片 授权页logo
                .setLogoOffsetY(0) //Logo相对于顶部偏移
                .setLogoWidth(42) //授权页logo 大小
                .setLogoHeight(42) // 授权页logo
                .setNumFieldOffsetY(unitHeight + 12) //手机号相对于顶部偏移
                .setNumberSizeDp(22) //手机号文字大小  授权页手机号
                .setNumberColor(Color.parseColor("#111111")) //手机号文字颜色
                .setSloganText("根据国家网络实名制的要求，需完成手机绑定才能使用本产品") //  授权页 slogan
                .setLogBtnText("一键绑定本机号码") //登陆按钮文字
                .setSwitchAccText("绑定其它手机号") //切换账号按钮文字
                .setSloganOffsetY(unitHeight * 3) // 授权页slogan文字距离顶部偏移  授权页 slogan
                .setSloganTextSizeDp(12) // 授权页slogan文字大小 授权页 slogan
                .setSloganTextColor(Color.parseColor("#666666")) // 授权页slogan文字颜色 授权页 slogan 次标题
                .setLogBtnOffsetY(unitHeight * 4) //登陆按钮距离顶部偏移
                .setLogBtnHeight((unitHeight * 1.2).toInt()) //登陆按钮的高度
                .setLogBtnMarginLeftAndRight(30) //登陆按钮左右外边距
                .setLogBtnTextSizeDp(20) //登陆按钮文字大小
                .setLogBtnBackgroundDrawable(GeneralUtils.getDrawables(R.drawable.selector_btn_blue)) //设置登录按钮背景
                .setProtocolShakePath("protocol_shake") //隐私协议抖动动画
                .setAuthPageActIn("in_activity", "") //授权页面弹入动画
                .setAuthPageActOut("", "out_activity") //授权页面弹出动画
                .setVendorPrivacyPrefix("《") //授权页协议面前缀
                .setVendorPrivacySuffix("》") //授权页协议后缀
                .setDialogHeight(authBoxHeightDp) //dialog高度
                .setDialogBottom(true) //底部弹出
                .setScreenOrientation(orientation) //授权页面可旋转方向
                .create()
        )
    }

}

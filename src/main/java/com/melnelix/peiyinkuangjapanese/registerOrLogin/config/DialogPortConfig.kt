/*
 * Sets up the one-click login auth page as a centred dialog sized from the screen: 80% of its
 * width, and 65% of its height minus 50 dp. configAuthPage installs a click listener that parses
 * each event's JSON payload. The listener shows a toast when the terms are unchecked and closes
 * the page on the switch, back and cancel codes. It then clears all previously registered custom
 * views, privacy ones included, and resolves the orientation and screen size. Last, it applies a
 * single AuthUIConfig with two app privacy links and a visible switch-account entry.
 */
package com.melnelix.peiyinkuangjapanese.registerOrLogin.config

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Both arguments are force-unwrapped, so a null activity or helper throws NullPointerException at
 * construction.
 */
class DialogPortConfig(activity: Activity?, helper: PhoneNumberAuthHelper?) :
    BaseUIConfig(activity!!, helper!!) {
    private val TAG = "窗口竖屏样式"

    override fun configAuthPage() {
        //拉起授权页的流程中，每次点击都会回调这个接口，并返回点击事件对应的一个返回码，通过这个接口，来确定用户在授权页点击的回调和自定义参数返回
        mAuthHelper.setUIClickListener { code, context, jsonString ->
            var jsonObj: JSONObject?
            jsonObj = try {
                // An empty payload gives null, and a malformed one falls back to an empty object,
                // on which optBoolean reads false and optString reads an empty string.
                if (!TextUtils.isEmpty(jsonString)) {
                    JSONObject(jsonString)
                } else {
                    null
                }
            } catch (e: JSONException) {
                JSONObject()
            }
            // Codes not listed here do nothing.
            when (code) {
                "700001" -> {
                    Log.e(TAG, "点击了授权页默认切换其他登录方式")
                    // Choosing the other login method quits the page from here.
                    mAuthHelper.quitLoginPage()
                }

                "700002" -> if (!jsonObj!!.optBoolean("isChecked")) {
                    // When isChecked is false, or absent and so read as false, a short toast tells
                    // the user the terms must be accepted.
                    Toast.makeText(mContext, "同意服务条款才可以登录", Toast.LENGTH_SHORT).show()
                }

                "700004" -> Log.e(
                    TAG, "点击协议，name: " + jsonObj!!.optString("name") + ", url: " + jsonObj.optString(
                        "url"
                    )
                )

                "700000" -> {
                    Log.e(TAG, "点击了授权页默认返回按钮")
                    // The default back button and both userControlAuthPageCancel returns below end
                    // in quitLoginPage, leaving the close to this code.
                    mAuthHelper.quitLoginPage()
                }
                "700003" -> Log.e(
                    TAG, "checkbox状态变为" + jsonObj!!.optBoolean("isChecked")
                )

                "700010" -> {
                    Log.e(
                        TAG,
                        "用户调用userControlAuthPageCancel后使用左上角返回按钮返回交由sdk接入方控制"
                    )
                    mAuthHelper.quitLoginPage()
                }

                "700011" -> {
                    Log.e(
                        TAG, "用户调用userControlAuthPageCancel后使用物理返回键返回交由sdk接入方控制"
                    )
                    mAuthHelper.quitLoginPage()
                }
            }
        }
        // Clearing the registered XML and view configs first stops custom views from an earlier
        // configuration from showing on this page.
        mAuthHelper.removeAuthRegisterXmlConfig()
        mAuthHelper.removeAuthRegisterViewConfig()


        // Privacy-area custom views are cleared too, because this layout shows its own privacy
        // line through setAppPrivacyOne and setAppPrivacyTwo.
        mAuthHelper.removePrivacyAuthRegisterViewConfig()
        mAuthHelper.removePrivacyRegisterXmlConfig()
        //获取授权页面方向
        var screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        val currentapiVersion = Build.VERSION.SDK_INT
        // Only API 26 exactly uses SCREEN_ORIENTATION_BEHIND; all other versions stay sensor
        // portrait.
        if (currentapiVersion == Build.VERSION_CODES.O) { // android8.0 的横竖屏切换
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND
        }
        // This has to run before mScreenWidthDp and mScreenHeightDp are read below.
        updateScreenSize(screenOrientation)
        // Worked example for a 360 x 800 dp screen. The width is 288, the height is 520 - 50 =
        // 470, and unitHeight is 47. logBtnHeight is 56.4 floored to 56, and the button width is
        // 288 - 30 = 258, which matches the 15 dp margin on each side.
        val dialogWidth = (mScreenWidthDp * 0.8).toInt()
        val dialogHeight = (mScreenHeightDp * 0.65f).toInt() - 50
        val unitHeight = dialogHeight / 10
        val logBtnHeight = (unitHeight * 1.2).toInt()
        // Only the dialog size and the login button's width and height scale with the screen. The
        // slogan (184), switch text (372), logo (42) and privacy offset from the bottom (40) are
        // fixed dp values, so a short dialog can crowd them. Tapping the mask outside the dialog
        // is set to close the page.
        mAuthHelper.setAuthUIConfig(
            AuthUIConfig.Builder()
                .setAppPrivacyOne(
                    "《隐私政策》", GeneralUtils.getString(R.string.privacyProtocol)
                )
                .setAppPrivacyTwo(
                    "《用户使用协议》", GeneralUtils.getString(R.string.user_agreement)
                )
                .setAppPrivacyColor(
                    Color.parseColor("#111111"), GeneralUtils.getColors(R.color.mainBlue)
                )
                .setStatusBarHidden(false)
                .setPrivacyOffsetY_B(40)
                .setPrivacyTextSize(12)

                .setUncheckedImgDrawable(
                    GeneralUtils.getDrawables(R.mipmap.icon_select_gray)
                )
                .setNavHidden(true)
                .setSwitchAccHidden(true)
                .setNavReturnHidden(true)

                .setDialogBottom(false)

                .setCheckedImgDrawable(
                    GeneralUtils.getDrawables(R.mipmap.icon_select_blue)
                )

                .setSwitchAccHidden(false)
                .setSwitchAccText("切换到其它登录方式")
                .setSwitchAccTextSizeDp(16)
                .setSwitchAccTextColor(GeneralUtils.getColors(R.color.mainBlue))
                .setSwitchOffsetY(372)

                .setLogBtnText("本机号码一键登录")
                .setNavText("一键登录")

                // 自定义登录按钮文字大小
                .setLogBtnTextSizeDp(16)
                // 自定义登录按钮宽度
                .setLogBtnWidth(dialogWidth - 30)
                // 自定义登录按钮左右边距
                .setLogBtnMarginLeftAndRight(15)
                // 自定义登录按钮高度
                .setLogBtnHeight(logBtnHeight)
                // 自定义隐藏登录loading
                .setLogBtnToastHidden(true)
                .setLogBtnBackgroundDrawable(
                    GeneralUtils.getDrawables(R.drawable.selector_btn_blue)
                )

                // 自定义导航栏背景色
                .setNavColor(Color.parseColor("#FFFFFF"))
                // 设置授权页状态栏
                // 自定义统状态栏颜色
                .setStatusBarColor(Color.parseColor("#FFFFFF"))
                .setWebNavColor(Color.parseColor("#FFFFFF"))
                .setWebViewStatusBarColor(Color.parseColor("#00000000"))
                .setWebNavTextSize(18)
                .setWebNavTextColor(Color.parseColor("#111111"))
                .setBottomNavColor(Color.TRANSPARENT)
                .setSloganTextColor(Color.parseColor("#666666"))
                .setSloganTextSizeDp(14)
                .setSloganOffsetY(184)
                .setNavTextColor(Color.parseColor("#111111"))
                .setNavTextSizeDp(18)
                .setNumberSizeDp(17)

                .setProtocolShakePath("protocol_shake")
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setDialogWidth(dialogWidth)
                .setDialogHeight(dialogHeight)
                .setTapAuthPageMaskClosePage(true)
                // 设置授权页方向
                .setScreenOrientation(screenOrientation)

                // 自定义 logo
                .setLogoImgDrawable(
                    GeneralUtils.getDrawables(R.mipmap.logo)
                )
                // 自定义logo宽高
                .setLogoWidth(42)
                .setLogoHeight(42)
                // 自定义logo相对导航栏Y轴偏移
                .setLogoOffsetY(42)
                .setLogBtnBackgroundPath("login_btn_bg")
                .setScreenOrientation(screenOrientation).create()
        )
    }
}

/*
 * Sets up the one-click phone binding auth page as a dialog pinned to the bottom of the screen and
 * half the screen height tall. configAuthPage first installs a click listener that parses each
 * event's JSON payload and closes the page on the back and cancel codes. It then clears any custom
 * views registered earlier, resolves the orientation and screen size, and derives every vertical
 * offset from one unit height. A custom switch view is registered before the final AuthUIConfig is
 * applied, and tapping that view closes the page.
 */
package com.melnelix.peiyinkuangjapanese.registerOrLogin.config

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
 * Both arguments are force-unwrapped, so a null activity or helper throws NullPointerException
 * here, before BaseUIConfig is reached.
 */
class DialogBottomConfig(activity: Activity?, helper: PhoneNumberAuthHelper?) :
    BaseUIConfig(activity!!, helper!!) {
    private val TAG = "DialogBottomConfig"

    override fun configAuthPage() {
        //拉起授权页的流程中，每次点击都会回调这个接口，并返回点击事件对应的一个返回码，通过这个接口，来确定用户在授权页点击的回调和自定义参数返回
        mAuthHelper.setUIClickListener { code, context, jsonString ->
            var jsonObj: JSONObject?
            jsonObj = try {
                // An empty or null payload yields a null object, so the safe-call branches below
                // log the text "null" for the missing fields.
                if (!TextUtils.isEmpty(jsonString)) {
                    JSONObject(jsonString)
                } else {
                    null
                }
            } catch (e: JSONException) {
                // A malformed payload falls back to an empty object, whose optBoolean returns
                // false and optString returns an empty string.
                JSONObject()
            }
            // Codes not listed here do nothing.
            when (code) {
                "700001" -> {
                    Log.e(TAG, "点击了授权页默认切换其他登录方式")
                }

                "700002" -> jsonObj!!.optBoolean("isChecked")

                "700004" -> {
                    Log.e(
                        TAG,
                        "点击协议，name: " + jsonObj?.optString("name") + ", url: " + jsonObj?.optString("url")
                    )
                }

                "700000" -> {
                    Log.e(TAG, "点击了授权页默认返回按钮")
                    // The default back button and both userControlAuthPageCancel returns below all
                    // end in quitLoginPage, so the app closes the page itself.
                    mAuthHelper.quitLoginPage()
                }

                "700003" -> Log.e(
                    TAG,
                    "checkbox状态变为" + jsonObj?.optBoolean("isChecked")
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
                        TAG,
                        "用户调用userControlAuthPageCancel后使用物理返回键返回交由sdk接入方控制"
                    )
                    mAuthHelper.quitLoginPage()
                }
            }
        }
        // Clearing the registered XML and view configs first keeps custom views from an earlier
        // configuration from stacking with the one added below.
        mAuthHelper.removeAuthRegisterXmlConfig()
        mAuthHelper.removeAuthRegisterViewConfig()
        //获取授权页面方向
        var screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        val currentapiVersion = Build.VERSION.SDK_INT
        // Only API 26 exactly switches to SCREEN_ORIENTATION_BEHIND, which follows the activity
        // underneath; every other version keeps sensor portrait.
        if (currentapiVersion == Build.VERSION_CODES.O) { // android8.0 的横竖屏切换
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND
        }
        // This has to run before mScreenHeightDp is read on the next line, because the dialog size
        // is derived from it.
        updateScreenSize(screenOrientation)
        val dialogHeight = (mScreenHeightDp * 0.5f).toInt()
        // Fifty dp are reserved and the rest is split into ten floored units. For example, an 800
        // dp screen gives dialogHeight 400 and unitHeight (400-50)/10 = 35. The number then sits
        // at 47, the slogan at 105 and the button at 140 with height 42, and the switch view is
        // 210 tall.
        val unitHeight = (dialogHeight - 50) / 10
        // A tap on this registered view quits the login page through the custom interface.
        mAuthHelper.addAuthRegistViewConfig(
            "switch_msg", AuthRegisterViewConfig.Builder()
                .setView(initSwitchView(unitHeight * 6))
                .setRootViewId(0)
                .setCustomInterface { context -> mAuthHelper.quitLoginPage() }
                .build()
        )

        // The privacy state starts unchecked, so the user has to tick the checkbox; the unchecked
        // and checked drawables below draw its two states.
        mAuthHelper.setAuthUIConfig(
            AuthUIConfig.Builder()
                .setAppPrivacyColor(
                    Color.parseColor("#111111"), GeneralUtils.getColors(R.color.mainBlue)
                )
                .setWebViewStatusBarColor(Color.TRANSPARENT)
                .setNavHidden(false)
                .setNavText("绑定手机")
                .setSwitchAccHidden(true)
                .setSwitchAccTextColor(GeneralUtils.getColors(R.color.mainBlue))
                .setPrivacyState(false)
                .setCheckboxHidden(false)

                .setUncheckedImgDrawable(
                    GeneralUtils.getDrawables(R.mipmap.icon_select_gray)
                )

                .setCheckedImgDrawable(
                    GeneralUtils.getDrawables(R.mipmap.icon_select_blue)
                )
                .setWebNavColor(Color.parseColor("#FFFFFF"))
                .setWebViewStatusBarColor(Color.parseColor("#00000000"))
                .setWebNavTextSize(18)
                .setWebNavTextColor(Color.parseColor("#111111"))
                // 自定义 logo
                .setLogoImgDrawable(
                    GeneralUtils.getDrawables(R.mipmap.sw_ic_binding_phone_logo)
                )
                // 设置logo相对标题栏Y轴偏移
                .setLogoOffsetY(0)
                .setLogoWidth(42)
                .setLogoHeight(42)

                // 自定义号码文字大小
                .setNumFieldOffsetY(unitHeight + 12)
                .setNumberSizeDp(22)
                // 自定义号码文字颜色
                .setNumberColor(Color.parseColor("#111111"))
                .setSloganText("根据国家网络实名制的要求，需完成手机绑定才能使用本产品")
                .setLogBtnText("一键绑定本机号码")
                .setSwitchAccText("绑定其它手机号")
                .setSloganOffsetY(unitHeight * 3)
                .setSloganTextSizeDp(12)
                .setSloganTextColor(Color.parseColor("#666666"))
                .setLogBtnOffsetY(unitHeight * 4)
                .setLogBtnHeight((1.2 * unitHeight).toInt())
                .setLogBtnMarginLeftAndRight(30)
                .setLogBtnTextSizeDp(20)
                .setLogBtnBackgroundDrawable(
                    GeneralUtils.getDrawables(R.drawable.selector_btn_blue)
                )
                .setProtocolShakePath("protocol_shake")
                .setAuthPageActIn("in_activity", "")
                .setAuthPageActOut("", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setDialogHeight(dialogHeight)
                .setDialogBottom(true)
                .setScreenOrientation(screenOrientation)
                .create()
        )
    }
}

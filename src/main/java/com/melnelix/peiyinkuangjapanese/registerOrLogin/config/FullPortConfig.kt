/*
 * Sets up the full-screen portrait one-key login page on the phone-number auth helper inherited
 * from BaseUIConfig. configAuthPage first installs a listener for the SDK's UI click events. It
 * then clears any custom views and XML layouts registered earlier, picks an orientation and
 * resizes for it, and hands one AuthUIConfig to the helper. The same orientation value goes to
 * both updateScreenSize and the builder, so the two stay in step. In the shown code it is called
 * through a BaseUIConfig reference just before a login token is requested.
 */
package com.melnelix.peiyinkuangjapanese.registerOrLogin.config

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Both arguments are nullable, but they are forced with !!, so passing null for either one throws
 * a NullPointerException while the object is being built.
 */
class FullPortConfig(activity: Activity?, helper: PhoneNumberAuthHelper?) : BaseUIConfig(activity!!, helper!!) {
    private val TAG = "全屏竖屏样式"

    override fun configAuthPage() {
        // Receives an event code, a context and a JSON payload for each click on the auth page.
        // The payload is parsed once, and each branch then reads only the fields it needs.
        mAuthHelper.setUIClickListener { code: String?, context: Context?, jsonString: String ->
            // Empty payload yields null; unparsable payload yields an empty object
            val jsonObj: JSONObject? = try {
                if (!TextUtils.isEmpty(jsonString)) JSONObject(jsonString) else null
            } catch (e: JSONException) {
                JSONObject()
            }
            // A null code is ignored. Any code not listed below also falls through with no action.
            if (code != null) {
                when (code) {
                    "700000" -> {
                        Log.e(TAG, "点击了授权页默认返回按钮")
                        // The back-button, switch-method and user-controlled cancel codes (700000,
                        // 700001, 700010, 700011) all end the same way: the auth page is closed.
                        mAuthHelper.quitLoginPage()
                    }
                    "700001" -> {
                        Log.e(TAG, "点击了授权页默认切换其他登录方式")
                        mAuthHelper.quitLoginPage()
                    }
                    "700002" -> if (!jsonObj!!.optBoolean("isChecked")) {
                        // A toast appears only when the payload's isChecked is false. Nothing else
                        // is done here, so the page stays open and the user can tick the box and
                        // try again.
                        Toast.makeText(mContext, "同意服务条款才可以登录", Toast.LENGTH_SHORT).show()
                    }
                    "700003" -> Log.e(TAG, "checkbox状态变为" + jsonObj!!.optBoolean("isChecked"))
                    "700004" -> Log.e(TAG, "点击协议，name: " + jsonObj!!.optString("name") + ", url: " + jsonObj.optString("url"))
                    "700010" -> {
                        Log.e(TAG, "用户调用userControlAuthPageCancel后使用左上角返回按钮返回交由sdk接入方控制")
                        mAuthHelper.quitLoginPage()
                    }
                    "700011" -> {
                        Log.e(TAG, "用户调用userControlAuthPageCancel后使用物理返回键返回交由sdk接入方控制")
                        mAuthHelper.quitLoginPage()
                    }
                }
            }
        }
        // Removes every custom view and XML config, including the privacy ones. This stops a
        // helper that was set up earlier from carrying extra views into this style.
        mAuthHelper.removeAuthRegisterXmlConfig()
        mAuthHelper.removeAuthRegisterViewConfig()
        mAuthHelper.removePrivacyAuthRegisterViewConfig()
        mAuthHelper.removePrivacyRegisterXmlConfig()

        // API level 26 gets SCREEN_ORIENTATION_BEHIND and every other level gets sensor portrait.
        // For example, on API 28 the page can rotate between portrait and reverse portrait.
        val screenOrientation = if (Build.VERSION.SDK_INT == 26) {
            ActivityInfo.SCREEN_ORIENTATION_BEHIND
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        updateScreenSize(screenOrientation)
        // The Y offsets stack the elements from the top down: logo at 84 (80×80), slogan at 184,
        // number at 208 and the switch-method text at 372. The privacy text is placed 40 from the
        // bottom through setPrivacyOffsetY_B. The WebView status bar colour "#00000000" has zero
        // alpha, so it is transparent.
        mAuthHelper.setAuthUIConfig(AuthUIConfig.Builder()
                .setAppPrivacyOne("《隐私政策》", GeneralUtils.getString(R.string.privacyProtocol))
                .setAppPrivacyTwo("《用户使用协议》", GeneralUtils.getString(R.string.user_agreement))
                .setAppPrivacyColor(Color.parseColor("#111111"), GeneralUtils.getColors(R.color.mainBlue))
                .setStatusBarHidden(false)
                .setPrivacyOffsetY_B(40)
                .setPrivacyTextSize(12)
                .setUncheckedImgDrawable(GeneralUtils.getDrawables(R.mipmap.icon_select_gray))
                .setCheckedImgDrawable(GeneralUtils.getDrawables(R.mipmap.icon_select_blue))
                .setSwitchAccHidden(false)
                .setSwitchAccText("切换到其它登录方式")
                .setSwitchAccTextSizeDp(16)
                .setSwitchAccTextColor(GeneralUtils.getColors(R.color.mainBlue))
                .setSwitchOffsetY(372)
                .setLogBtnText("本机号码一键登录")
                .setNavText("一键登录")
                .setLogBtnTextSizeDp(16)
                .setLogBtnToastHidden(true)
                .setLogBtnBackgroundDrawable(GeneralUtils.getDrawables(R.drawable.selector_btn_blue))
                .setNavColor(Color.parseColor("#FFFFFF"))
                .setStatusBarColor(Color.parseColor("#FFFFFF"))
                .setWebNavColor(Color.parseColor("#FFFFFF"))
                .setWebViewStatusBarColor(Color.parseColor("#00000000"))
                .setWebNavTextSize(18)
                .setWebNavTextColor(Color.parseColor("#111111"))
                .setLightColor(true)
                .setBottomNavColor(0)
                .setSloganTextColor(Color.parseColor("#666666"))
                .setSloganTextSize(14)
                .setSloganOffsetY(184)
                .setNavTextColor(Color.parseColor("#111111"))
                .setNavTextSize(18)
                .setWebNavReturnImgDrawable(GeneralUtils.getDrawables(R.mipmap.icon_return_black))
                .setNavReturnImgDrawable(GeneralUtils.getDrawables(R.mipmap.icon_return_black))
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                .setNumberColor(Color.parseColor("#111111"))
                .setNumFieldOffsetY(208)
                .setNumberSize(22)
                .setProtocolShakePath("protocol_shake")
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setLogoImgDrawable(GeneralUtils.getDrawables(R.mipmap.logo))
                .setLogoWidth(80)
                .setLogoHeight(80)
                .setLogoOffsetY(84)
                .setLogBtnBackgroundPath("login_btn_bg")
                .setScreenOrientation(screenOrientation)
                .create())
        // These three switches are set on the helper itself after setAuthUIConfig, not inside the
        // builder.
        mAuthHelper.setAuthPageUseDayLight(true)
        mAuthHelper.expandAuthPageCheckedScope(true)
        mAuthHelper.keepAuthPageLandscapeFullSreen(true)
    }
}

/*
 * Configures the phone-number auth SDK's full-screen portrait login page. configAuthPage first
 * installs a click listener that turns the SDK's UI event codes into logs, a toast or
 * quitLoginPage. It then clears earlier custom views, picks a screen orientation and hands a
 * complete AuthUIConfig to the helper. mAuthHelper, mContext and updateScreenSize are inherited
 * from BaseUIConfig, and one orientation value feeds both updateScreenSize and the builder.
 */
package com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.config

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
 * Takes the activity and helper only to pass them to BaseUIConfig; apart from its log tag it keeps
 * no state.
 */
public class FullPortConfig(activity: Activity, helper: PhoneNumberAuthHelper) : BaseUIConfig(activity, helper) {

    private val TAG = "全屏竖屏样式"


    /**
     * Can run more than once: PhoneHelper.startVerify calls configAuthPage on its BaseUIConfig
     * before every getLoginToken, and each run replaces the listener and removes earlier custom
     * views before configuring again.
     */
    override fun configAuthPage() {

        mAuthHelper.setUIClickListener { code: String?, context: Context?, jsonString: String ->
            var jsonObj: JSONObject? = null
            // An empty payload leaves jsonObj null, while unparseable text yields an empty
            // JSONObject, whose optBoolean("isChecked") then reads false.
            jsonObj = try {
                if (!TextUtils.isEmpty(jsonString)) {
                    JSONObject(jsonString)
                } else null
            } catch (e: JSONException) {
                JSONObject()
            }
            // Codes not listed here cause no action; 700000, 700001, 700010 and 700011 all close
            // the page, and the rest only log or toast.
            when(code){
                "700001" -> {
                    Log.e(TAG, "点击了授权页默认切换其他登录方式")
                    mAuthHelper.quitLoginPage()

                }

                "700000" -> {
                    Log.e(TAG, "点击了授权页默认返回按钮")
                    mAuthHelper.quitLoginPage()
                }

                "700002" -> {
                    // The toast appears only when the checkbox is unchecked, e.g.
                    // {"isChecked":false}; the builder below sets setLogBtnToastHidden(true), so
                    // this branch supplies the terms prompt.
                    if (!jsonObj!!.optBoolean("isChecked")) {
                        Toast.makeText(mContext, "同意服务条款才可以登录", Toast.LENGTH_SHORT).show()
                    }
                }

                "700003" -> {
                    // Checkbox changes and agreement clicks are only logged; the page stays open.
                    Log.e(TAG, "checkbox状态变为" + jsonObj!!.optBoolean("isChecked"))

                }

                "700004" -> {
                    Log.e(
                        TAG, "点击协议，name: " + jsonObj!!.optString("name") +
                                ", url: " + jsonObj.optString("url")
                    )
                }

                "700010" -> {
                    Log.e(TAG, "用户调用userControlAuthPageCancel后使用左上角返回按钮返回交由sdk接入方控制")

                    // After userControlAuthPageCancel the SDK leaves closing to the app, so both
                    // back paths call quitLoginPage themselves.
                    mAuthHelper.quitLoginPage()

                }

                "700011" -> {
                    Log.e(TAG, "用户调用userControlAuthPageCancel后使用物理返回键返回交由sdk接入方控制")
                    mAuthHelper.quitLoginPage()
                }

            }
        }

        //添加自定义控件之前先移除存在的自定义控件
        mAuthHelper.removeAuthRegisterXmlConfig()
        // Because configAuthPage runs again on each login attempt, all four kinds of registered
        // views and XML layouts are cleared first.
        mAuthHelper.removeAuthRegisterViewConfig()
        mAuthHelper.removePrivacyAuthRegisterViewConfig()
        mAuthHelper.removePrivacyRegisterXmlConfig()

        // Only API level 26 exactly gets SCREEN_ORIENTATION_BEHIND; API 25 and API 27 both get
        // SENSOR_PORTRAIT.
        val screenOrientation: Int = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            //Android 8.0 跟随下层Activity的方向
            ActivityInfo.SCREEN_ORIENTATION_BEHIND
        } else {
            //设置竖屏（随传感器正反切换）
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        // Runs before the builder so the inherited screen size matches the orientation later
        // passed to setScreenOrientation.
        updateScreenSize(screenOrientation)

        // Vertical offsets order the page as logo at 84, slogan at 184, number field at 208 and
        // switch link at 372, with the privacy row offset 40 from the bottom; entry and exit
        // animations use the same in_activity/out_activity pair.
        mAuthHelper.setAuthUIConfig(
            AuthUIConfig.Builder()
                .setAppPrivacyOne("《隐私政策》", GeneralUtils.getString(R.string.privacyProtocol))
                .setAppPrivacyTwo("《用户使用协议》", GeneralUtils.getString(R.string.user_agreement))
                .setAppPrivacyColor(Color.parseColor("#111111"), GeneralUtils.getColors(R.color.mainBlue))
                .setStatusBarHidden(false)
                //隐私栏距底部偏移
                .setPrivacyOffsetY_B(40)
                //修改协议文字大小
                .setPrivacyTextSize(12) //sp
                //设置复选框选中和不选中状态的图标
                .setUncheckedImgDrawable(GeneralUtils.getDrawables(R.mipmap.icon_select_gray))
                .setCheckedImgDrawable(GeneralUtils.getDrawables(R.mipmap.icon_select_blue))
                //设置切换按钮的文案、文字大小和颜色
                .setSwitchAccHidden(false)
                .setSwitchAccText("切换到其它登录方式")
                .setSwitchAccTextSizeDp(16)
                .setSwitchAccTextColor(GeneralUtils.getColors(R.color.mainBlue))
                .setSwitchOffsetY(372)
                //设置登录按钮的文案、文字大小和背景
                .setLogBtnText("本机号码一键登录")
                .setNavText("一键登录")
                .setLogBtnTextSizeDp(16)
                .setLogBtnToastHidden(true)
                .setLogBtnBackgroundDrawable(GeneralUtils.getDrawables(R.drawable.selector_btn_blue))
                //设置导航栏颜色
                .setNavColor(Color.parseColor("#FFFFFF"))
                .setStatusBarColor(Color.parseColor("#FFFFFF"))
                .setWebNavColor(Color.parseColor("#FFFFFF"))
                .setWebViewStatusBarColor(Color.parseColor("#00000000"))
                .setWebNavTextSize(18)
                .setWebNavTextColor(Color.parseColor("#111111"))
                .setLightColor(true)
                .setBottomNavColor(0)
                //运营商文字
                .setSloganTextColor(Color.parseColor("#666666"))
                .setSloganTextSize(14)
                .setSloganOffsetY(184)
                .setNavTextColor(Color.parseColor("#111111"))
                .setNavTextSize(18)
                .setWebNavReturnImgDrawable(GeneralUtils.getDrawables(R.mipmap.cl_icon_return_black))
                .setNavReturnImgDrawable(GeneralUtils.getDrawables(R.mipmap.cl_icon_return_black))
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                .setNumberColor(Color.parseColor("#111111"))
                .setNumFieldOffsetY(208)
                .setNumberSize(22)
                .setProtocolShakePath("protocol_shake")
                /*设置授权页进出动画*/
                .setAuthPageActIn("in_activity", "out_activity")
                //授权页退出动画
                .setAuthPageActOut("in_activity", "out_activity")
                //设置用于自定义协议前后缀
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setLogoImgDrawable(GeneralUtils.getDrawables(R.mipmap.logo))
                .setLogoWidth(80)
                .setLogoHeight(80)
                .setLogoOffsetY(84)
                .setLogBtnBackgroundPath("login_btn_bg")
                .setScreenOrientation(screenOrientation)
                .create()
        )
        //授权页使用日间模式
        mAuthHelper.setAuthPageUseDayLight(true)
        //拓展授权页复选框点击范围
        mAuthHelper.expandAuthPageCheckedScope(true)
        //保持授权页横屏全屏
        mAuthHelper.keepAuthPageLandscapeFullSreen(true)


    }



}

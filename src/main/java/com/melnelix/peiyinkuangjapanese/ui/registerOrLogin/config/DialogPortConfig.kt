/*
 * Configures the one-tap login page as a centered dialog with two privacy links, a switch-login
 * link and a login button sized from the screen. configAuthPage installs a click listener that
 * closes the page on switch and back events, and shows a toast when login is tapped before the
 * privacy box is checked. It then clears every earlier custom and privacy view from the shared
 * helper and measures the screen through updateScreenSize. From those measurements it derives the
 * dialog width, the dialog height and the button height in dp, then builds the AuthUIConfig.
 */
package com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.config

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
 * 窗口居中
 */
class DialogPortConfig(activity: Activity?, helper: PhoneNumberAuthHelper?) : BaseUIConfig(
    activity!!, helper!!
) {
    private val TAG = "窗口竖屏样式"
    override fun configAuthPage() {
//设置授权页点击监听
        mAuthHelper.setUIClickListener { code, context, jsonString ->
            var jsonObj: JSONObject?
            jsonObj = try {
                if (!TextUtils.isEmpty(jsonString)) {
                    JSONObject(jsonString)
                } else {
                    null
                }
            } catch (e: JSONException) {
                JSONObject()
            }
            when (code) {
                "700001" -> {
                    Log.e(TAG, "点击了授权页默认切换其他登录方式")
                    // Choosing another login method closes this page.
                    mAuthHelper.quitLoginPage() //退出授权页面
                }

                "700002" -> {
                    // 未勾选隐私协议时提示
                    if (!jsonObj!!.optBoolean("isChecked")) {
                        // Code 700002 carries isChecked, and the toast appears only when it reads
                        // false, which includes a malformed payload parsed as an empty object.
                        Toast.makeText(mContext, "同意服务条款才可以登录", Toast.LENGTH_SHORT).show()
                    }
                }

                "700003" -> {
                    Log.e(TAG, "checkbox状态变为" + jsonObj!!.optBoolean("isChecked"))
                }

                "700004" -> {
                    Log.e(TAG, "点击协议，name: " + jsonObj!!.optString("name") + ", url: " + jsonObj.optString("url"))
                }

                "700010" -> {
                    Log.e(TAG, "用户调用userControlAuthPageCancel后使用左上角返回按钮返回交由sdk接入方控制")
                    // The 700010, 700011 and 700000 back events all close the page explicitly.
                    mAuthHelper.quitLoginPage()
                }

                "700011" -> {
                    Log.e(TAG, "用户调用userControlAuthPageCancel后使用物理返回键返回交由sdk接入方控制")
                    mAuthHelper.quitLoginPage()
                }

                "700000" -> {
                    Log.e(TAG, "点击了授权页默认返回按钮")
                    mAuthHelper.quitLoginPage() //退出授权页面
                }
            }
        }

        // Clears custom views, XML layouts and both privacy-area registrations left by an earlier
        // configuration; nothing is added again below, so no custom view from a previous layout
        // remains.
        mAuthHelper.removeAuthRegisterXmlConfig()
        mAuthHelper.removeAuthRegisterViewConfig()
        mAuthHelper.removePrivacyAuthRegisterViewConfig()
        mAuthHelper.removePrivacyRegisterXmlConfig()
        // On exactly API 26 the page inherits the orientation of the activity behind it, and every
        // other level uses sensor portrait. updateScreenSize resolves BEHIND to this activity's
        // requested orientation.
        val orientation: Int = if (Build.VERSION.SDK_INT == 26) {
            ActivityInfo.SCREEN_ORIENTATION_BEHIND
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        updateScreenSize(orientation)
        // 授权页弹窗宽高
        val authBoxWidthDp = (mScreenWidthDp * 0.80).toInt()
        // 65% of the height minus 50dp, with truncation before the subtraction: 800dp gives 520 -
        // 50 = 470dp.
        val authBoxHeightDp =
            (mScreenHeightDp * 0.65f).toInt() - 50 // 授权页弹窗高度
        // Integer division runs first, so 470/10 = 47, and 47*1.2 = 56.4 truncates to 56dp.
        val logBtnHeight = ((authBoxHeightDp / 10) * 1.2).toInt()


        // The login button width is the dialog width minus 30dp, which is 290dp in the example.
        // The slogan at 184dp and the switch link at 372dp use fixed offsets that do not scale
        // with authBoxHeightDp. The two privacy links take their URLs from string resources, and
        // tapping the mask outside the dialog closes the page.
        mAuthHelper.setAuthUIConfig(
            AuthUIConfig.Builder()
                .setAppPrivacyOne(
                    "《隐私政策》",
                    GeneralUtils.getString(R.string.privacyProtocol)
                )
                .setAppPrivacyTwo("《用户使用协议》", GeneralUtils.getString(R.string.user_agreement))
                .setAppPrivacyColor(Color.parseColor("#111111"), GeneralUtils.getColors(R.color.mainBlue)) //隐私栏所有文字颜色 授权页使用协议的整体颜色
                .setStatusBarHidden(false)
                .setPrivacyOffsetY_B(40)
                .setPrivacyTextSize(12) //将协议内容文字大小修改为12sp
                .setUncheckedImgDrawable(GeneralUtils.getDrawables(R.mipmap.icon_select_gray)) //选中框未选中状态图片
                .setNavHidden(true) //隐藏导航栏
                .setSwitchAccHidden(true)
                .setNavReturnHidden(true)
                .setDialogBottom(false) //非底部弹窗
                .setCheckedImgDrawable(GeneralUtils.getDrawables(R.mipmap.icon_select_blue)) //选中框选中状态图片
                .setSwitchAccHidden(false)
                .setSwitchAccText("切换到其它登录方式") //其他登录方式文字内容
                .setSwitchAccTextSizeDp(16) //其他登录方式文字大小
                .setSwitchAccTextColor(GeneralUtils.getColors(R.color.mainBlue)) //其他登录方式文字颜色
                .setSwitchOffsetY(372)
                .setLogBtnText("本机号码一键登录") //登陆按钮文字
                .setNavText("一键登录") //导航栏title
                .setLogBtnTextSizeDp(16)
                .setLogBtnWidth(authBoxWidthDp - 30) //登陆按钮宽度
                .setLogBtnMarginLeftAndRight(15) //登陆按钮左右外边距
                .setLogBtnHeight(logBtnHeight) //登陆按钮的高度
                .setLogBtnToastHidden(true)
                .setLogBtnBackgroundDrawable(GeneralUtils.getDrawables(R.drawable.selector_btn_blue))
                .setNavColor(Color.parseColor("#FFFFFF")) //导航栏颜色
                .setStatusBarColor(Color.parseColor("#FFFFFF")) //设置状态栏颜色
                .setWebNavColor(Color.parseColor("#FFFFFF")) //导航栏颜色 web页面
                .setWebViewStatusBarColor(Color.parseColor("#00000000")) //网页内容状态栏颜色
                .setWebNavTextSize(18) //导航栏文字大小 web页面
                .setWebNavTextColor(Color.parseColor("#111111")) // 导航栏文字 web页面
                .setBottomNavColor(Color.TRANSPARENT)
                .setSloganTextColor(Color.parseColor("#666666")) // 授权页slogan文字颜色 授权页 slogan 次标题
                .setSloganTextSizeDp(14) // 授权页slogan文字大小 授权页 slogan
                .setSloganOffsetY(184) // 授权页slogan文字距离顶部偏移  授权页 slogan
                .setNavTextColor(Color.parseColor("#111111"))
                .setNavTextSizeDp(18)
                .setNumberSizeDp(17) // 授权页手机号文字大小 授权页手机号
                .setProtocolShakePath("protocol_shake") //隐私协议抖动动画
                .setAuthPageActIn("in_activity", "out_activity") // 授权页面弹入动画
                .setAuthPageActOut("in_activity", "out_activity") // 授权页面弹出动画
                .setVendorPrivacyPrefix("《") //授权页协议面前缀
                .setVendorPrivacySuffix("》") //授权页协议后缀
                .setDialogWidth(authBoxWidthDp) //dialog宽度
                .setDialogHeight(authBoxHeightDp) //dialog高度
                .setTapAuthPageMaskClosePage(true) //点击授权页蒙层是否关闭授权页
                .setScreenOrientation(orientation) //授权页面可旋转方向
                .setLogoImgDrawable(GeneralUtils.getDrawables(R.mipmap.logo)) //设置图片 授权页logo
                .setLogoWidth(42) //授权页logo 大小
                .setLogoHeight(42) // 授权页logo
                .setLogoOffsetY(42) //Logo相对于顶部偏移
                .setLogBtnBackgroundPath("login_btn_bg") //登录按钮背景
                .setScreenOrientation(orientation) //授权页面可旋转方向
                .create()
        )
    }
}

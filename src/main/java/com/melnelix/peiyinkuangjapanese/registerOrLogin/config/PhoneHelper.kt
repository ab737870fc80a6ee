/*
 * Wraps a PhoneNumberAuthHelper for one-key phone login and reports what happens to a
 * PhoneCallBack. The expected order is setDialogShowListener, then sdkInit, then initiateAuth.
 * sdkInit creates the helper, starts an environment check and builds the UI config; when the check
 * passes it also pre-fetches the login page. initiateAuth either runs startVerify, which styles
 * the page, registers a token listener and requests a token, or reports a null token. sdkAvailable
 * is shared between the check's failure callback, which writes it, and initiateAuth, which reads
 * it.
 */
package com.melnelix.peiyinkuangjapanese.registerOrLogin.config

import android.app.Activity
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.i0_2
import com.blankj.utilcode.util.u_2
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.PreLoginResultListener
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import java.lang.ref.WeakReference

/**
 * type is passed to BaseUIConfig.init to choose the page style.
 */
class PhoneHelper(activity: Activity, private val type: Int) {
    /**
     * The Activity is held weakly, so this helper does not keep it alive. After it is collected,
     * get() returns null to every SDK call.
     */
    private val activityBase: WeakReference<Activity>
    private var mPhoneNumberAuthHelper: PhoneNumberAuthHelper? = null
    private var mCheckListener: TokenResultListener? = null
    private var mTokenResultListener: TokenResultListener? = null
    private var mUIConfig: BaseUIConfig? = null
    /**
     * Holds the most recent token from a 600000 success.
     */
    private var token: String? = null
    private var mCallBack: PhoneCallBack? = null

    companion object {
        fun newInstance(activity: Activity, type: Int): PhoneHelper {
            return PhoneHelper(activity, type)
        }
    }

    init {
        activityBase = WeakReference(activity)
    }

    //预获取
    private fun accelerateLoginPage(timeout: Int) {
        // The results are only logged and never reach mCallBack.
        mPhoneNumberAuthHelper?.accelerateLoginPage(timeout, object : PreLoginResultListener{
            override fun onTokenSuccess(vendor: String) {
                u_2.r("预取号成功: $vendor")
            }
            override fun onTokenFailed(vendor: String, msg: String) {
                u_2.r("预取号失败: $vendor")
            }
        })
    }

    /**
     * configAuthPage runs before the listener is set and the token is requested, so the page style
     * is in place before the page opens.
     */
    private fun startVerify(timeout: Int = 5000, isUserClick: Boolean = false) {
        mUIConfig?.configAuthPage()
        mTokenResultListener = object : TokenResultListener {
            override fun onTokenSuccess(s: String) {//新接口正确返回code=600000，拉起授权页code=600001，关闭授权页code=700000
                // The dialog is dismissed on every success callback, including 600001, the
                // page-opened event.
                mCallBack?.showDialog(false)
                try {
                    val tokenRet = TokenRet.fromJson(s)
                    if ("600001" == tokenRet.code) {
                        u_2.j("唤起授权页成功：$s")
                    }
                    if ("600000" == tokenRet.code) {
                        u_2.j("获取token成功")
                        token = tokenRet.token
                        // The listener is detached after the token is handed on, so later events
                        // from the helper no longer reach it.
                        i0_2.e {
                            mCallBack?.returnToken(token)
                        }
                        mPhoneNumberAuthHelper?.setAuthListener(null)
                    }
                } catch (e: Exception) {
                    // If parsing fails, the error is only printed and the caller receives no
                    // token.
                    e.printStackTrace()
                }
            }

            override fun onTokenFailed(s: String) {
                u_2.j("获取token失败：$s")
                mCallBack?.showDialog( false)
                mPhoneNumberAuthHelper?.hideLoginLoading()
                try {
                    val tokenRet: TokenRet? = TokenRet.fromJson(s)
                    // 700000 / 700001: the user closed the page or switched login method
                    if ("700000" != tokenRet?.code && "700001" != tokenRet?.code) {
                        //需要显示弹窗
                        if (isUserClick){
                            // The toast appears only for calls the user started. mCallBack still
                            // hears about the failure below either way.
                            ToastUtils.s("用户没有授权一键登录权限，一键登录失败切换到其他登录方式")
                        }
                        // This runs for every failure except close (700000) and switch (700001). A
                        // payload that parses to null also reaches it, because both comparisons
                        // are then true.
                        mCallBack?.isCanSdkAvailable(false)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Runs after every failure, including the user closing the page. A later
                // initiateAuth registers a fresh listener.
                releaseHelper()
            }
        }
        // The listener is registered before getLoginToken, so the first result is caught.
        mPhoneNumberAuthHelper?.setAuthListener(mTokenResultListener)
        mPhoneNumberAuthHelper?.getLoginToken(activityBase.get(), timeout)
        if (isUserClick){
            mCallBack?.showDialog( true, "正在唤起授权页")
        }
    }

    fun hideLoginLoading(){
        mPhoneNumberAuthHelper?.hideLoginLoading()
    }

    fun initiateAuth(timeout: Int = 5000, isUserClick: Boolean = false){
        if (sdkAvailable){
            startVerify(timeout,isUserClick)
        }else{
            // When the check failed, returnToken(null) is called straight away, so the caller must
            // treat a null token as "one-key login unavailable".
            mPhoneNumberAuthHelper?.setAuthListener(null)
            u_2.j("不支持一键登录")
            mCallBack?.returnToken(null)
        }
    }

    /**
     * It starts as true, so initiateAuth still tries startVerify until the check's failure
     * callback has run.
     */
    private var sdkAvailable = true
    fun isCanSdkAvailable(): Boolean {
        return sdkAvailable
    }

    fun releaseHelper() {
        // Does nothing if sdkInit has not created the helper yet.
        mPhoneNumberAuthHelper?.quitLoginPage()
        mPhoneNumberAuthHelper?.setAuthListener(null)
    }

    fun sdkInit() {
        mCheckListener = object : TokenResultListener {
            override fun onTokenFailed(s: String) {
                // Only this failure path clears the flag. Non-600024 successes report false but
                // leave it set.
                sdkAvailable = false
                u_2.r("checkEnvAvailable：$s")
                mCallBack?.isCanSdkAvailable( false)
            }

            override fun onTokenSuccess(s: String) {
                try {
                    u_2.r("checkEnvAvailable：$s")
                    // 600024: environment check passed
                    if ("600024" == TokenRet.fromJson(s).code) {
                        mCallBack?.isCanSdkAvailable(true)
                        accelerateLoginPage(5000)
                    } else {
                        mCallBack?.isCanSdkAvailable(false)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A payload that cannot be parsed is reported as unavailable.
                    mCallBack?.isCanSdkAvailable(false)
                }
            }
        }
        //初始化号码认证并设置秘钥
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(activityBase.get(), mCheckListener)
        // The result of checkEnvAvailable arrives in mCheckListener above.
        mPhoneNumberAuthHelper?.let {
            it.reporter.setLoggerEnable(true)
            it.setAuthSDKInfo("YOUR_AUTH_SDK_INFO")
            it.checkEnvAvailable(2)
        }
        // The UI config is built after the helper exists. Its configAuthPage runs only later, in
        // startVerify.
        mUIConfig = BaseUIConfig.init(type, activityBase.get(), mPhoneNumberAuthHelper)
    }

    fun setDialogShowListener(showDialogListener: PhoneCallBack){
        // Must be called before sdkInit, because callbacks fired while mCallBack is null are
        // dropped.
        mCallBack = showDialogListener
    }
}

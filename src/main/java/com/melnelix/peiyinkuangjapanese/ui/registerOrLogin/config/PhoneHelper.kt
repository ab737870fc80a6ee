/*
 * Drives one-tap phone login through PhoneNumberAuthHelper and reports results to a PhoneCallBack.
 * The expected order is setDialogShowListener, then sdkInit, which creates the helper, runs the
 * environment check and builds the UI config. After that, initiateAuth either opens the auth page
 * through startVerify or returns a null token. sdkAvailable decides between those paths, and the
 * activity is held weakly, so the helper may receive null once it is gone.
 */
package com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.config

import android.app.Activity
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.PreLoginResultListener
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import java.lang.ref.WeakReference

/**
 * type is forwarded to BaseUIConfig.init in sdkInit to pick the page configuration.
 */
class PhoneHelper(activity: Activity, private var type: Int) {
    companion object {
        fun newInstance(activity: Activity, type: Int): PhoneHelper {
            return PhoneHelper(activity, type)
        }
    }

    private var mPhoneNumberAuthHelper: PhoneNumberAuthHelper? = null
    private var mTokenResultListener: TokenResultListener? = null
    /**
     * Receives only the environment check result, since it is the listener passed to getInstance.
     */
    private var mCheckListener: TokenResultListener? = null
    private var mUIConfig: BaseUIConfig? = null
    private var token: String? = null
    private var mCallBack: PhoneCallBack? = null
    /**
     * No shown code sets this back to true, so once it is cleared every later initiateAuth returns
     * a null token.
     */
    private var sdkAvailable = true
    private var activity: WeakReference<Activity> = WeakReference(activity)

    private fun accelerateLoginPage(timeout: Int) {
        mPhoneNumberAuthHelper?.accelerateLoginPage(timeout, object : PreLoginResultListener {
            override fun onTokenFailed(code: String, msg: String) {
                LogUtils.i("预取号失败: $code")
            }

            override fun onTokenSuccess(result: String) {
                LogUtils.i("预取号成功: $result")
            }
        })
    }

    /**
     * sdkAvailable starts true. A failed environment check, or a success result other than
     * 600024, reports unavailable through the callback and clears this flag.
     */
    fun initiateAuth(timeout: Int = 5000, isUserClick: Boolean = false) {
        if (sdkAvailable) {
            startVerify(timeout, isUserClick)
        } else {
            // Unlike the success path, this null token is delivered directly on the caller's
            // thread rather than posted to the UI thread.
            mPhoneNumberAuthHelper?.setAuthListener(null)
            LogUtils.e("不支持一键登录")
            mCallBack?.returnToken(null)
        }
    }

    /**
     * 获取供应商token
     */
    private fun startVerify(timeout: Int = 5000, isUserClick: Boolean = false) {
        mUIConfig?.configAuthPage()
        // A fresh listener per attempt captures that attempt's isUserClick; setAuthListener below
        // replaces any earlier one.
        mTokenResultListener = object : TokenResultListener {
            override fun onTokenFailed(result: String) {
                LogUtils.e("获取token失败：$result")
                mCallBack?.showDialog(false)
                mPhoneNumberAuthHelper?.hideLoginLoading()
                try {
                    // If fromJson yields null, both comparisons hold and unavailability is
                    // reported; only 700000 and 700001 count as the user backing out. This reports
                    // through the callback but leaves sdkAvailable unchanged, and releaseHelper
                    // still runs even when parsing throws.
                    val tokenRet = TokenRet.fromJson(result)
                    // 700000：用户取消，700001：用户切换其他登录方式
                    if ("700000" != tokenRet?.code &&
                        "700001" != tokenRet?.code
                    ) {
                        if (isUserClick) {
                            ToastUtils.showShort("用户没有授权一键登录权限，一键登录失败切换到其他登录方式")
                        }
                        mCallBack?.isCanSdkAvailable(false)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                releaseHelper()
            }

            override fun onTokenSuccess(result: String) {
                mCallBack?.showDialog(false)
                try {
                    val tokenRet = TokenRet.fromJson(result)
                    // 600001：唤起授权页成功
                    if ("600001" == tokenRet.code) {
                        LogUtils.e("唤起授权页成功：$result")
                    }
                    // 600000：获取token成功
                    if ("600000" == tokenRet.code) {
                        LogUtils.e("获取token成功")
                        token = tokenRet.token
                        ThreadUtils.runOnUiThread {
                            mCallBack?.returnToken(token)
                        }
                        // Detaching the listener after a token stops later SDK events reaching
                        // this attempt; the page itself is not closed here.
                        mPhoneNumberAuthHelper?.setAuthListener(null)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // 设置监听器
        mPhoneNumberAuthHelper?.setAuthListener(mTokenResultListener)
        // 唤起授权页
        mPhoneNumberAuthHelper?.getLoginToken(activity.get(), timeout)
        // 显示加载框
        if (isUserClick) {
            mCallBack?.showDialog(true, "正在唤起授权页")
        }
    }

    fun hideLoginLoading() {
        mPhoneNumberAuthHelper?.hideLoginLoading()
    }

    fun isCanSdkAvailable() = sdkAvailable

    /**
     * Closes the page and detaches the listener but keeps the helper instance, so initiateAuth can
     * start another attempt.
     */
    fun releaseHelper() {
        // 关闭授权页
        mPhoneNumberAuthHelper?.quitLoginPage()
        // 移除监听器
        mPhoneNumberAuthHelper?.setAuthListener(null)
    }

    /**
     * Must run before initiateAuth, because helper calls elsewhere are skipped through ?. while
     * mPhoneNumberAuthHelper is null.
     */
    fun sdkInit() {
        mCheckListener = object : TokenResultListener {
            override fun onTokenSuccess(result: String) {
                try {
                    LogUtils.i("checkEnvAvailable：$result")
                    val tokenRet = TokenRet.fromJson(result)
                    // 600024：终端支持认证
                    if ("600024" == tokenRet.code) {
                        mCallBack?.isCanSdkAvailable(true)
                        accelerateLoginPage(5000)
                    } else {
                        sdkAvailable = false
                        mCallBack?.isCanSdkAvailable(false)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    sdkAvailable = false
                    mCallBack?.isCanSdkAvailable(false)
                }
            }

            override fun onTokenFailed(result: String) {
                // A failed environment check also makes sdkAvailable false.
                sdkAvailable = false
                LogUtils.i("checkEnvAvailable：$result")
                mCallBack?.isCanSdkAvailable(false)
            }
        }
        // 初始化秘钥并获取实例
        mPhoneNumberAuthHelper =
            PhoneNumberAuthHelper.getInstance(activity.get(), mCheckListener)
        // 注意：获取到实例之后再进行接下来的配置
        // 设置日志开关
        mPhoneNumberAuthHelper?.apply {
            reporter.setLoggerEnable(true)
            // 设置SDK密钥
            setAuthSDKInfo("YOUR_AUTH_SDK_INFO")
            // 检查Env环境（登录服务）
            checkEnvAvailable(2)
            // 配置4大界面
            this@PhoneHelper.activity.get()?.let {
                // If the activity is already gone, mUIConfig stays null and startVerify skips
                // configAuthPage.
                mUIConfig = BaseUIConfig.init(type, it, this)
            }
        }
    }

    fun setDialogShowListener(showDialogListener: PhoneCallBack) {
        // Every callback goes through mCallBack?., so results arriving before this is set are
        // dropped.
        mCallBack = showDialogListener
    }
}

/*
 * Runs Huawei account sign-in from its own activity and reports the outcome. Opening it starts the
 * sign-in screen, asking for an authorization code on top of the default parameters. The returned
 * intent is parsed on request code 8888. On success the account's union id, display name, open id
 * and photo URI are copied into a `LoginUser` and sent through a `LoginResultReporter` built with
 * 0. Failure, or a success with no account, sends a reporter built with 1. The activity then
 * finishes.
 */
package com.melnelix.peiyinkuangjapanese.ui.pay.huawei

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.LogUtils
import com.huawei.hmf.tasks.Task
import com.huawei.hms.common.ApiException
import com.huawei.hms.support.account.AccountAuthManager
import com.huawei.hms.support.account.request.AccountAuthParams
import com.huawei.hms.support.account.request.AccountAuthParamsHelper
import com.huawei.hms.support.account.result.AuthAccount

class HwLoginProxyActivity : AppCompatActivity() {

    companion object {

        @JvmStatic
        fun open(context: Context?) {
            // A null context does nothing, so callers need not check it first.
            if (context == null) {
                return
            }
            context.startActivity(Intent(context, HwLoginProxyActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sign-in starts from onCreate, so each time the activity is created a new sign-in intent
        // is launched.
        launchSignIn()
    }

    private fun launchSignIn() {
        // `setAuthorizationCode` adds an authorization-code request to the default parameters.
        val authParams = AccountAuthParamsHelper(
            AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM
        )
            .setAuthorizationCode()
            .createParams()
        val service = AccountAuthManager.getService(this, authParams)
        // 8888 must match the request code checked in onActivityResult, or the result is never
        // handled.
        startActivityForResult(service.signInIntent, 8888)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes are ignored and the activity stays open.
        if (requestCode == 8888) {
            val authAccountTask: Task<AuthAccount> =
                AccountAuthManager.parseAuthResultFromIntent(data)
            if(authAccountTask.isSuccessful){
                val authAccount = authAccountTask.result
                LogUtils.i("authAccount:${authAccount.toString()}")
                handleSignInResult(true, authAccount)
            }else{
                val apiException = authAccountTask.exception as ApiException
                // Only the status code of the exception is logged before failure is reported.
                LogUtils.e("sign in failed:${apiException.statusCode}")
                handleSignInResult(false,null)
            }
        }
    }


    private fun handleSignInResult(success: Boolean, authAccount: AuthAccount?) {
        if (success) {
            // A successful task with no account is reported as failure with code 1.
            if (authAccount == null) {
                LoginResultReporter(1)
                    .send()
                finish()
                return
            }
            val resultReporter =
                LoginResultReporter(0)
            val user = LoginUser()
            user.unionId = authAccount.unionId
            user.displayName = authAccount.displayName
            user.openId = authAccount.openId
            user.photoUri = authAccount.photoUriString
            resultReporter.setUser(user)
            resultReporter.send()
        } else {
            LoginResultReporter(1)
                .send()
        }
        // Success ends here as well, so every handled result closes the proxy activity.
        finish()
    }



}

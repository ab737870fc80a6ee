// Stand-in for Aliyun one-tap login's TokenResultListener (com.mobile.auth.gatewayauth, not served).
package com.mobile.auth.gatewayauth;

/** Results are TokenRet JSON strings. */
public interface TokenResultListener {

    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}

// Stand-in for Aliyun one-tap login's PhoneNumberAuthHelper (com.mobile.auth.gatewayauth, not served): the service is never available.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One-tap login needs the operator's gateway over a mobile network, which is not there: the
 * environment check, pre-login and token requests all fail (code 600008), posted to the main
 * thread as the real service answers asynchronously. The app then offers its other logins.
 */
public class PhoneNumberAuthHelper {
    private static final String UNAVAILABLE = "{\"code\":\"600008\",\"msg\":\"移动网络未开启，无法一键登录\"}";

    private static PhoneNumberAuthHelper instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PnsReporter reporter = new PnsReporter();
    private TokenResultListener authListener;

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.authListener = listener;
        return instance;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
    }

    public void setAuthListener(TokenResultListener listener) {
        authListener = listener;
    }

    public void checkEnvAvailable(int type) {
        fail();
    }

    public void getLoginToken(Context context, int timeout) {
        fail();
    }

    public void accelerateLoginPage(int timeout, PreLoginResultListener listener) {
        main.post(() -> listener.onTokenFailed("", UNAVAILABLE));
    }

    private void fail() {
        TokenResultListener listener = authListener;
        if (listener != null) {
            main.post(() -> listener.onTokenFailed(UNAVAILABLE));
        }
    }

    /** The login page is never opened, so there is nothing to hide, close or configure. */
    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void addAuthRegistViewConfig(String id, AuthRegisterViewConfig config) {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removePrivacyAuthRegisterViewConfig() {
    }

    public void removePrivacyRegisterXmlConfig() {
    }

    public void setAuthPageUseDayLight(boolean dayLight) {
    }

    public void expandAuthPageCheckedScope(boolean expand) {
    }

    public void keepAuthPageLandscapeFullSreen(boolean keep) {
    }
}

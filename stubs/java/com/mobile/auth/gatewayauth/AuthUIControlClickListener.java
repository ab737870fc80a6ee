// Stand-in for Aliyun one-tap login's AuthUIControlClickListener (com.mobile.auth.gatewayauth, not served).
package com.mobile.auth.gatewayauth;

import android.content.Context;

/** Clicks on the login page's own controls. */
public interface AuthUIControlClickListener {

    void onClick(String code, Context context, String jsonString);
}

// Stand-in for Aliyun one-tap login's CustomInterface (com.mobile.auth.gatewayauth, not served).
package com.mobile.auth.gatewayauth;

import android.content.Context;

/** A click on a view added to the login page. */
public interface CustomInterface {

    void onClick(Context context);
}

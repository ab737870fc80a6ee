// Stand-in for Aliyun one-tap login's log reporter (com.mobile.auth.gatewayauth, not served).
package com.mobile.auth.gatewayauth;

public class PnsReporter {

    /** The SDK's own logging; there is no SDK to log here. */
    public void setLoggerEnable(boolean enable) {
    }
}

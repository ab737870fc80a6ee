// Stand-in for Aliyun one-tap login's AuthRegisterViewConfig (com.mobile.auth.gatewayauth, not served).
package com.mobile.auth.gatewayauth;

import android.view.View;

/** A view for the login page; the page is never shown here, so the builder keeps nothing. */
public class AuthRegisterViewConfig {

    public static class Builder {

        public Builder setView(View view) {
            return this;
        }

        public Builder setRootViewId(int rootViewId) {
            return this;
        }

        public Builder setCustomInterface(CustomInterface customInterface) {
            return this;
        }

        public AuthRegisterViewConfig build() {
            return new AuthRegisterViewConfig();
        }
    }
}

// Stand-in for HMS Account's AccountAuthParamsHelper (com.huawei.hms.support.account.request, Huawei HMS SDK, not served); with no
// sign-in service the parameters change nothing.
package com.huawei.hms.support.account.request;

public class AccountAuthParamsHelper {
    private final AccountAuthParams params;

    public AccountAuthParamsHelper(AccountAuthParams params) {
        this.params = params;
    }

    public AccountAuthParamsHelper setAuthorizationCode() {
        return this;
    }

    public AccountAuthParams createParams() {
        return params;
    }
}

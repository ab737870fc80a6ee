// Stand-in for HMS Account's AccountAuthService (com.huawei.hms.support.account.service, Huawei HMS SDK, not served): its sign-in
// intent opens NoHmsActivity, which answers at once as a device without HMS Core.
package com.huawei.hms.support.account.service;

import android.app.Activity;
import android.content.Intent;

public class AccountAuthService {
    private final Activity activity;

    public AccountAuthService(Activity activity) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, NoHmsActivity.class);
    }
}

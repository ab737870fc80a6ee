// Stand-in for HMS IAP's Iap (com.huawei.hms.iap, Huawei HMS SDK, not served): hands out the in-app purchase client.
package com.huawei.hms.iap;

import android.app.Activity;

public final class Iap {
    private Iap() {
    }

    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }
}

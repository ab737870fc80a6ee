// Stand-in for HMS IAP's IapClientHelper (com.huawei.hms.iap.util, Huawei HMS SDK, not served): no HMS screen ran, so no sign-in came back.
package com.huawei.hms.iap.util;

import android.content.Intent;

import com.huawei.hms.support.api.client.Status;

public final class IapClientHelper {
    private IapClientHelper() {
    }

    public static int parseRespCodeFromIntent(Intent data) {
        return Status.SERVICE_MISSING.getStatusCode();
    }

    public static int parseAccountFlagFromIntent(Intent data) {
        return 0;
    }
}

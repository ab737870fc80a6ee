// Stand-in for HMS IAP's PurchaseIntentResult (com.huawei.hms.iap.entity, Huawei HMS SDK, not served); the stand-in IapClient never makes one.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {
    private Status status;

    public Status getStatus() {
        return status;
    }
}

// Stand-in for HMS IAP's IapClient (com.huawei.hms.iap, Huawei HMS SDK, not served): a device without HMS Core, so the purchase
// environment is never ready, no purchase is made or found, and nothing is ever paid.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

public class IapClient {

    public Task<IsEnvReadyResult> isEnvReady() {
        return noHms();
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        return noHms();
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return noHms();
    }

    /** no HMS payment screen ran, so whatever came back holds no purchase */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(Status.SERVICE_MISSING.getStatusCode());
    }

    private static <T> Task<T> noHms() {
        return new Task<>(null, new ApiException(Status.SERVICE_MISSING));
    }
}

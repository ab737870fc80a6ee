// Stand-in for HMS IAP's OwnedPurchasesResult (com.huawei.hms.iap.entity, Huawei HMS SDK, not served); the stand-in IapClient never makes one.
package com.huawei.hms.iap.entity;

import java.util.List;

public class OwnedPurchasesResult {
    private List<String> inAppPurchaseDataList;
    private List<String> inAppSignature;

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    public List<String> getInAppSignature() {
        return inAppSignature;
    }
}

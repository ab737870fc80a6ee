// Stand-in for HMS IAP's PurchaseResultInfo (com.huawei.hms.iap.entity, Huawei HMS SDK, not served): a payment's outcome; here
// never a purchase, so it has no purchase data or signature.
package com.huawei.hms.iap.entity;

public class PurchaseResultInfo {
    private final int returnCode;

    public PurchaseResultInfo(int returnCode) {
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getInAppPurchaseData() {
        return null;
    }

    public String getInAppDataSignature() {
        return null;
    }
}

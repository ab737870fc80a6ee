// Stand-in for HMS IAP's OwnedPurchasesReq (com.huawei.hms.iap.entity, Huawei HMS SDK, not served).
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    private int priceType;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}

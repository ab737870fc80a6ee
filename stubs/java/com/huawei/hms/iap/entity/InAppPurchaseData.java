// Stand-in for HMS IAP's InAppPurchaseData (com.huawei.hms.iap.entity, Huawei HMS SDK, not served): the fields read from a purchase's JSON.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final String productId;
    private final int purchaseState;
    private final int consumptionState;

    public InAppPurchaseData(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        productId = data.getString("productId");
        purchaseState = data.getInt("purchaseState");
        consumptionState = data.getInt("consumptionState");
    }

    public String getProductId() {
        return productId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public int getConsumptionState() {
        return consumptionState;
    }
}

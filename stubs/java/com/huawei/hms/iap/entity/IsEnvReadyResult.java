// Stand-in for HMS IAP's IsEnvReadyResult (com.huawei.hms.iap.entity, Huawei HMS SDK, not served); the stand-in IapClient never answers ready.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
    private int returnCode;

    public int getReturnCode() {
        return returnCode;
    }
}

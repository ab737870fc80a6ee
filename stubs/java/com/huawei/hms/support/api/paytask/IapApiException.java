// Stand-in for HMS IAP's IapApiException (com.huawei.hms.support.api.paytask, Huawei HMS SDK, not served).
package com.huawei.hms.support.api.paytask;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

public class IapApiException extends ApiException {

    public IapApiException(Status status) {
        super(status);
    }

    public Status getStatus() {
        return status;
    }
}

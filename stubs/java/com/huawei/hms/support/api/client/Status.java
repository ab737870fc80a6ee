// Stand-in for HMS Core's Status (com.huawei.hms.support.api.client, Huawei HMS SDK, not served): a result code; this device has no HMS screen to resolve it.
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.IntentSender;

public class Status {
    /** what every HMS call answers here: the device has no HMS Core */
    public static final Status SERVICE_MISSING = new Status(1, "HMS Core is not installed");

    private final int statusCode;
    private final String statusMessage;

    private Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException(toString());
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
    }
}

// Stand-in for HMS Account's AuthAccount (com.huawei.hms.support.account.result, Huawei HMS SDK, not served); sign-in always fails
// here, so none is ever made.
package com.huawei.hms.support.account.result;

public class AuthAccount {
    private String unionId;
    private String openId;
    private String displayName;
    private String photoUriString;

    public String getUnionId() {
        return unionId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhotoUriString() {
        return photoUriString;
    }
}

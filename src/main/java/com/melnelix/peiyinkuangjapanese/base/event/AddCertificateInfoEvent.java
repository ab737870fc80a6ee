/*
 * Immutable carrier whose count is kept as the String given, not parsed into a number.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

/**
 * 比赛证书设置的数量
 */
public class AddCertificateInfoEvent {
    private String count;

    public AddCertificateInfoEvent(String count) {
        this.count = count;
    }

    public String getCount() {
        return count;
    }
}

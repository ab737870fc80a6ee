/*
 * Holds one boolean flag, isOrzAccount, that receivers read through isOrzAccount.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

public class OrzAccountEvent {
    private boolean isOrzAccount;

    public OrzAccountEvent(boolean isOrzAccount) {
        this.isOrzAccount = isOrzAccount;
    }

    public boolean isOrzAccount() {
        return isOrzAccount;
    }

    public void setOrzAccount(boolean orzAccount) {
        isOrzAccount = orzAccount;
    }
}

/*
 * Holds one entry of the personal-center list: an id, a display name, a drawable resource id for
 * its icon, a new-message flag and a message count. The three constructors let callers leave out
 * the flag and the count. Omitted fields keep their Java defaults, so the flag is false and the
 * count is null. Every field can be changed later through its setter.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.model;

import androidx.annotation.DrawableRes;

/**
 * 个人中心item的bean
 */
public class PersonItemInfo {

    private String itemId;
    private String itemName;
    @DrawableRes
    private int iconId;
    private boolean isNewMessage;
    /**
     * Kept as text rather than a number, so callers decide how a count is written. It stays null
     * unless the five-argument constructor or the setter fills it.
     */
    private String messageCount;
    public static final String AUDIT_DUB_PERMIT = "auditDubPermit";
    public static final String TOP_HOT_DUB_PERMIT = "topHotDubPermit";
    public static final String COMMENT_DUB_PERMIT_TIPS = "commentDubPermitTips";
    public static final String AUDIT_DUB_PERMIT_TIPS = "auditDubPermitTips";
    public static final String TOP_HOT_DUB_PERMIT_TIPS = "topHotDubPermitTips";
    public static final String COMMENT_DUB_PERMIT = "commentDubPermit";

    public PersonItemInfo(String itemId, String itemName, @DrawableRes int iconId) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.iconId = iconId;
    }

    /**
     * Leaves messageCount null.
     */
    public PersonItemInfo(String itemId, String itemName, @DrawableRes int iconId, boolean isNewMessage) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.iconId = iconId;
        this.isNewMessage = isNewMessage;
    }

    public PersonItemInfo(String itemId, String itemName, @DrawableRes int iconId, boolean isNewMessage, String messageCount) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.iconId = iconId;
        this.isNewMessage = isNewMessage;
        this.messageCount = messageCount;
    }

    /**
     * Returns the value set by a constructor or setIconId, expected to be a drawable resource id.
     */
    public int getIconId() {
        return iconId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getMessageCount() {
        return messageCount;
    }

    public boolean isNewMessage() {
        return isNewMessage;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setMessageCount(String messageCount) {
        this.messageCount = messageCount;
    }

    public void setNewMessage(boolean newMessage) {
        isNewMessage = newMessage;
    }
}

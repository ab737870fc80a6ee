/*
 * Describes one item with an id, a display name, a drawable icon, an optional message count and a
 * new-message flag, and also holds six String key constants. Three constructors build it with
 * progressively more values. Unlike the other models in this package, it does not implement
 * Serializable.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.model;

import androidx.annotation.DrawableRes;

public class PersonItemInfo {
    private String itemId;
    private String itemName;
    private String messageCount;
    @DrawableRes
    private int iconId;
    private boolean isNewMessage;
    /**
     * Compile-time constants are inlined into the classes that use them, so changing a value means
     * recompiling those classes too.
     */
    public static final String AUDIT_DUB_PERMIT = "auditDubPermit";
    public static final String AUDIT_DUB_PERMIT_TIPS = "auditDubPermitTips";
    public static final String COMMENT_DUB_PERMIT = "commentDubPermit";
    public static final String COMMENT_DUB_PERMIT_TIPS = "commentDubPermitTips";
    public static final String TOP_HOT_DUB_PERMIT = "topHotDubPermit";
    public static final String TOP_HOT_DUB_PERMIT_TIPS = "topHotDubPermitTips";


    /**
     * Leaves isNewMessage false and messageCount null.
     */
    public PersonItemInfo(String itemId, String itemName, @DrawableRes int iconId) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.iconId = iconId;
    }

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

    public PersonItemInfo(String itemId, String itemName, @DrawableRes int iconId, boolean isNewMessage) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.iconId = iconId;
        this.isNewMessage = isNewMessage;
    }

    /**
     * The only constructor that sets messageCount; with the other two it stays null until
     * setMessageCount is called.
     */
    public PersonItemInfo(String itemId, String itemName, @DrawableRes int iconId, boolean isNewMessage, String messageCount) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.iconId = iconId;
        this.isNewMessage = isNewMessage;
        this.messageCount = messageCount;
    }
}

/*
 * Treats three fixed sender IDs as system users by exact string match; a null ID returns false.
 */
package com.melnelix.peiyinkuangjapanese.txIM.utils;

public class TIMUserHelpers {
    //判断用户是否为系统
    public static boolean isSystemUser(String fromUser) {
        return "57107".equals(fromUser) || "57108".equals(fromUser) || "57109".equals(fromUser);
    }

}

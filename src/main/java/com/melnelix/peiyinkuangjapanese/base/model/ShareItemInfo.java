/*
 * Describes one share target: an id string, an icon resource id and a display name. It is built
 * through newInstance and exposes only getters.
 */
package com.melnelix.peiyinkuangjapanese.base.model;

/**
 * 分享平台项：id、图标、名称
 */
public class ShareItemInfo {
    private String id;
    private int resId;
    private String name;

    /**
     * Fills the private fields directly, so no setters are needed. The fields do not change after
     * this returns.
     */
    public static ShareItemInfo newInstance(String id, int resId, String name) {
        ShareItemInfo info = new ShareItemInfo();
        info.id = id;
        info.resId = resId;
        info.name = name;
        return info;
    }

    public String getId() {
        return id;
    }

    public int getResId() {
        return resId;
    }

    public String getName() {
        return name;
    }
}

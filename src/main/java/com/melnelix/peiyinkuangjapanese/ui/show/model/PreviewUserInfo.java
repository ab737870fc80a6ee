/*
 * Carries the author details that a clip preview draws, all as strings. The six values are given
 * once to the constructor and, with no setters, stay fixed for the object's life; being
 * Serializable, the whole object can travel inside an Intent or Bundle.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.model;

import java.io.Serializable;

/**
 * The author shown on a clip preview (VideoPreviewView): head picture, name, level icon, signature
 * and the note of the co-dub.
 */
public class PreviewUserInfo implements Serializable {
    private String userId;
    private String headPicture;
    private String userName;
    private String levelIcon;
    private String signature;
    private String desc;

    /**
     * Arguments are stored as given, nulls included, and the getters hand them back unchanged.
     */
    public PreviewUserInfo(String userId, String headPicture, String userName, String levelIcon,
                           String signature, String desc) {
        this.userId = userId;
        this.headPicture = headPicture;
        this.userName = userName;
        this.levelIcon = levelIcon;
        this.signature = signature;
        this.desc = desc;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public String getUserName() {
        return userName;
    }

    public String getLevelIcon() {
        return levelIcon;
    }

    public String getSignature() {
        return signature;
    }

    public String getDesc() {
        return desc;
    }
}

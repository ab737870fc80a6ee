/*
 * Bundles six strings describing a user into one Serializable value that can be passed inside an
 * Intent or Bundle. Every field is set once in the constructor and only read afterwards through
 * its getter.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.model;

import java.io.Serializable;

/**
 * A user's card as it is shared to a chat: id, name, photo, signature, level icon and sex.
 */
public class SimpleUserInfo implements Serializable {
    private String userId;
    private String userName;
    private String userPhoto;
    private String signature;
    private String levelIcon;
    private String sex;

    /**
     * Arguments are stored as given, nulls included; sex is kept as the string passed, with no
     * check against a set of values.
     */
    public SimpleUserInfo(String userId, String userName, String userPhoto, String signature,
                          String levelIcon, String sex) {
        this.userId = userId;
        this.userName = userName;
        this.userPhoto = userPhoto;
        this.signature = signature;
        this.levelIcon = levelIcon;
        this.sex = sex;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getSignature() {
        return signature;
    }

    public String getLevelIcon() {
        return levelIcon;
    }

    public String getSex() {
        return sex;
    }
}

/*
 * Represents one user in a fans or following list: head picture, user id, name and a follow flag
 * held as a String. It is Serializable and has a single constructor that takes all four values.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.model;

import java.io.Serializable;

/**
 * 粉丝列表和关注列表
 */

public class FansOrFollowEntity implements Serializable {
    private String headPicture;
    /**
     * The constructor always assigns this from its argument, so an instance holds whatever the
     * caller passed, including null; checks against "1" compare strings, not ints.
     */
    private String isFollow="0";//0是没关注 ， 1是关注
    private String userId;
    private String userName;

    public FansOrFollowEntity(String headPicture, String isFollow, String userId, String userName) {
        this.headPicture = headPicture;
        this.isFollow = isFollow;
        this.userId = userId;
        this.userName = userName;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public String getIsFollow() {
        return isFollow;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
    }

    /**
     * Takes any string; nothing limits it to "0" or "1".
     */
    public void setIsFollow(String isFollow) {
        this.isFollow = isFollow;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        return "FansOrFollowEntity{" +
                "headPicture='" + headPicture + '\'' +
                ", isFollow='" + isFollow + '\'' +
                ", userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                '}';
    }
}

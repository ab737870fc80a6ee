/*
 * Holds one group member for a member list: name, avatar, user id, index letter, owner flag, role,
 * sex, last login time and a flag for the current user. It has a getter and a setter for each
 * field and no other logic.
 */
package com.melnelix.peiyinkuangjapanese.txIM.model;

/**
 * 群成员（用于按拼音首字母排序的成员列表）
 */
public class GroupMemberModel {
    private String name;
    private String headPicture;
    private String userId;
    /**
     * 拼音首字母，A-Z 或 #
     */
    private String letters;
    /**
     * Kept apart from state, which also codes the owner as 0; nothing here keeps the two in step,
     * so code that sets one must set the other.
     */
    private boolean onwer;
    /**
     * 群身份：0 群主，1 成员，2 管理员
     */
    private String state;
    private String sex;
    /**
     * A raw long; this class sets no unit for it.
     */
    private long loginTime;
    /**
     * False unless set, so every member reads as someone other than the current user until a
     * caller marks the right one.
     */
    private boolean me;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }

    public boolean isOnwer() {
        return onwer;
    }

    public void setOnwer(boolean onwer) {
        this.onwer = onwer;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public boolean isMe() {
        return me;
    }

    public void setMe(boolean me) {
        this.me = me;
    }
}

/*
 * Holds a user's id, name, level icon, head picture and signature, all set at construction and
 * replaceable through setters. Getters return the fields exactly as stored, with no null defaults.
 * toString prints all five fields in declaration order.
 */
package com.melnelix.peiyinkuangjapanese.ui.music.model;

public class MusicUserInfo {
    private String userId;
    private String userName;
    private String levelIcon;
    private String headPicture;
    private String signature;

    /**
     * Takes the five values in declaration order; because every argument is a String, swapping two
     * of them still compiles.
     */
    public MusicUserInfo(String userId, String userName, String levelIcon, String headPicture, String signature) {
        this.userId = userId;
        this.userName = userName;
        this.levelIcon = levelIcon;
        this.headPicture = headPicture;
        this.signature = signature;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public String getLevelIcon() {
        return levelIcon;
    }

    public String getSignature() {
        return signature;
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

    public void setLevelIcon(String levelIcon) {
        this.levelIcon = levelIcon;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        // Null fields print as the word null between the quotes, for example signature='null'.
        return "MusicUserInfo{" +
                "userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", levelIcon='" + levelIcon + '\'' +
                ", headPicture='" + headPicture + '\'' +
                ", signature='" + signature + '\'' +
                '}';
    }
}

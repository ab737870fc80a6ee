/*
 * Mutable bean that pairs a track (id, name, singer, cover path) with the sharing user's name and
 * photo and a nationality value. It has no explicit constructor, so every field starts null and is
 * filled through setters. toString lists all seven fields in declaration order.
 */
package com.melnelix.peiyinkuangjapanese.ui.music.model;

public class MusicShareInfo {
    private String musicId;
    private String musicName;
    private String singerName;
    private String userName;
    private String userPhoto;
    private String coverPath;
    private String nationality;

    public String getCoverPath() {
        return coverPath;
    }

    public String getMusicId() {
        return musicId;
    }

    public String getMusicName() {
        return musicName;
    }

    public String getNationality() {
        return nationality;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    @Override
    public String toString() {
        // String concatenation turns an unset field into the text null inside the quotes, for
        // example musicName='null'. An unset field and one set to the string "null" therefore
        // print the same way.
        return "MusicShareInfo{" +
                "musicId='" + musicId + '\'' +
                ", musicName='" + musicName + '\'' +
                ", singerName='" + singerName + '\'' +
                ", userName='" + userName + '\'' +
                ", userPhoto='" + userPhoto + '\'' +
                ", coverPath='" + coverPath + '\'' +
                ", nationality='" + nationality + '\'' +
                '}';
    }
}

/*
 * Carries the summary of a single course: picture, class hours, percent, id, lecturer, name,
 * comment count and a favour value. Every value is a String except favour, which is an int. The
 * object is filled through setters after the implicit no-argument constructor.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.model;

import java.io.Serializable;

public class MyCourseInfo implements Serializable {
    private String picture;
    private String classHours;
    private String percent;
    private String courseId;
    private String lecturer;
    private String courseName;
    /**
     * A count stored as text, so a caller that wants a number must parse it and handle null or
     * empty values.
     */
    private String commentCount;
    /**
     * The only primitive field here, so it defaults to 0 rather than null when never set.
     */
    private int favour;

    public String getClassHours() {
        return classHours;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public int getFavour() {
        return favour;
    }

    public String getLecturer() {
        return lecturer;
    }

    public String getPercent() {
        return percent;
    }

    public String getPicture() {
        return picture;
    }


    public void setClassHours(String classHours) {
        this.classHours = classHours;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setFavour(int favour) {
        this.favour = favour;
    }

    public void setLecturer(String lecturer) {
        this.lecturer = lecturer;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    @Override
    public String toString() {
        // Prints every field, with favour unquoted because it is an int.
        return "MyCourseInfo{" +
                "picture='" + picture + '\'' +
                ", classHours='" + classHours + '\'' +
                ", percent='" + percent + '\'' +
                ", courseId='" + courseId + '\'' +
                ", lecturer='" + lecturer + '\'' +
                ", courseName='" + courseName + '\'' +
                ", commentCount='" + commentCount + '\'' +
                ", favour=" + favour +
                '}';
    }
}

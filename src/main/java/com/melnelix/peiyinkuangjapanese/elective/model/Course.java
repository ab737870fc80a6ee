/*
 * Serializable record for one course entry in the course list. CourseFragment gets these by
 * re-encoding the server's "courses" array with Gson. The constructors build entries from a
 * language id alone or with an item type, name, keywords and tag. Every field has a plain getter
 * and setter.
 */
package com.melnelix.peiyinkuangjapanese.elective.model;

import java.io.Serializable;

public class Course implements Serializable {

    /**
     * Set by every constructor; the only field the one-argument constructor fills.
     */
    private int languageId;

    public Course(int languageId) {
        this.languageId = languageId;
    }

    private int auditionCount;
    private String classHours;
    private int courseId;
    private String courseName;
    private String keywords;
    private String lecturer;
    /**
     * originalPrice and price are separate floats. A value such as 99.0 and 49.0 stays exact, but
     * fractional cents may round.
     */
    private float originalPrice;
    private String picture;
    private float price;
    private int tag;
    /**
     * Kept as a boxed Integer, so it is null unless a constructor or setItemType assigned it.
     * Callers unboxing getItemType must handle null.
     */
    private Integer itemType;


    public int getAuditionCount() {
        return auditionCount;
    }

    public String getClassHours() {
        return classHours;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public Integer getItemType() {
        return itemType;
    }

    public String getKeywords() {
        return keywords;
    }

    public int getLanguageId() {
        return languageId;
    }

    public String getLecturer() {
        return lecturer;
    }

    public float getOriginalPrice() {
        return originalPrice;
    }

    public String getPicture() {
        return picture;
    }

    public float getPrice() {
        return price;
    }

    public int getTag() {
        return tag;
    }

    public void setAuditionCount(int auditionCount) {
        this.auditionCount = auditionCount;
    }

    public void setClassHours(String classHours) {
        this.classHours = classHours;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    /**
     * Takes a primitive, so once called the item type can no longer become null again.
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setLanguageId(int languageId) {
        this.languageId = languageId;
    }

    public void setLecturer(String lecturer) {
        this.lecturer = lecturer;
    }

    public void setOriginalPrice(float originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * Fields not passed stay at Java defaults: zero for numbers, null for strings.
     */
    public Course(int languageId, int itemType) {
        this.languageId = languageId;
        this.itemType = itemType;
    }
    public Course(int languageId, int itemType, String courseName) {
        this.languageId = languageId;
        this.itemType = itemType;
        this.courseName = courseName;
    }
    /**
     * Parameter order differs from field order; keywords and tag come first and languageId and
     * itemType last.
     */
    public Course(String keywords, int tag, String courseName, int languageId, int itemType) {
        this.keywords = keywords;
        this.tag = tag;
        this.courseName = courseName;
        this.languageId = languageId;
        this.itemType = itemType;
    }

}

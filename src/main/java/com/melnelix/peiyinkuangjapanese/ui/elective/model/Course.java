/*
 * Serializable data holder for one course entry: ids, name, lecturer, picture, audition count,
 * class hours and two prices. Each constructor fills a different subset of fields, and everything
 * else keeps Java defaults: null for objects and 0 for numbers. For example, new Course(3) has
 * languageId 3, courseId 0, price 0.0 and a null itemType. The remaining members are plain getters
 * and setters.
 */
package com.melnelix.peiyinkuangjapanese.ui.elective.model;

import java.io.Serializable;

public class Course implements Serializable {
    private int courseId;
    private String courseName;
    /**
     * itemType is boxed, so it stays null unless a constructor or setItemType gives it a value.
     */
    private Integer itemType;
    private String keywords;
    private int tag;
    private String lecturer;//讲师名
    private String picture;
    private int auditionCount;//试听数量
    private String classHours;//课时
    private float originalPrice;//原价
    private float price;//价格
    private int languageId; //语言


    /**
     * Only languageId is set here, so getItemType later returns null.
     */
    public Course(int languageId) {
        this.languageId = languageId;
    }

    /**
     * Sets the search-related fields (keywords, tag, name) together with languageId and itemType,
     * and leaves ids, prices and counts at 0.
     */
    public Course(String keywords, int tag, String courseName,int languageId,int itemType) {
        this.keywords = keywords;
        this.tag = tag;
        this.courseName = courseName;
        this.languageId = languageId;
        this.itemType = itemType;
    }

    public Course(int languageId, int itemType) {
        this.languageId = languageId;
        this.itemType = itemType;
    } 

    public Course(int languageId, int itemType, String courseName) {
        this.languageId = languageId;
        this.itemType = itemType;
        this.courseName = courseName;
    }

    public int getAuditionCount() {
        return auditionCount;
    }

    public void setAuditionCount(int auditionCount) {
        this.auditionCount = auditionCount;
    }

    public String getClassHours() {
        return classHours;
    }

    public void setClassHours(String classHours) {
        this.classHours = classHours;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    /**
     * Callers that unbox this into an int must handle the null case left by the one-argument
     * constructor.
     */
    public Integer getItemType() {
        return itemType;
    }

    /**
     * Takes a primitive int, so this setter can never put null back into itemType.
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public int getLanguageId() {
        return languageId;
    }

    public void setLanguageId(int languageId) {
        this.languageId = languageId;
    }

    public String getLecturer() {
        return lecturer;
    }

    public void setLecturer(String lecturer) {
        this.lecturer = lecturer;
    }

    public float getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(float originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}

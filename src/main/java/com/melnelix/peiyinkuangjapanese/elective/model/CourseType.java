/*
 * Serializable container that groups course lists by language, with english, french, german,
 * japanese, korean, spanish and other lists, plus a list of notices. It only stores and returns
 * these lists through getters and setters. Each list stays null until its setter is called or a
 * deserializer fills it, so readers must check for null.
 */
package com.melnelix.peiyinkuangjapanese.elective.model;

import java.io.Serializable;
import java.util.List;

/**
 * @Description 课程分类
 */
public class CourseType implements Serializable {
    /**
     * The lists are held by reference; changing a list returned by a getter changes the one stored
     * here.
     */
    private List<Course> english;
    private List<Course> french;
    private List<Course> german;
    private List<Course> japanese;
    private List<Course> korean;
    private List<Notice> notices;
    private List<Course> other;
    private List<Course> spanish;

    public List<Course> getEnglish() {
        return english;
    }

    public List<Course> getFrench() {
        return french;
    }

    public List<Course> getGerman() {
        return german;
    }

    public List<Course> getJapanese() {
        return japanese;
    }

    public List<Course> getKorean() {
        return korean;
    }

    public List<Notice> getNotices() {
        return notices;
    }

    public List<Course> getOther() {
        return other;
    }

    public List<Course> getSpanish() {
        return spanish;
    }

    public void setEnglish(List<Course> english) {
        this.english = english;
    }

    public void setFrench(List<Course> french) {
        this.french = french;
    }

    public void setGerman(List<Course> german) {
        this.german = german;
    }

    public void setJapanese(List<Course> japanese) {
        this.japanese = japanese;
    }

    public void setKorean(List<Course> korean) {
        this.korean = korean;
    }

    public void setNotices(List<Notice> notices) {
        this.notices = notices;
    }

    public void setOther(List<Course> other) {
        this.other = other;
    }

    public void setSpanish(List<Course> spanish) {
        this.spanish = spanish;
    }

    /**
     * The text lists the language lists in a fixed order: english, japanese, korean, french,
     * german, spanish, other. Notices are not included, so two objects that differ only in notices
     * print the same.
     */
    @Override
    public String toString() {
        return "CourseType{" +
                "english=" + english +
                ", japanese=" + japanese +
                ", korean=" + korean +
                ", french=" + french +
                ", german=" + german +
                ", spanish=" + spanish +
                ", other=" + other +
                '}';
    }
}

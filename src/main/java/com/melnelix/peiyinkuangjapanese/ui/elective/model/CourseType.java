package com.melnelix.peiyinkuangjapanese.ui.elective.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable holder that groups course lists by language (english, french, german, japanese,
 * korean, spanish, other) together with a list of Notice items. Each getter returns the stored
 * list reference itself, not a copy, so changes made through it are visible in this object. Every
 * list stays null until its setter is called.
 */
public class CourseType implements Serializable {
    private List<Course> english;
    private List<Course> french;
    private List<Course> german;
    /**
     * This is the only field holding Notice items; the others hold Course lists.
     */
    private List<Notice> notices;
    private List<Course> japanese;
    private List<Course> korean;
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

    @Override
    public String toString() {
        // notices is left out of this text. Course does not override toString, so each course in a
        // list prints with Object's default class-and-hash form.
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

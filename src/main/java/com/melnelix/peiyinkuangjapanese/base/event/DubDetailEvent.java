/*
 * Carries a type code, a list position and praise data for one dub, optionally with its id. The
 * two constructors differ only in whether dubId is set. Every field can be replaced through
 * setters after construction.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

public class DubDetailEvent {
    private int type;
    private String dubId;
    private int position;
    /**
     * Kept as a String rather than a boolean, so receivers compare text values.
     */
    private String isPraise;
    private int praiseCount;

    public DubDetailEvent(int type, String dubId, int position, String isPraise, int praiseCount) {
        this.type = type;
        this.dubId = dubId;
        this.position = position;
        this.isPraise = isPraise;
        this.praiseCount=praiseCount;
    }

    /**
     * Leaves dubId null, so a receiver must find the item by position alone.
     */
    public DubDetailEvent(int type,int position, String isPraise, int praiseCount) {
        this.type = type;
        this.position = position;
        this.isPraise = isPraise;
        this.praiseCount=praiseCount;
    }

    public String getDubId() {
        return dubId;
    }

    public String getIsPraise() {
        return isPraise;
    }

    public int getPosition() {
        return position;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public int getType() {
        return type;
    }

    public void setDubId(String dubId) {
        this.dubId = dubId;
    }

    public void setIsPraise(String praise) {
        isPraise = praise;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setType(int type) {
        this.type = type;
    }
}

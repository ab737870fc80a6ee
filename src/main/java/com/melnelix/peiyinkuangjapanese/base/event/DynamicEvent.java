/*
 * Describes an action on a dynamic item, with optional follow, praise identity and praise count
 * values.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

public class DynamicEvent {
    private String action;
    private String follow;
    private String praiseIden;
    /**
     * Starts at 0, which the single-argument constructor keeps.
     */
    private int praiseCount=0;

    public DynamicEvent(String action, String follow, String praiseIden, int praiseCount) {
        this.action = action;
        this.follow = follow;
        this.praiseIden = praiseIden;
        this.praiseCount=praiseCount;

    }

    /**
     * Sets only the action; follow and praiseIden stay null and praiseCount stays 0.
     */
    public DynamicEvent(String action) {
        this.action = action;

    }

    public String getAction() {
        return action;
    }

    public String getFollow() {
        return follow;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public String getPraiseIden() {
        return praiseIden;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setPraiseIden(String praiseIden) {
        this.praiseIden = praiseIden;
    }
}

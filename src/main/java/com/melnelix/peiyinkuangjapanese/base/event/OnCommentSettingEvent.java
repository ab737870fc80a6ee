/*
 * Carries a name and an int permitIden for a comment setting. Both are optional at construction.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

public class OnCommentSettingEvent {

    private String name;
    private int permitIden;

    public OnCommentSettingEvent(String name) {
        this.name = name;
    }
    public OnCommentSettingEvent(String name,int permitIden) {
        this.name = name;
        this.permitIden=permitIden;
    }

    public OnCommentSettingEvent(){

    }

    public String getName() {
        // Returns "" instead of null when no name was given, for example after the no-argument
        // constructor.
        return null == name ? "" : name;
    }

    public int getPermitIden() {
        return permitIden;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPermitIden(int permitIden) {
        this.permitIden = permitIden;
    }
}

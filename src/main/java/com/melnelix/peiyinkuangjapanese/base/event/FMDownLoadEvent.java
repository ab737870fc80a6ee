/*
 * Carries an action with either an FMEntity or a local play id. sendEvent posts the instance
 * itself to the default EventBus.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

import com.melnelix.peiyinkuangjapanese.ui.FM.modle.FMEntity;

import org.greenrobot.eventbus.EventBus;

public class FMDownLoadEvent {
    private String action;
    private FMEntity entity;
    /**
     * Stays -1 when the entity constructor is used, so -1 appears whenever no id was given.
     */
    private int localPlayId=-1;

    public FMDownLoadEvent(String action,int localPlayId){
        this.action=action;
        this.localPlayId=localPlayId;
    }
    /**
     * Leaves localPlayId at -1 and only sets entity.
     */
    public FMDownLoadEvent(String action,FMEntity entity){
        this.action=action;
        this.entity=entity;
    }
    public String getAction() {
        return action;
    }

    public FMEntity getEntity() {
        return entity;
    }
    public int getLocalPlayId() {
        return localPlayId;
    }

    /**
     * Posts this instance itself to the default EventBus, with whatever the constructor and setters have
     * filled in.
     */
    public void sendEvent(){
        EventBus.getDefault().post(this);
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setEntity(FMEntity entity) {
        this.entity = entity;
    }
    public void setLocalPlayId(int localPlayId) {
        this.localPlayId = localPlayId;
    }
}

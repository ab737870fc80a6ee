/*
 * Pairs an action string with an optional Video. sendEvent posts the instance to the default
 * EventBus, so fields should be set before that call.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

import com.melnelix.peiyinkuangjapanese.ui.personalCenter.model.Video;

import org.greenrobot.eventbus.EventBus;

public class CourseDownLoadEvent {
    private String action;
    private Video video;
    /**
     * Leaves video null; a receiver that calls getVideo on an event built this way gets null.
     */
    public CourseDownLoadEvent(String action){
        this.action=action;
    }
    public CourseDownLoadEvent(String action, Video video){
        this.action=action;
        this.video=video;
    }
    public String getAction() {
        return action;
    }

    public Video getVideo() {
        return video;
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

    public void setVideo(Video video) {
        this.video = video;
    }
}

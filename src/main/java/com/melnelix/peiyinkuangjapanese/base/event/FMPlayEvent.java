/*
 * One event type that carries several kinds of FM playback data, told apart by the action string.
 * Each constructor fills a single group of fields: voice id and state, progress numbers, or
 * display content and play state. Fields outside the chosen group keep their defaults: null for
 * strings, -1 for the id and progress values, and 0 for mode. sendEvent posts the finished
 * instance to the default EventBus.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

import org.greenrobot.eventbus.EventBus;

public class FMPlayEvent {
    private String action;
    //播放
    private String content;
    private String title;
    private String cover;
    private String playStates;

    /**
     * Stays -1 unless the voice constructor or setPlayVoiceId supplies a value.
     */
    private int playVoiceId=-1;//播放的配音id
    private String playVoiceState;


    /**
     * These three progress values stay -1 unless the progress constructor or their setters write
     * them; mode has no initializer and so defaults to 0.
     */
    private int currentPosition = -1;
    private int MAX = -1;
    private int secondaryProgress = -1;
    private int mode;


    /**
     * Leaves every field at its default, to be filled through setters before sendEvent.
     */
    public FMPlayEvent(){}

    /**
     * Fills only the action, voice id and voice state group.
     */
    public FMPlayEvent(String action,int playVoiceId,String playVoiceState){
        this.action=action;
        this.playVoiceId=playVoiceId;
        this.playVoiceState=playVoiceState;
    }
    /**
     * Fills only the action and the playback progress numbers; the text fields stay null.
     */
    public FMPlayEvent(String action, int currentPosition, int MAX, int secondaryProgress, int mode){
        this.action=action;
        this.currentPosition=currentPosition;
        this.MAX=MAX;
        this.secondaryProgress=secondaryProgress;
        this.mode=mode;

    }
    /**
     * Fills only the action and the display strings; the progress values and playVoiceId stay -1.
     */
    public FMPlayEvent(String action,String content, String title, String cover, String playStates){
        this.action=action;
        this.content=content;
        this.title=title;
        this.cover=cover;
        this.playStates=playStates;

    }
    /**
     * Sets only the action, for events where the action name alone is the message.
     */
    public FMPlayEvent(String action){
        this.action=action;

    }

    public String getAction() {
        return action;
    }

    public String getContent() {
        return content;
    }

    public String getCover() {
        return cover;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getMAX() {
        return MAX;
    }

    public String getPlayStates() {
        return playStates;
    }

    public int getPlayVoiceId() {
        return playVoiceId;
    }

    public String getPlayVoiceState() {
        return playVoiceState;
    }

    public int getSecondaryProgress() {
        return secondaryProgress;
    }

    public String getTitle() {
        return title;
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

    public void setContent(String content) {
        this.content = content;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setMAX(int MAX) {
        this.MAX = MAX;
    }

    public void setPlayStates(String playStates) {
        this.playStates = playStates;
    }

    public void setPlayVoiceId(int playVoiceId) {
        this.playVoiceId = playVoiceId;
    }

    public void setPlayVoiceState(String playVoiceState) {
        this.playVoiceState = playVoiceState;
    }

    public void setSecondaryProgress(int secondaryProgress) {
        this.secondaryProgress = secondaryProgress;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

/*
 * Immutable result of an invitation: an int status and the dubId of the work it concerns, both
 * fixed at construction.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

/**
 * 邀请点评的结果
 */
public class InviteCommentEvent {
    private int status;
    private String dubId;

    public InviteCommentEvent(int status, String dubId) {
        this.status = status;
        this.dubId = dubId;
    }

    public int getStatus() {
        return status;
    }

    public String getDubId() {
        return dubId;
    }
}

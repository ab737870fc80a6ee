/*
 * Holds the position of the commented work, fixed at construction and stored with no range check.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

/**
 * 点评完成的作品位置
 */
public class DubStarCommentEvent {
    private int position;

    public DubStarCommentEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}

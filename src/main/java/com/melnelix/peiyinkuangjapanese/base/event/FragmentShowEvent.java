/*
 * Carries a visibility flag, read through isVisible(), along with an int type fixed at
 * construction.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

/**
 * 页面显示或隐藏
 */
public class FragmentShowEvent {
    private int type;
    private boolean visible;

    public FragmentShowEvent(int type, boolean visible) {
        this.type = type;
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}

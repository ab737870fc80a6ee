/*
 * Holds one flag telling whether the dub bgm is a diy one.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

public class UpdateDubBgmState {
    private boolean isDiyBgm;

    public UpdateDubBgmState(boolean isDiyBgm) {
        this.isDiyBgm = isDiyBgm;
    }

    /**
     * Leaves isDiyBgm false.
     */
    public UpdateDubBgmState(){

    }

    public boolean isDiyBgm() {
        return isDiyBgm;
    }

    public void setDiyBgm(boolean diyBgm) {
        isDiyBgm = diyBgm;
    }
}

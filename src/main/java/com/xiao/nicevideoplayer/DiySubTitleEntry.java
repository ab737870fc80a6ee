package com.xiao.nicevideoplayer;

/**
 * The cue on show, with its index in the cue list; refilled in place as playback moves on.
 */
public class DiySubTitleEntry {
    private long b;
    private long e;
    private String c;
    private int position;

    public DiySubTitleEntry(long b, long e, String c, int position) {
        setAllData(b, e, c, position);
    }

    public void setAllData(long b, long e, String c, int position) {
        this.b = b;
        this.e = e;
        this.c = c;
        this.position = position;
    }

    public long getB() {
        return b;
    }

    public long getE() {
        return e;
    }

    public String getC() {
        return c;
    }

    public int getPosition() {
        return position;
    }
}

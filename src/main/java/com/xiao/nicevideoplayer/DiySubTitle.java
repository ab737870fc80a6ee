package com.xiao.nicevideoplayer;

/**
 * One subtitle cue: begin (b) and end (e) in milliseconds and its text (c).
 */
public class DiySubTitle {
    private long b;
    private long e;
    private String c;

    public DiySubTitle(long b, long e, String c) {
        this.b = b;
        this.e = e;
        this.c = c;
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
}

// Stand-in for the Tencent IM SDK (not runnable on a JVM): an unread group message that mentions the login user.
package com.tencent.imsdk.v2;

public class V2TIMGroupAtInfo {
    public static final int TIM_AT_ME = 1;

    private final long seq;

    V2TIMGroupAtInfo(long seq) {
        this.seq = seq;
    }

    public long getSeq() {
        return seq;
    }

    public int getAtType() {
        return TIM_AT_ME;
    }
}

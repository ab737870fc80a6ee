// Stand-in for the Tencent IM SDK (not runnable on a JVM): told of messages that arrive or are revoked.
package com.tencent.imsdk.v2;

public abstract class V2TIMAdvancedMsgListener {
    public void onRecvNewMessage(V2TIMMessage msg) {
    }

    public void onRecvMessageRevoked(String msgID) {
    }
}

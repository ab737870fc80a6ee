// Stand-in for ShareSDK's QZone platform (Mob ShareSDK, not served): its platform name.
package cn.sharesdk.tencent.qzone;

public final class QZone {
    public static final String NAME = "QZone";

    private QZone() {
    }
}

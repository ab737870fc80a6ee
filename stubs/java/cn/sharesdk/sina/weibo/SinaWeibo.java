// Stand-in for ShareSDK's SinaWeibo platform (Mob ShareSDK, not served): its platform name.
package cn.sharesdk.sina.weibo;

public final class SinaWeibo {
    public static final String NAME = "SinaWeibo";

    private SinaWeibo() {
    }
}

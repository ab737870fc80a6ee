// Stand-in for ShareSDK's Wechat platform (Mob ShareSDK, not served): its platform name.
package cn.sharesdk.wechat.friends;

public final class Wechat {
    public static final String NAME = "Wechat";

    private Wechat() {
    }
}

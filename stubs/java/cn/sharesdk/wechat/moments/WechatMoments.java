// Stand-in for ShareSDK's WechatMoments platform (Mob ShareSDK, not served): its platform name.
package cn.sharesdk.wechat.moments;

public final class WechatMoments {
    public static final String NAME = "WechatMoments";

    private WechatMoments() {
    }
}

// Stand-in for ShareSDK's Douyin platform (Mob ShareSDK, not served): its platform name.
package cn.sharesdk.douyin;

public final class Douyin {
    public static final String NAME = "Douyin";

    private Douyin() {
    }
}

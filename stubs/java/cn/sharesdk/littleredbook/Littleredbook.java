// Stand-in for ShareSDK's Littleredbook platform (Mob ShareSDK, not served): its platform name.
package cn.sharesdk.littleredbook;

public final class Littleredbook {
    public static final String NAME = "Littleredbook";

    private Littleredbook() {
    }
}

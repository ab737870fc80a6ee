// Stand-in for ShareSDK's ShareSDK (Mob ShareSDK, not served).
package cn.sharesdk.framework;

public final class ShareSDK {
    private ShareSDK() {
    }

    public static Platform getPlatform(String name) {
        return name == null ? null : new Platform(name);
    }
}

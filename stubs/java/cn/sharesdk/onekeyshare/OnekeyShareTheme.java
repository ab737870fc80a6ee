// Stand-in for ShareSDK's OnekeyShareTheme (Mob ShareSDK, not served).
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC, SKYBLUE
}

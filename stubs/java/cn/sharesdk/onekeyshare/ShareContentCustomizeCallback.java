// Stand-in for ShareSDK's ShareContentCustomizeCallback (Mob ShareSDK, not served).
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/** Adjusts the content for the platform chosen, just before it is shared. */
public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams params);
}

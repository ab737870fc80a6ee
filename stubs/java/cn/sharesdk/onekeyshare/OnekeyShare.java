// Stand-in for ShareSDK's OnekeyShare (Mob ShareSDK, not served): a list of share targets, then Android's share sheet.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.sharesdk.douyin.Douyin;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.littleredbook.Littleredbook;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * show(): with setPlatform, shares to that platform at once; otherwise lists the platforms that
 * are not hidden and the custom entries (setCustomerLogo) and acts on the one tapped.
 */
public class OnekeyShare {
    /**
     * Only these seven platforms can appear in the list, in this order. ShareSDK's OnekeyShare
     * lists the platforms that the app has set up.
     */
    private static final Map<String, String> LABELS = new LinkedHashMap<>();

    static {
        LABELS.put(Wechat.NAME, "微信");
        LABELS.put(WechatMoments.NAME, "朋友圈");
        LABELS.put(QQ.NAME, "QQ");
        LABELS.put(QZone.NAME, "QQ空间");
        LABELS.put(SinaWeibo.NAME, "新浪微博");
        LABELS.put(Douyin.NAME, "抖音");
        LABELS.put(Littleredbook.NAME, "小红书");
    }

    private final Platform.ShareParams params = new Platform.ShareParams();
    private final List<String> hidden = new ArrayList<>();
    private final List<String> customLabels = new ArrayList<>();
    private final List<View.OnClickListener> customListeners = new ArrayList<>();
    private String platform;
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void addHiddenPlatform(String platform) {
        hidden.add(platform);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        customizeCallback = callback;
    }

    /** A custom entry of the list; the logo is not drawn in this plain list. */
    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        customLabels.add(label);
        customListeners.add(listener);
    }

    /** Editing the text before sharing and the look of the list are the share sheet's business here. */
    public void setSilent(boolean silent) {
    }

    public void setDialogMode(boolean dialogMode) {
    }

    public void setTheme(OnekeyShareTheme theme) {
    }

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setTitleUrl(String titleUrl) {
        params.setTitleUrl(titleUrl);
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setUrl(String url) {
        params.setUrl(url);
    }

    public void setImageUrl(String imageUrl) {
        params.setImageUrl(imageUrl);
    }

    public void setImagePath(String imagePath) {
        params.setImagePath(imagePath);
    }

    public void setMusicUrl(String musicUrl) {
        params.setMusicUrl(musicUrl);
    }

    public void setSite(String site) {
        params.setSite(site);
    }

    public void setSiteUrl(String siteUrl) {
        params.setSiteUrl(siteUrl);
    }

    public void show(Context context) {
        if (platform != null && !platform.isEmpty()) {
            share(context, platform);
            return;
        }
        List<String> names = new ArrayList<>();
        for (String name : LABELS.keySet()) {
            if (!hidden.contains(name)) {
                names.add(name);
            }
        }
        List<String> items = new ArrayList<>(customLabels);
        for (String name : names) {
            items.add(LABELS.get(name));
        }
        new AlertDialog.Builder(context)
                .setItems(items.toArray(new String[0]), (dialog, which) -> {
                    if (which < customLabels.size()) {
                        View.OnClickListener listener = customListeners.get(which);
                        if (listener != null) {
                            // The custom entry's listener gets a new View that is not on screen.
                            // ShareSDK's OnekeyShare passes the item that was tapped.
                            listener.onClick(new View(context));
                        }
                    } else {
                        // Whichever platform is tapped, the content goes to Android's share sheet
                        // through Platform.share, not to that platform's own app as in ShareSDK.
                        share(context, names.get(which - customLabels.size()));
                    }
                })
                .show();
    }

    private void share(Context context, String name) {
        Platform target = new Platform(name);
        target.setPlatformActionListener(callback);
        if (context instanceof Activity) {
            params.setActivity((Activity) context);
        }
        if (customizeCallback != null) {
            customizeCallback.onShare(target, params);
        }
        target.share(params);
    }
}

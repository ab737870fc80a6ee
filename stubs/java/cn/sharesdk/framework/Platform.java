// Stand-in for ShareSDK's Platform (Mob ShareSDK, not served): shares through Android's share sheet; no third-party sign-in.
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.mob.MobSDK;

import java.io.File;
import java.util.HashMap;

/**
 * A share target by name. share() hands the content to Android's share sheet and reports
 * onComplete; showUser() (third-party sign-in) reports onError, as that service is not available.
 */
public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_VIDEO = 6;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Empty in this stub; ShareSDK's Platform uses this call to stop signing in through the
     * platform's own client app.
     */
    public void SSOSetting(boolean disable) {
    }

    /**
     * Empty in this stub; ShareSDK's Platform clears this platform's stored sign-in here.
     */
    public void removeAccount(boolean removeCookie) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Reports onError at once, with no sign-in or user data, where ShareSDK's Platform signs in
     * and hands back the user's info through onComplete.
     */
    public void showUser(String account) {
        if (listener != null) {
            listener.onError(this, ACTION_USER_INFOR, new UnsupportedOperationException(name + " sign-in is not available"));
        }
    }

    public void share(ShareParams params) {
        share(params.activity != null ? params.activity : MobSDK.getContext(), params);
    }

    void share(Context context, ShareParams params) {
        if (context == null) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, new IllegalStateException("no context to share from"));
            }
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        String text = join(params.title, params.text, params.url != null ? params.url : params.titleUrl);
        send.putExtra(Intent.EXTRA_SUBJECT, params.title);
        send.putExtra(Intent.EXTRA_TEXT, text);
        send.setType("text/plain");
        String file = params.videoPath != null ? params.videoPath : params.imagePath;
        if (file != null && new File(file).isFile()) {
            try {
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", new File(file));
                send.putExtra(Intent.EXTRA_STREAM, uri);
                send.setType(params.videoPath != null ? "video/*" : "image/*");
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (IllegalArgumentException e) { // the file lies outside the provider's folders: text only
            }
        }
        Intent chooser = Intent.createChooser(send, name);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
        // onComplete comes as soon as the share sheet opens, whether or not anything is sent, and
        // onCancel is never called; ShareSDK's Platform reports only after the platform answers,
        // and can report a cancel.
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<>());
        }
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part) && sb.indexOf(part) < 0) {
                sb.append(sb.length() == 0 ? "" : " ").append(part);
            }
        }
        return sb.toString();
    }

    /** What to share. */
    public static class ShareParams {
        int shareType;
        String title;
        String text;
        String titleUrl;
        String url;
        String imageUrl;
        String imagePath;
        String videoUrl;
        String videoPath;
        String musicUrl;
        String site;
        String siteUrl;
        Activity activity;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public void setVideoPath(String videoPath) {
            this.videoPath = videoPath;
        }

        public void setVideoPathArray(String[] paths) {
            this.videoPath = paths == null || paths.length == 0 ? null : paths[0];
        }

        public void setMusicUrl(String musicUrl) {
            this.musicUrl = musicUrl;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public void setActivity(Activity activity) {
            this.activity = activity;
        }
    }
}

/*
 * Shares app invites, score images, local images and dubbing works through ShareSDK, and starts
 * WeChat or Weibo login. Entry points either open the in-app ShareShowDialog with a ShareInfo, or
 * build a OnekeyShare panel directly. Every OnekeyShare built here hides Douyin and Littleredbook
 * and uses the classic theme in dialog mode. The showShare overloads also fall back to a fixed
 * site link and a default image when the caller gives none. The class keeps no state, and all its
 * methods are static.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.douyin.Douyin;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.littleredbook.Littleredbook;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.MobSDK;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.model.ShareInfo;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DubShareModel;
import com.melnelix.peiyinkuangjapanese.view.dialog.ShareShowDialog;

import java.io.File;

public class ShareSdkUtil {
    /**
     * Login type codes for thirdPartyLogin; any other value leaves platform null and shows the
     * no-platform toast.
     */
    public static final int WECHAT = 1;
    public static final int WEIBO = 2;

    /**
     * Uses the app's own ShareShowDialog instead of OnekeyShare, passing no DubShareModel. A null
     * context returns without showing anything.
     */
    public static void share(Context context, String shareTitle, ShareInfo shareInfo) {
        if (context == null) {
            return;
        }
        ShareShowDialog.Builder builder = ShareShowDialog.newInstance(context, shareInfo, null);
        builder.setTitle(shareTitle);
        builder.show();
    }

    /**
     * Unlike the other share overload, shareInfo is used without a null check. The video URL is
     * passed as the music URL, and no local image path is set.
     */
    public static void share(Context context, String shareTitle, boolean isSilent, ShareInfo shareInfo) {
        // With imagePath null, the nine-argument showShare uses the ShareInfo image URL, or the
        // default image when that is empty.
        showShare(context, shareTitle, isSilent, shareInfo.getText(), shareInfo.getTitle(), shareInfo.getLink(), shareInfo.getImageUrl(), null, shareInfo.getVideoUrl());
    }

    /**
     * 第三方登录
     */
    public static void thirdPartyLogin(Context context, int loginType, PlatformActionListener platformActionListener) {
        // MobSDK is initialised before any platform lookup on every call.
        MobSDK.init(context);
        Platform platform = null;
        if (loginType == WECHAT) {
            platform = ShareSDK.getPlatform(Wechat.NAME);
        } else if (loginType == WEIBO) {
            platform = ShareSDK.getPlatform(SinaWeibo.NAME);
            platform.SSOSetting(false);
        }
        if (platform == null) {
            ToastUtil.show(context, "没有相应的平台");
            return;
        }
        // The stored authorisation is cleared first, so the user is asked to log in again rather
        // than reusing a cached account.
        platform.removeAccount(true);
        platform.setPlatformActionListener(platformActionListener);
        // showUser(null) asks for the logged-in user's own profile. The result reaches only the
        // listener set on the line above, so that listener must be in place before this call.
        platform.showUser(null);
    }

    /**
     * 分享应用：3微信，4朋友圈，5QQ，6复制链接
     */
    public static void shareApp(Context context, int type) {
        if (context == null) {
            return;
        }
        // The logo is written to the temp directory on the first call and reused later, because
        // the share below takes a local file path for its image.
        final File shareFile = new File(FileUtil.getTempPath() + "peiyinkuangjapanese_logo.png");
        if (!shareFile.exists()) {
            Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo);
            BitmapUtil.savePictureByBitmap(logo, shareFile);
        }
        // Any type other than 3 to 6 reaches showShare with this empty platform name.
        String shareWay = "";
        switch (type) {
            case 6:
                //复制链接
                String appUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.melnelix.peiyinkuangjapanese";
                GeneralUtils.copyContent(context, appUrl);
                break;
            default:
                if (type == 3) {
                    shareWay = Wechat.NAME;
                } else if (type == 4) {
                    shareWay = WechatMoments.NAME;
                } else if (type == 5) {
                    shareWay = QQ.NAME;
                }
                // Title and text swap for Moments: type 4 gets the invite phrase as text and the
                // app praise as title, while types 3 and 5 get the opposite. Passing false makes
                // showShare call setSilent(true). The logo path takes precedence, so the default
                // image URL is not used.
                showShare(context, shareWay, false,
                        shareWay.equals(WechatMoments.NAME) ? "邀您一起玩电影配音！" : "这个APP太赞了，海量日剧动漫，配音学日语！",
                        shareWay.equals(WechatMoments.NAME) ? "这个APP太赞了，海量日剧动漫，配音学日语！" : "邀您一起玩电影配音！",
                        "http://a.app.qq.com/o/simple.jsp?pkgname=com.melnelix.peiyinkuangjapanese",
                        null,
                        shareFile.getAbsolutePath(), "");
                break;
        }
    }

    /**
     * 分享成绩单
     */
    public static void shareGrades(Context context, String bitmapPath) {
        if (context == null) {
            return;
        }
        ShareInfo shareInfo = new ShareInfo();
        //设置分享内容类型
        shareInfo.setShareContentType(1);
        shareInfo.setImagePath(bitmapPath);
        // Goes through the dialog entry point, so the score image is handled by ShareShowDialog,
        // not OnekeyShare.
        share(context, "分享成绩单", shareInfo);
    }

    /**
     * 分享本地图片
     */
    public static void shareLocalImage(Context context, String platform, boolean isSilent, String imagePath) {
        // Sets up the same panel as showShare but sets only a local image and site info. No title,
        // link, text or fallback image is set.
        OnekeyShare oks = new OnekeyShare();
        //一键分享界面是否取消
        oks.setSilent(!isSilent);
        if (platform != null) {
            //分享平台
            oks.setPlatform(platform);
        }
        //隐藏抖音和小红书
        oks.addHiddenPlatform(Douyin.NAME);
        oks.addHiddenPlatform(Littleredbook.NAME);
        //设置主题
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        //设置密集显示
        oks.setDialogMode(true);
        oks.setImagePath(imagePath);
        oks.setSite("日语配音秀");
        oks.setSiteUrl("https://dubapp.example");
        oks.show(context);
    }

    /**
     * @param isSilent 是否展示分享面板
     * @param platform 分享的第三方平台名
     */
    public static void showShare(Context context, String platform, boolean isSilent,
                                 String text, String title, String link, String imageUrl, String imagePath, String musicUrl) {
        // Each optional field is applied only when it is non-empty. The link is the exception: it
        // always gets a value and is used as both the URL and the title URL.
        OnekeyShare oks = new OnekeyShare();
        //是否自动分享
        oks.setSilent(!isSilent);
        if (platform != null) {
            //分享的平台
            oks.setPlatform(platform);
        }
        //隐藏抖音和小红书
        oks.addHiddenPlatform(Douyin.NAME);
        oks.addHiddenPlatform(Littleredbook.NAME);
        //设置主题
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        //设置密集显示
        oks.setDialogMode(true);
        if (title != null && !"".equals(title)) {
            //标题
            oks.setTitle(title);
        }
        if (link == null || "".equals(link)) {
            link = "https://dubapp.example";
        }
        //标题地址
        oks.setUrl(link);
        oks.setTitleUrl(link);
        if (text != null && !"".equals(text)) {
            //分享文本
            oks.setText(text);
        }
        if (musicUrl != null && !"".equals(musicUrl)) {
            //视频消息地址
            oks.setMusicUrl(musicUrl);
        }
        // A local imagePath takes precedence over imageUrl. For example, imagePath "" with
        // imageUrl null falls through to the default share image.
        if (!TextUtils.isEmpty(imagePath)) {
            //本地图片路径
            oks.setImagePath(imagePath);
        } else if (!TextUtils.isEmpty(imageUrl)) {
            //图片网络地址
            oks.setImageUrl(imageUrl);
        } else {
            oks.setImageUrl("https://dubapp.example/default_share.png");
        }
        oks.setSite("日语配音秀");
        oks.setSiteUrl("https://dubapp.example");
        oks.show(context);
    }

    /**
     * @param isSilent 是否展示分享面板
     * @param platform 分享的第三方平台名
     * @param ppa      分享结果回调
     */
    public static void showShare(Context context, String platform, boolean isSilent, String text, String title, String link, String imageUrl, String musicUrl, PlatformActionListener ppa) {
        // Differs from the other overload in three ways: it takes no local image path, it appends
        // the link to the text, and it can attach a result listener.
        OnekeyShare oks = new OnekeyShare();
        //是否自动分享
        oks.setSilent(!isSilent);
        if (platform != null) {
            //分享的平台
            oks.setPlatform(platform);
        }
        //隐藏抖音和小红书
        oks.addHiddenPlatform(Douyin.NAME);
        oks.addHiddenPlatform(Littleredbook.NAME);
        //设置主题
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        //设置密集显示
        oks.setDialogMode(true);
        if (title != null && !"".equals(title)) {
            //标题
            oks.setTitle(title);
        }
        // The fallback runs before the text is built below, so the link appended there is never
        // null or empty.
        if (link == null || "".equals(link)) {
            link = "https://dubapp.example";
        }
        //标题地址
        oks.setUrl(link);
        oks.setTitleUrl(link);
        if (text != null && !"".equals(text)) {
            //分享文本，附带链接
            oks.setText(text + " " + link);
        }
        if (musicUrl != null && !"".equals(musicUrl)) {
            //视频消息地址
            oks.setMusicUrl(musicUrl);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            //图片网络地址
            oks.setImageUrl(imageUrl);
        } else {
            oks.setImageUrl("https://dubapp.example/default_share.png");
        }
        oks.setSite("日语配音秀");
        oks.setSiteUrl("https://dubapp.example");
        // 获得各个平台分享成功/取消/失败信息
        if (ppa != null) {
            // With a null listener, no result callback is attached and the outcome is not reported
            // back.
            oks.setCallback(ppa);
        }
        oks.show(context);
    }

    public static void showShare(Context context, DubShareModel item, View view) {
        // The display name is myName, or userName when myName is empty. For example, an empty
        // myName with userName "A" and video "B" gives A的配音作品:《B》，你也试试吧~ followed by an emoji
        // written as a surrogate pair.
        String shareTitle = (TextUtils.isEmpty(item.getMyName()) ? item.getUserName() : item.getMyName()) + "的配音作品:《" + item.getVideoName() + "》，你也试试吧~\uD83D\uDE03";
        String link = "https://dubapp.example/vshow/dub/japanDub/wap/" + item.getDubId();
        String shareContent = context.getResources().getString(R.string.share_content);
        // The text argument is the share_content string, a space and the work link. The cover and
        // video paths are appended to fixed hosts.
        ShareInfo shareInfo = new ShareInfo(shareTitle, link, shareContent + " " + link, "https://media.dubapp.example" + item.getCoverPath(), item.getVideoPath());
        // Unlike the plain share() path, this dialog receives the item and has grouping turned on.
        ShareShowDialog.newInstance(context, shareInfo, item).setNeedGroup(true).show();
    }
}

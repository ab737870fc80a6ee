/*
 * Shows a bottom-anchored sheet of share targets and carries out the one the user picks. The
 * Builder keeps a weak Context, the ShareInfo to share and an optional DubShareModel. create()
 * inflates the layout, fills a four-column grid from loadListData() and routes each tap by item id
 * into setTypeItemListener(). Ids 1–5 and 9 go through a one-key share whose parameters
 * getOnekeyShare() fills per platform. Ids 6 and 7 open in-app group or private-message pickers
 * for a logged-in user, and id 8 shares a local video file to the Douyin platform, copied from the
 * proxy cache or downloaded first.
 */
package com.melnelix.peiyinkuangjapanese.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sharesdk.douyin.Douyin;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.littleredbook.Littleredbook;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ArrayUtils;
import com.blankj.utilcode.util.FileUtils;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.adapter.ShareRcvAdapter;
import com.melnelix.peiyinkuangjapanese.base.model.ShareInfo;
import com.melnelix.peiyinkuangjapanese.base.model.ShareItemInfo;
import com.melnelix.peiyinkuangjapanese.txIM.activity.ShareChooseListActivity;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.FansSelectActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DubShareModel;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.OkHttpUtils;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.danikula.videocache.HttpProxyCacheServer;

import okhttp3.Call;

@SuppressLint("WrongConstant")
@SuppressWarnings("all")
public class ShareShowDialog extends Dialog {

    public ShareShowDialog(Context context) {
        super(context);
    }

    public ShareShowDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Same as the three-argument constructor. The model it passes is what ids 6 and 7 need to
     * build their message.
     */
    public static Builder newInstance(Context context, ShareInfo info, DubShareModel model) {
        return new Builder(context, info, model);
    }

    public static class Builder {
        private View contentView;
        private TextView tv_title;
        private RecyclerView rcv;
        private ShareInfo shareInfo;
        private ShareShowDialog shareShowDialog;
        private TextView tv_cancel;
        private ShareRcvAdapter adapter;
        private int layout = R.layout.dialog_share_layout;
        private String title;
        private DubShareModel model;
        /**
         * Read only by loadListData(), so it must be set before create() for the group and
         * private-message entries to appear.
         */
        private boolean isNeedGroup;

        /**
         * Held weakly so the Builder does not keep the Context alive. Several paths re-read it and
         * either return early or show a failure toast when it has been cleared.
         */
        private WeakReference<Context> reference;

        public Builder(Context context, ShareInfo shareInfo, DubShareModel model) {
            reference = new WeakReference<>(context);
            this.model = model;
            this.shareInfo = shareInfo;
        }

        public Builder(Context context, ShareInfo shareInfo) {
            reference = new WeakReference<>(context);
            this.shareInfo = shareInfo;
        }

        private void setListener() {
            // Cancel only dismisses the sheet; no share runs.
            tv_cancel.setOnClickListener(view -> {
                if (shareShowDialog != null) {
                    shareShowDialog.dismiss();
                }
            });
        }

        /**
         * The first call builds the adapter, routes taps to setTypeItemListener by item id and
         * sets up the grid. A later call, from a repeated create(), only replaces the adapter's
         * data with a freshly built list.
         */
        private void setAdapter() {
            Context context = reference.get();
            if (context == null) {
                return;
            }
            if (adapter == null) {
                adapter = new ShareRcvAdapter(context,loadListData());
                adapter.setClickListener((id, position) -> setTypeItemListener(id));
                rcv.setHasFixedSize(true);
                // Auto-measure lets the grid size itself to its rows inside the wrap-content
                // dialog. With four columns, five items take rows of 4 and 1, and nine items take
                // rows of 4, 4 and 1.
                rcv.setLayoutManager(new GridLayoutManager(context, 4) {
                    @Override
                    public boolean isAutoMeasureEnabled() {
                        return true;
                    }
                });
                rcv.setAdapter(adapter);
            } else {
                adapter.setmData(loadListData());
            }
        }

        /**
         * Maps the tapped item id to a share action. Ids 1–5 and 9 only set a ShareSDK platform
         * name and continue to the one-key share after the switch, while 6, 7 and 8 handle
         * everything themselves and return. Any other id leaves the name empty and still reaches
         * the one-key share.
         */
        private void setTypeItemListener(String id) {
            String namePlatform = "";
            switch (id) {
                case "1":
                    namePlatform = Wechat.NAME;
                    break;
                case "2":
                    namePlatform = WechatMoments.NAME;
                    break;
                case "3":
                    namePlatform = QQ.NAME;
                    break;
                case "4":
                    namePlatform = QZone.NAME;
                    break;
                case "5":
                    namePlatform = SinaWeibo.NAME;
                    break;
                case "6":
                    // Needs both the Context and the model, because the message is built from the
                    // model's dub id, video name, user name, head picture and cover path. Without
                    // a user id, the login popup is shown over the grid and the sheet stays open.
                    // Otherwise, the group chooser starts and the sheet closes; either way the
                    // return skips the one-key share.
                    Context context = reference.get();
                    if (context != null && model != null) {
                        if (TextUtils.isEmpty(SettingUtil.getUserId())) {
                            new LoginPopupWindow(context).show(rcv);
                        } else {
                            context.startActivity(ShareChooseListActivity.createShareIntent(context, true,
                                    TIMSendMessageUtils.getShareDubMessage(model.getDubId(), model.getVideoName(), model.getUserName(), model.getHeadPicture(), model.getCoverPath())));
                            if (shareShowDialog != null) {
                                shareShowDialog.dismiss();
                            }
                        }
                        return;
                    }
                    // Reached when the Context was cleared or the Builder was made without a
                    // model.
                    ToastUtil.showToast("分享失败，请稍后重试!");
                    if (shareShowDialog != null) {
                        shareShowDialog.dismiss();
                    }
                    return;
                // Follows the same rules as id 6, but opens the fans selection screen with the
                // same dub message instead of the group chooser.
                case "7"://发送给指定私信

                    Context context1 = reference.get();
                    if (context1 != null && model != null) {
                        if (TextUtils.isEmpty(SettingUtil.getUserId())) {
                            new LoginPopupWindow(context1).show(rcv);
                        } else {
                            FansSelectActivity.start(context1, "选择分享", true,
                                    TIMSendMessageUtils.getShareDubMessage(model.getDubId(), model.getVideoName(), model.getUserName(), model.getHeadPicture(), model.getCoverPath()), false,"");
                            if (shareShowDialog != null) {
                                shareShowDialog.dismiss();
                            }
                        }
                        return;
                    }
                    ToastUtil.showToast("分享失败，请稍后重试!");
                    if (shareShowDialog != null) {
                        shareShowDialog.dismiss();
                    }
                    return;
                case "8":
                    namePlatform = Douyin.NAME;
                    // A URL that already contains the temp file name points at a file prepared
                    // earlier, so it is shared as is, without copying or downloading.
                    if (shareInfo.getVideoUrl().contains("share_dy_video.mp4")) {
                        startToShare(shareInfo.getVideoUrl());
                    } else {
                        // Otherwise, a video already held by the proxy cache is copied out instead
                        // of being downloaded again.
                        HttpProxyCacheServer proxyCache = MyApplication.getProxyCache(MyApplication.getAppContext());
                        if (proxyCache.isCached(shareInfo.getVideoUrl())) {
                            //换成本地不需要下载
                            String proxyUrl = proxyCache.getProxyUrl(shareInfo.getVideoUrl());
                            if (proxyUrl.startsWith("file:")) {
                                URI create = URI.create(proxyUrl);
                                proxyUrl = create.getPath();
                            }
                            // The same fixed name is used every time, which is what the contains
                            // check above recognizes.
                            String PATH = GlobalUtil.TEMP_PATH + "share_dy_video.mp4";
                            boolean coverFileSync = FileUtils.copy(proxyUrl, PATH);
                            // If the copy fails, the cached file is shared from its own path
                            // instead of the temp copy.
                            startToShare(coverFileSync?PATH :proxyUrl);
                        }  else {
                            // If the video is not cached, it is downloaded first. The sheet stays
                            // open until the download finishes and startToShare() dismisses it.
                            downLoadVideoToShare();
                        }
                    }
                    return;
                case "9":
                    namePlatform = Littleredbook.NAME;
                    break;
                default:
                    break;
            }
            // Handles ids 1–5, 9 and unknown ids. The share is shown on the current Context, and
            // then the sheet closes.
            OnekeyShare onekeyShare = getOnekeyShare(namePlatform);
            onekeyShare.show(reference.get());
            if (shareShowDialog != null) {
                shareShowDialog.dismiss();
            }

        }

        /**
         * Deletes any earlier temp file so the download writes a fresh copy at the fixed path,
         * then shows a long "preparing" toast. Both outcomes are posted through OkHttpUtils'
         * getPostMainThread handler. On success, the downloaded file's absolute path is shared; on
         * failure, only a toast is shown and the sheet remains open.
         */
        private void downLoadVideoToShare() {
            String PATH = GlobalUtil.TEMP_PATH + "share_dy_video.mp4";
            FileUtils.delete(PATH);
            ToastUtil.showLongToast("分享内容准备中...");
            HttpUtil.downLoadFile(shareInfo.getVideoUrl(), PATH,
                    new MyFileCallBack() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            OkHttpUtils.getInstance().getPostMainThread().post(() -> {
                                ToastUtil.showToast("分享失败!");
                            });
                        }

                        @Override
                        public void onResponse(File response, int id) {
                            OkHttpUtils.getInstance().getPostMainThread().post(() -> {
                                startToShare(response.getAbsolutePath());
                            });
                        }

                    });
        }

        /**
         * Shares one local video file straight to the Douyin platform, bypassing the one-key share
         * UI, with the top activity as host. Each outcome is logged and reported by a toast posted
         * through the getPostMainThread handler. The sheet is dismissed right after share() is
         * called, without waiting for the result.
         */
        private void startToShare(String path) {
            Platform.ShareParams shareParams = new Platform.ShareParams();
            shareParams.setShareType(Platform.SHARE_VIDEO);
            shareParams.setTitle(shareInfo.getTitle());
            shareParams.setVideoPathArray(ArrayUtils.newArray(new String[]{path}));
            shareParams.setActivity(ActivityUtils.getTopActivity());
            Platform douyin = ShareSDK.getPlatform(Douyin.NAME);
            douyin.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    LogUtil.e("onComplete:" + hashMap.toString());
                    OkHttpUtils.getInstance().getPostMainThread().post(() -> {
                        ToastUtil.showToast("分享成功!");
                    });
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    LogUtil.e("onError:" + throwable.getMessage());
                    OkHttpUtils.getInstance().getPostMainThread().post(() -> {
                        ToastUtil.showToast("分享失败!");
                    });
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    LogUtil.e("onCancel:");
                    OkHttpUtils.getInstance().getPostMainThread().post(() -> {
                        ToastUtil.showToast("分享取消!");
                    });
                }
            });
            douyin.share(shareParams);
            //dismiss
            if (shareShowDialog != null) {
                shareShowDialog.dismiss();
            }
        }


        /**
         * Builds the items in display order: ids 1–5 always, 8 and 9 only when the share has a
         * video URL, and 6 and 7 only when isNeedGroup is set. A link-only share without groups
         * therefore shows five items, and a video share with groups shows nine, ordered 1, 2, 3,
         * 4, 5, 8, 9, 6, 7.
         */
        private List<ShareItemInfo> loadListData() {
            List<ShareItemInfo> listShareItem = new ArrayList<>();
            listShareItem.add(ShareItemInfo.newInstance("1", R.mipmap.icon_share_wechat, "微信好友"));
            listShareItem.add(ShareItemInfo.newInstance("2", R.mipmap.icon_share_wechatmoments, "朋友圈"));
            listShareItem.add(ShareItemInfo.newInstance("3", R.mipmap.icon_share_qq, "QQ好友"));
            listShareItem.add(ShareItemInfo.newInstance("4", R.mipmap.icon_share_qzone, "QQ空间"));
            listShareItem.add(ShareItemInfo.newInstance("5", R.mipmap.icon_share_sinaweibo, "新浪微博"));
            if (!TextUtils.isEmpty(shareInfo.getVideoUrl())) {
                listShareItem.add(ShareItemInfo.newInstance("8", R.drawable.ssdk_oks_classic_douyin, "抖音"));
                listShareItem.add(ShareItemInfo.newInstance("9", R.drawable.ssdk_oks_classic_littleredbook, "小红书"));
            }
            if (isNeedGroup) {
                listShareItem.add(ShareItemInfo.newInstance("6", R.mipmap.icon_share_group2, "群组"));
                listShareItem.add(ShareItemInfo.newInstance("7", R.mipmap.icon_share_private, "私信"));
            }
            return listShareItem;
        }


        /**
         * The callback fills the parameters from shareInfo for whichever platform is being shared
         * to. Littleredbook always gets a video share: a URL recognized as the prepared temp file
         * is passed as a local video path, and anything else as a video URL. Every other platform
         * gets an image share when getShareContentType() is 1 and a web-page share otherwise.
         */
        private OnekeyShare getOnekeyShare(String namePlatform) {
            OnekeyShare oks = new OnekeyShare();
            oks.setShareContentCustomizeCallback((platform, shareParams) -> {
                if (Littleredbook.NAME.equals(platform.getName())) {
                    shareParams.setShareType(Platform.SHARE_VIDEO);
                    if (!TextUtils.isEmpty(shareInfo.getTitle())) {
                        shareParams.setTitle(shareInfo.getTitle());
                    }
                    if (!TextUtils.isEmpty(shareInfo.getText())) {
                        shareParams.setText(shareInfo.getText());
                    }
                    if (shareInfo.getVideoUrl().contains("share_dy_video.mp4")) {
                        shareParams.setVideoPath(shareInfo.getVideoUrl());
                    } else {
                        shareParams.setVideoUrl(shareInfo.getVideoUrl());
                    }
                    if (!TextUtils.isEmpty(shareInfo.getImageUrl())) {
                        shareParams.setImageUrl(shareInfo.getImageUrl());
                    }
                    shareParams.setActivity(ActivityUtils.getTopActivity());
                } else {
                    if (shareInfo.getShareContentType() == 1) {
                        shareParams.setShareType(Platform.SHARE_IMAGE);
                    } else {
                        shareParams.setShareType(Platform.SHARE_WEBPAGE);
                    }
                    boolean isHaveSharePlatform = false;
                    if (!TextUtils.isEmpty(shareInfo.getTitle())) {
                        shareParams.setTitle(shareInfo.getTitle());
                    }
                    // The link serves as both the title URL and the URL. Without a link, both fall
                    // back to the site's home address.
                    if (!TextUtils.isEmpty(shareInfo.getLink())) {
                        shareParams.setTitleUrl(shareInfo.getLink());
                        shareParams.setUrl(shareInfo.getLink());
                    } else {
                        shareParams.setUrl("https://dubbing.example");
                        shareParams.setTitleUrl("https://dubbing.example");
                    }
                    if (!TextUtils.isEmpty(shareInfo.getText())) {
                        shareParams.setText(shareInfo.getText());
                    }
                    // The flag is set when either an image URL or an image path is given. If
                    // neither is given, a default image URL is used, so these shares always carry
                    // an image.
                    if (!TextUtils.isEmpty(shareInfo.getImageUrl())) {
                        shareParams.setImageUrl(shareInfo.getImageUrl());
                        isHaveSharePlatform = true;
                    }
                    if (!TextUtils.isEmpty(shareInfo.getImagePath())) {
                        shareParams.setImagePath(shareInfo.getImagePath());
                        isHaveSharePlatform = true;
                    }
                    if (!isHaveSharePlatform) {
                        shareParams.setImageUrl("https://dubbing.example/default_share.png");
                    }
                    String site = "日语配音秀";
                    String siteUrl = "https://dubbing.example";
                    shareParams.setSite(site);
                    shareParams.setSiteUrl(siteUrl);
                }
            });
            oks.setSilent(true);
            // Fixes the share to the given platform name instead of letting the user choose one.
            oks.setPlatform(namePlatform);
            oks.setDialogMode(true);
            return oks;
        }


        /**
         * Views are bound before setListener() and setAdapter(), which use tv_cancel and rcv. A
         * blank title keeps the layout's own text. The window is then pinned to the bottom,
         * stretched to the screen width, given a transparent background so only the inflated
         * layout shows, and animated with the bottom popup style. If the dialog has no window,
         * create() returns null.
         */
        public ShareShowDialog create() {

            Context context = reference.get();
            shareShowDialog = new ShareShowDialog(context, R.style.Comment_Dialog);
            shareShowDialog.setCanceledOnTouchOutside(true);
            contentView = View.inflate(context, layout, null);
            rcv = (RecyclerView) contentView.findViewById(R.id.rcv);
            tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
            tv_title = (TextView) contentView.findViewById(R.id.tv_title);
            if (!TextUtils.isEmpty(title)) tv_title.setText(title);
            setListener();
            setAdapter();
            shareShowDialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Window window = shareShowDialog.getWindow();
            if (window == null) return null;
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);
            lp.width = ScreenUtils.getScreenWidth();
            window.setAttributes(lp);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(R.style.popupstyle_bottom);
            return shareShowDialog;
        }


        public Builder setContentView(int layout) {
            this.layout = layout;
            return this;
        }

        /**
         * Also updates the title view if create() has already run; before that, create() applies
         * the stored value.
         */
        public Builder setTitle(String title) {
            this.title = title;
            if (tv_title != null) tv_title.setText(title);
            return this;
        }

        /**
         * Affects only a list built afterwards, which in practice means it must be called before
         * create().
         */
        public Builder setNeedGroup(boolean needGroup) {
            isNeedGroup = needGroup;
            return this;
        }

        /**
         * The dialog is created on the first call and reused after that. Builder changes made
         * after the first show() therefore do not rebuild it, apart from setTitle, which updates
         * the live view.
         */
        public void show() {
            if (shareShowDialog == null) create();
            shareShowDialog.show();
        }
    }
}

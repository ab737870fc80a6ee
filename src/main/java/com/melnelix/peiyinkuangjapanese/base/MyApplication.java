/*
 * Holds the single application instance and app-wide state: a list of open activities ordered by
 * last resume, a lazily built video cache proxy, and a main-thread Handler that receives network
 * replies. onCreate sets the instance, starts libraries, registers the chat custom message types
 * and installs lifecycle callbacks that keep the activity list current. The finish helpers close
 * activities by class name from that list. Version-check and advert replies come back to the
 * Handler, which sends CHECK_UPDATE to setUpdateInfo and START_ADVERT to downloadAdvertImage.
 * Launch pictures from the version check wait in pendingLaunchPictures until
 * downloadPendingLaunchPictures runs.
 */
package com.melnelix.peiyinkuangjapanese.base;

import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMAddAttentionMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.viewHolder.TIMAddAttentionMessageItemHolder;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMAddCommentOrPraiseMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.viewHolder.TIMAddCommentOrPraiseMessageItemHolder;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMAddGroupMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.viewHolder.TIMAddGroupMessageHolder;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMAddGroupTaskCompleteMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.viewHolder.TIMAddGroupTaskCompleteMessageHolder;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMAddGroupTaskMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.viewHolder.TIMAddGroupTaskMessageHolder;
import com.melnelix.peiyinkuangjapanese.txIM.viewHolder.TIMAddMusicAuditApproveMessageHolder;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMCompetitionJuryInviteMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.viewHolder.TIMCompetitionJuryInviteMessageHolder;
import com.melnelix.peiyinkuangjapanese.txIM.viewHolder.TIMDubInvitationToCommentHolder;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMDubInvitationToCommentMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMDubJoinNotifyMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.viewHolder.TIMDubJoinNotifyMessageHolder;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMDynamicInformMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.viewHolder.TIMDynamicInformMessageHolder;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMGroupNotifyMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.viewHolder.TIMGroupNotifyMessageHolder;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMMusicAuditApproveMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMResultDynamicInformMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.viewHolder.TIMResultDynamicInformMessageHolder;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMShareDubJoinMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.viewHolder.TIMShareDubJoinMessageHolder;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMShareDubMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMShareDubVideoMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.viewHolder.TIMShareDubVideoMessageHolder;
import com.melnelix.peiyinkuangjapanese.txIM.viewHolder.TIMShareDubViewHolder;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMShareDynamicMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.viewHolder.TIMShareDynamicMessageHolder;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMShareGroupMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.viewHolder.TIMShareGroupMessageHolder;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMShareMusicMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.viewHolder.TIMShareMusicMessageHolder;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMShareUserMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.viewHolder.TIMShareUserMessageHolder;
import com.melnelix.peiyinkuangjapanese.txIM.message.TIMSystemTextMessageBean;
import com.melnelix.peiyinkuangjapanese.txIM.viewHolder.TIMSystemTextMessageHolder;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.Utils;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.gson.Gson;
import com.melnelix.peiyinkuangjapanese.base.event.CreateGroupEvent;
import com.melnelix.peiyinkuangjapanese.base.model.UpdateInfo;
import com.melnelix.peiyinkuangjapanese.utils.EventBusUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalName;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.MyFileCallBack;
import com.mob.MobSDK;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telriro.commonlib.utils.MD5Util;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;
import storage.LaunchImageDao;

/**
 * 应用入口：全局 Context、打开的 Activity 列表和播放服务的控制
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate; until then the static accessors below return null.
     */
    private static MyApplication instance;

    /** 打开的 Activity，最近显示的在最后 */
    private final List<Activity> activities = new ArrayList<>();

    private static final int CHECK_UPDATE = 1;
    private static final int START_ADVERT = 2;

    /** 版本检查返回的启动图，更新提示关闭后再下载 */
    private List pendingLaunchPictures;

    /**
     * The handler is passed to the request helpers together with a what code. Its messages run on
     * the main thread; msg.what picks the branch, and msg.obj is read through toString() as the
     * reply text.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case CHECK_UPDATE:
                    setUpdateInfo(msg.obj.toString());
                    break;
                case START_ADVERT:
                    downloadAdvertImage(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /** 视频边下边播的本地代理，整个应用一个 */
    private HttpProxyCacheServer proxyCache;

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context A() {
        return instance;
    }

    /**
     * Any Context works, because the application context is looked up and cast. The proxy is
     * created on the first call and reused after that.
     */
    public static HttpProxyCacheServer getProxyCache(Context context) {
        MyApplication app = (MyApplication) context.getApplicationContext();
        if (app.proxyCache == null) {
            app.proxyCache = new HttpProxyCacheServer(app);
        }
        return app.proxyCache;
    }

    public static HttpProxyCacheServer getProxy(Context context) {
        return getProxyCache(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any library is started, so code reached from the calls below already
        // sees this object through getInstance() and the other static getters.
        instance = this;
        Utils.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        MMKV.initialize(this, MMKVLogLevel.LevelNone);
        // 已同意过用户协议的，启动时直接初始化；第一次由欢迎页在同意后调用
        if (SPUtils.getInstance().getBoolean("userAgreementIsShow", false)) {
            initAfterAgreement();
        }
        // Registered on every start, whether or not the agreement has been accepted.
        registerCustomMessages();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // addActivity skips an activity that is already in the list.
                addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // 最近显示的放在最后，getTopActivity 取它
                activities.remove(activity);
                activities.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Destroyed activities leave the list here, so the finish helpers only call
                // finish() and let this callback do the removal.
                removeActivity(activity);
            }
        });
    }

    /**
     * 用户同意协议后才初始化的第三方 SDK
     */
    public void initAfterAgreement() {
        MobSDK.init(this);
    }

    /**
     * 启动时检查新版本：有新版本时记下更新内容，首页（IndexActivity.checkUpdate）随后提示；返回的启动图留待下载
     */
    public void checkSessionAndUpdate() {
        // Any exception while building or sending the request, such as from the package lookup, is
        // printed and dropped; then no check is sent and the handler receives nothing.
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("appName", pi.applicationInfo.loadLabel(getPackageManager()).toString());
            jsonStore.putPojo("appVersion", pi.versionCode);
            // appChannel and appIden are sent as the literal "00", systemVersion as empty and
            // homePageData as 1 on every check; only the app name, version code and time vary.
            jsonStore.putPojo("appChannel", "00");
            jsonStore.putPojo("systemVersion", "");
            jsonStore.putPojo("homePageData", 1);
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("appIden", "00");
            // The reply comes back to handler with what CHECK_UPDATE and is parsed by
            // setUpdateInfo.
            HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(), GlobalUtil.CHECK_UPDATE,
                    handler, CHECK_UPDATE, 0L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A reply whose code is not code0000, or that has no body, changes nothing and leaves any
     * earlier pending list in place. Otherwise the launch picture list is kept and downloadurl
     * chooses the path. When it is empty, the pictures start downloading at once. When it is
     * non-empty, GlobalName.isUpdate is set, the details are saved as JSON under "updateContent",
     * and the pictures stay pending. Example: an empty downloadurl with two new pictures starts
     * two downloads now; a set downloadurl holds both pictures until downloadPendingLaunchPictures
     * is called.
     */
    private void setUpdateInfo(String result) {
        JsonStore jsonStore = new JsonStore(result);
        if (!JsonStore.code0000.equals(jsonStore.getRtCode()) || jsonStore.getOutPojo() == null) {
            return;
        }
        pendingLaunchPictures = jsonStore.getPojoList("homePageData");
        String downloadUrl = jsonStore.getPojoTyped("downloadurl", "");
        if (TextUtils.isEmpty(downloadUrl)) {
            downloadPendingLaunchPictures();
            return;
        }
        // Missing fields take the defaults given here: empty text for the string fields, and 0 for
        // updateType and version.
        UpdateInfo info = new UpdateInfo(downloadUrl, jsonStore.getPojoTyped("appContent", ""),
                jsonStore.getPojoTyped("updateType", 0), jsonStore.getPojoTyped("version", 0),
                jsonStore.getPojoTyped("fileMd5", ""));
        GlobalName.isUpdate = true;
        // Gson turns the UpdateInfo into JSON and stores it in preferences, so the later prompt
        // can rebuild it from there.
        SPUtils.setParam(this, "updateContent", new Gson().toJson(info));
    }

    /**
     * 下载版本检查返回的启动图，存进启动图表，欢迎页从中随机显示
     */
    public void downloadPendingLaunchPictures() {
        // There is nothing to do when no list is pending, which is the case before a version-check
        // reply and after an earlier call.
        if (pendingLaunchPictures == null) {
            return;
        }
        LaunchImageDao dao = LaunchImageDao.getInstance(this);
        // Each entry is a raw Map from the reply. A missing key becomes the text "null" through
        // String.valueOf.
        for (Object item : pendingLaunchPictures) {
            Map page = (Map) item;
            String pageId = String.valueOf(page.get("pageId"));
            String pagePath = String.valueOf(page.get("pagePath"));
            // Pictures whose pageId already has a row are skipped. Two entries with the same
            // pageId in one list both download, because rows are inserted only when a download
            // completes.
            if (dao.existsPageId(pageId)) {
                continue;
            }
            // The file name is the MD5 of the picture URL, so a given URL always maps to the same
            // local file.
            String localPath = GlobalUtil.LAUNCH_PICTURE_PATH + MD5Util.MD5(pagePath) + ".png";
            HttpUtil.downLoadFile(pagePath, localPath, new MyFileCallBack() {
                @Override
                public void onResponse(File response, int id) {
                    super.onResponse(response, id);
                    // Only this callback writes the row, so the table gains an entry only after
                    // the file has arrived, and the entry holds the saved file's absolute path.
                    dao.insert(pagePath, String.valueOf(page.get("endDate")), String.valueOf(page.get("beginTime")),
                            String.valueOf(page.get("endTime")), pageId, String.valueOf(page.get("beginDate")),
                            String.valueOf(page.get("pageLink")), response.getAbsolutePath());
                }
            });
        }
        // Cleared once the downloads are started, not when they finish, so a second call does
        // nothing until the next version check fills the list again.
        pendingLaunchPictures = null;
    }

    /**
     * 取开屏广告配置，先把广告图下载好，下次启动直接显示
     */
    public void requestAdvert() {
        // The reply comes back to handler with what START_ADVERT and is handled by
        // downloadAdvertImage.
        DubRequests.requestStartAdvert(handler, START_ADVERT, 0L);
    }

    /**
     * Picks one image URL from the advert reply and downloads it unless it is already on disk. The
     * last URL containing "_small" and the last containing "_big" win, and a URL containing both
     * counts as small. A missing small URL falls back to big, and on a full-screen device big
     * replaces small when big exists. Example: ["a_small.png", "a_big.png"] gives a_big.png on a
     * full-screen device and a_small.png otherwise. ["b_big.png"] gives b_big.png on both. A list
     * with neither returns without downloading.
     */
    private void downloadAdvertImage(String result) {
        JsonStore advConfig = new JsonStore(result);
        List images = advConfig.getPojoList("images");
        if (!JsonStore.code0000.equals(advConfig.getRtCode()) || images == null) {
            return;
        }
        // 与欢迎页选图的规则相同，存到它找图的路径
        String smallUrl = null;
        String bigUrl = null;
        for (Object image : images) {
            if (image.toString().contains("_small")) {
                smallUrl = image.toString();
            } else if (image.toString().contains("_big")) {
                bigUrl = image.toString();
            }
        }
        if (TextUtils.isEmpty(smallUrl)) {
            smallUrl = bigUrl;
        }
        if (ScreenUtils.isFullScreen() && !TextUtils.isEmpty(bigUrl)) {
            smallUrl = bigUrl;
        }
        if (TextUtils.isEmpty(smallUrl)) {
            return;
        }
        String url = smallUrl;
        // The name is the MD5 of the chosen URL, so each advert URL is fetched once and a new URL
        // gets a new file.
        File file = new File(getFilesDir() + GlobalUtil.ADVERT_IMG_PATH + MD5Util.MD5(url) + ".png");
        if (!file.exists()) {
            HttpUtil.downLoadFile(url, file.getAbsolutePath(), new MyFileCallBack() {
            });
        }
    }

    /**
     * 上传语法学习时长（秒）
     */
    public void submitStudyTime(String lexiconId, int time) {
        // The request is sent without waiting for a reply; exceptions thrown while building or
        // sending it are printed and dropped.
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("lexiconId", lexiconId);
            jsonStore.putPojo("time", time);
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeNoResponse("https://api.example/api/app/v1/grammar/submitGrammarTime", jsonStore.toJson());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public and checked for duplicates, so callers outside the lifecycle callbacks cannot add an
     * activity twice.
     */
    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The last entry is the most recently resumed activity, and an empty list gives null. A paused
     * or stopped activity keeps its place until another activity resumes.
     */
    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * Matches on the simple class name only, whatever the package, and returns the first match, or
     * null when none is open.
     */
    public Activity getIndexActivity() {
        for (Activity activity : activities) {
            if ("IndexActivity".equals(activity.getClass().getSimpleName())) {
                return activity;
            }
        }
        return null;
    }

    /**
     * 关闭类名在 names 中的 Activity
     */
    private void finishActivities(String... names) {
        // Loops over a copy, so the list can change during the loop without breaking it. Matching
        // is by simple class name, and matching activities are only asked to finish; they leave
        // the list when onActivityDestroyed runs.
        for (Activity activity : new ArrayList<>(activities)) {
            for (String name : names) {
                if (name.equals(activity.getClass().getSimpleName())) {
                    activity.finish();
                }
            }
        }
    }

    public void finishAllActivities() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // The list is emptied at once, so getTopActivity returns null before the destroy callbacks
        // arrive; those later removals then find nothing to remove.
        activities.clear();
    }

    /** 配音流程中的页面（视频详情、配音、结果、分享） */
    public void finishMediaActivities() {
        finishActivities("VideoDetailActivity", "ListenShowActivity", "DubActivity", "DubResultActivity",
                "DubShareActivity");
    }

    public void finishElementReview() {
        finishActivities("ElementReviewActivity", "VideoPreviewActivity");
    }

    public void finishMusicMain() {
        finishActivities("MusicMainActivity");
    }

    /** 登录注册流程中的页面 */
    public void finishLoginActivities() {
        for (Activity activity : new ArrayList<>(activities)) {
            // Matches the fully qualified name, so every activity in a package with a
            // registerOrLogin segment, including its sub-packages, is closed.
            if (activity.getClass().getName().contains(".registerOrLogin.")) {
                activity.finish();
            }
        }
    }

    public void finishGroupActivities() {
        finishActivities("GroupMemberListActivity", "GroupInfoActivity");
    }

    public void finishUserConversation() {
        finishActivities("UserConversationActivity");
    }

    /** 退出或解散群后，关闭该群的会话页 */
    public void notifyGroupChanged() {
        // Every open instance with that simple name is finished, whichever group it shows.
        finishActivities("GroupConversationActivity");
    }

    /** 群升级后，我的群列表重新加载 */
    public void notifyGroupUpgraded() {
        // Sends a CreateGroupEvent through EventBusUtils; the subscribers decide how to reload.
        EventBusUtils.sendEvent(new CreateGroupEvent());
    }

    public void stopFmService(Context context) {
        // The service class name is built from getPackageName(), so it resolves only while the
        // services sit under a package that matches the application id. Stopping a service that is
        // not running just returns false.
        context.stopService(new Intent().setClassName(context, getPackageName() + ".ui.FM.service.FMPlayService"));
    }

    public void stopMusicService(Context context) {
        context.stopService(new Intent().setClassName(context, getPackageName() + ".ui.music.service.MusicPlayService"));
    }

    /** 停止 FM 和音乐的播放服务 */
    public void stopAllPlayServices(Context context) {
        stopFmService(context);
        stopMusicService(context);
    }

    /** IM 自定义消息：消息里的业务 id、读它的消息体、显示它的 holder */
    private void registerCustomMessages() {
        // Each call ties a message business id to the bean class that reads the message and the
        // holder class that shows it. Twenty types are registered, and each id must match what
        // senders put in their messages.
        TUIChatService.addCustomMessageType("app:ImShareDubMessage", TIMShareDubMessageBean.class, TIMShareDubViewHolder.class);
        TUIChatService.addCustomMessageType("app:ImShareDubJoin", TIMShareDubJoinMessageBean.class, TIMShareDubJoinMessageHolder.class);
        TUIChatService.addCustomMessageType("app:ImShareDubVideoMessage", TIMShareDubVideoMessageBean.class, TIMShareDubVideoMessageHolder.class);
        TUIChatService.addCustomMessageType("app:ImShareDynamic", TIMShareDynamicMessageBean.class, TIMShareDynamicMessageHolder.class);
        TUIChatService.addCustomMessageType("app:ImShareGroupMessage", TIMShareGroupMessageBean.class, TIMShareGroupMessageHolder.class);
        TUIChatService.addCustomMessageType("app:ImShareMusic", TIMShareMusicMessageBean.class, TIMShareMusicMessageHolder.class);
        TUIChatService.addCustomMessageType("app:ImShareUserInfo", TIMShareUserMessageBean.class, TIMShareUserMessageHolder.class);
        TUIChatService.addCustomMessageType("app:ImSystemText", TIMSystemTextMessageBean.class, TIMSystemTextMessageHolder.class);
        TUIChatService.addCustomMessageType("app:ImAddAttention", TIMAddAttentionMessageBean.class, TIMAddAttentionMessageItemHolder.class);
        TUIChatService.addCustomMessageType("app:ImAddCommentOrPraise", TIMAddCommentOrPraiseMessageBean.class, TIMAddCommentOrPraiseMessageItemHolder.class);
        TUIChatService.addCustomMessageType("app:ImAddGroup", TIMAddGroupMessageBean.class, TIMAddGroupMessageHolder.class);
        TUIChatService.addCustomMessageType("app:ImAddGroupTask", TIMAddGroupTaskMessageBean.class, TIMAddGroupTaskMessageHolder.class);
        TUIChatService.addCustomMessageType("app:ImAddGroupTaskComplete", TIMAddGroupTaskCompleteMessageBean.class, TIMAddGroupTaskCompleteMessageHolder.class);
        TUIChatService.addCustomMessageType("app:ImMusicAuditApprove", TIMMusicAuditApproveMessageBean.class, TIMAddMusicAuditApproveMessageHolder.class);
        TUIChatService.addCustomMessageType("app:ImCompetitionJuryInvite", TIMCompetitionJuryInviteMessageBean.class, TIMCompetitionJuryInviteMessageHolder.class);
        TUIChatService.addCustomMessageType("app:ImDubInvitationToComment", TIMDubInvitationToCommentMessageBean.class, TIMDubInvitationToCommentHolder.class);
        TUIChatService.addCustomMessageType("app:ImDubJoinNotify", TIMDubJoinNotifyMessageBean.class, TIMDubJoinNotifyMessageHolder.class);
        TUIChatService.addCustomMessageType("app:ImDynamicInform", TIMDynamicInformMessageBean.class, TIMDynamicInformMessageHolder.class);
        TUIChatService.addCustomMessageType("app:ImResultDynamicInform", TIMResultDynamicInformMessageBean.class, TIMResultDynamicInformMessageHolder.class);
        TUIChatService.addCustomMessageType("app:ImGroupNotify", TIMGroupNotifyMessageBean.class, TIMGroupNotifyMessageHolder.class);
    }
}

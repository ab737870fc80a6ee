package com.melnelix.peiyinkuangjapanese.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.Utils;
import com.danikula.videocache.HttpProxyCacheServer;
import com.melnelix.peiyinkuangjapanese.base.event.CreateGroupEvent;
import com.melnelix.peiyinkuangjapanese.utils.EventBusUtils;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.mob.MobSDK;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：全局 Context、打开的 Activity 列表和播放服务的控制
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    /** 打开的 Activity，最近显示的在最后 */
    private final List<Activity> activities = new ArrayList<>();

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
        instance = this;
        Utils.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        MMKV.initialize(this, MMKVLogLevel.LevelNone);
        // 已同意过用户协议的，启动时直接初始化；第一次由欢迎页在同意后调用
        if (SPUtils.getInstance().getBoolean("userAgreementIsShow", false)) {
            initAfterAgreement();
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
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

    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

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
        finishActivities("GroupConversationActivity");
    }

    /** 群升级后，我的群列表重新加载 */
    public void notifyGroupUpgraded() {
        EventBusUtils.sendEvent(new CreateGroupEvent());
    }

    public void stopFmService(Context context) {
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
}

/*
 * Runs the launch screen. Once the user agreement is accepted, it compares the installed version
 * code with the one stored at first open and clears caches. After an install or upgrade it goes
 * straight on; otherwise it requests an ad config through the handler and waits up to 3 seconds
 * for it. A config with a usable image is shown from disk or after download, with a countdown;
 * otherwise a cached launch picture and a 5-second skip ring are used. All timers share one
 * handler and the resumed, destroyed and jumpPending flags, so a jump that comes due while paused
 * is replayed from onResume.
 */
package com.melnelix.peiyinkuangjapanese.welcome.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import cheung.signatrue.Check;

import com.blankj.utilcode.util.u_2;
import com.mob.MobSDK;
import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.ActionRequests;
import com.melnelix.peiyinkuangjapanese.base.Html5Activity2;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.mydownload.service.ApkDownloadService;
import com.melnelix.peiyinkuangjapanese.utils.DataCleanManager;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalName;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.MD5Util;
import com.melnelix.peiyinkuangjapanese.utils.NetworkUtils;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.StartOtherAppUtils;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.peiyinkuangjapanese.view.TextCircularProgressBar;
import com.melnelix.peiyinkuangjapanese.view.dialog.UserAgreementTipsDialog;

import callback.CollectChangeListener;
import callback.OnSubItemClickListener;

import download.DownloadManager;
import cache.CacheStore;

import java.io.File;
import java.util.List;
import java.util.Locale;

import network.ApiResponse;

import p1.c_2;
import p1.d_2;

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener, OnSubItemClickListener, CollectChangeListener {
    private AppCompatImageView welcomeImage;
    private FrameLayout advSdkContainer;
    private ImageView advImage;
    private View advContainer;
    private View advDetailButton;
    private TextView skipText;
    private TextCircularProgressBar skipProgressBar;
    /**
     * countdownSeconds is the whole seconds left on the ad, and progress is the tick count drawn
     * on the skip ring, whose maximum is 100.
     */
    private int countdownSeconds, progress;
    private int currentVersionCode;
    private int progressDuration;
    private int elapsedTime;
    /**
     * Set only by parseAdConfig. startAdCountdown and handleAdClick read it, so they must run
     * after a config response has been parsed.
     */
    private ApiResponse advConfig;
    /**
     * True only while a normal launch is waiting for the ad response. The wait timeout and
     * proceedFromSplash clear it, so a config or image that arrives later is not shown.
     */
    private boolean adReady;
    /**
     * resumed mirrors onResume and onPause. destroyed stops the progress ticks. jumpPending
     * records a jump that came due off screen, and onResume replays it.
     */
    private boolean resumed, destroyed, jumpPending;
    private UserAgreementTipsDialog userAgreementDialog;


    /**
     * Handler() with no arguments binds to the looper of the creating thread, here the main
     * thread, so every posted runnable and message runs on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case -1:
                    proceedFromSplash(true);
                    break;
                case 1:
                    // what 1 is the code passed to ActionRequests.getAdConfig, so obj holds the
                    // response text and must be non-null.
                    parseAdConfig(msg.obj.toString());
                    break;
                case 3:
                    // obj must be a Boolean. true jumps at once; false drops the ad path and shows
                    // the launch picture flow.
                    if ((boolean) msg.obj) {//跳转界面
                        gotoNextPage();
                    } else {//显示广告
                        // Clearing first cancels the 3-second wait timer, so it cannot later call
                        // proceedFromSplash on top of this flow.
                        handler.removeCallbacksAndMessages(null);
                        startAdFlow();

                    }

                    break;
                default:
                    break;

            }
        }
    };
    /**
     * Counts down in 500 ms steps from 3000, so the wait gives up on the sixth tick. It is never
     * reset, so each instance waits once.
     */
    private int remainingWaitTime = 3000;

    /**
     * Reads showTime, which defaults to 3, and updates the label once per second. With 3 the label
     * shows 3, then 2, 1 and 0 at one-second steps, and the page jumps on the tick that shows 0.
     * With 0 or less, the first tick shows a negative number and jumps.
     */
    private void startAdCountdown() {
        countdownSeconds = advConfig.getValue("showTime", 3);
        skipText.setText(String.format(Locale.CHINESE, "%d 跳过广告", countdownSeconds));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                countdownSeconds--;
                skipText.setText(String.format(Locale.CHINESE, "%d 跳过广告", countdownSeconds));
                if (countdownSeconds > 0) {
                    handler.postDelayed(this, 1000L);
                } else {
                    LogUtil.i("广告倒计时结束");
                    // When the screen is paused the jump is only recorded; onResume performs it.
                    if (resumed) {
                        gotoNextPage();
                    } else {
                        jumpPending = true;
                    }

                }
            }
        }, 1000L);

    }

    /**
     * Dispatches on clickType: 0 opens a web page, 1 opens or installs an app, 2 fires an in-app
     * event, and 4 opens the app market. Any other value, including the default of -1, does
     * nothing.
     */
    private void handleAdClick() {
        int button = advConfig.getValue("clickType", -1);
        switch (button) {
            case 0:
                // h5
                String url = advConfig.getValue("link", "");
                if (!TextUtils.isEmpty(url)) {

                    // Cancelling the callbacks stops the countdown from also opening the next
                    // page. This screen then finishes 800 ms later without going on to the guide
                    // or the index.
                    jumpPending = true;
                    Html5Activity2.start(this, url, null);
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    finishDelayed();
                }

                break;
            case 1:
                // 应用
                String appPackName = advConfig.getValue("androidAppId", "");
                if (!TextUtils.isEmpty(appPackName)) {
                    // Runs when the package cannot be opened. An APK already on disk larger than
                    // 10 * 1024 = 10240 bytes is installed directly; a smaller or absent file is
                    // downloaded again.
                    if (!StartOtherAppUtils.openPackage(this, appPackName)) {
                        String appName = advConfig.getValue("resourceName", "应用");
                        File newApk = FileUtil.getApkDownloadPath(appName, appPackName);
                        if (newApk.exists() && newApk.length() > 10 * 1024) {
                            LogUtil.i("直接安装");
                            FileUtil.install(this, newApk);
                        } else {
                            LogUtil.i("启动服务");
                            String link = advConfig.getValue("link", "");
                            String appIcon = advConfig.getValue("resourceIcon", "");
                            if (!TextUtils.isEmpty(link)) {
                                // The service gets the name, URL, icon and package. The button is
                                // disabled so a second tap does not start a second download, and
                                // the countdown keeps running in this case.
                                Intent intent = new Intent(this, ApkDownloadService.class);
                                intent.putExtra("Key_App_Name", appName);
                                intent.putExtra("Key_Down_Url", link);
                                intent.putExtra("Key_App_ICON", appIcon);
                                intent.putExtra("key_app_package_name", appPackName);
                                GeneralUtils.startService(this, intent);
                                advDetailButton.setEnabled(false);
                            }
                        }

                    }
                }


                break;
            case 2:
                // 事件
                String eventId = advConfig.getValue("pageName", "");
                String eventValue = advConfig.getValue("pageValue", "");
                if (!TextUtils.isEmpty(eventId)) {
                    // Set before leaving so that returning to this screen continues to the next
                    // page through onResume. Removing callbacks stops the ad countdown from also
                    // jumping.
                    jumpPending = true;
                    GeneralUtils.startShowAdvJumpEvent(this, eventId, eventValue);
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                }
                break;
            case 4:
                // 应用商店
                String appId = advConfig.getValue("androidAppId", "");
                // Unlike cases 0 and 2, this does not cancel the countdown, so the page still
                // moves on when it reaches zero.
                GeneralUtils.gotoAppMarket2(this, appId);
                break;
        }
    }

    /**
     * Polls every 500 ms and gives up after 3000 ms, clearing adReady before falling back.
     * showAdImage removes this timer when an ad arrives in time.
     */
    private void startWaitTimer() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                remainingWaitTime -= 500;
                if (remainingWaitTime <= 0) {
                    LogUtil.i("3秒等待时间到");
                    adReady = false;

                    proceedFromSplash(true);
                } else {
                    handler.postDelayed(this, 500);
                }
            }
        }, 500L);
    }

    /**
     * Only starts ticking while in the foreground. Otherwise it sets jumpPending, so the next
     * resume skips straight to the next page instead of running the ring.
     */
    private void startProgressTimer() {
        if (resumed) {
            progressDuration = 5000;
            progress = 0;
            elapsedTime = 0;

            skipProgressBar.setVisibility(View.VISIBLE);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed) {
                        progress++;
                        // runOnUiThread runs immediately because this runnable is already on the
                        // main thread, so updateProgressBar sees elapsedTime before this tick adds
                        // its 50 ms.
                        runOnUiThread(this::updateProgressBar);
                        // 5000 ms is split into 100 ticks of 50 ms, so progress runs 0..100 to
                        // match setMax(100). After the 100th tick elapsedTime reaches 5000 and the
                        // page jumps. Ticks stop after the jump tick or once destroyed is set.
                        elapsedTime += progressDuration / 100;

                        if (elapsedTime <= progressDuration) {
                            handler.postDelayed(this, progressDuration / 100);
                        }
                    }
                }

                // Draws the ring and jumps once elapsedTime has reached 5000. Because of the
                // ordering above, elapsedTime first equals 5000 after tick 100, and the check
                // passes on tick 101. elapsedTime then becomes 5050, which stops the reposting.
                private void updateProgressBar() {
                    skipProgressBar.setProgress(progress);
                    if (elapsedTime >= progressDuration) {
                        if (!destroyed) {
                            if (resumed) {

                                gotoNextPage();

                            } else {
                                jumpPending = true;
                            }
                        }
                    }
                }
            }, progressDuration / 100);

        } else {
            jumpPending = true;
        }
    }

    /**
     * Runs on every checked launch. It wipes the fixed working folders and prunes old drafts and
     * video cache. The download folder goes only when DownloadManager holds no tasks, so active
     * downloads keep their files. Expired cached images are removed, files first and then their
     * store records, with the current time in milliseconds passed as a string.
     */
    private void clearCaches() {
        FileUtil.deleteDirs(new File(GlobalUtil.HEAD_PORTRAIT_PATH));
        FileUtil.deleteDirs(new File(GlobalUtil.DUB_FILE_PATH));
        FileUtil.deleteDirs(new File(GlobalUtil.USER_RECORD_PATH));
        FileUtil.deleteDirs(new File(GlobalUtil.SCREEN_SHOT_PATH));
        FileUtil.deleteDirs(new File(GlobalUtil.VOICE_CACHE_PATH));
        FileUtil.deleteDirs(new File(GlobalUtil.LOG_PATH));
        FileUtil.deleteDirs(new File(GlobalUtil.TEMP_PATH));
        DataCleanManager.clearOutDateTempDrafts();
        DataCleanManager.clearOutDateVideoCache();
        DownloadManager downloadManager = DownloadManager.getInstance(getApplicationContext());
        int after = downloadManager.getAllTasks().size();
        if (after == 0) {
            File downFile = new File(GlobalUtil.FM_DOWNLOAD_PATH);
            if (downFile.exists()) {
                FileUtil.deleteDirs(downFile);
            }
        }
        //删除过期缓存图片
        CacheStore cacheStore = CacheStore.getInstance(getApplicationContext());
        List<String> deleteFiles = cacheStore.getExpiredPaths(String.valueOf(System.currentTimeMillis()));
        if (deleteFiles.size() != 0) {
            for (int i = 0; i < deleteFiles.size(); i++) {
                File file = new File(deleteFiles.get(i));
                if (file.exists()) {
                    file.delete();
                }
            }
            cacheStore.deleteExpired(String.valueOf(System.currentTimeMillis()));
        }

    }

    /**
     * Posted on the shared handler. Anything that later clears the handler's callbacks before 800
     * ms, such as onDestroy, also cancels this finish.
     */
    private void finishDelayed() {
        handler.postDelayed(this::finish, 800L);
    }

    @SuppressLint("WrongConstant")
    private void gotoNextPage() {
        // The stored code is the version last opened, so a lower value means a first install (0)
        // or an upgrade. The current code is saved before opening the guide, so the guide appears
        // once per version. currentVersionCode stays 0 until checkVersionAndLoad sets it.
        if (SettingUtil.getFirstOpen(this) < currentVersionCode) {//第一次打开应用，及新版本更新打开应用
            SettingUtil.getBackupDrafts(this);
            SettingUtil.setFirstOpen(this, currentVersionCode);
            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent);
            finishDelayed();

        } else {
            Intent intent = new Intent(this, IndexActivity.class);
            startActivity(intent);
            finishDelayed();
        }
    }

    /**
     * The order matters. The policy grant and package info come first, then application init and
     * cache cleanup, and only then the version comparison that picks the upgrade path or the ad
     * path.
     */
    private void checkVersionAndLoad() {
        submitPolicyGrant();
        PackageManager pm = getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the app's own package info cannot be read, it goes to IndexActivity without init,
        // cache cleanup or any ad.
        if (pi == null) {
            Intent intent = new Intent(this, IndexActivity.class);
            startActivity(intent);
            finishDelayed();
            return;
        }
        if (getApplication() instanceof MyApplication) {
            ((MyApplication) getApplication()).initOnLaunch();
        }
        clearCaches();
        currentVersionCode = pi.versionCode;
        int oldVersionCode = SettingUtil.getFirstOpen(WelcomeActivity.this);
        if (oldVersionCode < currentVersionCode) {
            LogUtil.i("更新版本了");
            // A stored 0 marks a brand new user. Any other lower value is an upgrade, so old
            // launch pictures and the whole image cache store are wiped.
            if (oldVersionCode == 0) {
                SPUtils.getInstance().put("newUse", true);
            } else {
                FileUtil.deleteFilesInDir(GlobalUtil.LAUNCH_PICTURE_PATH);
                //更新版本时清空缓存图片
                CacheStore.getInstance(getApplicationContext()).clear();
            }
            // An upgrade skips ads entirely. proceedFromSplash(false) reaches gotoNextPage, which
            // then opens GuideActivity.
            adReady = false;
            MyApplication.getInstance().onVersionUpgrade();
            proceedFromSplash(false);
        } else {
            // 启动广告
            adReady = true;
            if (NetworkUtils.isNetworkAvailable(this)) {
                //加载广告数据
                ActionRequests.getAdConfig(handler, 1, 0);

                startWaitTimer();
            } else {
                proceedFromSplash(true);
            }
        }

    }

    /**
     * Only when GlobalName.isCanShowAd is false does this start the launch picture and skip ring.
     * When it is true nothing more is scheduled here.
     */
    private void loadAdIfAllowed() {

        if (!GlobalName.isCanShowAd) {
            startAdFlow();
        }

    }

    /**
     * Removing all handler work cancels the wait timer and any progress ticks, so only the ad
     * countdown drives the jump.
     */
    private void showAdImage(String imagePath) {
        LogUtil.i("显示广告图");
        handler.removeCallbacksAndMessages(null);
        c_2 options = new c_2.b_2()
                .t(Bitmap.Config.ARGB_8888)
                .y(true)
                .w(false)
                .v(false)
                .u();

        d_2.l().f("file://" + imagePath, advImage, options);
        advContainer.setVisibility(View.VISIBLE);
        advDetailButton.setOnClickListener(this);
        startAdCountdown();
    }

    /**
     * Hides the ad area and clears adReady, so late callbacks are ignored. It cancels pending
     * handler work, then either runs the fallback flow (true) or goes directly to the next page
     * (false).
     */
    private void proceedFromSplash(boolean loadAd) {
        advContainer.setVisibility(View.GONE);
        adReady = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (loadAd) {
            loadAdIfAllowed();
        } else {
            gotoNextPage();
        }

    }

    private void submitPolicyGrant() {
        MobSDK.submitPolicyGrantResult(true, null);
    }

    private void startAdFlow() {
        loadCachedAdImage();
        startProgressTimer();
    }

    private void removeAdView() {
        if (advSdkContainer != null) {
            ViewParent parent = advSdkContainer.getParent();
            if (parent instanceof FrameLayout) {
                u_2.r("移除广告视图");
                ((FrameLayout) parent).removeView(advSdkContainer);
            }
        }
    }

    /**
     * A success code with data and an image list picks one image URL. The last entry containing
     * "_small" is used normally and the last containing "_big" on full screens, each standing in
     * for the other when missing. For example, ["a_small.png"] on a full screen yields
     * a_small.png. The URL's MD5 names a .png under the files directory, reused if present and
     * downloaded otherwise.
     */
    private void parseAdConfig(String respObj) {
        advConfig = new ApiResponse(respObj);
        if (ApiResponse.SUCCESS.equals(advConfig.getCode())) {
            if (advConfig.getData() == null) {
                //无广告数据
                if (adReady) proceedFromSplash(true);
                return;
            }
            List<Object> images = advConfig.getList("images");
            if (images == null || images.isEmpty()) {
                //无广告图片
                if (adReady) proceedFromSplash(true);
                return;
            }
            String small = null, big = null;
            for (int i = 0; i < images.size(); i++) {
                String string = images.get(i).toString();
                if (string.contains("_small")) {
                    small = string;
                } else if (string.contains("_big")) {
                    big = string;
                }
            }
            if (TextUtils.isEmpty(small)) {
                small = big;
            }
            if (TextUtils.isEmpty(big)) {
                big = small;
            }
            String image = ScreenUtils.isFullScreen() ? big : small;
            if (TextUtils.isEmpty(image)) {
                //无广告图片
                if (adReady) proceedFromSplash(true);
                return;
            }
            String fileName = MD5Util.MD5(image);
            String localFilePath = getFilesDir() + GlobalUtil.ADVERT_IMG_PATH + fileName + ".png";
            File imgFile = new File(localFilePath);
            if (imgFile.exists()) {
                // The image is shown only if the wait has not timed out yet.
                if (adReady) showAdImage(localFilePath);
            } else {
                HttpUtil.downLoadFile(image, localFilePath, new MyFileCallBack() {
                    @Override
                    public void onResponse(File response, int id) {
                        super.onResponse(response, id);
                        LogUtil.i(adReady + ";广告图加载完成:" + response.getPath());
                        // The download may finish after the 3-second fallback; adReady stops it
                        // from replacing the screen then.
                        if (adReady) showAdImage(response.getAbsolutePath());

                    }
                });
            }
        } else {
            // A non-success code falls back without checking adReady.
            proceedFromSplash(true);
        }

    }

    /**
     * Asks the cache store for an image still valid at the current time. If its file is gone and
     * its folder is gone too, the whole store is cleared. If only the file is gone, just that
     * entry is dropped. Either way the placeholder is shown.
     */
    private void loadCachedAdImage() {

        String cacheImgPath = CacheStore.getInstance(getApplicationContext()).getValidPath(String.valueOf(System.currentTimeMillis()));
        if (!TextUtils.isEmpty(cacheImgPath)) {
            File imgFile = new File(cacheImgPath);
            if (imgFile.exists()) {
                c_2 options = new c_2.b_2()
                        .B(R.mipmap.welcome)
                        .t(Bitmap.Config.ARGB_8888)
                        .y(true)
                        .w(false)
                        .v(false)
                        .u();
                d_2.l().f("file://" + cacheImgPath, welcomeImage, options);
            } else {
                if (imgFile.getParentFile() != null && !imgFile.getParentFile().exists()) {
                    //存储空间可能被清理了便全清
                    CacheStore.getInstance(getApplicationContext()).clear();
                } else {
                    CacheStore.getInstance(getApplicationContext()).delete(cacheImgPath);
                }
                showPlaceholderImage();
            }
        } else {
            showPlaceholderImage();
        }
    }

    private void bindViews() {
        welcomeImage = findViewById(R.id.iv);
        advContainer = findViewById(R.id.fl_adv);
        advSdkContainer = findViewById(R.id.fl_adv_sdk);
        advImage = findViewById(R.id.iv_adv);
        advDetailButton = findViewById(R.id.rtv_adv_detail);
        skipText = findViewById(R.id.tv_jump);
        skipProgressBar = findViewById(R.id.pb);
        // A maximum of 100 matches the 100 steps of 50 ms that startProgressTimer counts over 5000
        // ms.
        skipProgressBar.setCircleWidth(DensityUtil.dip2px(this, 1));
        skipProgressBar.setMax(100);
        skipProgressBar.setBackgroundAndProgressPadding(5.0f);
        skipProgressBar.setProgress(progress);
        skipProgressBar.setTextSize(14.0f);
        skipProgressBar.setTextColor(Color.WHITE);
        skipProgressBar.setText("跳过");
    }

    private void setTranslucentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Translucent status bar
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void setListener() {
        skipProgressBar.setOnClickListener(this);
        skipText.setOnClickListener(this);
    }

    private void showPlaceholderImage() {
        welcomeImage.setBackgroundResource(R.mipmap.welcome);
    }

    @Override
    public void onBackPressed() {
        // 启动页屏蔽返回键
    }

    /**
     * Creates the dialog once. Later calls dismiss it before showing it again, so the same
     * fragment is not added twice under the "UserAgreement" tag.
     */
    private void showUserAgreement() {
        if (userAgreementDialog == null) {
            userAgreementDialog = UserAgreementTipsDialog.getInstance(false, "温馨提示");
            userAgreementDialog.show(getSupportFragmentManager(), "UserAgreement");
        } else {
            userAgreementDialog.dismiss();
            userAgreementDialog.show(getSupportFragmentManager(), "UserAgreement");
        }
    }

    /**
     * On API 17 and 18 it hides the navigation and status bars. From 19 it adds immersive sticky,
     * so swiped-in bars hide again by themselves. Below 17 nothing is changed.
     */
    protected void applySystemUiFlags() {
        int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT > 16 && SDK_INT < 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rtv_adv_detail:
                // The fast-click guard keeps a double tap from running the ad action twice, for
                // example starting two downloads.
                if (!GlobalUtil.isFastClick()) {
                    handleAdClick();

                }
                break;
            case R.id.tv_jump:
            case R.id.pb:
                // Skipping goes straight to gotoNextPage. The timers are not cancelled here.
                gotoNextPage();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 应用已在运行时被带到前台，直接结束
        int flags = getIntent().getFlags();
        // A launch that only brings an already running task forward finishes here, before any
        // setup or registration.
        if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setNavigationBarColor(Color.WHITE);
        }
        MyApplication.getInstance().addActivity(this);
        applySystemUiFlags();
        getWindow().getDecorView().setBackground(null);
        setContentView(R.layout.welcome_layout);
        Check.CheckOut();
        bindViews();
        setTranslucentStatusBar();
        showPlaceholderImage();
        setListener();
        // Until the agreement flag is stored, the version check waits for onClick(int). Once the
        // flag is set, it runs immediately.
        if (!SPUtils.getInstance().getBoolean("userAgreementIsShow", false)) {
            showUserAgreement();
        } else {
            checkVersionAndLoad();

        }

    }

    /**
     * Setting destroyed stops progress ticks that are already running. Clearing the handler drops
     * pending countdown steps, deferred jumps and the delayed finish.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
        GeneralUtils.fixLeak(this);
        destroyed = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        removeAdView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Replays a jump recorded while paused after 300 ms. jumpPending stays set afterwards.
        if (jumpPending && handler != null) {
            handler.postDelayed(this::gotoNextPage, 300);
        }


    }

    @Override
    public void onClick(String key) {
        com.blankj.utilcode.util.d_2.a();
    }

    /**
     * Runs the same version check and load that onCreate uses once the agreement flag is stored,
     * after notifying the application that the agreement was accepted.
     */
    @Override
    public void onClick(int where) {
        MyApplication.getInstance().onAgreementAccepted();
        checkVersionAndLoad();

    }
}

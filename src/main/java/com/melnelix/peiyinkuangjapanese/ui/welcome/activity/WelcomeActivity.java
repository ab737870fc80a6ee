/*
 * Runs the launch screen: on the first run it waits for the user-agreement dialog, then clears
 * caches and decides between the guide, a server-configured splash advert, or a plain launch image
 * with a countdown before opening the main screen. A single main-thread Handler carries the advert
 * response, the 3-second request timeout, both countdowns and the delayed finish, so removing its
 * callbacks cancels whichever timer is pending. The isShowAdv, isTop, isNeedJump and isJump flags
 * coordinate these timers with the activity lifecycle. When the countdown ends while the screen is
 * in the background, the jump is deferred to onResume.
 */
package com.melnelix.peiyinkuangjapanese.ui.welcome.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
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
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import app.store.JsonStore;

import cheung.signatrue.Check;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.AppUtils;
import com.mob.MobSDK;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.DubRequests;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.listener.OnBtnClickListener;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.mydownload.service.ApkDownloadService;
import com.melnelix.peiyinkuangjapanese.ui.FM.database.FMDownloadDao;
import com.melnelix.peiyinkuangjapanese.utils.DataCleanManager;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalName;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.telriro.commonlib.utils.MD5Util;
import com.melnelix.peiyinkuangjapanese.utils.NetworkUtils;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.StartOtherAppUtils;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.peiyinkuangjapanese.view.TextCircularProgressBar;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.UserAgreementTipsDialog;

import java.io.File;
import java.util.List;
import java.util.Locale;

import storage.LaunchImageDao;

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener, OnBtnClickListener, OnItemClickListener {

    /**
     * 是否跳转 false-否 ;true 是
     */
    private boolean isJump;
    /**
     * 是否在前台
     */
    private boolean isTop;

    /**
     * 广告3秒等待时间
     */
    private int waitTime = 3000;
    private int adWaitTime = 5000;
    /**
     * 图片倒计时5秒
     */
    private static final int countDownTime = 5000;
    /**
     * Message code for the Handler; its obj must be a Boolean choosing between jumping now and
     * falling back to the launch-image countdown.
     */
    private static final int SKIP_ADS = 3;


    /**
     * Remaining seconds of the advert countdown, read from the advert config and decremented once
     * a second by advBackUp.
     */
    private int showTime;
    /**
     * Elapsed milliseconds of the plain countdown, advanced by jumpTime / 100 per tick and
     * compared against jumpTime.
     */
    private int timeSec;
    /**
     * Tick count of the plain countdown, fed to the progress bar whose maximum is 100.
     */
    private int progress;
    private int jumpTime;

    private TextCircularProgressBar progressBar;
    private TextView jumpText;

    private UserAgreementTipsDialog tipsDialog;

    /**
     * 启动背景
     */
    private AppCompatImageView launchImage;
    /**
     * 广告容器
     */
    private View advLayout;

    private FrameLayout advSdkContainer;

    private ImageView advImage;
    private View advDetailView;
    /**
     * Records a jump that could not happen while the activity was in the background; onResume
     * performs it 300 ms after returning.
     */
    private boolean isNeedJump;
    /**
     * True only while the advert flow may still display its image; late download or response
     * callbacks check it so they do nothing after a fallback.
     */
    private boolean isShowAdv;
    /**
     * Current package versionCode, compared with the stored first-open version to detect a fresh
     * install or an upgrade.
     */
    private int versionCode;
    /**
     * Message code used both when requesting the start advert and when the Handler dispatches its
     * response to setAdvData.
     */
    private static final int START_SHOW = 1;
    /**
     * 广告配置
     */
    private JsonStore advConfig;

    /**
     * 检测版本更新
     * 加载广告页面
     */
    private void checkSelect() {

        mobSdkPolicyGrant();
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Without package info there is no version to compare, so this path goes straight to the
        // main screen.
        if (packageInfo == null) {
            startActivity(new Intent(this, IndexActivity.class));
            crazyFinish();
            return;
        }
        if (getApplication() instanceof MyApplication) {
            MyApplication instance = (MyApplication) getApplication();
            instance.checkSessionAndUpdate();
        }
        clearCache();

        versionCode = packageInfo.versionCode;
        int oldVersion = SettingUtil.getFirstOpen(this);
        if (oldVersion < versionCode) {
            LogUtil.i("更新版本了");
            if (oldVersion == 0) {
                SPUtils.getInstance().put("newUse", true);
            } else {
                // On an upgrade the cached launch pictures and their table rows are dropped
                // together, so no row points at a deleted file.
                FileUtil.deleteFilesInDir(GlobalUtil.LAUNCH_PICTURE_PATH);
                LaunchImageDao.getInstance(getApplicationContext()).clearTable();
            }
            isShowAdv = false;
            //更新版本获取广告配置
            MyApplication.getInstance().requestAdvert();
            loadOrdinaryPage(false);
            return;
        }
        isShowAdv = true;

        //有网络就请求广告
        if (NetworkUtils.isNetworkAvailable(this)) {
            //开屏广告请求数据
            DubRequests.requestStartAdvert(handler, START_SHOW, 0L);
            // The timeout is started after the request; whichever finishes first wins, because
            // loadOrdinaryPage and loadAdvImg both clear every pending Handler callback.
            advOperationTime();
        } else {
            loadOrdinaryPage(true);
        }
    }

    private void mobSdkPolicyGrant() {
        MobSDK.submitPolicyGrantResult(true,null);
    }

    /**
     * 加载普通启动页面
     *
     * @param useGroMore 若false直接跳页面
     *                   若true走开屏广告流程
     */
    private void loadOrdinaryPage(boolean useGroMore) {
        advLayout.setVisibility(View.GONE);
        isShowAdv = false;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (useGroMore) {
            loadAdSdkSplash();
        } else {
            jumpActivity();
        }

    }

    /**
     * 接口请求3秒计时
     */
    private void advOperationTime() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                waitTime -= 500;
                if (waitTime <= 0) {
                    LogUtil.i("3秒等待时间到");
                    isShowAdv = false;
                    loadOrdinaryPage(true);
                } else {
                    handler.postDelayed(this, 500);
                }
            }
        }, 500);
    }

    /**
     * 配置广告内容
     */
    private void setAdvData(String result) {
        advConfig = new JsonStore(result);
        String code = advConfig.getRtCode();
        if (JsonStore.code0000.equals(code)) {
            Object pojo = advConfig.getOutPojo();
            if (pojo == null) {
                if (isShowAdv) {
                    loadOrdinaryPage(true);
                }
                return;
            }
            List pojoList = advConfig.getPojoList("images");
            if (pojoList == null || pojoList.isEmpty()) {
                if (isShowAdv) {
                    loadOrdinaryPage(true);
                }
                return;
            }

            String smallUrl = null;
            String bigUrl = null;
            for (int i = 0; i < pojoList.size(); i++) {
                Object object = pojoList.get(i);
                String tempUrl = object.toString();
                if (tempUrl.contains("_small")) {
                    smallUrl = tempUrl;
                    continue;
                }
                if (tempUrl.contains("_big")) {
                    bigUrl = tempUrl;
                }
            }
            if (TextUtils.isEmpty(smallUrl)) {
                smallUrl = bigUrl;
            }
            if (TextUtils.isEmpty(bigUrl)) {
                bigUrl = smallUrl;
            }
            if (ScreenUtils.isFullScreen()) {
                //异形屏
                smallUrl = bigUrl;
            }
            if (TextUtils.isEmpty(smallUrl)) {
                //还是没有,这个就用空广告
                if (isShowAdv) {
                    loadOrdinaryPage(true);
                }
                return;
            }

            String advImgPath = MD5Util.MD5(smallUrl);
            String path = getFilesDir() + GlobalUtil.ADVERT_IMG_PATH + advImgPath + ".png";
            File file = new File(path);
            if (file.exists()) {
                if (isShowAdv) {
                    loadAdvImg(path);
                }
                return;
            }
            // The download races the 3-second timeout, which is still running; if the timeout
            // fires first, isShowAdv is false and the finished file is not shown.
            HttpUtil.downLoadFile(smallUrl, path, new MyFileCallBack() {
                @Override
                public void onResponse(File response, int id) {
                    super.onResponse(response, id);
                    LogUtil.i(isShowAdv + ";广告图加载完成:" + response.getPath());
                    if (isShowAdv) {
                        loadAdvImg(response.getAbsolutePath());
                    }
                }
            });
        } else {
            // Any response code other than code0000 falls back at once, without the isShowAdv
            // check the other branches use.
            loadOrdinaryPage(true);
        }
    }

    private void loadAdvImg(String path) {
        LogUtil.i("显示广告图");

        // Removing every callback here stops the 3-second timeout, so the advert countdown becomes
        // the only timer.
        handler.removeCallbacksAndMessages(null);
        // Memory and disk caching are off because the image is already a local file under the
        // MD5-based name.
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .considerExifParams(true)
                .cacheOnDisk(false)
                .cacheInMemory(false)
                .build();
        String imageUrl = "file://" + path;
        ImageLoader.getInstance().displayImage(imageUrl, advImage, imageOptions);
        advLayout.setVisibility(View.VISIBLE);
        advDetailView.setOnClickListener(this);
        advBackUp();
    }

    /**
     * 显示广告倒计时
     */
    private void advBackUp() {
        showTime = advConfig.getPojoTyped("showTime", 3);
        jumpText.setText(String.format(Locale.CHINESE, "%d 跳过广告", showTime));

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showTime--;
                jumpText.setText(String.format(Locale.CHINESE, "%d 跳过广告", showTime));
                if (showTime <= 0) {
                    LogUtil.i("广告倒计时结束");
                    if (isTop) {
                        jumpActivity();
                    } else {
                        isNeedJump = true;
                    }
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    /**
     * 广告页点击详情跳转链接
     */
    private void advJumpLogic() {
        int clickType = advConfig.getPojoTyped("clickType", -1);
        switch (clickType) {
            case 0:
                //跳转浏览器
                String advUrl = advConfig.getPojoTyped("link", "");
                if (!TextUtils.isEmpty(advUrl)) {
                    // isNeedJump is set first so that if the user comes back before the delayed
                    // finish, onResume moves on to the main screen.
                    isNeedJump = true;
                    AdvDetailHtml5Activity.start(this, advUrl, null);
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    crazyFinish();
                }

                break;
            case 1:
                //启动另一个应用
                String packageName = advConfig.getPojoTyped("androidAppId", "");
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }

                if (StartOtherAppUtils.openPackage(this, packageName)) {
                    return;
                }
                String appName = advConfig.getPojoTyped("resourceName", "应用");

                File temp = FileUtil.getApkDownloadPath(appName, packageName);

                // A downloaded APK is reused only when it is larger than 10 * 1024 = 10240 bytes;
                // smaller files trigger a fresh download.
                if (temp.exists() && temp.length() > 10 * 1024) {
                    LogUtil.i("直接安装");
                    FileUtil.install(this, temp);
                } else {
                    LogUtil.i("启动服务");
                    String downUrl = advConfig.getPojoTyped("link", "");
                    String resourceIcon = advConfig.getPojoTyped("resourceIcon", "");
                    if (TextUtils.isEmpty(downUrl)) {
                        return;
                    }
                    Intent intent = new Intent(this, ApkDownloadService.class);
                    intent.putExtra("Key_App_Name", appName);
                    intent.putExtra("Key_Down_Url", downUrl);
                    intent.putExtra("Key_App_ICON", resourceIcon);
                    intent.putExtra("key_app_package_name", packageName);
                    GeneralUtils.startService(this, intent);
                    // Disabling the detail view keeps repeated taps from starting the download
                    // service again; the advert countdown keeps running.
                    advDetailView.setEnabled(false);
                }
                break;
            case 2:
                //跳转应用内页面
                String pageName = advConfig.getPojoTyped("pageName", "");
                String pageValue = advConfig.getPojoTyped("pageValue", "");
                if (!TextUtils.isEmpty(pageName)) {
                    isNeedJump = true;
                    GeneralUtils.startShowAdvJumpEvent(this, pageName, pageValue);
                    if (handler != null) {
                        // Cancelling the countdown leaves the jump to onResume, which sees
                        // isNeedJump when the user returns from the opened page.
                        handler.removeCallbacksAndMessages(null);
                    }
                }
                break;
            case 4:
                //应用市场
                String androidAppId = advConfig.getPojoTyped("androidAppId", "");
                GeneralUtils.gotoAppMarket2(this, androidAppId);
                break;
        }
    }

    /**
     * 5秒倒计时(没网络图片)
     */
    private void backCount() {
        if (isTop) {
            jumpTime = countDownTime;
            progress = 0;
            timeSec = 0;
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isJump) {
                        progress++;
                        runOnUiThread(() -> {
                            progressBar.setProgress(progress);
                            if (timeSec >= jumpTime && !isJump) {
                                if (isTop) {
                                    jumpActivity();
                                } else {
                                    isNeedJump = true;
                                }
                                isJump = true;
                            }
                        });
                        timeSec += jumpTime / 100;
                        handler.postDelayed(this, jumpTime / 100);
                    }
                }
            }, jumpTime / 100);
        } else {
            isNeedJump = true;
        }
    }

    /**
     * 不能展示广告时走普通启动流程
     */
    private void loadAdSdkSplash() {
        if (!GlobalName.isCanShowAd) {
            normalProcess();
        }
    }

    /**
     * Called from onDestroy; detaches the advert container from its FrameLayout parent.
     */
    private void releaseAd() {
        if (advSdkContainer != null) {
            ViewParent parent = advSdkContainer.getParent();
            if (parent instanceof FrameLayout) {
                LogUtils.i("移除广告视图");
                ((FrameLayout) parent).removeView(advSdkContainer);
            }
        }
    }

    /**
     * 普通进入启动页流程
     */
    private void normalProcess() {
        setLaunchImg();
        backCount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rtv_adv_detail:
                //广告详情点击
                if (!GlobalUtil.isFastClick()) {
                    advJumpLogic();
                }
                break;
            case R.id.tv_jump:
            case R.id.pb:
                //跳过广告
                jumpActivity();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the launcher only brought an existing task to the front, this new instance closes
        // immediately so the launch flow does not run a second time.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().setNavigationBarColor(Color.WHITE);
        }

        MyApplication.getInstance().addActivity(this);
        hideBottomUIMenu();
        getWindow().getDecorView().setBackground(null);


        setContentView(R.layout.welcome_layout);
        // Called after setContentView and before the views are looked up and the flow starts.
        Check.CheckOut();
        setView();
        setWindowStyle();
        showDefaultBgView();
        setListener();

        // Until the agreement flag is stored, the dialog's buttons decide what happens next:
        // onClick(int) continues and onClick(String) exits.
        if (!SPUtils.getInstance().getBoolean("userAgreementIsShow", false)) {
            showDialog();
        } else {
            checkSelect();
        }
    }

    private void setListener() {
        progressBar.setOnClickListener(this);
        jumpText.setOnClickListener(this);
    }

    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        int i = Build.VERSION.SDK_INT;
        // API 17–18 get plain hide-navigation and full-screen flags; from 19, immersive sticky
        // keeps the bars hidden after a swipe reveals them briefly.
        if (i > 16 && i < 19) {
            // low api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (i >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * 清理缓存
     */
    private void clearCache() {
        //配音头像
        FileUtil.deleteDirs(new File(GlobalUtil.HEAD_PORTRAIT_PATH));
        //配音录音文件
        FileUtil.deleteDirs(new File(GlobalUtil.DUB_FILE_PATH));
        //用户使用记录
        FileUtil.deleteDirs(new File(GlobalUtil.USER_RECORD_PATH));
        //清理截屏
        FileUtil.deleteDirs(new File(GlobalUtil.SCREEN_SHOT_PATH));
        //清理缓存文件
        FileUtil.deleteDirs(new File(GlobalUtil.VOICE_CACHE_PATH));
        //删除log文件
        FileUtil.deleteDirs(new File(GlobalUtil.LOG_PATH));
        //删除临时文件
        FileUtil.deleteDirs(new File(GlobalUtil.TEMP_PATH));

        DataCleanManager.clearOutDateTempDrafts();
        DataCleanManager.clearOutDateVideoCache();
        try {
            FMDownloadDao dao = FMDownloadDao.getInstance(getApplicationContext());
            if (dao.getFinishData().isEmpty()) {
                File file = new File(GlobalUtil.FM_DOWNLOAD_PATH);
                if (file.exists()) {
                    FileUtil.deleteDirs(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LaunchImageDao launchImageDao = LaunchImageDao.getInstance(getApplicationContext());
            List<String> localPathList = launchImageDao.queryExpiredPaths(String.valueOf(System.currentTimeMillis()));
            if (!localPathList.isEmpty()) {
                for (int i = 0; i < localPathList.size(); i++) {
                    File file = new File(localPathList.get(i));
                    if (file.exists()) {
                        file.delete();
                    }
                }
                launchImageDao.deleteExpired(String.valueOf(System.currentTimeMillis()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 延迟结束活动
     */
    private void crazyFinish() {
        handler.postDelayed(this::finish, 800);
    }

    /**
     * 跳转主页
     */
    @SuppressLint("WrongConstant")
    private void jumpActivity() {
        // The stored first-open version is written before going to the guide, so every later call
        // on this install goes to IndexActivity instead.
        if (SettingUtil.getFirstOpen(this) < versionCode) {
            //判断第一次使用
            SettingUtil.getBackupDrafts(this);
            SettingUtil.setFirstOpen(this, versionCode);
            startActivity(new Intent(WelcomeActivity.this, GuideActivity.class));
            crazyFinish();
            return;
        }
        startActivity(new Intent(this, IndexActivity.class));
        crazyFinish();
    }

    private void setWindowStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Only applies from KitKat, where the translucent status flag exists.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void setView() {
        launchImage = findViewById(R.id.iv);
        advLayout = findViewById(R.id.fl_adv);
        advSdkContainer = findViewById(R.id.fl_adv_sdk);
        advImage = findViewById(R.id.iv_adv);
        advDetailView = findViewById(R.id.rtv_adv_detail);

        jumpText = findViewById(R.id.tv_jump);
        progressBar = findViewById(R.id.pb);
        // The ring width is 1 dp converted to pixels, and the maximum of 100 matches the hundred
        // ticks of backCount.
        progressBar.setCircleWidth(DensityUtil.dip2px(this, 1));
        progressBar.setMax(100);
        progressBar.setBackgroundAndProgressPadding(5);
        progressBar.setProgress(progress);
        progressBar.setTextSize(14);
        progressBar.setTextColor(Color.WHITE);
        progressBar.setText("跳过");

    }


    private void showDefaultBgView() {
        launchImage.setBackgroundResource(R.mipmap.welcome);
    }

    /**
     * Picks a random stored launch image valid for the current time. If its file is gone, the
     * whole table is cleared when its directory has disappeared, or only that row otherwise.
     * Either way the default welcome background stays. A failed decode also falls back to the
     * welcome image.
     */
    private void setLaunchImg() {
        String localPathString = LaunchImageDao.getInstance(getApplicationContext()).randomLocalPath(String
                .valueOf(System.currentTimeMillis()));
        if (!TextUtils.isEmpty(localPathString)) {
            File file = new File(localPathString);
            if (file.exists()) {
                DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                        .showImageOnFail(R.mipmap.welcome)
                        .bitmapConfig(Bitmap.Config.ARGB_8888)
                        .considerExifParams(true)
                        .cacheOnDisk(false)
                        .cacheInMemory(false)
                        .build();
                String imageUrl = "file://" + localPathString;
                ImageLoader.getInstance().displayImage(imageUrl, launchImage, imageOptions);
            } else {
                if (file.getParentFile() != null && !file.getParentFile().exists()) {
                    LaunchImageDao.getInstance(getApplicationContext()).clearTable();
                } else {
                    LaunchImageDao.getInstance(getApplicationContext()).deleteByLocalPath(localPathString);
                }
                showDefaultBgView();
            }
        } else {
            showDefaultBgView();
        }
    }

    /**
     * Both buttons end the process with System.exit(0); the positive one opens the app settings
     * page first.
     */
    private void showDialog(String content) {
        DoubleChoiceDialog dialog = new DoubleChoiceDialog.Builder(this)
                .setIsCancelable(false)
                .setMessage(content)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.jumpToSetting(WelcomeActivity.this);
                        dialog.dismiss();
                        System.exit(0);

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        System.exit(0);
                    }
                })
                .create();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
        GeneralUtils.fixLeak(this);
        // Setting isJump stops the backCount runnable, and removing callbacks cancels every other
        // timer and any pending finish.
        isJump = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        releaseAd();
    }

    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }

    @Override
    protected void onPause() {
        super.onPause();
        isTop = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isTop = true;
        if (isNeedJump) {
            if (handler != null) {
                // The 300 ms delay posts the deferred jump through the Handler, so onDestroy's
                // callback removal can still cancel it.
                handler.postDelayed(() -> jumpActivity(), 300);
            }
        }
    }

    /**
     * Created during construction on the main thread, so it dispatches there. It handles three
     * message codes: START_SHOW delivers the advert response as msg.obj, -1 forces the fallback,
     * and SKIP_ADS carries a Boolean choosing between jumping now and starting the launch-image
     * countdown.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case START_SHOW:
                    //配置广告内容
                    setAdvData(msg.obj.toString());
                    break;
                case -1:
                    loadOrdinaryPage(true);
                    break;
                case SKIP_ADS:
                    //跳过广告
                    if ((boolean) msg.obj) {
                        jumpActivity();
                    } else {
                        handler.removeCallbacksAndMessages(null);
                        normalProcess();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(String s) {
        AppUtils.exitApp();
    }

    @Override
    public void onClick(int p) {
        MyApplication.getInstance().initAfterAgreement();
        checkSelect();
    }

    private void showDialog() {
        // The dialog instance is reused: later calls dismiss it and show it again under the same
        // fragment tag.
        if (tipsDialog == null) {
            tipsDialog = UserAgreementTipsDialog.getInstance(false, "温馨提示");
            tipsDialog.show(getSupportFragmentManager(), "UserAgreement");
        } else {
            tipsDialog.dismiss();
            tipsDialog.show(getSupportFragmentManager(), "UserAgreement");
        }

    }


}

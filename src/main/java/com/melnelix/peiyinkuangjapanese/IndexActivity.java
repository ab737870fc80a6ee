/*
 * Hosts the main screen: a bottom bar of four tabs, each of which creates its fragment on first
 * selection in one shared container and hides the other fragments. The "fragmentName" intent extra
 * picks the starting tab, both in onCreate and again in onNewIntent. After setup, a Handler runs
 * delayed jobs: an update check from stored JSON, BlurKit init, and, for a logged-in user, a
 * user-level request whose reply returns to the same Handler and sets two recommendation flags in
 * preferences. The bottom bar can slide in and out, and a back press restores a hidden bar before
 * it exits the app.
 */
package com.melnelix.peiyinkuangjapanese;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.google.gson.Gson;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.OrzAccountEvent;
import com.melnelix.peiyinkuangjapanese.base.listener.BindEventBus;
import com.melnelix.peiyinkuangjapanese.base.model.UpdateInfo;
import com.melnelix.peiyinkuangjapanese.ui.fragment.HomeFragment;
import com.melnelix.peiyinkuangjapanese.ui.fragment.MainDynamicFragment;
import com.melnelix.peiyinkuangjapanese.ui.fragment.PersonalCenterFragment;
import com.melnelix.peiyinkuangjapanese.ui.fragment.ShowFragment;
import com.melnelix.peiyinkuangjapanese.ui.fragment.StudyFragment;
import com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.activity.LoginActivity;
import com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.database.OrganizationDao;
import com.melnelix.peiyinkuangjapanese.utils.BlurKit;
import com.melnelix.peiyinkuangjapanese.utils.EventBusUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalName;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.LoginUtil;
import com.melnelix.peiyinkuangjapanese.utils.ReturnUtils;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil;
import com.melnelix.peiyinkuangjapanese.utils.UpdateManager;
import com.melnelix.peiyinkuangjapanese.view.dialog.MultipleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.OrganizationDialog;

import java.util.List;
import java.util.Map;

import app.store.JsonStore;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页的activity
 */
@BindEventBus
@SuppressLint("WrongConstant")
public class IndexActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The four tab containers get this activity as click listener; onClick routes by their ids.
     */
    private FrameLayout courseContainer;
    private LinearLayout discoverContainer;
    private LinearLayout showContainer;
    private LinearLayout personalCenterContainer;

    /**
     * An icon's selected state marks the active tab: each select method returns early when its own
     * icon is already selected.
     */
    private LottieAnimationView courseIcon;
    private LottieAnimationView discoverIcon;
    private LottieAnimationView personalCenterIcon;

    private LottieAnimationView showIcon;

    /**
     * Badge text decides visibility: updateGroupRedPoint only shows it when the text is non-empty
     * and not "0".
     */
    private TextView groupRedPointText;
    private TextView courseText;
    private TextView discoverText;
    private TextView showText;
    private TextView personalCenterText;

    /**
     * Read from the "fragmentName" extra by getJumpData; null when the extra is absent.
     */
    private String fragmentName;

    private FragmentManager fragmentManager;
    /**
     * Each fragment stays null until its tab is first chosen; hideAllFragments and
     * handleTokenExpire skip null ones.
     */
    private StudyFragment studyFragment;
    private HomeFragment homeFragment;
    private PersonalCenterFragment personalCenterFragment;
    private ShowFragment showFragment;

    private FrameLayout bottomView;

    /**
     * Kept in a field so showBottomView(true) can cancel a pending hide by the same reference.
     */
    private final Runnable hideBottomRunnable = this::hideBottomView;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {

            switch (msg.what) {
                case 1:
                    //检查更新
                    checkUpdate();
                    break;

                case 2:
                    //加载用户等级
                    loadUserLevel();
                    break;

                case 3:
                    //用户等级信息
                    handleUserPrivilege(msg.obj.toString());
                    break;

                case 4:
                    //BlurKit初始化
                    Context context = MyApplication.getAppContext();
                    // A BlurKit init failure is only logged, so the screen keeps working without
                    // it.
                    try {
                        BlurKit.init(context);
                    } catch (Exception e) {
                        LogUtil.e("BlurKit初始化异常");
                    }
                    break;
            }
        }
    };

    private void playTabAnimation(LottieAnimationView target, String animationName) {
    }

    private void recordTabIndex(int pos) {
    }

    public void refreshData() {
    }

    private void handleTokenExpire() {
        // Acts only when the stored expire value is exactly 0. It clears the user info, asks the
        // user to log in again, calls LoginUtil.txImOut, and resets the visitor count and both
        // recommendation flags.
        if (SettingUtil.getUserInfo(this).getTokenExpire() == 0) {
            SettingUtil.clearUserInfo(this);
            showLoginExpiredDialog("登录信息已过期，请重新登录", "马上登录");

            LoginUtil.txImOut();
            SPUtils.setParam(getApplicationContext(), "todayVisitorCount", 0);
            SPUtils.setParam(getApplicationContext(), "canDubRecommend", false);
            SPUtils.setParam(getApplicationContext(), "canSuperiorRecommend", false);
            if (showFragment != null) {
                // Clears the show tab's badge only if that tab was ever opened.
                showFragment.clearRedPointText();
            }
        }
    }

    private void checkUpdate() {
        try {
            // The stored JSON is parsed into UpdateInfo and handed to UpdateManager, then cleared,
            // so each stored update is handled once.
            if (GlobalName.isUpdate) {
                Object updateInfo = SPUtils.getParam(MyApplication.getAppContext(),
                        "updateContent", "");
                String strJson = updateInfo.toString();
                if (!TextUtils.isEmpty(strJson)) {
                    Gson gson = new Gson();
                    UpdateInfo entity = gson.fromJson(strJson, UpdateInfo.class);
                    new UpdateManager(this, entity).checkUpdateInfo();
                    SPUtils.setParam(this, "updateContent", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("更新信息转换出错了:" + e.toString());
        }
    }

    private void loadUserLevel() {
        String userToken = SettingUtil.getUserToken();

        // With no token, no request is sent and both flags are turned off directly.
        if (TextUtils.isEmpty(userToken)) {
            SPUtils.setParam(this, "canDubRecommend", false);
            SPUtils.setParam(this, "canSuperiorRecommend", false);
        } else {
            try {
                JsonStore json = new JsonStore();
                json.putPojo("token", userToken);
                json.putPojo("currentTime", GlobalUtil.getCurrentTime());

                // The handler and code 3 are passed together, so the reply can come back as
                // message 3, which the handler routes to handleUserPrivilege.
                HttpUtil.sendPostEncodeAndResultDecode(json.toJson(),
                        "https://api.dubbing.example/api/app/v1/user/selectUserLevel",
                        messageHandler,
                        3, true, getTag());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handleUserPrivilege(String content) {
        JsonStore json = new JsonStore(content);
        String rtCode = json.getRtCode();

        // On a success code, both flags are reset to false first, so an entry can only turn a flag
        // on. A missing isQualified counts as "1" (not qualified) and a missing targetAction as
        // "". Example: entries {isQualified:"0", targetAction:"dub_recommend_list"} and
        // {isQualified:"1", targetAction:"superior_recommend_list"} leave canDubRecommend true and
        // canSuperiorRecommend false.
        if (JsonStore.code0000.equals(rtCode)) {
            List outList = json.getOutList();
            SPUtils.setParam(this, "canDubRecommend", false);
            SPUtils.setParam(this, "canSuperiorRecommend", false);

            if (outList == null) {
                return;
            }

            try {
                for (Object o : outList) {
                    Map listItem = (Map) o;

                    String isQualified = listItem.get("isQualified") == null ? "1" :
                            listItem.get("isQualified").toString();
                    String targetAction = listItem.get("targetAction") == null ? "" :
                            listItem.get("targetAction").toString();

                    // 判断等级是否达到要求
                    if ("0".equals(isQualified)) {
                        // 能做推荐,推荐位是配音推荐
                        if (targetAction.equals("dub_recommend_list")) {
                            SPUtils.setParam(this, "canDubRecommend", true);
                        } else if (targetAction.equals("superior_recommend_list")) {
                            // 能做推荐,推荐位是优质推荐
                            SPUtils.setParam(this, "canSuperiorRecommend", true);
                        }
                    }
                }
            } catch (Exception e) {
                // An entry that is not a Map, or any other error, turns both flags off again.
                e.printStackTrace();
                LogUtil.e("特权信息处理出错");
                SPUtils.setParam(this, "canDubRecommend", false);
                SPUtils.setParam(this, "canSuperiorRecommend", false);
            }
        } else {
            // Any non-success code turns both flags off.
            SPUtils.setParam(this, "canDubRecommend", false);
            SPUtils.setParam(this, "canSuperiorRecommend", false);
        }
    }

    private void setStatusBarDark(boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Tries StatusBarUtil.setStatusBarDarkMode first, then the FlymeSetStatusBarLightMode
            // variant, then setAndroidMStatusDarkMode, and stops at the first of the first two
            // that reports success.
            boolean setStatusBarDarkModeSuccess = StatusBarUtil.setStatusBarDarkMode(dark, this);
            if (!setStatusBarDarkModeSuccess) {
                if (!StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), dark)) {
                    StatusBarUtil.setAndroidMStatusDarkMode(dark, this);
                }
            }
        }
    }

    /**
     * Hides every created fragment in the caller's transaction, so only the fragment the caller
     * shows or adds afterwards is visible.
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        if (studyFragment != null) {
            transaction.hide(studyFragment);
        }

        if (showFragment != null) {
            transaction.hide(showFragment);
        }

        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }

        if (personalCenterFragment != null) {
            transaction.hide(personalCenterFragment);
        }
    }

    private void showLoginExpiredDialog(String content, String negative) {
        MultipleChoiceDialog.Builder builder = new MultipleChoiceDialog.Builder(this);
        builder.setMessage(content);
        // The negative button is the only action, and it opens login through goToLogin.
        builder.setNegativeButton(negative, this::goToLogin);
        builder.create().show();
    }

    private void goToLogin(DialogInterface dialog, int which) {
        startActivity(LoginActivity.getJumpIntent(IndexActivity.this, true,
                true, ""));
        dialog.dismiss();
    }

    private void showOrganizationDialog() {
        String uid = SettingUtil.getUserId();
        // The dialog appears only when a user id exists, the DAO has a row for it and that row has
        // a non-empty orzName. It is built on the top activity when there is one, so it shows over
        // whatever screen is in front.
        if (!TextUtils.isEmpty(uid)) {
            OrganizationDao dao = OrganizationDao.getInstance(getApplicationContext());
            if (dao.hasUserInfo(uid)) {
                Map<String, String> info = dao.getOrganizationInfo(uid);
                if (!TextUtils.isEmpty(info.get("orzName"))) {
                    Activity topActivity = ActivityUtils.getTopActivity();
                    OrganizationDialog.Builder builder = new OrganizationDialog.Builder(
                            topActivity == null ? this : topActivity);
                    builder
                            .setContent(info.get("orzWelcomeText"))
                            .setOrganizationLogo(info.get("orzIcon"));
                    builder.created().show();
                }
            }
        }
    }

    private void updateGroupRedPoint(boolean show) {
        // Passing true does not force the badge visible: a badge with empty or "0" text stays as
        // it is. Passing false always hides it.
        if (show) {
            String content = groupRedPointText.getText().toString();
            if (!TextUtils.isEmpty(content) && !"0".equals(content)) {
                groupRedPointText.setVisibility(View.VISIBLE);
            }
        } else {
            groupRedPointText.setVisibility(View.GONE);
        }
    }

    private void selectDiscoverTab() {
        // The discover tab hosts HomeFragment. Unlike selectCourseTab, the other icons' animation
        // progress is not reset here.
        if (discoverIcon.isSelected()) {
            return;
        }

        courseIcon.setSelected(false);
        courseText.setSelected(false);

        personalCenterIcon.setSelected(false);
        personalCenterText.setSelected(false);

        showIcon.setSelected(false);
        showText.setSelected(false);

        discoverIcon.setSelected(true);
        discoverText.setSelected(true);

        playTabAnimation(discoverIcon, "anim_index_discover.json");
        recordTabIndex(3);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            // The "IS_LOGIN" tag lets onBackPressed find this fragment with findFragmentByTag.
            transaction.add(R.id.ll_fragments, homeFragment, "IS_LOGIN");
        } else {
            transaction.show(homeFragment);
        }

        transaction.commitAllowingStateLoss();
        // The status bar is dark for the course, discover and personal tabs, and light only for
        // the show tab.
        setStatusBarDark(true);
        updateGroupRedPoint(true);
    }

    private void selectCourseTab() {
        // The extra null check matters because setView marks the course tab selected at start.
        // Without it, the first selectCourseTab would return before any StudyFragment was added.
        if (courseIcon.isSelected() && studyFragment != null) {
            return;
        }

        courseIcon.setSelected(true);
        courseText.setSelected(true);
        playTabAnimation(courseIcon, "anim_index_course.json");
        recordTabIndex(2);

        discoverIcon.setSelected(false);
        discoverText.setSelected(false);
        // Rewinds and stops the other tabs' Lottie animations, so they start from frame 0 when
        // next selected.
        discoverIcon.setProgress(0F);
        discoverIcon.cancelAnimation();

        personalCenterIcon.setSelected(false);
        personalCenterText.setSelected(false);
        personalCenterIcon.setProgress(0F);
        personalCenterIcon.cancelAnimation();

        showIcon.setSelected(false);
        showText.setSelected(false);
        showIcon.setProgress(0F);
        showIcon.cancelAnimation();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        if (studyFragment == null) {
            studyFragment = new StudyFragment();
            transaction.add(R.id.ll_fragments, studyFragment);
        } else {
            transaction.show(studyFragment);
        }

        transaction.commitAllowingStateLoss();
        setStatusBarDark(true);
        updateGroupRedPoint(true);
    }

    private void selectPersonalCenterTab() {
        if (personalCenterIcon.isSelected()) {
            return;
        }

        courseIcon.setSelected(false);
        courseText.setSelected(false);

        discoverIcon.setSelected(false);
        discoverText.setSelected(false);

        showIcon.setSelected(false);
        showText.setSelected(false);

        personalCenterIcon.setSelected(true);
        personalCenterText.setSelected(true);
        playTabAnimation(personalCenterIcon, "anim_index_personal.json");
        recordTabIndex(4);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        if (personalCenterFragment == null) {
            personalCenterFragment = new PersonalCenterFragment();
            transaction.add(R.id.ll_fragments, personalCenterFragment);
        } else {
            transaction.show(personalCenterFragment);
        }

        transaction.commitAllowingStateLoss();
        setStatusBarDark(true);
        updateGroupRedPoint(true);
    }

    private void selectShowTab() {
        if (showIcon.isSelected()) {
            return;
        }

        courseIcon.setSelected(false);
        courseText.setSelected(false);

        discoverIcon.setSelected(false);
        discoverText.setSelected(false);

        personalCenterIcon.setSelected(false);
        personalCenterText.setSelected(false);

        showIcon.setSelected(true);
        showText.setSelected(true);
        playTabAnimation(showIcon, "anim_index_dub.json");
        recordTabIndex(1);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        if (showFragment == null) {
            showFragment = new ShowFragment();
            transaction.add(R.id.ll_fragments, showFragment);
        } else {
            transaction.show(showFragment);
        }

        transaction.commitAllowingStateLoss();
        // The show tab uses a light status bar and hides the group badge, the reverse of every
        // other tab.
        setStatusBarDark(false);
        updateGroupRedPoint(false);
    }

    /**
     * @methods 获取跳转的数据
     */
    private void getJumpData() {
        Intent intent = this.getIntent();
        // setData treats a null value like an empty one and opens the show tab.
        fragmentName = intent.getStringExtra("fragmentName");
    }

    /**
     * @methods 跳转到这个界面时候的传的数据，确定哪个fragment
     */
    public static Intent getJumpIntent(Context context, String fragmentName, boolean isLogin) {
        Intent intent = new Intent(context, IndexActivity.class);
        intent.putExtra("fragmentName", fragmentName);
        intent.putExtra("IS_LOGIN", isLogin);
        return intent;
    }

    /**
     * @methods 启动该界面
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }

        // Started without extras, so fragmentName is null and setData opens the show tab.
        context.startActivity(new Intent(context, IndexActivity.class));
    }

    public void selectFragmentByName(String name) {
        // "DynamicFragment" acts only once showFragment exists. On a first launch with that name,
        // no tab is switched and no fragment is added.
        if ("StudyFragment".equals(name)) {
            selectCourseTab();
        } else if ("DUB_FRAGMENT".equals(name)) {
            selectShowTab();
        } else if ("DynamicFragment".equals(name) && showFragment != null) {
            selectShowTab();
            showFragment.toDynamicForMe(2);
        }
    }

    public void selectTabByIndex(int index) {
        // Index 2 opens the discover tab and index 3 opens the show tab at its dynamic page; any
        // other value does nothing.
        if (index == 2) {
            selectDiscoverTab();
        } else if (index == 3) {
            selectShowTab();
            showFragment.toDynamicForMe(2);
        }
    }

    /**
     * @Method 获取控件
     */
    private void setView() {
        //课程
        courseContainer = findViewById(R.id.fl_course);
        courseIcon = findViewById(R.id.iv_course);
        courseText = findViewById(R.id.tv_course);
        groupRedPointText = findViewById(R.id.tv_group_red_point);
        // Course starts marked as selected; the first call to selectCourseTab still adds its fragment.
        courseIcon.setSelected(true);//默认选中课程
        courseText.setSelected(true);//默认选中课程

        //个人中心
        personalCenterContainer = findViewById(R.id.ll_personal_center);
        personalCenterIcon = findViewById(R.id.iv_personal_center);
        personalCenterText = findViewById(R.id.tv_personal_center);

        //发现
        discoverContainer = findViewById(R.id.ll_discover);
        discoverIcon = findViewById(R.id.iv_discover);
        discoverText = findViewById(R.id.tv_discover);

        //配音
        showContainer = findViewById(R.id.ll_show);
        showIcon = findViewById(R.id.iv_show);
        showText = findViewById(R.id.tv_show);

        bottomView = findViewById(R.id.fl_bottom);
    }

    /**
     * @Method 获取数据
     */
    private void setData() {
        getJumpData();
        if ("StudyFragment".equals(fragmentName)) {
            selectCourseTab();
            String toTargetFragmentFlag = getIntent().getStringExtra("toTargetFragmentFlag");
            // The "toFm" flag also moves the study tab to its FM page after the tab is selected.
            if (!TextUtils.isEmpty(toTargetFragmentFlag) &&"toFm".equals(toTargetFragmentFlag)){
                //导航到FM界面
                if (studyFragment!=null)
                studyFragment.toFMFragment();
            }
        } else if ("PersonalCenterFragment".equals(fragmentName)) {
            selectPersonalCenterTab();
        } else if ("DynamicFragment".equals(fragmentName)) {
            selectFragmentByName(fragmentName);
        } else if ("DUB_FRAGMENT".equals(fragmentName) || fragmentName == null || "".equals(fragmentName)) {
            selectShowTab();
        }
    }

    //控件的点击监听
    private void setListeners() {
        courseContainer.setOnClickListener(this);
        discoverContainer.setOnClickListener(this);
        personalCenterContainer.setOnClickListener(this);
        showContainer.setOnClickListener(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleEvent(OrzAccountEvent event) {
        if (event != null && event.isOrzAccount()) {
            // The sticky event is removed once handled, so a later registration does not show the
            // dialog again.
            EventBusUtils.removeStickyEvent(event);

            // The dialog is delayed 500 ms on the UI thread.
            ThreadUtils.runOnUiThreadDelayed(() -> {
                showOrganizationDialog();
            }, 500L);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment hasLogin = getSupportFragmentManager().findFragmentByTag("IS_LOGIN");

        // While the bottom bar is hidden, back restores it instead of exiting. If the "IS_LOGIN"
        // fragment is a MainDynamicFragment, it is also sent to its new-dynamics page.
        if (bottomView.getVisibility() == View.GONE) {
            if (hasLogin instanceof MainDynamicFragment) {
                ((MainDynamicFragment) hasLogin).toDynamicForNew();
            }

            bottomView.setVisibility(View.VISIBLE);
            Animation slide = AnimationUtils.loadAnimation(this, R.anim.dialog_enter);
            bottomView.startAnimation(slide);
        } else {
            ReturnUtils.exit(this);
        }
    }

    /**
     * @Method 底部导航的点击事件
     */
    @Override
    public void onClick(View v) {
        // Ids are those of the four containers set up in setListeners; any other view is ignored.
        switch (v.getId()) {
            case R.id.fl_course://课程
                selectCourseTab();
                break;

            case R.id.ll_discover://发现
                selectDiscoverTab();
                break;

            case R.id.ll_personal_center://个人中心
                selectPersonalCenterTab();
                break;

            case R.id.ll_show://配音
                selectShowTab();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes false to the base activity's setBackEnable.
        setBackEnable(false);

        //设置全屏
        StatusBarUtil.setTranslucentStatus(this, true);
        // 去除黑条条 适配5.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.WHITE);
        }

        setStatusBarDark(true);
        setContentView(R.layout.index_layout);

        // Must be set before setData, because every select method begins a transaction on it.
        // setView must also run first, because those methods touch the tab views.
        fragmentManager = getSupportFragmentManager();
        //获取布局
        setView();
        //获取数据
        setData();
        //设置点击监听
        setListeners();
        // Runs after setData, so showFragment may already exist and have its badge cleared.
        handleTokenExpire();

        // Delays: level request at 1000 ms (logged-in users only), update check at 1500 ms,
        // BlurKit init at 3000 ms.
        messageHandler.sendEmptyMessageDelayed(1, 1500L);
        messageHandler.sendEmptyMessageDelayed(4, 3000L);
        if (!TextUtils.isEmpty(SettingUtil.getUserId())) {
            messageHandler.sendEmptyMessageDelayed(2, 1000L);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending handler messages and a queued hideBottomRunnable, so none of them runs
        // against a destroyed activity.
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so getJumpData reads the new extras rather than those of the first
        // launch.
        setIntent(intent);
        setData();
    }

    public void showBottomView(boolean show) {
        if (show) {
            // Cancels a pending hide. If show comes within 300 ms of a hide, the bar is still
            // VISIBLE, so only the hide is cancelled and no enter animation plays.
            messageHandler.removeCallbacks(hideBottomRunnable);
            if (bottomView.getVisibility() == View.GONE) {
                bottomView.setVisibility(View.VISIBLE);
                bottomView.clearAnimation();
                Animation slide = AnimationUtils.loadAnimation(this, R.anim.dialog_enter);
                bottomView.startAnimation(slide);
            }
        } else {
            if (bottomView.getVisibility() == View.VISIBLE) {
                bottomView.clearAnimation();
                // The bar stays VISIBLE while the exit animation plays and becomes GONE 300 ms
                // later through hideBottomRunnable.
                messageHandler.postDelayed(hideBottomRunnable, 300);

                Animation slide = AnimationUtils.loadAnimation(this, R.anim.dialog_exit);
                bottomView.startAnimation(slide);
            }
        }
    }

    /**
     * 退出应用前（ReturnUtils.exit）：丢掉还没执行的延时任务
     */
    public void beforeExit() {
        // Clears the same handler queue as onDestroy, so delayed jobs do not fire during exit.
        messageHandler.removeCallbacksAndMessages(null);
    }

    private void hideBottomView() {
        bottomView.setVisibility(View.GONE);
    }
}

/*
 * Builds the settings screen. onCreate binds the rows, labels and switches and fills them from the
 * stored user info and preferences. It shows red dots for an unseen service page or a pending
 * update, and when a user id is stored it sends POST requests for the comment and hide-visitor
 * switch states. Each JSON reply comes back through the main-thread Handler under a message code,
 * and a static forward method routes it to an instance method that sets a switch, a label or a
 * per-user preference, or shows a login popup or dialog. Clicks go through one onClick switch.
 * EventBus delivers login and comment-setting events between the register in onCreate and the
 * unregister in onDestroy. The fields permitIden and action carry state from requests and events
 * to later replies and clicks.
 */
package com.melnelix.peiyinkuangjapanese.ui.setting.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.joooonho.SelectableRoundedImageView;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.ui.welcome.activity.AdvDetailHtml5Activity;
import com.melnelix.peiyinkuangjapanese.base.event.CustomPushEvent;
import com.melnelix.peiyinkuangjapanese.base.event.LoginEvent;
import com.melnelix.peiyinkuangjapanese.base.event.OnCommentSettingEvent;
import com.melnelix.peiyinkuangjapanese.base.model.UpdateInfo;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.AboutOurActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.BlackListManagerActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.CommentSettingActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.ContactServiceActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.ModifyPasswordActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.ModifyPhoneActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.UnboundPhoneActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.UserCancelAccountActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.UserInformationCenterActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.HowToUpLevelActivity;
import com.melnelix.peiyinkuangjapanese.utils.DataCleanManager;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalName;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.LoginUtil;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ShareSdkUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.UpdateManager;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.OperatePopupWindow;

import java.util.Map;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Suppresses the lint constant check, which would otherwise flag the literal 3000 passed as the
 * duration to Toast.makeText in the background-play branch of onClick.
 */
@SuppressLint("WrongConstant")
public class SettingListActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    /**
     * Installed version code, cached by setServicePoint and written as the last-seen service
     * version when the contact-service row is tapped.
     */
    private int code;
    private LinearLayout llAboutUs;
    private LinearLayout ll_privacy_policy_setting;
    private LinearLayout ll_privacy_protocol;
    private LinearLayout llContactService;
    private LinearLayout llClearCache;
    private LinearLayout ll_logout_account;
    private LinearLayout llPassWord;
    private LinearLayout llCheckUpdate;
    private LinearLayout ll_black_list;
    private LinearLayout ll_custom_push;
    private LinearLayout ll_modify_user;
    private LinearLayout ll_comment;
    private LinearLayout ll_ip_local;
    private LinearLayout ll_comment_setting;
    private LinearLayout ll_stealth_access;
    private LinearLayout ll_message_free;
    private LinearLayout ll_user_profile;
    private LinearLayout ll_share_app;
    private LinearLayout ll_personal_information;
    private LinearLayout ll_phone;
    private View ll_how_to_up_level;
    /**
     * Bound phone number taken from the user info in setView; onClick uses it to choose between
     * the bind and unbind screens.
     */
    private String phone;
    private ImageView ivUpdatePoint;
    private ImageView ivServicePoint;
    private TextView tvExitLogin;
    private Switch sh_play;
    private Switch sh_comment;
    private Switch sh_ip_local;
    private Switch sh_custom_push;
    private Switch sh_stealth_access;
    private TextView tv_cache_size;
    private TextView tv_code;
    private TextView tv_user_name;
    private TextView tv_comment_manager_desc;
    private String levelName;
    private String level_icon;
    private TextView tv_level_name;

    /**
     * Returns without starting anything when context is null. The two extras are read back in
     * onCreate under the keys "levelName" and "levelIcon", so the keys must match there.
     */
    public static void start(Context context, String levelName, String level_icon) {
        if (context == null) return;
        Intent intent = new Intent(context, SettingListActivity.class);
        intent.putExtra("levelName", levelName);
        intent.putExtra("levelIcon", level_icon);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: setView must run first because setServicePoint, setUpdateRedPoint,
        // setPageCode and setListener all dereference the view fields it assigns. The EventBus
        // registration is paired with the unregister in onDestroy.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_list);
        levelName = getIntent().getStringExtra("levelName");
        level_icon = getIntent().getStringExtra("levelIcon");
        setView();
        setServicePoint();
        setUpdateRedPoint();
        setPageCode();
        setListener();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(LoginEvent event) {
        if (event.getType() == 1){
            if (!isDestroyed()) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Looks up the views, then decides between the logged-in and logged-out layout by whether the
     * stored user id is empty. The logged-in branch also seeds the switches from cached per-user
     * preferences and then sends requests so the server values can overwrite those cached ones.
     */
    private void setView() {
        TextView tvTitle = findViewById(R.id.titleTt);
        tvTitle.setText("设置");
        llAboutUs = findViewById(R.id.ll_about_us);
        llContactService = findViewById(R.id.ll_contact_service);
        llClearCache = findViewById(R.id.ll_clear_cache);
        ll_modify_user = findViewById(R.id.ll_modify_user);
        ll_stealth_access = findViewById(R.id.ll_stealth_access);
        ll_privacy_protocol = findViewById(R.id.ll_privacy_protocol);
        ll_privacy_policy_setting = findViewById(R.id.ll_privacy_policy_setting);
        ll_comment = findViewById(R.id.ll_comment);
        llCheckUpdate = findViewById(R.id.ll_check_update);
        tvExitLogin = findViewById(R.id.tv_exit_login);
        ivUpdatePoint = findViewById(R.id.iv_update_point);
        ivServicePoint = findViewById(R.id.iv_service_point);
        sh_play = findViewById(R.id.sh_play);
        sh_comment = findViewById(R.id.sh_comment);
        sh_ip_local = findViewById(R.id.sh_ip_local);
        sh_custom_push = findViewById(R.id.sh_custom_push);
        sh_stealth_access = findViewById(R.id.sh_stealth_access);
        tv_cache_size = findViewById(R.id.tv_cache_size);
        tv_code = findViewById(R.id.tv_code);
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_comment_manager_desc = findViewById(R.id.tv_comment_manager_desc);
        ll_black_list = findViewById(R.id.ll_black_list);
        ll_comment_setting = findViewById(R.id.ll_comment_setting);
        ll_message_free = findViewById(R.id.ll_message_free);
        ll_ip_local = findViewById(R.id.ll_ip_local);
        ll_logout_account = findViewById(R.id.ll_logout_account);
        ll_custom_push = findViewById(R.id.ll_custom_push);
        ll_user_profile = findViewById(R.id.ll_user_profile);
        ll_personal_information = findViewById(R.id.ll_personal_information);
        ll_how_to_up_level = findViewById(R.id.ll_how_to_up_level);
        llPassWord = findViewById(R.id.ll_password);
        ll_phone = findViewById(R.id.ll_phone);
        ll_share_app = findViewById(R.id.ll_share_app);
        tvPasswordBinding = findViewById(R.id.tv_password_binding);
        tv_phone = findViewById(R.id.tv_phone);
        tv_phone_binding = findViewById(R.id.tv_phone_binding);
        tv_level_name = findViewById(R.id.tv_level_name);
        SelectableRoundedImageView icon_level = findViewById(R.id.iv_icon_level);
        // The level icon row is shown only for a non-empty icon path, which is appended to a fixed
        // media host to form the image URL.
        if (!TextUtils.isEmpty(level_icon)) {
            icon_level.setVisibility(View.VISIBLE);
            GlobalUtil.imageLoad(icon_level, "https://media.service.example" + level_icon, true, false);
        } else {
            icon_level.setVisibility(View.GONE);
        }
        if (levelName != null) {
            tv_level_name.setText(levelName);
        }
        String user_token;
        UserInfo userInfo = SettingUtil.getUserInfo(this);
        user_token = userInfo.getUserId();
        // A non-empty user id counts as logged in. Only then do the modify-user, logout,
        // black-list and comment-setting rows get click listeners, so in the logged-out case
        // tapping them does nothing.
        if (!TextUtils.isEmpty(user_token)) {
            tvExitLogin.setVisibility(View.VISIBLE);
            ll_user_profile.setVisibility(View.VISIBLE);
            ll_logout_account.setVisibility(View.VISIBLE);
            String userName = userInfo.getUserName();
            tv_user_name.setText(userName);
            ll_modify_user.setOnClickListener(this);
            ll_logout_account.setOnClickListener(this);
            phone = userInfo.getPhone();
            // An empty or null phone shows the unbound label in red; otherwise the number is shown
            // with a rebind label in gray.
            if (phone != null && !"".equals(phone)) {
                tv_phone.setText(phone);
                tv_phone_binding.setText("换绑");
                tv_phone_binding.setTextColor(getResources().getColor(R.color.gray_9294A0));
            } else {
                tv_phone_binding.setText("未绑定");
                tv_phone_binding.setTextColor(getResources().getColor(R.color.red_f93c48));
            }
            String pwdIden = SettingUtil.getUserInfo(getApplicationContext()).getPwdIden();
            // A pwdIden of "0" shows the password row with a modify label and "1" hides it. Any
            // other value leaves the row as the layout declares it.
            if ("0".equals(pwdIden)) {
                tvPasswordBinding.setText("修改");
                tvPasswordBinding.setTextColor(getResources().getColor(R.color.gray_9294A0));
                llPassWord.setVisibility(View.VISIBLE);
            } else if ("1".equals(pwdIden)) {
                llPassWord.setVisibility(View.GONE);
            }
            ll_black_list.setVisibility(View.VISIBLE);
            ll_comment_setting.setVisibility(View.VISIBLE);
            ll_black_list.setOnClickListener(this);
            ll_comment_setting.setOnClickListener(this);
            // Preferences here are read from an SPUtils instance keyed by the user id, so each
            // user has separate cached values. The invite-comment row is shown only when
            // commentDubPermit is "0". A cached switchStatus of "0", which is also the default,
            // means the switch is on.
            String commentDubPermit = SPUtils.getInstance(user_token).getString("commentDubPermit", "");
            if ("0".equals(commentDubPermit)) {
                String switchStatus = SPUtils.getInstance(user_token).getString("switchStatus", "0");
                sh_comment.setChecked("0".equals(switchStatus));
                sendSelectCommentSwitchRequest();
                ll_comment.setVisibility(View.VISIBLE);
            }
            // This request is sent whatever the commentDubPermit value; its reply fills the
            // comment-permission label and permitIden through setData.
            sendCommentStateRequest();
            ll_stealth_access.setVisibility(View.VISIBLE);
            // The cached stealth-access flag is shown first. The hide-visitor query then replaces
            // it through setAccessSwitchData once its reply arrives.
            boolean isStealthAccess = SPUtils.getInstance(user_token).getBoolean("isStealthAccess",false);
            sh_stealth_access.setChecked(isStealthAccess);
            sendGetStealthAccessStateRequest();
        } else {
            tvExitLogin.setVisibility(View.GONE);
            ll_logout_account.setVisibility(View.GONE);
        }
        findViewById(R.id.ll_play).setOnClickListener(this);
        // The play switch is only ever set to checked here, so a false setting keeps the layout's
        // own initial state.
        if (SettingUtil.getPlaySetting(this)) {
            sh_play.setChecked(true);
        }
        // Any failure while measuring the cache size is only printed, and the label keeps its
        // previous text.
        try {
            tv_cache_size.setText(DataCleanManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ll_ip_local.setVisibility(View.VISIBLE);
        // These two switches use the default SPUtils instance rather than the per-user one.
        // ip_local defaults to off and custom_push defaults to on.
        sh_ip_local.setChecked(SPUtils.getInstance().getBoolean("ip_local",false));
        sh_custom_push.setChecked(SPUtils.getInstance().getBoolean("custom_push",true));

    }

    /**
     * Called after setView so all these fields are already bound. ll_play's listener is set in
     * setView and the information-shared-list row is looked up directly here.
     */
    private void setListener() {
        llAboutUs.setOnClickListener(this);
        llContactService.setOnClickListener(this);
        llClearCache.setOnClickListener(this);
        llCheckUpdate.setOnClickListener(this);
        tvExitLogin.setOnClickListener(this);
        ll_personal_information.setOnClickListener(this);
        ll_privacy_policy_setting.setOnClickListener(this);
        ll_privacy_protocol.setOnClickListener(this);
        ll_comment.setOnClickListener(this);
        ll_ip_local.setOnClickListener(this);
        ll_custom_push.setOnClickListener(this);
        ll_stealth_access.setOnClickListener(this);
        ll_message_free.setOnClickListener(this);
        ll_how_to_up_level.setOnClickListener(this);
        llPassWord.setOnClickListener(this);
        ll_phone.setOnClickListener(this);
        ll_share_app.setOnClickListener(this);
        findViewById(R.id.ll_information_shared_list).setOnClickListener(this);
    }

    /**
     * Shows the installed versionName in the version label. If the package lookup fails, the stack
     * trace is printed and the label is left unchanged.
     */
    private void setPageCode() {
        PackageManager manager;
        PackageInfo info;
        manager = getPackageManager();
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            tv_code.setText(String.format("当前版本%s", version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the service red dot while the stored last-opened service version is below the
     * installed versionCode. For example, with a stored 0 and a versionCode of 25 the dot is
     * visible; after the contact-service row stores 25, the next call from onResume hides it.
     */
    private void setServicePoint() {
        try {
            code = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            int firstOpenService = SettingUtil.getFirstOpenService(getApplicationContext());
            if (firstOpenService < code) {
                ivServicePoint.setVisibility(View.VISIBLE);
            } else {
                ivServicePoint.setVisibility(View.GONE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors the global isUpdate flag onto the update red dot.
     */
    private void setUpdateRedPoint() {
        if (GlobalName.isUpdate) {
            ivUpdatePoint.setVisibility(View.VISIBLE);
        } else {
            ivUpdatePoint.setVisibility(View.GONE);
        }
    }

    /**
     * Both dots are refreshed here so that changes made on screens opened from this one show up on
     * return, such as the service version stored when the contact-service row is tapped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setServicePoint();
        setUpdateRedPoint();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_about_us:
                startActivity(AboutOurActivity.getJumpIntent(this));
                break;
            case R.id.ll_modify_user:
                UserInformationCenterActivity.start(this);
                break;
            case R.id.ll_black_list:
                // The user token is checked again at click time, apart from the user-id check in
                // setView. Without a token a login popup is anchored to the tapped row instead of
                // opening the screen.
                String userToken = SettingUtil.getUserToken();
                if (TextUtils.isEmpty(userToken)) {
                    LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
                    loginPopupWindow.show(view);
                } else {
                    BlackListManagerActivity.start(this);
                }
                break;
            case R.id.ll_comment:
                // No desired state is sent; the switch is set only from the switchStatus in the
                // reply, in setCommentSwitch.
                sendSetCommentSwitchRequest();
                break;
            case R.id.ll_comment_setting:
                if (TextUtils.isEmpty(SettingUtil.getUserToken())) {
                    LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
                    loginPopupWindow.show(view);
                } else {
                    // permitIden is -2 until setData or a comment-setting event has stored a
                    // value.
                    CommentSettingActivity.start(this, permitIden);
                }
                break;
            case R.id.ll_stealth_access:
                // Turning the feature off needs confirmation and then sends action 0, which also
                // carries the current checked state as status. Turning it on sends action 1 with
                // no status, and setAccessSwitchData then shows a server-supplied confirmation
                // before sending action 0.
                if (sh_stealth_access.isChecked()) {
                    GeneralUtils.showToastDialog(this, "温馨提示", "即将关闭隐身访问，下次打开仍需要消耗一定积分，请确认是否继续操作?", "取消", "关闭", (dialog, which) -> {
                        dialog.dismiss();
                        sendStealthAccessSwitchRequest(0);
                    });
                } else {
                    sendStealthAccessSwitchRequest(1);
                }
                break;
            case R.id.ll_privacy_protocol:
                TermsServicePrivacyPolicyActivity.start(this);
                break;
            case R.id.ll_share_app:
                // 分享
                OperatePopupWindow shareApp = new OperatePopupWindow(this, 2);
                shareApp.setTitle("推荐给朋友");
                // The share action passes the id of the chosen popup item to ShareSdkUtil.
                shareApp.setOperateListener(item -> ShareSdkUtil.shareApp(this, item.getId()));
                shareApp.show(view);
                break;
            case R.id.ll_privacy_policy_setting:
                PrivacyPolicySettingActivity.start(this);
                break;
            case R.id.ll_personal_information:
                PersonalInformationCollectionActivity.start(this);
                break;
            case R.id.ll_information_shared_list:
                AdvDetailHtml5Activity.start(this, GeneralUtils.getString(R.string.sdk_share_list), "个人信息第三方共享清单");
                break;
            case R.id.ll_contact_service:
                // Storing the current version code here is what lets setServicePoint hide the
                // service dot on the next resume.
                SettingUtil.setFirstOpenService(getApplicationContext(), code);
                SettingUtil.postUpdateInfoEvent(1, false);
                startActivity(ContactServiceActivity.getJumpIntent(this));

                break;
            case R.id.ll_check_update:
                sendUpdateRequest();
                break;
            case R.id.ll_how_to_up_level:
                startActivity(HowToUpLevelActivity.getJumpIntent(this));
                break;
            case R.id.ll_clear_cache:
                // The check compares the label text with the exact string "0.0"; any other text,
                // including a failed size read, still opens the confirmation dialog.
                if (!"0.0".equals(tv_cache_size.getText().toString())) {
                    GeneralUtils.showToastDialog(this, "确认提示", "确定清除本应用的全部缓存？", "取消", "是的", (dialog, which) -> {
                        dialog.dismiss();
                        clearCache();
                    });
                } else {
                    ToastUtil.show("您的文件夹很干净~");
                }
                break;
            case R.id.ll_custom_push://个性化推送
                openCustomPush();
                break;
            case R.id.ll_ip_local://地理位置加速
                openUploadSpeedUp();
                break;
            case R.id.ll_logout_account://注销账户
                sendCancelUserRequest();
                break;
            case R.id.tv_exit_login:
                showExitLoginCustomDialog("提示", "你确定要退出登录吗？", "是", "取消");
                break;
            case R.id.ll_play:
                // The switch is flipped by hand because the whole row is the click target, and the
                // new state is saved after the flip. A toast is shown only when playback is turned
                // on.
                if (sh_play.isChecked()) {
                    sh_play.setChecked(false);
                } else {
                    sh_play.setChecked(true);
                    Toast.makeText(getApplicationContext(), "您已开启课程视频后台播放，即锁屏或回到手机主页面课程视频会继续播放，如不需要可关闭此开关。", 3000).show();
                }
                SettingUtil.savePlaySetting(this, sh_play.isChecked());
                break;
            case R.id.ll_phone:
                // An empty phone opens the bind screen and a bound phone opens the unbind screen.
                if (TextUtils.isEmpty(phone)) {
                    startActivity(ModifyPhoneActivity.getJumpIntent(this));
                } else {
                    startActivity(UnboundPhoneActivity.getJumpIntent(this));
                }
                break;
            case R.id.ll_password:
                // pwdIden is read again at click time, and only "0" opens the modify-password
                // screen.
                String pwdIden = SettingUtil.getUserInfo(getApplicationContext()).getPwdIden();
                if ("0".equals(pwdIden)) {
                    startActivity(ModifyPasswordActivity.getJumpIntent(this));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Requests coarse location. Granting turns the switch on and stores ip_local true. On denial,
     * one dialog callback opens the system settings and leaves the switch alone, while the other
     * stores false and unchecks the switch.
     */
    private void startLocation() {
        PermissionUtils.permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        sh_ip_local.setChecked(true);
                        SPUtils.getInstance().put("ip_local", true);
                    }

                    @Override
                    public void onDenied() {
                        GeneralUtils.showToastDialog(SettingListActivity.this, "", "您需要授予应用定位服务权限才可以进行定位！", "下次再打开", "去设置", (dialog, which) -> {
                            dialog.dismiss();
                            PermissionUtils.jumpToSetting(SettingListActivity.this);
                        }, (dialog, which) -> {
                            dialog.dismiss();
                            sh_ip_local.setChecked(false);
                            SPUtils.getInstance().put("ip_local", false);
                        });
                    }
                }).request();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOnCommentSettingEvent(OnCommentSettingEvent event) {
        if ("关闭评论".equals(event.getName())) {
            tv_comment_manager_desc.setText(event.getName());
        } else {
            tv_comment_manager_desc.setText(String.format("%s", event.getName()));
        }
        tv_comment_manager_desc.setVisibility(View.VISIBLE);
        permitIden = event.getPermitIden();
    }

    /**
     * Clears the cache and then re-reads the size so the label and the "0.0" check in onClick see
     * the new value.
     */
    private void clearCache() {
        DataCleanManager.clearCache(SettingListActivity.this);
        try {
            tv_cache_size.setText(DataCleanManager.getTotalCacheSize(SettingListActivity.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips the custom push switch, stores the new value under custom_push in the default
     * preferences, and posts a CustomPushEvent carrying it. A toast is shown only when the service
     * is turned off.
     */
    private void openCustomPush() {
        boolean b;
        if (sh_custom_push.isChecked()) {
            b=false;
            sh_custom_push.setChecked(false);
            SPUtils.getInstance().put("custom_push", false);
            ToastUtils.showLong("个性化推送服务已关闭!");
        } else {
            b=true;
            sh_custom_push.setChecked(true);
            SPUtils.getInstance().put("custom_push", true);
        }
        new CustomPushEvent(b).sendEvent();
    }

    /**
     * Turning this off takes effect at once without any permission request. Turning it on depends
     * on applyPermissionTips: when it returns true, startLocation runs directly; otherwise it runs
     * from that dialog's confirm callback.
     */
    private void openUploadSpeedUp() {
        if (sh_ip_local.isChecked()) {
            sh_ip_local.setChecked(false);
            SPUtils.getInstance().put("ip_local", false);
        } else {
            if (GeneralUtils.applyPermissionTips(this, getResources().getString(R.string.apply_location_permission_desc), (dialog, which) -> {
                dialog.dismiss();
                startLocation();
            }, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                startLocation();
            }


        }
    }

    /**
     * Message codes passed to HttpUtil and matched in handleMessage; code 0 is handled separately
     * as a network error.
     */
    private static final int CHECK_UPDATE = 1;
    private static final int INVITE_COMMENT_SWITCH = 2;
    private static final int SAVE_INVITE_COMMENT_SWITCH = 3;
    private static final int SELECT_USER_COMMENT_PERMIT = 4;
    private static final int HIDE_VISITOR_SWITCH = 5;
    private static final int SAVE_HIDE_VISITOR_SWITCH = 6;
    private static final int BEFORE_CANCEL_USER = 7;
    /**
     * Comment permission index passed to CommentSettingActivity. It is set from the server in
     * setData or from an OnCommentSettingEvent, and stays -2 until one of them arrives.
     */
    private int permitIden = -2;
    /**
     * Action of the last stealth-access request, written in sendStealthAccessSwitchRequest and
     * read when any hide-visitor reply arrives. Its default of 0 makes the startup query reply
     * take the status branch.
     */
    private int action;
    private TextView tvPasswordBinding;
    private TextView tv_phone;
    private TextView tv_phone_binding;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case CHECK_UPDATE:
                    JsonStore jsonStore = new JsonStore(msg.obj.toString());
                    // The reply counts as an available update only when it has an out map and a
                    // non-empty downloadurl; otherwise the up-to-date toast is shown.
                    String downloadUrl = jsonStore.getPojoValue("downloadurl") == null ? "" : jsonStore.getPojoValue("downloadurl").toString();
                    Map outMap = jsonStore.getOutPojo();
                    if (outMap == null || TextUtils.isEmpty(downloadUrl)) {
                        ToastUtil.show(SettingListActivity.this, "已经是最新版");
                    } else {
                        String content = jsonStore.getPojoValue("appContent") == null ? "" : jsonStore.getPojoValue("appContent").toString();
                        String md5 = jsonStore.getPojoValue("fileMd5") == null ? "" : jsonStore.getPojoValue("fileMd5").toString();
                        // updateType and version are cast straight to int and fall back to 0 when
                        // absent; the other fields fall back to empty strings.
                        int updateType = jsonStore.getPojoValue("updateType") == null ? 0 : (int) jsonStore.getPojoValue("updateType");
                        int version = jsonStore.getPojoValue("version") == null ? 0 : (int) jsonStore.getPojoValue("version");
                        UpdateInfo info = new UpdateInfo(downloadUrl, content, updateType, version, md5);
                        UpdateManager manager = new UpdateManager(SettingListActivity.this, info);
                        manager.checkUpdateInfo();
                        LogUtil.i("updateContent:" + outMap.toString());
                    }
                    break;
                case INVITE_COMMENT_SWITCH:
                    forwardCommentSwitchData(SettingListActivity.this, msg.obj.toString());
                    break;
                case SAVE_INVITE_COMMENT_SWITCH:
                    forwardCommentSwitch(SettingListActivity.this, msg.obj.toString());
                    break;
                case SELECT_USER_COMMENT_PERMIT:
                    forwardData(SettingListActivity.this, msg.obj.toString());
                    break;
                case HIDE_VISITOR_SWITCH:
                    // The query reply passes isOperate false so the status is read from the
                    // server. The save reply passes true so the status is derived from the switch
                    // itself.
                    forwardAccessSwitchData(SettingListActivity.this, msg.obj.toString(), false);
                    break;
                case SAVE_HIDE_VISITOR_SWITCH:
                    forwardAccessSwitchData(SettingListActivity.this, msg.obj.toString(), true);
                    break;
                case BEFORE_CANCEL_USER:
                    forwardBeforeCancelUserData(SettingListActivity.this, msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Sends the installed versionCode and the app label together with fixed channel and identifier
     * values. Any failure, including the package lookup, is only logged and no request is sent.
     */
    private void sendUpdateRequest() {
        try {
            PackageManager pm = getApplicationContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            int versionCode = pi.versionCode;
            String appName = pi.applicationInfo.loadLabel(pm).toString();
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("appName", appName);
            jsonStore.putPojo("appVersion", versionCode);
            jsonStore.putPojo("appChannel", "00");
            jsonStore.putPojo("systemVersion", "");
            jsonStore.putPojo("homePageData", 1);
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("appIden", "00");
            HttpUtil.sendPostEncodeAndResultDecode(jsonStore.toJson(), "https://api.service.example/api/app/setting/v1/checkUpdate",
                    handler, CHECK_UPDATE, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("初始化出错了");
        }
    }

    /**
     * Static bridge from the Handler to the private instance method; the other forward methods
     * below follow the same pattern.
     */
    static void forwardBeforeCancelUserData(SettingListActivity settingListActivity, String msg) {
        settingListActivity.setBeforeCancelUserData(msg);
    }

    /**
     * With the code0000 result and no cancelText, auditStatus "1" maps to state 1 and opens the
     * cancel screen in mode 4 with logId and createTime, where createTime defaults to now. "0",
     * "2" or any other status does nothing. A non-empty cancelText is shown in a confirmation
     * dialog that opens the cancel screen in mode 5 instead.
     */
    private void setBeforeCancelUserData(String msg) {
        JsonStore jsonStore = new JsonStore(msg);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            String cancelText = jsonStore.getPojoTyped("cancelText", "");
            if (TextUtils.isEmpty(cancelText)) {
                String status = jsonStore.getPojoTyped("auditStatus", "");
                int state = -1;
                switch (status) {
                    case "0" -> {
                        state = 0;
                    }
                    case "1" -> {
                        state = 1;
                    }
                    case "2" -> {
                        state = 2;
                    }
                }
                if (state == 1) {
                    UserCancelAccountActivity.start(this, 4, jsonStore.getPojoTyped("logId", ""), jsonStore.getPojoTyped("createTime", GlobalUtil.getCurrentTime()));
                }
            } else {
                GeneralUtils.showToastDialog(this, "温馨提示", cancelText, "取消", " 注销帐号", (dialog, which) -> {
                    dialog.dismiss();
                    UserCancelAccountActivity.start(this, 5, null,
                            GlobalUtil.getCurrentTime());
                });
            }
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(ll_logout_account);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    private void sendCancelUserRequest() {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.service.example/api/app/v1/user/beforeCancelUser", handler, BEFORE_CANCEL_USER, this.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The confirm callback logs out through LoginUtil, shows a toast and closes this screen.
     */
    private void showExitLoginCustomDialog(String title, String message, String okBtnText, String calBtnText) {
        GeneralUtils.showToastDialog(this, title, message,
                okBtnText, calBtnText,true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LoginUtil.out();
                        ToastUtil.show(SettingListActivity.this, "已退出登录");
                        finish();
                    }
                });
    }

    static void forwardCommentSwitchData(SettingListActivity settingListActivity, String msg) {
        settingListActivity.setCommentSwitchData(msg);
    }

    /**
     * A switchStatus of "0", also the default when the field is missing, turns the switch on. The
     * raw status is cached per user so setView can show it before the next reply.
     */
    private void setCommentSwitchData(String msg) {
        JsonStore jsonStore = new JsonStore(msg);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            String switchStatus = jsonStore.getPojoTyped("switchStatus", "0");
            sh_comment.setChecked("0".equals(switchStatus));
            SPUtils.getInstance(SettingUtil.getUserId()).put("switchStatus", switchStatus);
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(ll_comment);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    static void forwardAccessSwitchData(SettingListActivity settingListActivity, String msg, boolean isOperate) {
        settingListActivity.setAccessSwitchData(msg, isOperate);
    }

    /**
     * With action 0 and isOperate true, the status is the opposite of the current switch state.
     * For example, a checked switch gives "1", so setChecked receives false, which flips the
     * switch after a successful save. With isOperate false the server status is used, defaulting
     * to "1", which means off. With any other action, the server content is shown as a
     * confirmation that resends action 0.
     */
    private void setAccessSwitchData(String msg, boolean isOperate) {
        JsonStore jsonStore = new JsonStore(msg);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            if (action == 0) {
                String switchStatus;
                if (isOperate) {
                    switchStatus = sh_stealth_access.isChecked() ? "1" : "0";
                } else {
                    switchStatus = jsonStore.getPojoTyped("switchStatus", "1");
                }
                sh_stealth_access.setChecked("0".equals(switchStatus));
                // Stores the same on/off value that was just set on the switch, so the cached flag
                // in setView matches it.
                SPUtils.getInstance(SettingUtil.getUserId()).put("isStealthAccess", "0".equals(switchStatus));
            } else {
                GeneralUtils.showToastDialog(this, "温馨提示", jsonStore.getPojoTyped("content", "设置隐身访问需要消耗一定的积分，是否继续？"), "取消", "确定", (dialog, which) -> {
                    dialog.dismiss();
                    sendStealthAccessSwitchRequest(0);
                });
            }
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(ll_stealth_access);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    /**
     * Stores the action before sending, since setAccessSwitchData reads it back when the reply
     * arrives. The status field is added only for action 0 and sends 1 when the switch is
     * currently checked, else 0.
     */
    private void sendStealthAccessSwitchRequest(int action) {
        this.action = action;
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            if (action == 0) {
                jsonStore.putPojo("status", sh_stealth_access.isChecked() ? 1 : 0);
            }
            jsonStore.putPojo("action", action);
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.service.example/api/app/v1/setting/saveHideVisitorSwitch", handler, SAVE_HIDE_VISITOR_SWITCH, this.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendGetStealthAccessStateRequest() {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.service.example/api/app/v1/setting/hideVisitorSwitch", handler, HIDE_VISITOR_SWITCH, this.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 查询用户评论权限
    private void sendCommentStateRequest() {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            // The reply is handled by setData under SELECT_USER_COMMENT_PERMIT.
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.service.example/api/app/v1/setting/selectUserCommentPermit", handler, SELECT_USER_COMMENT_PERMIT, true, this.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    static void forwardData(SettingListActivity settingListActivity, String msg) {
        settingListActivity.setData(msg);
    }

    /**
     * Reads permitIden with a default of 0, maps -1 to 4, and shows the matching string-array
     * entry only when the index is inside the array. For example, a server -1 becomes 4 and shows
     * strings[4] if the array has at least five entries; otherwise the label stays hidden. Replies
     * with any other code are ignored, and permitIden is still overwritten whenever the code
     * matches.
     */
    private void setData(String msg) {
        JsonStore jsonStore = new JsonStore(msg);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            permitIden = jsonStore.getPojoTyped("permitIden", 0);
            if (permitIden == -1) {
                permitIden = 4;
            }
            String[] strings = getResources().getStringArray(R.array.item_comment_setting);
            if (permitIden > -1 && permitIden < strings.length) {
                if (permitIden == 4) {
                    tv_comment_manager_desc.setText(strings[permitIden]);
                } else {
                    tv_comment_manager_desc.setText(String.format("%s", strings[permitIden]));
                }
                tv_comment_manager_desc.setVisibility(View.VISIBLE);
            }
        }
    }

    // 查询邀请评论开关状态
    private void sendSelectCommentSwitchRequest() {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.service.example/api/app/v1/setting/inviteCommentSwitch", handler, INVITE_COMMENT_SWITCH, this.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendSetCommentSwitchRequest() {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.service.example/api/app/v1/setting/saveInviteCommentSwitch", handler, SAVE_INVITE_COMMENT_SWITCH, this.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void forwardCommentSwitch(SettingListActivity settingListActivity, String msg) {
        settingListActivity.setCommentSwitch(msg);
    }

    /**
     * Handles the reply to the save request in the same way setCommentSwitchData handles the
     * query: "0" turns the switch on, the status is cached per user, code0003 shows the login
     * popup on the comment row, and other codes show the server note.
     */
    private void setCommentSwitch(String msg) {
        JsonStore jsonStore = new JsonStore(msg);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            String switchStatus = jsonStore.getPojoTyped("switchStatus", "0");
            sh_comment.setChecked("0".equals(switchStatus));
            SPUtils.getInstance(SettingUtil.getUserId()).put("switchStatus", switchStatus);
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(ll_comment);
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }
}

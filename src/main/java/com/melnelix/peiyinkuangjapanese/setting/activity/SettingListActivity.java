/*
 * Runs the app's settings screen and keeps each row in step with local preferences and the server.
 * onCreate reads the level extras, binds the views and fills them from stored user info and
 * preferences. A non-empty user id decides which account rows appear and which server loads start.
 * Each server request posts its reply to messageHandler under its own what code, and the handler
 * passes the reply text to a matching handle method that updates switches, cached values or
 * dialogs. Clicks all go through the single onClick switch; stealthAction and commentPermit carry
 * state between a request and its reply or a later screen, and EventBus events are received
 * between onCreate and onDestroy.
 */
package com.melnelix.peiyinkuangjapanese.setting.activity;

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
import com.melnelix.peiyinkuangjapanese.base.Html5Activity;
import com.melnelix.peiyinkuangjapanese.base.event.CustomPushEvent;
import com.melnelix.peiyinkuangjapanese.base.event.LoginEvent;
import com.melnelix.peiyinkuangjapanese.base.event.OnCommentSettingEvent;
import com.melnelix.peiyinkuangjapanese.base.model.OperateItem;
import com.melnelix.peiyinkuangjapanese.base.model.UpdateInfo;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.AboutOurActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.BlackListManagerActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.CommentSettingActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.ContactServiceActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.ModifyPasswordActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.ModifyPhoneActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.UnboundPhoneActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.UserCancelAccountActivity;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.UserInformationCenterActivity;
import com.melnelix.peiyinkuangjapanese.show.activity.HowToUpLevelActivity;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import network.ApiResponse;

/**
 * 设置列表
 */
@SuppressLint("WrongConstant")
public class SettingListActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    private TextView passwordBindingView;
    private LinearLayout personalInfoLayout;
    private String levelName;
    private TextView levelNameView;
    private LinearLayout aboutUsLayout;
    private LinearLayout clearCacheLayout;
    private TextView cacheSizeView;
    private LinearLayout checkUpdateLayout;
    private TextView versionView;
    private LinearLayout contactServiceLayout;
    private TextView exitLoginView;
    private TextView userNameView;
    private TextView phoneView;
    private LinearLayout modifyUserLayout;
    private LinearLayout privacyProtocolLayout;  //隐私协议
    private LinearLayout privacyPolicyLayout; //隐私政策
    private Switch playSwitch;
    private Switch commentSwitch; //评论开关
    private String phone;
    private TextView phoneBindingView;
    private LinearLayout passwordLayout;
    private LinearLayout phoneLayout;
    private LinearLayout shareAppLayout;
    /**
     * Holds the installed versionCode once updateServicePoint has run and stays 0 before that; the
     * contact-service click stores it as the version for which the service center has been opened.
     */
    private int versionCode=0; //当前应用的版本标识
    private ImageView servicePointView; //客服中心的小红点
    private ImageView updatePointView; //检查更新的小红点
    private String levelIcon;
    private Switch stealthAccessSwitch; //隐身访问开关
    private View howToUpLevelView;
    private LinearLayout commentLayout;
    private LinearLayout stealthAccessLayout;

    private LinearLayout userProfileLayout;
    private LinearLayout blackListLayout;
    private TextView commentManagerDescView;
    /**
     * Comment permission index handed to CommentSettingActivity; it is -2 until a server reply or
     * an OnCommentSettingEvent sets it, and a server value of -1 is stored as 4.
     */
    private int commentPermit=-2;
    /**
     * Action of the most recent saveHideVisitorSwitch call; handleStealthResponse reads it to
     * choose between updating the switch and showing the confirm dialog, so both request kinds
     * share it.
     */
    private int stealthAction; //隐身执行操作

    private LinearLayout commentSettingLayout;
    private LinearLayout messageFreeLayout;
    private LinearLayout ipLocalLayout;
    private Switch ipLocalSwitch;

    private LinearLayout customPushLayout;
    private Switch customPushSwitch;

    private LinearLayout logoutAccountLayout;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so
     * replies are handled there; each request passes its own what code, and a new request needs a
     * new case here plus that code in its call.
     */
    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every reply case calls toString on msg.obj, so those messages must carry the reply
            // text.
            switch (msg.what){
                case 0:
                    //提示网络错误
                    ToastUtil.showToast(R.string.network_error);
                    break;

                case 1:
                    //检查更新
                    ApiResponse apiResponse=new ApiResponse(msg.obj.toString());
                    // An update counts as available only when the reply parses to a map and has a
                    // non-empty download address; otherwise the already-latest toast is shown.
                    String downloadUrl=apiResponse.get("downloadurl") ==null?"": apiResponse.get("downloadurl").toString();
                    if(apiResponse.getMap()!=null && !TextUtils.isEmpty(downloadUrl)) {
                        // Missing text fields become "" and missing numbers become 0 before
                        // UpdateInfo is built.
                        String appContent=apiResponse.get("appContent")==null?"":apiResponse.get("appContent").toString();
                        String fileMD5=apiResponse.get("fileMd5")==null?"":apiResponse.get("fileMd5").toString();
                        int updateType=apiResponse.get("updateType")==null?0:(int) apiResponse.get("updateType");
                        int version=apiResponse.get("version")==null?0:(int) apiResponse.get("version"); //应用的版本
                        UpdateInfo updateInfo=new UpdateInfo(downloadUrl,appContent,updateType,version,fileMD5);
                        // UpdateManager gets the activity as its context together with the parsed
                        // info, and checkUpdateInfo takes over the update flow from here.
                        UpdateManager updateManager = new UpdateManager(SettingListActivity.this,updateInfo);
                    /*检查软件更新*/
                        updateManager.checkUpdateInfo();
                        LogUtil.i("updateContent:"+apiResponse.getMap().toString());
                    }else {
                        //已经是最新版
                        ToastUtil.show(SettingListActivity.this,"已经是最新版");
                    }
                    break;

                case 2:
                    //邀请评论开关的设置
                    handleInviteCommentSwitch(msg.obj.toString());
                    break;

                case 3:
                    //保存评论开关的设置
                    handleSaveInviteCommentSwitch(msg.obj.toString());
                    break;

                case 4:
                    //评论权限
                    handleCommentPermitResponse(msg.obj.toString());
                    break;

                case 5:
                    //隐身访问开关
                    handleStealthResponse(msg.obj.toString(),false);
                    break;

                case 6:
                    //隐身访问保存
                    handleStealthResponse(msg.obj.toString(),true);
                    break;

                case 7:
                    //注销用户的结果处理
                    handleCancelAccountResponse(msg.obj.toString());
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_list);
        // The extras are read before initViews because it uses levelIcon and levelName to fill the
        // level row.
        Intent intent=getIntent();
        levelName=intent.getStringExtra("levelName");
        levelIcon=intent.getStringExtra("levelIcon");

        initViews();
        // updateServicePoint also sets versionCode, which the contact-service click stores.
        // setListener runs after initViews because it uses the views found there.
        updateServicePoint();
        updateUpdatePoint();
        showVersionName();
        setListener();
        // Registered here and unregistered in onDestroy, so the Subscribe methods only run while
        // the activity exists.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        TextView titleTextView = findViewById(R.id.titleTt);
        titleTextView.setText("设置");
        aboutUsLayout =findViewById(R.id.ll_about_us);
        contactServiceLayout =findViewById(R.id.ll_contact_service);
        clearCacheLayout =findViewById(R.id.ll_clear_cache);
        modifyUserLayout =findViewById(R.id.ll_modify_user);
        stealthAccessLayout =findViewById(R.id.ll_stealth_access);
        privacyProtocolLayout =findViewById(R.id.ll_privacy_protocol);
        privacyPolicyLayout =findViewById(R.id.ll_privacy_policy_setting);
        commentLayout =findViewById(R.id.ll_comment);
        checkUpdateLayout =findViewById(R.id.ll_check_update);
        exitLoginView =findViewById(R.id.tv_exit_login);
        updatePointView=findViewById(R.id.iv_update_point);
        servicePointView=findViewById(R.id.iv_service_point);
        playSwitch=findViewById(R.id.sh_play);
        commentSwitch=findViewById(R.id.sh_comment);
        ipLocalSwitch=findViewById(R.id.sh_ip_local);
        customPushSwitch=findViewById(R.id.sh_custom_push);
        //获取隐身访问开关
        stealthAccessSwitch =findViewById(R.id.sh_stealth_access);
        cacheSizeView =findViewById(R.id.tv_cache_size);
        versionView =findViewById(R.id.tv_code);
        userNameView =findViewById(R.id.tv_user_name);
        commentManagerDescView=findViewById(R.id.tv_comment_manager_desc);
        blackListLayout =findViewById(R.id.ll_black_list);
        commentSettingLayout=findViewById(R.id.ll_comment_setting);

        messageFreeLayout=findViewById(R.id.ll_message_free);
        ipLocalLayout=findViewById(R.id.ll_ip_local);

        logoutAccountLayout=findViewById(R.id.ll_logout_account);
        customPushLayout=findViewById(R.id.ll_custom_push);

        userProfileLayout=findViewById(R.id.ll_user_profile);
        personalInfoLayout=findViewById(R.id.ll_personal_information);

        howToUpLevelView=findViewById(R.id.ll_how_to_up_level);

        passwordLayout=findViewById(R.id.ll_password);
        phoneLayout=findViewById(R.id.ll_phone);
        shareAppLayout=findViewById(R.id.ll_share_app);
        passwordBindingView=findViewById(R.id.tv_password_binding);
        phoneView=findViewById(R.id.tv_phone);
        phoneBindingView=findViewById(R.id.tv_phone_binding);
        levelNameView=findViewById(R.id.tv_level_name);

        SelectableRoundedImageView iconLevelImage=findViewById(R.id.iv_icon_level);
        // The icon extra is used as a path appended to a fixed media host. An empty or null icon
        // hides the image, and a null levelName leaves the layout's default text.
        if (!TextUtils.isEmpty(levelIcon)){
            //有等级图片
            iconLevelImage.setVisibility(View.VISIBLE);
            GlobalUtil.imageLoad(iconLevelImage, "https://media.dubapp.example"+levelIcon,true,false);
        }else {
            iconLevelImage.setVisibility(View.GONE);
        }
        if (levelName!=null){
            levelNameView.setText(levelName);
        }


        // A non-empty user id counts as logged in. Only then are the account rows shown and their
        // click listeners set, and only then do the comment, permission and stealth loads start.
        UserInfo userInfo = SettingUtil.getUserInfo(this);
        String userId=userInfo.getUserId();
        if (!TextUtils.isEmpty(userId)) {
            //有用户登录的状态
            exitLoginView.setVisibility(View.VISIBLE);
            userProfileLayout.setVisibility(View.VISIBLE);
            logoutAccountLayout.setVisibility(View.VISIBLE);
            userNameView.setText(userInfo.getUserName());
            modifyUserLayout.setOnClickListener(this);
            logoutAccountLayout.setOnClickListener(this);
            phone=userInfo.getPhone();

            //设置手机号设置布局
            if (phone!=null && !"".equals(phone)){
                //已经绑定手机号
                phoneView.setText(phone);
                phoneBindingView.setText("换绑");
                phoneBindingView.setTextColor(getResources().getColor(R.color.gray_9294A0));
            }else {
                phoneBindingView.setText("未绑定");
                phoneBindingView.setTextColor(getResources().getColor(R.color.red_f93c48));
            }

            //设置密码设置布局显示
            if ("0".equals(SettingUtil.getUserInfo(getApplicationContext()).getPwdIden())) {
                //已经设置密码
                passwordBindingView.setText("修改");
                passwordBindingView.setTextColor(getResources().getColor(R.color.gray_9294A0));
                passwordLayout.setVisibility(View.VISIBLE);
            } else if ("1".equals(SettingUtil.getUserInfo(getApplicationContext()).getPwdIden())) {
                //未设置密码
                passwordLayout.setVisibility(View.GONE);
            }
            blackListLayout.setVisibility(View.VISIBLE);

            commentSettingLayout.setVisibility(View.VISIBLE);
            blackListLayout.setOnClickListener(this);
            commentSettingLayout.setOnClickListener(this);

            // These values come from an SPUtils instance keyed by the user id, so each account
            // keeps its own cached switches.
            String commentDubPermit=SPUtils.getInstance(userId).getString("commentDubPermit");
            //设置邀请评论开关
            if ("0".equals(commentDubPermit)) {
                String status = SPUtils.getInstance(userId).getString("switchStatus","0");
                commentSwitch.setChecked("0".equals(status));
                loadInviteCommentSwitch(); //加载邀请评论开关
                commentLayout.setVisibility(View.VISIBLE);
            }


            //评论权限
            loadCommentPermit();

            //隐身访问布局可见
            stealthAccessLayout.setVisibility(View.VISIBLE);
            // The cached stealth flag is shown at once, and loadHideVisitorSwitch replaces it when
            // the reply arrives as what 5.
            boolean isStealthAccess=SPUtils.getInstance(userId).getBoolean("isStealthAccess",false);
            stealthAccessSwitch.setChecked(isStealthAccess);

            //获取隐身访问开关
            loadHideVisitorSwitch();
        } else {
            //未登录的状态
            exitLoginView.setVisibility(View.GONE);
            // Only the exit and cancel-account rows are hidden; the other account rows keep their
            // layout visibility.
            logoutAccountLayout.setVisibility(View.GONE);
        }

        findViewById(R.id.ll_play).setOnClickListener(this);

        // The background-play switch stays unchecked, as in the layout, unless the saved setting
        // is true.
        if (SettingUtil.getPlaySetting(this)){
            playSwitch.setChecked(true);
        }
        try {
            // The clear-cache click compares this text with "0.0", so the string returned here
            // decides whether clearing is offered.
            cacheSizeView.setText(DataCleanManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

            ipLocalLayout.setVisibility(View.VISIBLE);
            // IP location and personalized push are stored in the default SPUtils instance, not
            // per user. IP location defaults to off and push to on when nothing has been saved.
            boolean ipLocal= SPUtils.getInstance().getBoolean("ip_local",false);
            ipLocalSwitch.setChecked(ipLocal);

        //个性化推送
        boolean customPush=SPUtils.getInstance().getBoolean("custom_push",true);
        customPushSwitch.setChecked(customPush);

    }

    private void showLogoutDialog(String title,String msg,String btn,String cancel) {
        // Only the listener passed here logs out: it dismisses the dialog, calls LoginUtil.out,
        // shows a toast and closes the screen.
        GeneralUtils.showToastDialog(this, title , msg, btn, cancel,true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LoginUtil.out();
                ToastUtil.show(SettingListActivity.this, "已退出登录");
                finish();
            }
        });
    }
    /**
     * The password and phone rows are registered here for every user, while the modify-user,
     * cancel-account, black-list and comment-setting rows get their listeners in initViews, and
     * only when logged in.
     */
    private void  setListener(){
        aboutUsLayout.setOnClickListener(this);
        contactServiceLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
        exitLoginView.setOnClickListener(this);
        personalInfoLayout.setOnClickListener(this);
        privacyPolicyLayout.setOnClickListener(this);
        privacyProtocolLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        ipLocalLayout.setOnClickListener(this);
        customPushLayout.setOnClickListener(this);
        stealthAccessLayout.setOnClickListener(this);
        messageFreeLayout.setOnClickListener(this);
        howToUpLevelView.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        shareAppLayout.setOnClickListener(this);
        findViewById(R.id.ll_information_shared_list).setOnClickListener(this);

    }

    /**
     * Opens the screen with the level name and icon path as extras under the keys onCreate reads;
     * a null context does nothing.
     */
    public static void start(Context context,String levelName,String levelUrl){
        if (context==null){
            return;
        }
        Intent intent=new Intent(context,SettingListActivity.class);
        intent.putExtra("levelName",levelName);
        intent.putExtra("levelIcon",levelUrl);
        context.startActivity(intent);
    }


    private void requestLocationPermission() {
        // The switch is checked and ip_local saved as true only after coarse location is granted.
        // On denial a dialog offers two listeners: one opens the system settings and the other
        // turns the switch and the stored value off.
        PermissionUtils.permission("android.permission.ACCESS_COARSE_LOCATION").callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                ipLocalSwitch.setChecked(true);
                SPUtils.getInstance().put("ip_local",true);
            }

            @Override
            public void onDenied() {
                GeneralUtils.showToastDialog(SettingListActivity.this,"","您需要授予应用定位服务权限才可以进行定位！","下次再打开","去设置", (dialog, which) -> {
                    dialog.dismiss();
                    PermissionUtils.jumpToSetting(SettingListActivity.this);
                }, (dialog, which) -> {
                    dialog.dismiss();
                    ipLocalSwitch.setChecked(false);
                    SPUtils.getInstance().put("ip_local",false);
                });

            }
        }).request();
    }


    //处理登录状态改变的消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(LoginEvent event) {
        // Only a LoginEvent of type 1 closes this screen; other types are ignored, and isDestroyed
        // stops finish from running on an activity already torn down.
        if (event.getType() == 1 && !isDestroyed()) {
            finish();
        }
    }
    /**
     * onClick 单击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_play:
                    // The whole row takes the click, so the switch is toggled here. The hint toast
                    // appears only when turning background play on, and the final checked state is
                    // saved either way.
                    if (playSwitch.isChecked()){
                        playSwitch.setChecked(false);
                    }else {
                        playSwitch.setChecked(true);
                        Toast.makeText(getApplicationContext(),
                                "您已开启课程视频后台播放，即锁屏或回到手机主页面课程视频会继续播放，如不需要可关闭此开关。", 3000)
                                .show();
                    }
                SettingUtil.savePlaySetting(this,playSwitch.isChecked());
                break;
            case R.id.ll_clear_cache:
                // A size text of "0.0" is taken as an empty cache, so only a toast is shown; any
                // other text asks for confirmation, and the listener passed to the dialog clears
                // and re-measures the cache.
                if("0.0".equals(cacheSizeView.getText().toString())){
                    ToastUtil.show("您的文件夹很干净~");
                } else {
                    //有缓存文件
                    GeneralUtils.showToastDialog(this, "确认提示", "确定清除本应用的全部缓存？", "取消", "是的",(dialog, which) -> dismissAndClearCache(dialog, which));
                }
                break;

            case R.id.ll_check_update:
                checkUpdate();
                break;

            case R.id.ll_contact_service:
                //存储当前应用版本标识
                SettingUtil.setFirstOpenService(getApplicationContext(),versionCode);
                //移除客服中心的小红点
                SettingUtil.postUpdateInfoEvent(1,false);
               startActivity(ContactServiceActivity.createIntent(this));
                break;

            case R.id.tv_exit_login:
                //确认退出的逻辑
                showLogoutDialog("提示", "你确定要退出登录吗？","是","取消");
                break;

            case R.id.ll_about_us:
                startActivity(AboutOurActivity.createIntent(this));
                break;


            case R.id.ll_personal_information:
                PersonalInformationCollectionActivity.start(this);
                break;

            case R.id.ll_privacy_policy_setting:
                PrivacyPolicySettingActivity.start(this);
                break;

            case R.id.ll_privacy_protocol:
                TermsServicePrivacyPolicyActivity.start(this);
                break;

            case R.id.ll_comment:
                //评论开关
                saveInviteCommentSwitch();
                break;

            case R.id.ll_modify_user:
                //修改用户信息
                UserInformationCenterActivity.start(this);
                break;

            case R.id.ll_how_to_up_level:
                startActivity(HowToUpLevelActivity.createIntent(this));
                break;

            case R.id.ll_password:
                // The row only shows when pwdIden is "0", and this repeats that check, so for any
                // other value a click does nothing.
                if ("0".equals(SettingUtil.getUserInfo(getApplicationContext()).getPwdIden())) {
                    //已经设置密码，可以修改密码
                    startActivity(ModifyPasswordActivity.createIntent(this));
                }
                break;

            case R.id.ll_phone:
                // With no bound phone the add-phone screen opens; with a phone the unbind screen
                // opens.
                if (TextUtils.isEmpty(phone)){
                    //没有手机号的情况下
                    startActivity(ModifyPhoneActivity.createIntent(this));
                }else {
                    startActivity(UnboundPhoneActivity.getStartIntent(this));
                }
                break;
            case R.id.ll_information_shared_list:
                // The page address comes from the sdk_share_list string resource.
                Html5Activity.start(this,GeneralUtils.getString(R.string.sdk_share_list),"个人信息第三方共享清单");
                break;
            case R.id.ll_share_app:
                // The item the user picks in the popup is passed to shareAppTo, which forwards its
                // id to ShareSdkUtil.
                OperatePopupWindow operatePopupWindow=new OperatePopupWindow(this,2);
                operatePopupWindow.setTitle("推荐给朋友");
                operatePopupWindow.setOperateListener(operateItem -> {
                    shareAppTo(operateItem);
                });
                operatePopupWindow.show(v);
                break;

            case R.id.ll_black_list:
                // Rows that need an account check the token at click time and show the login popup
                // when it is empty.
                if (TextUtils.isEmpty(SettingUtil.getUserToken())) {
                    new LoginPopupWindow(this).show(v);
                }else {
                    //黑名单列表
                    BlackListManagerActivity.start(this);
                }
                break;

            case R.id.ll_stealth_access:
                //隐身访问
                if(stealthAccessSwitch.isChecked()){
                    //已经打开隐身访问，此时需要关闭隐身访问
                    GeneralUtils.showToastDialog(this, "温馨提示", "即将关闭隐身访问，下次打开仍需要消耗一定积分，请确认是否继续操作?", "取消", "关闭",(dialog, which) -> dismissAndCloseStealthAccess(dialog,which));
                }else {
                    //没有打开隐身访问，需要进行二次确认
                    saveHideVisitorSwitch(1);
                }
                break;

            case R.id.ll_comment_setting:
                //评论设置
                if (TextUtils.isEmpty(SettingUtil.getUserToken())) {
                    new LoginPopupWindow(this).show(v);
                }else {
                    // commentPermit is passed as it stands, so it is still -2 if neither the
                    // server reply nor a settings event has set it.
                    CommentSettingActivity.start(this,commentPermit);
                }
                break;

            case R.id.ll_ip_local:
                //定位IP属地
                toggleIpLocal();
                break;

            case R.id.ll_logout_account:
                //注销账号
                requestBeforeCancelUser();
                break;

            case R.id.ll_custom_push:
                //个性化推送
                toggleCustomPush();
                break;
        }
    }

    private void toggleCustomPush() {
        // isEnable stays false on the turning-off path, so the CustomPushEvent always carries the
        // new switch state; the toast appears only when disabling.
        boolean isEnable=false;
        if (customPushSwitch.isChecked()){
            customPushSwitch.setChecked(false);
            SPUtils.getInstance().put("custom_push",false);
            ToastUtils.r("个性化推送服务已关闭!");
        }else {
            customPushSwitch.setChecked(true);
            SPUtils.getInstance().put("custom_push",true);
            isEnable=true;
        }
        new CustomPushEvent(isEnable).sendEvent();
     }

    private void toggleIpLocal(){
        // Turning off is immediate. Turning on does not check the switch here, because
        // requestLocationPermission checks it only after the grant.
        if (ipLocalSwitch.isChecked()){
            ipLocalSwitch.setChecked(false);
            SPUtils.getInstance().put("ip_local",false);
        }else {
            // When applyPermissionTips returns true the request starts at once; the listener
            // passed to it, dismissAndRequestLocation, is another route to the same request.
            if(GeneralUtils.applyPermissionTips(this,getResources().getString(R.string.apply_location_permission_desc),(dialog, which) -> dismissAndRequestLocation(dialog,which),"android.permission.ACCESS_COARSE_LOCATION")) {
                //申请权限，等待回调
                requestLocationPermission();
            }
        }
    }

    private void shareAppTo(OperateItem item) {
        // The chosen item's id selects where ShareSdkUtil shares the app.
        ShareSdkUtil.shareApp(this,item.getId());
    }

    private void dismissAndClearCache(DialogInterface dialog, int which) {
        dialog.dismiss();
        clearCacheAndRefreshSize();
    }

    /**
     * After clearing, the size is read again so the label and the "0.0" check in onClick match the
     * new state; if the read fails, the old text stays.
     */
    private void clearCacheAndRefreshSize() {
        DataCleanManager.clearCache(this);
        try {
            cacheSizeView.setText(DataCleanManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onCreate and onResume, so the dot updates after returning from the service
     * center. It shows while the stored opened version is below the installed versionCode, and a
     * failed lookup leaves both the dot and versionCode unchanged.
     */
    private void updateServicePoint() {
        try {
            PackageManager pm=getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
            versionCode=packageInfo.versionCode;
            //未打开过当前版本的客服中心时显示小红点
            if (SettingUtil.getFirstOpenService(getApplicationContext())<versionCode){
                servicePointView.setVisibility(View.VISIBLE);
            }else {
                servicePointView.setVisibility(View.GONE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void updateUpdatePoint(){
        // The dot follows the global isUpdate flag, which is rechecked on every resume.
        if (GlobalName.isUpdate){
            updatePointView.setVisibility(View.VISIBLE);
        }else {
            updatePointView.setVisibility(View.GONE);
        }
    }

    /*检查更新*/
    private void checkUpdate(){
        try {
            // The request carries the installed versionCode and the app label. The reply comes
            // back to messageHandler as what 1, and any failure while building the request is only
            // logged.
            PackageManager pm = getApplicationContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            int appVersion = pi.versionCode;
            String appName = pi.applicationInfo.loadLabel(pm).toString();
            ApiResponse apiResponse=new ApiResponse();
            apiResponse.put("appName",appName);
            apiResponse.put("appVersion",appVersion);
            apiResponse.put("appChannel","00");
            apiResponse.put("systemVersion","");
            apiResponse.put("homePageData",1);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("appIden","00");
            HttpUtil.sendPostEncodeAndResultDecode(apiResponse.toJsonString(), "https://api.dubapp.example/api/app/setting/v1/checkUpdate", messageHandler, 1,getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("初始化出错了");
        }
    }

    /*注销账号前的检查接口*/
    private void requestBeforeCancelUser(){
        try {
            // The reply arrives as what 7 and goes to handleCancelAccountResponse.
            ApiResponse apiResponse=new ApiResponse();
            apiResponse.put("token",SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(apiResponse.toJsonString(), "https://api.dubapp.example/api/app/v1/user/beforeCancelUser", messageHandler, 7,getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*获取评论权限*/
    private void loadCommentPermit(){
        try {
            // The reply arrives as what 4. This call passes an extra true flag that the other
            // setting requests here do not.
            ApiResponse apiResponse=new ApiResponse();
            apiResponse.put("token",SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(apiResponse.toJsonString(), "https://api.dubapp.example/api/app/v1/setting/selectUserCommentPermit", messageHandler, 4,true,getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*获取隐身访问开关的状态*/
    private void loadHideVisitorSwitch(){
        try {
            // The reply arrives as what 5 and is handled with setting false, so the server's
            // status decides the switch.
            ApiResponse apiResponse=new ApiResponse();
            apiResponse.put("token",SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(apiResponse.toJsonString(), "https://api.dubapp.example/api/app/v1/setting/hideVisitorSwitch", messageHandler, 5,getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*邀请评论开关的接口*/
   private void loadInviteCommentSwitch(){
        try {
            // The reply arrives as what 2 and goes to handleInviteCommentSwitch.
            ApiResponse apiResponse=new ApiResponse();
            apiResponse.put("token",SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(apiResponse.toJsonString(), "https://api.dubapp.example/api/app/v1/setting/inviteCommentSwitch", messageHandler, 2,getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


      /*保存邀请评论开关的接口*/
    private void saveInviteCommentSwitch(){
        try {
            // Only the token and time are sent, with no switch value; the switch shown afterwards
            // comes only from the reply's switchStatus, handled as what 3.
            ApiResponse apiResponse=new ApiResponse();
            apiResponse.put("token",SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(apiResponse.toJsonString(), "https://api.dubapp.example/api/app/v1/setting/saveInviteCommentSwitch", messageHandler, 3,getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*保存隐身访问开关的接口*/
    private void saveHideVisitorSwitch(int action){
        //action 0:接口开关  1:打开隐身访问确认
        stealthAction=action;
        try {
            ApiResponse apiResponse=new ApiResponse();
            apiResponse.put("token",SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            // For action 0 the status is the switch's current state, 1 when checked and 0
            // otherwise. For example, closing from a checked switch sends 1, and confirming an
            // open from an unchecked switch sends 0.
            if (action==0) apiResponse.put("status",stealthAccessSwitch.isChecked() ? 1 : 0);
            apiResponse.put("action",action);
            HttpUtil.sendPostEncode(apiResponse.toJsonString(), "https://api.dubapp.example/api/app/v1/setting/saveHideVisitorSwitch", messageHandler, 6,getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listener for the close confirmation; it saves with action 0 while the switch is still
     * checked.
     */
    private void dismissAndCloseStealthAccess(DialogInterface dialog, int which) {
        dialog.dismiss();
        //关闭隐身访问开关，发出请求
        saveHideVisitorSwitch(0);
    }


    /**
     * Listener for the confirmation shown after the action 1 reply; it saves with action 0 while
     * the switch is still unchecked.
     */
    private void dismissAndConfirmStealthAccess(DialogInterface dialog, int which) {
        dialog.dismiss();
        //设置接口
        saveHideVisitorSwitch(0);
    }

    /**
     * Opens the cancel screen with mode 5, no log id and the current time, while the audit path in
     * handleCancelAccountResponse passes 4 with the server's log id.
     */
    private void dismissAndOpenCancelAccount(DialogInterface dialog, int which) {
        dialog.dismiss(); //关闭弹窗
        UserCancelAccountActivity.start(this,5,null, GlobalUtil.getCurrentTime());
    }


    private void showVersionName(){
        //拿到PackageManager对象
       PackageManager manager = this.getPackageManager();
        // If the package lookup fails, the version label keeps its layout text.
        PackageInfo info = null;
        try {
            //拿到包对象
            info = manager.getPackageInfo(this.getPackageName(), 0);
            //获取的版本名
            String version = info.versionName;
            versionView.setText(String.format("当前版本%s",version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Formatting with "%s" yields the same string, so both branches show the event name. The row
     * is made visible, and commentPermit takes the event's permit so the next
     * CommentSettingActivity opens with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOnCommentSettingEvent(OnCommentSettingEvent onCommentSettingEvent){
        if ("关闭评论".equals(onCommentSettingEvent.getName())){
            commentManagerDescView.setText(onCommentSettingEvent.getName());
        }else {
            commentManagerDescView.setText(String.format("%s",onCommentSettingEvent.getName()));
        }
        commentManagerDescView.setVisibility(View.VISIBLE);
            commentPermit=onCommentSettingEvent.getPermitIden();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume so both dots reflect changes made on other screens.
        updateServicePoint();
        updateUpdatePoint();
    }

    private void dismissAndRequestLocation(DialogInterface dialog, int which) {
        dialog.dismiss();
        requestLocationPermission(); //申请定位权限
    }

    private void handleCommentPermitResponse(String msg) {
        // Only a success reply changes anything. permitIden defaults to 0 and -1 becomes 4, and
        // the label changes only when the index is inside item_comment_setting. For example, -1
        // becomes 4 and shows the fifth entry if the array has at least five; 9 with five entries
        // updates commentPermit but leaves the label as it was.
        ApiResponse commentPermitResponse=new ApiResponse(msg);
        if (ApiResponse.CODE_SUCCESS.equals(commentPermitResponse.getCode()) ){
            commentPermit=commentPermitResponse.getString("permitIden",0);
            commentPermit=commentPermit==-1?4:commentPermit; //未设置时按第4项处理
            String[] commentSettingArray=getResources().getStringArray(R.array.item_comment_setting);
            if (commentPermit>-1 && commentPermit<commentSettingArray.length) {
                if (commentPermit==4){
                    commentManagerDescView.setText(commentSettingArray[commentPermit]);
                }else {
                    commentManagerDescView.setText(String.format("%s",commentSettingArray[commentPermit]));
                }
                commentManagerDescView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void handleInviteCommentSwitch(String msg) {
        // Handles the load reply: status "0" checks the switch, and the value is cached per user
        // so the next onCreate shows it before the reply. A not-logged-in code shows the login
        // popup, and any other failure toasts the server message.
        ApiResponse inviteCommentResponse=new ApiResponse(msg);
        if (ApiResponse.CODE_SUCCESS.equals(inviteCommentResponse.getCode()) ){
            String status =inviteCommentResponse.getString("switchStatus","0");
            commentSwitch.setChecked("0".equals(status));
            SPUtils.getInstance(SettingUtil.getUserId()).put("switchStatus", status);
        }else if (ApiResponse.CODE_NOT_LOGIN.equals(inviteCommentResponse.getCode())){
            //跳转登录
            new LoginPopupWindow(this).show(commentLayout);
        }else {
            ToastUtil.showLongToast(inviteCommentResponse.getMessage());
        }
    }

    private void handleSaveInviteCommentSwitch(String msg) {
        // Handles the save reply (what 3) the same way, so the switch and cache follow whatever
        // status the server returns.
        ApiResponse inviteCommentResponse=new ApiResponse(msg);
        if (ApiResponse.CODE_SUCCESS.equals(inviteCommentResponse.getCode()) ){
            String status =inviteCommentResponse.getString("switchStatus","0");
            commentSwitch.setChecked("0".equals(status));
            SPUtils.getInstance(SettingUtil.getUserId()).put("switchStatus", status);
        }else if (ApiResponse.CODE_NOT_LOGIN.equals(inviteCommentResponse.getCode())){
            //跳转登录
            new LoginPopupWindow(this).show(commentLayout);
        }else {
            ToastUtil.showLongToast(inviteCommentResponse.getMessage());
        }
    }


    private void handleStealthResponse(String msg,boolean setting){
        ApiResponse stealthAccessResponse=new ApiResponse(msg);
        if (ApiResponse.CODE_SUCCESS.equals(stealthAccessResponse.getCode()) ){
            // Only action 0 replies change the switch, turning it on when status is "0" and
            // caching that per user; an action 1 reply instead shows its content, or a default
            // text, as a confirm dialog.
            if (stealthAction==0){
                String status="1";
                // A save reply derives status from the switch as it was sent, so the switch flips:
                // checked gives "1" and turns off, unchecked gives "0" and turns on. A load reply
                // uses the server's switchStatus, defaulting to "1", which is off.
                if (setting) status=stealthAccessSwitch.isChecked() ? "1" : "0";
                else status =stealthAccessResponse.getString("switchStatus","1");
                stealthAccessSwitch.setChecked("0".equals(status));
                SPUtils.getInstance(SettingUtil.getUserId()).put("isStealthAccess", "0".equals(status));
            }else {
                GeneralUtils.showToastDialog(this, "温馨提示" , stealthAccessResponse.getString("content","设置隐身访问需要消耗一定的积分，是否继续？"), "取消", "确定",(dialog, which) -> dismissAndConfirmStealthAccess(dialog,which));
            }
        }else if (ApiResponse.CODE_NOT_LOGIN.equals(stealthAccessResponse.getCode())){
            //跳转登录
            new LoginPopupWindow(this).show(stealthAccessLayout);
        }else {
            ToastUtil.showLongToast(stealthAccessResponse.getMessage());
        }
    }

    private void handleCancelAccountResponse(String msg) {
        ApiResponse apiResponse=new ApiResponse(msg);
        if (ApiResponse.CODE_SUCCESS.equals(apiResponse.getCode()) ){
            // A non-empty cancelText means a warning dialog that can lead on to the cancel screen;
            // an empty one means the audit status decides instead.
            String cancelText=apiResponse.getString("cancelText","");

            if (TextUtils.isEmpty(cancelText)){
                String status =apiResponse.getString("auditStatus","");
                int auditStatus=-1;
                // Strings other than "0", "1" and "2" leave auditStatus at -1.
                switch (status){
                    case "0":
                        auditStatus=0;
                        break;
                    case "1":
                        auditStatus=1;
                        break;
                    case "2":
                        auditStatus=2;
                        break;
                }

                // Only status 1 opens the cancel screen, passing the server's logId and
                // createTime, with the current time as the default for createTime. Statuses 0 and
                // 2 show nothing.
                if (auditStatus==1){
                    //跳转注销账号的页面
                    UserCancelAccountActivity.start(SettingListActivity.this,4,apiResponse.getString("logId",""),apiResponse.getString("createTime",GlobalUtil.getCurrentTime()));
                }
            }else {
                //弹框提示
                GeneralUtils.showToastDialog(this, "温馨提示" , cancelText, "取消", " 注销帐号",(dialog, which) -> dismissAndOpenCancelAccount(dialog,which));
            }

        }else if (ApiResponse.CODE_NOT_LOGIN.equals(apiResponse.getCode())){
            //跳转登录
            new LoginPopupWindow(this).show(logoutAccountLayout);
        }else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }


}

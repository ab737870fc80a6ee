/*
 * Handles the account session. Login, quickLogin and tokenLogin each put a credential and the
 * current time into a JsonStore, then pass the JSON, an endpoint, the caller's Handler and
 * accountType to HttpUtil.sendPostEncodeAndResultDecode. saveUserInfo stores the server's user map
 * through SettingUtil, records organization details in OrganizationDao and SPUtils, then signs in
 * to the IM service with TUILogin using the stored id and sig. out reverses this: it starts the IM
 * logout, clears stored user data and flags, and posts a LoginEvent of TYPE_OUT.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.LoginEvent;
import com.melnelix.peiyinkuangjapanese.base.event.OrzAccountEvent;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.database.OrganizationDao;
import com.telriro.commonlib.utils.MD5Util;

import java.util.HashMap;
import java.util.Map;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;

public class LoginUtil {
    public final static int LOGIN_TYPE_PS = 0;
    public final static int LOGIN_TYPE_PHONE_QUICK = 2;
    public final static int LOGIN_TYPE_WX = 3;
    public final static int LOGIN_TYPE_WB = 4;
    public final static int LOGIN_TYPE_HW = 5;

    /**
     * TYPE_OUT is the LoginEvent type that out() posts.
     */
    public final static int TYPE_LOGIN = 0;
    public final static int TYPE_OUT = 1;
    public final static String LOGIN_NUMBER = "LOGIN_NUMBER";
    public final static String LOGIN_TYPE = "LOGIN_TYPE";

    // 腾讯云 IM SDKAppID（占位值）
    private static final int IM_SDK_APP_ID = 0;

    // region 退出登陆(out)
    public static void out() {
        // Runs only when a token is stored, so calling out() while logged out posts no event.
        if (!TextUtils.isEmpty(SettingUtil.getUserToken())) {
            // 1、清除个人信息
            LoginUtil.txImOut();
            // Local data is cleared right after the IM logout starts, without waiting for its
            // asynchronous result, which is only logged.
            SettingUtil.clearUserInfo(MyApplication.getAppContext());
            SPUtils.setParam(MyApplication.getAppContext(), "canDubRecommend",false);
            SPUtils.setParam(MyApplication.getAppContext(), "canSuperiorRecommend",false);
            // Logout writes orzOpenState as 3, while saveOrganizationInform writes 1 when a login
            // carries organization data.
            SPUtils.getInstance().put("orzOpenState",3);
            // 2、通知改变UI
            EventBus.getDefault().post(new LoginEvent(TYPE_OUT));
        }
    }
    // endregion

    // region 登陆(userName,password)
    public static void Login(
            String userName,
            String password,
            Handler handler,
            int accountType) {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("userName", userName);
            // Only the MD5 digest of the password is sent, together with the current time in
            // milliseconds.
            jsonStore.putPojo("password", MD5Util.MD5(password)); // 密码采用MD5加密
            jsonStore.putPojo("currentTime", System.currentTimeMillis());
            // The handler and accountType pass straight to HttpUtil, with -1 as the last argument
            // where tokenLogin passes a tag from the context. Any exception is printed and
            // swallowed, so the caller gets no failure signal from this method.
            HttpUtil.sendPostEncodeAndResultDecode(
                    jsonStore.toJson(),
                    "https://api.dubbing.example/api/app/v1/quickLogin",
                    handler,
                    accountType,
                    -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // endregion

    // region 快速登陆(phoneToken)
    public static void quickLogin(
            String phoneToken,
            Handler handler,
            int accountType) {
        try {
            JsonStore jsonStore = new JsonStore();
            // Has the same request shape as Login, but carries the phone token instead of a user
            // name and password.
            jsonStore.putPojo("phoneToken", phoneToken);
            jsonStore.putPojo("currentTime", System.currentTimeMillis());
            HttpUtil.sendPostEncodeAndResultDecode(
                    jsonStore.toJson(),
                    "https://api.dubbing.example/api/app/v1/quickLogin/quickLogin",
                    handler,
                    accountType,
                    -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // endregion

    // region token登录(token)

    /**
     * 功能描述： token登录
     */
    public static void tokenLogin(Context context, Handler handler, int accountType) {
        String token = SettingUtil.getUserInfo(context).getUserToken();
        // With no cached token nothing is sent and the handler is never used, so a caller waiting
        // on it gets no message.
        if (token != null && !token.isEmpty()) {
            // 账号缓存token不为空则请求服务器
            try {
                JsonStore jsonStore = new JsonStore();
                jsonStore.putPojo("token", token);
                jsonStore.putPojo("currentTime", System.currentTimeMillis());
                HttpUtil.sendPostEncodeAndResultDecode(
                        jsonStore.toJson(),
                        "https://api.dubbing.example/api/app/v1/quickLogin/checkToken",
                        handler,
                        accountType,
                        GeneralUtils.getTagByContext(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    // endregion

    // region 设置用户信息
    public static boolean saveUserInfo(
            Context context,
            Map map,
            boolean isLogin) {
        // An empty map returns false before anything is stored, and a null map throws here.
        if (map.isEmpty())
            return false;
        // User info is stored before the IM login because txImConnect reads the user id and sig
        // back from SettingUtil, not from this map.
        try {
            // 1、保存用户信息
            SettingUtil.saveUserInfo(context, map);

            // 2、根据用户信息保存机构信息
            saveOrganizationInform(context, map, isLogin);

            // 3、用户IM信息
            txImConnect(context);
            // True means all three steps ran without throwing. The IM login result arrives later
            // and does not affect it.
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
    // endregion

    // region 保存组织信息(context, orgInformMap)
    private static void saveOrganizationInform(
            Context context,
            Map orgInformMap,
            boolean isLogin) {
        // 1、获取组织信息
        String orgIcon = orgInformMap.get("orzIcon") == null ? "" : orgInformMap.get("orzIcon").toString(); // 机构头像
        // Missing keys become empty strings. Example: a map without orzWelcomeText gives an empty
        // welcome text, so no organization row is written and no flag or event follows.
        String orgName = orgInformMap.get("orzName") == null ? "" : orgInformMap.get("orzName").toString(); //机构名
        String orgWelcomeText = orgInformMap.get("orzWelcomeText") == null ? "" : orgInformMap.get("orzWelcomeText").toString(); //欢迎语
        String userId = orgInformMap.get("userId") == null ? "" : orgInformMap.get("userId").toString();
        String userName = orgInformMap.get("userName") == null ? "" : orgInformMap.get("userName").toString();

        // 如果是果冻信息
        if (!("".equals(orgIcon)) && !(orgName.equals("")) && !(orgWelcomeText.equals(""))
        ) {
            // 1、获取本地数据资源
            OrganizationDao organizationDao = OrganizationDao.getInstance(context.getApplicationContext());
            // A row that already exists for the same userId is left unchanged, so only the first
            // save inserts.
            if (!organizationDao.hasUserInfo(userId))
                // 2、保存本地果冻返回信息
                organizationDao.insertOne(userId, userName, orgName, orgWelcomeText, orgIcon);

            // 3、登录时标记机构已开通并通知
            if (isLogin) {
                // Saves made outside a login skip both this flag and the OrzAccountEvent sent
                // through EventBusUtils.sendStickyEvent.
                SPUtils.getInstance().put("orzOpenState",1);
                EventBusUtils.sendStickyEvent(new OrzAccountEvent(true));
            }
        }
    }

    // endregion

    // region txImConnect
    // 连接txIM,在用户登陆成功之后
    public static void txImConnect(Context context) {
        // Reads the user id, sig and profile fields from stored user info, so saveUserInfo must
        // have written them first.
        UserInfo userInfo = SettingUtil.getUserInfo(context);
        LogUtil.i("init txIm");
        // The login is asynchronous. On success, the stored name, the head picture path appended
        // to the media host, and the signature go to modifySelfProfile; on error, only the code
        // and message are logged.
        TUILogin.login(context, IM_SDK_APP_ID, userInfo.getUserId(), userInfo.getUserSig(), new TUICallback() {
            @Override
            public void onSuccess() {
                LogUtil.i("txIm login onSuccess");
                // modify profile
                modifySelfProfile(userInfo.getUserName(), "https://media.dubbing.example" + userInfo.getHeadPicture(), userInfo.getSignature());
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtil.i("im connect error:" + errorCode + ";" + errorMessage);
            }
        });
    }
    // endregion

    // region txImOut
    public static void txImOut() {
        // Both outcomes are only logged, and out() clears local state whatever the result is.
        TUILogin.logout(new TUICallback() {
            @Override
            public void onSuccess() {
                LogUtils.i(" TUILogin.logout onSuccess");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.i(" TUILogin.logout onError:" + errorCode + ";" + errorMessage);
            }
        });
    }
    // endregion

    // region 修改用户资料
    public static void modifySelfProfile(String name, String icon, String selfSignature) {
    }

    public static void modifySelfProfile(HashMap<String, Object> map) {
    }
    // endregion

}

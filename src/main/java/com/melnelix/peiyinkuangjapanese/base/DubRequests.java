/*
 * Static helpers that post the app's server requests and launch the image picker. Each request
 * builds a JsonStore body, mostly the session token from SettingUtil plus a currentTime stamp,
 * serialises it with toJson and passes it to HttpUtil together with the caller's Handler and
 * requestCode. Exceptions thrown while the body is built or sent are printed and not rethrown, so
 * these methods give callers no signal of that failure. The picker helpers first rewrite settings
 * on the shared ImagePicker singleton and then start ImageGridActivity for a result, so each
 * launch uses whichever crop setup ran just before it.
 */
package com.melnelix.peiyinkuangjapanese.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.blankj.utilcode.util.CacheDiskUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.telriro.commonlib.utils.MD5Util;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import com.lzy.imagepicker.ImagePicker;
import app.store.JsonStore;

/**
 * Has no fields; every method is static, and shared state lives in the ImagePicker singleton, the
 * disk cache and the stored settings.
 */
public class DubRequests {
    /**
     * Sets up the shared ImagePicker singleton for one rectangular crop with no camera button.
     * The settings stay in place for later picker launches until another configure call. Focus
     * height is 0.562 of the screen width: 1080 wide gives 1080x606, because the cast truncates
     * 606.96. The 740x416 output keeps the same ratio.
     */
    private static void configureRectCropOptions() {
        ImagePicker options = ImagePicker.getInstance();
        options.setImageLoader(new UniversalImageDisplayer());
        options.setMultiMode(false);
        options.setShowCamera(false);
        options.setCrop(true);
        options.setSaveRectangle(true);
        options.setSelectLimit(1);
        options.setStyle(CropImageView.Style.RECTANGLE);
        int width = ScreenUtils.getScreenWidth();
        options.setFocusWidth(width);
        options.setFocusHeight((int) (0.562f * width));
        options.setOutPutX(740);
        options.setOutPutY(416);
    }

    /**
     * Circle variant of configureRectCropOptions: the camera button is shown and the focus box is
     * square, one screen width per side (1080 gives 1080x1080), with a 500x500 output.
     */
    private static void configureCircleCropOptions() {
        ImagePicker options = ImagePicker.getInstance();
        options.setImageLoader(new UniversalImageDisplayer());
        options.setMultiMode(false);
        options.setShowCamera(true);
        options.setCrop(true);
        options.setSaveRectangle(true);
        options.setSelectLimit(1);
        options.setStyle(CropImageView.Style.CIRCLE);
        int width = ScreenUtils.getScreenWidth();
        options.setFocusWidth(width);
        options.setFocusHeight(width);
        options.setOutPutX(500);
        options.setOutPutY(500);
    }

    /**
     * Serves the dub type list from the disk cache when it holds a non-empty string, otherwise
     * posts the request. The cache key is the MD5 of the endpoint URL, so one entry covers every
     * call; this method reads that entry but never writes it.
     */
    public static void requestDubTypeList(Handler handler, int requestCode) {
        String json = "https://api.service.example/api/app/v1/vshow/selectDubTypeList";
        String cached = CacheDiskUtils.getInstance().getString(MD5Util.MD5(json));
        if (!TextUtils.isEmpty(cached)) {
            // On a cache hit the handler gets requestCode as what and the cached text as obj, with
            // no network call.
            Message msg = Message.obtain(handler, requestCode, cached);
            if (msg != null) {
                msg.sendToTarget();
            }
        } else {
            try {
                JsonStore simpleJson = new JsonStore();
                simpleJson.putPojo("currentTime", GlobalUtil.getCurrentTime());
                // Only reached on a cache miss; the body holds currentTime alone, with no token,
                // and the same true flag is passed as in requestStartAdvert.
                HttpUtil.sendPostEncode(simpleJson.toJson(), json, handler, requestCode, true, -1L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same body as addDynamicBlacklist (token, currentTime and the target userId); only the
     * endpoint differs. timeout is handed to HttpUtil unchanged.
     */
    public static void addUserBlacklist(String userId, Handler handler, int requestCode, long timeout) {
        String json = "https://api.service.example/api/app/v1/user/addBlacklist";
        try {
            JsonStore simpleJson = new JsonStore();
            simpleJson.putPojo("token", SettingUtil.getUserToken());
            simpleJson.putPojo("currentTime", GlobalUtil.getCurrentTime());
            simpleJson.putPojo("userId", userId);
            HttpUtil.sendPostEncode(simpleJson.toJson(), json, handler, requestCode, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chains into focusUser with -1 for both whichMessage and timeout, the same -1 default the
     * other calls here pass as their timeout.
     */
    public static void focusUserSimple(Handler handler, String userId, int requestCode) {
        focusUserWithRequestCode(handler, userId, requestCode, -1);
    }

    public static void focusUserWithRequestCode(Handler handler, String userId, int requestCode, int whichMessage) {
        focusUser(handler, userId, requestCode, whichMessage, -1);
    }

    /**
     * The token is sent as read, even when empty, unlike deleteDub and requestSubtitles, which
     * return early without one.
     */
    public static void focusUser(Handler handler, String userId, int requestCode, int whichMessage, long timeout) {
        String json = "https://api.service.example/api/app/v1/user/focus";
        try {
            JsonStore simpleJson = new JsonStore();
            simpleJson.putPojo("userId", userId);
            simpleJson.putPojo("token", SettingUtil.getUserToken());
            simpleJson.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(simpleJson.toJson(), json, handler, requestCode, whichMessage, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns without a request, toast or handler message when no token is stored, so a caller
     * waiting on requestCode receives nothing.
     */
    public static void deleteDub(Handler handler, String sponsorId, int requestCode) {
        String userToken = SettingUtil.getUserToken();
        if (TextUtils.isEmpty(userToken)) {
            return;
        }

        String json = "https://api.service.example/api/app/v1/vshowJoin/closeDubSponsor";
        try {
            JsonStore simpleJson = new JsonStore();
            simpleJson.putPojo("token", userToken);
            simpleJson.putPojo("sponsorId", sponsorId);
            simpleJson.putPojo("currentTime", GlobalUtil.getCurrentTime());
            // The toast is shown before the post and inside the try, so it still appears if
            // sendPostEncode throws.
            ToastUtil.showToast("正在请求删除合配...");
            HttpUtil.sendPostEncode(simpleJson.toJson(), json, handler, requestCode, -1L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * position fills the slot that focusUser uses for whichMessage. Unlike most calls here, the
     * body carries no currentTime.
     */
    public static void praiseDubComment(int position, String commentId, Handler handler, int requestCode) {
        String json = "https://api.service.example/api/app/v1/vshow/DubCommentPraise";
        try {
            JsonStore simpleJson = new JsonStore();
            simpleJson.putPojo("token", SettingUtil.getUserToken());
            simpleJson.putPojo("commentId", commentId);
            HttpUtil.sendPostEncode(simpleJson.toJson(), json, handler, requestCode, position, -1L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Report with no Handler and no reply. It is sent only when stored user info exists, its id is
     * non-empty and differs from userId: a logged-in user with id 7 sends nothing for userId 7,
     * but does send for userId 9.
     */
    public static void reportMusicPlay(String musicId, String userId) {
        UserInfo userInfo = SettingUtil.getUserInfo(MyApplication.getAppContext());
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserId()) && !userInfo.getUserId().equals(userId)) {
            String json = "https://api.service.example/api/app/music/musicPlay";
            try {
                JsonStore simpleJson = new JsonStore();
                // The token comes from the UserInfo object checked above, not from
                // SettingUtil.getUserToken.
                simpleJson.putPojo("token", userInfo.getUserToken());
                simpleJson.putPojo("musicId", musicId);
                HttpUtil.sendPostEncodeNoResponse(json, simpleJson.toJson());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void addDynamicBlacklist(String userId, Handler handler, int requestCode, long timeout) {
        String json = "https://api.service.example/api/app/v1/dynamic/addBlacklist";
        try {
            JsonStore simpleJson = new JsonStore();
            simpleJson.putPojo("token", SettingUtil.getUserToken());
            simpleJson.putPojo("currentTime", GlobalUtil.getCurrentTime());
            simpleJson.putPojo("userId", userId);
            HttpUtil.sendPostEncode(simpleJson.toJson(), json, handler, requestCode, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void praiseDynamic(Handler handler, String dynamicId, int requestCode) {
        String json = "https://api.service.example/api/app/v1/dynamic/dynamicPraise";
        try {
            JsonStore simpleJson = new JsonStore();
            // If getUserInfo returns null, the resulting NullPointerException is caught below and
            // nothing is posted.
            simpleJson.putPojo("token", SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserToken());
            simpleJson.putPojo("currentTime", GlobalUtil.getCurrentTime());
            simpleJson.putPojo("dynamicId", dynamicId);
            HttpUtil.sendPostEncode(simpleJson.toJson(), json, handler, requestCode, -1L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * dubId goes into the body as infoId; an empty token ends the call with nothing sent.
     */
    public static void requestSubtitles(Handler handler, String dubId, int requestCode) {
        String userToken = SettingUtil.getUserToken();
        if (TextUtils.isEmpty(userToken)) {
            return;
        }

        String json = "https://api.service.example/api/app/v1/vshowRim/selectSubTitlesByInfoId";
        try {
            JsonStore simpleJson = new JsonStore();
            simpleJson.putPojo("token", userToken);
            simpleJson.putPojo("infoId", dubId);
            simpleJson.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(simpleJson.toJson(), json, handler, requestCode, -1L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs no token; channelNo, terminal and appIden are fixed, and version is the installed
     * app's version code from AppUtils.
     */
    public static void requestStartAdvert(Handler handler, int requestCode, long timeout) {
        String json = "https://api.service.example/api/app/v1/appAdvert/startShow";
        try {
            JsonStore simpleJson = new JsonStore();
            simpleJson.putPojo("channelNo", 1);
            simpleJson.putPojo("terminal", 1);
            simpleJson.putPojo("version", com.blankj.utilcode.util.AppUtils.getAppVersionCode());
            simpleJson.putPojo("appIden", "02");
            simpleJson.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(simpleJson.toJson(), json, handler, requestCode, true, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Avatar pick with the circle crop and camera button; the result returns to the activity's
     * onActivityResult under requestCode.
     */
    public static void pickAvatarFromActivity(Activity activity, int requestCode) {
        configureCircleCropOptions();
        // Repeats the select limit already set in configureCircleCropOptions.
        ImagePicker.getInstance().setSelectLimit(1);
        Intent intent = new Intent(activity, ImageGridActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void pickAvatarFromFragment(Fragment fragment, int requestCode) {
        configureCircleCropOptions();
        ImagePicker.getInstance().setSelectLimit(1);
        Intent intent = new Intent(fragment.getContext(), ImageGridActivity.class);
        // Started through the fragment so the result comes back to the fragment's own
        // onActivityResult.
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Rectangle-crop pick of a single image; a null fragment returns before any picker setting is
     * touched.
     */
    public static void pickImageFromFragment(Fragment fragment, int requestCode) {
        if (fragment == null) {
            return;
        }

        configureRectCropOptions();
        ImagePicker.getInstance().setSelectLimit(1);
        Intent intent = new Intent(fragment.getContext(), ImageGridActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }
}

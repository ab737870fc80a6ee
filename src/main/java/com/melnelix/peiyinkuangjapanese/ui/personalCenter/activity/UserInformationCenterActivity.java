/*
 * Shows the signed-in user's profile (name, sex, signature, avatar with pendant, service text) and
 * lets the user change the signature, sex, avatar and background image. Each change sends a
 * request through HttpUtil, TakePhoto or ChoocePhoto, passing the shared handler and a message
 * code. The handler routes the response string by that code to a parser. On a success code the
 * parser stores the new value in SettingUtil, refreshes the view and posts an UpdateUserInfoEvent.
 * The fields mSign and sex carry the value sent until its response arrives, and the dialog field
 * holds the loading dialog that the response parsers dismiss; handleEvent reloads the head image
 * when matching events arrive.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ThreadUtils;
import com.joooonho.SelectableRoundedImageView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.DubRequests;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.UpdateUserInfoEvent;
import com.melnelix.peiyinkuangjapanese.base.listener.BindEventBus;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.utils.ChoocePhoto;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.LoginUtil;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.TakePhoto;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PortraitPendantImageView;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LookMyBigPicPopupWind;

import java.util.ArrayList;

import app.store.JsonStore;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindEventBus
public class UserInformationCenterActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Message codes and request codes: SAVE_USER_BG_IMAGE and REVERT_USER_BG_IMAGE both reach
     * saveUserBgImage, with the flag set to true or false. They must differ from 0 (network
     * error), UPLOAD_HEAD_PORTRAIT 3, SAVE_USER_SIGNATURE 10 and SAVE_USER_SEX 12. BG_CHOOCE_PHOTO
     * is an activity request code, not a message code, and must differ from REQUEST_CODE_PREVIEW
     * 200.
     */
    private static final int SAVE_USER_BG_IMAGE = 4;
    private static final int BG_CHOOCE_PHOTO = 5;
    private LinearLayout ll_change_bg;
    private TextView tv_user_name;
    private TextView tv_user_sex;
    private LinearLayout ll_user_sex;
    private TextView tv_user_sign;
    private LinearLayout ll_change_head_pic;
    private LinearLayout ll_change_head_pendant;
    private LinearLayout ll_sign;
    private LinearLayout ll_username;
    private SelectableRoundedImageView iv_user_pic;
    private PortraitPendantImageView ppv_head;
    /**
     * Loading dialog shared by all uploads. sendPortrait reuses an existing instance, while the
     * background upload and the revert each replace it with a new one; the response handlers only
     * dismiss whatever instance is current.
     */
    private LoadingMoreDialog2 dialog;
    private static final int REVERT_USER_BG_IMAGE = 14;

    public static void start(Context context) {
        // A null context returns silently instead of failing.
        if (context == null) return;
        Intent intent = new Intent(context, UserInformationCenterActivity.class);
        context.startActivity(intent);
    }

    private TextView tv_service;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * parsers run there and may touch views. msg.what must equal the code given with the request,
     * and msg.obj is the response, read with toString().
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Code 0 reports a network failure: it hides the loading dialog but leaves mSign,
                // sex and the views unchanged.
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                case UPLOAD_HEAD_PORTRAIT:
                    handleUploadHeadPortrait(msg.obj.toString());
                    break;
                case SAVE_USER_SIGNATURE:
                    setSignData(msg.obj.toString());
                    break;
                case SAVE_USER_BG_IMAGE:
                    saveUserBgImage(msg.obj.toString(), true);
                    break;
                case SAVE_USER_SEX:
                    setSexData(msg.obj.toString());
                    break;
                case REVERT_USER_BG_IMAGE:
                    saveUserBgImage(msg.obj.toString(), false);
                    break;
                default:
                    break;
            }

        }
    };

    private UserInfo userInfo;

    private void copyContent(View view) {
        // The caller must pass a TextView, or the cast throws; the whole visible text is placed on
        // the clipboard.
        TextView tv = (TextView) view;
        String text = tv.getText().toString();
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: views must exist before initView looks them up, and setListener uses the
        // fields that initView fills.
        setContentView(R.layout.activity_user_information_center);
        initView();
        setListener();

    }

    private void initView() {
        ppv_head = findViewById(R.id.ppv_head);
        iv_user_pic = findViewById(R.id.iv_user_pic);
        ll_change_head_pic = findViewById(R.id.ll_change_head_pic);
        ll_change_head_pendant = findViewById(R.id.ll_change_head_pendant);
        ll_change_bg = findViewById(R.id.ll_change_bg);
        tv_user_name = findViewById(R.id.tv_user_name);
        ll_username = findViewById(R.id.ll_username);
        tv_user_sex = findViewById(R.id.tv_user_sex);
        ll_user_sex = findViewById(R.id.ll_user_sex);
        tv_service = findViewById(R.id.tv_service);
        tv_user_sign = findViewById(R.id.tv_user_sign);
        ll_sign = findViewById(R.id.ll_sign);
        // userInfo is a snapshot taken at creation. The signature popup, the sex request and the
        // head preview re-read SettingUtil, because saves do not update this field; the name is
        // reloaded on resume.
        userInfo = SettingUtil.getUserInfo(this);
        // userInfo is read once here. Later saves write to SettingUtil rather than this field, so
        // code that needs current values reads SettingUtil again.
        tv_user_name.setText(userInfo.getUserName());
        setSignature(userInfo.getSignature());
        // Only the string "0" shows 男; any other value, including null, shows 女. setSexData uses
        // the same mapping.
        tv_user_sex.setText("0".equals(userInfo.getSex()) ? "男" : "女");
        ppv_head.loadAllImagesNoScheme(userInfo.getHeadPicture(), null, userInfo.getFaceSurround());
    }

    @SuppressLint("WrongConstant")
    public void showModifySignPopup() {
        final View inflate = View.inflate(this, R.layout.popup_edt_sign, null);
        final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
        final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;
        final PopupWindow popupWindow = new PopupWindow(inflate, MATCH_PARENT, WRAP_CONTENT, true);
        TextView tv_confirm = inflate.findViewById(R.id.tv_confirm);
        EditText et = inflate.findViewById(R.id.et);
        et.setFocusable(true);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Confirm is enabled only while there is text. Prefilling a signature fires this
                // callback and enables it; with no stored signature the button keeps its layout
                // state, so the click handler checks for empty text again.
                if (s.length() == 0) {
                    tv_confirm.setSelected(false);
                    tv_confirm.setEnabled(false);
                } else {
                    tv_confirm.setSelected(true);
                    tv_confirm.setEnabled(true);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before validation, so confirming empty text closes it and only
                // shows a toast.
                popupWindow.dismiss();
                String sign = et.getText().toString();
                if (TextUtils.isEmpty(sign)) {
                    ToastUtil.show(UserInformationCenterActivity.this, "写点什么吧~");
                } else {
                    sendModifyRequest(sign);
                }
            }
        });
        // Reads fresh from SettingUtil so a signature saved earlier in this session is prefilled.
        String signature = SettingUtil.getUserInfo(this).getSignature();
        if (!TextUtils.isEmpty(signature)) {
            et.setText(signature);
            et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            GeneralUtils.setSelectionToEnd(et);
        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(UserInformationCenterActivity.this, 1f);
            }
        });
        popupWindow.showAtLocation(tv_user_sign, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(this, 0.7f);
        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(1000, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    private void sendModifyRequest(String sign) {
        try {
            // mSign keeps the value sent because setSignData applies it only once the server
            // succeeds. A second request sent before the first response overwrites it.
            mSign = sign;
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("signature", sign);
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://backend.example/api/app/v1/user/saveUserSimpleInfo", handler, SAVE_USER_SIGNATURE, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String mSign;

    /**
     * A null or empty signature shows a gray placeholder; any other value is shown in black.
     */
    private void setSignature(String signature) {
        if (TextUtils.isEmpty(signature)) {
            tv_user_sign.setText("未设置个性签名");
            tv_user_sign.setTextColor(GeneralUtils.getColors(R.color.gray_9294A0));
        } else {
            tv_user_sign.setText(signature);
            tv_user_sign.setTextColor(GeneralUtils.getColors(R.color.black_000832));
        }
    }

    private void setSignData(String obj) {
        JsonStore jsonStore = new JsonStore(obj);
        // Response codes: code0000 saves and shows mSign, code0003 asks the user to log in again
        // through a popup anchored on ll_change_bg, and anything else shows a failure toast.
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            ToastUtil.show(this, "修改个性签名成功~");
            setSignature(mSign);
            SettingUtil.saveSignature(mSign, this);
            // Only the third argument, the signature, is passed; the other two are null.
            LoginUtil.modifySelfProfile(null, null, mSign);
            // An event of type 0 also reaches this activity's handleEvent, which reloads the head
            // picture and pendant.
            SettingUtil.postUpdateInfoEvent(0, false);
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            ToastUtil.show(this, R.string.user_permission_error);
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(ll_change_bg);
        } else {
            ToastUtil.show(this, "修改个性签名失败~");
        }
    }

    private String sex;

    private void sendModifySexRequest(String sex) {
        try {
            // A choice equal to the stored sex sends nothing. Example: stored "0" and 男 picked
            // gives "0", so no request is sent and no toast is shown. this.sex is still set first,
            // which does no harm because no response follows.
            String storedSex = SettingUtil.getUserInfo(this).getSex();
            this.sex = sex;
            if (TextUtils.equals(sex, storedSex)) {
                return;
            }
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("sex", sex);
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://backend.example/api/app/v1/user/saveUserSimpleInfo", handler, SAVE_USER_SEX, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSexData(String obj) {
        JsonStore jsonStore = new JsonStore(obj);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            ToastUtil.show(this, "修改性别成功~");
            // Uses the sex field set by sendModifySexRequest, not the response body.
            tv_user_sex.setText(sex.equals("0") ? "男" : "女");
            SettingUtil.saveSex(sex, this);
            SettingUtil.postUpdateInfoEvent(0, false);
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            ToastUtil.show(this, R.string.user_permission_error);
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(ll_change_bg);
        } else {
            ToastUtil.show(this, "修改性别失败~");
        }
    }


    /**
     * Every clickable row is routed to onClick; ll_service is looked up here because no field
     * holds it.
     */
    private void setListener() {
        ll_change_bg.setOnClickListener(this);
        ll_change_head_pic.setOnClickListener(this);
        ll_change_head_pendant.setOnClickListener(this);
        ll_sign.setOnClickListener(this);
        ll_user_sex.setOnClickListener(this);
        ll_sign.setOnClickListener(this);
        ll_username.setOnClickListener(this);
        ppv_head.setOnClickListener(this);
        findViewById(R.id.ll_change_head_pendant).setOnClickListener(this);
        findViewById(R.id.ll_service).setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_change_bg:
                // The first option opens the photo picker with BG_CHOOCE_PHOTO, and its result
                // comes back to onActivityResult. The second option asks for confirmation before
                // reverting to the default background.
                GeneralUtils.showTwoSelectPopup(this, view,
                        "手机相册",
                        "恢复默认背景",
                        s -> {
                            ChoocePhoto.chooceImg(this, BG_CHOOCE_PHOTO);
                        }, s -> {
                            revertUserBgImage();
                        });
                break;
            case R.id.ll_change_head_pendant:
                PortraitPendantShopActivity.start(this);
                break;
            case R.id.ppv_head:
                // The stored head picture is a relative path, so the image host is put in front of
                // it. Tapping inside the preview starts the same avatar picking as
                // ll_change_head_pic, with REQUEST_CODE_PREVIEW.
                LookMyBigPicPopupWind lookMyBigPicPopupWind = new LookMyBigPicPopupWind(this, "https://images.example" + SettingUtil.getUserInfo(this).getHeadPicture());
                lookMyBigPicPopupWind.setClickListener(position -> DubRequests.pickAvatarFromActivity(this, REQUEST_CODE_PREVIEW));
                lookMyBigPicPopupWind.showAtLocation(view, Gravity.CENTER, 0, 0);

                break;
            case R.id.ll_service:
                copyContent(tv_service);
                ToastUtil.showToast("内容已复制到剪贴板~");
                break;
            case R.id.ll_sign:
                showModifySignPopup();
                break;
            case R.id.ll_user_sex:
                showChangeSexDialog(view);
                break;
            case R.id.ll_change_head_pic:
                DubRequests.pickAvatarFromActivity(this, REQUEST_CODE_PREVIEW);
                break;
            case R.id.ll_username:
                startActivity(ModifyUserNameActivity.getJumpIntent(this));
                break;
        }
    }

    /**
     * "0" is sent for 男 and "1" for 女, matching the display mapping in initView.
     */
    private void showChangeSexDialog(View view) {
        GeneralUtils.showTwoSelectPopup(this, view,
                "男",
                "女",
                s -> sendModifySexRequest("0"),
                s -> sendModifySexRequest("1"));
    }

    private void handleUploadHeadPortrait(String obj) {
        // Called for UPLOAD_HEAD_PORTRAIT. The dialog is closed first, so it closes whatever the
        // outcome.
        if (dialog != null) {
            dialog.dismiss();
        }
        JsonStore jsonStore = new JsonStore(obj);
        // Compares with the literal "0000" where the other parsers use JsonStore.code0000. There
        // is no code0003 branch here, so a permission error only shows the server's note.
        if ("0000".equals(jsonStore.getRtCode())) {
            // A missing headPortrait gives "", which is stored and loaded as the bare image host.
            String picPath = jsonStore.getPojoTyped("headPortrait", "");

            SettingUtil.putParam("portrait", picPath);

            GlobalUtil.imageLoad(ppv_head.getIvHeadPic(), "https://images.example" + picPath);
            LoginUtil.modifySelfProfile(null, "https://images.example" + picPath, null);
            ToastUtil.show(this, "头像图片上传成功！");
            // Type 5 makes handleEvent reload the head picture after a 500 ms delay.
            SettingUtil.postUpdateInfoEvent(5, true);
        } else {
            ToastUtil.show(this, jsonStore.getRtNote());
        }
        // Cached image files are removed after success and after failure alike.
        TakePhoto.deleteCacheImg();
        ChoocePhoto.deleteCacheImg();
    }

    private static final int UPLOAD_HEAD_PORTRAIT = 3;
    private static final int SAVE_USER_SIGNATURE = 10;
    private static final int SAVE_USER_SEX = 12;
    public static final int REQUEST_CODE_PREVIEW = 200;

    /**
     * Receives the local file path of the picked image, despite the parameter name, and uploads it
     * with UPLOAD_HEAD_PORTRAIT as the reply code.
     */
    private void sendPortrait(String encode) {
        if (dialog == null) {
            dialog = new LoadingMoreDialog2(this, R.style.dialog);
        }
        dialog.setTitle("正在上传中~");
        dialog.show();
        //上传图片
        TakePhoto.send(handler, encode, UPLOAD_HEAD_PORTRAIT);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the name from storage because it is edited in ModifyUserNameActivity, and
        // returning from there resumes this activity.
        tv_user_name.setText(SettingUtil.getUserInfo(this).getUserName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying picked items are handled; any other result code, such as a cancel,
        // is ignored. The request code then tells a background pick from an avatar pick.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == BG_CHOOCE_PHOTO) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                // A missing or empty list returns before any dialog is shown, so nothing is left
                // spinning.
                if (images == null || images.isEmpty()) {
                    return;
                }
                dialog = new LoadingMoreDialog2(this, R.style.dialog);
                dialog.setTitle("正在上传中~");
                dialog.show();
                LogUtil.e("准备上传");
                try {
                    // Only the first picked image is used.
                    ImageItem imageItem = images.get(0);
                    String encode = imageItem.path;
                    JsonStore jsonStore = new JsonStore();
                    jsonStore.putPojo("token", SettingUtil.getUserInfo(this).getUserToken());
                    jsonStore.putPojo("currentTime", System.currentTimeMillis());

                    // SAVE_USER_BG_IMAGE sends the reply to saveUserBgImage with isSaveBgImage
                    // true.
                    ChoocePhoto.sendBgImage(jsonStore.toJson(), handler, "https://backend.example/api/app/v1/user/saveUserBgImage", SAVE_USER_BG_IMAGE, encode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (data!=null&& requestCode==REQUEST_CODE_PREVIEW) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images == null || images.isEmpty()) {
                    return;
                }
                sendPortrait(images.get(0).path);
            }
        }

    }


    /**
     * Parses both background replies. isSaveBgImage picks the success toast and whether cached
     * files are deleted. An absent path is stored as "", the same empty value revertUserBgImage
     * treats as the default background.
     */
    private void saveUserBgImage(String result, boolean isSaveBgImage) {
        if (dialog != null) {
            dialog.dismiss();
        }
        JsonStore jsonStore = new JsonStore(result);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            String path;
            if (jsonStore.getPojoValue("path") == null) {
                path = "";
            } else {
                path = jsonStore.getPojoValue("path").toString();
            }
            LogUtil.e("path:", path);
            SettingUtil.saveUserInfoByOne("bgImage", path, UserInformationCenterActivity.this);
            // This activity's handleEvent ignores type 2.
            SettingUtil.postUpdateInfoEvent(2, false);
            if (isSaveBgImage) {
                ToastUtil.show(this, "背景图片上传成功！");
            } else {
                ToastUtil.showToast("已恢复为默认背景图!");
            }
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            ToastUtil.show(this, R.string.user_permission_error);
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(ll_change_bg);
        } else {
            ToastUtil.show(this, jsonStore.getRtNote());
        }
        // Only uploads clear the photo caches, because a revert sends no file.
        if (isSaveBgImage) {
            TakePhoto.deleteCacheImg();
            ChoocePhoto.deleteCacheImg();
        }
    }

    /**
     * Reverts by calling the same endpoint with a null file, with REVERT_USER_BG_IMAGE as the
     * reply code, so saveUserBgImage runs with false.
     */
    private void sendBgImage() {
        dialog = new LoadingMoreDialog2(this, R.style.dialog);
        dialog.setTitle("正在处理中~");
        dialog.show();
        try {

            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", System.currentTimeMillis());
            HttpUtil.sendFileEncode(jsonStore.toJson(), "https://backend.example/api/app/v1/user/saveUserBgImage", null, handler, REVERT_USER_BG_IMAGE, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lambda's dialog parameter is the confirmation dialog and hides the loading-dialog field
     * inside the lambda. An empty stored background counts as already default, so it shows a toast
     * and sends nothing.
     */
    private void revertUserBgImage() {
        GeneralUtils.showToastDialog(this, "操作提示",
                "确认恢复为默认背景图？",
                "取消", "确认",
                (dialog, which) -> {
                    dialog.dismiss();
                    if (TextUtils.isEmpty(SettingUtil.getUserInfo(MyApplication.getAppContext()).getBgImage())) {
                        ToastUtil.showToast("当前使用的已是默认背景!");
                        return;
                    }
                    sendBgImage();

                });
    }

    /**
     * Types 0 and 4 reload the head picture and pendant from stored info right away. Type 5,
     * posted after an avatar upload, waits 500 ms and then reloads only the head picture, skipping
     * it when the stored value is empty. Other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(UpdateUserInfoEvent event) {
        if (event.getEventType() == 0 || event.getEventType() == 4) {
            UserInfo userInfo = SettingUtil.getUserInfo(this);
            GlobalUtil.imageLoad(ppv_head.getIvHeadPic(), "https://images.example" + userInfo.getHeadPicture());
            ppv_head.loadPortraitPendantImg(userInfo.getFaceSurround());
        } else if (event.getEventType() == 5) {
            ThreadUtils.runOnUiThreadDelayed(() -> {
                String headPicture = SettingUtil.getHeadPicture();
                if (!TextUtils.isEmpty(headPicture)) {
                    GlobalUtil.imageLoad(ppv_head.getIvHeadPic(), "https://images.example" + headPicture);
                }
            }, 500L);

        }
    }

}

/*
 * Shows the signed-in user's profile and lets them edit sex, signature, head picture and
 * background, and opens other screens for the name and pendant. onClick routes each row tap to a
 * popup, a picker or another activity. Picker results come back through onActivityResult. Each
 * save or upload is handed to a network helper along with messageHandler and a message code.
 * handleMessage then sends the reply to a result handler, which parses an ApiResponse, updates the
 * views and stored settings, and posts an UpdateUserInfoEvent. newSignature, newSex and
 * loadingMoreDialog carry state from the request to its reply.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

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

import com.blankj.utilcode.util.i0_2;
import com.joooonho.SelectableRoundedImageView;
import com.lzy.imagepicker.bean.ImageItem;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.ActionRequests;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.UpdateUserInfoEvent;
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

import callback.PageAnnotation;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import network.ApiResponse;

/**
 * @Description: 个人信息
 */

@PageAnnotation
public class UserInformationCenterActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    private PortraitPendantImageView portraitPendantView;
    private LinearLayout          changeHeadPicLayout;
    private LinearLayout changeHeadPendantLayout;
    private LinearLayout changeBgLayout;
    private TextView     userNameView;
    private LinearLayout usernameLayout;
    private TextView     sexView;
    private LinearLayout sexLayout;
    private TextView     signatureView;
    private LinearLayout signatureLayout;
    private TextView     serviceView;
    /**
     * Snapshot from SettingUtil taken in initView. Later reads mostly call SettingUtil.getUserInfo
     * again rather than use this field.
     */
    private UserInfo             userInfo;
    /**
     * Holds the signature sent by saveSignature until code 10 arrives, so the success branch can
     * show and store exactly what was requested.
     */
    private String               newSignature;
    /**
     * Holds the "0" or "1" value from saveSex until the code 12 reply. It is assigned even when no
     * request is sent.
     */
    private String               newSex;
    /**
     * Shared by background upload, background reset and head upload. A result handler dismisses it
     * only if it is non-null, so the sex and signature paths, which never show it, are unaffected.
     */
    private LoadingMoreDialog2 loadingMoreDialog;

    // Dispatches the results of the network requests by message code
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message codes are the integers passed to ChoocePhoto, TakePhoto and HttpUtil in
            // this class: 3 head upload, 4 background upload, 10 signature, 12 sex, 14 background
            // reset.
            switch (msg.what) {
                // Code 0 shows a network-error toast and hides any loading dialog. No request in
                // this class passes 0 as its own code.
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    if (loadingMoreDialog != null) {
                        loadingMoreDialog.dismiss();
                    }
                    break;
                case 3:
                    handleHeadUploadResult(msg.obj.toString());
                    break;
                // Codes 4 and 14 share one handler. The flag picks the success toast and decides
                // whether cached photo files are deleted.
                case 4:
                    handleBgUploadResult(msg.obj.toString(), true);
                    break;
                case 10:
                    handleSignatureSaveResult(msg.obj.toString());
                    break;
                case 12:
                    handleSexSaveResult(msg.obj.toString());
                    break;
                case 14:
                    handleBgUploadResult(msg.obj.toString(), false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Must run after setContentView, because every findViewById here depends on the inflated
     * activity layout.
     */
    private void initView() {
        portraitPendantView = findViewById(R.id.ppv_head);
        SelectableRoundedImageView iv_userpic = findViewById(R.id.iv_user_pic);

        changeHeadPicLayout = findViewById(R.id.ll_change_head_pic);
        changeHeadPendantLayout = findViewById(R.id.ll_change_head_pendant);
        changeBgLayout = findViewById(R.id.ll_change_bg);

        userNameView = findViewById(R.id.tv_user_name);
        usernameLayout = findViewById(R.id.ll_username);
        sexView = findViewById(R.id.tv_user_sex);
        sexLayout = findViewById(R.id.ll_user_sex);
        serviceView = findViewById(R.id.tv_service);
        signatureView = findViewById(R.id.tv_user_sign);
        signatureLayout = findViewById(R.id.ll_sign);

        // This is read once at creation. The signature and sex shown here are refreshed only by
        // this activity's own save handlers, and the name is reloaded on resume.
        userInfo = SettingUtil.getUserInfo(this);

        userNameView.setText(userInfo.getUserName());
        showSignature(userInfo.getSignature());
        // Only the string "0" shows 男. Any other value, including null, shows 女, which matches
        // showSexPopup sending "0" for 男 and "1" for 女.
        sexView.setText("0".equals(userInfo.getSex()) ? "男" : "女");

        // The head and pendant come from the stored profile. The pendant can later change through
        // handleEvent.
        portraitPendantView.loadAllImagesNoScheme(userInfo.getHeadPicture(), null, userInfo.getFaceSurround());
    }

    /**
     * A null context makes this return without starting anything.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, UserInformationCenterActivity.class);
        context.startActivity(intent);
    }

    /**
     * Every clickable row and the head view report to this activity's onClick, which tells them
     * apart by view id.
     */
    private void setListener() {
        changeBgLayout.setOnClickListener(this);
        changeHeadPicLayout.setOnClickListener(this);
        changeHeadPendantLayout.setOnClickListener(this);
        signatureLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        signatureLayout.setOnClickListener(this);
        usernameLayout.setOnClickListener(this);
        portraitPendantView.setOnClickListener(this);
        findViewById(R.id.ll_change_head_pendant).setOnClickListener(this);
        findViewById(R.id.ll_service).setOnClickListener(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(UpdateUserInfoEvent event) {
        // Types 0 and 4 re-read settings and reload both the head image and the pendant. Type 5
        // reloads only the head. Any other type, such as the 2 posted after a background change,
        // is ignored here.
        if (event.getEventType() == 0 || event.getEventType() == 4) {
            UserInfo userInfo = SettingUtil.getUserInfo(this);
            GlobalUtil.imageLoad(portraitPendantView.getIvHeadPic(), "https://images.example" + userInfo.getHeadPicture());
            portraitPendantView.loadPortraitPendantImg(userInfo.getFaceSurround());
        } else if (event.getEventType() == 5) {
            // This activity posts type 5 itself after a successful head upload. It is handled by
            // passing loadSavedHeadPicture and 500L to i0_2.f.
            i0_2.f(() -> loadSavedHeadPicture(), 500L);
        }
    }

    /**
     * Opens a bottom popup with an input field. The confirm button is enabled only while the field
     * has text, and the screen is dimmed to alpha 0.7 until the popup is dismissed.
     */
    @SuppressLint("WrongConstant")
    public void showSignatureEditor() {
        final View root = View.inflate(this, R.layout.popup_edt_sign, null);
        final PopupWindow popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final TextView confirmView = root.findViewById(R.id.tv_confirm);
        final EditText editText = root.findViewById(R.id.et);
        editText.setFocusable(true);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field disables and deselects the confirm button, so a blank signature
                // normally cannot be confirmed.
                if (s.length() == 0) {
                    confirmView.setSelected(false);
                    confirmView.setEnabled(false);
                } else {
                    confirmView.setSelected(true);
                    confirmView.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first fires the dismiss listener, which restores alpha 1 whether or
                // not a save follows.
                popupWindow.dismiss();
                String signature = editText.getText().toString();
                // Second check in case the click arrives with empty text. In that case a toast is
                // shown and no request is sent.
                if (!TextUtils.isEmpty(signature)) {
                    saveSignature(signature);
                } else {
                    ToastUtil.show(UserInformationCenterActivity.this, "写点什么吧~");
                }
            }
        });

        // Pre-fills the field from fresh settings rather than the userInfo field, so a signature
        // saved earlier in this session shows up. The cursor is then moved to the end of the text.
        String old_signature = SettingUtil.getUserInfo(this).getSignature();
        if (!TextUtils.isEmpty(old_signature)) {
            editText.setText(old_signature);
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            GeneralUtils.setSelectionToEnd(editText);
        }

        popupWindow.setFocusable(true);
        // A background drawable is set along with outside-touchable, the usual requirement for a
        // PopupWindow to close on outside taps.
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
        popupWindow.showAtLocation(signatureView, Gravity.BOTTOM, 0, 0);
        // Dim after showing. The dismiss listener set above undoes this by going back to 1f.
        PopUpWindowUtil.setBackgroundAlpha(UserInformationCenterActivity.this, 0.7f);
        // 显示键盘
        ((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(1000, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Only resultCode 1004 is acted on. Request code 5 comes from openAlbumForBg and 200 from the
     * head-picker calls. Only the first selected image is used, and null data or an empty list
     * does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1004) {
            if (data != null && requestCode == 5) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null && !images.isEmpty()) {
                    // A fresh dialog replaces the field, so a later handler dismisses this
                    // instance.
                    loadingMoreDialog = new LoadingMoreDialog2(this, R.style.dialog);
                    loadingMoreDialog.setTitle("正在上传中~");
                    loadingMoreDialog.show();
                    LogUtil.e("准备上传");

                    try {
                        String path = images.get(0).path;
                        ApiResponse rps = new ApiResponse();
                        rps.put("token", SettingUtil.getUserInfo(this).getUserToken());
                        rps.put("currentTime", System.currentTimeMillis());
                        // The reply arrives in messageHandler as code 4 and ends in
                        // handleBgUploadResult with isUpload true. An exception here is only
                        // printed, which leaves the dialog showing.
                        ChoocePhoto.sendBgImage(rps.buildParams(), messageHandler, "https://backend.example/api/app/v1/user/saveUserBgImage", 4, path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (data != null && requestCode == 200) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null && !images.isEmpty()) {
                    // Hands off to uploadHeadImage, whose reply comes back as code 3.
                    uploadHeadImage(images.get(0).path);
                }
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_change_bg:
                // The first option opens the album for the background. The second asks whether to
                // restore the default.
                GeneralUtils.showTwoSelectPopup(this, v, "手机相册", "恢复默认背景",
                        param -> openAlbumForBg(param), param -> onRestoreBgClick(param));
                break;
            case R.id.ll_change_head_pic:
                // Request code 200 must match the head branch in onActivityResult.
                ActionRequests.pickHeadImage(this, 200);
                break;
            case R.id.ll_change_head_pendant:
                PortraitPendantShopActivity.launch(this);
                break;
            case R.id.ll_sign:
                showSignatureEditor();
                break;
            case R.id.ll_user_sex:
                showSexPopup(v);
                break;
            case R.id.ll_username:
                startActivity(ModifyUserNameActivity.launch(this));
                break;
            // Tapping the head shows it enlarged, using the stored head path. That popup's click
            // listener opens the same head picker as the change-head row.
            case R.id.ppv_head:
                LookMyBigPicPopupWind lookMyBigPicPopupWind =
                        new LookMyBigPicPopupWind(this, "https://images.example" + SettingUtil.getHeadPicture());
                lookMyBigPicPopupWind.setClickListener(param -> openHeadImagePicker(param));
                lookMyBigPicPopupWind.showAtLocation(v, Gravity.CENTER, 0, 0);
                break;
            case R.id.ll_service:
                // Copies whatever text serviceView currently shows.
                copyTextToClipboard(serviceView);
                ToastUtil.showToast("内容已复制到剪贴板~");
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: the layout must exist before initView, and the fields initView fills must
     * exist before setListener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_information_center);
        initView();
        setListener();
    }

    /**
     * Refreshes only the name from settings on every resume, so a name changed in
     * ModifyUserNameActivity shows on return. Other fields are not re-read here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        userNameView.setText(SettingUtil.getUserInfo(this).getUserName());
    }

    /**
     * The cast assumes the view passed in is a TextView. The only caller passes serviceView.
     */
    private void copyTextToClipboard(View v) {
        TextView tv = (TextView) v;
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setText(tv.getText().toString());
    }

    /**
     * Code 3 handler. It compares against the literal "0000" rather than ApiResponse.SUCCESS. On
     * success it stores the new path under "portrait", shows it, updates the profile through
     * LoginUtil and posts event 5.
     */
    private void handleHeadUploadResult(String message) {
        if (loadingMoreDialog != null) {
            loadingMoreDialog.dismiss();
        }

        ApiResponse res = new ApiResponse(message);
        if ("0000".equals(res.getCode())) {
            // A missing headPortrait gives "", so the image URL becomes the bare host prefix.
            String portrait = res.getString("headPortrait", "");
            SettingUtil.putParam("portrait", portrait);
            GlobalUtil.imageLoad(portraitPendantView.getIvHeadPic(), "https://images.example" + portrait);
            LoginUtil.modifySelfProfile(null, "https://images.example" + portrait, null);
            ToastUtil.show(this, "头像图片上传成功！");
            SettingUtil.postUpdateInfoEvent(5, true);
        } else {
            ToastUtil.show(this, res.getMessage());
        }
        // Cached photo files are deleted on success and failure alike.
        TakePhoto.deleteCacheImg();
        ChoocePhoto.deleteCacheImg();
    }

    /**
     * An empty stored path leaves the current image as it is instead of loading the bare host
     * prefix.
     */
    private void loadSavedHeadPicture() {
        String HeadPicture = SettingUtil.getHeadPicture();
        if (!TextUtils.isEmpty(HeadPicture)) {
            GlobalUtil.imageLoad(portraitPendantView.getIvHeadPic(), "https://images.example" + HeadPicture);
        }
    }

    /**
     * The popup argument is ignored. Request code 5 routes the result to the background branch of
     * onActivityResult.
     */
    private void openAlbumForBg(String param) {
        ChoocePhoto.chooceImg(this, 5);

    }

    private void onRestoreBgClick(String param) {
        showRestoreDefaultBgDialog();
    }

    /**
     * The type argument is ignored. This uses the same code 200 as the change-head row.
     */
    private void openHeadImagePicker(int type) {
        ActionRequests.pickHeadImage(this, 200);
    }

    /**
     * Only the confirm button leads on to resetBackgroundImage.
     */
    private void showRestoreDefaultBgDialog() {
        GeneralUtils.showToastDialog(this, "操作提示", "确认恢复为默认背景图？", "取消", "确认",
                (dialog, which) -> {
                    dialog.dismiss();
                    // An empty stored bgImage counts as the default already, so no request is
                    // sent.
                    if (TextUtils.isEmpty(SettingUtil.getUserInfo(MyApplication.getContext()).getBgImage())) {
                        ToastUtil.showToast("当前使用的已是默认背景!");
                        return;
                    }
                    resetBackgroundImage();
                });
    }

    /**
     * Example: code 4 arrives with path "x". bgImage becomes "x", event 2 is posted, the upload
     * toast is shown and the cache is cleared. Code 14 with no path stores "" and shows the
     * restored toast, with no cache cleanup.
     */
    private void handleBgUploadResult(String message, boolean isUpload) {
        if (loadingMoreDialog != null) {
            loadingMoreDialog.dismiss();
        }

        ApiResponse res = new ApiResponse(message);

        if (ApiResponse.SUCCESS.equals(res.getCode())) {
            String path = res.get("path") == null ? "" : res.get("path").toString();
            LogUtil.e("path:", path);
            SettingUtil.saveUserInfoByOne("bgImage", path, this);
            SettingUtil.postUpdateInfoEvent(2, false);
            if (isUpload) {
                ToastUtil.show(this, "背景图片上传成功！");
            } else {
                ToastUtil.showToast("已恢复为默认背景图!");
            }
        } else if (ApiResponse.PERMISSION_ERROR.equals(res.getCode())) {
            ToastUtil.show(this, R.string.user_permission_error);
            new LoginPopupWindow(this).show(changeBgLayout);
        } else {
            ToastUtil.show(this, res.getMessage());
        }

        // Only uploads create cached photo files. A reset sends none, so it skips cleanup.
        if (isUpload) {
            TakePhoto.deleteCacheImg();
            ChoocePhoto.deleteCacheImg();
        }
    }

    /**
     * Posts the token and time, with no file, to the same endpoint the upload uses. The reply
     * comes back as code 14.
     */
    private void resetBackgroundImage() {
        loadingMoreDialog = new LoadingMoreDialog2(UserInformationCenterActivity.this, R.style.dialog);
        loadingMoreDialog.setTitle("正在处理中~");
        loadingMoreDialog.show();

        try {
            ApiResponse rps = new ApiResponse();
            rps.put("token", SettingUtil.getUserToken());
            rps.put("currentTime", System.currentTimeMillis());
            HttpUtil.sendFileEncode(rps.buildParams(),
                    "https://backend.example/api/app/v1/user/saveUserBgImage", null, messageHandler, 14, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * newSignature is set before sending so the code 10 handler can apply it. No loading dialog is
     * shown for this request.
     */
    private void saveSignature(String sign) {
        try {
            newSignature = sign;

            ApiResponse rps = new ApiResponse();
            rps.put("token", SettingUtil.getUserToken());
            rps.put("signature", sign);
            rps.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(rps.buildParams(),
                    "https://backend.example/api/app/v1/user/saveUserSimpleInfo", messageHandler, 10, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: the stored sex is "0" and the user picks 男. Then saveSex("0") returns early with no
     * request and no toast. Picking 女 sends "1", and the reply comes back as code 12.
     */
    private void saveSex(String sex) {
        try {
            String currentSex = SettingUtil.getUserInfo(this).getSex();

            newSex = sex;
            if (TextUtils.equals(sex, currentSex)) {
                return;
            }

            ApiResponse rps = new ApiResponse();
            rps.put("token", SettingUtil.getUserToken());
            rps.put("sex", sex);
            rps.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(rps.buildParams(),
                    "https://backend.example/api/app/v1/user/saveUserSimpleInfo", messageHandler, 12, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses an existing dialog when there is one. Its reply arrives as code 3.
     */
    private void uploadHeadImage(String compressPath) {
        if (loadingMoreDialog == null) {
            loadingMoreDialog = new LoadingMoreDialog2(this, R.style.dialog);
        }

        loadingMoreDialog.setTitle("正在上传中~");
        loadingMoreDialog.show();
        TakePhoto.send(messageHandler, compressPath, 3);
    }



    /**
     * Code 12 handler. On success it updates the view, the stored sex and posts event 0 from
     * newSex. Any failure leaves all three unchanged.
     */
    private void handleSexSaveResult(String message) {
        ApiResponse res = new ApiResponse(message);

        if (ApiResponse.SUCCESS.equals(res.getCode())) {
            ToastUtil.show(this, "修改性别成功~");
            sexView.setText(newSex.equals("0") ? "男" : "女");
            SettingUtil.saveSex(newSex, this);
            SettingUtil.postUpdateInfoEvent(0, false);
        } else if (ApiResponse.PERMISSION_ERROR.equals(res.getCode())) {
            ToastUtil.show(this, R.string.user_permission_error);
            new LoginPopupWindow(this).show(changeBgLayout);
        } else {
            ToastUtil.show(this, "修改性别失败~");
        }
    }

    /**
     * Code 10 handler. Success pushes newSignature to the view, to settings and, through
     * LoginUtil, to the profile, then posts event 0.
     */
    private void handleSignatureSaveResult(String message) {
        ApiResponse res = new ApiResponse(message);
        if (ApiResponse.SUCCESS.equals(res.getCode())) {
            ToastUtil.show(this, "修改个性签名成功~");
            showSignature(newSignature);
            SettingUtil.saveSignature(newSignature, this);
            LoginUtil.modifySelfProfile(null, null, newSignature);
            SettingUtil.postUpdateInfoEvent(0, false);
        } else if (ApiResponse.PERMISSION_ERROR.equals(res.getCode())) {
            ToastUtil.show(this, R.string.user_permission_error);
            new LoginPopupWindow(this).show(changeBgLayout);
        } else {
            ToastUtil.show(this, "修改个性签名失败~");
        }
    }

    /**
     * A null or empty signature shows the gray placeholder text instead.
     */
    private void showSignature(String signature) {
        if (TextUtils.isEmpty(signature)) {
            signatureView.setText("未设置个性签名");
            signatureView.setTextColor(GeneralUtils.getColors(R.color.gray_9294A0));
        } else {
            signatureView.setText(signature);
            signatureView.setTextColor(GeneralUtils.getColors(R.color.black_000832));
        }
    }

    /**
     * The first option maps to "0" (男) and the second to "1" (女), matching how initView and
     * handleSexSaveResult decode the value.
     */
    private void showSexPopup(View v) {
        GeneralUtils.showTwoSelectPopup(UserInformationCenterActivity.this, v, "男", "女",
                param -> saveSex("0"), param -> saveSex("1"));

    }



}

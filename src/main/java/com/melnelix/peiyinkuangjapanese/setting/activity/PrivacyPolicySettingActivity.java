/*
 * Shows whether the app holds each runtime permission and sends the user to a system screen to
 * change them. initView collects the permission rows, sets their titles and click handling, and
 * builds the privacy-policy link text; updateItemTips then reads the current grants and labels
 * each row, and runs again in onResume so a change made in system settings shows on return. Any
 * row tap starts the same chain of attempts at vendor permission editors, each falling back to the
 * next when its activity cannot be started and ending at the standard app details screen.
 */
package com.melnelix.peiyinkuangjapanese.setting.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.SpanUtils;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.Html5Activity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.NoRefCopySpan;
import com.melnelix.peiyinkuangjapanese.view.customView.CustomPrivacyPolicyItemView;

import permission.PermissionStatusHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限管理界面
 */
public class PrivacyPolicySettingActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private CustomPrivacyPolicyItemView locationItem;
    private CustomPrivacyPolicyItemView cameraItem;
    private CustomPrivacyPolicyItemView microphoneItem;
    private CustomPrivacyPolicyItemView phoneItem;

    /**
     * Used only below API 33, where storage is a single permission.
     */
    private CustomPrivacyPolicyItemView memoryItem;

    /**
     * These three rows are used only on API 33 and later, where image, video and audio access are
     * separate permissions.
     */
    private CustomPrivacyPolicyItemView imageStorageItem;
    private CustomPrivacyPolicyItemView videoStorageItem;
    private CustomPrivacyPolicyItemView audioStorageItem;

    /**
     * 更新权限项tips
     */
    private void updateItemTips() {
        if (locationItem == null) return;//说明控件还没初始化完成，则不处理
        // Each row shows "已开启" when the permission is granted and "去设置" otherwise.
        boolean hasLocation = PermissionStatusHelper.hasLocationPermission(this);
        boolean hasCamera = PermissionStatusHelper.hasCameraPermission(this);
        boolean hasMicrophone = PermissionStatusHelper.hasMicrophonePermission(this);
        boolean hasPhone = PermissionStatusHelper.hasPhonePermission(this);
        locationItem.setTips(hasLocation ? "已开启" : "去设置");
        cameraItem.setTips(hasCamera ? "已开启" : "去设置");
        microphoneItem.setTips(hasMicrophone ? "已开启" : "去设置");
        phoneItem.setTips(hasPhone ? "已开启" : "去设置");
        PermissionStatusHelper.hasStoragePermission(this);
        // On API 33 and later the three media rows are labelled and their container shown while
        // the single storage row's container is hidden; on older versions it is the reverse, so
        // only one of the two layouts is visible at a time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean hasImage = PermissionStatusHelper.hasImagePermission(this);
            boolean hasVideo = PermissionStatusHelper.hasVideoPermission(this);
            boolean hasAudio = PermissionStatusHelper.hasAudioPermission(this);
            imageStorageItem.setTips(hasImage ? "已开启" : "去设置");
            videoStorageItem.setTips(hasVideo ? "已开启" : "去设置");
            audioStorageItem.setTips(hasAudio ? "已开启" : "去设置");
            findViewById(R.id.ll_new_storage).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_old_memory).setVisibility(View.GONE);
        } else {
            boolean hasMemory = PermissionStatusHelper.hasStoragePermission(this);
            memoryItem.setTips(hasMemory ? "已开启" : "去设置");
            findViewById(R.id.ll_new_storage).setVisibility(View.GONE);
            findViewById(R.id.ll_old_memory).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the platform's app details screen for this package via a "package:" URI; this is the
     * last step of the fallback chain and nothing catches a failure here.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Second step of the chain: starts a vendor permission manager by explicit component and moves
     * on to the third step if starting it throws.
     */
    private void openHuaweiManager() {
        try {
            Intent intent = new Intent();
            //设置打开新的activity必要的标志
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //启动位于另一个包中的组件Activity的正确方法
            intent.setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.permissionmanager.ui.MainActivity"));
            PrivacyPolicySettingActivity.this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            openMeizuManager();
        }
    }


    /**
     * Third step: an implicit vendor action carrying this package name; any exception falls back
     * to the standard app details screen.
     */
    private void openMeizuManager() {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("packageName", getPackageName());
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            openAppSettings();
        }
    }


    /**
     * First step of the chain, reached from every row tap: opens a vendor permission editor for
     * this package and falls back to the second step on any exception.
     */
    private void openXiaomiManager() {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity"));
        intent.putExtra("extra_pkgname", getPackageName());
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            openHuaweiManager();
        }
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, PrivacyPolicySettingActivity.class);
        context.startActivity(starter);
    }

    public void refreshPermissionStatus() {
        updateItemTips();
    }

    public void initView() {
        locationItem = findViewById(R.id.cpv_location_information);
        cameraItem = findViewById(R.id.cpv_camera);
        microphoneItem = findViewById(R.id.cpv_microphone);

        memoryItem = findViewById(R.id.cpv_memory);

        imageStorageItem = findViewById(R.id.cpv_image_storage);
        videoStorageItem = findViewById(R.id.cpv_video_storage);
        audioStorageItem = findViewById(R.id.cpv_audio_storage);

        phoneItem = findViewById(R.id.cpv_phone);
        List<CustomPrivacyPolicyItemView> list = new ArrayList<>();//汇总，方便处理
        list.add(locationItem);
        list.add(cameraItem);
        list.add(microphoneItem);
        list.add(memoryItem);
        list.add(imageStorageItem);
        list.add(videoStorageItem);
        list.add(audioStorageItem);
        list.add(phoneItem);
        String name = GeneralUtils.getString(R.string.app_name);
        String s = "允许" + name + "使用";
        // Every row, location and phone included, gets the common "允许<app name>使用" prefix and this
        // activity as click listener; the two setTitle calls right after replace the titles of the
        // location and phone rows.
        for (CustomPrivacyPolicyItemView item : list) {
            item.appendTitle(s);
            item.setOnClickListener(this);
        }
        locationItem.setTitle("允许" + name + "访问位置信息");
        phoneItem.setTitle("允许" + name + "访问电话信息");
        TextView privacyDetail = findViewById(R.id.tv_privacy_detail);
        // LinkMovementMethod is needed for the clickable span in this TextView to receive taps.
        privacyDetail.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder s1 = new SpanUtils().a("《隐私政策》").g(MyApplication.getInstance().getResources().getColor(R.color.blue_006fff))
                .e(new NoRefCopySpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        Html5Activity.open(PrivacyPolicySettingActivity.this,
                                GeneralUtils.getString(R.string.privacyProtocol), "《隐私政策》");
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);
                    }
                }).d();
        // The final text is the lead-in, the app name, the clickable policy link and the closing
        // sentence, in that order.
        SpannableStringBuilder builder = new SpannableStringBuilder("您可以通过查看完整的");
        builder.append(name);
        builder.append(s1);
        builder.append("来了解更详细的隐私政策信息。");
        privacyDetail.setText(builder);
    }

    @Override
    public void onClick(View v) {
        // All eight row ids lead to the same chain, so no row opens a page specific to its own
        // permission.
        switch (v.getId()) {
            case R.id.cpv_location_information:
            case R.id.cpv_camera:
            case R.id.cpv_microphone:
            case R.id.cpv_memory:
            case R.id.cpv_image_storage:
            case R.id.cpv_video_storage:
            case R.id.cpv_audio_storage:
            case R.id.cpv_phone:
                openXiaomiManager();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy_setting);
        initView();
        // onResume also runs after onCreate, so the tips are computed twice on first launch; the
        // onResume call is the one that picks up changes made in system settings.
        refreshPermissionStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateItemTips();
    }
}

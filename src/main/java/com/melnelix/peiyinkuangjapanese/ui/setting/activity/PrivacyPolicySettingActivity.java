/*
 * Shows a settings screen that lists the app's permissions, with each row tagged as granted or
 * not, plus a sentence linking to the privacy policy page. onCreate inflates the layout, and
 * initView binds the eight rows and builds the link text. checkPermission then fills each row's
 * status, and onResume calls it again so the tags refresh when the user comes back from system
 * settings. Tapping any row runs a chain of vendor permission editors, where each failed launch
 * falls through to the next and the chain ends at the standard app-details screen. On API 33 and
 * above, three per-media storage rows replace the single storage row.
 */
package com.melnelix.peiyinkuangjapanese.ui.setting.activity;

import storage.PermissionChecker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.SpanUtils;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.ui.welcome.activity.AdvDetailHtml5Activity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.NoRefCopySpan;
import com.melnelix.peiyinkuangjapanese.view.customView.CustomPrivacyPolicyItemView;

import java.util.ArrayList;
import java.util.List;

public class PrivacyPolicySettingActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * These rows are bound in initView. Storage is split across several rows so checkPermission
     * can show either the single legacy row (cpv_memory) or the three per-media rows, depending on
     * API level.
     */
    private CustomPrivacyPolicyItemView cpv_location_information;
    private CustomPrivacyPolicyItemView cpv_camera;
    private CustomPrivacyPolicyItemView cpv_microphone;
    private CustomPrivacyPolicyItemView cpv_memory;
    private CustomPrivacyPolicyItemView cpv_image_storage;
    private CustomPrivacyPolicyItemView cpv_video_storage;
    private CustomPrivacyPolicyItemView cpv_audio_storage;
    private CustomPrivacyPolicyItemView cpv_phone;

    /**
     * Sets each row's tip to the granted text or the go-to-settings text, based on
     * PermissionChecker. It is called from onCreate (through start) and from every onResume, so on
     * first launch it runs twice.
     */
    private void checkPermission() {
        // Guards against a call before initView has bound the rows. Only the first field is tested
        // because initView assigns all eight together.
        if (cpv_location_information == null) {
            return;
        }
        boolean hasLocationPermission = PermissionChecker.hasLocationPermission(this);
        boolean hasCameraPermission = PermissionChecker.hasCameraPermission(this);
        boolean hasMicrophonePermission = PermissionChecker.hasMicrophonePermission(this);
        boolean hasPhonePermission = PermissionChecker.hasPhonePermission(this);
        cpv_location_information.setTips(hasLocationPermission ? "已开启" : "去设置");
        cpv_camera.setTips(hasCameraPermission ? "已开启" : "去设置");
        cpv_microphone.setTips(hasMicrophonePermission ? "已开启" : "去设置");
        cpv_phone.setTips(hasPhonePermission ? "已开启" : "去设置");
        PermissionChecker.hasMemoryPermission(this);
        // At API 33 or higher, the three media rows are filled and their container is shown while
        // the legacy storage container is hidden. Below 33 the reverse happens, so exactly one
        // storage section is visible.
        if (Build.VERSION.SDK_INT >= 33) {
            boolean hasImagePermission = PermissionChecker.hasImagePermission(this);
            boolean hasVideoPermission = PermissionChecker.hasVideoPermission(this);
            boolean hasAudioPermission = PermissionChecker.hasAudioPermission(this);
            cpv_image_storage.setTips(hasImagePermission ? "已开启" : "去设置");
            cpv_video_storage.setTips(hasVideoPermission ? "已开启" : "去设置");
            cpv_audio_storage.setTips(hasAudioPermission ? "已开启" : "去设置");
            findViewById(R.id.ll_new_storage).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_old_memory).setVisibility(View.GONE);
        } else {
            boolean hasMemoryPermission = PermissionChecker.hasMemoryPermission(this);
            cpv_memory.setTips(hasMemoryPermission ? "已开启" : "去设置");
            findViewById(R.id.ll_new_storage).setVisibility(View.GONE);
            findViewById(R.id.ll_old_memory).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Last step of the permission chain: opens the system app-details screen for this package,
     * addressed by a package: URI built from getPackageName. Unlike the earlier steps, it catches
     * nothing itself.
     */
    private void getAppDetailSettingIntent() {
        Intent localIntent = new Intent();
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(localIntent);
    }

    /**
     * Second step of the chain, reached only when gotoMiuiPermission's launch throws. It targets
     * an explicit component, and on any exception it moves on to gotoMeizuPermission.
     */
    private void gotoHuaweiPermission() {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            intent.setComponent(comp);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            gotoMeizuPermission();
        }
    }

    /**
     * Third step: an implicit action that carries this package name as an extra. If startActivity
     * throws, for example ActivityNotFoundException when nothing handles the action, it falls back
     * to getAppDetailSettingIntent.
     */
    private void gotoMeizuPermission() {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("packageName", getPackageName());
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            getAppDetailSettingIntent();
        }
    }

    /**
     * Entry point of the chain for every row click. The order is fixed: this screen, then
     * gotoHuaweiPermission, then gotoMeizuPermission, then the app-details screen. Each step is
     * reached only if the previous startActivity threw.
     */
    private void gotoMiuiPermission() {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        ComponentName componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.setComponent(componentName);
        intent.putExtra("extra_pkgname", getPackageName());
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            gotoHuaweiPermission();
        }
    }

    /**
     * Must run after setContentView, since it looks up every row and the detail TextView by id.
     */
    public void initView() {
        cpv_location_information = findViewById(R.id.cpv_location_information);
        cpv_camera = findViewById(R.id.cpv_camera);
        cpv_microphone = findViewById(R.id.cpv_microphone);
        cpv_memory = findViewById(R.id.cpv_memory);
        cpv_image_storage = findViewById(R.id.cpv_image_storage);
        cpv_video_storage = findViewById(R.id.cpv_video_storage);
        cpv_audio_storage = findViewById(R.id.cpv_audio_storage);
        cpv_phone = findViewById(R.id.cpv_phone);
        List<CustomPrivacyPolicyItemView> list = new ArrayList<>();
        list.add(cpv_location_information);
        list.add(cpv_camera);
        list.add(cpv_microphone);
        list.add(cpv_memory);
        list.add(cpv_image_storage);
        list.add(cpv_video_storage);
        list.add(cpv_audio_storage);
        list.add(cpv_phone);
        String appName = GeneralUtils.getString(R.string.app_name);
        String appendTitle = "允许" + appName + "使用";
        // Every row gets the same title prefix and uses this activity as its click listener, so
        // onClick tells rows apart by view id.
        for (CustomPrivacyPolicyItemView view : list) {
            view.appendTitle(appendTitle);
            view.setOnClickListener(this);
        }
        // The location and phone rows get their own titles, set after the loop has appended the
        // shared prefix.
        cpv_location_information.setTitle("允许" + appName + "访问位置信息");
        cpv_phone.setTitle("允许" + appName + "访问电话信息");
        TextView tvDetail = findViewById(R.id.tv_privacy_detail);
        // Without LinkMovementMethod the clickable span would still be drawn, but taps on it would
        // never reach onClick.
        tvDetail.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder builder = new SpanUtils()
                .append("《隐私政策》")
                .setForegroundColor(MyApplication.getAppContext().getResources().getColor(R.color.blue_006fff))
                .setClickSpan(new NoRefCopySpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // Opens the in-app web page, reading its URL from the privacyProtocol
                        // string resource at tap time.
                        AdvDetailHtml5Activity.start(PrivacyPolicySettingActivity.this, GeneralUtils.getString(R.string.privacyProtocol), "《隐私政策》");
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // Draws the link in the paint's link colour and drops the default
                        // ClickableSpan underline.
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);
                    }
                }).create();
        // The final text is the prefix, the app name, the clickable link, then the suffix; only
        // the link part carries the span.
        SpannableStringBuilder builder1 = new SpannableStringBuilder("您可以通过查看完整的");
        builder1.append(appName);
        builder1.append(builder);
        builder1.append("来了解更详细的隐私政策信息。");
        tvDetail.setText(builder1);
    }

    @Override
    public void onClick(View view) {
        // All eight row ids lead to the same chain. When the user returns, onResume refreshes the
        // tips with whatever was changed in settings.
        switch (view.getId()) {
            case R.id.cpv_location_information:
            case R.id.cpv_camera:
            case R.id.cpv_microphone:
            case R.id.cpv_memory:
            case R.id.cpv_image_storage:
            case R.id.cpv_video_storage:
            case R.id.cpv_audio_storage:
            case R.id.cpv_phone:
                gotoMiuiPermission();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy_setting);
        initView();
        start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkPermission();
    }

    /**
     * Instance start used by onCreate; it only runs the permission check.
     */
    public void start() {
        checkPermission();
    }

    /**
     * Launches this screen from any Context without extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PrivacyPolicySettingActivity.class);
        context.startActivity(intent);
    }
}

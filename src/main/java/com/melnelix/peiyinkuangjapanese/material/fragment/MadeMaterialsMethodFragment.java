/*
 * Offers three entry points for making material: picking a video on the phone, uploading from a
 * PC, and reading the audit instructions. The phone path starts a video picker with request code
 * 1. onActivityResult turns the returned Uri into a file path, reads the clip length with a
 * short-lived MediaPlayer, and opens the crop screen only for clips from 15 seconds to 4 minutes
 * long. Button heights and the instruction text width are set from the screen width when the view
 * is first built.
 */
package com.melnelix.peiyinkuangjapanese.material.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.material.activity.MaterialAuditInstructionsActivity;
import com.melnelix.peiyinkuangjapanese.material.activity.MaterialUploadForPCActivity;
import com.melnelix.peiyinkuangjapanese.material.activity.MaterialVideoCropActivity;
import com.melnelix.peiyinkuangjapanese.utils.ChoocePhoto;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.io.File;

public class MadeMaterialsMethodFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;

    private TextView auditInstructionsText;    //审核说明

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused, so initView and the listener setup run once per
        // fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_made_materials_method, container, false);

            initView();
        }

        return rootView;
    }

    public static MadeMaterialsMethodFragment newInstance() {
        return new MadeMaterialsMethodFragment();
    }

    private void initView() {
        auditInstructionsText = rootView.findViewById(R.id.tv_audit_instructions);
        View fromPhoneBtn = rootView.findViewById(R.id.iv_upload_from_phone);
        View fromPCBtn = rootView.findViewById(R.id.iv_upload_from_pc);
        int btnWidth = ScreenUtils.getScreenWidth();
        int padding = DensityUtil.dip2px(getContext(),28);
        // Example: on a 1080 px screen where 28 dp is 84 px, the height is (1080 - 84) * 0.37 =
        // 368.52, truncated to 368 px.
        int btnHeight = (int) ((btnWidth - padding) * 0.37f);
        LayoutUtils.setLayoutHeight(fromPhoneBtn, btnHeight);
        LayoutUtils.setLayoutHeight(fromPCBtn, btnHeight);

        // Two thirds of the screen width, for example 720 px on a 1080 px screen.
        LayoutUtils.setLayoutWidth(auditInstructionsText,(int) (ScreenUtils.getScreenWidth() * 2/3));

        fromPhoneBtn.setOnClickListener(this);
        fromPCBtn.setOnClickListener(this);
        auditInstructionsText.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            // Code 1 matches the request code passed to ChoocePhoto.chooseVideo in onClick.
            case 1:
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // An empty path means the picked item could not be resolved to a file, so
                        // the flow stops with a toast.
                        String path = ChoocePhoto.getAudioRealFilePath(getActivity(), uri);
                        LogUtil.i("视频路径:" + path);
                        if (TextUtils.isEmpty(path)) {
                            ToastUtil.showToast("视频获取失败~");
                            return;
                        }
                        File sourceFile = new File(path);
                        Uri sourUri = Uri.fromFile(sourceFile);
                        // MediaPlayer.create returns null when the file cannot be opened as media,
                        // which is handled as a failed pick.
                        MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(), sourUri);
                        if (mediaPlayer == null) {
                            ToastUtil.showToast("视频获取失败~");
                            return;
                        }
                        int duration = mediaPlayer.getDuration();
                        // The player is used only to read the duration, so it is released right
                        // away.
                        mediaPlayer.release();
                        // Limits are 240000 ms and 15000 ms; a clip of exactly 4 minutes or
                        // exactly 15 seconds passes and goes to cropping.
                        if (duration > (4 * 60 * 1000)) {
                            ToastUtil.showLongToast("素材文件最短15秒，最长不超过4分钟，此视频已超过4分钟，请重新选择!");
                        } else if (duration < (15 * 1000)) {
                            ToastUtil.showLongToast("素材文件最短15秒，最长不超过4分钟，此视频少于15秒，请重新选择!");
                        } else {
                            MaterialVideoCropActivity.start(getActivity(), path);
                        }
                    }

                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_upload_from_phone:
                // Devices below API level 21 are turned away with a toast before the picker opens.
                if (Build.VERSION.SDK_INT < 21) {
                    ToastUtil.showLongToast("很抱歉，当前设备暂不支持素材制作，感谢您的支持!");
                } else {
                    ChoocePhoto.chooseVideo(this, 1);
                }
                break;
            case R.id.iv_upload_from_pc:
                MaterialUploadForPCActivity.launch(getContext());
                break;
            case R.id.tv_audit_instructions:    //审核说明
                MaterialAuditInstructionsActivity.start(getContext());
                break;
        }
    }
}

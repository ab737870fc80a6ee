/*
 * Offers two ways to make a material: picking a video on the phone or opening the PC upload
 * screen. It also links to the audit instructions. The view is inflated once and cached, so the
 * sizing and click wiring in initView run a single time even if onCreateView is called again. The
 * phone path starts a picker with CHOOSE_VIDEO_WHAT, and the result returns through
 * onActivityResult. That method resolves the file path, reads the duration with MediaPlayer and
 * passes only videos of 15 s to 4 min on to the crop screen.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.fragment;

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
import com.melnelix.peiyinkuangjapanese.ui.material.activity.MaterialAuditInstructionsActivity;
import com.melnelix.peiyinkuangjapanese.ui.material.activity.MaterialUploadForPCActivity;
import com.melnelix.peiyinkuangjapanese.ui.material.activity.MaterialVideoCropActivity;
import com.melnelix.peiyinkuangjapanese.utils.ChoocePhoto;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.io.File;

public class MadeMaterialsMethodFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code that matches the picker result in onActivityResult to the request made in
     * onClick.
     */
    private static final int CHOOSE_VIDEO_WHAT = 0x01;

    private View rootView;
    private TextView tv_audit_instructions;

    private void initView() {
        tv_audit_instructions = rootView.findViewById(R.id.tv_audit_instructions);
        View iv_upload_from_phone = rootView.findViewById(R.id.iv_upload_from_phone);
        View iv_upload_from_pc = rootView.findViewById(R.id.iv_upload_from_pc);

        // The tile height is 37% of the screen width after 28dp is taken off. For example, 1080 -
        // 84 (28dp at 3x density) = 996, and 996 * 0.37 = 368.52, truncated to 368px.
        int itemWidth = (int) ((ScreenUtils.getScreenWidth()
                - DensityUtil.dip2px(getContext(), 28)) * 0.37f);
        LayoutUtils.setLayoutHeight(iv_upload_from_phone, itemWidth);
        LayoutUtils.setLayoutHeight(iv_upload_from_pc, itemWidth);

        // The instructions text takes two thirds of the screen width, for example 720px on a
        // 1080px screen.
        LayoutUtils.setLayoutWidth(tv_audit_instructions, (2 * ScreenUtils.getScreenWidth())/3);

        iv_upload_from_phone.setOnClickListener(this);
        iv_upload_from_pc.setOnClickListener(this);
        tv_audit_instructions.setOnClickListener(this);
    }

    public static MadeMaterialsMethodFragment newInstance(){
        return new MadeMaterialsMethodFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is compared; a null intent or a null URI ends the handling without
        // any message.
        if (requestCode == CHOOSE_VIDEO_WHAT) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    // Converts the picked content URI into a file path. A null or empty result
                    // shows the failure toast instead of opening a file.
                    String realPath = ChoocePhoto.getAudioRealFilePath(getActivity(), uri);
                    LogUtil.i("视频路径:" + realPath);
                    if (TextUtils.isEmpty(realPath)) {
                        ToastUtil.showToast("视频获取失败~");
                    } else {
                        File videoFile = new File(realPath);
                        // MediaPlayer.create returns null when the file cannot be prepared. The
                        // player is released right after its duration is read because it is used
                        // for nothing else.
                        MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(),
                                Uri.fromFile(videoFile));
                        if (mediaPlayer == null) {
                            ToastUtil.showToast("视频获取失败~");
                        } else {
                            int duration = mediaPlayer.getDuration();
                            mediaPlayer.release();
                            // 视频时长不能低于15秒,高于4分钟,
                            if (duration > 240 * 1000) {
                                ToastUtil.showLongToast("素材文件最短15秒，最长不超过4分钟，此视频已超过4分钟，请重新选择!");
                            } else if (duration < 15 * 1000) {
                                ToastUtil.showLongToast("素材文件最短15秒，最长不超过4分钟，此视频少于15秒，请重新选择!");
                            } else {
                                MaterialVideoCropActivity.start(getActivity(), realPath);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_upload_from_pc:
                MaterialUploadForPCActivity.start(getContext());
                break;
            case R.id.iv_upload_from_phone:
                // Video picking is only offered from API 21 (Lollipop) up; older devices get a
                // notice instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ChoocePhoto.chooseVideo(this, CHOOSE_VIDEO_WHAT);
                } else {
                    ToastUtil.showLongToast("很抱歉，当前设备暂不支持素材制作，感谢您的支持!");
                }
                break;
            case R.id.tv_audit_instructions:
                MaterialAuditInstructionsActivity.start(getContext());
                break;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the cached view so initView does not attach its listeners or resize the views a
        // second time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_made_materials_method, container, false);
            initView();
        }
        return rootView;
    }
}

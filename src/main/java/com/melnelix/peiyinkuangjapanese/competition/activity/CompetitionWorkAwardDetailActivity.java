/*
 * Shows the award certificate for one dubbing entry, identified by the dubId passed to launch.
 * onCreate builds the views, overlays a loading view and posts a winner-info request. Its reply
 * reaches messageHandler and then parseWinnerInfo, which fills the certificate view and the
 * competitionName and prizeName fields. The save button later renders the certificate view to a
 * JPEG named from those fields, after a storage-permission check. The loading view also serves as
 * the retry control until dismissLoading removes it and nulls the field.
 */
package com.melnelix.peiyinkuangjapanese.competition.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.utils.BitmapUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.ElectronicCertificateView;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.io.File;

import v3.ApiResponse;

public class CompetitionWorkAwardDetailActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private ElectronicCertificateView certificateView;

    private FrameLayout rootLayout;

    /**
     * An empty or missing value in the reply means no award. The saved file name also uses this
     * value.
     */
    private String prizeName; // 获得的奖状等名称
    private String dubId;

    private PageLoadingView loadingView;

    /**
     * 处理网络请求结果
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is built with no arguments, so it runs on the looper of the thread that
            // creates the activity, which is the main thread, and the cases can touch views. Code
            // 1 is the one requestWinnerInfo passes. For -1, the failure code in arg1 goes to
            // NetRequestFailManager together with the loading view.
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1:
                    parseWinnerInfo(msg.obj.toString());
                    break;
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }

    };

    private TextView saveButton;

    private String competitionName;

    /**
     * 检测是否有存储权限,如果有则保存证书,如果没有则申请;
     */
    private void checkPermissionAndSave() {
        //先检查存储权限
        if (GeneralUtils.applyExternalStoragePower(this,
                "需要授权存储空间权限，以存放下载的奖状。", new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onDenied() {
                        GeneralUtils.showPermissionDialog(CompetitionWorkAwardDetailActivity.this,
                                "需要授权存储空间权限，以存放下载的奖状。");
                    }

                    @Override
                    public void onGranted() {
                        // Runs the save when permission is granted after the prompt. When the
                        // check above returns true, the save runs directly instead.
                        saveCertificateImage();
                    }
                })) {
            //拥有权限
            saveCertificateImage();
        }
    }

    /**
     * 保存证书
     */
    private void saveCertificateImage() {
        File folder = new File(GlobalUtil.DUB_DOWNLOAD_PATH_ABSOLUTE);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Named from the loaded data, e.g. competition "Spring", prize "First" and dubId 123 give
        // "Spring_First_123.jpg".
        File file = new File(GlobalUtil.DUB_DOWNLOAD_PATH_ABSOLUTE, competitionName + "_"
                + prizeName + "_" + dubId + ".jpg");
        // A non-empty file with the same name is kept and only reported. A zero-length file is
        // written over.
        if (file.exists() && file.length() > 0) {
            ToastUtil.showLongToast("该奖状已保存,路径:" + file.getAbsolutePath());
            return;
        }

        // The image is taken from the certificate view as it is currently drawn, so it shows
        // whatever parseWinnerInfo put there.
        boolean result = BitmapUtil.savePictureByBitmap(BitmapUtil.getViewBitmap(certificateView),
                file);
        if (result) {
            ToastUtil.showLongToast("奖状已保存到相册，路径:" + file.getAbsolutePath());
            GeneralUtils.updateMedia(file);
        } else {
            ToastUtil.showToast("奖状保存失败，稍后请重试!");
        }
    }

    /**
     * 请求获奖信息
     */
    private void requestWinnerInfo() {
        // Any exception while building or sending is printed and swallowed. The loading view then
        // stays up, and its reload control is the way to retry.
        try {
            ApiResponse url = new ApiResponse();
            url.put("token", SettingUtil.getUserToken());
            url.put("currentTime", GlobalUtil.getCurrentTime());
            url.put("dubId", dubId);
            // Passes messageHandler with code 1, so the reply string arrives in case 1 of
            // handleMessage. The request is tagged with getRequestTag().
            HttpUtil.sendPostEncode(url.getParams(),
                    "https://api.dubbing.example/api/app/v1/dubCompetition/getWinnerInfo", messageHandler, 1, true,
                    getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析获奖信息
     */
    private void parseWinnerInfo(String obj) {
        ApiResponse response = new ApiResponse(obj);
        if (ApiResponse.STATUS_SUCCESS.equals(response.getStatus())) { //数据请求成功
            String competitor = (String) response.getValue("userName", "");
            competitionName = (String) response.getValue("competitionName", "");
            String schoolGroup = (String) response.getValue("sponsor", "");//主办方
            prizeName = (String) response.getValue("prizeAwarded", "");

            // With no prize, the loading view stays up but shows the no-content message, and
            // saving is disabled, so a blank certificate cannot be saved.
            if (TextUtils.isEmpty(prizeName)) {
                saveButton.setEnabled(false);
                if (null != loadingView) {
                    loadingView.showNoContentView(true, -1, "很遗憾，未获奖!");
                }
            } else {
                // Only this path fills the certificate view and then removes the loading view.
                certificateView.setDefaultData2(competitor, competitionName, prizeName, schoolGroup);
                dismissLoading();
            }
        } else if (ApiResponse.STATUS_NEED_LOGIN.equals(response.getStatus())) {
            // The login prompt is anchored to the save button, and the loading view is removed.
            LoginPopupWindow popWindow = new LoginPopupWindow(this);
            popWindow.show(saveButton);
            dismissLoading();
        } else {
            // Any other status shows the server message and blocks saving.
            ToastUtil.showLongToast(response.getMessage());
            saveButton.setEnabled(false);
            dismissLoading();
        }

    }

    /**
     * @param dubId   配音id
     */
    public static void launch(Context context, String dubId) {
        // A null context returns without starting anything.
        if (null == context) {
            return;
        }
        Intent intent = new Intent(context, CompetitionWorkAwardDetailActivity.class);
        intent.putExtra("dubId", dubId);
        context.startActivity(intent);
    }


    @SuppressLint("WrongConstant")
    private void dismissLoading() {
        // The null check, together with nulling the field, makes repeat calls do nothing, such as
        // the one in onDestroy after a successful load.
        if (null != loadingView) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            rootLayout.removeView(loadingView);
            loadingView = null;

        }
    }

    /**
     * 初始化布局
     */
    private void initView() {
        certificateView = findViewById(R.id.v_medal);
        rootLayout = findViewById(R.id.fl_parent);
        saveButton = findViewById(R.id.tv_save_medal);
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        rootLayout.addView(loadingView);

        ((TextView) findViewById(R.id.titleTt)).setText("奖状详情");
        // The height is screen width minus 38dp. On a 1080px screen at density 3, 38dp is about
        // 114px, so the height is roughly 966px.
        LayoutUtils.setLayoutHeight(certificateView,
                ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this, 38));
    }


    /**
     * 设置各个控件对应的事件监听器
     */
    private void setListener() {
        saveButton.setOnClickListener(this);

        // Reload sends the same request again. It can only fire while loadingView still exists,
        // since dismissLoading removes it.
        loadingView.setOnReLoadClickListener(() -> requestWinnerInfo());
    }

    /**
     * 处理各个控件的点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save_medal:
                checkPermissionAndSave();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_work_award_detail);
        // Read before initView and requestWinnerInfo, which puts it in the request body. A missing
        // extra leaves it null.
        dubId = getIntent().getStringExtra("dubId");
        initView();
        setListener();
        requestWinnerInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the loading view if the reply never arrived or left it showing.
        dismissLoading();
    }
}

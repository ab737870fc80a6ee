/*
 * Shows the award certificate for one dubbing work and lets the user save it as an image. onCreate
 * reads dubId from the intent and posts a request, and the reply reaches setData through the
 * handler. setData fills the certificate view and keeps competitionName and prizeAwarded for the
 * file name. A loading view covers the page until stopPageLoading removes it, and its reload click
 * repeats the request. Saving goes through a storage-permission check, then renders the
 * certificate view into a bitmap and writes it as a JPEG under the download directory.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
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

import app.store.JsonStore;

/**
 * 获奖证书
 */
public class CompetitionWorkAwardDetailActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    /**
     * Message code for the winner-info reply; the handler reserves -1 and 0 for failures.
     */
    private static final int GET_WINNER_INFO = 1;

    private TextView tv_save_medal;
    private ElectronicCertificateView v_medal;
    private FrameLayout fl_parent;

    /**
     * competitionName and prizeAwarded stay null until a successful reply, and saveMedal puts them
     * into the file name as they are.
     */
    private String dubId, competitionName, prizeAwarded;

    private PageLoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_work_award_detail);
        dubId = getIntent().getStringExtra("dubId");
        initView();
        setListener();
        sendRequest();
    }

    private void initView() {
        v_medal = findViewById(R.id.v_medal);
        fl_parent = findViewById(R.id.fl_parent);
        tv_save_medal = findViewById(R.id.tv_save_medal);
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        fl_parent.addView(loadingView);

        ((TextView)findViewById(R.id.titleTt)).setText("奖状详情");
        // Ties the certificate height to the screen width. For example, a 1080px-wide screen at
        // density 3 gives 1080 - 114 = 966px.
        LayoutUtils.setLayoutHeight(v_medal,ScreenUtils.getScreenWidth()-DensityUtil.dip2px(this,38));
    }

    private void setListener() {
        tv_save_medal.setOnClickListener(this);
        // A reload resends the same request with the stored dubId.
        loadingView.setOnReLoadClickListener(() -> sendRequest());
    }

    private void sendRequest() {
        JsonStore jsonStore;
        try {
            jsonStore = new JsonStore();
            // The request carries the user token, the current time and dubId. If building it
            // throws, the exception is only printed and the loading view keeps running.
            jsonStore.putPojo("token",SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("dubId",dubId);

            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubbing.example/api/app/v1/dubCompetition/getWinnerInfo", handler, GET_WINNER_INFO, true, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void start(Context context, String dubId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CompetitionWorkAwardDetailActivity.class);
        intent.putExtra("dubId", dubId);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_save_medal) {
            getPermission();
        }
    }

    /*
    申请写入文件权限
     */
    private void getPermission() {
        // saveMedal runs either from onGranted or directly when this call returns true. A denial
        // shows the explanation dialog instead.
        boolean hasPermission = GeneralUtils.applyExternalStoragePower(this, "需要授权存储空间权限，以存放下载的奖状。", new PermissionUtils.SimpleCallback() {

            @Override
            public void onGranted() {//到这里就证明已经授权成功了
                saveMedal();
            }

            @Override
            public void onDenied() {
                GeneralUtils.showPermissionDialog(CompetitionWorkAwardDetailActivity.this, "需要授权存储空间权限，以存放下载的奖状。");
            }

        });
        if (hasPermission) {
            saveMedal();
        }
    }

    private void saveMedal() {
        // Makes sure the directory exists before the file is written; the result of mkdirs is not
        // checked.
        File file = new File(GlobalUtil.DUB_DOWNLOAD_PATH_ABSOLUTE);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The name is built from competitionName, prizeAwarded and dubId, for example "Spring_First_123.jpg".
        file = new File(GlobalUtil.DUB_DOWNLOAD_PATH_ABSOLUTE, competitionName + "_" + prizeAwarded + "_" + dubId + ".jpg");
        // A non-empty file with the same competition, prize and work name counts as already saved and is
        // never overwritten.
        if (file.exists() && file.length() > 0) {
            ToastUtil.showLongToast("该奖状已保存,路径:" + file.getAbsolutePath());
            return;
        }
        // Captures the view as it is currently drawn, so the image reflects the data set by
        // setData.
        Bitmap bitmap = BitmapUtil.getViewBitmap(v_medal);
        boolean result = BitmapUtil.savePictureByBitmap(bitmap, file);
        if (result) {
            ToastUtil.showLongToast("奖状已保存到相册，路径:" + file.getAbsolutePath());
            GeneralUtils.updateMedia(file);
        } else {
            ToastUtil.showToast("奖状保存失败，稍后请重试!");
        }
    }



    /**
     * 获取获奖信息成功
     */
    private void setData(String response) {
        JsonStore jsonStore = new JsonStore(response);
        String rtCode = jsonStore.getRtCode();
        // code0000 is success. code0003 opens the login popup anchored on the save button. Any
        // other code shows the server note and disables saving.
        if (JsonStore.code0000.equals(rtCode)) {
            String userName = jsonStore.getPojoTyped("userName", "");
            competitionName = jsonStore.getPojoTyped("competitionName", "");
            String sponsor = jsonStore.getPojoTyped("sponsor", "");
            prizeAwarded = jsonStore.getPojoTyped("prizeAwarded", "");

            // An empty prize means the work was not awarded. The save button is disabled and the
            // loading view stays, switched to a no-content message, so the certificate is never
            // filled.
            if (TextUtils.isEmpty(prizeAwarded)) {
                tv_save_medal.setEnabled(false);
                if (loadingView != null) {
                    loadingView.showNoContentView(true, -1, "很遗憾，未获奖!");
                }
            } else {
                v_medal.setDefaultData2(userName, competitionName, prizeAwarded, sponsor);
                stopPageLoading();
            }
        } else if (JsonStore.code0003.equals(rtCode)) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(tv_save_medal);
            stopPageLoading();
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
            tv_save_medal.setEnabled(false);
            stopPageLoading();
        }
    }

    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        if (loadingView != null) {

            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            fl_parent.removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * -1 hands loadingView and arg1 to NetRequestFailManager, 0 shows a network-error toast, and
     * GET_WINNER_INFO parses msg.obj as the reply text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;

                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;

                case GET_WINNER_INFO:
                    setData(msg.obj.toString());
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a loading view still showing when the screen closes before any reply arrived.
        stopPageLoading();
    }
}

/*
 * Loads one invitation record using the "logId" extra and, based on its commentStatus, picks which
 * fragment fills fl_parent; the raw reply string is passed to that fragment. It also keeps the
 * reply's dubId and checks whether the current user created the work. The commentStatus field (-1
 * until set) tracks what is shown: 1 makes the title-bar button open the dub's detail page, and 2
 * makes back ask before leaving. Handler messages: what 1 carries the invite info, what 0 shows a
 * network-error toast, and what -1 hands the loading view and msg.arg1 to NetRequestFailManager.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.show.fragment.DubCommentAfterFragment;
import com.melnelix.peiyinkuangjapanese.show.fragment.DubWorksCommentFragment;
import com.melnelix.peiyinkuangjapanese.show.fragment.InvitationToCommentNotifyFragment;
import com.melnelix.peiyinkuangjapanese.utils.FragmentUtils;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import network.ApiResponse;

//邀请点评通知（点评评分通知）
public class InvitationToCommentNotifyActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Set to 1 for invite status "0" and to 2 by showWorksComment; read by onClick and
     * onBackPressed.
     */
    private int commentStatus = -1;//默认
    private FrameLayout rootLayout;
    private PageLoadingView loadingView;
    private String dubId; //配音id
    private String logId; //邀请id
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1:
                    // The loading view is removed before parsing, so it is gone whatever the reply
                    // code is.
                    hideLoadingView();
                    handleInviteInfo(msg.obj.toString());
                    break;
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_to_comment_notify);
        // logId is the only extra read here; both the first load and each reload tap send it.
        logId = getIntent().getStringExtra("logId");
        initView();
        loadInviteInfo();
    }

    //加载邀请信息
    private void loadInviteInfo() {
        try {
            ApiResponse api = new ApiResponse();
            api.put("token", SettingUtil.getUserToken());
            api.put("currentTime", GlobalUtil.getCurrentTime());
            api.put("logId", logId);
            // The reply reaches handler with what 1 and is parsed by handleInviteInfo.
            HttpUtil.sendPostEncodeAndResultDecode(
                    api.buildParams(),
                    "https://api.dubbing.example/api/app/v1/vshowRim/selectDubInviteCommentInfo",
                    handler,
                    1,
                    true,
                    getRequestTag()
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //解析邀请信息并做处理
    private void handleInviteInfo(String infoStr) {
        ApiResponse response = new ApiResponse(infoStr);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            // Missing fields default to "", so an absent commentStatus matches no case below and
            // no fragment is shown.
            String status = (String) response.getValue("commentStatus", ""); //点评状态
            String userId = (String) response.getValue("createId", ""); //作品创建者id
            dubId = (String) response.getValue("dubId", ""); //配音id
            // True when the work's creator id equals the logged-in user's id; only status "2" uses
            // it.
            boolean selfUpload = userId.equals(SettingUtil.getUserId()); //是否是自己的作品
            switch (status) {
                case "0":
                    // Status "0": the title-bar slot is rebuilt as a text button, commentStatus
                    // becomes 1 so onClick opens the detail page, and DubCommentAfterFragment is
                    // shown.
                    RelativeLayout buttonContainer = findViewById(R.id.rl_btn);
                    buttonContainer.removeAllViews();
                    TextView button = new TextView(this);
                    button.setText("作品详情");
                    button.setTextSize(16);
                    button.setTextColor(getResources().getColor(R.color.black_000C1B));
                    buttonContainer.addView(button);
                    buttonContainer.setOnClickListener(this);
                    commentStatus = 1;
                    FragmentUtils.replace(getSupportFragmentManager(), DubCommentAfterFragment.newInstance(logId, infoStr), R.id.fl_parent);
                    break;
                case "1":
                // Statuses 1, 3, 4 and 9 all show the notification fragment with logId and the raw
                // reply.
                case "3":
                case "4":
                case "9":
                    FragmentUtils.replace(getSupportFragmentManager(), InvitationToCommentNotifyFragment.newInstance(logId, infoStr), R.id.fl_parent);
                    break;
                case "2":
                    // Status "2": the work's creator sees the notification fragment, and anyone
                    // else gets the comment fragment through showWorksComment.
                    if (selfUpload) {
                        FragmentUtils.replace(getSupportFragmentManager(), InvitationToCommentNotifyFragment.newInstance(logId, infoStr), R.id.fl_parent);
                    } else {
                        showWorksComment(infoStr);
                    }
                    break;
            }
        } else if (ApiResponse.CODE_NEED_LOGIN.equals(response.getCode())) {
            new LoginPopupWindow(this).show(rootLayout);
        } else {
            // Any other code shows a toast and closes the screen.
            ToastUtil.showLongToast("邀请详情不存在或无权访问");
            finish();
        }
    }

    //显示作品点评页
    public void showWorksComment(String infoStr) {
        // Set before the fragment is swapped in, so a back press from this point on asks for
        // confirmation.
        commentStatus = 2;
        FragmentUtils.replace(getSupportFragmentManager(), DubWorksCommentFragment.newInstance(logId, infoStr), R.id.fl_parent);
    }

    //退出确认
    private void confirmExit() {
        // The first listener only closes the dialog; the second closes it and finishes the
        // activity.
        GeneralUtils.showToastDialog(this, "",
                "退出点评不会保存已操作的内容，确定要退出点评吗？",
                "退出点评", "继续点评",
                (dialog, which) -> dismissDialog(dialog, which),
                (dialog, which) -> dismissAndExit(dialog, which)
        );
    }


    public static void start(Context context, String logId) {
        // A null context is ignored; logId is the only extra passed.
        if (context == null) return;
        Intent starter = new Intent(context, InvitationToCommentNotifyActivity.class);
        starter.putExtra("logId", logId);
        context.startActivity(starter);
    }

    private void hideLoadingView() {
        // Does nothing once loadingView is null, so a repeat call is harmless.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView = null;
        }
    }

    private void initView() {
        rootLayout = findViewById(R.id.fl_parent);
        ((TextView) findViewById(R.id.titleTt)).setText("邀请评分通知");
        // The loading view overlays fl_parent until a what-1 reply; its reload tap repeats the
        // same request.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        ((FrameLayout) findViewById(R.id.fl_parent)).addView(loadingView);
        loadingView.setOnReLoadClickListener(() -> loadInviteInfo());
    }

    @Override
    public void onBackPressed() {
        // Back opens the confirmation dialog only while the comment fragment is shown; otherwise
        // it behaves normally.
        if (commentStatus == 2) {
            confirmExit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_btn) {
            // Rapid repeat taps are dropped, and the detail page opens only in state 1, using the
            // dubId taken from the reply.
            if (GlobalUtil.isFastClick()) return;
            if (commentStatus == 1) {
                UserDubVideoDetailActivity.launch(this, dubId);
            }
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void dismissAndExit(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

}

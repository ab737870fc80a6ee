/*
 * Opens a review-invitation notice identified by logId, fetches its details and picks the fragment
 * to show in fl_parent from the returned commentStatus. onCreate reads logId, adds a loading
 * overlay and sends one request. The handler removes the overlay and hands the response to
 * setData. event_type records the chosen mode: onClick uses it to decide whether the title button
 * opens the dub detail screen, and onBackPressed uses it to decide whether leaving needs
 * confirmation.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.content.Context;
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
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.DubCommentAfterFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.DubWorksCommentFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.InvitationToCommentNotifyFragment;
import com.blankj.utilcode.util.FragmentUtils;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import app.store.JsonStore;

/**
 * 视频秀-邀请评分通知activity
 */
public class InvitationToCommentNotifyActivity extends BaseWhiteStatusActivity
        implements View.OnClickListener{

    private PageLoadingView loadingView;
    private FrameLayout fl_parent;

    /**
     * Request code that returns as msg.what for the details response.
     */
    private static final int SELECT_DUB_INVITE_COMMENT_INFO = 1;
    /**
     * Read from the intent; sent with the request and passed to every fragment along with the raw
     * response.
     */
    private String logId;

    /**
     * Stays -1 for statuses 1, 3, 4, 9 and for the creator's view of status 2.
     */
    private int event_type = -1;// 1：作品详情  2：点评

    /**
     * Filled from the response and used only by the detail button in mode 1.
     */
    private String dubId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_to_comment_notify);

        logId = getIntent().getStringExtra("logId");

        initView();
        sendRequest();
    }

    private void initView(){
        fl_parent = findViewById(R.id.fl_parent);
        TextView titleTt = findViewById(R.id.titleTt);
        titleTt.setText("邀请评分通知");

        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        // This local shadows the field but finds the same container.
        FrameLayout fl_parent = findViewById(R.id.fl_parent);
        fl_parent.addView(loadingView);

        // Reload re-sends the same details request.
        loadingView.setOnReLoadClickListener(this::sendRequest);
    }

    private void sendRequest(){
        try {
            JsonStore sendStore = new JsonStore();

            sendStore.putPojo("token", SettingUtil.getUserToken());
            sendStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            sendStore.putPojo("logId",logId);

            HttpUtil.sendPostEncodeAndResultDecode(sendStore.toJson(),
                    "https://api.dubbing.example/api/app/v1/vshowRim/selectDubInviteCommentInfo"
                    , handler, SELECT_DUB_INVITE_COMMENT_INFO, true, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData(String jsonString){
        JsonStore jStore = new JsonStore(jsonString);
        if (JsonStore.code0000.equals(jStore.getRtCode())) {
            //作品当前状态
            String commentStatus = (String) jStore.getPojoConverted("commentStatus", "");
            //作品创作者用户ID
            String createId = (String) jStore.getPojoConverted("createId", "");

            dubId = (String) jStore.getPojoConverted("dubId","");

            //是否为作品用户自己，true:创作者自己  false：其他人
            boolean userFlag = createId.equals(SettingUtil.getUserId());

            // Status "0" shows the after-review fragment with a detail button, and "1", "3", "4",
            // "9" show the notice fragment. For "2", the creator sees the notice and anyone else
            // gets the review fragment. Any other value leaves fl_parent empty because the overlay
            // is already gone.
            switch (commentStatus){
                case "0":
                    RelativeLayout rl_btn = findViewById(R.id.rl_btn);
                    // Clears the button area before adding the text label.
                    rl_btn.removeAllViews();
                    TextView tv_btn = new TextView(this);
                    tv_btn.setText("作品详情");
                    tv_btn.setTextSize(16);
                    tv_btn.setTextColor(getResources().getColor(R.color.black_000C1B));
                    rl_btn.addView(tv_btn);
                    rl_btn.setOnClickListener(this);

                    // Mode 1 makes the title button open the dub detail screen.
                    event_type = 1;
                    FragmentUtils.replace(getSupportFragmentManager(),
                            DubCommentAfterFragment.newInstance(logId, jsonString), R.id.fl_parent);
                    break;
                case "1":
                case "3":
                case "4":
                case "9":
                    FragmentUtils.replace(getSupportFragmentManager(),
                            InvitationToCommentNotifyFragment.newInstance(logId, jsonString), R.id.fl_parent);
                    break;

                case "2":
                    if(userFlag){//当前用户是创作者，查看点评状态
                        FragmentUtils.replace(getSupportFragmentManager(),
                                InvitationToCommentNotifyFragment.newInstance(logId, jsonString), R.id.fl_parent);
                    }else {//当前用户不是创作者
                        loadCommentPager(jsonString);
                    }
                    break;
                default:
                    break;
            }
        } else if (JsonStore.code0003.equals(jStore.getRtCode())) {
            LoginPopupWindow mLoginWindow = new LoginPopupWindow(this);
            // Session code: the login popup is anchored on the fragment container.
            mLoginWindow.show(fl_parent);
        } else {
            // Any other code means the notice can't be shown, so the screen closes.
            ToastUtil.showLongToast("邀请详情不存在或无权访问");
            finish();
        }
    }

    //点评
    public void loadCommentPager(String jsonString){
        // Set before the fragment is added so a back press from here on asks for confirmation.
        event_type = 2;
        FragmentUtils.replace(getSupportFragmentManager(),
                DubWorksCommentFragment.newInstance(logId, jsonString), R.id.fl_parent);
    }

    /**
     * Runs when the details response arrives; the null check makes repeat calls harmless.
     */
    private void stopPageLoading(){
        if(loadingView != null){
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout mFl_parent = findViewById(R.id.fl_parent);
            mFl_parent.removeView(loadingView);
            loadingView = null;
        }
    }

    public static void start(Context context, String logId){
        if(context == null){
            return;
        }

        Intent intent = new Intent(context, InvitationToCommentNotifyActivity.class);
        intent.putExtra("logId",logId);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // In review mode back opens a confirm dialog instead of leaving at once.
        if(event_type == 2){
            showTipsDialog();
        }else {
            super.onBackPressed();
        }
    }

    private void showTipsDialog(){
        // The first listener only dismisses; the second dismisses and closes the screen.
        GeneralUtils.showToastDialog(this,"",
                "退出点评不会保存已操作的内容，确定要退出点评吗？","退出点评","继续点评",
                (dialogInterface, i) -> dialogInterface.dismiss(),
                (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    finish();
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_btn:
                // Fast repeat taps are ignored, and only mode 1 opens the detail screen with
                // dubId.
                if(!GlobalUtil.isFastClick()){
                    if(event_type == 1){
                        UserDubVideoDetailActivity.start(this,dubId);
                    }
                }
                break;
            default:
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //code_0:失败
                case 0:
                    // Only a toast; the loading overlay stays.
                    ToastUtil.showToast(R.string.network_error);
                    break;

                case -1://网络请求失败
                    // Passes the overlay and msg.arg1 to NetRequestFailManager.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                //邀请评分详情
                case SELECT_DUB_INVITE_COMMENT_INFO:
                    // The overlay is removed before setData so the fragment it adds is not
                    // covered.
                    stopPageLoading();
                    setData(msg.obj.toString());
                    break;

                default:
                    break;
            }
        }
    };
}

/*
 * Shows one pending hot-dub audit, fetched by the auditId given to start, and lets the reviewer
 * approve it or reject it with a reason picked from a list the server supplies. onCreate reads the
 * extras, builds the views and a loading overlay, then requests the details. Replies come back
 * through the handler: what 1 fills the page and what 2 handles the submitted verdict. Approve and
 * reject get click listeners only after the details load, and the result area's links only after a
 * verdict is accepted. After an accepted verdict a DubHotAuditEvent carrying the list position is
 * posted.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.DubHotAuditEvent;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.OperationSelectPopup;
import com.melnelix.peiyinkuangjapanese.view.rc_relativeLayout.RCRelativeLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import network.ApiResponse;

/**
 * 审核配音作品
 */
public class AuditDubWorksActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    private String dubId; // 配音ID
    private String filePath; // 视频文件路径
    private NiceVideoPlayer videoPlayer; // 视频播放器
    private ImageView videoCoverView; // 视频封面
    private FrameLayout videoCoverFrame; // 视频封面容器
    private ImageView playVideoButton; // 封面播放按钮
    private RCRelativeLayout videoParentLayout; // 视频容器
    private PageLoadingView loadingView; // 加载View

    private String auditId, rejectDesc; // 审核ID、驳回理由
    private int auditStatus; // 审核结果
    private TextView videoNameView; // 作品名称
    private CircleImageView headPicView; // 头像
    private ImageView levelIconView; // 头衔图片
    private FrameLayout headFrame; // 头像容器
    private TextView userNameView, userSignView, rejectDescView; // 用户昵称、用户签名、驳回理由
    private TextView auditResultView, dubDetailView, returnView; // 审核结果、查看配音详情、返回
    private LinearLayout auditReadyLayout, auditLayout; // 审核完成布局、审核布局
    private TextView approvalView, rejectView; // 通过、驳回

    private String videoName; // 作品名称
    private int position; // 位置（点击条目的）
    private List<String> rejectReasons; // 驳回理由列表
    private String userId; // 用户ID

    /**
     * Dispatches on msg.what, which must match the request codes passed to HttpUtil: 1 for the
     * detail request and 2 for the audit submission, with 0 and -1 as failure paths. The overlay
     * is removed only in the load-related branches, because it exists only until the first load
     * finishes.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0: // 获取数据失败
                    removeLoadingView();
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1: // 获取配音作品信息
                    removeLoadingView();
                    handleDubInfoResponse(msg.obj.toString());
                    break;
                case 2: // 提交审核结果
                    handleAuditDetailResponse(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 提交审核后的页面更新
     */
    private void handleAuditDetailResponse(String responseStr) {
        // auditStatus and rejectDesc are not read from this reply; they are the values submitAudit
        // stored just before sending. For example, rejecting with reason text X leaves auditStatus
        // at 1 and shows "驳回理由：X".
        ApiResponse apiResponse = new ApiResponse(responseStr);
        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
            auditReadyLayout.setVisibility(View.VISIBLE);
            auditLayout.setVisibility(View.GONE);
            if (auditStatus == 0) {
                auditResultView.setText("通过");
                auditResultView.setTextColor(GeneralUtils.getColors(R.color.mainBlue));
            } else {
                auditResultView.setText("驳回");
                auditResultView.setTextColor(GeneralUtils.getColors(R.color.red_ff4954));
                rejectDescView.setText(String.format("驳回理由：%s", rejectDesc));
                rejectDescView.setVisibility(View.VISIBLE);
            }
            // These three listeners are attached only here, so viewing the dub, going back and
            // opening the author's page work only after the server has accepted a verdict.
            dubDetailView.setOnClickListener(this);
            returnView.setOnClickListener(this);
            headFrame.setOnClickListener(this);
            // position is the row index passed to start, or -1 if none was given, so the list
            // screen can find the audited row.
            EventBus.getDefault().post(new DubHotAuditEvent(position));
        } else if (ApiResponse.LOGIN_CODE.equals(apiResponse.getCode())) { // 需要登录
            // A login response shows the login popup anchored to the result layout and leaves the
            // page unchanged.
            new LoginPopupWindow(this).show(auditReadyLayout);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    /**
     * 获取配音作品信息
     */
    private void loadAuditDetail() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("auditId", auditId);
            // Request code 1 routes the reply to handleDubInfoResponse. An exception while
            // building the parameters is only printed, which leaves the page in its loading state.
            HttpUtil.sendPostEncodeAndResultDecode(apiResponse.toParams(), "https://api.dubapp.example/api/app/v1/vshowRim/selectUnauditHotDubByAuditId", handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理配音信息返回结果
     */
    private void handleDubInfoResponse(String responseStr) {
        ApiResponse apiResponse = new ApiResponse(responseStr);
        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
            // Each read passes "" as its default. dubId, filePath, userId and videoName are kept
            // in fields because the click handlers use them later.
            videoName = (String) apiResponse.get("videoName", "");
            String userName = (String) apiResponse.get("userName", ""),
                    signature = (String) apiResponse.get("signature", ""),
                    coverPath = (String) apiResponse.get("coverPath", ""),
                    headPicture = (String) apiResponse.get("headPicture", ""),
                    levelIcon = (String) apiResponse.get("levelIcon", "");
            filePath = (String) apiResponse.get("filePath", "");
            dubId = apiResponse.getString("dubId", "");
            userId = apiResponse.getString("userId", "");
            // These reasons come from the same reply and feed the popup in showRejectReasonPopup.
            rejectReasons = apiResponse.getStringList();
            // Image paths from the reply get the media host prepended before loading, and the head
            // picture is loaded as a round image.
            GlobalUtil.imageLoadRoundPic(headPicView, "https://media.dubapp.example" + headPicture);
            GlobalUtil.imageLoad(videoCoverView, "https://media.dubapp.example" + coverPath);
            GlobalUtil.imageLoad(levelIconView, "https://media.dubapp.example" + levelIcon);
            userNameView.setText(userName);
            userSignView.setText(signature);
            videoNameView.setText(videoName);
            // The audit buttons are revealed and given listeners only here, so approving or
            // rejecting cannot start before the entry's details are on screen.
            auditLayout.setVisibility(View.VISIBLE);
            approvalView.setOnClickListener(this);
            rejectView.setOnClickListener(this);
            playVideoButton.setVisibility(View.VISIBLE);
        } else if (ApiResponse.LOGIN_CODE.equals(apiResponse.getCode())) { // 需要登录
            new LoginPopupWindow(this).show(auditLayout);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    /**
     * 选择驳回理由
     */
    private void showRejectReasonPopup() {
        OperationSelectPopup selectPopup = new OperationSelectPopup(AuditDubWorksActivity.this, "请选择驳回理由", rejectReasons);
        // The lambda's position is the popup item index and shadows the field of the same name.
        // Only the chosen text is used, as the rejection reason.
        selectPopup.setClickListener((value, position) -> onRejectReasonSelected(value, position));
        selectPopup.show(auditReadyLayout);
    }

    /**
     * 上传审核结果
     *
     * @param status 驳回理由，为空则通过
     */
    private void submitAudit(String status) {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("auditId", auditId);
            // A null status, which onApprovalConfirmed passes, or an empty one submits an approval
            // with auditStatus 0. Any other text is sent as rejectDesc with auditStatus 1.
            if (TextUtils.isEmpty(status)) { // 如果未选中，则为通过
                apiResponse.put("auditStatus", 0);
                auditStatus = 0;
            } else {
                apiResponse.put("auditStatus", 1);
                apiResponse.put("rejectDesc", status);
                auditStatus = 1;
                rejectDesc = status;
            }
            ToastUtil.showToast("正在请求，请稍后...");
            // Request code 2 sends the reply to handleAuditDetailResponse, which draws the result
            // from the auditStatus and rejectDesc stored above.
            HttpUtil.sendPostEncode(apiResponse.toParams(), "https://api.dubapp.example/api/app/v1/vshowRim/userAuditHotDub", handler, 2, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the reason text is used and the index is ignored. A reason whose text is empty would go
     * through submitAudit as an approval.
     */
    private void onRejectReasonSelected(String value, int position) {
        submitAudit(value);
    }

    /**
     * Runs when the approval dialog is confirmed. It closes the dialog, then submits null, which
     * submitAudit treats as approval.
     */
    private void onApprovalConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        submitAudit(null);
    }

    private void playVideo(String videoUrl, String videoName) {
        // Once onDestroy has released and nulled the player, this does nothing. Otherwise it hides
        // the cover, plays the URL through the application's proxy, and installs a fresh
        // controller titled with the work name before starting.
        if (this.videoPlayer != null) {
            this.videoCoverFrame.setVisibility(View.GONE);
            this.videoPlayer.setPlayerType(111);
            String playUrl = MyApplication.getProxy(MyApplication.getContext()).getProxyUrl(videoUrl, true);
            this.videoPlayer.setUp(playUrl, null);
            TxVideoPlayerController controller = new TxVideoPlayerController(this);
            controller.setTitle(videoName);
            controller.setDubbingPreView();
            this.videoPlayer.setController(controller);
            this.videoPlayer.start();
        }
    }

    /**
     * A null context is ignored. auditId selects the entry to load, and position comes back in
     * DubHotAuditEvent after an accepted verdict.
     */
    public static void start(Context context, String auditId, int position) {
        if (context == null) return;
        Intent intent = new Intent(context, AuditDubWorksActivity.class);
        intent.putExtra("auditId", auditId);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @SuppressLint("WrongConstant")
    private void removeLoadingView() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.fl_parent)).removeView(loadingView);
            // Nulling the field makes later calls do nothing, so both the first reply and
            // onDestroy can call this method.
            loadingView = null;
        }
    }

    private void initView() {
        videoPlayer = findViewById(R.id.nice_video_player);
        videoNameView = findViewById(R.id.tv_video_name);
        videoCoverView = findViewById(R.id.iv_video_cover);
        playVideoButton = findViewById(R.id.iv_play_video);
        videoCoverFrame = findViewById(R.id.fl_video_cover);
        videoParentLayout = findViewById(R.id.rl_video_p);
        headPicView = findViewById(R.id.iv_head_pic);
        headFrame = findViewById(R.id.fl_head);
        levelIconView = findViewById(R.id.iv_level);
        userNameView = findViewById(R.id.tv_user_name);
        userSignView = findViewById(R.id.tv_user_sign);
        auditResultView = findViewById(R.id.tv_audit_result);
        dubDetailView = findViewById(R.id.tv_dub_detail);
        returnView = findViewById(R.id.tv_return);
        auditReadyLayout = findViewById(R.id.ll_audit_ready);
        approvalView = findViewById(R.id.tv_approval);
        rejectView = findViewById(R.id.tv_reject);
        rejectDescView = findViewById(R.id.tv_reject_desc);
        auditLayout = findViewById(R.id.ll_audit);
        TextView skipView = findViewById(R.id.tv_skip);
        TextView title = findViewById(R.id.titleTt);

        title.setText("审核作品");
        // The video box height is the screen width minus 38dp, divided by 1.8 and truncated. For
        // example, on a 1080px screen where 38dp is 114px: (1080 - 114) / 1.8 = 536.6, giving
        // 536px.
        int fillWidth = new Double((ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this, 38)) / 1.8).intValue();
        LayoutUtils.setLayoutHeight(videoParentLayout, fillWidth);
        // The overlay covers fl_parent until the first reply. setListener uses it, so initView
        // must run first.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        ((FrameLayout) findViewById(R.id.fl_parent)).addView(loadingView);
    }

    private void setListener() {
        playVideoButton.setOnClickListener(this);
        // Retrying from the overlay repeats the detail request.
        loadingView.setOnReLoadClickListener(this::loadAuditDetail);
    }

    private void pauseVideo() {
        if (videoPlayer != null) { // 视频暂停播放
            videoPlayer.pause();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play_video:
                // 点击播放视频
                MyApplication.getInstance().onPlayVideo(this);
                playVideo("https://media.dubapp.example" + filePath, videoName);
                break;
            case R.id.tv_approval: // 审核通过
                GeneralUtils.showToastDialog(this, "操作提示", "确认通过该作品热门申请?", "取消", "确认", (dialog, which) -> onApprovalConfirmed(dialog, which));
                break;
            case R.id.tv_reject: // 驳回
                showRejectReasonPopup();
                break;
            case R.id.tv_return: // 返回
                finish();
                break;
            case R.id.fl_head: // 到个人主页
                // Opens the author's home page with the userId from the reply and the current
                // user's id.
                OtherPeopleHomePageActivity.start(AuditDubWorksActivity.this, userId, SettingUtil.getUserId());
                break;
            case R.id.tv_dub_detail: // 查看配音作品
                // Opens the dub detail for the dubId taken from the reply.
                UserDubVideoDetailActivity.launch(AuditDubWorksActivity.this, dubId);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_dub_works);
        auditId = getIntent().getStringExtra("auditId");
        // -1 is used when no position was passed.
        position = getIntent().getIntExtra("position", -1);
        initView();
        setListener();
        // This order is required: the views and the overlay must exist before setListener runs and
        // before any reply reaches the handler.
        loadAuditDetail();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeLoadingView();

        if (videoPlayer != null) {
            // Releasing and nulling the player makes pauseVideo and playVideo skip it afterwards.
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses playback whenever the screen stops being visible.
        pauseVideo();
    }
}

/*
 * Shows one dubbing video's details and is the entry point for watching, sharing, collecting,
 * unlocking and dubbing it. onCreate reads the intent extras, then loadLayout sets the content
 * view, binds the views and posts the detail and recommendation requests. Each request passes a
 * message code to HttpUtil, and the handler routes the reply to the matching on...Result method on
 * the main thread. onDetailResult fills videoDetailInfo, joinIden and the views, then attaches the
 * click listeners, so onClick only runs once that data exists. Switching to another video, a
 * changed role sex or a new intent each release the player and run loadLayout again.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sharesdk.douyin.Douyin;
import cn.sharesdk.littleredbook.Littleredbook;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.blankj.utilcode.util.SPUtils;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.elective.model.Notice;
import com.melnelix.peiyinkuangjapanese.personalCenter.activity.MyIntegralActivity;
import com.melnelix.peiyinkuangjapanese.show.adapter.VideoDetailMoreVideoAdapter;
import com.melnelix.peiyinkuangjapanese.show.adapter.VideoDetailRulerEdtRcvAdapter;
import com.melnelix.peiyinkuangjapanese.show.adapter.VideoRankRcvAdapter;
import com.melnelix.peiyinkuangjapanese.show.model.VideoDetailInfo;
import com.melnelix.peiyinkuangjapanese.txIM.activity.ShareChooseListActivity;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.NetRequestFailManager;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearHorizontalSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;
import com.melnelix.peiyinkuangjapanese.view.customView.MarqueeAdvView;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.popupWind.DubRuleSexSelectPopupWind;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.VideoRuleTimbreEdtPopupWind;

import listener.OnSubItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import network.ApiResponse;

/**
 * 视频详情页面
 */
@SuppressLint("WrongConstant")
public class VideoDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Id of the video on screen. It comes from the "video_id" extra, is replaced when a
     * recommended video is tapped, and is sent in the body of every request and share link.
     */
    private String videoId;
    //收藏
    private LinearLayout collectLayout;
    //分享
    private LinearLayout shareLayout;
    //标题
    private TextView videoNameText;
    //观看人数
    private TextView watchText;
    //请求页面数据的成功失败视图
    private PageLoadingView loadingView;
    //解锁图标
    private ImageView lockIcon;
    //难度
    private TextView levelText;
    //排行布局
    private LinearLayout rankLayout;
    //排行列表
    private RecyclerView rankRecycler;
    //收藏图片
    private ImageView collectIcon;
    //收藏文字
    private TextView collectText;
    //封面图片
    private ImageView coverImage;
    //素材信息布局
    private LinearLayout materialLayout;
    //用户头像
    private CircleImageView userHeadView;
    //用户名
    private TextView userNameText;
    //我要配音
    private TextView jumpText;
    //更多
    private TextView rankMoreText;
    //详情
    private TextView descText;
    //视频所有者
    private TextView ownerText;
    //详情图片
    private ImageView detailArrowIcon;
    //视频角色布局
    private LinearLayout rulerLayout;

    private LinearLayout parentLayout;
    /**
     * Created on the first successful detail reply and updated in place on later ones. onClick,
     * shareVideo and the long-click handler read it, so it must not be used before onDetailResult
     * has run.
     */
    private VideoDetailInfo videoDetailInfo;
    //播放器
    private NiceVideoPlayer videoPlayer;

    /**
     * Stays null until a detail reply carries ads and the ad ViewStub is inflated. That is why
     * onPause, onResume and onDestroy null-check it.
     */
    private MarqueeAdvView advView;
    /**
     * Shown only when the recommendation reply has at least one video; it is hidden when the list
     * is empty or missing.
     */
    private LinearLayout moreVideoLayout;//更多视频布局
    private RecyclerView moreVideoRecycler; //更多视频列表
    /**
     * The player container; initViews gives it a 16:9 height, and the timbre popup also gets it.
     */
    private FrameLayout videoContainer;
    /**
     * Back arrow drawn over the header. It is hidden once playback starts, since the player
     * controller then gives its own back action.
     */
    private ImageView returnTopView;

    /**
     * Kept in a field only so that onDestroy can dismiss a popup still on screen.
     */
    private VideoRuleTimbreEdtPopupWind ruleTimbrePopup;
    /**
     * True only when the intent carried IS_PUSH as true, as createPushIntent sets it; goBack then
     * opens IndexActivity instead of the normal back action.
     */
    private boolean isPush;
    /**
     * Join flag from the detail reply. "0" shows the rule tag and the pending-combine hint.
     * addRulers reads it to decide on the sex-change long click, so it is set before addRulers
     * runs.
     */
    private String joinIden;

    /**
     * Each request method gives HttpUtil its own code: 1 detail, 2 collect, 3 recommendations, 4
     * unlock, 5 role sex. Code 0 shows a network error toast, and -1 hands the loading view and
     * arg1 to NetRequestFailManager. The result methods update views directly, so this handler has
     * to run on the main looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //加载详情
                case 1:
                    onDetailResult(msg.obj.toString());
                    break;
                //收藏
                case 2:
                    onCollectResult(msg.obj.toString());
                    break;
                case 3://更多视频
                    onMoreVideosResult(msg.obj.toString());
                    break;
                case 4://视频解锁
                    onActivateResult(msg.obj.toString());
                    break;
                case 5://角色性别修改
                    onRuleSexModifyResult(msg.obj.toString());
                    break;
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                default:
            }
        }
    };

    /**
     * Starts the page with only the video id, so isPush stays false. A null context does nothing.
     */
    public static void start(Context context, String videoId) {
        if (context == null) return;
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("video_id", videoId);
        context.startActivity(intent);
    }


    /**
     * Called from loadLayout right after setContentView, so every lookup binds to the newly
     * inflated views. A fresh PageLoadingView is added over fl_parent on each call and later
     * removed by dismissLoading.
     */
    private void initViews() {
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        ((FrameLayout) findViewById(R.id.fl_parent)).addView(loadingView);
        videoNameText = (TextView) findViewById(R.id.tv_video_name);
        lockIcon = (ImageView) findViewById(R.id.iv_video_lock);
        watchText = (TextView) findViewById(R.id.tv_video_watch);
        coverLayout = (FrameLayout) findViewById(R.id.fl_video_cover);
        levelText = (TextView) findViewById(R.id.tv_level);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        collectLayout = (LinearLayout) findViewById(R.id.ll_collect);
        collectIcon = (ImageView) findViewById(R.id.iv_collect);
        collectText = (TextView) findViewById(R.id.tv_collect);
        coverImage = (ImageView) findViewById(R.id.iv_video_cover);
        materialLayout = (LinearLayout) findViewById(R.id.ll_material);
        userHeadView = (CircleImageView) findViewById(R.id.iv_user_head);
        userNameText = (TextView) findViewById(R.id.tv_user_name);
        rankLayout = (LinearLayout) findViewById(R.id.ll_rank);
        rankRecycler = (RecyclerView) findViewById(R.id.rcv_rank);
        moreVideoLayout = (LinearLayout) findViewById(R.id.ll_more_video);
        moreVideoRecycler = (RecyclerView) findViewById(R.id.rcv_more_video_content);
        jumpText = (TextView) findViewById(R.id.tv_jump);
        rankMoreText = (TextView) findViewById(R.id.tv_rank_more);
        detailArrowIcon = (ImageView) findViewById(R.id.iv_show_detail);
        descText = (TextView) findViewById(R.id.tv_desc);
        ownerText = (TextView) findViewById(R.id.tv_owner);
        TextView listenerText = (TextView) findViewById(R.id.tv_listener);
        parentLayout = (LinearLayout) findViewById(R.id.ll_parent);
        rulerLayout = (LinearLayout) findViewById(R.id.ll_ruler);
        videoPlayer = (NiceVideoPlayer) findViewById(R.id.nice_video_player);
        returnTopView = findViewById(R.id.iv_return_top);
        returnTopView.setVisibility(View.VISIBLE);
        // The height set just below is computed with integer division before multiplying. For a
        // 1080 px wide screen that is 1080 / 16 = 67, times 9 = 603 px.
        videoContainer = findViewById(R.id.fl_video);
        int statusBarHeight = DensityUtil.getStatusBarHeight(this);
        // 视频区域按16:9显示
        LayoutUtils.setLayoutParams(videoContainer, ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenWidth() / 16 * 9);
        // With the translucent status bar set in onCreate, the back arrow is pushed down by the
        // status bar height plus 10 dp. At density 3 that is statusBarHeight + 30 px for the top
        // margin, and 30 px on the left.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) returnTopView.getLayoutParams();
            int margin = DensityUtil.dip2px(this, 10.0F);
            layoutParams.setMargins(margin, statusBarHeight + margin, 0, 0);
            returnTopView.setLayoutParams(layoutParams);
        }
        loadingView.setOnReLoadClickListener(this::onReLoadClick);
        returnTopView.setOnClickListener(this::onReturnTopClick);
        videoNameText.setOnLongClickListener(this::onVideoNameLongClick);
    }

    /**
     * Retries only the detail request; the recommendation list is not asked for again.
     */
    private void onReLoadClick() {
        requestVideoDetail();
    }

    /**
     * 显示设置弹窗（无权限后调用）
     *
     * @param message 提示文本
     */
    private void showSettingsDialog(String message) {
        // The dialog cannot be cancelled, so the user has to pick either the settings page or
        // cancel.
        new DoubleChoiceDialog.Builder(this)
                .setIsCancelable(false)
                .setMessage(message)
                .setPositiveButton("去设置", this::onOpenSettingsClick)
                .setNegativeButton("取消", VideoDetailActivity::onCancelClick)
                .create()
                .show();
    }

    /**
     * A new popup is built on every call and anchored to the collect layout. The field keeps the
     * latest one for onDestroy.
     */
    private void showRuleTimbrePopup(String ruleId, String ruleSex, boolean hasTimbrePermit) {
        ruleTimbrePopup = new VideoRuleTimbreEdtPopupWind(this, videoId, ruleId, ruleSex, hasTimbrePermit, videoContainer);
        ruleTimbrePopup.show(collectLayout);
    }

    /**
     * 分享视频信息
     */
    private void shareVideo(Context activity, String plat, boolean showEdit) {
        // The title and text use videoDetailInfo, so this may only be called after a successful
        // detail reply. The setListener order and the player being created only from the cover
        // click keep to that.
        String title = "外语配音-" + videoDetailInfo.getVideoName() + ",配得不错吧!你来试试?";
        String text = videoDetailInfo.getVideoDesc();
        OnekeyShare oks = new OnekeyShare();
        // The button and the player both pass showEdit as false, which makes the share silent.
        // They also pass a null platform, so the share menu lists every platform except the two
        // hidden below.
        oks.setSilent(!showEdit);
        // 指定分享平台
        if (plat != null) {
            oks.setPlatform(plat);
        }
        oks.addHiddenPlatform(Douyin.NAME);
        oks.addHiddenPlatform(Littleredbook.NAME);
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode(true);
        oks.setTitle(title);
        oks.setTitleUrl("https://www.dubshow.example/vshow/video/japanDub/wap/" + videoId);
        oks.setText(text + " https://www.dubshow.example/vshow/video/japanDub/wap/" + videoId);
        oks.setImageUrl("https://media.dubshow.example" + videoDetailInfo.getCoverPath());
        oks.setUrl("https://www.dubshow.example/vshow/video/japanDub/wap/" + videoId);
        oks.setSite("日语配音秀");
        oks.setSiteUrl("https://www.dubshow.example");

        // The two custom entries share inside the app instead of to a platform. Both build the
        // same video message from the id, name and cover path, then open a contact picker for
        // friends or a group chooser.
        oks.setCustomerLogo(BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_share_private),
                "DubShow好友", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String message = TIMSendMessageUtils.getShareDubVideoMessage(videoId, videoDetailInfo.getVideoName(), videoDetailInfo.getCoverPath());
                        FansSelectActivity.startShare(VideoDetailActivity.this, "选择分享", true, message, false, "");
                    }
                });
        oks.setCustomerLogo(BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_share_group),
                "DubShow群组", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String message = TIMSendMessageUtils.getShareDubVideoMessage(videoId, videoDetailInfo.getVideoName(), videoDetailInfo.getCoverPath());
                        Intent intent = ShareChooseListActivity.createIntent(VideoDetailActivity.this, true, message);
                        startActivity(intent);
                    }
                });
        oks.show(activity);
    }

    /**
     * 有录音权限时进入配音页
     */
    private void startDub() {
        // Request code 333 must match the one checked in onRequestPermissionsResult. That handler
        // repeats the pause-and-open-DubActivity steps for the case where permission is granted
        // only after a system prompt.
        if (PermissionUtils.getRecordAudioPermission(VideoDetailActivity.this, 333)) {
            if (videoPlayer != null) {
                if (videoPlayer.isPlay()) {
                    //正在播放视频
                    videoPlayer.pause();
                }
            }
            Bundle bundle = new Bundle();
            bundle.putString("videoId", videoId);
            startActivity(DubActivity.createIntent(VideoDetailActivity.this, bundle));
        }
    }

    /**
     * Sets loadingView to null, so later calls do nothing until initViews creates a new loading
     * view on the next loadLayout.
     */
    private void dismissLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.fl_parent)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    /**
     * 请求录音权限
     */
    private void checkRecordPermission() {
        // When the tips helper reports it is not ready, the flow goes on in
        // onRecordPermissionConfirmed once the user confirms its dialog. Either path ends in
        // startDub, which does the actual record-permission check.
        boolean isReady = GeneralUtils.applyPermissionTips(this,
                getResources().getString(R.string.apply_record_permission_desc),
                this::onRecordPermissionConfirmed,
                Manifest.permission.RECORD_AUDIO);
        if (isReady) {
            startDub();
        }
    }

    /**
     * Called from onCreate and from onNewIntent after setIntent, so it always reads the current
     * intent. IS_PUSH defaults to false when absent.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        videoId = intent.getStringExtra("video_id");
        isPush = intent.getBooleanExtra("IS_PUSH", false);
    }

    /**
     * 创建页面启动intent
     *
     * @param context 当前环境
     * @param videoId 视频id
     * @return Intent
     */
    public static Intent createIntent(Context context, String videoId) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("video_id", videoId);
        return intent;
    }

    /**
     * 创建页面启动intent
     *
     * @param context 当前环境
     * @param videoId 视频id
     * @param isPush  是否是推送信息点进入
     * @return Intent
     */
    public static Intent createPushIntent(Context context, String videoId, boolean isPush) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("video_id", videoId);
        intent.putExtra("IS_PUSH", isPush);
        return intent;
    }

    /**
     * Hides the cover, sends the media URL through the application's proxy and attaches a new
     * controller. Its back and share buttons go to goBack and shareVideo, while download and
     * recommend do nothing. On KitKat and later the controller gets the status bar height to match
     * the translucent bar.
     */
    private void playVideo(String videoPath, String videoName) {
        if (videoPlayer != null) {
            coverLayout.setVisibility(View.GONE);
            videoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK);
            videoPath = MyApplication.getProxy(MyApplication.getContext()).getProxyUrl(videoPath, true);
            videoPlayer.setUp(videoPath, null);
            TxVideoPlayerController controller;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 沉浸状态栏
                controller = new TxVideoPlayerController(this, DensityUtil.getStatusBarHeight(this));
            } else {
                controller = new TxVideoPlayerController(this);
            }
            controller.setTitle(videoName);
            controller.setClickListener(new TxVideoPlayerController.OnPlayerListener() {
                @Override
                public void backActivity() {
                    VideoDetailActivity.this.goBack();
                }

                @Override
                public void downLoad() {
                }

                @Override
                public void recommend() {
                }

                @Override
                public void share() {
                    shareVideo(VideoDetailActivity.this, null, false);
                }
            });
            videoPlayer.setController(controller);
            videoPlayer.start();
        }
    }

    /**
     * Cover frame over the player, bound in initViews and hidden by playVideo when playback
     * begins.
     */
    private FrameLayout coverLayout;


    private void onRecordPermissionConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        startDub();
    }

    private static void onCancelClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onOpenSettingsClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        PermissionUtils.jumpToSetting(VideoDetailActivity.this);
    }

    /**
     * Copies the title only after a detail reply has supplied a non-empty name. Returning false
     * leaves the long click unconsumed.
     */
    private boolean onVideoNameLongClick(View v) {
        if (videoDetailInfo != null && !TextUtils.isEmpty(videoDetailInfo.getVideoName()))
            GeneralUtils.copyContent(VideoDetailActivity.this, videoDetailInfo.getVideoName(), "已复制");
        return false;
    }

    private void onReturnTopClick(View v) {
        goBack();
    }

    /**
     * Returns true so the long click is consumed and does not also fire the row's click, which
     * opens the timbre popup.
     */
    private boolean showRuleSexPopup(String ruleSex, String ruleId, View v) {
        DubRuleSexSelectPopupWind popup = new DubRuleSexSelectPopupWind(this, ruleSex);
        popup.setClickListener(s -> onRuleSexSelected(ruleId, s));
        popup.show(collectLayout);
        return true;
    }

    private void onRuleSexSelected(String ruleId, String s) {
        modifyRuleSex(ruleId, s);
    }

    private void onRuleEditClick(String ruleId, String ruleSex, boolean hasTimbrePermit, View v) {
        showRuleTimbrePopup(ruleId, ruleSex, hasTimbrePermit);
    }

    /**
     * Used for the first load and for every later reload. setContentView replaces the whole view
     * tree, so initViews must run again before the detail and recommendation requests are posted.
     * The ViewStubs also come back, so ads and the combine hint can be inflated again.
     */
    private void loadLayout() {
        setContentView(R.layout.activity_video_detail);
        initViews();
        requestVideoDetail();
        requestLikeVideo();
    }

    /**
     * Called only from a successful onDetailResult. Until then cover, share, collect, rank-more
     * and description taps do nothing, which keeps onClick from reading a null videoDetailInfo.
     */
    private void setListener() {
        coverImage.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        rankMoreText.setOnClickListener(this);
        parentLayout.setOnClickListener(this);
    }

    /**
     * Back leaves full screen or the tiny window first, and only when the player reports that exit
     * does it stop there. Otherwise a push-opened page starts IndexActivity and finishes, and any
     * other page takes the default back action.
     */
    private void goBack() {
        if (videoPlayer != null) {
            if (videoPlayer.isFullScreen()) {
                if (videoPlayer.exitFullScreen()) {
                    return;
                }
            }
            if (videoPlayer.isTinyWindow()) {
                if (videoPlayer.exitTinyWindow()) {
                    return;
                }
            }
        }
        if (isPush) {
            startActivity(IndexActivity.createIntent(this, "", false));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    //激活视频
    private void activateVideo() {
        // The reply comes back as code 4 to onActivateResult.
        try {
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.put("videoId", videoId);
            HttpUtil.sendPostEncode(response.toJson(), "https://api.dubshow.example/api/app/v1/vshow/videoActivate", handler, 4, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //收藏视频
    private void collectVideo() {
        // Without a token it shows the login popup instead of sending. Whether this call adds or
        // removes the collect is decided in onCollectResult from the label text.
        String token = SettingUtil.getUserToken();
        if (TextUtils.isEmpty(token)) {
            ToastUtil.show(this, "请先注册或登录，以便记录学习结果~");
            new LoginPopupWindow(this).show(rankRecycler);
            return;
        }
        try {
            ApiResponse response = new ApiResponse();
            response.put("videoId", videoId);
            response.put("token", token);
            response.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(response.toJson(), "https://api.dubshow.example/api/app/v1/vshow/videoCollect", handler, 2, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //查询更多相似视频
    private void requestLikeVideo() {
        // The "custom_push" preference defaults to true, so recommendations are requested unless
        // the user has turned them off. In that case moreVideoLayout keeps whatever visibility the
        // layout gives it.
        if (!SPUtils.getInstance().getBoolean("custom_push", true)) {
            LogUtil.i("已关闭个性化推送!");
            return;
        }
        ApiResponse response = new ApiResponse();
        String token = SettingUtil.getUserToken();
        try {
            // The token is optional here, unlike the other requests, so logged-out users still get
            // a recommendation list.
            if (!TextUtils.isEmpty(token)) {
                response.put("token", token);
            }
            response.put("videoId", videoId);
            response.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(response.toJson(), "https://api.dubshow.example/api/app/v1/vshow/likeVideo", handler, 3, false, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //修改角色性别
    private void modifyRuleSex(String ruleId, String sex) {
        // The reply comes back as code 5. The toast shows right away, before the request is sent.
        try {
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.put("videoId", videoId);
            response.put("ruleId", ruleId);
            response.put("sex", sex);
            ToastUtil.showToast("正在发起角色性别修改请求...");
            HttpUtil.sendPostEncode(response.toJson(), "https://api.dubshow.example/api/app/v1/vshowRim/ruleSexModify", handler, 5, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取视频详情
    private void requestVideoDetail() {
        // Posted from loadLayout and from the reload button; the reply comes back as code 1 to
        // onDetailResult.
        try {
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.put("videoId", videoId);
            HttpUtil.sendPostEncode(response.toJson(), "https://api.dubshow.example/api/app/v1/vshow/selectVideoById", handler, 1, true, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Listeners are attached only after the detail data is in, so videoDetailInfo is set for every
     * case here that reads it.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_jump://录制视频
                String userId = SettingUtil.getUserInfo(this).getUserId();
                // A null or empty user id means no login, so the login popup is shown and nothing
                // else happens.
                if (userId == null || "".equals(userId)) {
                    ToastUtil.show(this, "请先注册或登录，以便记录学习结果~");
                    new LoginPopupWindow(this).show(rankRecycler);
                    return;
                }
                // integralActivate "0" means the video uses unlocking, and isActivate "1" means it
                // is still locked. A locked video with level 1 is unlocked at once; any other
                // level first asks in a dialog that shows activateText. Any other state goes
                // straight to the record-permission check.
                if ("0".equals(videoDetailInfo.getIntegralActivate())) {
                    //是否还需要解锁
                    if ("1".equals(videoDetailInfo.getIsActivate())) {
                        boolean isVip = (int) SettingUtil.getParam("level", 1) != 1;
                        //level为1时直接解锁，否则弹窗确认
                        if (!isVip) {
                            activateVideo();
                        } else {
                            GeneralUtils.showToastDialog(VideoDetailActivity.this, null,
                                    videoDetailInfo.getActivateText(), "不解锁",
                                    "我要解锁", this::onActivateConfirmed);
                        }
                    } else {
                        //获取录音权限
                        checkRecordPermission();
                    }
                } else {
                    checkRecordPermission();
                }
                break;
            case R.id.ll_share://分享
                shareVideo(this, null, false);
                break;
            case R.id.tv_rank_more://更多
                Intent intent = UserShowTimeActivity.createIntent(this,
                        "videoName", videoDetailInfo.getVideoName(), "本篇排行");
                startActivity(intent);
                break;
            // This case can only fire after the ad stub has been inflated, because that is where
            // fl_adv gets this listener.
            case R.id.fl_adv: { //点击广告
                if (advView != null) {
                    Notice data = advView.getDisplayedData();
                    if (data != null)
                        GeneralUtils.advJumpEvent(this, data.getIden(), data.getContent());
                }
                break;
            }
            // The cover is the only way playback starts, and it needs videoDetailInfo for the
            // media path.
            case R.id.iv_video_cover:
                MyApplication.getInstance().prepareVideoPlay(this);
                returnTopView.setVisibility(View.GONE);
                playVideo("https://media.dubshow.example" + videoDetailInfo.getVideoPath(),
                        videoDetailInfo.getVideoName());
                break;
            case R.id.ll_collect:
                collectVideo();
                break;
            case R.id.iv_return:
                goBack();
                break;
            // descText and ownerText hold the same text, set in onDetailResult. Tapping swaps
            // which one is visible and changes the arrow image; both branches play the same
            // animation.
            case R.id.ll_parent://视频介绍
                if (ownerText.getVisibility() == View.GONE) {
                    ownerText.setVisibility(View.VISIBLE);
                    descText.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_down_btn);
                    LinearInterpolator lin = new LinearInterpolator();
                    animation.setInterpolator(lin);
                    detailArrowIcon.startAnimation(animation);
                    detailArrowIcon.setImageResource(R.mipmap.icon_show_video_detail_down_gray);
                } else if (ownerText.getVisibility() == View.VISIBLE) {
                    ownerText.setVisibility(View.GONE);
                    descText.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_down_btn);
                    LinearInterpolator lin = new LinearInterpolator();
                    animation.setInterpolator(lin);
                    detailArrowIcon.startAnimation(animation);
                    detailArrowIcon.setImageResource(R.mipmap.icon_show_video_detail_up_gray);
                }
                break;
            // This view exists only after the pending-combine stub is inflated in onDetailResult,
            // which attaches this listener.
            case R.id.tv_to_check_combine:
                CombineListFormVideoDetailActivity.start(this, videoId, videoDetailInfo.getVideoName(), videoDetailInfo.getCoverPath());
                break;
            default:
        }
    }

    /**
     * The shown label is the only record of the collect state, so a success flips it. "已收藏"
     * becomes "收藏" and the other way round; any other text is left as is. A login code shows the
     * forced-login popup, and other error codes are ignored without a message.
     */
    private void onCollectResult(String result) {
        String userId = SettingUtil.getUserInfo(this).getUserId();
        if (userId != null && !"".equals(userId)) {
            ApiResponse response = new ApiResponse(result);
            if ("0000".equals(response.getCode())) {
                String text = collectText.getText().toString();
                if ("已收藏".equals(text)) {
                    collectIcon.setSelected(false);
                    collectText.setSelected(false);
                    collectText.setText("收藏");
                    ToastUtil.show(this, "取消收藏成功");
                } else if ("收藏".equals(text)) {
                    collectIcon.setSelected(true);
                    collectText.setSelected(true);
                    collectText.setText("已收藏");
                    ToastUtil.show(this, "收藏成功");
                }
            } else if (ApiResponse.LOGIN_CODE.equals(response.getCode())) {
                new LoginPopupWindow(this, true).show(descText);
            }
        } else {
            new LoginPopupWindow(VideoDetailActivity.this).show(rankRecycler);
        }
    }

    /**
     * A missing list counts as empty and hides the section. Tapping a recommended video releases
     * the player, swaps videoId and runs loadLayout, so the same activity shows the new video
     * without starting a new one.
     */
    private void onMoreVideosResult(String result) {
        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getCode())) {
            List<Map> videoList;
            if (response.getList() == null) {
                videoList = new ArrayList<>();
            } else {
                videoList = response.getList();
            }
            if (videoList.size() > 0) {
                // Nested scrolling is off and the horizontal manager auto-measures, so the list
                // takes its full height inside the page's scrolling parent.
                moreVideoRecycler.setHasFixedSize(true);
                moreVideoRecycler.setNestedScrollingEnabled(false);//不滑动
                LinearLayoutManager moreVideoLayoutManager = new LinearLayoutManager(
                        VideoDetailActivity.this, RecyclerView.HORIZONTAL, false) {
                    @Override
                    public boolean isAutoMeasureEnabled() {
                        return true;
                    }
                };
                //（水平）需要设置不滑动

                moreVideoRecycler.setLayoutManager(moreVideoLayoutManager);
                VideoDetailMoreVideoAdapter adapter = new VideoDetailMoreVideoAdapter(VideoDetailActivity.this, videoList);
                adapter.setClickListener(new OnSubItemClickListener() {
                    @Override
                    public void onClick(String id) {
                        if (videoPlayer != null) videoPlayer.release();
                        videoId = id;
                        loadLayout();
                    }
                });
                moreVideoRecycler.setAdapter(adapter);
                //显示更多视频
                moreVideoLayout.setVisibility(View.VISIBLE);
            } else {
                moreVideoLayout.setVisibility(View.GONE);//隐藏更多视频
            }
        } else {
            ToastUtil.show(VideoDetailActivity.this, R.string.data_load_error);
        }
    }

    /**
     * On success isActivate becomes "0", so the next dub tap goes straight to the permission
     * check, and this method moves on to that check itself. Code "0004" offers a dialog that opens
     * the points page. Any other code shows the server message.
     */
    private void onActivateResult(String result) {
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            Object levelObj = SettingUtil.getParam("level", 1);
            if ((int) levelObj != 1) {
                ToastUtil.showToast("解锁成功，开始进入配音!");
            }
            videoDetailInfo.setIsActivate("0");//已解锁
            lockIcon.setImageResource(R.mipmap.icon_video_detail_unlock);//设置解锁图标
            checkRecordPermission();//检查录音权限
        } else if (ApiResponse.LOGIN_CODE.equals(response.getCode())) {
            new LoginPopupWindow(this).show(descText);
        } else if ("0004".equals(response.getCode())) {
            GeneralUtils.showToastDialog(VideoDetailActivity.this, "", response.getMessage(),
                    "取消", "获取积分", this::onGetIntegralClick);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * 处理视频详情请求结果
     *
     * @param result 请求结果
     */
    @SuppressLint("SetTextI18n")
    private void onDetailResult(String result) {
        // The loading view is removed before the code is checked, so a failed reply shows its
        // toast and closes the page instead of showing a retry screen.
        dismissLoading();
        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getCode())) {
            String playCount = (String) response.getValue("playCount", "");
            String coverPath = (String) response.getValue("coverPath", "");
            String videoName = (String) response.getValue("videoName", "");
            joinIden = (String) response.getValue("joinIden", "");
            String level = (String) response.getValue("difficultyLevel", "");
            String videoDesc = (String) response.getValue("videoDesc", "");
            String groupId = (String) response.getValue("setId", "");
            List<Map> rankList = (List<Map>) response.getObject("sales");
            // A collectId of "-1", the default when the field is absent, means not collected. Any
            // other value shows the collected state.
            String collectId = (String) response.getValue("collectId", "-1");
            // The difficulty string has to be a whole number here; it is later turned into the
            // level label by getDifficultyLevelStr.
            int levelCode = Integer.parseInt(level);
            //素材信息
            String userName = (String) response.getValue("userName", "");
            String userHead = (String) response.getValue("headPicture", "");
            String videoOwner = (String) response.getValue("videoOwner", "");
            String videoPath = (String) response.getValue("videoPath", "");
            String consoleBgm = (String) response.getValue("openListen", "");
            String openDubBgm = (String) response.getValue("openDub", "");
            String integralActivate = (String) response.getValue("integralActivate", "1");
            String isActivate = (String) response.getValue("isActivate", "1");//是否已经解锁
            if (videoDetailInfo == null) {
                videoDetailInfo = new VideoDetailInfo(videoId, groupId, videoName, coverPath, videoDesc, videoPath, consoleBgm, openDubBgm);
            } else {
                videoDetailInfo.setVideoDetailInfo(videoId, groupId, videoName, coverPath, videoDesc, videoPath, consoleBgm, openDubBgm);
            }
            // These two flags drive the unlock branch in onClick and the lock icon below. Both
            // default to "1" when absent, which hides the lock and skips unlocking.
            videoDetailInfo.setIntegralActivate(integralActivate);
            videoDetailInfo.setIsActivate(isActivate);
            if ("-1".equals(collectId)) {
                collectText.setText("收藏");
                collectIcon.setSelected(false);
                collectText.setSelected(false);
            } else {
                collectText.setText("已收藏");
                collectIcon.setSelected(true);
                collectText.setSelected(true);
            }
            GlobalUtil.imageLoad(coverImage, "https://media.dubshow.example" + coverPath);
            // Both views get the same text, with the owner on its own line only when it is not
            // empty. With owner "X" and description "Y" the text is "X\n视频简介：Y"; with no owner it
            // is "视频简介：Y".
            descText.setText((TextUtils.isEmpty(videoOwner) ? "" : videoOwner + "\n") + "视频简介：" + videoDesc);
            ownerText.setText((TextUtils.isEmpty(videoOwner) ? "" : videoOwner + "\n") + "视频简介：" + videoDesc);
            videoNameText.setText(videoName);
            watchText.setText(String.format("%s", playCount));
            findViewById(R.id.imageView4).setVisibility(View.VISIBLE);

            // The uploader block appears only when both name and avatar are present. Otherwise it
            // keeps its layout visibility.
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userHead)) {
                userNameText.setText(userName);
                userHeadView.setBorderWidth(0);
                GlobalUtil.imageLoad(userHeadView, "https://media.dubshow.example" + userHead);
                materialLayout.setVisibility(View.VISIBLE);
            }
            //设置解锁图标
            if ("0".equals(integralActivate)) {
                if ("0".equals(isActivate)) {//已经解锁
                    lockIcon.setImageResource(R.mipmap.icon_video_detail_unlock);
                } else {
                    lockIcon.setImageResource(R.mipmap.icon_video_detail_lock);
                }
                String activateText = (String) response.getValue("activateText", "");
                videoDetailInfo.setActivateText(activateText);
                lockIcon.setVisibility(View.VISIBLE);
            } else {
                lockIcon.setVisibility(View.GONE);
            }

            //我要配音--我要合配
            if ("0".equals(joinIden)) {
                findViewById(R.id.tv_rule_tag).setVisibility(View.VISIBLE);
                //显示待合配提示
                int sponsorCount = (int) response.getValue("joinSponsorCount", 0);
                if (sponsorCount > 0) {
                    ViewStub vs = findViewById(R.id.vs_video_detail_combine);
                    if (vs != null) {
                        View inflate = vs.inflate();
                        TextView countTv = inflate.findViewById(R.id.tv_combine_count);
                        countTv.setText("该素材有" + sponsorCount + "个待合配");
                        inflate.findViewById(R.id.tv_to_check_combine).setOnClickListener(this);
                    }
                }
            } else {
                findViewById(R.id.tv_rule_tag).setVisibility(View.GONE);
            }
            //角色布局
            Object rulesObj = response.getObject("rules");
            // Roles are built only when the reply has a "rules" list. ruleModifyPermit defaults to
            // "1", which makes every row read-only.
            if (rulesObj != null) {
                List<Map> ruleList = (List<Map>) rulesObj;
                //角色
                addRulers(ruleList, (String) response.getValue("ruleModifyPermit", "1"));
            }
            levelText.setText(String.format("难度：%s", GeneralUtils.getDifficultyLevelStr(levelCode)));
            jumpText.setText("我要配音");
            jumpText.setOnClickListener(this);
            // A null or empty ranking hides the whole ranking section.
            if (rankList != null && rankList.size() != 0) {
                rankRecycler.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                        VideoDetailActivity.this, RecyclerView.HORIZONTAL, false) {
                    @Override
                    public boolean isAutoMeasureEnabled() {
                        return true;
                    }
                };
                //（水平）需要设置不滑动
                rankRecycler.setLayoutManager(linearLayoutManager);
                rankRecycler.setNestedScrollingEnabled(false);
                VideoRankRcvAdapter adapter = new VideoRankRcvAdapter(VideoDetailActivity.this, rankList);
                rankRecycler.setAdapter(adapter);
                rankLayout.setVisibility(View.VISIBLE);
            } else {
                rankLayout.setVisibility(View.GONE);
            }
            // Done before the ad block below, because that block may return early.
            setListener();//设置监听

            //获取广告信息
            Object advs = response.getObject("advs");
            // The ad part comes last, so these early returns skip only the ad marquee. A missing
            // key in an ad entry becomes an empty string.
            if (advs == null) return;
            List<Map> list = (List<Map>) advs;
            if (list.isEmpty()) return;
            List<Notice> advertisers = new ArrayList<>();
            for (Map item : list) {
                String content = item.get("AdDesc") == null ? "" : item.get("AdDesc").toString();
                String path = item.get("AdPath") == null ? "" : item.get("AdPath").toString();
                String id = item.get("AdIden") == null ? "" : item.get("AdIden").toString();
                advertisers.add(new Notice(content, path, id, 0));
            }
            // A null stub means ads were already inflated into this content view, so the second
            // inflate is skipped.
            ViewStub vs = findViewById(R.id.vs_video_detail_adv);
            if (vs != null) {
                View inflate = vs.inflate();
                FrameLayout advLayout = inflate.findViewById(R.id.fl_adv);
                advView = inflate.findViewById(R.id.marquee_adv);
                advView.setTextArrays(advertisers);
                advLayout.setVisibility(View.VISIBLE);
                advLayout.setOnClickListener(this);
            }
        } else {
            ToastUtil.showToast(response.getMessage());
            finish();
        }
    }

    /**
     * Success releases the player and runs loadLayout, so the roles are drawn again from fresh
     * server data. A login code shows the forced-login popup, and any other code shows the server
     * message.
     */
    private void onRuleSexModifyResult(String result) {
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            ToastUtil.showLongToast(response.getMessage());
            if (videoPlayer != null) {
                videoPlayer.release();
                videoPlayer = null;
            }
            loadLayout();
        } else if (ApiResponse.LOGIN_CODE.equals(response.getCode())) {
            new LoginPopupWindow(this, true).show(collectLayout);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * Appends one row per role to rulerLayout and numbers them from 1, so the second entry reads
     * "角色2：". The list of sound samples shows only when the role's "timbers" list is non-empty,
     * which also grants timbre editing. Editing needs both modifyEnable and the role's ruleStatus
     * to be "0", and ruleStatus defaults to "1".
     */
    private void addRulers(List<Map> ruleList, String modifyEnable) {
        if (!ruleList.isEmpty()) {
            rulerLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < ruleList.size(); i++) {
                Map map = ruleList.get(i);
                View view = LayoutInflater.from(this).inflate(R.layout.layout_video_detail_ruler, null);
                TextView ruleNumText = view.findViewById(R.id.tv_rule_number);
                TextView ruleNameText = view.findViewById(R.id.tv_ruler_name);
                View edtIcon = view.findViewById(R.id.iv_ruler_edt);
                RecyclerView tersRecycler = view.findViewById(R.id.rcv_sound_ray);
                Object ruleNameObj = map.get("ruleName");
                String ruleName = ruleNameObj == null ? "" : map.get("ruleName").toString();
                String ruleId = map.get("ruleId") == null ? "" : map.get("ruleId").toString();
                Object ruleStatusObj = map.get("ruleStatus");
                String ruleStatus = ruleStatusObj == null ? "1" : map.get("ruleStatus").toString();
                Object timbersObj = map.get("timbers");
                ruleNameText.setText(ruleName);
                ruleNumText.setText("角色" + (i + 1) + "：");
                boolean hasTimbrePermit = false;
                if (timbersObj != null) {
                    List timbers = (List) timbersObj;
                    if (!timbers.isEmpty()) {
                        hasTimbrePermit = true;
                        tersRecycler.setHasFixedSize(true);
                        tersRecycler.setLayoutManager(
                                new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
                        tersRecycler.addItemDecoration(new LinearHorizontalSpacingItemDecoration(
                                DensityUtil.dip2px(this, 8.0F), true));
                        VideoDetailRulerEdtRcvAdapter adapter = new VideoDetailRulerEdtRcvAdapter(this, timbers);
                        tersRecycler.setAdapter(adapter);
                    } else {
                        view.findViewById(R.id.iv_tag).setVisibility(View.GONE);
                        tersRecycler.setVisibility(View.GONE);
                    }
                } else {
                    view.findViewById(R.id.iv_tag).setVisibility(View.GONE);
                    tersRecycler.setVisibility(View.GONE);
                }
                // Tapping an editable row opens the timbre popup. A long press to change the
                // role's sex is added only for non-join videos whose role has no timbres. sex
                // defaults to "1" when absent.
                if ("0".equals(modifyEnable) && "0".equals(ruleStatus)) {
                    View parent = view.findViewById(R.id.ll_parent);
                    String sex = map.get("ruleSex") == null ? "1" : map.get("ruleSex").toString();
                    edtIcon.setVisibility(View.VISIBLE);
                    // The lambdas need effectively final copies, because hasTimbrePermit is
                    // reassigned inside the loop.
                    boolean finalHasTimbrePermit = hasTimbrePermit;
                    parent.setOnClickListener(v -> onRuleEditClick(ruleId, sex, finalHasTimbrePermit, v));
                    if (!"0".equals(joinIden)) {
                        if (timbersObj == null || ((List) timbersObj).isEmpty()) {
                            String finalSex = sex;
                            parent.setOnLongClickListener(v -> showRuleSexPopup(finalSex, ruleId, v));
                        }
                    }
                }
                rulerLayout.addView(view);
            }
        }
    }

    private void onActivateConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        activateVideo();
    }

    private void onGetIntegralClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        MyIntegralActivity.launch(this);
    }

    /**
     * The translucent status bar is set before the layout, because initViews places the back arrow
     * by the status bar height.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentStatus(this, true);
        readIntentExtras();
        loadLayout();
    }

    @Override
    protected void onDestroy() {
        // The player is released and nulled so the lifecycle methods that run later skip it. The
        // marquee and any open timbre popup are shut here as well.
        super.onDestroy();
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        if (advView != null) advView.releaseResources();
        if (ruleTimbrePopup != null && ruleTimbrePopup.isShowing()) ruleTimbrePopup.dismiss();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before readIntentExtras, since that method reads getIntent(). The
        // old player is released before loadLayout swaps in a new view tree.
        setIntent(intent);
        readIntentExtras();
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        loadLayout();
    }

    @Override
    protected void onPause() {
        // Pauses playback and the ad marquee while the page is hidden; onResume restarts only the
        // marquee.
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
        if (advView != null) advView.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted, so nothing is done.
        if (grantResults.length == 0) return;
        if (requestCode == 333) {
            // When granted, this repeats the steps from startDub. When denied, a settings dialog
            // explains that recording needs the permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 用户同意录音权限
                if (videoPlayer != null) {
                    videoPlayer.pause();
                }
                Bundle bundle = new Bundle();
                bundle.putString("videoId", videoId);
                startActivity(DubActivity.createIntent(VideoDetailActivity.this, bundle));
            } else {
                showSettingsDialog(getResources().getString(R.string.recording_without_permission));
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        // Restarts the ad marquee stopped in onPause. Playback is not resumed here.
        super.onResume();
        if (advView != null) advView.start();
    }

    @Override
    protected void onStop() {
        // On stop only releasePlayer is called on the player. The view itself stays attached, so
        // the page can still be used when shown again.
        super.onStop();
        if (videoPlayer != null) {
            videoPlayer.releasePlayer();
        }
    }
}

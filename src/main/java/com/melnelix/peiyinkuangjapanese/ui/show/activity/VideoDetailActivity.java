/*
 * Shows the detail screen for one dubbing video and handles playback, collecting, sharing,
 * unlocking and entry to the dubbing screen. loadContent drives each load: it inflates the layout,
 * binds every view in setView, then posts the detail request and the recommendation request
 * through HttpUtil. Each response returns to the shared handler as a Message whose what code
 * selects a parser. The parser then fills the views and the videoInfo model. Click handlers and
 * sharing read videoInfo, so they depend on a successful detail response having arrived first.
 * loadContent runs again on a new intent, on picking a recommended video and after a role sex
 * change. The layout is replaced each time, so all view fields are rebound.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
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
import com.melnelix.peiyinkuangjapanese.base.listener.OnBtnClickListener;
import com.melnelix.peiyinkuangjapanese.txIM.activity.ShareChooseListActivity;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.ui.elective.model.Notice;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyIntegralActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.VideoDetailMoreVideoAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.VideoDetailRulerEdtRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.VideoRankRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.model.VideoDetailInfo;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.store.JsonStore;

@SuppressLint("WrongConstant")
public class VideoDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built on the first successful detail response and refilled in place on later ones. It stays
     * null until then, and the cover, rank, combine, dubbing and share paths dereference it.
     */
    private VideoDetailInfo videoInfo;
    private FrameLayout flVideoCover;
    private ImageView iv_return_top, iv_video_lock;
    private CircleImageView iv_user_head;
    private LinearLayout llShare, ll_collect, ll_material, ll_ruler;
    private LinearLayout llRank, llMoreVideo, ll_parent;
    private FrameLayout fl_video;
    private NiceVideoPlayer nice_video_player;
    private ImageView ivCollect;
    private TextView tv_collect, tv_user_name, tv_level;
    private ImageView ivVideoCover, ivShowDetail;
    private TextView tvVideoWatch, tvOwner, tvDesc, tvJump, tvListener, tvRankMore, tvVideoName;
    private RecyclerView rcv_more_video_content, rcv_rank;
    /**
     * Keeps the most recent timbre edit popup so that onDestroy can dismiss it if it is still
     * showing.
     */
    private VideoRuleTimbreEdtPopupWind edtPopupWind;
    // 跑马灯广告
    private  MarqueeAdvView marquee_adv;

    /**
     * The overlay is added to fl_parent while the first detail request is pending. stopPageLoading
     * removes it and sets this to null, so later calls to stopPageLoading do nothing and the -1
     * failure case may receive null.
     */
    private PageLoadingView loadingView;

    /**
     * Comes from the intent extra. It is overwritten directly when a recommended video is chosen,
     * and every request body sends it.
     */
    private String videoId;
    /**
     * Taken from the detail response before setRulerList runs. A value of "0" shows the rule tag
     * and the combine entry, and it also blocks the long-press sex change on roles.
     */
    private String joinIden;
    /**
     * When true, going back opens the home screen and finishes this activity instead of popping
     * it.
     */
    private boolean isPush;

    /**
     * These extra keys are shared by start, both getJumpIntent overloads and getJumpData.
     */
    private static final String VIDEO_ID = "video_id", IS_PUSH = "IS_PUSH";

    /**
     * Each send method passes one of these codes to HttpUtil, and handleMessage switches on it.
     * The handler also handles 0 and -1, which no send method here passes.
     */
    private final static int SHOW_VIDEO = 1;
    private final static int ADD_SHOW_COLLECT = 2;
    private final static int LIKE_VIDEO = 3;
    private final static int VIDEO_ACTIVATE = 4;//播放权活化
    private final static int RULE_SEX_MODIFY = 5;//角色性别修改


    /**
     * Does nothing for a null context. No IS_PUSH extra is added, so getJumpData reads false.
     */
    public static void start(Context context, String videoId) {
        if (context == null) return;
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra(VIDEO_ID, videoId);
        context.startActivity(intent);
    }

    /**
     * Builds the intent without starting it. IS_PUSH is absent, so isPush defaults to false.
     */
    public static Intent getJumpIntent(Context context, String videoId) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra(VIDEO_ID, videoId);
        return intent;
    }

    /**
     * Passing true for isPush changes returnBack so it launches IndexActivity and finishes.
     */
    public static Intent getJumpIntent(Context context, String videoId, boolean isPush) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra(VIDEO_ID, videoId);
        intent.putExtra(IS_PUSH, isPush);
        return intent;
    }

    /**
     * Reads from getIntent(). onNewIntent calls setIntent first so that this picks up the newest
     * video id.
     */
    private void getJumpData() {
        Intent intent = getIntent();
        videoId = intent.getStringExtra(VIDEO_ID);
        isPush = intent.getBooleanExtra(IS_PUSH, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is made translucent before the layout loads. This is why setView and the
        // player controller offset content by the status bar height.
        StatusBarUtil.setTranslucentStatus(this, true);
        getJumpData();
        loadContent();
    }

    /**
     * Handles request code 333, the same code startToDub passes to getRecordAudioPermission. Only
     * the first grant result is checked. An empty result array returns with no action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == 333) {
            if (grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                // Playback is paused before the dubbing screen opens, so the detail video does not
                // keep playing behind it.
                if (nice_video_player != null) nice_video_player.pause();
                Bundle bundle = new Bundle();
                bundle.putString("videoId", videoId);
                startActivity(DubActivity.getJumpIntent(this, bundle));
            } else {
               // On denial, the dialog offers a jump to the system settings page.
               showDialog(getResources().getString(R.string.recording_without_permission));
            }
        } else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The dialog cannot be cancelled by tapping outside it. The positive button dismisses it and
     * opens settings through PermissionUtils, and the negative button only dismisses it.
     */
    private void showDialog(String message) {
        new DoubleChoiceDialog.Builder(this)
                .setIsCancelable(false)
                .setMessage(message)
                .setPositiveButton("去设置", (dialog, which) -> {
                    dialog.dismiss();
                    PermissionUtils.jumpToSetting(this);
                })
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    /**
     * Returns early when the record permission check fails. The grant path in
     * onRequestPermissionsResult repeats the same pause-and-launch steps. The current videoId is
     * passed to DubActivity under the key "videoId".
     */
    private void startToDub() {
        if (!PermissionUtils.getRecordAudioPermission(this, 333)) return;
        if (nice_video_player != null && nice_video_player.isPlay())
            nice_video_player.pause();
        Bundle bundle = new Bundle();
        bundle.putString("videoId", videoId);
        startActivity(DubActivity.getJumpIntent(this, bundle));
    }

    /**
     * Created with the no-argument constructor during activity construction, so messages are
     * handled on the thread that built the activity. For the success codes, msg.obj carries the
     * response string that is handed to each parser.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case SHOW_VIDEO:
                    setVideoData(msg.obj.toString());
                    break;
                case ADD_SHOW_COLLECT:
                    setCollectData(msg.obj.toString());
                    break;
                case LIKE_VIDEO:
                    setHotVideoRandomData(msg.obj.toString());
                    break;
                case VIDEO_ACTIVATE:
                    setActivateResult(msg.obj.toString());
                    break;
                case RULE_SEX_MODIFY:
                    setRuleSexModifyResult(msg.obj.toString());
                    break;
                case -1:
                    // Passes arg1 and the loading overlay to NetRequestFailManager. The overlay is
                    // non-null only while the first detail load has not yet finished.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Starts inline playback of the given URL. It hides the cover and sends the URL through the
     * application proxy cache, so the player receives the proxied address. It returns with no
     * action if the player view is not bound.
     */
    private void init(String videoUrl, String videoTitle) {
        if (nice_video_player == null) return;

        flVideoCover.setVisibility(View.GONE);
        nice_video_player.setPlayerType(NiceVideoPlayer.TYPE_IJK);//IjkPlayer或MediaPlayer
        String proxyUrl = MyApplication.getProxyCache(MyApplication.getAppContext()).getProxyUrl(videoUrl, true);
        nice_video_player.setUp(proxyUrl, null);
        TxVideoPlayerController controller;
        // From KitKat on, the controller receives the status bar height, matching the translucent
        // status bar set in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            controller = new TxVideoPlayerController(this, DensityUtil.getStatusBarHeight(this));
        else controller = new TxVideoPlayerController(this);
        controller.setTitle(videoTitle);
        // Only the back and share callbacks act. The download and recommend callbacks are left
        // empty.
        controller.setClickListener(new TxVideoPlayerController.OnPlayerListener() {
            @Override
            public void backActivity() {
                returnBack();
            }

            @Override
            public void downLoad() {

            }

            @Override
            public void recommend() {

            }

            @Override
            public void share() {
                showShare(VideoDetailActivity.this, null, false);
            }
        });
        nice_video_player.setController(controller);
        nice_video_player.start();
    }

    /**
     * Replaces the whole view tree, so setView must rebind every view field before either
     * request's response arrives. The two requests run independently, and their results can come
     * back in either order.
     */
    private void loadContent() {
        setContentView(R.layout.activity_video_detail);
        setView();
        sendVideoDataRequest();
        sendHotVideoListRequest();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (nice_video_player != null) {
            nice_video_player.releasePlayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nice_video_player != null)
            nice_video_player.pause();

        if(marquee_adv != null){
            marquee_adv.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(marquee_adv != null){
            marquee_adv.start();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        getJumpData();
        if(nice_video_player != null){
            nice_video_player.release();
            nice_video_player = null;
        }
        loadContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (nice_video_player != null) {
            nice_video_player.release();
            nice_video_player = null;
        }
        if (marquee_adv !=null) {
            marquee_adv.releaseResources();
        }
        if (edtPopupWind != null && edtPopupWind.isShowing()) {
            edtPopupWind.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        returnBack();
    }

    /**
     * A back press first tries to leave full-screen or tiny-window mode. It returns only when the
     * exit call reports success, and otherwise falls through to leaving the screen.
     */
    private void returnBack() {
        if (nice_video_player != null) {
            if (nice_video_player.isFullScreen() && nice_video_player.exitFullScreen())
                return;
            if (nice_video_player.isTinyWindow() && nice_video_player.exitTinyWindow())
                return;
        }
        if (isPush) {
            startActivity(IndexActivity.getJumpIntent(this, "", false));
            finish();
        } else super.onBackPressed();
    }

    /**
     * Adds the loading overlay on top of fl_parent. Its reload button resends only the detail
     * request, not the recommendation request.
     */
    private void setView() {
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        FrameLayout fl_parent = findViewById(R.id.fl_parent);
        fl_parent.addView(loadingView);
        loadingView.setOnReLoadClickListener(() -> sendVideoDataRequest());

        tvVideoName = findViewById(R.id.tv_video_name);
        iv_video_lock = findViewById(R.id.iv_video_lock);
        tvVideoWatch = findViewById(R.id.tv_video_watch);
        flVideoCover = findViewById(R.id.fl_video_cover);
        tv_level = findViewById(R.id.tv_level);
        llShare = findViewById(R.id.ll_share);
        ll_collect = findViewById(R.id.ll_collect);
        ivCollect = findViewById(R.id.iv_collect);
        tv_collect = findViewById(R.id.tv_collect);
        ivVideoCover = findViewById(R.id.iv_video_cover);
        ll_material = findViewById(R.id.ll_material);
        iv_user_head = findViewById(R.id.iv_user_head);
        tv_user_name = findViewById(R.id.tv_user_name);
        llRank = findViewById(R.id.ll_rank);
        rcv_rank = findViewById(R.id.rcv_rank);
        llMoreVideo = findViewById(R.id.ll_more_video);
        rcv_more_video_content = findViewById(R.id.rcv_more_video_content);
        tvJump = findViewById(R.id.tv_jump);
        tvRankMore = findViewById(R.id.tv_rank_more);
        ivShowDetail = findViewById(R.id.iv_show_detail);
        tvDesc = findViewById(R.id.tv_desc);
        tvOwner = findViewById(R.id.tv_owner);
        tvListener = findViewById(R.id.tv_listener);
        ll_parent = findViewById(R.id.ll_parent);
        ll_ruler = findViewById(R.id.ll_ruler);
        nice_video_player = findViewById(R.id.nice_video_player);
        iv_return_top = findViewById(R.id.iv_return_top);
        // The top back button stays visible until playback starts. The cover click hides it, and
        // the controller then provides its own back action.
        iv_return_top.setVisibility(View.VISIBLE);
        iv_return_top.setOnClickListener(v -> returnBack());
        // Copies the video name when one is loaded. Returning false leaves the long press
        // unconsumed.
        tvVideoName.setOnLongClickListener(v -> {
            if(videoInfo != null && !TextUtils.isEmpty(videoInfo.getVideoName())){
                GeneralUtils.copyContent(VideoDetailActivity.this, videoInfo.getVideoName(), "已复制");
            }
            return false;
        });
        fl_video = findViewById(R.id.fl_video);
        int statusBarHeight = DensityUtil.getStatusBarHeight(this);
        int w = ScreenUtils.getScreenWidth();
        // Sets a 16:9 height from the screen width. The division happens first and is integer
        // division, so a width of 1080 gives 1080/16 = 67, then 67*9 = 603, rather than 607.
        LayoutUtils.setLayoutParams(fl_video, ViewGroup.LayoutParams.MATCH_PARENT, w / 16 * 9);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv_return_top.getLayoutParams();
            int dp = DensityUtil.dip2px(this, 10);
            // Places the back button 10dp from the left and 10dp plus the status bar height from
            // the top, so it clears the translucent status bar.
            params.setMargins(dp, dp + statusBarHeight, 0, 0);
            iv_return_top.setLayoutParams(params);
        }
    }

    /**
     * Called only after a successful detail response. Because of this, the cover, share, collect,
     * rank and text-toggle clicks cannot fire while videoInfo is still null.
     */
    private void setListener() {
        ivVideoCover.setOnClickListener(this);
        llShare.setOnClickListener(this);
        ll_collect.setOnClickListener(this);
        tvRankMore.setOnClickListener(this);
        ll_parent.setOnClickListener(this);
    }

    /**
     * Inflates one row per role into ll_ruler. An empty list returns before the container is made
     * visible.
     */
    private void setRulerList(List<Map> rules, String ruleModifyPermit) {
        if (rules.isEmpty()) return;

        ll_ruler.setVisibility(View.VISIBLE);
        for (int i = 0; i < rules.size(); i++) {
            Map item = rules.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.layout_video_detail_ruler, null);
            TextView tv_rule_number = view.findViewById(R.id.tv_rule_number);
            TextView tv_ruler_name = view.findViewById(R.id.tv_ruler_name);
            View iv_ruler_edt = view.findViewById(R.id.iv_ruler_edt);
            RecyclerView rcv_sound_ray = view.findViewById(R.id.rcv_sound_ray);
            // A missing name or id becomes "", and a missing status becomes "1". A role with no
            // status is therefore treated as not editable.
            String ruleName = item.get("ruleName") == null ? "" : item.get("ruleName").toString();
            String ruleId = item.get("ruleId") == null ? "" : item.get("ruleId").toString();
            String ruleStatus = item.get("ruleStatus") == null ? "1" : item.get("ruleStatus").toString();
            Object normalRuler = item.get("timbers");//音色列表
            // noFile is true when the timbre list is absent or empty. The edit popup receives its
            // negation.
            boolean noFile = normalRuler == null || ((List) normalRuler).isEmpty();
            tv_ruler_name.setText(ruleName);
            // Roles are numbered from 1, so index 0 shows as "角色1：".
            tv_rule_number.setText(String.format("角色%s：", i + 1));

            // A role with timbres gets a horizontal list with 8dp spacing. A role without them
            // hides both the tag and the list.
            if (normalRuler != null && !((List) normalRuler).isEmpty()) {
                rcv_sound_ray.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                rcv_sound_ray.setLayoutManager(layoutManager);
                rcv_sound_ray.addItemDecoration(new LinearHorizontalSpacingItemDecoration(DensityUtil.dip2px(this, 8), true));
                VideoDetailRulerEdtRcvAdapter adapter = new VideoDetailRulerEdtRcvAdapter(this, (List) normalRuler);
                rcv_sound_ray.setAdapter(adapter);
            } else {
                view.findViewById(R.id.iv_tag).setVisibility(View.GONE);
                rcv_sound_ray.setVisibility(View.GONE);
            }
            // Editing requires both the page-level permit and the role's own status to be "0". For
            // example, permit "0" with status "1" gets no edit icon and no listeners. A missing
            // ruleSex defaults to "1".
            if ("0".equals(ruleModifyPermit) && "0".equals(ruleStatus)) {
                View parent = view.findViewById(R.id.ll_parent);
                String ruleSex = item.get("ruleSex") == null ? "1" : item.get("ruleSex").toString();
                iv_ruler_edt.setVisibility(View.VISIBLE);
                parent.setOnClickListener(v -> showEdtRuleView(ruleId, ruleSex, !noFile));
                // The sex-change long press is offered only for roles without timbres, and only
                // when joinIden is not "0". Returning true consumes the long press, so the click
                // listener does not fire as well.
                if(!"0".equals(joinIden) && noFile){
                    parent.setOnLongClickListener(v -> {
                        DubRuleSexSelectPopupWind popupWind = new DubRuleSexSelectPopupWind(this, ruleSex);
                        // The chosen sex is posted to the server, and a success reply reloads the
                        // whole page.
                        popupWind.setClickListener(sex -> sendRuleSexModify(ruleId, sex));
                        popupWind.show(ll_collect);
                        return true;
                    });
                }
            }
            ll_ruler.addView(view);
        }
    }

    /**
     * Posts the token, time, videoId, ruleId and sex, with the reply routed as RULE_SEX_MODIFY.
     * The toast is shown before sending. Any exception is printed and swallowed, and no message
     * reaches the handler.
     */
    private void sendRuleSexModify(String ruleId, String sex) {
        try {
            JsonStore json = new JsonStore();
            String userToken = SettingUtil.getUserToken();
            json.putPojo("token", userToken);
            json.putPojo("currentTime", GlobalUtil.getCurrentTime());
            json.putPojo("videoId", videoId);
            json.putPojo("ruleId", ruleId);
            json.putPojo("sex", sex);
            ToastUtil.showToast("正在发起角色性别修改请求...");
            HttpUtil.sendPostEncode(json.toJson(), "https://api.dubbing.example/api/app/v1/vshowRim/ruleSexModify", handler, RULE_SEX_MODIFY, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the loading overlay whatever the result. On code "0000" it fills the page. Any other
     * code shows the server note and finishes the activity. Missing fields default to "", except
     * collectId ("-1"), integralActivate and isActivate ("1") and ruleModifyPermit ("1").
     */
    private void setVideoData(String result) {
        stopPageLoading();
        JsonStore json = new JsonStore(result);
        if ("0000".equals(json.getRtCode())) {
            String playCount = (String) json.getPojoConverted("playCount", "");
            String coverPath = (String) json.getPojoConverted("coverPath", "");
            String videoName = (String) json.getPojoConverted("videoName", "");
            // This must be stored before setRulerList runs further down, because that method reads
            // joinIden to decide on the long-press listener.
            joinIden = (String) json.getPojoConverted("joinIden", "");
            String difficultyLevel = (String) json.getPojoConverted("difficultyLevel", "");
            String videoDesc = (String) json.getPojoConverted("videoDesc", "");
            String setId = (String) json.getPojoConverted("setId", "");
            List shows = (List) json.getPojoValue("sales");
            String collectId = (String) json.getPojoConverted("collectId", "-1");
            int level = Integer.parseInt(difficultyLevel);
            String fansName = (String) json.getPojoConverted("userName", "");
            String fansHeader = (String) json.getPojoConverted("headPicture", "");
            String videoOwner = (String) json.getPojoConverted("videoOwner", "");
            String videoPath = (String) json.getPojoConverted("videoPath", "");
            String openListen = (String) json.getPojoConverted("openListen", "");
            String openDub = (String) json.getPojoConverted("openDub", "");

            String integralActivate = (String) json.getPojoConverted("integralActivate", "1");
            String isActivate = (String) json.getPojoConverted("isActivate", "1");

            // On a reload the existing object is refilled rather than replaced. The two activation
            // flags are set on it separately after this.
            if(videoInfo == null){
                videoInfo = new VideoDetailInfo(videoId, setId, videoName, coverPath,
                        videoDesc, videoPath, openListen, openDub);
            }else{
                videoInfo.setVideoDetailInfo(videoId, setId, videoName, coverPath,
                        videoDesc, videoPath, openListen, openDub);
            }
            videoInfo.setIntegralActivate(integralActivate);
            videoInfo.setIsActivate(isActivate);

            // A collectId of "-1" means not collected. setCollectData later reads the label text
            // set here to decide which way to toggle.
            if ("-1".equals(collectId)) {
                tv_collect.setText("收藏");
                ivCollect.setSelected(false);
                tv_collect.setSelected(false);
            } else {
                tv_collect.setText("已收藏");
                ivCollect.setSelected(true);
                tv_collect.setSelected(true);
            }
            //封面图
            GlobalUtil.imageLoad(ivVideoCover, "https://media.dubbing.example" + coverPath);
            // Both text views receive the same text. The ll_parent click swaps which one is
            // visible and flips the arrow icon.
            tvDesc.setText((TextUtils.isEmpty(videoOwner) ? "" : videoOwner + "\n") +
                    "视频简介：" + videoDesc);
            tvOwner.setText((TextUtils.isEmpty(videoOwner) ? "" : videoOwner + "\n") +
                    "视频简介：" + videoDesc);
            tvVideoName.setText(videoName);
            tvVideoWatch.setText(String.format("%s", playCount));
            findViewById(R.id.imageView4).setVisibility(View.VISIBLE);
            //素材提供
            if (!TextUtils.isEmpty(fansName) && !TextUtils.isEmpty(fansHeader)) {
                tv_user_name.setText(fansName);
                iv_user_head.setBorderWidth(0);
                GlobalUtil.imageLoad(iv_user_head, "https://media.dubbing.example" + fansHeader);
                ll_material.setVisibility(View.VISIBLE);
            }
            // The lock icon appears only when integralActivate is "0". isActivate "0" shows the
            // unlocked icon, and any other value shows the locked one. activateText is kept for
            // the unlock dialog shown in onClick.
            if ("0".equals(integralActivate)) {//1不锁 0进锁
                if("0".equals(isActivate)){
                    iv_video_lock.setImageResource(R.mipmap.icon_video_detail_unlock);//播放权有效
                }else{
                    iv_video_lock.setImageResource(R.mipmap.icon_video_detail_lock);//未解锁
                }
                String activateText = (String) json.getPojoConverted("activateText", "");
                videoInfo.setActivateText(activateText);
                iv_video_lock.setVisibility(View.VISIBLE);
            }else {
                iv_video_lock.setVisibility(View.GONE);//不锁
            }

            // 解析待合配任务量字段
            if("0".equals(joinIden)){
                findViewById(R.id.tv_rule_tag).setVisibility(View.VISIBLE);
                int joinSponsorCount = (int) json.getPojoConverted("joinSponsorCount", 0);
                if(joinSponsorCount > 0){
                    // 当前素材有待合配任务量
                    ViewStub viewStub = findViewById(R.id.vs_video_detail_combine);
                    // After a ViewStub inflates, it is removed from the hierarchy, so a second
                    // lookup in the same layout returns null and inflation is skipped.
                    // loadContent's new layout supplies a fresh stub.
                    if(viewStub != null){
                        View inflatedView = viewStub.inflate();
                        TextView tv_combine_count = inflatedView.findViewById(R.id.tv_combine_count);
                        tv_combine_count.setText("该素材有"+joinSponsorCount+"个待合配");
                        //点击进入合配列表
                        inflatedView.findViewById(R.id.tv_to_check_combine).setOnClickListener(this);
                    }
                }
            }else{
                findViewById(R.id.tv_rule_tag).setVisibility(View.GONE);
            }

            // If the response has no rules key, no role rows are built.
            Object rules = json.getPojoValue("rules");
            if (rules != null) {
                String ruleModifyPermit = (String) json.getPojoConverted("ruleModifyPermit", "1");//1不可改0可以改
                setRulerList((List) rules, ruleModifyPermit);
            }
            tv_level.setText(String.format("难度：%s", GeneralUtils.getDifficultyLevelStr(level)));
            tvJump.setText("我要配音");
            // The dubbing button becomes active only once detail data has loaded.
            tvJump.setOnClickListener(this);
            // A null or empty ranking list hides the ranking section. Otherwise a horizontal list
            // with nested scrolling disabled is shown.
            if (shows == null || shows.size() == 0) {
                llRank.setVisibility(View.GONE);
            } else {
                rcv_rank.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
                    @Override
                    public boolean isAutoMeasureEnabled() {
                        return true;
                    }
                };
                rcv_rank.setLayoutManager(layoutManager);
                rcv_rank.setNestedScrollingEnabled(false);
                VideoRankRcvAdapter adapter = new VideoRankRcvAdapter(this, shows);
                rcv_rank.setAdapter(adapter);
                llRank.setVisibility(View.VISIBLE);
            }
            setListener();

            // Each ad map becomes a Notice, with missing fields set to "". An empty list returns
            // early, which is safe only because this is the last step of the method.
            Object advs = json.getPojoValue("advs");//广告内容
            if (advs != null) {
                List advList = (List) advs;
                if(advList.isEmpty()) return;
                List<Notice> dataList = new ArrayList<>();
                for(Object o : advList){
                    Map item = (Map) o;
                    String text = item.get("AdDesc") == null ? "" : item.get("AdDesc").toString();
                    String jumpPath = item.get("AdPath") == null ? "" : item.get("AdPath").toString();
                    String identify = item.get("AdIden") == null ? "" : item.get("AdIden").toString();
                    dataList.add(new Notice(text, jumpPath, identify, 0));
                }
                ViewStub viewStub = findViewById(R.id.vs_video_detail_adv);
                if(viewStub != null){
                    View inflatedView = viewStub.inflate();
                    FrameLayout fl_adv = inflatedView.findViewById(R.id.fl_adv);
                    marquee_adv = inflatedView.findViewById(R.id.marquee_adv);
                    marquee_adv.setTextArrays(dataList);
                    fl_adv.setVisibility(View.VISIBLE);
                    // A tap on the banner follows the item the marquee is currently showing,
                    // handled by the fl_adv case in onClick.
                    fl_adv.setOnClickListener(this);
                }
            }
        } else {
            // On any non-"0000" code, the server note is shown and the screen closes.
            ToastUtil.showToast(json.getRtNote());
            finish();
        }
    }

    /**
     * A null output list is treated as empty and hides the section. A non-"0000" code shows an
     * error toast and leaves the section's visibility unchanged.
     */
    private void setHotVideoRandomData(String result) {
        JsonStore json = new JsonStore(result);
        if ("0000".equals(json.getRtCode())) {
            List videoList = json.getOutList() == null ? new ArrayList() : json.getOutList();
            if (videoList.size() > 0) {
                rcv_more_video_content.setHasFixedSize(true);
                rcv_more_video_content.setNestedScrollingEnabled(false);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
                    @Override
                    public boolean isAutoMeasureEnabled() {
                        return true;
                    }
                };
                rcv_more_video_content.setLayoutManager(layoutManager);
                VideoDetailMoreVideoAdapter adapter = new VideoDetailMoreVideoAdapter(this, videoList);
                // Picking a recommended video reloads this same activity in place. It releases the
                // player, swaps videoId and calls loadContent, and the intent keeps the old id.
                adapter.setClickListener(new OnBtnClickListener() {
                    @Override
                    public void onClick(String videoId) {
                        if (nice_video_player != null) nice_video_player.release();
                        VideoDetailActivity.this.videoId = videoId;
                        loadContent();
                    }
                });
                rcv_more_video_content.setAdapter(adapter);
                llMoreVideo.setVisibility(View.VISIBLE);
            } else llMoreVideo.setVisibility(View.GONE);
        } else {
            ToastUtil.show(this, R.string.data_load_error);
        }
    }

    /**
     * Dispatches on view id. Cover, share, collect, rank and text toggle are registered in
     * setListener, and the dubbing, banner and combine views are wired in setVideoData.
     */
    @Override
    public void onClick(View v) {
        String userId;
        switch (v.getId()) {
            case R.id.iv_return:
                returnBack();
                break;
            case R.id.iv_video_cover://播放组件
                // Other playback in the app is stopped before the detail video starts. The path is
                // joined to the media host prefix.
                MyApplication.getInstance().stopAllPlayServices(this);
                iv_return_top.setVisibility(View.GONE);
                init("https://media.dubbing.example" + videoInfo.getVideoPath(), videoInfo.getVideoName());
                break;
            case R.id.ll_share:
                showShare(this, null, false);
                break;
            case R.id.ll_collect:
                sendCollectRequest();
                break;
            case R.id.tv_rank_more://排行榜
                // Opens the ranking list filtered by this video's name.
                startActivity(UserShowTimeActivity.getJumpIntent(this, "videoName", videoInfo.getVideoName(), "本篇排行"));
                break;
            case R.id.ll_parent://配音文本
                // Toggles between the two text views. Both branches play the same animation and
                // set a different arrow icon. If tvOwner is INVISIBLE, neither branch runs.
                if (tvOwner.getVisibility() == View.GONE) {
                    tvOwner.setVisibility(View.VISIBLE);
                    tvDesc.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_down_btn);
                    LinearInterpolator lin = new LinearInterpolator();// 设置动画匀速运动
                    animation.setInterpolator(lin);
                    ivShowDetail.startAnimation(animation);// 开始动画
                    ivShowDetail.setImageResource(R.mipmap.icon_show_video_detail_down_gray);
                } else if (tvOwner.getVisibility() == View.VISIBLE) {
                    tvOwner.setVisibility(View.GONE);
                    tvDesc.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_down_btn);
                    LinearInterpolator lin = new LinearInterpolator();// 设置动画匀速运动
                    animation.setInterpolator(lin);
                    ivShowDetail.startAnimation(animation);// 开始动画
                    ivShowDetail.setImageResource(R.mipmap.icon_show_video_detail_up_gray);
                }
                break;
            case R.id.tv_jump://我要配音
                // An empty or null user id shows the login popup and stops. Next comes the lock
                // gate: integralActivate "0" with isActivate "1" needs activation. With the stored
                // level 1 it activates silently. Otherwise a confirm dialog appears, and its
                // "我要解锁" button sends the request. For example, with level 2 and a successful
                // unlock, setActivateResult calls toDub.
                userId = SettingUtil.getUserInfo(VideoDetailActivity.this).getUserId();
                if (userId == null || "".equals(userId)) {
                    ToastUtil.show(this, "请先注册或登录，以便记录学习结果~");
                    new LoginPopupWindow(this).show(rcv_rank);
                    return;
                }
                if("0".equals(videoInfo.getIntegralActivate())){//进锁
                    if("1".equals(videoInfo.getIsActivate())){//未活化
                        int integralLevel = (int) SettingUtil.getParam("level", 1);
                        if(integralLevel == 1){//直接发起活化，无感
                            sendActivateRequest();
                        }else{//用户选择是否解锁
                            GeneralUtils.showToastDialog(this, null, videoInfo.getActivateText(), "不解锁", "我要解锁",
                                    (dialog, which) -> {
                                        dialog.dismiss();
                                        sendActivateRequest();
                                    });
                        }
                    }else{//正常进入
                        toDub();
                    }
                }else{//正常进入
                    toDub();
                }
                break;
            case R.id.fl_adv://广告跳转
                if(marquee_adv != null){
                    Notice curItem = marquee_adv.getDisplayedData();
                    if (curItem != null) {
                        //广告跳转方法
                        GeneralUtils.advJumpEvent(this, curItem.getIden(), curItem.getContent());
                    }
                }
                break;
            case R.id.tv_to_check_combine:
                //点击进入合配列表
                CombineListFormVideoDetailActivity.start(this, videoId, videoInfo.getVideoName(), videoInfo.getCoverPath());
                break;
            default:
                break;
        }
    }

    /**
     * Explains the record permission before the system request. A true return goes straight to
     * startToDub, and the dialog's positive button also calls startToDub.
     */
    private void toDub() {
        String tips = getResources().getString(R.string.apply_record_permission_desc);
        boolean allowed = GeneralUtils.applyPermissionTips(this, tips,
                (dialog, which) -> {
                    dialog.dismiss();
                    startToDub();
                }, Manifest.permission.RECORD_AUDIO);

        if(allowed) startToDub();
    }

    //播放权活化
    private void sendActivateRequest() {
        try {
            JsonStore json = new JsonStore();
            String userToken = SettingUtil.getUserToken();
            json.putPojo("token", userToken);
            json.putPojo("currentTime", GlobalUtil.getCurrentTime());
            json.putPojo("videoId", videoId);
            HttpUtil.sendPostEncode(json.toJson(), "https://api.dubbing.example/api/app/v1/vshow/videoActivate", handler, VIDEO_ACTIVATE, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The silent flag is inverted before use. Both callers pass false, so setSilent receives true.
     * A null platform leaves the platform unselected. The share grid hides two platforms. The
     * title link, the text and the URL all end with the web base plus videoId. The two custom
     * entries send an IM share message built from the video id, name and cover, to chosen friends
     * or to groups.
     */
    private void showShare(Context context, String platform, boolean silent) {
        final String slogan = "外语配音-" + videoInfo.getVideoName() + ",配得不错吧!你来试试?";
        final String comment = videoInfo.getVideoDesc();
        OnekeyShare oks = new OnekeyShare();
        oks.setSilent(!silent);
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.addHiddenPlatform(Douyin.NAME);//隐藏抖音
        oks.addHiddenPlatform(Littleredbook.NAME);//隐藏小红书
        // 设置九宫格分享样式
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode(true);
        oks.setTitle(slogan);
        // titleUrl是标题的网络链接
        String webMediaUrl = "https://www.dubbing.example/vshow/video/japanDub/wap/";
        oks.setTitleUrl(webMediaUrl + videoId);
        // text是分享文本
        oks.setText(comment + " " + webMediaUrl + videoId);
        // imageUrl是图片的网络路径
        oks.setImageUrl("https://media.dubbing.example" + videoInfo.getCoverPath());

        oks.setUrl(webMediaUrl+videoId);
        oks.setSite("日语配音秀");
        oks.setSiteUrl("https://www.dubbing.example");
        oks.setCustomerLogo(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_share_private), "92好友", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = TIMSendMessageUtils.getShareDubVideoMessage(videoId, videoInfo.getVideoName(), videoInfo.getCoverPath());
                FansSelectActivity.start(VideoDetailActivity.this, "选择分享", true, message, false, "");
            }
        });

        oks.setCustomerLogo(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_share_group), "92群组", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = TIMSendMessageUtils.getShareDubVideoMessage(videoId, videoInfo.getVideoName(), videoInfo.getCoverPath());
                startActivity(ShareChooseListActivity.createShareIntent(VideoDetailActivity.this, true, message));
            }
        });
        // 启动分享GUI
        oks.show(context);
    }

    /**
     * With no token, the login popup is shown and no request is sent. The server reply toggles the
     * collect state in setCollectData.
     */
    private void sendCollectRequest() {
        String token = SettingUtil.getUserToken();
        if (TextUtils.isEmpty(token)) {
            ToastUtil.show(this, "请先注册或登录，以便记录学习结果~");
            new LoginPopupWindow(this).show(rcv_rank);
            return;
        }

        try {
            JsonStore json = new JsonStore();
            json.putPojo("videoId", videoId);
            json.putPojo("token", token);
            json.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(json.toJson(), "https://api.dubbing.example/api/app/v1/vshow/videoCollect", handler, ADD_SHOW_COLLECT, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success, the toast appears only when the level is not 1, so silent activations stay
     * silent. isActivate is set to "0" so later taps skip the lock gate, then dubbing starts. Code
     * 0003 prompts login, "0004" offers a jump to the points page, and any other code shows the
     * server note.
     */
    private void setActivateResult(String result) {
        JsonStore json = new JsonStore(result);
        if (JsonStore.code0000.equals(json.getRtCode())) {//活化成功
            int i = (Integer) SettingUtil.getParam("level", 1);
            if(i != 1) ToastUtil.showToast("解锁成功，开始进入配音!");
            videoInfo.setIsActivate("0");//状态更改
            iv_video_lock.setImageResource(R.mipmap.icon_video_detail_unlock);//播放权锁打开
            toDub();
        } else if(JsonStore.code0003.equals(json.getRtCode())){//登录过期
            new LoginPopupWindow(this).show(tvDesc);
        } else if("0004".equals(json.getRtCode())){//积分不够
            GeneralUtils.showToastDialog(this, "",  json.getRtNote(), "取消", "获取积分",
                (dialog, which) -> {
                    dialog.dismiss();
                    MyIntegralActivity.start(this);
                });
        } else {
            ToastUtil.showLongToast(json.getRtNote());
        }
    }

    /**
     * Checks login again before parsing. On success, the current label text decides the direction:
     * "已收藏" becomes "收藏", and the reverse. Failure codes other than 0003 are not reported.
     */
    private void setCollectData(String result) {
        String userId = SettingUtil.getUserInfo(VideoDetailActivity.this).getUserId();
        if (userId == null || "".equals(userId)) {
            new LoginPopupWindow(this).show(rcv_rank);
            return;
        }
        JsonStore json = new JsonStore(result);
        if ("0000".equals(json.getRtCode())) {
            String tv_collect_text = tv_collect.getText().toString();
            if ("已收藏".equals(tv_collect_text)) {
                ivCollect.setSelected(false);
                tv_collect.setSelected(false);
                tv_collect.setText("收藏");
                ToastUtil.show(this, "取消收藏成功");
            } else if ("收藏".equals(tv_collect_text)) {
                ivCollect.setSelected(true);
                tv_collect.setSelected(true);
                tv_collect.setText("已收藏");
                ToastUtil.show(this, "收藏成功");
            }
        } else {
            if (JsonStore.code0003.equals(json.getRtCode())) {
                new LoginPopupWindow(VideoDetailActivity.this, true).show(tvDesc);
            }
        }
    }

    /**
     * On success, the player is released and the whole page reloads so the role list reflects the
     * new sex.
     */
    private void setRuleSexModifyResult(String result) {
        JsonStore json = new JsonStore(result);
        if (JsonStore.code0000.equals(json.getRtCode())) {
            ToastUtil.showLongToast(json.getRtNote());
            if(nice_video_player != null) {
                nice_video_player.release();
                nice_video_player = null;
            }
            loadContent();
        } else if(JsonStore.code0003.equals(json.getRtCode())){//登录过期
            new LoginPopupWindow(VideoDetailActivity.this, true).show(ll_collect);
        } else {
            ToastUtil.showLongToast(json.getRtNote());
        }
    }

    /**
     * Skipped when the "custom_push" preference is false, and that preference defaults to true.
     * The token is sent only when present, so the request also runs while logged out.
     */
    private void sendHotVideoListRequest() {// 随机获取配音列表
        if(!SPUtils.getInstance().getBoolean("custom_push", true)){
            LogUtil.i("已关闭个性化推送!");
            return;
        }
        JsonStore json = new JsonStore();
        String token = SettingUtil.getUserToken();

        try {
            if (!TextUtils.isEmpty(token)) {
                json.putPojo("token", token);
            }
            json.putPojo("videoId", videoId);
            json.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(json.toJson(), "https://api.dubbing.example/api/app/v1/vshow/likeVideo",
                    handler, LIKE_VIDEO, false, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also resent by the loading overlay's reload button. The reply is routed as SHOW_VIDEO to
     * setVideoData.
     */
    private void sendVideoDataRequest() {
        try {
            JsonStore json = new JsonStore();
            String userToken = SettingUtil.getUserToken();
            json.putPojo("token", userToken);
            json.putPojo("currentTime", GlobalUtil.getCurrentTime());
            json.putPojo("videoId", videoId);
            HttpUtil.sendPostEncode(json.toJson(), "https://api.dubbing.example/api/app/v1/vshow/selectVideoById", handler, SHOW_VIDEO, true, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new popup on every tap and overwrites the stored reference, so onDestroy can reach
     * only the latest one.
     */
    private void showEdtRuleView(String ruleId, String sex, boolean notNull) {
        edtPopupWind = new VideoRuleTimbreEdtPopupWind(this, videoId, ruleId, sex, notNull, fl_video);
        edtPopupWind.show(ll_collect);
    }

    /**
     * Hides the overlay, detaches it, stops it and nulls it. This ordering makes repeated calls
     * harmless.
     */
    private void stopPageLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            FrameLayout fl_parent = findViewById(R.id.fl_parent);
            fl_parent.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }
}

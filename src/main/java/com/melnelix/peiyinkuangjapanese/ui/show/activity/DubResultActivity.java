/*
 * Previews a recorded dub and publishes it. The video from the dub folder plays muted, in step
 * with two audio players: one for the background track and one for the dub track. The user can set
 * each player's volume, swap the background track for another file and toggle fullscreen. On
 * submit, the background and dub PCM are volume-adjusted and mixed, encoded to AAC and muxed onto
 * video.mp4, with fallback encoders at each stage. Depending on the dub type, the result is
 * uploaded alone or together with an MP3 of the mix, then reported to the server. A main-thread
 * Handler receives message codes from worker threads and HTTP calls, and from those it drives the
 * dialogs, the subtitle refresh, the background swap and the final navigation.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.example.bluesky.ffmpegapi.FFmpegApiUtil;
import com.sheng.jnitest.JNIMp3Encode;
import com.xiao.nicevideoplayer.DiySubTitle;
import com.xiao.nicevideoplayer.DiySubTitleEntry;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.ParamTask;
import com.melnelix.peiyinkuangjapanese.base.event.DubCompetitionEvent;
import com.melnelix.peiyinkuangjapanese.base.event.DubFinishEvent;
import com.melnelix.peiyinkuangjapanese.base.event.UpdateDubBgmState;
import com.melnelix.peiyinkuangjapanese.base.event.UpdateGroupTaskEvent;
import com.melnelix.peiyinkuangjapanese.base.listener.UploadCallback;
import com.telriro.commonlib.base.bean.UploadFileInfo;
import com.melnelix.peiyinkuangjapanese.ui.show.database.DraftsBoxDao;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DubDetailEntity;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DubEntity;
import com.melnelix.peiyinkuangjapanese.utils.CaoZuoMp3Utils;
import com.melnelix.peiyinkuangjapanese.utils.Compounder;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.FileUploadManager;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.MediaCodecUtils;
import com.melnelix.peiyinkuangjapanese.utils.MediaPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.MusicPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.MyLocationManager;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ThreadManager;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.StringCallback;
import com.melnelix.peiyinkuangjapanese.view.customView.VolAdjustView;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.DubMixLoadingDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadProgressDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.DubDiyBgmSelectPopupWind;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.store.JsonStore;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 配音结果预览页面
 */

@SuppressLint("WrongConstant")
public class DubResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bundle key for the serialized DubDetailEntity that getJumpData reads; callers building the
     * bundle for getJumpIntent must store the entity under this same key.
     */
    private static final String DUB_DETIAL_ENTITY = "DUB_DETIAL_ENTITY";
    /**
     * Volume given to each audio player when the video finishes preparing, before either volume
     * slider is touched.
     */
    private static final float PLAY_DEFAULT_VOL = 0.5f;
    /**
     * Ceiling for the times counter in the SHOW_DIY_SUB chain, which bounds how many extra
     * subtitle refreshes follow each one-second tick.
     */
    private static final int CHANGE_TIME = 3;

    /**
     * Message codes for the handler. Worker threads and HttpUtil callbacks post them so that all
     * UI work runs on the main thread.
     */
    private static final int INSERT_USER_COMPLETE_TASK = 4;
    private static final int BATCH_UPLOAD_REPATH = 5;
    private static final int BATCH_UPLOAD_REPATH_FAIL = 6;
    private static final int START_MP3_ENCODE = 7;
    private static final int MIX_DONE = 8;
    private static final int BGM_LOAD = 9;
    /**
     * Sent once the replacement background has been spliced and decoded; RESET_BGM instead
     * switches back to bgm.mp3 in the dub folder.
     */
    private static final int CHANGE_BGM = 2;
    private static final int RESET_BGM = 1;//复原背景音乐

    private static final int SUBMIT_DUB = 10;//提交配音大赛作品

    private static final int SHOW_DIY_SUB = 20;

    private AudioManager am;
    /**
     * Music-stream volume captured on the first setStreamVolume call and restored on pause; -1
     * means it has not been captured yet.
     */
    private int currVol = -1;
    private MyLocationManager locationManager;
    private LinearLayout llWidget;
    private ImageView ivCtr;
    private SurfaceView sv;
    private SeekBar sb;
    private VolAdjustView vol_dub;
    private VolAdjustView vol_bgm;
    private TextView tvDuration;
    private TextView tvCurrent;
    private TextView tvUploadAndShare;
    private TextView tvBackAndModify;
    private ImageView ivChangeSurefaceSize;
    private RelativeLayout rlVideo;
    /**
     * Flips in changeSurfaceSize; when true, the back key leaves fullscreen instead of closing the
     * screen.
     */
    private boolean fullscreen;//是否全屏
    /**
     * True only while a user drag is applying a seek, so that the one-second progress loop does
     * not overwrite the bar during it.
     */
    private boolean isScroll = false;
    private MediaPlayerUtil mediaPlayerUtil;
    private MusicPlayerUtil bgmPlayerUtil;
    /**
     * Holds the background player at index 0 and the dub player at index 1, in the order
     * initMusicPlay adds them; the volume handlers depend on that order.
     */
    private List<MusicPlayerUtil> playerUtilList;
    private DubDetailEntity dubDetailEntity;
    /**
     * Countdown in seconds, decremented by the hide thread; the controls are hidden when it
     * reaches 0, and hideView resets it to 3.
     */
    private int isHide;
    private DubMixLoadingDialog progressDialog;
    private DubMixLoadingDialog.Builder builder;
    /**
     * The two flags below are set by the MP3 encoder thread and by the mix task. MIX_DONE starts
     * the upload only when both are true, so it does not matter which of the two finishes first.
     */
    private boolean mp3IsFinish;
    private boolean videoIsFinish;
    /**
     * Counter for the burst of delayed subtitle refreshes; it runs from 1 up past CHANGE_TIME and
     * then resets to 1.
     */
    private int times = 1;
    /**
     * Set by stop(); ends both the hide-controls thread loop and the seek-bar polling loop.
     */
    private boolean isExit = false;
    //是否调整配音音量
    private boolean isAdjustDub;
    //是否调整背景音乐音量
    private boolean isAdjustBgm;
    private Thread thread;

    //是否已更换背景音
    private boolean isChange;
    private TextView tv_change_bgm;
    private IMediaPlayer mediaPlayer;

    /**
     * File names appended to the dub folder path for a user-chosen background: the spliced MP3
     * that is played back, and its decoded PCM that the mix reads.
     */
    public static final String CHANGE_BGM_PCM = "/change_bgm.pcm";
    public static final String CHANGE_BGM_MP3 = "/change_bgm.mp3";
    private TextView mDiySubTitle;
    private List<DiySubTitle> diySubTitles;
    /**
     * Cached subtitle, together with its list index, that setDiySudTitle tests against first, so
     * the list is searched only when playback leaves that subtitle's range.
     */
    private DiySubTitleEntry entry;
    /**
     * When true, the upload button reuses the already mixed result and goes straight to
     * selectUploadType, with no new dialog or mix.
     */
    private boolean isUploadFail;
    private LoadingMoreDialog2 dialog;
    /**
     * True only when a subtitle list was built from the bundle; it enables the custom subtitle
     * view and its refresh.
     */
    private boolean isDiyPlay;
    /**
     * Text entered in the confirm dialog; it is sent as the remark field in both submit requests,
     * or as an empty string if none was entered.
     */
    private String sayContent;
    private LoadProgressDialog diyBgmLoadDialog;
    /**
     * Set only for dub type 1, from the dialog checkbox: 0 when checked, 1 when unchecked. It is
     * sent with that type's sponsor request.
     */
    private int pushIden;//是否添加到视频广场

    /**
     * Read from the bundle. When non-null, a successful single-dub submit asks whether to count
     * the work toward a group task. matchId travels with it in that request.
     */
    private String groupId;
    private String matchId;

    /**
     * Wraps the caller's bundle under the "data" extra, which is the key getJumpData reads back.
     */
    public static Intent getJumpIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, DubResultActivity.class);
        intent.putExtra("data", bundle);
        return intent;
    }

    /**
     * Main-thread dispatcher for every message code above. HTTP helpers and worker threads send
     * their results here, so the branches below may touch views directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Each refresh reschedules itself 250 ms later. Started by the one-second tick at
                // times 1, it refreshes at about 250, 500 and 750 ms (times becomes 2, 3, 4); at
                // 1000 ms times is 4, which exceeds 3, so it resets to 1 and the chain stops until
                // the next tick.
                case SHOW_DIY_SUB:
                    if (diySubTitles != null) {
                        if (times <= CHANGE_TIME) {
                            times++;
                            setDiySudTitle();
                        } else {
                            times = 1;
                        }
                    }
                    break;
                // The worker has finished change_bgm.mp3 and its PCM. Marking the entity and
                // isChange makes a later mix read change_bgm.pcm instead of bgm.pcm.
                case CHANGE_BGM:
                    updateLoadBgmProgress(100);
                    dubDetailEntity.setDiyBgm(true);
                    isChange = true;
                    String path = dubDetailEntity.getFoldersPath() + CHANGE_BGM_MP3;
                    playNewBgm(path);
                    showLoadProgressDialog(false);
                    break;
                // An empty path from the picker means "use the original". Clearing isChange makes
                // the mix read bgm.pcm again.
                case RESET_BGM:
                    dubDetailEntity.setDiyBgm(false);
                    isChange = false;
                    String originBgmPath = dubDetailEntity.getFoldersPath() + "/bgm.mp3";
                    playNewBgm(originBgmPath);
                    break;
                // Response body of the group-task request made by sendRequest; the loading dialog
                // is closed before the result is handled.
                case INSERT_USER_COMPLETE_TASK:
                    cancelLoadingMoreDialog();
                    setResultData(msg.obj.toString());
                    break;

                case BATCH_UPLOAD_REPATH:
                    LogUtil.i("批量上传文件:" + msg.obj.toString());
                    break;
                case START_MP3_ENCODE:
                    //将pcm转成mp3
                    startPcmToMp3Thread();
                    break;
                // Reached both from the mix task and from the MP3 encoder; the upload starts only
                // on the second arrival, when both flags are set.
                case MIX_DONE:
                    if (mp3IsFinish && videoIsFinish) {
                        tvUploadAndShare.setEnabled(false);
                        selectUploadType();
                    }
                    break;

                case SUBMIT_DUB:
                    setCompetitionDubResult(msg.obj.toString());
                    break;

                // arg1 is a progress value and arg2 a state: 1 sets the progress absolutely, 3
                // adds arg1 to the current progress, and any other state (2 is used) is a failure
                // that closes the dialog.
                case BGM_LOAD:
                    int arg2 = msg.arg2;
                    if (arg2 == 1) {
                        updateLoadBgmProgress(msg.arg1);
                    } else if (arg2 == 3) {
                        if (diyBgmLoadDialog != null) {
                            diyBgmLoadDialog.addProgress(msg.arg1);
                        }
                    } else {
                        showLoadProgressDialog(false);
                        ToastUtil.show(DubResultActivity.this, "替换失败，已切换回原来的背景音!");
                    }
                    break;
                // Code 0 re-enables the upload button, but only when the message carries an
                // object.
                case 0:
                    if (msg.obj != null) {
                        tvUploadAndShare.setEnabled(true);
                    }
                    break;
            }
        }
    };

    /**
     * Reports the uploaded work, identified by mBatchPrefix, as completing the group task. The
     * reply reaches the handler as INSERT_USER_COMPLETE_TASK; if building the request throws, the
     * button and the loading dialog are reset here instead.
     */
    private void sendRequest(String mBatchPrefix) {
        try {
            JsonStore json = new JsonStore();
            json.putPojo("token", SettingUtil.getUserInfo(this).getUserToken());
            json.putPojo("groupId", groupId);
            json.putPojo("matchId", matchId);
            json.putPojo("dubId", mBatchPrefix);
            json.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(json.toJson(), "https://api.dubbing.example/api/app/v1/groupTask/insertUserCompleteTask", handler, INSERT_USER_COMPLETE_TASK, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            tvUploadAndShare.setEnabled(true);
            cancelLoadingMoreDialog();
        }
    }

    /**
     * 获取任务结果
     */
    private void setResultData(String response) {
        // Every outcome ends the screen and posts DubFinishEvent, including the token-error
        // branch, which shows the login popup just before finishing. Success also posts
        // UpdateGroupTaskEvent.
        JsonStore json = new JsonStore(response);
        String rtCode = json.getRtCode();
        if (JsonStore.code0000.equals(rtCode)) {
            ToastUtil.show(DubResultActivity.this, "恭喜您成功完成该配音任务~");
            EventBus.getDefault().post(new UpdateGroupTaskEvent());

        } else if (JsonStore.code0003.equals(rtCode)) {
            ToastUtil.show(DubResultActivity.this, R.string.user_permission_error);
            new LoginPopupWindow(DubResultActivity.this).show(tvUploadAndShare);
        } else {
            ToastUtil.show(DubResultActivity.this, "提交失败，请手动到任务列表提交作品完成任务!");
        }
        EventBus.getDefault().post(new DubFinishEvent());
        finish();
    }

    /**
     * 上传作品
     */
    private void submitSingleDubData(String path) {
        // path is the remote file path returned by uploadVideo. The callback below decides the
        // next screen from the dub type and from whether a group id was passed in.
        try {
            JsonStore json = new JsonStore();
            json.putPojo("token", SettingUtil.getUserToken());
            json.putPojo("currentTime", GlobalUtil.getCurrentTime());
            json.putPojo("videoId", dubDetailEntity.getVideoId());
            if (!TextUtils.isEmpty(dubDetailEntity.getInfoId())) {
                json.putPojo("infoId", dubDetailEntity.getInfoId());
            }
            json.putPojo("remark", (TextUtils.isEmpty(sayContent) ? "" : sayContent));//用户说的话
            json.putPojo("filePath", path);
            HttpUtil.sendPostEncode(json.toJson(), "https://api.dubbing.example/api/app/v1/vshow/dubSubmit", getTag(), new StringCallback() {
                @Override
                public void onCancel(Call call, int id) {
                    cancelProgressDialog();
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.e("failure=" + e.getMessage());
                    cancelProgressDialog();
                    isUploadFail = true;
                    ToastUtil.show(DubResultActivity.this, "上传失败，请重试~");
                    tvUploadAndShare.setEnabled(true);
                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtil.i(response);
                    cancelProgressDialog();
                    JsonStore json = new JsonStore(response);
                    if ("0000".equals(json.getRtCode())) {
                        isUploadFail = false;
                        // Draft cleanup uses type 1 for dub types 1 and 2, which removes the
                        // folder with the "_combine" suffix, and type 0 for the rest.
                        if (dubDetailEntity.isDrafts()) {
                            if (dubDetailEntity.getDubType() == 1 || dubDetailEntity.getDubType() == 2) {
                                deleteDubFileAndData(1);
                            } else {
                                deleteDubFileAndData(0);
                            }
                        }
                        String originPath = GlobalUtil.TEMP_PATH + "share_dy_video.mp4";
                        // When FileUtils.copy returns true, the share screen receives share_dy_video.mp4
                        // under the temp path instead of the original result path.
                        if (FileUtils.copy(dubDetailEntity.getResultVideoPath(), originPath)) {
                            dubDetailEntity.setResultVideoPath(originPath);
                        }
                        EventBus.getDefault().post(new DubFinishEvent());
                        // A missing dubId or videoPath in the reply becomes an empty string, so
                        // the calls below never get null for them.
                        String dubId = json.getPojoValue("dubId") == null ? "" : json.getPojoValue("dubId").toString();
                        String videoPath = json.getPojoValue("videoPath") == null ? "" : json.getPojoValue("videoPath").toString();
                        // Without a group id, type 7 goes on to the competition submit and the
                        // screen stays open until that reply. Every other type opens the share
                        // screen, with types 8 and 9 relabelled as 0 first.
                        if (groupId == null) {
                            if (dubDetailEntity.getDubType() == 7) {
                                sendSubmitDubRequest(dubId);
                            } else {
                                if (dubDetailEntity.getDubType() == 8 || dubDetailEntity.getDubType() == 9) {
                                    dubDetailEntity.setDubType(0);
                                }
                                dubDetailEntity.setVideoPath(videoPath);
                                startActivity(DubShareActivity.getJumpIntent(DubResultActivity.this, dubDetailEntity, dubId));
                                finish();
                            }
                        } else {
                            // With a group id, the user chooses whether to count this dubId toward
                            // the task. Both choices end the screen.
                            showCustomDialog("确认提示", "确定将此作品用于完成群任务？", "是的", "取消", dubId);
                        }
                    } else {
                        ToastUtil.show(DubResultActivity.this, "上传失败，请重试~");
                        tvUploadAndShare.setEnabled(true);
                        isUploadFail = true;
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            tvUploadAndShare.setEnabled(true);
            cancelProgressDialog();
        }
    }

    /**
     * getJumpData must run before setView because setView reads dubDetailEntity. initMediaPlay
     * runs last because its delayed step needs the views that setView looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackEnable(false);
        setContentView(R.layout.activity_dub_result);
        getJumpData();//获取上一个页面传过来的参数
        setView();
        setListener();
        initMediaPlay();
    }

    /**
     * stop() sets isExit, which ends both polling loops. The handler is then emptied so that no
     * delayed subtitle, progress or player callback runs after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelProgressDialog();
        stop();
        Handler handler = this.handler;
        if (handler != null) {
            this.handler.removeMessages(SHOW_DIY_SUB);
            this.handler.removeCallbacksAndMessages(null);
        }

        if (locationManager != null) {
            locationManager.onDestroy();
        }
        // Removes bgm.aac, the dub track that the second audio player reads, from the dub folder.
        deleteBgmAacFile();
        System.gc();
    }

    /**
     * Does nothing until a mix or save has created progressDialog, and does nothing while the
     * activity is finishing or destroyed.
     */
    private void showMixDialog(boolean isShow) {
        if (progressDialog == null || isFinishing() || isDestroyed()) {
            return;
        }
        if (isShow) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }

    private void cancelProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void cancelLoadingMoreDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * dubDetailEntity can still be null here when the intent had no bundle, because getJumpData
     * returns early in that case without finishing.
     */
    private void setView() {
        llWidget = (LinearLayout) findViewById(R.id.ll_widget);
        sv = (SurfaceView) findViewById(R.id.sv_video_detail);
        ivCtr = (ImageView) findViewById(R.id.iv_ctr);
        ivChangeSurefaceSize = (ImageView) findViewById(R.id.iv_change_sureface_size);
        sb = (SeekBar) findViewById(R.id.sb);
        vol_dub = (VolAdjustView) findViewById(R.id.vol_dub);
        vol_bgm = (VolAdjustView) findViewById(R.id.vol_bgm);
        tvCurrent = (TextView) findViewById(R.id.tv_current);
        tvDuration = (TextView) findViewById(R.id.tv_duration);
        tvUploadAndShare = (TextView) findViewById(R.id.tv_upload_and_share);
        tvBackAndModify = (TextView) findViewById(R.id.tv_back_and_modify);
        rlVideo = (RelativeLayout) findViewById(R.id.rl_video);
        mDiySubTitle = findViewById(R.id.tv_diy_sub);
        tv_change_bgm = (TextView) findViewById(R.id.tv_change_bgm);
        if (dubDetailEntity == null) {
            ToastUtil.showToast("出异常!");
            finish();
            return;
        }

        // The button label follows the dub type: 1 and 2 get publish/notify labels, and all others
        // a plain save label.
        if (dubDetailEntity.getDubType() == 1) {
            tvUploadAndShare.setText("保存并发布广场");
        } else if (dubDetailEntity.getDubType() == 2) {
            tvUploadAndShare.setText("保存并通知好友");
        } else {
            tvUploadAndShare.setText("保存配音");
        }

        if (isDiyPlay) {
            if (mDiySubTitle != null) {
                mDiySubTitle.setVisibility(View.VISIBLE);
            }
        }
        // The background-swap button is hidden, but keeps its space, for users whose level is
        // below 2.
        if (SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserLevel() < 2) {
            tv_change_bgm.setVisibility(View.INVISIBLE);
        }

        // The background-volume row is removed for types 3, 4 and 8.
        if (dubDetailEntity.getDubType() == 3 || dubDetailEntity.getDubType() == 4 || dubDetailEntity.getDubType() == 8) {
            findViewById(R.id.ll_adjust_bgm).setVisibility(View.GONE);
        }
    }

    private void setListener() {
        ivCtr.setOnClickListener(this);
        tvBackAndModify.setOnClickListener(this);
        tvUploadAndShare.setOnClickListener(this);
        ivChangeSurefaceSize.setOnClickListener(this);
        tv_change_bgm.setOnClickListener(this);
        setSeekBarChangeListener();
    }

    /**
     * 接收上一个页面传送过来的参数
     */
    private void getJumpData() {
        // Subtitles are built only when the entity has an infoId and the bundle has a subList. The
        // first subtitle seeds entry at index 0, with "<br>" turned into line breaks. An empty
        // subList makes get(0) throw, and the catch then turns isDiyPlay back off.
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle == null) return;
        dubDetailEntity = (DubDetailEntity) bundle.getSerializable(DUB_DETIAL_ENTITY);
        if (dubDetailEntity == null) {
            ToastUtil.showToast("出异常!");
            finish();
            return;
        }
        groupId = bundle.getString("groupId");
        matchId = bundle.getString("matchId");
        if (!TextUtils.isEmpty(dubDetailEntity.getInfoId())) {
            List<DubEntity> subList = (List<DubEntity>) bundle.getSerializable("subList");
            diySubTitles = new ArrayList<>();
            if (subList != null) {
                try {
                    for (DubEntity dub : subList) {
                        diySubTitles.add(new DiySubTitle(dub.getBeginTime(), dub.getEndTime(), dub.getSubTitleContent()));
                    }
                    isDiyPlay = true;
                    if (entry == null) {
                        DiySubTitle diySubTitle = diySubTitles.get(0);
                        entry = new DiySubTitleEntry(diySubTitle.getB(), diySubTitle.getE(), diySubTitle.getC().replaceAll("<br>", "\n"), 0);
                    }
                } catch (Exception e) {
                    isDiyPlay = false;
                    LogUtil.e("copyByMethod:" + e.toString());
                }
            }
        }
        // Restores the background choice saved in the entity, which initMusicPlay uses to pick
        // change_bgm.mp3 over bgm.mp3.
        isChange = dubDetailEntity.isDiyBgm();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ctr:
                // Playback is toggled only after the video player exists, which is 500 ms after
                // onCreate.
                if (mediaPlayerUtil == null) return;
                if (mediaPlayerUtil.MediaPlayerIsPlay()) {
                    pause();
                } else {
                    start();
                }
                break;
            case R.id.iv_change_sureface_size:
                changeSurfaceSize();
                break;
            case R.id.tv_back_and_modify:
                finish();
                break;
            // Playback pauses while the picker is open. The picker gets isChange so it knows a
            // replacement is active; its callback either resets or starts splicing the chosen
            // file.
            case R.id.tv_change_bgm:
                pause();
                DubDiyBgmSelectPopupWind popupWind = new DubDiyBgmSelectPopupWind(this, isChange);
                popupWind.setClickListener(path -> {
                    if (TextUtils.isEmpty(path)) {
                        handler.sendEmptyMessage(RESET_BGM);
                    } else {
                        changeBgm(dubDetailEntity.getFoldersPath(), path);
                    }
                });
                popupWind.show(v);
                break;

            // After a failed upload, the mixed file already exists, so only the upload is retried.
            // Otherwise types 1 and 2 ask for a message to partners, types 0, 8 and 9 ask for an
            // introduction, and the rest mix right away.
            case R.id.tv_upload_and_share:
                pause();
                if (isUploadFail) {
                    tvUploadAndShare.setEnabled(false);
                    selectUploadType();
                } else {
                    if (dubDetailEntity.getDubType() == 1 || dubDetailEntity.getDubType() == 2) {
                        showCustomDialog("", "对参与合配的小伙伴说点什么：", "确定", "取消");
                    } else if (dubDetailEntity.getDubType() == 0 || dubDetailEntity.getDubType() == 8 || dubDetailEntity.getDubType() == 9) {
                        showDubCustomDialog("", "个性介绍", "确定", "取消");
                    } else {
                        mixVideo();
                    }
                }


                break;

        }
    }

    /**
     * 将混音后的pcm编码成mp3
     */
    private void startPcmToMp3Thread() {
        // Runs off the main thread for dub types other than 0, 7, 8 and 9. It encodes dub_mix.pcm
        // into bgm_aac.mp3, the "music" file that uploadVideoAndMusic sends. The native call
        // signals success only through the exact returned string checked below.
        ThreadManager.downloadPool.execute(() -> {
            if (dubDetailEntity.getDubType() != 0 && dubDetailEntity.getDubType() != 7 && dubDetailEntity.getDubType() != 8 && dubDetailEntity.getDubType() != 9) {
                String bgmMp3 = dubDetailEntity.getFoldersPath() + "/bgm_aac.mp3";
                String pcm = dubDetailEntity.getFoldersPath() + "/dub_mix.pcm";
                String mp3 = JNIMp3Encode.raw2mp3(pcm, bgmMp3);
                if (handler == null) return;
                if ("pcmToMp3 done".equals(mp3)) {
                    mp3IsFinish = true;
                    handler.sendEmptyMessage(MIX_DONE);
                } else {
                    handler.post(() -> {
                        cancelProgressDialog();
                        ToastUtil.show(this, R.string.dub_encode_fail);
                        GlobalUtil.sendErrorFailure(getApplicationContext(), dubDetailEntity.getVideoName() + "(" + dubDetailEntity.getVideoId() + ")", "android 合配PCM转mp3失败", true);
                    });
                }
            }
        });
    }


    /**
     * 配音 :混合视频(背景是否更换)
     */
    private void mixVideo() {
        // Reads both slider positions and the slider maximum on the main thread before the task
        // starts, so the background work uses fixed values.
        pause();
        String folderPath = dubDetailEntity.getFoldersPath();
        int bgmVol = vol_bgm.getProgress();
        int dubVol = vol_dub.getProgress();
        new MixVideoAsyncTask(bgmVol, dubVol, vol_bgm.getMaxVol()).execute(folderPath);
    }

    /**
     * 上传视频与音乐资料
     */
    private void uploadVideoAndMusic(boolean isOriginalOff) {
        // The video file is always sent. The MP3 of the mix is added for every type except 3,
        // which matches the mix task never starting the MP3 encode for type 3.
        if (isFinishing() || isDestroyed()) {
            cancelProgressDialog();
            return;
        }

        List<UploadFileInfo> uploadFileInfos = new ArrayList<>();

        UploadFileInfo videoFileInfo = new UploadFileInfo();
        videoFileInfo.setFileName("video");
        videoFileInfo.setFilePath(dubDetailEntity.getResultVideoPath());
        uploadFileInfos.add(videoFileInfo);
        if (dubDetailEntity.getDubType() != 3) {
            UploadFileInfo musicFileInfo = new UploadFileInfo();
            musicFileInfo.setFileName("music");
            musicFileInfo.setFilePath(dubDetailEntity.getFoldersPath() + "/bgm_aac.mp3");
            uploadFileInfos.add(musicFileInfo);
        }

        // Only the list variant of onSuccess is used here; once all files are uploaded, it hands
        // their access URLs to dubSponsor.
        new FileUploadManager(uploadFileInfos, isOriginalOff, new UploadCallback() {
            @Override
            public void onSuccess(List<UploadFileInfo> uploadFileInfos) {
                dubSponsor(uploadFileInfos);
            }

            @Override
            public void onSuccess(String fileName, String fileRepath) {
            }

            @Override
            public void onFail() {
                cancelProgressDialog();
                isUploadFail = true;
                ToastUtil.show(DubResultActivity.this, "上传失败，请重试~");
                tvUploadAndShare.setEnabled(true);
            }

            @Override
            public void onProgress(int progress, long count, long current) {
                builder.setProgress(progress + "%");
            }
        }).upload();
    }

    /**
     * 发布配音或关联视频配音
     */
    private void dubSponsor(List<UploadFileInfo> uploadFileInfos) {
        // Maps each uploaded file to a request field by the label it was given in
        // uploadVideoAndMusic, then adds fields that depend on the dub type. An empty or null
        // upload result counts as a failed upload.
        if (uploadFileInfos == null || uploadFileInfos.isEmpty()) {
            cancelProgressDialog();
            ToastUtil.show(this, "上传失败，请重试~");
            tvUploadAndShare.setEnabled(true);
            isUploadFail = true;
            return;
        }
        try {
            JsonStore json = new JsonStore();
            for (int i = 0; i < uploadFileInfos.size(); i++) {
                UploadFileInfo uploadFileInfo = uploadFileInfos.get(i);
                String fileName = uploadFileInfo.getFileName();
                if ("video".equals(fileName)) {
                    json.putPojo("videoFilePath", uploadFileInfo.getAccessUrl());
                } else if ("music".equals(fileName)) {
                    json.putPojo("bgmFilePath", uploadFileInfo.getAccessUrl());
                }
            }
            json.putPojo("token", SettingUtil.getUserInfo(this).getUserToken());
            json.putPojo("videoId", dubDetailEntity.getVideoId());
            json.putPojo("ruleId", dubDetailEntity.getRuleId());
            json.putPojo("remark", (TextUtils.isEmpty(sayContent) ? "" : sayContent));//用户说的话
            json.putPojo("currentTime", GlobalUtil.getCurrentTime());
            if (!TextUtils.isEmpty(dubDetailEntity.getInfoId())) {
                json.putPojo("infoId", dubDetailEntity.getInfoId());
            }
            // Type 1 sends join type 1, the checkbox pushIden and an empty rule list. Type 2 sends
            // join type 0 and a list of up to two partner rule maps.
            if (dubDetailEntity.getDubType() == 1) {
                json.putPojo("joinType", "1");
                json.putPojo("pushIden", pushIden);
                List<Map<String, Object>> ruleIds = new ArrayList<>();
                json.putList(ruleIds);
            } else if (dubDetailEntity.getDubType() == 2) {
                json.putPojo("joinType", "0");
                List<Map<String, Object>> ruleIds = new ArrayList<>();
                if (dubDetailEntity.getRuleInfo1() != null) {
                    Map<String, Object> ruleInfo1 = dubDetailEntity.getRuleInfo1();
                    // The partner map's values are read as strings and rewritten as ints in the
                    // entity's own map, so the list holds only userId and ruleId.
                    int userId = DensityUtil.string2int(ruleInfo1.get("userId").toString());
                    int ruleId = DensityUtil.string2int(ruleInfo1.get("ruleId").toString());
                    ruleInfo1.clear();
                    ruleInfo1.put("userId", userId);
                    ruleInfo1.put("ruleId", ruleId);
                    ruleIds.add(ruleInfo1);
                }
                if (dubDetailEntity.getRuleInfo2() != null) {
                    Map<String, Object> ruleInfo2 = dubDetailEntity.getRuleInfo2();
                    int userId = DensityUtil.string2int(ruleInfo2.get("userId").toString());
                    int ruleId = DensityUtil.string2int(ruleInfo2.get("ruleId").toString());
                    ruleInfo2.clear();
                    ruleInfo2.put("userId", userId);
                    ruleInfo2.put("ruleId", ruleId);
                    ruleIds.add(ruleInfo2);
                }
                json.putList(ruleIds);
            } else if (dubDetailEntity.getDubType() == 3) {
                json.putPojo("sponsorId", dubDetailEntity.getSponsorId());
            } else if (dubDetailEntity.getDubType() == 4) {
                json.putPojo("sponsorId", dubDetailEntity.getSponsorId());
                json.putPojo("joinId", dubDetailEntity.getJoinId());
            } else {
                json.putPojo("joinType", "0");
            }
            // Every type except 1 sends pushIden as the string "0".
            if (dubDetailEntity.getDubType() != 1) {
                json.putPojo("pushIden", "0");
            }
            String url = "https://api.dubbing.example/api/app/v1/vshowJoin/dubSponsor";
            // Types 3 and 4 carry sponsorId, and type 4 also joinId, and they are sent to the
            // join-submit endpoint rather than the sponsor one.
            if (dubDetailEntity.getDubType() == 3 || dubDetailEntity.getDubType() == 4) {
                url = "https://api.dubbing.example/api/app/v1/vshowJoin/dubJoinSubmit";
            }
            HttpUtil.sendPostEncode(json.toJson(), url, getTag(), new StringCallback() {

                @Override
                public void onCancel(Call call, int id) {
                    cancelProgressDialog();
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.e("failure=" + e.getMessage());
                    cancelProgressDialog();
                    isUploadFail = true;
                    tvUploadAndShare.setEnabled(true);
                    ToastUtil.show(DubResultActivity.this, "上传失败，请重试~");
                }

                @Override
                public void onResponse(String response, int id) {
                    cancelProgressDialog();
                    LogUtil.i("合配发起结果:" + response);
                    JsonStore json = new JsonStore(response);
                    String rtCode = json.getRtCode();
                    // On success, the draft is removed (with the same type rule as the single
                    // submit) and the share screen opens with the returned dubId; a token error
                    // shows the login popup and leaves the button disabled.
                    if ("0000".equals(rtCode)) {
                        if (dubDetailEntity.isDrafts()) {
                            if (dubDetailEntity.getDubType() == 1 || dubDetailEntity.getDubType() == 2) {
                                deleteDubFileAndData(1);
                            } else {
                                deleteDubFileAndData(0);
                            }
                        }
                        isUploadFail = false;
                        String dubId = json.getPojoValue("dubId") == null ? "" : json.getPojoValue("dubId").toString();
                        EventBus.getDefault().post(new DubFinishEvent());

                        startActivity(DubShareActivity.getJumpIntent(DubResultActivity.this, dubDetailEntity, dubId));
                        finish();
                    } else if (JsonStore.code0003.equals(rtCode)) {
                        ToastUtil.showToast(R.string.user_permission_error);
                        new LoginPopupWindow(DubResultActivity.this).show(tvUploadAndShare);
                    } else {
                        ToastUtil.show(DubResultActivity.this, "上传失败，请重试~");
                        tvUploadAndShare.setEnabled(true);
                        isUploadFail = true;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            tvUploadAndShare.setEnabled(true);
        }
    }

    /**
     * 设置相关视频监听
     */
    private void setVideoCtrlListener() {
        // Once the video is prepared, its own audio is muted and both audio players start at the
        // default volume, so everything heard comes from the two separate tracks.
        mediaPlayerUtil.setOnMediaPrepareFinishListener(() -> {
            mediaPlayerUtil.setVol(0);
            if (playerUtilList == null) return;
            for (int i = 0; i < playerUtilList.size(); i++) {
                playerUtilList.get(i).start();
                playerUtilList.get(i).setVolume(PLAY_DEFAULT_VOL);
            }
        });
        mediaPlayer = mediaPlayerUtil.getMediaPlayer();
        if (mediaPlayer == null) return;
        mediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
                sb.setProgress((int) iMediaPlayer.getCurrentPosition());
                sb.setMax((int) iMediaPlayer.getDuration());
                sb.setSecondaryProgress((int) (iMediaPlayer.getDuration() * i / 100));
            }
        });
        // Playback loops: at the end, the video and both audio players seek to 0 and start again
        // together.
        mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                LogUtil.i("播放完毕:");
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
                for (int i = 0; i < playerUtilList.size(); i++) {
                    playerUtilList.get(i).seekTo(0);
                    playerUtilList.get(i).start();
                }
                if (isDiyPlay) {
                    mDiySubTitle.setVisibility(View.VISIBLE);
                }
            }
        });

        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int currentProgress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mediaPlayer == null) return;
                if (fromUser) {
                    isScroll = true;
                    // The seek bar's max is the video duration in ms, so progress is used directly
                    // as a position in ms for all three players.
                    currentProgress = (int) (mediaPlayer.getDuration() * progress / seekBar.getMax());
                    mediaPlayer.seekTo(progress);
                    for (int i = 0; i < playerUtilList.size(); i++) {
                        playerUtilList.get(i).seekTo(progress);
                    }
                    hideView();
                    isScroll = false;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seekBarScroll();
        // A tap toggles the control bar. Showing it restarts the 3-second hide countdown.
        // Returning false lets the event reach other handlers.
        sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (llWidget.getVisibility() == View.GONE) {
                        llWidget.setVisibility(View.VISIBLE);
                        ivCtr.setVisibility(View.VISIBLE);
                        hideView();
                    } else if (llWidget.getVisibility() == View.VISIBLE) {
                        llWidget.setVisibility(View.GONE);
                        ivCtr.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });
    }

    private void setSeekBarChangeListener() {
        // Each slider drives its own player live. The mix task later reads the same sliders'
        // positions to decide the gain applied to the PCM.
        vol_dub.setOnTouchingLetterChangedListener((float currVol, int index, int maxVol) -> {
            adjustDubVol(currVol);
        });
        vol_bgm.setOnTouchingLetterChangedListener((float currVol, int index, int maxVol) -> {
            adjustBgmVol(currVol);
        });
    }

    /**
     * 背景调整音量
     */
    private void adjustBgmVol(float vol) {
        // Index 0 is the background player because initMusicPlay adds it first.
        if (playerUtilList == null || playerUtilList.isEmpty()) return;
        MusicPlayerUtil bgmPlayerUtil = playerUtilList.get(0);
        bgmPlayerUtil.setVolume(vol);
    }

    /**
     * 配音调整音量
     */
    private void adjustDubVol(float vol) {
        // Index 1 is the dub player reading bgm.aac.
        if (playerUtilList == null || playerUtilList.isEmpty()) return;
        MusicPlayerUtil dubPlayerUtil = playerUtilList.get(1);
        dubPlayerUtil.setVolume(vol);
    }

    /**
     * Runs only while subtitles are enabled and the video is playing, and each run schedules the
     * next SHOW_DIY_SUB. If the position is inside entry's range, entry's text is shown. Otherwise
     * the index search decides: -1 clears the text; the same index with a start still ahead clears
     * it as a gap; a new index loads that subtitle into entry, whose text appears on the next
     * refresh.
     */
    private void setDiySudTitle() {
        if (handler == null) return;
        if (!isDiyPlay) {
            return;
        } else if (mediaPlayer == null) {
            return;
        } else if (!mediaPlayer.isPlaying()) {
            return;
        }

        handler.sendEmptyMessageDelayed(SHOW_DIY_SUB, 250);
        long currentPosition = mediaPlayer.getCurrentPosition();
        if (entry.getB() <= currentPosition && currentPosition <= entry.getE()) {
            mDiySubTitle.setText(entry.getC());
        } else {
            int pos = getCurrPlayIndex(currentPosition);
            if (pos == -1) {
                mDiySubTitle.setText("");
            } else if (pos == entry.getPosition()) {
                if (entry.getB() <= currentPosition) {
                    mDiySubTitle.setText(entry.getC());
                } else {
                    mDiySubTitle.setText("");
                }
            } else {
                DiySubTitle diySubTitle = diySubTitles.get(pos);
                entry.setAllData(diySubTitle.getB(), diySubTitle.getE(), diySubTitle.getC().replaceAll("<br>", "\n"), pos);
            }
        }
    }

    /**
     * Expects subtitles in ascending start order. It returns the index of the subtitle that
     * contains the position, or else of the next one to start, or -1 past the last. It checks the
     * middle element and then scans one half. Example: with ranges 0–1000, 2000–3000, 4000–5000
     * and 6000–7000 ms and a position of 1500, half is 2; 1500 is below 4000, so the lower half is
     * scanned and index 1 is returned because 1500 is before 2000.
     */
    private int getCurrPlayIndex(long currentPosition) {
        if (entry.getB() <= currentPosition && currentPosition <= entry.getE()) {
            return entry.getPosition();
        }
        int listSize = diySubTitles.size();
        // A single subtitle always returns 0, and the caller then compares the start time to
        // decide whether to show it.
        if (listSize == 1) {
            return 0;
        } else {
            int half = listSize / 2;
            if (diySubTitles.get(half).getB() <= currentPosition && currentPosition <= diySubTitles.get(half).getE()) {
                return half;
            } else if (currentPosition < diySubTitles.get(half).getB()) {
                for (int i = 0; i < half; i++) {
                    if (currentPosition < diySubTitles.get(i).getB() || (diySubTitles.get(i).getB() <= currentPosition && currentPosition <= diySubTitles.get(i).getE())) {
                        return i;
                    }
                }
            } else {
                for (int i = half; i < listSize; i++) {
                    if (currentPosition < diySubTitles.get(i).getB() || (diySubTitles.get(i).getB() <= currentPosition && currentPosition <= diySubTitles.get(i).getE())) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * seekBar滚动处理
     */
    private void seekBarScroll() {
        // Polls every second: it updates the bar's max and progress, the time labels and the
        // subtitles, and skips the update during a drag. The chain stops once isExit is set or no
        // player exists.
        if (handler == null) return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isExit) return;
                if (mediaPlayer == null) return;
                if (!isScroll) {
                    long currentPosition = mediaPlayer.getCurrentPosition();
                    sb.setMax((int) mediaPlayer.getDuration());
                    sb.setProgress((int) (currentPosition));
                    tvDuration.setText(DateUtil.secondsformatTime(mediaPlayer.getDuration()));//视频时长
                    tvCurrent.setText(DateUtil.secondsformatTime(currentPosition));
                    setDiySudTitle();
                }
                handler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    /**
     * The order of adding fixes the indexes the volume handlers use: background at 0, dub track at
     * 1. The background file is change_bgm.mp3 when a replacement is active.
     */
    private void initMusicPlay() {
        if (playerUtilList == null) {
            playerUtilList = new ArrayList<>();
        }
        bgmPlayerUtil = MusicPlayerUtil.getInstance();
        String bgmPath = isChange ? dubDetailEntity.getFoldersPath() + "/change_bgm.mp3" : dubDetailEntity.getFoldersPath() + "/bgm.mp3";
        bgmPlayerUtil.initMediaPlayer(bgmPath);
        playerUtilList.add(bgmPlayerUtil);
        MusicPlayerUtil dubPlayerUtil = MusicPlayerUtil.getInstance();
        dubPlayerUtil.initMediaPlayer(dubDetailEntity.getFoldersPath() + "/bgm.aac");
        playerUtilList.add(dubPlayerUtil);
    }

    private void initMediaPlay() {
        initMusicPlay();
        // The video player is built 500 ms later on the main thread. Until then mediaPlayerUtil is
        // null, and start, pause and the play button do nothing.
        handler.postDelayed(() -> {
            mediaPlayerUtil = new MediaPlayerUtil(dubDetailEntity.getFoldersPath() + "/video.mp4", sv);
            setVideoCtrlListener();//seekBar滚动
            hideView();
        }, 500);
    }

    /**
     * Resets the countdown to 3 s. The background thread, created once, counts down each second
     * and hides the controls when the count reaches 0. It keeps running, below zero, until isExit
     * is set.
     */
    private void hideView() {
        isHide = 3;

        if (thread == null) {
            thread = new Thread() {
                @Override
                public void run() {
                    while (!isExit) {
                        try {
                            sleep(1000);
                            isHide--;
                            if (isHide == 0) {
                                runOnUiThread(() -> {
                                    llWidget.setVisibility(View.GONE);
                                    ivCtr.setVisibility(View.GONE);
                                });
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            thread.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause();
    }

    /**
     * Pauses all three players and puts the music stream back to the volume captured in currVol.
     */
    private void pause() {
        if (mediaPlayerUtil != null) {
            if (mediaPlayerUtil.getMediaPlayer() != null) {
                mediaPlayerUtil.pause();
                ivCtr.setImageResource(R.drawable.ic_player_center_start);
            }

            if (playerUtilList != null) {
                for (int i = 0; i < playerUtilList.size(); i++) {
                    playerUtilList.get(i).pause();
                }
            }
        }
        setStreamVolume(-1);
    }

    private void start() {
        if (mediaPlayerUtil != null) {
            if (mediaPlayerUtil.getMediaPlayer() != null) {
                mediaPlayerUtil.start();
                ivCtr.setImageResource(R.drawable.iv_play_pause);
            }

            if (playerUtilList != null) {
                for (int i = 0; i < playerUtilList.size(); i++) {
                    playerUtilList.get(i).start();
                }
            }
        }
    }

    /**
     * Stops and drops the audio players and the subtitle list. After this playerUtilList is null,
     * so the volume and pause paths return early.
     */
    private void stop() {
        isExit = true;
        if (mediaPlayerUtil != null && mediaPlayerUtil.getMediaPlayer() != null) {
            mediaPlayerUtil.stop();
        }
        if (playerUtilList != null) {
            for (int i = 0; i < playerUtilList.size(); i++) {
                playerUtilList.get(i).stop();
            }
            playerUtilList.clear();
            playerUtilList = null;
        }
        if (isDiyPlay) {
            diySubTitles.clear();
            diySubTitles = null;
            isDiyPlay = false;
        }
    }

    private void changeSurfaceSize() {
        if (!fullscreen) {//全屏
            // Fullscreen switches to landscape and fills the parent. Leaving fullscreen returns to
            // portrait with a 180 dp video area.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rlVideo.setLayoutParams(params);
            ivChangeSurefaceSize.setImageResource(R.drawable.ic_player_shrink);
            fullscreen = true;
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 180));
            rlVideo.setLayoutParams(params);
            ivChangeSurefaceSize.setImageResource(R.drawable.ic_player_enlarge);
            fullscreen = false;
        }
    }


    @Override
    public void onBackPressed() {
        if (fullscreen) {
            changeSurfaceSize();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStreamVolume(1);
    }

    /**
     * A positive direction raises a quiet stream; any other value restores currVol. Example: with
     * a max of 15 and a current volume of 5, 5 is below 7 and not 0, so the volume becomes 5 +
     * (int)(15 × 0.2) = 8; pause later sets it back to 5. A muted stream, or one at half the
     * maximum or above, is left as is.
     */
    public void setStreamVolume(int direction) {
        if (am == null) {
            am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        if (am == null) return;
        int streamVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        int streamMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (currVol == -1) {
            currVol = streamVolume;
        }
        LogUtil.e("streamVolume:" + streamVolume + " ,streamMaxVolume:" + streamMaxVolume);
        if (direction > 0) {
            if (streamVolume < streamMaxVolume / 2 && streamVolume != 0) {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, currVol + (int) (streamMaxVolume * 0.2), AudioManager.FLAG_PLAY_SOUND);
            }
        } else {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, currVol, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    private void changeBgm(String mFolderPath, String srcBgm) {
        // Runs on a pool thread and reports through postLoadProgress, so the dialog updates on the
        // main thread. Most progress values are random within fixed bands. They only move the bar
        // forward and do not measure work.
        showLoadProgressDialog(true);
        //异步调用
        ThreadManager.normalPool.execute(new ParamTask(mFolderPath, srcBgm) {
            @Override
            public void run(String... str) {
                postLoadProgress(new Random().nextInt(5), 1);
                String mFolderPath = str[0];
                File newBgmFile = new File(str[1]);
                // MediaPlayer.create is used only to read durations: from is the new file's length
                // and to is the original background's, both in ms.
                MediaPlayer newBgmPlayer = MediaPlayer.create(DubResultActivity.this, Uri.fromFile(newBgmFile));
                if (newBgmPlayer == null) {
                    LogUtil.e("获取原背景时长失败");
                    postLoadProgress(0, 2);
                    return;
                } else {
                    File orginBgmFile = new File(dubDetailEntity.getFoldersPath() + "/bgm.mp3");
                    if (!orginBgmFile.exists()) {
                        LogUtil.e("原背景音找不到了");
                        newBgmPlayer.release();
                        postLoadProgress(0, 2);
                        return;
                    }
                    MediaPlayer orginBgmPlayer = MediaPlayer.create(DubResultActivity.this, Uri.fromFile(orginBgmFile));
                    if (orginBgmPlayer == null) {
                        LogUtil.e("获取原背景时长失败");
                        newBgmPlayer.release();
                        postLoadProgress(0, 2);
                        return;
                    }
                    int from = newBgmPlayer.getDuration();
                    newBgmPlayer.release();
                    if (bgmPlayerUtil == null) {
                        return;
                    }
                    int to = orginBgmPlayer.getDuration();
                    orginBgmPlayer.release();
                    try {
                        postLoadProgress(new Random().nextInt(10) + 10, 1);
                        File changeBgmMp3File = new File(mFolderPath + CHANGE_BGM_MP3);
                        // The first attempt splices the new file to the original length and
                        // decodes it with the FFmpeg call. When splicing returns false, the
                        // byte-level looping below is used instead.
                        if (CaoZuoMp3Utils.splicingAudio(GlobalUtil.TEMP_PATH, str[1], changeBgmMp3File.getAbsolutePath(), from, to)) {
                            postLoadProgress(new Random().nextInt(60) + 35, 1);
                            File changeBgmPcmFile = new File(mFolderPath + CHANGE_BGM_PCM);
                            if (changeBgmPcmFile.exists()) {
                                changeBgmPcmFile.delete();
                            }
                            String messageFromJNI = FFmpegApiUtil.Mp3ToPcmFromJNI(changeBgmMp3File.getAbsolutePath(), changeBgmPcmFile.getAbsolutePath());
                            if ("Mp3toPcm Done".equals(messageFromJNI)) {
                                postLoadProgress(new Random().nextInt(5) + 95, 1);

                                isChange = true;
                                handler.sendEmptyMessage(CHANGE_BGM);
                                return;
                            } else {
                                postLoadProgress(0, 2);
                                return;
                            }
                        }
                        // Example: to = 90000 ms, from = 40000 ms and a 800000-byte file give loop
                        // = 2 and part = 10000 / 40000 × 800000 = 200000 bytes. With to = 30000,
                        // loop is 0 and part covers 30000 / 40000 of the file.
                        long fileLength = newBgmFile.length();
                        long loop = to / from;
                        // 新背景音循环整数次后剩余部分对应的字节数
                        long part = (long) ((loop != 0 ? to % from : to) * 1.0f / from * fileLength);
                        postLoadProgress(new Random().nextInt(5) + 5, 1);
                        try {
                            if (changeBgmMp3File.exists()) {
                                changeBgmMp3File.delete();
                            }
                            // The flag passed with the first append is true and later appends get
                            // false; when loop is 0, the partial append below gets true instead.
                            for (int i = 0; i < loop; i++) {
                                FileUtil.jointAudio(newBgmFile, changeBgmMp3File, i == 0);
                            }
                            postLoadProgress(new Random().nextInt(10) + 10, 1);
                            FileUtil.jointAudio(newBgmFile, changeBgmMp3File, part, loop == 0);
                            postLoadProgress(new Random().nextInt(5) + 20, 1);
                            File changeBgmPcmFile = new File(mFolderPath + CHANGE_BGM_PCM);
                            if (changeBgmPcmFile.exists()) {
                                changeBgmPcmFile.delete();
                            }
                            if (handler == null) {
                                return;
                            }

                            // Decodes with MediaCodec first, adding 1 to the dialog progress per
                            // callback. If the result is not the success string, the PCM is
                            // deleted and FFmpeg decodes again.
                            String messageFromJNI = MediaCodecUtils.mediaFormatToPCM(changeBgmMp3File.getAbsolutePath(), changeBgmPcmFile.getAbsolutePath(), progress ->
                                    postLoadProgress(1, 3)
                            );
                            if ("Mp3toPcm Done".equals(messageFromJNI)) {
                                postLoadProgress(new Random().nextInt(5) + 95, 1);
                                isChange = true;
                                handler.sendEmptyMessage(CHANGE_BGM);
                                return;
                            }
                            //背景音Mp3转Pcm格式（换方法，改ffmpeg）
                            if (changeBgmPcmFile.exists()) {
                                changeBgmPcmFile.delete();
                            }
                            if ("Mp3toPcm Done".equals(FFmpegApiUtil.Mp3ToPcmFromJNI(changeBgmMp3File.getAbsolutePath(), changeBgmPcmFile.getAbsolutePath()))) {
                                postLoadProgress(new Random().nextInt(5) + 95, 1);
                                isChange = true;
                                handler.sendEmptyMessage(CHANGE_BGM);
                            } else {
                                postLoadProgress(0, 2);
                            }
                        } catch (Exception e) {
                            LogUtil.e("拼接文件异常:" + e.toString());
                            postLoadProgress(0, 2);
                        }
                    } catch (IOException e) {
                        LogUtil.e("拼接文件异常:" + e.toString());
                        e.printStackTrace();
                        postLoadProgress(0, 2);
                    }
                }
            }
        });
    }

    /**
     * The prepared callback is cleared before stop and re-init, so only the callback set below is
     * attached when the new file prepares. That callback restarts both audio players and the video
     * from 0 and applies the background slider's volume. UpdateDubBgmState carries the current
     * isChange.
     */
    private void playNewBgm(String bgmPath) {
        if (bgmPlayerUtil != null) {
            bgmPlayerUtil.setOnPlayPrepared(null);
            bgmPlayerUtil.stop();
            bgmPlayerUtil.initMediaPlayer(bgmPath);
            bgmPlayerUtil.setOnPlayPrepared(() -> {
                for (int i = 0; i < playerUtilList.size(); i++) {
                    playerUtilList.get(i).seekTo(0);
                    playerUtilList.get(i).start();
                }
                bgmPlayerUtil.setVolume(vol_bgm.getCurrVol());

                mediaPlayer.seekTo(0);
                mediaPlayer.start();

                if (isDiyPlay) {
                    mDiySubTitle.setVisibility(View.VISIBLE);
                }
            });
            ivCtr.setImageResource(R.drawable.iv_play_pause);
        }

        EventBus.getDefault().post(new UpdateDubBgmState(isChange));
    }

    /**
     * 开启视频合成,并转码
     */
    class MixVideoAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * Background mix pipeline. Each PCM input gets a gain only when its slider is off centre.
         * The two PCMs are mixed into dub_mix.pcm, which is encoded to AAC and muxed with
         * video.mp4 into the entity's result path. The returned string selects the branch in
         * onPostExecute.
         */
        private int bgmVol;
        private int dubVol;
        private int maxVol;

        MixVideoAsyncTask(int mCurrBgmVol, int mCurrDubVol, int mMaxVol) {
            bgmVol = mCurrBgmVol;
            dubVol = mCurrDubVol;
            maxVol = mMaxVol;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancelProgressDialog();
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog builder is created once and shared with showWaiteDialog; each run resets
            // the text and the progress.
            if (builder == null) {
                builder = new DubMixLoadingDialog.Builder(DubResultActivity.this);
                builder.setProgress("0%");
                progressDialog = builder.create();
                progressDialog.setWindowAnimations(R.style.Dialog_Anim_Style);
                progressDialog.setOnDismissListener(dialog -> builder.cancelScroll());
            }
            builder.setText("合成中：");
            builder.setProgress("0%");
            builder.startScroll();
            showMixDialog(true);
        }

        @Override
        protected String doInBackground(String... strings) {
            String folderPath = strings[0];
            String pcmBgmPath = isChange ? (folderPath + CHANGE_BGM_PCM) : (folderPath + "/bgm.pcm");
            String bgmAdjustPath = folderPath + "/bgm_adjust.pcm";
            Random random = new Random();
            publishProgress(random.nextInt(5));//进度
            isAdjustBgm = false;
            isAdjustDub = false;
            LogUtil.i("bgmVol:" + bgmVol + ";maxVol:" + maxVol);
            // The slider centre is unity gain. Example: maxVol 100 and bgmVol 75 give 0.75 × 2 =
            // 1.5; bgmVol 50 equals 100 / 2, so this step is skipped and the unadjusted PCM is
            // mixed.
            if (bgmVol != maxVol / 2) {
                if (!FileUtil.deleteFileAndCreateFile(bgmAdjustPath)) {
                    return "fail";
                }
                isAdjustBgm = true;
                publishProgress(random.nextInt(5) + 5);//进度
                float bgmAdjustVol = calculateCurrVol(bgmVol, maxVol) * 2;
                LogUtil.i("bgmAdjustVol:" + bgmAdjustVol + ";bgmVol:" + bgmVol + ";maxVol:" + maxVol);
                String messageFromJNI = FFmpegApiUtil.PcmAdjustVolFromJNI(pcmBgmPath, bgmAdjustPath, bgmAdjustVol);
                if (!"ok".equals(messageFromJNI)) {
                    return "fail";
                }
            }

            publishProgress(random.nextInt(8) + 11);//进度
            String bgmCopyPath = folderPath + "/bgm_copy.pcm";
            String dubAdjustPath = folderPath + "/dub_adjust.pcm";
            // The dub input is bgm_copy.pcm in the folder. It gets the same centre-is-unity gain
            // when its slider is off centre.
            if (dubVol != maxVol / 2) {
                if (!FileUtil.deleteFileAndCreateFile(dubAdjustPath)) {
                    return "fail";
                }
                isAdjustDub = true;
                publishProgress(random.nextInt(10) + 19);//进度

                String messageFromJNI = FFmpegApiUtil.PcmAdjustVolFromJNI(bgmCopyPath, dubAdjustPath, calculateCurrVol(dubVol, maxVol) * 2);
                if (!"ok".equals(messageFromJNI)) {
                    return "fail";
                }
            }
            publishProgress(random.nextInt(20) + 30);//进度

            String pcmMixPath = folderPath + "/dub_mix.pcm";
            if (!FileUtil.deleteFileAndCreateFile(pcmMixPath)) {
                return "fail";
            }

            // Each input is the adjusted file when its flag is set, otherwise the unadjusted one.
            // The flags are reset at the start of each run, so an earlier mix cannot leave a stale
            // choice.
            String mixResult = FFmpegApiUtil.pcmixFromJNI(isAdjustBgm ? bgmAdjustPath : pcmBgmPath, isAdjustDub ? dubAdjustPath : bgmCopyPath, pcmMixPath, 0L);

            publishProgress(random.nextInt(15) + 51);//进度
            if ("pcm_mix Done".equals(mixResult)) {
                // For types other than 0, 3, 7, 8 and 9, the MP3 encode starts now, in parallel
                // with the AAC and mux steps.
                if ((dubDetailEntity.getDubType() != 0) && (dubDetailEntity.getDubType() != 7) && (dubDetailEntity.getDubType() != 8) && (dubDetailEntity.getDubType() != 9) && (dubDetailEntity.getDubType() != 3)) {
                    if (handler != null)
                        handler.sendEmptyMessage(START_MP3_ENCODE);
                }
                String copyPathTemp = folderPath + "/bgm_adjust.aac";
                if (!FileUtil.deleteFileAndCreateFile(copyPathTemp)) {
                    return "fail";
                }
                String PcmToAAC = FFmpegApiUtil.PcmToAACFromJNI(pcmMixPath, copyPathTemp);
                publishProgress(random.nextInt(15) + 75);//进度
                // If the FFmpeg AAC encode fails, the output is recreated and MediaCodec encodes
                // instead; only its success string lets the mux go ahead.
                if (!"PcmToAAC Done".equals(PcmToAAC)) {
                    if (!FileUtil.deleteFileAndCreateFile(copyPathTemp)) {
                        return "fail";
                    }
                    PcmToAAC = MediaCodecUtils.encodePCMToAAC(pcmMixPath, copyPathTemp);
                }
                if ("PcmToAAC Done".equals(PcmToAAC)) {
                    String result = dubDetailEntity.getResultVideoPath();
                    String videoPath = folderPath + "/video.mp4";

                    String AVmix = FFmpegApiUtil.AVmixFromJNI(videoPath, copyPathTemp, result);
                    if (!"AVmix Done".equals(AVmix)) {
                        // If the FFmpeg mux fails, Compounder tries again on API 18 and above;
                        // below that, the FFmpeg result decides the outcome.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            Compounder compounder = Compounder.createCompounder(videoPath, copyPathTemp, result);
                            if (compounder != null)
                                AVmix = compounder.start();
                        }
                    }
                    publishProgress(100);//进度
                    if ("AVmix Done".equals(AVmix)) {
                        return "AVmix Done";
                    } else {
                        return "avmix_fail";
                    }
                } else {
                    return "PcmToAAC_fail";
                }
            } else {
                return "pcm_mix_fail";
            }
        }

        /**
         * Types 0, 3, 7, 8 and 9 start the upload right away. Others mark the video finished and
         * wait in MIX_DONE for the MP3 encode. Each failure closes the dialog and re-enables the
         * button; every failure except the generic "fail" also sends an error report.
         */
        @Override
        protected void onPostExecute(String s) {
            if (isFinishing()) return;
            if (isDestroyed()) return;
            switch (s) {
                case "AVmix Done":
                    LogUtil.i("合成完毕");
                    builder.setText("合成成功，准备保存...");
                    if ((dubDetailEntity.getDubType() == 0) || (dubDetailEntity.getDubType() == 3) || (dubDetailEntity.getDubType() == 7) || (dubDetailEntity.getDubType() == 8) || (dubDetailEntity.getDubType() == 9)) {
                        tvUploadAndShare.setEnabled(false);
                        selectUploadType();

                    } else {
                        videoIsFinish = true;
                        handler.sendEmptyMessage(MIX_DONE);
                    }
                    break;
                case "pcm_mix_fail":
                    cancelProgressDialog();
                    tvUploadAndShare.setEnabled(true);
                    LogUtil.e("配音与背景音混合失败:");
                    ToastUtil.showToast(R.string.dub_encode_fail);
                    GlobalUtil.sendErrorFailure(getApplicationContext(), dubDetailEntity.getVideoName() + "(" + dubDetailEntity.getVideoId() + ")", "android配音与背景音混合失败", true);
                    break;
                case "PcmToAAC_fail":
                    cancelProgressDialog();
                    tvUploadAndShare.setEnabled(true);
                    LogUtil.e("PcmToAAC失败:");
                    ToastUtil.showToast(R.string.dub_encode_fail);
                    GlobalUtil.sendErrorFailure(getApplicationContext(), dubDetailEntity.getVideoName() + "(" + dubDetailEntity.getVideoId() + ")", "PcmToAAC失败", true);
                    break;
                case "avmix_fail":
                    LogUtil.e("AVmix失败");
                    cancelProgressDialog();
                    tvUploadAndShare.setEnabled(true);
                    ToastUtil.showToast(R.string.dub_encode_fail);
                    GlobalUtil.sendErrorFailure(getApplicationContext(), dubDetailEntity.getVideoName() + "(" + dubDetailEntity.getVideoId() + ")", "android视频与音频合成失败", true);
                    break;
                case "fail":
                    cancelProgressDialog();
                    tvUploadAndShare.setEnabled(true);
                    ToastUtil.showToast(R.string.dub_encode_fail);
                    break;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // builder is set in onPreExecute, which always runs before any progress update.
            builder.setProgress(values[0] + "%");
        }
    }

    private float calculateCurrVol(int currVol, int maxVol) {
        // Fraction of the slider's range, e.g. 30 of 100 gives 0.3; the mix task doubles it into a
        // gain.
        return (1.0f * currVol) / maxVol;
    }

    private void deleteBgmAacFile() {
        String copyPath = dubDetailEntity.getFoldersPath() + "/bgm.aac";
        File copyFile = new File(copyPath);
        if (copyFile.exists() && copyFile.isFile()) {
            copyFile.delete();
        }
    }

    private void showLoadProgressDialog(boolean isShow) {
        if (isShow) {
            if (diyBgmLoadDialog == null) {
                // The dialog is created once. Showing it again dismisses it first so that the same
                // instance is attached anew.
                diyBgmLoadDialog = LoadProgressDialog.getInstance(false);
                diyBgmLoadDialog.show(getSupportFragmentManager(), "diyBgmLoad");
            } else {
                diyBgmLoadDialog.dismiss();
                diyBgmLoadDialog.show(getSupportFragmentManager(), "diyBgmLoad");
            }
        } else {
            if (diyBgmLoadDialog != null) {
                diyBgmLoadDialog.dismiss();
            }
        }

    }

    private void showLoadingMoreDialog() {
        if (dialog == null) {
            dialog = new LoadingMoreDialog2(this, R.style.dialog);
            dialog.setTitle("请求中，请稍后...");
            dialog.setCancelable(false);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void postLoadProgress(int progress, int state) {
        if (handler == null) return;
        // progress goes in arg1 and state in arg2; BGM_LOAD reads them as described at that case.
        handler.sendMessage(handler.obtainMessage(BGM_LOAD, progress, state));
    }

    private void updateLoadBgmProgress(int progress) {
        if (diyBgmLoadDialog != null) {
            diyBgmLoadDialog.setProgress(progress);
        }
    }

    /**
     * Creates an empty file when none exists. It returns true when the file exists or was created,
     * and false when creation throws.
     */
    private boolean checkFile(String srcBgm) {
        File file = new File(srcBgm);
        if (!file.exists()) {
            try {
                file.createNewFile();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * 删除作品
     */
    private void deleteDubFileAndData(int type) {
        // Removes the draft record and its folder; type 1 selects the folder named with the
        // "_combine" suffix.
        DraftsBoxDao.getInstance(getApplicationContext()).deleteDrafts(dubDetailEntity.getVideoId(), String.valueOf(type));

        File dubFile = new File(GlobalUtil.DRAFTS_BOX_PATH + dubDetailEntity.getVideoId() + (type == 1 ? "_combine" : ""));
        if (dubFile.exists()) {
            FileUtil.deleteDirs(dubFile);
        }
    }

    /**
     * 确认是否将作品用于完成群任务
     */
    private void showCustomDialog(String title, String content, String positiveStr, String negativeStr, String batchPrefix) {
        // Both buttons end the flow: confirming sends the group-task request with the loading
        // dialog shown, and cancelling finishes the screen anyway, since the work is already
        // uploaded. The dialog cannot be dismissed by tapping outside.
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(positiveStr, (dialog, which) -> {
            dialog.dismiss();
            showLoadingMoreDialog();
            sendRequest(batchPrefix);
        });
        builder.setNegativeButton(negativeStr, (dialog, which) -> {
            dialog.dismiss();
            ToastUtil.show(this, "已取消");
            EventBus.getDefault().post(new DubFinishEvent());
            finish();
        });
        builder.setIsCancelable(false);
        builder.create().show();
    }

    /**
     * 确认合配内容并发布配音作品
     */
    private void showCustomDialog(String title, String content, String positiveStr, String negativeStr) {
        // Type 1 adds a checkbox whose state becomes pushIden. Confirming stores the message,
        // disables the button and starts the mix; cancelling leaves everything as it was.
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(content);
        View extendView;
        CheckBox checkBox = null;
        if (dubDetailEntity.getDubType() == 1) {
            extendView = View.inflate(this, R.layout.layout_edt_and_check_view, null);
            checkBox = extendView.findViewById(R.id.cb_check);
            checkBox.setVisibility(View.VISIBLE);
        } else {
            extendView = View.inflate(this, R.layout.layout_edt_view, null);
        }
        EditText edtInput = extendView.findViewById(R.id.edt_input);
        edtInput.setHint("说点什么吧~");
        edtInput.setFocusableInTouchMode(true);
        edtInput.requestFocus();
        builder.setExtendView(extendView);
        final CheckBox finalCheckBox = checkBox;
        builder.setPositiveButton(positiveStr, (dialog, which) -> {
            hideKeyBorad(edtInput);
            sayContent = edtInput.getText().toString();
            if (dubDetailEntity.getDubType() == 1 && finalCheckBox != null) {
                pushIden = finalCheckBox.isChecked() ? 0 : 1;
            }
            tvUploadAndShare.setEnabled(false);
            mixVideo();
            dialog.dismiss();
        });
        builder.setIsCancelable(false);
        builder.setNegativeButton(negativeStr, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.create().show();
    }

    /**
     * 确认合配内容并发布配音作品
     */
    private void showDubCustomDialog(String title, String content, String positiveStr, String negativeStr) {
        // Asks for an introduction of up to 500 characters, then starts the mix. Unlike the
        // partner dialog, it leaves the button enabled.
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(content);
        View extendView;
        extendView = View.inflate(this, R.layout.layout_edt_view_dub, null);
        EditText edtInput = extendView.findViewById(R.id.edt_input);
        edtInput.setHint("关于作品，说点什么呗～");
        edtInput.setFocusableInTouchMode(true);
        InputFilter[] filters = {new InputFilter.LengthFilter(500)};
        edtInput.setFilters(filters);
        builder.setExtendView(extendView);
        builder.setPositiveButton(positiveStr, (dialog, which) -> {
            hideKeyBorad(edtInput);
            dialog.dismiss();
            sayContent = edtInput.getText().toString();
            mixVideo();
        });
        builder.setIsCancelable(false);
        builder.setNegativeButton(negativeStr, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }


    /**
     * 隐藏软键盘
     */
    private void hideKeyBorad(View view) {
        // Does nothing when the input service is missing or inactive.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm == null) return;
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void showWaiteDialog() {
        // Shares builder and progressDialog with the mix task, so after a mix the same dialog is
        // reused with new text and zero progress.
        if (builder == null) {
            builder = new DubMixLoadingDialog.Builder(DubResultActivity.this);
            progressDialog = builder.create();
            progressDialog.setWindowAnimations(R.style.Dialog_Anim_Style);
            progressDialog.setOnDismissListener(dialog -> builder.cancelScroll());
        }
        builder.setText("正在保存配音：");
        builder.setProgress("0%");
        builder.startScroll();
        showMixDialog(true);
    }

    private void setCompetitionDubResult(String response) {
        // Success posts the finish and competition events and closes the screen. A token error
        // shows the login popup with the button still disabled. Other codes show the server note
        // and re-enable the button.
        JsonStore json = new JsonStore(response);
        String rtCode = json.getRtCode();
        if (JsonStore.code0000.equals(rtCode)) {
            ToastUtil.showToast("配音大赛作品提交成功!");
            EventBus.getDefault().post(new DubFinishEvent());
            EventBus.getDefault().post(new DubCompetitionEvent(0));
            finish();
        } else if (JsonStore.code0003.equals(rtCode)) {
            new LoginPopupWindow(this).show(tvUploadAndShare);
        } else {
            ToastUtil.showLongToast(json.getRtNote());
            tvUploadAndShare.setEnabled(true);
        }
    }

    private void sendSubmitDubRequest(String dubId) {
        // The reply reaches the handler as SUBMIT_DUB. If building the request throws, nothing is
        // re-enabled here.
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("dubId", dubId);
            jsonStore.putPojo("competitionId", dubDetailEntity.getCompetitionId());
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubbing.example/api/app/v1/dubCompetition/submitDub", handler, SUBMIT_DUB, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectUploadType() {
        // MyLocationManager decides the isOriginalOff flag. Types 1 to 4 upload video and music,
        // and types 0, 7, 8 and 9 the video alone. Other types reach neither branch.
        showWaiteDialog();
        locationManager = new MyLocationManager(this, true, isOriginalOff -> {
            if (dubDetailEntity.getDubType() == 1 || dubDetailEntity.getDubType() == 2 || dubDetailEntity.getDubType() == 3 || dubDetailEntity.getDubType() == 4) {
                uploadVideoAndMusic(isOriginalOff);
            } else if (dubDetailEntity.getDubType() == 0 || dubDetailEntity.getDubType() == 7 || dubDetailEntity.getDubType() == 8 || dubDetailEntity.getDubType() == 9) {
                uploadVideo(isOriginalOff);
            }
        });
        locationManager.checkUploadType();
    }

    private void uploadVideo(boolean isOriginalOff) {
        // Uploads only the muxed result. The single-file onSuccess passes the remote path to
        // submitSingleDubData; a failure re-enables retry through isUploadFail.
        File file = new File(dubDetailEntity.getResultVideoPath());
        FileUploadManager fileUploadManager = new FileUploadManager(file, isOriginalOff, new UploadCallback() {

            @Override
            public void onSuccess(String fileName, String fileRepath) {
                submitSingleDubData(fileRepath);
            }

            @Override
            public void onSuccess(List<UploadFileInfo> uploadFileInfos) {

            }

            @Override
            public void onFail() {
                cancelProgressDialog();
                isUploadFail = true;
                tvUploadAndShare.setEnabled(true);
                ToastUtil.show("配音保存失败，请重试!");
            }

            @Override
            public void onProgress(int progress, long count, long current) {
                builder.setProgress(progress + "%");
            }
        });

        fileUploadManager.upload();
    }
}

/*
 * Previews a recorded dub and then publishes it. The video plays muted on a SurfaceView while two
 * audio players play the background track and the voice track in step with it. The user can change
 * each track's volume, swap the background music, enter a remark and press publish. The MixTask
 * AsyncTask then scales and mixes the PCM tracks with native calls, encodes the mix to AAC and
 * muxes it onto the video. An upload branch chosen by the dub type uploads the files and submits
 * them to the server. Worker threads send their results to one main-thread Handler as numbered
 * messages, and shared flags such as diyBgm, pcmEncoded, avmixDone and uploadFailed decide which
 * step runs next.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.o_2;
import com.example.bluesky.ffmpegapi.FFmpegApiUtil;
import com.sheng.jnitest.JNIMp3Encode;
import com.xiao.nicevideoplayer.DiySubTitle;
import com.xiao.nicevideoplayer.DiySubTitleEntry;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.base.DownloadTask;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.DubCompetitionEvent;
import com.melnelix.peiyinkuangjapanese.base.event.DubFinishEvent;
import com.melnelix.peiyinkuangjapanese.base.event.UpdateDubBgmState;
import com.melnelix.peiyinkuangjapanese.base.event.UpdateGroupTaskEvent;
import com.melnelix.peiyinkuangjapanese.base.model.UploadFileInfo;
import com.melnelix.peiyinkuangjapanese.show.model.DubDetailEntity;
import com.melnelix.peiyinkuangjapanese.show.model.DubEntity;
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

import callback.UploadCallback;

import draft.DraftManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;

import org.greenrobot.eventbus.c_2;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import network.ApiResponse;

/**
 * The dub type read from dubDetail picks most flows here. Types 0, 7, 8 and 9 upload one muxed
 * video and submit it through submitDubFile. Types 1 to 4 go through uploadFilesAndSubmit, and
 * types 1, 2 and 4 also need an extra mp3 encode of the mixed PCM before uploading. onCreate must
 * run readIntentData before initViews and setupPlayers, because both of those dereference
 * dubDetail.
 */
@SuppressLint("WrongConstant")
public class DubResultActivity extends BaseActivity implements View.OnClickListener {

    /*合成消息类型*/
    private static final int TYPE_MIX_SUCCESS = 0;
    /**
     * All of these message codes, plus TYPE_COMPLETE_TASK_RESULT declared further down, share one
     * switch in handler, so each value must stay distinct. The numbers are not contiguous: 0, 1,
     * 2, 4, 5, 7, 8, 9, 10 and 20 are in use.
     */
    private static final int TYPE_REPLACE_BGM_SUCCESS = 1;/*恢复原背景音*/
    private static final int TYPE_ADD_BGM_SUCCESS = 2;/*自定义背景音拼接完成*/
    private static final int TYPE_PROGRESS_UPDATE_MSG = 9;/*进度消息相关*/
    private static final int TYPE_JOIN_BG_PCM_MIX_SUCCESS = 8;/*合拍合成两路完成*/
    private static final int TYPE_CHANGE_BGM = 7;/*开始将混合后的pcm编码为mp3*/
    private static final int TYPE_UPDATE_SUB = 20;/*更新字幕*/
    private static final int TYPE_TASK_UPLOAD_FILE_RESULT = 5;/*批量上传文件回调*/
    private static final int TYPE_COMPETITION_UPLOAD_RESULT = 10;/*大赛作品上传回调处理*/

    /*配音类型标识*/
    private static final int DUB_BG_USER_DEFAULT = 0;/*正常配音*/
    /**
     * Types 0, 7, 8 and 9 are tested together in several places (MixTask, encodeDubMix,
     * uploadByType). Adding a type to this group means updating each of those checks.
     */
    private static final int DUB_BG_BANQITASK = 7;/*配音大赛作品*/

    /*配音列表类型标识*/
    private static final int DUB_TYPE_FRIEND = 2;/*约配用户*/
    /**
     * Types 1 and 2 also decide the publish-button label, which remark dialog is shown and whether
     * a deleted draft carries the "_combine" suffix.
     */
    private static final int DUB_TYPE_BROADCAST = 1;/*广场*/

    /**
     * Holds the seek bar and time labels. onVideoTouch toggles its visibility, and the
     * hide-controls thread hides it again after three idle seconds.
     */
    private LinearLayout widgetLayout;
    private SurfaceView surfaceView;
    private ImageView playIcon, resizeIcon;
    private SeekBar progressBar;
    private VolAdjustView dubVolView, bgmVolView;// 音量调节
    private TextView currentTimeView, durationView;
    private TextView uploadButton;//发表
    private TextView backButton;//退回修改
    private RelativeLayout videoLayout;
    private TextView diySubView, changeBgmView;
    /**
     * Stays null until createVideoPlayer runs, 500 ms after onCreate, so every playback method
     * checks it first.
     */
    private MediaPlayerUtil videoPlayer;
    /**
     * Index 0 is the background-music player and index 1 is the voice-track player (bgm.aac).
     * setBgmVolume and setDubVolume depend on this order, which setupBgmPlayers sets.
     */
    private List<MusicPlayerUtil> bgmPlayers;

    /**
     * Taken from videoPlayer in initPlayer. It is the clock for the seek bar, the time labels and
     * the subtitle lookup.
     */
    private IMediaPlayer mediaPlayer;

    /**
     * Set for the length of one user seek, so the periodic progress runnable does not overwrite
     * the bar while it moves.
     */
    private boolean seeking = false;
    private boolean hasSubTitles;//是否有字幕
    private boolean fullscreen;
    /**
     * Set by releasePlayers. It ends the progress runnable and the hide-controls thread loop,
     * since both check it on every pass.
     */
    private boolean destroyed = false;
    /**
     * When true, the publish button skips the remark dialogs and the remix and calls
     * startUploadFlow again on the files already produced.
     */
    private boolean uploadFailed;

    private DubDetailEntity dubDetail;

    private String remark;//个性介绍
    /**
     * Sent only for broadcast dubs. onSubmitInput sets it to 0 when the dialog checkbox is ticked
     * and to 1 when it is not.
     */
    private int pushIden;
    private LoadingMoreDialog2 loadingDialog;

    private MyLocationManager locationManager;

    private List<DiySubTitle> subTitles;//本机视频字幕列表
    private DiySubTitleEntry currentSubTitle;

    /**
     * -1 means no volume has been recorded yet. The first setSystemVolume call stores the current
     * media volume here, and later calls restore it.
     */
    private int originalVolume = -1;// 记录原始音量

    private LoadProgressDialog bgmLoadDialog;//原背景音更换
    /**
     * Picks change_bgm.pcm/mp3 over bgm.pcm/mp3 in MixTask and setupBgmPlayers. It is written from
     * the background-change worker thread and from the main thread.
     */
    private boolean diyBgm;//是否为自定义背景音，默认false
    private MusicPlayerUtil bgmPlayer;

    private AudioManager audioManager;
    /**
     * Counts refreshes driven by TYPE_UPDATE_SUB messages. Values 1, 2 and 3 each allow one extra
     * refresh; at 4 it resets to 1 without refreshing, which breaks the 250 ms chain until the
     * next one-second progress tick.
     */
    private int retryCount = 1;//更新字幕失败重试3次，TYPE_UPDATE_SUB

    /**
     * Reset at the start of each MixTask run. If set, the mix reads the volume-adjusted PCM in
     * place of the source PCM.
     */
    private boolean bgmAdjusted;//记录bgm是否执行了调节音量操作
    private boolean dubAdjusted;
    /**
     * pcmEncoded is set by the mp3 encode on a pool thread and avmixDone by MixTask's result.
     * TYPE_JOIN_BG_PCM_MIX_SUCCESS starts the upload only once both are true, so whichever step
     * finishes second triggers it.
     */
    private boolean pcmEncoded;//pcm是否完成了编码为mp3
    private boolean avmixDone;//是否完成了音视频的混合
    /**
     * Built lazily by MixTask.onPreExecute or by prepareMixDialog; both check mixDialogBuilder for
     * null, so one dialog instance serves both mixing and saving.
     */
    private DubMixLoadingDialog mixDialog;
    private DubMixLoadingDialog.Builder mixDialogBuilder;

    /**
     * A non-null groupId, read from the intent, makes a successful single-file submit ask to
     * complete the group task instead of opening the share screen.
     */
    private String groupId;// 群组任务 groupId
    private String matchId;// 群组任务 matchId

    /**
     * Created once and run until destroyed. Each call to startHideControlsTimer only resets
     * hideCountdown to 3, and the thread hides the controls when the count reaches 0.
     */
    private Thread hideControlsThread;
    private int hideCountdown;

    @SuppressLint("HandlerLeak")
    private android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TYPE_MIX_SUCCESS:
                    if (msg.obj != null) {
                        uploadButton.setEnabled(true);
                    }
                    break;
                // Sent by onBgmSelected when the popup returns no path. It goes back to the
                // original bgm.mp3 and clears the custom-music flag on both the field and
                // dubDetail.
                case TYPE_REPLACE_BGM_SUCCESS:
                    dubDetail.setDiyBgm(false);
                    diyBgm = false;
                    switchBgm(dubDetail.getFoldersPath() + "/bgm.mp3");
                    break;
                // Sent by the changeBgm worker once change_bgm.mp3 and change_bgm.pcm both exist.
                // From then on MixTask mixes change_bgm.pcm and the preview plays change_bgm.mp3.
                case TYPE_ADD_BGM_SUCCESS:
                    updateMixProgress(100);
                    dubDetail.setDiyBgm(true);
                    diyBgm = true;
                    switchBgm(dubDetail.getFoldersPath() + "/change_bgm.mp3");
                    showDiyBgmLoading(false);
                    break;
                case TYPE_PROGRESS_UPDATE_MSG:
                    // arg1 carries the amount and arg2 the kind. A kind of 1 sets the
                    // background-load dialog to arg1 as an absolute value, 3 adds arg1 to it, and
                    // any other kind (sendProgress uses 2) is treated as failure: the dialog
                    // closes and a toast is shown.
                    int flag = msg.arg2;
                    if (flag == 1) {
                        updateMixProgress(msg.arg1);
                    } else if (flag == 3) {
                        if (bgmLoadDialog != null) {
                            bgmLoadDialog.addProgress(msg.arg1);
                        }
                    } else {
                        // 另存为分支，替换背景音异常处理
                        showDiyBgmLoading(false);
                        ToastUtil.show(DubResultActivity.this, "替换失败，已切换回原来的背景音!");
                    }

                    break;
                case TYPE_JOIN_BG_PCM_MIX_SUCCESS:
                    // Reached from both MixTask and encodeDubMix. The upload button is disabled
                    // before the upload starts so a second tap cannot start a parallel upload.
                    if (pcmEncoded && avmixDone) {//pcm已经准备好，合成视频完成
                        uploadButton.setEnabled(false);
                        startUploadFlow();
                    }
                    break;
                case TYPE_CHANGE_BGM:
                    // Sent from MixTask's background thread. The mp3 encode runs on a pool thread
                    // so it can overlap with MixTask's AAC encode and mux.
                    startMixInBackground();
                    break;
                case TYPE_COMPETITION_UPLOAD_RESULT:
                    // msg.obj is the raw response string that HttpUtil delivers for this message
                    // code.
                    String response = msg.obj.toString();
                    onSubmitCompetitionResult(response);
                    break;
                case TYPE_TASK_UPLOAD_FILE_RESULT:
                    LogUtil.i("批量上传文件:" + msg.obj.toString());
                    break;
                case TYPE_UPDATE_SUB:
                    if (subTitles != null) {
                        // With retryCount starting at 1, three messages in a row call
                        // updateSubtitle; the fourth only resets the counter.
                        if (retryCount <= 3) {
                            retryCount++;

                            updateSubtitle();
                        } else {
                            retryCount = 1;
                        }
                    }

                    break;
                case TYPE_COMPLETE_TASK_RESULT:
                    // The loading dialog opened by onCompleteTaskConfirm is closed first;
                    // onCompleteTaskResult then closes the activity in every branch.
                    dismissLoadingMore();
                    String content = msg.obj.toString();
                    onCompleteTaskResult(content);
                    break;
            }
        }
    };

    /**
     * Wraps the caller's bundle under the "data" key, which readIntentData reads back.
     */
    public static Intent newIntent(Context context, Bundle bundle){
        Intent intent = new Intent(context, DubResultActivity.class);
        intent.putExtra("data", bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupWindow comes from BaseActivity; the false argument is passed through unchanged.
        setupWindow(false);
        setContentView(R.layout.activity_dub_result);

        // Must run before initViews and setupPlayers, which both read dubDetail and diyBgm.
        readIntentData();

        initViews();
        setListener();
        setupPlayers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissMixDialog();
        releasePlayers();
        if (handler != null) {
            handler.removeMessages(TYPE_UPDATE_SUB);
            handler.removeCallbacksAndMessages(null);
        }

        if (locationManager != null) {
            locationManager.onDestroy();
        }

        deleteBgmAac();
        System.gc();
    }

    @Override
    public void onBackPressed() {
        if (fullscreen) {
            toggleFullscreen();
        } else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ctr:
                if (videoPlayer == null) {
                    return;
                }
                // One icon serves as both play and pause, depending on the video player's current
                // state.
                if (videoPlayer.MediaPlayerIsPlay()) {
                    pausePlayback();
                } else {
                    resumePlayback();
                }
                break;
            case R.id.iv_change_sureface_size:
                toggleFullscreen();
                break;

            case R.id.tv_upload_and_share://发表
                pausePlayback();
                // After a failed upload the mixed files already exist, so publishing again skips
                // the dialogs and MixTask and goes straight to the upload.
                if (uploadFailed) {
                    uploadButton.setEnabled(false);
                    startUploadFlow();
                } else {
                    // Types 1 and 2 ask for a message to the co-dubbers and types 0, 8 and 9 for a
                    // remark. Any other type, for example 3, 4 or 7, mixes at once with no remark.
                    if (dubDetail.getDubType() == DUB_TYPE_BROADCAST
                            || dubDetail.getDubType() == DUB_TYPE_FRIEND) {//约配需要提交个性化
                        showInputDialog("",
                                "对参与合配的小伙伴说点什么：", "确定", "取消");
                    } else if (dubDetail.getDubType() == DUB_BG_USER_DEFAULT
                            || dubDetail.getDubType() == 8
                            || dubDetail.getDubType() == 9) {
                        showIntroDialog("",
                                "个性介绍", "确定", "取消");
                    } else {
                        startMix();
                    }
                }
                break;
            case R.id.tv_back_and_modify:
                finish();
                break;

            case R.id.tv_change_bgm:
                pausePlayback();
                // The popup receives diyBgm so it knows whether custom music is active. An empty
                // path from it means "restore the original".
                DubDiyBgmSelectPopupWind popupWind = new DubDiyBgmSelectPopupWind(this, diyBgm);
                popupWind.setClickListener(path -> onBgmSelected(path));
                popupWind.show(v);
                break;
        }
    }

    private void onBgmSelected(String path) {
        // An empty or null path posts the restore message instead of calling it directly, so the
        // restore runs through the handler like the other background-change results.
        if (TextUtils.isEmpty(path)) {
            handler.sendEmptyMessage(TYPE_REPLACE_BGM_SUCCESS);
        } else {//另存为
            changeBgm(dubDetail.getFoldersPath(), path);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // pausePlayback also calls setSystemVolume(-1), so leaving the screen restores the media
        // volume that was boosted in onResume.
        pausePlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A flag of 1 asks setSystemVolume to raise a low media volume while the preview is on
        // screen.
        setSystemVolume(1);
    }


    /**
     * 暂停媒体数据的播放
     */
    private void pausePlayback() {
        if (videoPlayer != null) {
            if (videoPlayer.getMediaPlayer() != null) {
                videoPlayer.pause();
                playIcon.setImageResource(R.drawable.ic_player_center_start);
            }
            if (bgmPlayers != null) {
                for (int i = 0; i < bgmPlayers.size(); i++) {
                    bgmPlayers.get(i).pause();
                }
            }
        }
        setSystemVolume(-1);
    }

    /**
     * 继续播放媒体数据
     */
    private void resumePlayback() {
        // Starts the video and every audio player without seeking, so the tracks resume from
        // wherever each one stopped.
        if (videoPlayer != null) {
            if (videoPlayer.getMediaPlayer() != null) {
                videoPlayer.start();
                playIcon.setImageResource(R.drawable.iv_play_pause);
            }
            if (bgmPlayers != null) {
                for (int i = 0; i < bgmPlayers.size(); i++) {
                    bgmPlayers.get(i).start();
                }
            }
        }
    }

    /**
     * 视频触摸监听处理
     */
    private boolean onVideoTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (widgetLayout.getVisibility() == View.GONE) {
                widgetLayout.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.VISIBLE);
                startHideControlsTimer();
            } else if (widgetLayout.getVisibility() == View.VISIBLE) {
                widgetLayout.setVisibility(View.GONE);
                playIcon.setVisibility(View.GONE);
            }
        }
        return false;
    }


    /**
     * 获取原来的背景音和当前配音音轨,然后进行配音合拍
     */
    private void startMix() {
        pausePlayback();

        String folderPath = dubDetail.getFoldersPath();
        int progressBgm = bgmVolView.getProgress();
        int progressDub = dubVolView.getProgress();
        int maxVol = bgmVolView.getMaxVol();

        MixTask mixTask = new MixTask(progressBgm, progressDub, maxVol);
        mixTask.execute(folderPath);
    }

    /**
     * 音视频混合任务
     */
    class MixTask extends AsyncTask<String, Integer, String> {

        private int bgmVol;
        private int dubVol;
        private int maxVol;

        MixTask(int bgmVolume, int dubVoice, int maxVolume) {
            this.bgmVol = bgmVolume;
            this.dubVol = dubVoice;
            this.maxVol = maxVolume;
        }

        @Override
        protected String doInBackground(String... params) {
            // The only parameter is the dub folder; every intermediate and output file is a fixed
            // name inside it, so a new run overwrites the previous run's files.
            String foldersPath = params[0];

            String currentBgmPcmPath = (diyBgm ? foldersPath + "/change_bgm.pcm" : foldersPath + "/bgm.pcm");
            String currentBgmAdjustPcmPath = foldersPath + "/bgm_adjust.pcm";
            String currentDubPcmPath = foldersPath + "/bgm_copy.pcm";
            String dubPcmAdjustPath = foldersPath + "/dub_adjust.pcm";
            String resultPcm = foldersPath + "/dub_mix.pcm";
            String bgmAdjustAac = foldersPath + "/bgm_adjust.aac";
            String bagVideoPath = foldersPath + "/video.mp4";

            // Progress values are random within rising bands so the dialog keeps moving: 0–4, 5–9,
            // 11–18, 19–28, 30–49, 51–65, 75–89, then 100.
            Random random = new Random();
            publishProgress(random.nextInt(5));

            bgmAdjusted = false;
            dubAdjusted = false;
            LogUtil.i("bgmVol:" + bgmVol + ";maxVol:" + maxVol);
            // A slider at its midpoint means a gain of 1.0, so no adjusted file is needed. For
            // example, with maxVol 100 and bgmVol 75 the gain is 0.75 × 2 = 1.5. With an odd
            // maxVol such as 9, the integer midpoint is 4, which would be a gain of about 0.89,
            // yet it still skips scaling.
            if (bgmVol != maxVol / 2) {//音量值不为默认值才需要调节，否则直接进行混合操作
                if (!FileUtil.deleteFileAndCreateFile(currentBgmAdjustPcmPath)) {
                    return "fail";
                }

                // Once set, this field stays true for the rest of this run. It makes the mix
                // below read bgm_adjust.pcm in place of the source pcm.
                bgmAdjusted = true;
                publishProgress(random.nextInt(5) + 5);
                float bgmAdjustVol = computeVolumeRatio(bgmVol, maxVol) * 2;
                LogUtil.i("bgmAdjustVol:" + bgmAdjustVol + ";bgmVol:" + bgmVol + ";maxVol:" + maxVol);
                String bgmAdjustResult = FFmpegApiUtil.PcmAdjustVolFromJNI(currentBgmPcmPath,
                        currentBgmAdjustPcmPath,
                        bgmAdjustVol);
                if (!"ok".equals(bgmAdjustResult)) {
                    return "fail";
                }

            }

            publishProgress(random.nextInt(8) + 11);
            // Same midpoint rule for the voice track. bgm_copy.pcm is scaled into dub_adjust.pcm
            // with the gain computed inline.
            if (dubVol != maxVol / 2) {
                if (!FileUtil.deleteFileAndCreateFile(dubPcmAdjustPath)) {
                    return "fail";
                }

                dubAdjusted = true;
                publishProgress(random.nextInt(10) + 19);
                String dubPcmAdjustResult = FFmpegApiUtil.PcmAdjustVolFromJNI(currentDubPcmPath,
                        dubPcmAdjustPath,
                        computeVolumeRatio(dubVol, maxVol) * 2);

                if (!"ok".equals(dubPcmAdjustResult)) {
                    return "fail";
                }
            }

            publishProgress(random.nextInt(20) + 30);

            // The output PCM is deleted and recreated before mixing. If that fails the run ends
            // with "fail" and no native mix is attempted.
            if (!FileUtil.deleteFileAndCreateFile(resultPcm)) {//返回值判断文件创建成功才能插入音乐,失败就返回上传界面,弹失败
                return "fail";
            }
            // Each input is the adjusted file only when the matching flag was set earlier in this
            // same run, otherwise the untouched source PCM.
            String result = FFmpegApiUtil.pcmixFromJNI(bgmAdjusted ? currentBgmAdjustPcmPath : currentBgmPcmPath,
                    dubAdjusted ? dubPcmAdjustPath : currentDubPcmPath,
                    resultPcm,
                    0);

            publishProgress(random.nextInt(15) + 51);
            if ("pcm_mix Done".equals(result)) {
                // For types outside 0, 3, 7, 8 and 9, the mixed PCM is also needed as an mp3. That
                // job is handed to the main thread here and runs in parallel with the AAC encode
                // below.
                if (dubDetail.getDubType() != DUB_BG_USER_DEFAULT &&
                        dubDetail.getDubType() != DUB_BG_BANQITASK && dubDetail.getDubType() != 8 &&
                        dubDetail.getDubType() != 9 && dubDetail.getDubType() != 3 && handler != null) {
                    handler.sendEmptyMessage(TYPE_CHANGE_BGM);//将混合后的pcm编码为mp3
                }

                if (!FileUtil.deleteFileAndCreateFile(bgmAdjustAac)) {//返回值判断文件创建成功才能插入音乐,失败就返回上传界面,弹失败
                    return "fail";
                }

                // If the ffmpeg encode does not return the expected string, the AAC file is
                // recreated and MediaCodec encodes it. The status string is still compared
                // afterwards, so the fallback must report the same text on success.
                String result2 = FFmpegApiUtil.PcmToAACFromJNI(resultPcm, bgmAdjustAac);
                publishProgress(random.nextInt(15) + 75);
                if (!"PcmToAAC Done".equals(result2)) {
                    if (!FileUtil.deleteFileAndCreateFile(bgmAdjustAac)) {//返回值判断文件创建成功才能插入音乐,失败就返回上传界面,弹失败
                        return "fail";
                    }

                    result2 = MediaCodecUtils.encodePCMToAAC(resultPcm, bgmAdjustAac);
                }

                if ("PcmToAAC Done".equals(result2)) {
                    String resultVideoPath = dubDetail.getResultVideoPath();

                    // If ffmpeg muxing fails and the device runs API 18 or higher, Compounder is
                    // tried. On older devices, or when createCompounder returns null, result3
                    // keeps its failure value and the run returns "avmix_fail".
                    String result3 = FFmpegApiUtil.AVmixFromJNI(bagVideoPath, bgmAdjustAac, resultVideoPath);
                    if (!"AVmix Done".equals(result3)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {//android4.3以后才支持
                            Compounder compounder = Compounder.createCompounder(bagVideoPath, bgmAdjustAac, resultVideoPath);
                            if (compounder != null) {
                                result3 = compounder.start();
                            }
                        }
                    }

                    publishProgress(100);
                    if ("AVmix Done".equals(result3)) {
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

        @Override
        protected void onPostExecute(String result) {
            if (isFinishing()) {
                return;
            }

            if (isDestroyed()) {
                return;
            }

            switch (result) {
                // "fail" covers file-creation and volume-scaling errors. It only shows a toast,
                // whereas the three later failure kinds also send an error report titled with the
                // video name and id.
                case "fail":
                    dismissMixDialog();
                    ToastUtil.show(R.string.dub_encode_fail);
                    break;
                case "pcm_mix_fail":
                    dismissMixDialog();
                    LogUtil.e("配音与背景音混合失败:");
                    ToastUtil.show(R.string.dub_encode_fail);

                    String title = dubDetail.getVideoName() + "(" + dubDetail.getVideoId() + ")";
                    GlobalUtil.sendErrorFailure(getApplicationContext(), title, "android配音与背景音混合失败", true);
                    break;
                case "PcmToAAC_fail":
                    dismissMixDialog();
                    LogUtil.e("PcmToAAC失败:");
                    ToastUtil.show(R.string.dub_encode_fail);

                    String title2 = dubDetail.getVideoName() + "(" + dubDetail.getVideoId() + ")";
                    GlobalUtil.sendErrorFailure(getApplicationContext(), title2, "PcmToAAC失败", true);
                    break;
                case "avmix_fail":
                    LogUtil.e("AVmix失败");
                    dismissMixDialog();
                    ToastUtil.show(R.string.dub_encode_fail);

                    String title3 = dubDetail.getVideoName() + "(" + dubDetail.getVideoId() + ")";
                    GlobalUtil.sendErrorFailure(getApplicationContext(), title3, "android视频与音频合成失败", true);
                    break;
                // Types handled by the two-step upload (1, 2 and 4) record that muxing is done and
                // post the join message; the upload waits for the mp3 encode as well. Types 0, 3,
                // 7, 8 and 9 start the upload at once.
                case "AVmix Done":
                    LogUtil.i("合成完毕");
                    mixDialogBuilder.setText("合成成功，准备保存...");
                    if (dubDetail.getDubType() != DUB_BG_USER_DEFAULT && dubDetail.getDubType() != 3
                            && dubDetail.getDubType() != DUB_BG_BANQITASK && dubDetail.getDubType() != 8
                            && dubDetail.getDubType() != 9) {
                        avmixDone = true;
                        handler.sendEmptyMessage(TYPE_JOIN_BG_PCM_MIX_SUCCESS);
                    } else {
                        uploadButton.setEnabled(false);
                        startUploadFlow();
                    }
                    break;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mixDialogBuilder.setProgress(values[0] + "%");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            dismissMixDialog();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mixDialogBuilder == null) {
                mixDialogBuilder = new DubMixLoadingDialog.Builder(DubResultActivity.this);
                mixDialogBuilder.setProgress("0%");
                mixDialog = mixDialogBuilder.create();
                mixDialog.setWindowAnimations(R.style.Dialog_Anim_Style);
                mixDialog.setOnDismissListener(dialog -> cancelMix(dialog));
            }
            mixDialogBuilder.setText("合成中：");
            mixDialogBuilder.setProgress("0%");
            mixDialogBuilder.startScroll();
            showMixDialog(true);
        }

        /**
         * Dismissing the dialog stops its scroll animation; the running task itself is not
         * cancelled.
         */
        private void cancelMix(DialogInterface dialog) {
            mixDialogBuilder.cancelScroll();
        }
    }

    /**
     * 在后台线程中将混合后的pcm编码为mp3
     */
    private void startMixInBackground() {
        ThreadManager.downloadPool.execute(() -> encodeDubMix());
    }

    /**
     * 合配类型，将dub_mix.pcm编码为bgm_aac.mp3
     */
    private void encodeDubMix() {
        if (dubDetail.getDubType() == DUB_BG_USER_DEFAULT || dubDetail.getDubType() == DUB_BG_BANQITASK || dubDetail.getDubType() == 8
                || dubDetail.getDubType() == 9) {
            return;
        }

        String sourceAacPath = dubDetail.getFoldersPath() + "/bgm_aac.mp3";
        String pcmPath = dubDetail.getFoldersPath() + "/dub_mix.pcm";

        String encodeResultStr = JNIMp3Encode.raw2mp3(pcmPath, sourceAacPath);
        // The native encode may finish after teardown, so handler is checked before a result is
        // posted.
        if (handler == null) {
            return;
        }

        // Success sets pcmEncoded on this pool thread; the join message then checks it together
        // with avmixDone on the main thread. Failure is posted as a Runnable because
        // onEncodeFailed touches the UI.
        if ("pcmToMp3 done".equals(encodeResultStr)) {
            pcmEncoded = true;
            handler.sendEmptyMessage(TYPE_JOIN_BG_PCM_MIX_SUCCESS);
        } else {
            handler.post(() -> onEncodeFailed());
        }
    }

    /**
     * 编码失败
     */
    private void onEncodeFailed() {
        dismissMixDialog();
        ToastUtil.show(this, R.string.dub_encode_fail);
        String title = dubDetail.getVideoName() + "(" + dubDetail.getVideoId() + ")";
        GlobalUtil.sendErrorFailure(getApplicationContext(), title, "android 合配PCM转mp3失败", true);
    }

    /**
     * Switches the progress dialog to saving mode first. MyLocationManager then calls back with a
     * boolean, which uploadByType passes on unchanged as FileUploadManager's autoNetwork argument.
     */
    private void startUploadFlow() {
        prepareMixDialog();
        locationManager = new MyLocationManager(this, true, flag -> uploadByType(flag));
        locationManager.checkUploadType();
    }

    /**
     * Types 1 to 4 upload the video, plus the music file except for type 3. Types 0, 7, 8 and 9
     * upload only the muxed video. A type in neither group matches no branch.
     */
    private void uploadByType(boolean flag) {
        if (dubDetail.getDubType() == 1 || dubDetail.getDubType() == 2 || dubDetail.getDubType() == 3 || dubDetail.getDubType() == 4) {//单独文件队列上传
            uploadFilesAndSubmit(flag);
        } else if (dubDetail.getDubType() == DUB_BG_USER_DEFAULT || dubDetail.getDubType() == DUB_BG_BANQITASK || dubDetail.getDubType() == 8
                || dubDetail.getDubType() == 9) {//上传合成音视频单个文件
            uploadResultVideo(flag);
        }
    }

    /**
     * Does nothing once the activity is finishing or destroyed, so the dialog is never shown on a
     * window that is going away.
     */
    private void showMixDialog(boolean show) {
        if (mixDialog == null || isFinishing() || isDestroyed()) {
            return;
        }

        if (show) {
            if (!mixDialog.isShowing()) {
                mixDialog.show();
            }
        } else {
            if (mixDialog != null && mixDialog.isShowing()) {
                mixDialog.dismiss();
            }
        }
    }

    /**
     * 原背景音替换为其他背景音
     */
    private void changeBgm(final String foldersPath, String newBgmFilePath) {//后台更换背景音，期间不阻碍合成操作
        showDiyBgmLoading(true);//显示loading加载框

        DownloadTask downloadTask = new DownloadTask(foldersPath, newBgmFilePath) {

            @Override
            public void run(String... params) {
                sendProgress(new Random().nextInt(5), 1);
                String folderPath = params[0];
                File externalDubBgmFile = new File(params[1]);//外部背景音

                // MediaPlayer.create returns null when the file cannot be prepared. Each temporary
                // player is used only for getDuration and is released right after.
                MediaPlayer tempPlayer = MediaPlayer.create(DubResultActivity.this, Uri.fromFile(externalDubBgmFile));
                if (tempPlayer == null) {
                    LogUtil.e("获取原背景时长失败");
                    return;
                }//获取原背景音时长，循环拼接文件
                File srcDubBgmFile = new File(dubDetail.getFoldersPath() + "/bgm.mp3");//原始配音背景音
                if (!srcDubBgmFile.exists()) {
                    LogUtil.e("原背景音找不到了");
                    tempPlayer.release();
                    sendProgress(0, 2);//失败的回调
                    return;
                }

                MediaPlayer tempPlayer2 = MediaPlayer.create(DubResultActivity.this, Uri.fromFile(srcDubBgmFile));
                if (tempPlayer2 == null) {
                    LogUtil.e("获取原背景时长失败");
                    tempPlayer.release();
                    sendProgress(0, 2);//失败的回调
                    return;
                }//获取原背景音时长，循环拼接文件

                int externalDubBgmFileDuration = tempPlayer.getDuration();
                tempPlayer.release();

                if (bgmPlayer == null) {
                    return;
                }

                int srcDubBgmFileDuration = tempPlayer2.getDuration();
                tempPlayer2.release();

                File changedDubBgmFile;
                long bgmRatio;
                long bgmRestFileLength;
                try {
                    // 1.对其他背景音进行拼接操作
                    sendProgress(new Random().nextInt(10) + 10, 1);
                    changedDubBgmFile = new File(folderPath + "/change_bgm.mp3");//更换后的配音背景音
                    // On success the spliced mp3 is decoded with ffmpeg and the method returns, so
                    // the byte-concatenation path below runs only when splicing reports false.
                    boolean success = CaoZuoMp3Utils.splicingAudio(GlobalUtil.TEMP_PATH, params[1], changedDubBgmFile.getAbsolutePath(), externalDubBgmFileDuration, srcDubBgmFileDuration);
                    if (success) {
                        sendProgress(new Random().nextInt(60) + 35, 1);

                        File file3 = new File(folderPath + "/change_bgm.pcm");
                        if (file3.exists()) {
                            file3.delete();
                        }
                        String mp3TopcmResult = FFmpegApiUtil.Mp3ToPcmFromJNI(changedDubBgmFile.getAbsolutePath(), file3.getAbsolutePath());
                        if ("Mp3toPcm Done".equals(mp3TopcmResult)) {
                            sendProgress(new Random().nextInt(5) + 95, 1);
                            diyBgm = true;//自定义背景音
                            handler.sendEmptyMessage(TYPE_ADD_BGM_SUCCESS);
                        } else {
                            sendProgress(0, 2);//失败的回调
                        }
                        return;
                    }
                    long externalDubBgmFileLength = externalDubBgmFile.length();

                    //原背景循环拼接倍数
                    bgmRatio = srcDubBgmFileDuration / externalDubBgmFileDuration;

                    long bgmRestDuration = bgmRatio != 0 ? srcDubBgmFileDuration % externalDubBgmFileDuration : srcDubBgmFileDuration;
                    bgmRestFileLength = (long) (bgmRestDuration * 1.0f / externalDubBgmFileDuration * externalDubBgmFileLength);
                    sendProgress(new Random().nextInt(5) + 5, 1);
                } catch (IOException e) {
                    LogUtil.e("拼接文件异常:" + e.toString());
                    e.printStackTrace();
                    sendProgress(0, 2);//失败的回调
                    return;
                }

                try {
                    if (changedDubBgmFile.exists()) {
                        changedDubBgmFile.delete();
                    }

                    // The third argument is true only for the first whole copy, and at 811 only
                    // when no whole copy was written. In both cases it marks the first write into
                    // the new file.
                    for (int i = 0; i < bgmRatio; i++) {
                        FileUtil.jointAudio(externalDubBgmFile, changedDubBgmFile, i == 0);
                    }
                    sendProgress(new Random().nextInt(10) + 10, 1);

                    FileUtil.jointAudio(externalDubBgmFile, changedDubBgmFile, bgmRestFileLength, bgmRatio == 0);
                    sendProgress(new Random().nextInt(5) + 20, 1);

                    File file3 = new File(folderPath + "/change_bgm.pcm");
                    if (file3.exists()) {
                        file3.delete();
                    }
                    if (handler == null) {
                        return;
                    }

                    // MediaCodec decodes first. Each progress callback adds one step to the
                    // loading dialog through kind 3, whatever value it reports.
                    String result = MediaCodecUtils.mediaFormatToPCM(changedDubBgmFile.getAbsolutePath(), file3.getAbsolutePath(),
                            progress -> reportProgress(progress));
                    if ("Mp3toPcm Done".equals(result)) {
                        sendProgress(new Random().nextInt(5) + 95, 1);
                        diyBgm = true;//自定义背景音
                        handler.sendEmptyMessage(TYPE_ADD_BGM_SUCCESS);
                    } else {
                        // 兼容一些aac转换到pcm不生效
                        if (file3.exists()) {
                            file3.delete();
                        }

                        String result3 = FFmpegApiUtil.Mp3ToPcmFromJNI(changedDubBgmFile.getAbsolutePath(), file3.getAbsolutePath());
                        if ("Mp3toPcm Done".equals(result3)) {
                            sendProgress(new Random().nextInt(5) + 95, 1);
                            diyBgm = true;//自定义背景音
                            handler.sendEmptyMessage(TYPE_ADD_BGM_SUCCESS);
                        } else {
                            sendProgress(0, 2);//失败的回调
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e("拼接文件异常:" + e.toString());
                    sendProgress(0, 2);//失败的回调
                }
            }

            private void reportProgress(int progress) {
                sendProgress(1, 3);
            }
        };

        ThreadManager.normalPool.execute(downloadTask);
    }


    /**
     * Packs the value into arg1 and the kind (1 set, 2 fail, 3 add) into arg2 of one
     * TYPE_PROGRESS_UPDATE_MSG. It is safe to call from worker threads because only the handler
     * touches the dialog.
     */
    private void sendProgress(int progress, int type) {
        if (handler == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(TYPE_PROGRESS_UPDATE_MSG, progress, type));
    }

    /**
     * The dialog instance is kept and reused; showing it again first dismisses it and then shows
     * it under the same "diyBgmLoad" tag.
     */
    private void showDiyBgmLoading(boolean show) {
        if (show) {
            if (bgmLoadDialog == null) {
                bgmLoadDialog = LoadProgressDialog.getInstance(false);
                bgmLoadDialog.show(getSupportFragmentManager(), "diyBgmLoad");
            } else {
                bgmLoadDialog.dismiss();
                bgmLoadDialog.show(getSupportFragmentManager(), "diyBgmLoad");
            }
        } else {
            if (bgmLoadDialog != null) {
                bgmLoadDialog.dismiss();
            }
        }
    }

    /**
     * Sets the absolute value on the background-music dialog; kind-3 messages instead add to it
     * through addProgress.
     */
    private void updateMixProgress(int progress) {
        if (bgmLoadDialog != null) {
            bgmLoadDialog.setProgress(progress);
        }
    }

    /**
     * Float division, for example 30 and 100 give 0.3. MixTask doubles this value, so the slider
     * midpoint maps to a gain of 1.0.
     */
    private float computeVolumeRatio(int value, int max) {
        return value * 1.0f / max;
    }

    /**
     * 是否横屏，横屏全屏
     */
    private void toggleFullscreen() {
        if (!fullscreen) {
            // 切换到横向
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            videoLayout.setLayoutParams(params);

            resizeIcon.setImageResource(R.drawable.ic_player_shrink);
            fullscreen = true;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 180));
            videoLayout.setLayoutParams(params);
            resizeIcon.setImageResource(R.drawable.ic_player_enlarge);

            fullscreen = false;
        }
    }

    /**
     * Removes the voice-track file that the index-1 audio player plays. It is called only from
     * onDestroy, after that player has been stopped.
     */
    private void deleteBgmAac() {
        File file = new File(dubDetail.getFoldersPath() + "/bgm.aac");
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * The type string is used as the DraftManager key alongside the video id. Type 1 also adds the
     * "_combine" suffix to the draft folder that is deleted from the drafts box.
     */
    private void deleteDraft(final int type) {//合拍的覆盖时，加个后缀用以区分
        //删除草稿
        DraftManager.getInstance(getApplicationContext()).deleteDraft(dubDetail.getVideoId(), String.valueOf(type));
        File draftFile = new File(GlobalUtil.DRAFTS_BOX_PATH + dubDetail.getVideoId() + (type == 1 ? "_combine" : ""));
        if (draftFile.exists()) {
            FileUtil.deleteDirs(draftFile);
        }
    }

    /**
     * destroyed is set before anything is stopped, so the progress runnable and the hide thread
     * stop on their next check. The list is cleared and nulled so later callbacks such as
     * onVideoPrepared find no players to start.
     */
    private void releasePlayers() {
        destroyed = true;
        if (videoPlayer != null && videoPlayer.getMediaPlayer() != null) {//释放视频
            videoPlayer.stop();
        }

        if (bgmPlayers != null) {
            for (int i = 0; i < bgmPlayers.size(); i++) {
                bgmPlayers.get(i).stop();//释放背景音
            }
            bgmPlayers.clear();
            bgmPlayers = null;
        }

        // The subtitle list is dropped together with its flag, so updateSubtitle returns early
        // from then on.
        if (hasSubTitles) {
            subTitles.clear();
            subTitles = null;
            hasSubTitles = false;
        }
    }

    /**
     * 单独文件队列上传
     */
    private void uploadFilesAndSubmit(boolean autoNetwork) {
        if (isFinishing() || isDestroyed()) {
            dismissMixDialog();
            return;
        }

        List<UploadFileInfo> fileInfos = new ArrayList<>();
        UploadFileInfo fileInfo1 = new UploadFileInfo();
        fileInfo1.setFileName("video");
        fileInfo1.setFilePath(dubDetail.getResultVideoPath());

        fileInfos.add(fileInfo1);
        if (dubDetail.getDubType() != 3) {
            UploadFileInfo fileInfo2 = new UploadFileInfo();
            fileInfo2.setFileName("music");
            fileInfo2.setFilePath(dubDetail.getFoldersPath() + "/bgm_aac.mp3");

            fileInfos.add(fileInfo2);
        }

        FileUploadManager manager = new FileUploadManager(fileInfos, autoNetwork, new UploadCallback() {
            @Override
            public void onSuccess(List<UploadFileInfo> fileInfos) {
                submitDubWithFiles(fileInfos);
            }

            @Override
            public void onProgress(int percent, long totalCount, long done) {
                // Reuses the mixing dialog to show upload percent; prepareMixDialog already
                // switched its text to saving.
                mixDialogBuilder.setProgress(percent + "%");
            }

            @Override
            public void onFail() {
                dismissMixDialog();
                uploadFailed = true;
                ToastUtil.show(DubResultActivity.this, "上传失败，请重试~");
                uploadButton.setEnabled(true);
            }

            @Override
            public void onSuccess(String fileName, String url) {

            }
        });

        manager.upload();
    }

    /**
     * 提交配音
     */
    private void submitDubWithFiles(List<UploadFileInfo> fileInfos) {
        if (fileInfos == null || fileInfos.isEmpty()) {
            dismissMixDialog();
            ToastUtil.show(this, "上传失败，请重试~");
            uploadButton.setEnabled(true);
            uploadFailed = true;

            return;
        }

        try {
            ApiResponse apiResponse = new ApiResponse();

            // Each uploaded entry is matched by the name given in uploadFilesAndSubmit ("video" or
            // "music") to its request field.
            for (int i = 0; i < fileInfos.size(); i++) {
                UploadFileInfo info = fileInfos.get(i);
                String fileName = info.getFileName();
                if ("video".equals(fileName)) {
                    apiResponse.put("videoFilePath", info.getAccessUrl());
                } else if ("music".equals(fileName)) {
                    apiResponse.put("bgmFilePath", info.getAccessUrl());
                }
            }

            apiResponse.put("token", SettingUtil.getUserInfo(this).getUserToken());
            apiResponse.put("videoId", dubDetail.getVideoId());
            apiResponse.put("ruleId", dubDetail.getRuleId());

            String sendRemark = TextUtils.isEmpty(remark) ? "" : remark;

            apiResponse.put("remark", sendRemark);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());

            if (!TextUtils.isEmpty(dubDetail.getInfoId())) {
                apiResponse.put("infoId", dubDetail.getInfoId());
            }

            // Broadcast dubs send joinType 1, the checkbox-based pushIden and an empty list.
            // Friend dubs send joinType 0 and up to two rule maps. Type 3 adds sponsorId, type 4
            // adds sponsorId and joinId, and any other type sends joinType 0. Every type except
            // broadcast then overrides pushIden with "0".
            if (dubDetail.getDubType() == DUB_TYPE_BROADCAST) {
                apiResponse.put("joinType", "1");
                apiResponse.put("pushIden", pushIden);
                apiResponse.setList(new ArrayList<>());
            } else if (dubDetail.getDubType() == DUB_TYPE_FRIEND) {
                apiResponse.put("joinType", "0");
                List<Map> ruleInfoList = new ArrayList<>();
                Map ruleInfoMap = dubDetail.getRuleInfo1();
                if (ruleInfoMap != null) {
                    // The map is cleared and refilled with only userId and ruleId converted to
                    // ints, so any other keys are dropped and dubDetail's own map object is
                    // changed.
                    final int userId = DensityUtil.string2int(ruleInfoMap.get("userId").toString());
                    final int ruleId = DensityUtil.string2int(ruleInfoMap.get("ruleId").toString());

                    ruleInfoMap.clear();
                    ruleInfoMap.put("userId", userId);
                    ruleInfoMap.put("ruleId", ruleId);

                    ruleInfoList.add(ruleInfoMap);
                }

                Map ruleInfoMap2 = dubDetail.getRuleInfo2();
                if (ruleInfoMap2 != null) {
                    final int userId = DensityUtil.string2int(ruleInfoMap2.get("userId").toString());
                    final int ruleId = DensityUtil.string2int(ruleInfoMap2.get("ruleId").toString());

                    ruleInfoMap2.clear();
                    ruleInfoMap2.put("userId", userId);
                    ruleInfoMap2.put("ruleId", ruleId);

                    ruleInfoList.add(ruleInfoMap2);
                }

                apiResponse.setList(ruleInfoList);
            } else if (dubDetail.getDubType() == 3) {
                apiResponse.put("sponsorId", dubDetail.getSponsorId());

            } else if (dubDetail.getDubType() == 4) {
                apiResponse.put("sponsorId", dubDetail.getSponsorId());
                apiResponse.put("joinId", dubDetail.getJoinId());

            } else {
                apiResponse.put("joinType", "0");
            }
            if (dubDetail.getDubType() != DUB_TYPE_BROADCAST) {
                apiResponse.put("pushIden", "0");
            }

            // Types 3 and 4 post to the join-submit endpoint; every other type posts to the
            // sponsor endpoint.
            String url = dubDetail.getDubType() != 3 && dubDetail.getDubType() != 4
                    ? "https://api.dubbing.example/api/app/v1/vshowJoin/dubSponsor"
                    : "https://api.dubbing.example/api/app/v1/vshowJoin/dubJoinSubmit";

            HttpUtil.sendPostEncode(apiResponse.buildParams(), url, getRequestTag(), new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.e("failure=" + e.getMessage());
                    dismissMixDialog();
                    uploadFailed = true;
                    uploadButton.setEnabled(true);
                    ToastUtil.show(DubResultActivity.this, "上传失败，请重试~");
                }

                @Override
                public void onResponse(String response, int id) {
                    dismissMixDialog();
                    LogUtil.i("合配发起结果:" + response);
                    ApiResponse apiResponse = new ApiResponse(response);
                    if ("0000".equals(apiResponse.getCode())) {//上传成功
                        if (dubDetail.isDrafts()) {
                            if (dubDetail.getDubType() == DUB_TYPE_BROADCAST
                                    || dubDetail.getDubType() == DUB_TYPE_FRIEND) {
                                deleteDraft(1);
                            } else {
                                deleteDraft(0);
                            }
                        }
                        uploadFailed = false;
                        String dubId = apiResponse.get("dubId") == null ? "" : apiResponse.get("dubId").toString();

                        c_2.c().l(new DubFinishEvent());

                        startActivity(DubShareActivity.createIntent(DubResultActivity.this, dubDetail, dubId));
                        finish();

                    } else if (ApiResponse.TOKEN_INVALID.equals(apiResponse.getCode())) {
                        ToastUtil.showToast(R.string.user_permission_error);
                        new LoginPopupWindow(DubResultActivity.this).show(uploadButton);
                    } else {
                        ToastUtil.show(DubResultActivity.this, "上传失败，请重试~");
                        uploadButton.setEnabled(true);
                        uploadFailed = true;
                    }
                }

                @Override
                public void onCancel(Call call, int id) {
                    dismissMixDialog();
                }
            });
        } catch (Exception e) {
            // A failure while building the request enables the button again so the user can retry.
            e.printStackTrace();
            uploadButton.setEnabled(true);
        }
    }

    /**
     * 提交配音文件
     *
     * @param path 合成文件路径
     */
    private void submitDubFile(String path) {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("videoId", dubDetail.getVideoId());
            if (!TextUtils.isEmpty(dubDetail.getInfoId())) {
                apiResponse.put("infoId", dubDetail.getInfoId());
            }
            String sendRemark = TextUtils.isEmpty(remark) ? "" : remark;
            apiResponse.put("remark", sendRemark);
            apiResponse.put("filePath", path);

            HttpUtil.sendPostEncode(apiResponse.buildParams(), "https://api.dubbing.example/api/app/v1/vshow/dubSubmit", getRequestTag(), new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.e("failure=" + e.getMessage());
                    dismissMixDialog();
                    uploadFailed = true;
                    ToastUtil.show(DubResultActivity.this, "上传失败，请重试~");
                    uploadButton.setEnabled(true);
                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtil.i(response);
                    dismissMixDialog();
                    ApiResponse apiResponse = new ApiResponse(response);
                    if ("0000".equals(apiResponse.getCode())) {//上传成功
                        uploadFailed = false;
                        if (dubDetail.isDrafts()) {
                            if (dubDetail.getDubType() == DUB_TYPE_BROADCAST
                                    || dubDetail.getDubType() == DUB_TYPE_FRIEND) {
                                deleteDraft(1);
                            } else {
                                deleteDraft(0);
                            }
                        }

                        // 复制一份用于分享的视频
                        String previewImagePath = GlobalUtil.TEMP_PATH + "share_dy_video.mp4";
                        if (o_2.b(dubDetail.getResultVideoPath(), previewImagePath)) {
                            dubDetail.setResultVideoPath(previewImagePath);
                        }

                        c_2.c().l(new DubFinishEvent());

                        String dubId = apiResponse.get("dubId") == null ? "" : apiResponse.get("dubId").toString();
                        String videoUrl = apiResponse.get("videoPath") == null ? "" : apiResponse.get("videoPath").toString();

                        // Without a group task, type 7 goes on to the competition submission and
                        // every other type opens the share screen. With a group task the user is
                        // asked first.
                        if (groupId == null) {
                            //将内容分享
                            if (dubDetail.getDubType() == DUB_BG_BANQITASK) {//配音大赛作品提交
                                submitCompetition(dubId);
                            } else {
                                // Types 8 and 9 are reported to the share screen as type 0, and
                                // the server's videoPath is stored as the video path.
                                if (dubDetail.getDubType() == 8 || dubDetail.getDubType() == 9) {
                                    dubDetail.setDubType(DUB_BG_USER_DEFAULT);
                                }

                                dubDetail.setVideoPath(videoUrl);

                                startActivity(DubShareActivity.createIntent(DubResultActivity.this, dubDetail, dubId));
                                finish();
                            }
                        } else {
                            //完成群组任务
                            showConfirmDialog("确认提示", "确定将此作品用于完成群任务？",
                                    "是的", "取消", dubId);
                        }
                    } else {
                        ToastUtil.show(DubResultActivity.this, "上传失败，请重试~");
                        uploadButton.setEnabled(true);
                        uploadFailed = true;
                    }
                }

                @Override
                public void onCancel(Call call, int id) {
                    dismissMixDialog();
                }
            });
        } catch (Exception e) {
            // On a request-building failure the button is enabled again and the saving dialog
            // closes.
            e.printStackTrace();
            uploadButton.setEnabled(true);
            dismissMixDialog();
        }
    }

    /**
     * 上传合成后的视频文件
     */
    private void uploadResultVideo(boolean autoNetwork) {
        // Only the muxed result video is uploaded. Its per-file success callback passes the file's
        // URL to submitDubFile, and the list callback does nothing.
        File externalFile = new File(dubDetail.getResultVideoPath());
        FileUploadManager manager = new FileUploadManager(externalFile, autoNetwork, new UploadCallback() {
            @Override
            public void onSuccess(List<UploadFileInfo> fileInfos) {

            }

            @Override
            public void onProgress(int percent, long totalCount, long done) {
                mixDialogBuilder.setProgress(percent + "%");
            }

            @Override
            public void onFail() {
                dismissMixDialog();
                uploadFailed = true;
                uploadButton.setEnabled(true);
                // An upload failure sets uploadFailed so the next publish tap retries the upload
                // without mixing again.
                ToastUtil.show("配音保存失败，请重试!");
            }

            @Override
            public void onSuccess(String fileName, String url) {
                submitDubFile(url);
            }
        });

        manager.upload();
    }

    /**
     * Builds the shared dialog only if MixTask has not already built it, then resets it to the
     * saving text at 0%.
     */
    private void prepareMixDialog() {
        if (mixDialogBuilder == null) {
            mixDialogBuilder = new DubMixLoadingDialog.Builder(this);
            mixDialog = mixDialogBuilder.create();
            mixDialog.setWindowAnimations(R.style.Dialog_Anim_Style);
            mixDialog.setOnDismissListener(dialog -> onMixDialogDismiss(dialog));
        }

        mixDialogBuilder.setText("正在保存配音：");
        mixDialogBuilder.setProgress("0%");
        mixDialogBuilder.startScroll();

        showMixDialog(true);
    }

    private void onMixDialogDismiss(DialogInterface dialog) {
        mixDialogBuilder.cancelScroll();
    }

    /**
     * Safe to call when the dialog was never built or is already hidden.
     */
    private void dismissMixDialog() {
        if (mixDialog != null && mixDialog.isShowing()) {
            mixDialog.dismiss();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick one button. Confirming submits the
     * group task with this dubId; declining closes the screen.
     */
    private void showConfirmDialog(String title, String message,
                                   String positiveBtnContent, String negativeBtnContent, final String dubId) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveBtnContent,
                (dialog, which) -> onCompleteTaskConfirm(dubId, dialog, which));

        builder.setNegativeButton(negativeBtnContent,
                (dialog, which) -> onCancelDub(dialog, which));

        builder.setIsCancelable(false);
        builder.create().show();
    }

    /**
     * The dub has already been submitted at this point; declining only skips completing the group
     * task before the screen closes.
     */
    private void onCancelDub(DialogInterface dialog, int which) {
        dialog.dismiss();
        ToastUtil.show(this, "已取消");
        c_2.c().l(new DubFinishEvent());
        finish();
    }

    // 完成群组任务
    private void onCompleteTaskConfirm(String dubId, DialogInterface dialog, int which) {
        dialog.dismiss();
        showLoadingMore();
        submitCompleteTask(dubId);
    }

    private void dismissLoadingMore() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The dialog is built once, cannot be cancelled and is shown only if not already visible, so
     * repeated calls do not stack dialogs.
     */
    private void showLoadingMore() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(this, R.style.dialog);
            loadingDialog.setTitle("请求中，请稍后...");
            loadingDialog.setCancelable(false);
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * The response is sent to handler under TYPE_COMPLETE_TASK_RESULT, where the loading dialog is
     * closed and the result is read.
     */
    private void submitCompleteTask(String dubId) {
        try {
            ApiResponse apiResponse = new ApiResponse();

            String user = SettingUtil.getUserInfo(this).getUserToken();
            apiResponse.put("token", user);
            apiResponse.put("groupId", groupId);
            apiResponse.put("matchId", matchId);
            apiResponse.put("dubId", dubId);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());

            HttpUtil.sendPostEncode(apiResponse.buildParams(), "https://api.dubbing.example/api/app/v1/groupTask/insertUserCompleteTask", handler, TYPE_COMPLETE_TASK_RESULT, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            uploadButton.setEnabled(true);
            dismissLoadingMore();
        }
    }

    private static final int TYPE_COMPLETE_TASK_RESULT = 4;

    /**
     * Every branch ends by closing the activity, so a failed completion only tells the user to
     * finish the task by hand from the task list.
     */
    private void onCompleteTaskResult(String content) {
        ApiResponse apiResponse = new ApiResponse(content);
        if (ApiResponse.SUCCESS.equals(apiResponse.getCode())) {//上传成功
            ToastUtil.show(this, "恭喜您成功完成该配音任务~");
            c_2.c().l(new UpdateGroupTaskEvent());
        } else if (ApiResponse.TOKEN_INVALID.equals(apiResponse.getCode())) {//账号被踢
            ToastUtil.show(this, R.string.user_permission_error);
            new LoginPopupWindow(this).show(uploadButton);
        } else {
            ToastUtil.show(this, "提交失败，请手动到任务列表提交作品完成任务!");
        }

        c_2.c().l(new DubFinishEvent());
        finish();
    }

    /**
     * 个人配音提交参赛
     */
    private void submitCompetition(String dubId) {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("dubId", dubId);
            apiResponse.put("competitionId", dubDetail.getCompetitionId());

            HttpUtil.sendPostEncode(apiResponse.buildParams(), "https://api.dubbing.example/api/app/v1/dubCompetition/submitDub"
                    , handler, TYPE_COMPETITION_UPLOAD_RESULT, getRequestTag());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 作品保存参赛结果
     *
     * @param response 服务器结果
     */
    private void onSubmitCompetitionResult(String response) {
        ApiResponse apiResponse = new ApiResponse(response);
        if (ApiResponse.SUCCESS.equals(apiResponse.getCode())) {//上传成功
            ToastUtil.showToast("配音大赛作品提交成功!");

            c_2.c().l(new DubFinishEvent());
            c_2.c().l(new DubCompetitionEvent(0));

            finish();
        } else if (ApiResponse.TOKEN_INVALID.equals(apiResponse.getCode())) {
            new LoginPopupWindow(this).show(uploadButton);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
            uploadButton.setEnabled(true);
        }
    }

    /**
     * 切换背景音
     */
    private void switchBgm(String newBgmPath) {
        if (bgmPlayer != null) {
            bgmPlayer.setOnPlayPrepared(null);//先解除之前原音频背景音的回调,否则会出问题
            bgmPlayer.stop();
            bgmPlayer.initMediaPlayer(newBgmPath);//初始化新的mp3文件播放器
            bgmPlayer.setOnPlayPrepared(() -> onBgmPrepared());

            playIcon.setImageResource(R.drawable.iv_play_pause);
        }

        /*通知播放器更换了背景音*/
        c_2.c().l(new UpdateDubBgmState(diyBgm));
    }

    /**
     * Seeks the video and both audio tracks to 0 and starts them, so the new music is aligned with
     * the video. The background volume is set again from the current slider value because the
     * re-initialised player does not keep the old value.
     */
    private void onBgmPrepared() {
        for (int i = 0; i < bgmPlayers.size(); i++) {
            bgmPlayers.get(i).seekTo(0);
            bgmPlayers.get(i).start();
        }

        bgmPlayer.setVolume(bgmVolView.getCurrVol());
        mediaPlayer.seekTo(0);
        mediaPlayer.start();

        if (hasSubTitles) {
            diySubView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The runnable reposts itself every 1000 ms until destroyed is set or mediaPlayer is null.
     * While no seek is in progress it updates the bar, which uses milliseconds as its max, the
     * time labels and the subtitle.
     */
    private void startProgressUpdates() {
        if (handler == null)
            return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destroyed || mediaPlayer == null)
                    return;

                if (!seeking) {
                    long currentTime = mediaPlayer.getCurrentPosition();
                    progressBar.setMax((int) mediaPlayer.getDuration());
                    progressBar.setProgress((int) currentTime);
                    durationView.setText(DateUtil.secondsformatTime(mediaPlayer.getDuration()));
                    currentTimeView.setText(DateUtil.secondsformatTime(currentTime));
                    updateSubtitle();
                }
                handler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    /**
     * 滚动字幕
     */
    private void updateSubtitle() {
        if (handler == null)
            return;

        if (!hasSubTitles)
            return;

        if (mediaPlayer == null) {
            return;
        }

        if (!mediaPlayer.isPlaying())
            return;

        handler.sendEmptyMessageDelayed(TYPE_UPDATE_SUB, 250);

        long now = mediaPlayer.getCurrentPosition();

        if (currentSubTitle.getB() <= now && now <= currentSubTitle.getE()) {
            diySubView.setText(currentSubTitle.getC());
            return;
        }

        int index = findSubtitleIndex(now);
        if (index == -1) {
            diySubView.setText("");
        } else {
            if (index == currentSubTitle.getPosition()) {
                if (currentSubTitle.getB() <= now) {
                    diySubView.setText(currentSubTitle.getC());
                } else {
                    diySubView.setText("");
                }
            } else {
                DiySubTitle subTitle = subTitles.get(index);
                currentSubTitle.setAllData(subTitle.getB(), subTitle.getE(), subTitle.getC().replaceAll("<br>", "\n"), index);
            }
        }
    }

    /**
     * 寻找当前时间点的字幕
     *
     * @param time 当前时间
     * @return 字幕索引，如果为-1，代表当前无字幕的时间段
     */
    private int findSubtitleIndex(long time) {
        if (currentSubTitle.getB() <= time && time <= currentSubTitle.getE()) {
            return currentSubTitle.getPosition();
        }

        int size = subTitles.size();
        if (size == 1)
            return 0;

        int i = size / 2;
        if (subTitles.get(i).getB() <= time && time <= subTitles.get(i).getE()) {
            return i;
        } else {
            if (time < subTitles.get(i).getB()) {
                for (i = 0; i < size / 2; i++) {
                    int b = subTitles.get(i).getB();
                    int e = subTitles.get(i).getE();

                    if (time < b)//当前时间早于该字幕起始时间，返回该字幕索引
                        return i;
                    if (b <= time && time <= e) {
                        return i;
                    }
                }
            } else {
                for (i = size / 2; i < size; i++) {
                    int b = subTitles.get(i).getB();
                    int e = subTitles.get(i).getE();

                    if (time < b)//当前时间早于该字幕起始时间，返回该字幕索引
                        return i;
                    if (b <= time && time <= e) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        videoPlayer.setOnMediaPrepareFinishListener(() -> onVideoPrepared());
        mediaPlayer = videoPlayer.getMediaPlayer();
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setOnBufferingUpdateListener((iMediaPlayer, i) -> onBufferingUpdate(iMediaPlayer, i));
        mediaPlayer.setOnCompletionListener(iMediaPlayer -> onVideoCompletion(iMediaPlayer));
        // 监听拖动条
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mediaPlayer != null && fromUser) {
                    seeking = true;

                    // The bar's max is the duration in milliseconds, so progress is already a
                    // position and is passed directly to the video and to both audio tracks to
                    // keep them in step.
                    long time = progress * mediaPlayer.getDuration()
                            / seekBar.getMax();
                    mediaPlayer.seekTo(progress);
                    for (int i = 0; i < bgmPlayers.size(); i++) {
                        bgmPlayers.get(i).seekTo(progress);
                    }

                    startHideControlsTimer();
                    seeking = false;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        startProgressUpdates();
        // 隐藏/显示widget
        surfaceView.setOnTouchListener((v, event) -> onVideoTouch(v, event));
    }

    /**
     * 隐藏/显示widget
     */
    private void startHideControlsTimer() {
        hideCountdown = 3;

        if (hideControlsThread == null) {
            hideControlsThread = new Thread() {
                @Override
                public void run() {
                    while (!destroyed) {
                        try {
                            Thread.sleep(1000);
                            hideCountdown--;
                            if (hideCountdown == 0) {
                                runOnUiThread(() -> hideControls());
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                private void hideControls() {
                    widgetLayout.setVisibility(View.GONE);
                    playIcon.setVisibility(View.GONE);
                }
            };
            hideControlsThread.start();
        }
    }

    /**
     * 读取intent数据
     */
    private void readIntentData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("data");
        if (bundle == null) {
            return;
        }

        dubDetail = (DubDetailEntity) bundle.getSerializable("DUB_DETIAL_ENTITY");

        if (dubDetail == null) {
            ToastUtil.showToast("出异常!");
            finish();
            return;
        }

        groupId = bundle.getString("groupId");
        matchId = bundle.getString("matchId");

        if (!TextUtils.isEmpty(dubDetail.getInfoId())) {
            List<DubEntity> list = (List<DubEntity>) bundle.getSerializable("subList");
            subTitles = new ArrayList<>();

            if (list != null) {
                try {
                    for (DubEntity entity : list) {
                        subTitles.add(new DiySubTitle(entity.getBeginTime(), entity.getEndTime(),
                                entity.getSubTitleContent()));
                    }

                    hasSubTitles = true;

                    if (currentSubTitle == null) {
                        DiySubTitle subTitle = subTitles.get(0);
                        currentSubTitle = new DiySubTitleEntry(subTitle.getB(), subTitle.getE(),
                                subTitle.getC().replaceAll("<br>", "\n"), 0);
                    }

                } catch (Exception e) {
                    hasSubTitles = false;
                    LogUtil.e("copyByMethod:" + e.toString());
                }
            }
        }
        diyBgm = dubDetail.isDiyBgm();//记录背景音是否切换
    }

    /**
     * Besides finding the views, it picks the publish-button label by dub type, hides the
     * change-music button for user level below 2, and hides the background-volume row for types 3,
     * 4 and 8.
     */
    private void initViews() {
        widgetLayout = (LinearLayout) findViewById(R.id.ll_widget);
        surfaceView = (SurfaceView) findViewById(R.id.sv_video_detail);
        playIcon = (ImageView) findViewById(R.id.iv_ctr);
        resizeIcon = (ImageView) findViewById(R.id.iv_change_sureface_size);
        progressBar = (SeekBar) findViewById(R.id.sb);

        dubVolView = (VolAdjustView) findViewById(R.id.vol_dub);//音量调节
        bgmVolView = (VolAdjustView) findViewById(R.id.vol_bgm);//音量调节
        currentTimeView = (TextView) findViewById(R.id.tv_current);
        durationView = (TextView) findViewById(R.id.tv_duration);
        uploadButton = (TextView) findViewById(R.id.tv_upload_and_share);
        backButton = (TextView) findViewById(R.id.tv_back_and_modify);
        videoLayout = (RelativeLayout) findViewById(R.id.rl_video);
        diySubView = (TextView) findViewById(R.id.tv_diy_sub);//字幕占位符

        changeBgmView = (TextView) findViewById(R.id.tv_change_bgm);
        if (dubDetail == null) {
            ToastUtil.showToast("出异常!");
            finish();
        } else {
            if (dubDetail.getDubType() == DUB_TYPE_BROADCAST) {
                uploadButton.setText("保存并发布广场");
            } else if (dubDetail.getDubType() == DUB_TYPE_FRIEND) {
                uploadButton.setText("保存并通知好友");
            } else {
                uploadButton.setText("保存配音");
            }

            if (hasSubTitles && diySubView != null) {
                diySubView.setVisibility(View.VISIBLE);
            }
            int userLevel = SettingUtil.getUserInfo(MyApplication.getInstance()).getUserLevel();
            if (userLevel < 2) {
                changeBgmView.setVisibility(View.INVISIBLE);
            }

            if (dubDetail.getDubType() == 3
                    || dubDetail.getDubType() == 4
                    || dubDetail.getDubType() == 8) {
                findViewById(R.id.ll_adjust_bgm).setVisibility(View.GONE);
            }
        }
    }

    private void setListener() {
        playIcon.setOnClickListener(this);
        backButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        resizeIcon.setOnClickListener(this);
        changeBgmView.setOnClickListener(this);

        setTouchListeners();
    }

    /**
     * The audio players are set up first and the video player is posted 500 ms later on handler,
     * so mediaPlayer and videoPlayer are null until then.
     */
    private void setupPlayers() {
        setupBgmPlayers();
        handler.postDelayed(() -> createVideoPlayer(), 500);//延迟创建视频播放器
    }

    /**
     * Adds the background player first and the voice player second, matching the indices used by
     * the volume setters. The background file is change_bgm.mp3 when diyBgm is set and bgm.mp3
     * otherwise.
     */
    private void setupBgmPlayers() {
        if (bgmPlayers == null) {
            bgmPlayers = new ArrayList<>();
        }

        bgmPlayer = MusicPlayerUtil.getInstance();//背景音控制者
        String path = diyBgm ? (dubDetail.getFoldersPath() + "/change_bgm.mp3") : (dubDetail.getFoldersPath() + "/bgm.mp3");
        bgmPlayer.initMediaPlayer(path);
        bgmPlayers.add(bgmPlayer);

        MusicPlayerUtil musicPlayer3 = MusicPlayerUtil.getInstance();
        musicPlayer3.initMediaPlayer(dubDetail.getFoldersPath() + "/bgm.aac");//人声音
        bgmPlayers.add(musicPlayer3);
    }

    /**
     * Creates the player, wires its listeners and progress updates, then starts the hide countdown
     * so the controls disappear after about three seconds.
     */
    private void createVideoPlayer() {
        videoPlayer = new MediaPlayerUtil(dubDetail.getFoldersPath() + "/video.mp4", surfaceView);
        initPlayer();
        startHideControlsTimer();
    }

    /**
     * The video track is muted because its sound comes from the two audio players, which start at
     * volume 0.5 once the video is ready. If the player list was already released, nothing is
     * started.
     */
    private void onVideoPrepared() {
        videoPlayer.setVol(0f);
        if (bgmPlayers == null) {//在还没开始播放的时候，点击按钮就离开了这个界面，则不去做处理
            return;
        }
        for (int i = 0; i < bgmPlayers.size(); i++) {
            bgmPlayers.get(i).start();
            bgmPlayers.get(i).setVolume(0.5f);
        }
    }

    /**
     * Loops the preview: the video and every audio track restart from 0 together so they stay
     * aligned.
     */
    private void onVideoCompletion(IMediaPlayer iMediaPlayer) {
        LogUtil.i("播放完毕:");
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
        for (int i = 0; i < bgmPlayers.size(); i++) {
            bgmPlayers.get(i).seekTo(0);
            bgmPlayers.get(i).start();
        }

        if (hasSubTitles) {
            diySubView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the bar's max equal to the duration in milliseconds; the buffering percent is passed
     * as the secondary progress unchanged.
     */
    private void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
        progressBar.setProgress((int) iMediaPlayer.getCurrentPosition());
        progressBar.setMax((int) iMediaPlayer.getDuration());
        progressBar.setSecondaryProgress(percent);
    }

    /**
     * Each slider's callback takes the ratio, value and max, and only the ratio is used to set
     * player volume live. MixTask reads the sliders' raw values separately at mix time.
     */
    private void setTouchListeners() {
        dubVolView.setOnTouchingLetterChangedListener((volumeRatio, volume, maxVolume) -> onDubVolumeChanged(volumeRatio, volume, maxVolume));
        bgmVolView.setOnTouchingLetterChangedListener((volumeRatio, volume, maxVolume) -> onBgmVolumeChanged(volumeRatio, volume, maxVolume));
    }

    private void onDubVolumeChanged(float volumeRatio, int volume, int maxVolume) {
        setDubVolume(volumeRatio);
    }

    /**
     * Index 1 is the voice-track player added second in setupBgmPlayers.
     */
    private void setDubVolume(float dubVol) {
        if (bgmPlayers != null && !bgmPlayers.isEmpty()) {
            bgmPlayers.get(1).setVolume(dubVol);
        }
    }

    private void onBgmVolumeChanged(float volumeRatio, int volume, int maxVolume) {
        setBgmVolume(volumeRatio);
    }

    /**
     * Index 0 is the background-music player added first in setupBgmPlayers.
     */
    private void setBgmVolume(float bgmValue) {
        if (bgmPlayers != null && !bgmPlayers.isEmpty()) {
            bgmPlayers.get(0).setVolume(bgmValue);
        }
    }

    /**
     * 填写配音大概内容
     */
    private void showInputDialog(String title, String message,
                                 String positiveBtnContent, String negativeBtnContent) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        CheckBox cbCheck = null;
        EditText editText;

        View extendView;
        if (dubDetail.getDubType() == DUB_TYPE_BROADCAST) {
            extendView = View.inflate(this, R.layout.layout_edt_and_check_view, null);
            cbCheck = extendView.findViewById(R.id.cb_check);
            cbCheck.setVisibility(View.VISIBLE);

            editText = extendView.findViewById(R.id.edt_input);
        } else {
            extendView = View.inflate(this, R.layout.layout_edt_view, null);
            editText = extendView.findViewById(R.id.edt_input);
        }

        editText.setHint("说点什么吧~");
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        builder.setExtendView(extendView);
        CheckBox finalCbCheck = cbCheck;
        builder.setPositiveButton(positiveBtnContent,
                (dialog, which) -> onSubmitInput(editText, finalCbCheck, dialog, which));

        builder.setIsCancelable(false);
        builder.setNegativeButton(negativeBtnContent,
                (dialog, which) -> dismissDialog(dialog, which));

        builder.create().show();
    }

    /**
     * 作品个性化
     */
    private void showIntroDialog(String title, String message,
                                 String positiveBtnContent, String negativeBtnContent) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        View extendView = View.inflate(this, R.layout.layout_edt_view_dub, null);
        EditText editText = extendView.findViewById(R.id.edt_input);
        editText.setHint("关于作品，说点什么呗～");
        editText.setFocusableInTouchMode(true);

        InputFilter[] filters = {new InputFilter.LengthFilter(500)};
        editText.setFilters(filters);

        builder.setExtendView(extendView);
        builder.setPositiveButton(positiveBtnContent,
                (dialog, which) -> onRemarkConfirm(editText, dialog, which));

        builder.setIsCancelable(false);
        builder.setNegativeButton(negativeBtnContent,
                (dialog, which) -> dismissDialogSilently(dialog, which));

        builder.create().show();
    }

    /**
     * 个性介绍确认后开始合成
     */
    private void onRemarkConfirm(EditText editText, DialogInterface dialog, int which) {
        dialog.dismiss();
        hideKeyboard(editText);
        remark = editText.getText().toString();

        startMix();
    }

    private static void dismissDialogSilently(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The button is disabled before mixing so repeated taps cannot start several mixes and
     * uploads. For broadcast dubs, a ticked checkbox gives pushIden 0 and an unticked one gives 1.
     */
    private void onSubmitInput(EditText editText, CheckBox cbCheck, DialogInterface dialog, int which) {
        hideKeyboard(editText);
        remark = editText.getText().toString();
        if (dubDetail.getDubType() == DUB_TYPE_BROADCAST && cbCheck != null) {
            pushIden = cbCheck.isChecked() ? 0 : 1;
        }
        // 防止多次点击，多次上传，多次保存入库，禁止连点
        uploadButton.setEnabled(false);
        startMix();
        dialog.dismiss();
    }

    /**
     * Does nothing when the input service is missing or inactive; HIDE_NOT_ALWAYS leaves a
     * keyboard open that the user opened explicitly.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The first call records the current media volume as the original. A positive flag raises it
     * only when it is non-zero and below half the maximum; for example, a maximum of 15 and a
     * volume of 5 gives 5 + 3 = 8. Because the boost is computed from the original, repeated calls
     * do not keep raising it. Any other flag restores the original.
     */
    public void setSystemVolume(int flag) {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        if (audioManager == null) {
            return;
        }

        // 获取手机媒体音量，不是铃声音量
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        //获取媒体最大音量
        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//AudioManager对象来取音量

        if (originalVolume == -1) {
            originalVolume = streamVolume;
        }

        LogUtil.e("streamVolume:" + streamVolume + " ,streamMaxVolume:" + streamMaxVolume);
        if (flag > 0) {//设置音量
            if (streamVolume < streamMaxVolume / 2 && streamVolume != 0) {//音量较低时，在原始音量基础上增加最大音量的20%
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume + (int) (streamMaxVolume * 0.2), AudioManager.FLAG_PLAY_SOUND);//AudioManager对象来设置音量
            }
        } else {//恢复音量
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, AudioManager.FLAG_PLAY_SOUND);//AudioManager对象来设置音量
        }
    }

}

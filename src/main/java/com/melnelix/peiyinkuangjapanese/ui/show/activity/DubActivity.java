/*
 * Runs one dubbing session. On first window focus it asks the server for dub data, either as a
 * fresh start, from a saved draft or for a join. Then it downloads the video and the background
 * music at the same time and decodes the music to PCM on a pool thread. A synchronized gate waits
 * until the bgm, video and subtitle flags are all set, then plays the video with line-by-line
 * recording (CtrListAdapter) or continuous recording (CoherentDubCustomView). Recordings are
 * numbered PCM files in the working directory. They are copied to and from draft folders tracked
 * by DraftsBoxDao. Finishing encodes the mixed music to AAC and opens DubResultActivity, and
 * onDestroy always deletes the working directory.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ScreenUtils;
import com.example.bluesky.ffmpegapi.FFmpegApiUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.DubFinishEvent;
import com.melnelix.peiyinkuangjapanese.base.event.NewDiySubTitleEvent;
import com.melnelix.peiyinkuangjapanese.base.event.UpdateDubBgmState;
import com.melnelix.peiyinkuangjapanese.base.listener.OnBtnClickListener;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.CtrListAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.database.DraftsBoxDao;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DraftsBoxCombineEntity;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DraftsBoxEntity;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DubDetailEntity;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DubEntity;
import com.melnelix.peiyinkuangjapanese.ui.show.model.FansOrFollowEntity;
import com.melnelix.peiyinkuangjapanese.utils.AudioManager;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.DubMixTimeUtil;
import com.melnelix.peiyinkuangjapanese.utils.DubbingPlayerUtil2;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalName;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.MediaCodecUtils;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ThreadManager;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;
import com.melnelix.peiyinkuangjapanese.view.customView.CoherentDubCustomView;
import com.melnelix.peiyinkuangjapanese.view.customView.CtrListView;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.DubExitDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.DubDraftBoxSelectPopupWind;
import com.melnelix.peiyinkuangjapanese.view.popupWind.DubReportPopupWind;
import com.melnelix.peiyinkuangjapanese.view.popupWind.DubSubTitleSelectPopupWind;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;
import com.melnelix.peiyinkuangjapanese.view.popupWind.TranslateResultPopupWind;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import app.log.LogManager;
import app.log.LogUtil2;
import app.store.JsonStore;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * dubType drives most branches. 1 and 2 save combine drafts with role info. 3 and 4 use the
 * sponsor's music and a per-sponsor cache. 5 and 6 load a combine or plain draft. 7 carries
 * competitionId and offers no draft. 8 loads through joinToSimple. 9 uses the continuous recording
 * view and skips the completeness check.
 */
@SuppressLint("WrongConstant")
public class DubActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These are file names, each with a leading slash, that are appended to
     * GlobalUtil.DUB_FILE_PATH plus videoId to form paths inside the per-video working directory.
     */
    public static final String RESULT_VIDEO = "/result_video.mp4";
    public static final String BGM_AAC = "/bgm.aac";
    public static final String BGM_PCM = "/bgm.pcm";
    public static final String BGM_PCM_ADJUST = "/bgm_adjust.pcm";
    /**
     * Mp3ToPcmTask copies the output of FileUtil.pcmMute here. Every later mix of a recording
     * reads this file as its base.
     */
    public static final String BGM_MUTE = "/bgm_mute.pcm";
    public static final String BGM_DUB_MP3 = "/bgm_aac.mp3";
    /**
     * This is the output of FileUtil.pcmMute and the target of every pcmixFromJNI mix. mixVideo
     * encodes it into BGM_AAC.
     */
    public static final String BGM_PCM_COPY = "/bgm_copy.pcm";
    public static final String BGM_ADJUST_AAC = "/bgm_adjust.aac";
    public static final String VIDEO_MUTE = "/video_mute.mp4";
    /**
     * The video download writes here. The gate and later restarts look for the video at this path.
     */
    public static final String VIDEO = "/video.mp4";
    public static final String COVER_PATH = "/cover.jpg";
    public static final String DUB_PCM_ADJUST = "/dub_adjust.pcm";
    public static final String DUB_PCM_MIX = "/dub_mix.pcm";
    private static final String VIDEO_ID = "videoId";
    private static final String SPONSOR_ID = "sponsorId";
    private static final int CHANGE_TIME = 3;
    /**
     * This reply code is used by both sendDubReadyRequest and sendDubReadyRequest2. The handler
     * routes it to setVideoAndSubtitleData.
     */
    private static final int DUB_READY = 3;
    private static final int SUB_TITLE_REPORT = 4;
    private static final int WORD_TRANSLATE = 5;
    private static final int SELECT_SUB_TITLES = 6;
    /**
     * sendIntegralRequest replies under this code. The handler's case 7 therefore treats that
     * reply as the entry to custom subtitle editing.
     */
    private static final int INTEGRAL_AMOUNT = 7;
    /**
     * This request code is passed to FansSelectActivity.start and checked again in
     * onActivityResult.
     */
    private static final int REQUEST_CODE = 100;
    private DubbingPlayerUtil2 dub;
    private ImageView ivBack;
    private ImageView ivPause;
    private SeekBar seekBar;
    private SurfaceView surfaceView;
    private TextView tvVideoName;
    private TextView tvCurrentTime;
    private CtrListView ctrLsv;
    private TextView tvTotalTime;
    /**
     * onDestroy sets this flag. It ends the hideView thread loop, the rollback timer task and the
     * seekBarCountDown loop, and it makes posted startDub or loadCoherentDubView calls do nothing.
     */
    private boolean isExit = false;
    private CtrListAdapter ctrListAdapter;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * startPos and endPos are the current line's begin and end in player milliseconds. The
     * rollback timer compares them with getCurrentPosition.
     */
    private int startPos;
    private int endPos;
    /**
     * The seek-complete listener in playVideo sets this to true. A rollback, a list drag or the
     * render-start info event clears it. The rollback timer only rewinds while it is true.
     */
    private boolean autoRollback = false;
    private PopupWindow popupWindow;
    private PopupWindow popupWindowVisit;
    /**
     * These three readiness flags are read together by dataAlreadyHandleFinish. Only when all
     * three are set does dubbing start.
     */
    private boolean bgmIsFinish = false;
    private boolean videoIsFinish = false;
    private boolean subtitleIsFinish = false;
    private String videoId;
    private String groupId;
    private String matchId;
    private String sponsorId;
    private String joinId;
    private int dubType = 0;
    /**
     * This is the number of seconds left before the pause overlay hides. The hideView thread
     * decrements it about once a second.
     */
    private int isHide;
    /**
     * This is the same player object that dub.getMediaPlayer() returns, captured in playVideo. The
     * timer and the seek bar read it from other threads.
     */
    private IMediaPlayer mediaPlayer;
    private View foot;
    private FrameLayout flWidget;
    /**
     * A single background thread is created lazily by hideView. It lives until isExit.
     */
    private Thread thread;
    private LinearLayout llBgmProgress;
    private LinearLayout llVideoProgress;
    private LinearLayout llAudioDownload;
    private TextView tvAudioPercent;
    private LinearLayout llVideoDownload;
    private TextView tvVideoPercent;
    private View vLine;
    private String videoPath;
    private List<DubEntity> subList;
    private String bgmPath;
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // what 0 is treated as a failed request. It closes the loading dialog and shows a
            // network error instead of parsing msg.obj.
            switch (msg.what) {
                case 0://加载失败
                    cancelLoadingMoreDialog2(false);
                    ToastUtil.show(DubActivity.this, R.string.network_error);
                    break;
                case DUB_READY://准备加载
                    setVideoAndSubtitleData(msg.obj.toString());
                    break;
                case SUB_TITLE_REPORT://反馈提交结果
                    cancelLoadingMoreDialog2(false);
                    setReportResult(msg.obj.toString());
                    break;
                case WORD_TRANSLATE://翻译结果
                    setTranslateResult(msg.obj.toString());
                    break;
                case SELECT_SUB_TITLES://自定义字幕数据
                    setDiySubTitleList(msg.obj.toString());
                    break;
                // The literal 7 is the value of INTEGRAL_AMOUNT, so the reply to
                // sendIntegralRequest ends up in toEdtSubTitle.
                case 7://进入自定义字幕编辑
                    toEdtSubTitle(msg.obj.toString());
                    break;
            }
        }
    };
    private CoherentDubCustomView dub_view;
    private AudioManager audioManager;
    /**
     * This is the value returned by FileUtil.pcmMute, where -1 marks failure. Together with
     * musicTime it gives DubMixTimeUtil.getDataCount the offset of each recording inside the PCM
     * mix.
     */
    private long bgmPcmFileLen;
    private String videoName;
    /**
     * These are the raw role maps from the server's "rules" value. Each map is read for "ruleId",
     * "ruleName" and "ruleSex".
     */
    private List ruleList;
    private String ruleId;
    /**
     * ruleInfo1 and ruleInfo2 hold the other roles (and invited users) in a combine dub.
     * myRuleInfo holds the role the current user picked.
     */
    private Map ruleInfo1;
    private Map ruleInfo2;
    private Map myRuleInfo;
    private String coverPath;
    private String videoUrl;
    private DubExitDialog dialog;
    private DubExitDialog.Builder builder;
    /**
     * When this is true, onDestroy skips saveCombineDubTempDraftsBox. It is set by DubFinishEvent
     * and by the exit dialog after an explicit save.
     */
    private boolean isFinish;
    /**
     * This records which invite slot FansSelectActivity is filling. 1 means the single partner, 2
     * the first of two roles and 3 the second. -1 means none.
     */
    private int selectIndex = -1;
    /**
     * This is the background music duration in milliseconds, read with MediaPlayer.getDuration
     * when the music download completes.
     */
    private int musicTime;
    // 0=不加载草稿，1=加载普通草稿，2=加载合配草稿
    private int isLoadCombine = 0;
    private int languageId;
    /**
     * It starts at -1 so that onWindowFocusChanged runs the loading sequence only on the first
     * focus.
     */
    private int isFirst = -1;
    private String tag;
    /**
     * The seek bar change listener sets this while it seeks, so the one-second ticker does not
     * overwrite the progress during that call.
     */
    private boolean isScroll = false;
    private boolean isRecording = false;
    private String competitionId;
    private LoadingMoreDialog2 moreDialog2;
    private String infoId;
    private boolean isDrafts;
    private boolean isDiy;
    private View fl_select_sub;
    private View iv_red;
    private ImageView ivLoadingAnimation;
    private boolean isDiyBgm;

    /**
     * 显示暂停播放界面
     */
    private void showFlWidget() {
        // Showing the overlay also restarts its three-second auto-hide countdown. Hiding it is
        // immediate.
        if (flWidget.getVisibility() == View.GONE) {
            flWidget.setVisibility(View.VISIBLE);
            hideView();
        } else if (flWidget.getVisibility() == View.VISIBLE) {
            flWidget.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏暂停播放界面
     */
    private void hideView() {
        // Resetting the counter to 3 gives about three more seconds of visibility. For example, a
        // call at t=0 hides at about 3s, and a second call at 2s moves the hide to about 5s. After
        // reaching 0 the counter goes negative and stays silent until the next reset.
        isHide = 3;
        // Later calls only reset the counter, so at most one countdown thread exists.
        if (thread == null) {
            thread = new Thread() {
                @Override
                public void run() {
                    while (!isExit) {
                        try {
                            Thread.sleep(1000);
                            isHide = isHide - 1;
                            if (isHide == 0) {
                                // The visibility change is posted to the UI thread because this
                                // loop runs on a background thread.
                                runOnUiThread(
                                        () -> flWidget.setVisibility(View.GONE)
                                );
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

    /**
     * 初始化View
     */
    private void setView() {
        ivBack = findViewById(R.id.iv_back);
        ivPause = findViewById(R.id.iv_pause);

        seekBar = findViewById(R.id.sb);
        surfaceView = findViewById(R.id.sv);

        tvVideoName = findViewById(R.id.tv_video_name);
        tvCurrentTime = findViewById(R.id.tv_current_time);
        tvTotalTime = findViewById(R.id.tv_total_time);
        ctrLsv = findViewById(R.id.ctrLsv);
        ctrLsv.setHandler(handler);

        llBgmProgress = findViewById(R.id.ll_bgm_progress);
        llVideoProgress = findViewById(R.id.ll_video_progress);

        llAudioDownload = findViewById(R.id.ll_audio_download);
        tvAudioPercent = findViewById(R.id.tv_audio_percent);
        llVideoDownload = findViewById(R.id.ll_video_download);
        tvVideoPercent = findViewById(R.id.tv_video_percent);
        flWidget = findViewById(R.id.fl_widget);
        vLine = findViewById(R.id.v_line);
        ivLoadingAnimation = findViewById(R.id.iv_loading_animation);

        fl_select_sub = findViewById(R.id.fl_select_sub);
        // 是否是第一次使用自定义字幕，是的话显示new图标
        iv_red = findViewById(R.id.iv_red);
        // The new-feature dot stays visible until the subtitle entry is first clicked, which
        // stores false under "FirstUseDiySub".
        if (SPUtils.getInstance().getBoolean("FirstUseDiySub", true)) {
            iv_red.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置位置
     */
    private void setStartAndEndPosition(int begTime, int endTime) {
        startPos = begTime;
        endPos = endTime;
    }

    /**
     * 拖动滑动条后，状态回滚
     */
    private void seekBarScroll() {
        // The timer is reused if one already exists. reset() nulls it, so after a subtitle change
        // a fresh Timer is created, because a cancelled Timer cannot schedule again.
        if (timer == null)
            timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (!isExit) {
                    if (autoRollback && dub != null && dub.isPlay()) {
                        long currentPosition = mediaPlayer.getCurrentPosition();
                        // Playback is pulled back when it runs past the line's end or drifts more
                        // than 1000 ms before its start. With startPos 5000 and endPos 8000,
                        // position 8050 rewinds, 4200 does not, and 3900 rewinds.
                        if (currentPosition > endPos || currentPosition < startPos - 1000) {
                            // The flag is cleared before seeking. The seek-complete listener turns
                            // it back on, so only one rewind is issued per completed seek.
                            autoRollback = false;
                            mediaPlayer.seekTo(startPos);
                            // This task runs on the Timer thread, so the seek bar and labels are
                            // updated through the main-thread handler.
                            handler.post(() -> updateTimeView());
                        }
                    }
                } else {
                    // After isExit the task cancels its own timer on the next 50 ms tick.
                    timer.cancel();
                }
            }
        };
        timer.schedule(timerTask, 0, 50);
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        // The rollback timer is started before the isDiy check. In custom subtitle mode it still
        // runs, but the list callbacks and click listeners below are not registered.
        seekBarScroll();
        if (isDiy) return;
        ctrLsv.setOnReboundFinishedListener(new CtrListView.onReboundFinishedListener() {
            @Override
            public void onActionDown() {

            }

            @Override
            public void onActionMove(boolean action) {
                // A true action means the user is dragging the list. Playback, any running
                // recording and any playback of a recording all stop, so audio cannot continue for
                // the wrong line.
                if (action) {
                    autoRollback = false;
                    pause();
                    if (audioManager != null) {
                        if (audioManager.isRecord()) {
                            audioManager.stopRecord(true);
                        }
                        if (audioManager.isPlay()) {
                            audioManager.stopPlay();
                        }
                    }
                }
            }

            @Override
            public void onActionUp(boolean action) {
                if (action) {
                    // If the list is released at the top while paused, playback restarts at the
                    // first line's window.
                    if (ctrLsv.getFirstVisiblePosition() == 0) {
                        if (dub != null && !dub.isPlay()) {
                            setStartAndEndPosition(subList.get(0).getBeginTime(), subList.get(0).getEndTime());
                            dub.seekTo(startPos);
                            start();
                            updateTimeView();
                        }
                    }
                } else {
                    if (dub != null && !dub.isPlay()) {
                        start();
                    }
                }
            }

            @Override
            public void onReboundFinish(int position) {
                // The bound check is needed because the list also holds the footer commit button,
                // so a rebound position can fall one past the last subtitle.
                if (dub != null && position < subList.size()) {
                    setStartAndEndPosition(subList.get(position).getBeginTime(), subList.get(position).getEndTime());
                    dub.seekTo(startPos);
                    // Volume is restored to full before playing the line the list settled on.
                    // resetCanDub is then called on the adapter.
                    dub.setVolume(1);
                    start();
                    updateTimeView();
                    if (ctrListAdapter != null)
                        ctrListAdapter.resetCanDub();
                }
            }
        });

        // The listener returns false so the touch still reaches any other handlers after toggling
        // the overlay.
        surfaceView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                showFlWidget();
            return false;
        });

        ivBack.setOnClickListener(this);
        ivPause.setOnClickListener(this);
        flWidget.setOnClickListener(this);
        // 自定义字幕入口
        fl_select_sub.setOnClickListener(this);
    }

    /**
     * 重置相关
     */
    private void reset() {
        // The timer is nulled as well as cancelled so that seekBarScroll creates a new one. The
        // player is reset only if one exists.
        autoRollback = false;
        if (timer != null)
            timer.cancel();
        if (timerTask != null)
            timerTask.cancel();
        timer = null;
        timerTask = null;
        if (dub != null && dub.getMediaPlayer() != null) {
            dub.reset();
        }
    }

    /**
     * 开始播放
     */
    private void start() {
        if (dub != null && dub.getMediaPlayer() != null) {
            dub.start();
            ivPause.setImageResource(R.mipmap.pause_btn);
            LogUtil.i("开始播放");
        }
    }

    /**
     * 停止播放
     */
    private void stop() {
        // Nulling dub makes start and pause no-ops until playVideo creates a new player.
        if (dub != null && dub.getMediaPlayer() != null) {
            dub.stop();
            dub = null;
        }
    }

    /**
     * 暂停播放
     */
    private void pause() {
        // The icon is switched to play even when there is no player. Continuous recording is also
        // stopped so recording never outlives playback.
        if (dub != null && dub.getMediaPlayer() != null) {
            if (dub.isPlay())
                dub.pause();
        }
        ivPause.setImageResource(R.mipmap.play_btn);
        if (dub_view != null) {
            dub_view.stopRecord();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the role or invite popup is showing, Back is consumed, so the user must answer the
        // popup. Otherwise onBackPressed shows the exit dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (popupWindow != null && popupWindow.isShowing())
                return true;
            else if (popupWindowVisit != null && popupWindowVisit.isShowing())
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 缓存合配录音
     */
    private void saveCombineDubTempDraftsBox() {
        // Only dubType 3 and 4 cache recordings here.
        if (dubType == 3 || dubType == 4) {
            // The cache folder is keyed by sponsorId and the current user id.
            // showCombineTempDraftsBoxInfo reads the same folder.
            final String tempPath = GlobalUtil.CACHE_DRAFTS_BOX + sponsorId + "_" + SettingUtil.getUserId();
            // The folder is created and then emptied, so it ends up holding only the numbered
            // recordings copied below.
            FileUtil.createOrExistsDir(tempPath);
            FileUtil.deleteDir(tempPath);
            File file = new File(GlobalUtil.DUB_FILE_PATH + videoId);
            // listFiles is used only for the copying done inside its filter. The filter returns
            // false and the result is dropped.
            file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (GlobalUtil.isNumberPcm(name)) {
                        FileUtil.CopyFile(dir.getAbsolutePath() + "/" + name, tempPath + "/" + name);
                    }
                    return false;
                }
            });
            LogUtil.i("储存合配草稿完成!");
        }
    }

    /**
     * 提示是否退出配音
     */
    private void showExitDialog() {
        // The dialog is built once and reused, so its title and options reflect the dubType at the
        // first Back press.
        if (dialog == null) {
            builder = new DubExitDialog.Builder(this);

            ArrayList<String> data = new ArrayList<>();
            data.add("继续配音");

            // Only the final fallback branch, for dubType values other than 3, 4, 7, 8 and 9, adds
            // the draft row. That gives three rows where every other branch gives two.
            if (dubType == 3 || dubType == 4) {
                builder.setTitle("您还没有完成配音，是否继续配音？(直接退出合配录音将被缓存，有效期3天)");
            } else if (dubType == 7) {
                builder.setTitle("比赛作品，不能存草稿哦！是否确定退出？");
            } else if (dubType == 8) {
                builder.setTitle("您还没有完成配音，是否继续配音？");
            } else if (dubType != 9) {
                builder.setTitle("您还没有完成配音，是否继续配音？");
                data.add("添加到草稿箱");
            } else {
                builder.setTitle("您还没有完成配音，是否继续配音？");
            }

            data.add("直接返回");
            builder.setListData(data);
            dialog = builder.create();
            builder.setListListener((parent, view, position, id) -> {
                // The row count tells the layouts apart. With three rows, position 1 saves a draft
                // and position 2 leaves. With two rows, position 1 leaves. Position 0 only
                // dismisses in both.
                if (parent.getChildCount() == 3) {//保存
                    if (position == 1)//添加草稿箱
                    {
                        // A draft needs both videoId and the remote music path. Without them it
                        // reports failure but still finishes.
                        if (videoId == null || "".equals(videoId) || bgmPath == null || "".equals(bgmPath)) {
                            ToastUtil.show(this, "保存失败");
                        } else {
                            saveDraftsBox(videoId, bgmPath);
                        }
                        finish();
                    } else if (position == 2) {
                        finish();
                    }
                } else {
                    if (position == 1) {
                        if (dubType == 3 || dubType == 4) {
                            // isFinish is set before caching so onDestroy does not copy the same
                            // recordings a second time.
                            isFinish = true;
                            saveCombineDubTempDraftsBox();
                        }
                        finish();
                    }
                }
                dialog.dismiss();
            });
        }
        dialog.show();
    }

    /**
     * 保存草稿箱
     *
     * @param videoId 保存的视频ID
     * @param pcmPath 背景音路径
     */
    private void saveDraftsBox(String videoId, String pcmPath) {
        // draftsBox is the base draft folder for this video. Combine drafts (dubType 1 or 2) use
        // the "_combine" suffix and a dub_type of 1 in the database, and other drafts use the
        // plain folder and dub_type 0.
        final String draftsBox = GlobalUtil.DRAFTS_BOX_PATH + videoId;

        File fileVideo = new File(GlobalUtil.DUB_FILE_PATH + videoId);

        ContentValues values = new ContentValues();
        File coverFile;
        if (dubType == 1 || dubType == 2) {
            File file = new File(draftsBox + "_combine");
            if (!file.exists()) {
                file.mkdirs();
            }
            coverFile = new File(draftsBox + "_combine" + COVER_PATH);
            // The draft folder is emptied before copying, so an older draft's recordings never mix
            // with the current ones.
            FileUtil.deleteDir(file);
        } else {
            File file = new File(draftsBox);
            if (!file.exists()) {
                file.mkdirs();
            }
            FileUtil.deleteDir(file);
            coverFile = new File(draftsBox + COVER_PATH);
        }

        // The filter copies each numbered recording and returns true for it, so files.length
        // counts recorded lines. For example, 12 subtitle lines with 5 recordings store max_dub 12
        // and current_dub 5.
        File[] files = fileVideo.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (GlobalUtil.isNumberPcm(name)) {
                    if (dubType == 1 || dubType == 2)
                        FileUtil.CopyFile(dir.getAbsolutePath() + "/" + name, draftsBox + "_combine/" + name);
                    else
                        FileUtil.CopyFile(dir.getAbsolutePath() + "/" + name, draftsBox + "/" + name);
                    return true;
                }
                return false;
            }
        });
        // No database row is written when there are no subtitles, even though recordings may
        // already have been copied above.
        if (subList != null && subList.size() != 0) {
            values.put("video_name", videoName);
            values.put("max_dub", subList.size());
            values.put("audio_path", pcmPath);
            if (files != null) {
                values.put("current_dub", files.length);
            } else {
                values.put("current_dub", 0);
            }
            values.put("video_id", videoId);

            if (!TextUtils.isEmpty(infoId))
                values.put("sub_infoId", infoId);
            // Role info is saved as JSON with the user's own role first, enriched with the current
            // user's id, name and picture, followed by ruleInfo1 and ruleInfo2.
            // showCombineDraftsBoxInfo relies on this order.
            if (dubType == 1 || dubType == 2) {
                // 保存合配角色信息
                Map<String, Object> map = new HashMap<>();
                List<Map> list = new ArrayList<>();
                if (ruleInfo1 != null)
                    list.add(ruleInfo1);
                if (ruleInfo2 != null)
                    list.add(ruleInfo2);
                if (myRuleInfo != null) {
                    UserInfo userInfo = SettingUtil.getUserInfo(MyApplication.getAppContext());
                    myRuleInfo.put("userId", userInfo.getUserId());
                    myRuleInfo.put("userName", userInfo.getUserName());
                    myRuleInfo.put("headPicture", userInfo.getHeadPicture());
                    list.add(0, myRuleInfo);
                }
                map.put("ruleInfo", list);
                map.put("dubType", dubType);
                Gson gson = new Gson();
                values.put("combine_info", gson.toJson(map));
                values.put("dub_type", 1);
            } else {
                values.put("combine_info", "");
                values.put("dub_type", 0);
            }

            // When no cover exists locally it is downloaded first. The database write then happens
            // inside the download callback, so the row is written only if the download succeeds.
            if (!coverFile.exists()) {
                HttpUtil.downLoadFile("https://media.dubapp.example" + coverPath, coverFile.getAbsolutePath(),
                        new MyFileCallBack() {
                            @Override
                            public void onResponse(File response, int id) {
                                values.put("cover_path", response.getAbsolutePath());
                                // The existing row for this video and dub_type is updated, or a
                                // new one is inserted. The where clause is built by string
                                // concatenation of videoId.
                                if (DraftsBoxDao.getInstance(getApplicationContext()).getHaveVideoId(videoId, dubType == 1 || dubType == 2 ? 1 : 0)) {
                                    DraftsBoxDao.getInstance(getApplicationContext()).updataDraftsInfo(values, "video_id=" + videoId + " and dub_type=" + (dubType == 1 || dubType == 2 ? 1 : 0), null);
                                } else {
                                    DraftsBoxDao.getInstance(getApplicationContext()).insertDrafts(values);
                                    LogUtil.i("储存完毕");
                                }
                            }
                        });
            } else {
                values.put("cover_path", coverFile.getAbsolutePath());
                if (DraftsBoxDao.getInstance(getApplicationContext()).getHaveVideoId(videoId, dubType == 1 || dubType == 2 ? 1 : 0)) {
                    DraftsBoxDao.getInstance(getApplicationContext()).updataDraftsInfo(values, "video_id=" + videoId + " and dub_type=" + (dubType == 1 || dubType == 2 ? 1 : 0), null);
                } else {
                    DraftsBoxDao.getInstance(getApplicationContext()).insertDrafts(values);
                }
            }
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        // tv_to_preview falls through to tv_commit, so both start synthesis through toPreView.
        switch (v.getId()) {
            case R.id.iv_back:
                showExitDialog();
                break;
            case R.id.iv_pause:
                if (dub != null) {
                    if (dub.isPlay()) {
                        pause();
                        if (dub_view != null)
                            dub_view.stopRecord();
                    } else {
                        start();
                    }
                }
                break;
            case R.id.fl_widget:
                showFlWidget();
                break;
            case R.id.tv_to_preview:
                // 去预览
            case R.id.tv_commit:
                // 直接合成
                toPreView();
                break;
            // Opening the subtitle picker pauses playback and permanently clears the first-use
            // dot.
            case R.id.fl_select_sub:
                // 从自定义字幕进入
                pause();
                showDiySubTitlePopup();
                SPUtils.getInstance().put("FirstUseDiySub", false);
                iv_red.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 跳转到合成页面
     */
    private void toPreView() {
        // Recording and recording playback are stopped before the completeness check, so an
        // unfinished take is closed first.
        pause();
        if (audioManager != null) {
            if (audioManager.isRecord()) {
                audioManager.stopRecord(true);
            }
            if (audioManager.isPlay()) {
                audioManager.stopPlay();
            }
        }
        // Mixing is blocking work, so it runs on ThreadManager.downloadPool while the loading
        // dialog is shown.
        if (checkDubCompletionOrNot()) {
            showLoadingMoreDialog("正在处理，即将跳转...", false);
            ThreadManager.downloadPool.execute(this::mixVideo);
        }
    }

    /**
     * 合成视频
     */
    private void mixVideo() {
        // The entity carries the result, mute-video and working-directory paths under
        // DUB_FILE_PATH plus videoId, along with the name, cover and remote video path for the
        // result screen.
        DubDetailEntity dubDetailEntity = new DubDetailEntity(
                GlobalUtil.DUB_FILE_PATH + videoId + RESULT_VIDEO,
                videoId,
                videoName,
                coverPath,
                videoPath,
                GlobalUtil.DUB_FILE_PATH + videoId + VIDEO_MUTE,
                GlobalUtil.DUB_FILE_PATH + videoId
        );
        dubDetailEntity.setDubType(dubType);
        dubDetailEntity.setRuleId(ruleId);
        dubDetailEntity.setJoinId(joinId);
        dubDetailEntity.setDrafts(isDrafts);
        dubDetailEntity.setDiyBgm(isDiyBgm);
        if (dubType == 7) dubDetailEntity.setCompetitionId(competitionId);
        if (!TextUtils.isEmpty(infoId))
            dubDetailEntity.setInfoId(infoId);
        if (ruleInfo1 != null)
            dubDetailEntity.setRuleInfo1(ruleInfo1);
        if (ruleInfo2 != null)
            dubDetailEntity.setRuleInfo2(ruleInfo2);
        // The sponsor id is passed on only for the join types 3, 4 and 8.
        if (dubType == 3 || dubType == 4 || dubType == 8)
            dubDetailEntity.setSponsorId(sponsorId);
        // The mixed PCM is first encoded with the FFmpeg JNI call. Success is recognized only by
        // the exact string "PcmToAAC Done", and on failure MediaCodecUtils is tried with the same
        // input and output.
        String filePath = FFmpegApiUtil.PcmToAACFromJNI(GlobalUtil.DUB_FILE_PATH + videoId + BGM_PCM_COPY,
                GlobalUtil.DUB_FILE_PATH + videoId + BGM_AAC);
        if ("PcmToAAC Done".equals(filePath)) {
            mixSuccessToJump(dubDetailEntity);
        } else if ("PcmToAAC Done".equals(MediaCodecUtils.encodePCMToAAC(GlobalUtil.DUB_FILE_PATH + videoId + BGM_PCM_COPY,
                GlobalUtil.DUB_FILE_PATH + videoId + BGM_AAC))) {
            mixSuccessToJump(dubDetailEntity);
        } else {
            // This method runs on a pool thread, so the toast is posted to the handler. The logged
            // and reported message is the FFmpeg attempt's result.
            if (handler != null)
                handler.post(() -> ToastUtil.show(this, R.string.dub_encode_fail));
            LogUtil.e("PcmToAAC失败");
            LogManager.Log("PcmToAAC失败 errmsg:" + filePath);
            GlobalUtil.sendErrorFailure(getApplicationContext(),
                    LogUtil2.buildErrorMessage(videoName, videoId, filePath),
                    "android音频转码失败", true);
            cancelLoadingMoreDialog2(false);
        }
    }

    /**
     * 合成成功后,跳转结果界面
     *
     * @param dubDetailEntity 配音实体类
     */
    private void mixSuccessToJump(DubDetailEntity dubDetailEntity) {
        Bundle b = new Bundle();
        b.putSerializable("DUB_DETIAL_ENTITY", dubDetailEntity);
        // A tag of "1" adds the group, match and video ids for the result screen.
        if ("1".equals(tag)) {
            b.putString("groupId", groupId);
            b.putString("matchId", matchId);
            b.putString(VIDEO_ID, videoId);
        }
        cancelLoadingMoreDialog2(false);
        // The subtitle list travels with the result only when a custom subtitle set (infoId) is in
        // use.
        if (!TextUtils.isEmpty(infoId))
            b.putSerializable("subList", (Serializable) subList);
        this.startActivity(DubResultActivity.getJumpIntent(this, b));
    }

    /**
     * 检查是否完成所有录音
     */
    private boolean checkDubCompletionOrNot() {
        // Continuous dubbing (dubType 9) has no per-line records, so it always counts as complete.
        if (dubType == 9) return true;
        // The adapter's list becomes the reference if it is a different instance, so the recorded
        // flags come from the list the UI updates.
        if (ctrListAdapter != null && subList != ctrListAdapter.getList())
            subList = ctrListAdapter.getList();
        for (int i = 0; i < subList.size(); i++) {
            if (!subList.get(i).isRecord()) {
                ctrLsv.setSelection(i);
                setStartAndEndPosition(subList.get(i).getBeginTime(), subList.get(i).getEndTime());
                if (!dub.isPlay())
                    dub.start();
                ToastUtil.show(this, "请完成所有录音");
                return false;
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * pcm转码成功回调
     */
    public void BgmIsFinish() {
        // This is called from Mp3ToPcmTask on a pool thread. It checks the gate with the expected
        // local video path.
        bgmIsFinish = true;
        dataAlreadyHandleFinish(GlobalUtil.DUB_FILE_PATH + videoId + VIDEO);
    }

    /**
     * 视频、背景音和字幕都准备好后开始配音
     *
     * @param path 视频路径
     */
    private synchronized void dataAlreadyHandleFinish(String path) {
        // It is synchronized because the video download callback, the decode thread and UI-thread
        // callbacks can all call it. It proceeds only when all three flags are true.
        if (bgmIsFinish && videoIsFinish && subtitleIsFinish) {
            // Clearing the subtitle flag lets each subtitle load pass the gate only once. Starting
            // again requires a caller to set subtitleIsFinish to true.
            subtitleIsFinish = false;
            // Draft recordings are mixed into the PCM mix before playback. A missing draft folder
            // makes mixUserDub return false, which closes the screen.
            if (!mixUserDub()) {
                LogUtil.e("合成失败");
                ToastUtil.show(this, R.string.data_load_error);
                finish();
                return;
            }
            // Cached combine recordings for dubType 3 and 4 are mixed next, over the same base.
            mixUserCombineDub();
            runOnUiThread(() -> {
                showLoadingMoreDialog("准备开始配音...", true);
                vLine.setVisibility(View.GONE);
                seekBar.setVisibility(View.VISIBLE);
            });
            // Playback starts only if the video file exists. The path is either the download
            // result or the VIDEO constant path, depending on the caller.
            if (new File(path).exists()) {
                handler.post(() -> {
                    if (!isExit) {
                        if (dubType == 9) {
                            loadCoherentDubView(path);
                        } else {
                            startDub(path);
                        }
                    }
                });
            }
        }
    }

    /**
     * 更新时间视图
     */
    private void updateTimeView() {
        // The player's millisecond position and duration are mirrored into the seek bar and both
        // time labels.
        if (mediaPlayer != null) {
            seekBar.setProgress((int) mediaPlayer.getCurrentPosition());
            seekBar.setMax((int) mediaPlayer.getDuration());
            tvTotalTime.setText(DateUtil.secondsformatTime(mediaPlayer.getDuration()));
            tvCurrentTime.setText(DateUtil.secondsformatTime(mediaPlayer.getCurrentPosition()));
        }
    }

    /**
     * 背景音解码为PCM，并生成静音底音
     */
    private class Mp3ToPcmTask implements Runnable {
        /**
         * mp3Path is the source music. pcmPath receives the decoded PCM, and pcmMute receives the
         * output of FileUtil.pcmMute, which is BGM_PCM_COPY at both call sites.
         */
        final String mp3Path;
        final String pcmPath;
        final String pcmMute;
        /**
         * diyTime selects the continuation. true follows a subtitle change and requests the new
         * subtitles. false follows the first download and reports through BgmIsFinish.
         */
        final boolean diyTime;

        public Mp3ToPcmTask(String mp3Path, String pcmPath, String pcmMute, boolean diyTime) {
            this.mp3Path = mp3Path;
            this.pcmPath = pcmPath;
            this.pcmMute = pcmMute;
            this.diyTime = diyTime;
        }

        @Override
        public void run() {
            // FFmpeg is tried first and MediaCodecUtils is the fallback. Both report success with
            // the same "Mp3toPcm Done" string.
            String errMsg = FFmpegApiUtil.Mp3ToPcmFromJNI(mp3Path, pcmPath);
            LogUtil.i("bgmDecode:" + mp3Path);
            if (!"Mp3toPcm Done".equals(errMsg)) {
                errMsg = MediaCodecUtils.mediaFormatToPCM(mp3Path, pcmPath, null);
            }
            if ("Mp3toPcm Done".equals(errMsg)) {
                // pcmMute reads the decoded PCM and writes the mute file. Its return value, with
                // -1 as failure, becomes the field the mix offsets depend on.
                bgmPcmFileLen = FileUtil.pcmMute(pcmPath, pcmMute);
                LogUtil.e("bgmPcmFileLen:" + bgmPcmFileLen);
                // This local shadows the field of the same name and points at BGM_MUTE. It
                // receives a copy of the mute output to serve as the mixing base.
                String pcmPath = GlobalUtil.DUB_FILE_PATH + videoId + BGM_MUTE;

                FileUtil.checkFile(pcmPath);
                int copyResult = FileUtil.CopyFile(pcmMute, pcmPath);
                // If either the length or the copy fails, neither continuation runs, and the
                // screen closes as on a decode failure.
                if (bgmPcmFileLen != -1 && copyResult != -1) {
                    // After a subtitle change, isDiy false (back to the default set) requests by
                    // videoId, while true requests by infoId.
                    if (diyTime)
                        handler.post(() -> sendDiyDubRequest(!isDiy));
                    else
                        BgmIsFinish();
                } else if (handler != null) {
                    handler.post(() -> {
                        ToastUtil.show(DubActivity.this, "配音信息加载失败，请重试~");
                        cancelLoadingMoreDialog2(false);
                        finish();
                    });
                }
            } else {
                LogManager.Log("Mp3toPcm失败 errmsg:" + errMsg);
                GlobalUtil.sendErrorFailure(getApplicationContext(), LogUtil2.buildErrorMessage(videoName, videoId, errMsg), "android音频解码失败(Mp3->PCM)", true);
                if (handler != null)
                    handler.post(() -> {
                        ToastUtil.show(DubActivity.this, "配音信息加载失败，请重试~");
                        cancelLoadingMoreDialog2(false);
                        finish();
                    });
            }
        }
    }

    /**
     * Only dubType 3 and 4 restore cached combine recordings into the mix.
     */
    private void mixUserCombineDub() {
        if (dubType != 3 && dubType != 4) return;
        File file = new File(GlobalUtil.DUB_FILE_PATH + videoId);
        if (file.exists()) {
            File[] files = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return GlobalUtil.isNumberPcm(name);
                }
            });
            if (files == null || files.length == 0)
                return;
            runOnUiThread(() -> showLoadingMoreDialog("载入草稿数据...", true));
            for (File file1 : files) {
                // The line index comes from the file name, so "3.pcm" maps to subList entry 3.
                // Every numbered file must have a matching subtitle line.
                int i = Integer.parseInt(file1.getName().split(".pcm")[0]);
                // The byte offset of the recording is derived from the line's begin time, the
                // music duration and the PCM length. All three must already be known, which the
                // gate guarantees.
                long dataCount = DubMixTimeUtil.getDataCount(subList.get(i).getBeginTime(), musicTime, bgmPcmFileLen);
                // The arguments are the mute base, the recording, the BGM_PCM_COPY target and the
                // offset, so each recording is placed at its line's position.
                FFmpegApiUtil.pcmixFromJNI(GlobalUtil.DUB_FILE_PATH + videoId + BGM_MUTE, GlobalUtil.DUB_FILE_PATH + videoId + "/" + i + ".pcm",
                        GlobalUtil.DUB_FILE_PATH + videoId + BGM_PCM_COPY, dataCount);
            }
        }
    }

    private boolean mixUserDub() {
        // isLoadCombine 0 means no draft is being loaded, so there is nothing to mix.
        if (isLoadCombine == 0) {
            return true;
        }
        // isLoadCombine 1 looks for a plain draft row (dub_type 0) and 2 for a combine row
        // (dub_type 1). Without a row, it succeeds without mixing.
        if (DraftsBoxDao.getInstance(getApplicationContext()).getHaveVideoId(videoId, isLoadCombine == 1 ? 0 : 1)) {
            File file = new File(GlobalUtil.DUB_FILE_PATH + videoId);
            if (!file.exists()) {
                // A draft row whose working folder is missing counts as failure and closes the
                // screen.
                return false;
            }
            File[] files = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return GlobalUtil.isNumberPcm(name);
                }
            });
            // An empty folder is not a failure. The draft simply had no recordings.
            if (files == null || files.length == 0) {
                return true;
            }
            runOnUiThread(() -> showLoadingMoreDialog("载入草稿数据...", true));
            for (File file1 : files) {
                int i = Integer.parseInt(file1.getName().split(".pcm")[0]);
                long dataCount = DubMixTimeUtil.getDataCount(subList.get(i).getBeginTime(), musicTime, bgmPcmFileLen);
                FFmpegApiUtil.pcmixFromJNI(GlobalUtil.DUB_FILE_PATH + videoId + BGM_MUTE, GlobalUtil.DUB_FILE_PATH + videoId + "/" + i + ".pcm",
                        GlobalUtil.DUB_FILE_PATH + videoId + BGM_PCM_COPY, dataCount);
            }
        }
        return true;
    }

    /**
     * 开始逐句配音
     *
     * @param path 视频路径
     */
    private void startDub(String path) {
        // Subtitles are required. Without them the error toast is shown and the loading dialog is
        // closed, but the screen stays open.
        if (subList != null && subList.size() != 0) {
            llVideoProgress.setVisibility(View.INVISIBLE);
            if (subList != null && !subList.isEmpty()) {
                setStartAndEndPosition(subList.get(0).getBeginTime(), subList.get(0).getEndTime());
            }
            // Listeners are registered before the player exists. Their callbacks check dub for
            // null.
            setListener();
            playVideo(path);
            // The dialog is replaced by the inline loading animation, which the player's prepared
            // listener clears.
            cancelLoadingMoreDialog2(true);
            // setSubtitleData passes the new dub to the adapter, so it must run after playVideo.
            setSubtitleData();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                seekBar.setMax((int) mediaPlayer.getDuration());
            }
            hideView();
            // isDiy is set only after setListener has run.
            if (!TextUtils.isEmpty(infoId))
                isDiy = true;
            return;
        }
        LogUtil.e("字幕列表空");
        ToastUtil.show(this, R.string.data_load_error);
        cancelLoadingMoreDialog2(false);
    }

    /**
     * 视频初始化
     *
     * @param path 视频路径
     */
    private void playVideo(String path) {
        // Each call builds a new player. The prepared listener below clears the loading animation
        // and fills in the duration labels.
        dub = new DubbingPlayerUtil2();
        dub.setOnMediaPrepareFinishListener(() -> {
            clearLoadingAnimation();
            ivPause.setImageResource(R.mipmap.pause_btn);
            if (dub_view != null)
                dub_view.setDub(dub);
            IMediaPlayer player = dub.getMediaPlayer();
            if (player != null) {
                seekBar.setMax((int) player.getDuration());
                tvTotalTime.setText(DateUtil.secondsformatTime(player.getDuration()));
                tvCurrentTime.setText(DateUtil.secondsformatTime(player.getCurrentPosition()));
            }
        });
        dub.create(path, surfaceView);
        // The raw player is kept for the timer and seek bar, and its listeners drive autoRollback.
        mediaPlayer = dub.getMediaPlayer();
        // Each completed seek re-enables the rollback check, including the seeks the rollback
        // itself issues.
        mediaPlayer.setOnSeekCompleteListener(mp -> autoRollback = true);
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            // 视频开始渲染时回到当前句子起点
            if (what == 3) {
                // Rollback is disabled until the seek back to the line's start completes.
                autoRollback = false;
                mediaPlayer.seekTo(startPos);
            }
            return true;
        });
    }

    private void deleteDir() {
        // The whole per-video working directory is removed, including the downloaded media,
        // decoded PCM and every recording.
        File drafts = new File(GlobalUtil.DUB_FILE_PATH + videoId);
        FileUtil.deleteDir(drafts);
    }

    /**
     * 获取上个页面传递过来的数据
     */
    private void getJumpData() {
        // The bundle is read under "data", the same key getJumpIntent writes.
        Bundle bundle = getIntent().getBundleExtra("data");

        // Without the bundle nothing can load, so the screen closes at once.
        if (bundle == null) {
            ToastUtil.showToast("数据加载异常!");
            finish();
            return;
        }

        videoId = bundle.getString(VIDEO_ID);
        sponsorId = bundle.getString(SPONSOR_ID);
        ruleId = bundle.getString("ruleId");
        matchId = bundle.getString("matchId");
        groupId = bundle.getString("groupId");
        joinId = bundle.getString("joinId");
        dubType = bundle.getInt("dubType", 0);
        tag = bundle.getString("tag");
        // competitionId is read only for competition entries (dubType 7), and mixVideo passes it
        // on only then.
        if (dubType == 7)
            competitionId = bundle.getString("competitionId");
    }

    /**
     * 跳转方法
     */
    @NonNull
    public static Intent getJumpIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, DubActivity.class);
        intent.putExtra("data", bundle);
        return intent;
    }

    /**
     * 配置录音控件
     */
    private void setSubtitleData() {
        // The first call builds the adapter, footer and callbacks. Later calls, after a subtitle
        // change, only hand over the new player and refresh.
        if (ctrListAdapter == null) {
            audioManager = AudioManager.getInstance();
            // The adapter captures musicTime and bgmPcmFileLen at construction. Both are already
            // set, because the gate requires the music to be decoded first.
            ctrListAdapter = new CtrListAdapter(this, subList, videoId, dub, audioManager, musicTime, bgmPcmFileLen, ctrLsv, languageId);
            if (ruleInfo1 != null)
                ctrListAdapter.setRuleInfo1(ruleInfo1);
            if (ruleInfo2 != null)
                ctrListAdapter.setRuleInfo2(ruleInfo2);
            // The footer's commit button routes through onClick to toPreView.
            foot = View.inflate(DubActivity.this, R.layout.item_mix_button, null);
            TextView tvCommit = foot.findViewById(R.id.tv_commit);
            // The footer button is two thirds of ScreenUtils.getScreenWidth(); for example, 1080 gives 720.
            LayoutUtils.setLayoutWidth(tvCommit, ScreenUtils.getScreenWidth() * 2 / 3);
            tvCommit.setOnClickListener(this);
            ctrLsv.addFooterView(foot);
            ctrLsv.setAdapter(ctrListAdapter);
            ctrLsv.setVisibility(View.VISIBLE);
            ctrListAdapter.setRecordListener(new CtrListAdapter.OnDubRecordListener() {
                @Override
                public void onRecordStart() {
                    // The list is told when recording starts and stops.
                    if (ctrLsv != null)
                        ctrLsv.setRecord(true);
                }

                @Override
                public void onRecordFinish() {
                    if (ctrLsv != null)
                        ctrLsv.setRecord(false);
                }
            });
            ctrListAdapter.setReportListener(new CtrListAdapter.OnReportListener() {
                @Override
                public void onReport(View v, String subTitleId) {
                    showReportPopupWindow(v, subTitleId);
                }

                @Override
                public void onTranslate(String text) {
                    showTranslateDialog(text);
                }
            });
        } else {
            // stop() discarded the old player, so the adapter must receive the one playVideo just
            // created.
            ctrListAdapter.setDubbingPlayerUtil(dub);
            ctrListAdapter.notifyDataSetChanged();
            if (subList != ctrListAdapter.getList())
                subList = ctrListAdapter.getList();
            LogUtil.i("刷新列表:" + subList.toString());
        }
    }

    /**
     * 显示翻译对话框
     *
     * @param word 单词
     */
    private void showTranslateDialog(String word) {
        // For languageId 1, everything except ASCII letters and apostrophes is removed. "Hello,"
        // becomes "Hello", and "don't!" becomes "don't". An empty result shows no dialog.
        if (languageId == 1) {
            String text = Pattern.compile("[^a-zA-Z']").matcher(word).replaceAll("").trim();
            if (!TextUtils.isEmpty(text))
                GeneralUtils.showToastDialog(this, "温馨提示", "确定要翻译'" + text + "'吗？", "取消", "翻译", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sendTranslateRequest(text);
                    }
                });
        } else {
            if (!TextUtils.isEmpty(word))
                GeneralUtils.showToastDialog(this, "温馨提示", "确定要翻译'" + word + "'吗？", "取消", "翻译", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sendTranslateRequest(word);
                    }
                });
        }
    }

    /**
     * 显示举报弹窗
     *
     * @param v          view
     * @param subTitleId 举报id
     */
    private void showReportPopupWindow(View v, String subTitleId) {
        View more = View.inflate(this, R.layout.popupwindow_dub_more, null);
        // The popup is a third of the display wide. It is shifted left by the anchor's width plus
        // 30 px, so it sits beside the anchor.
        PopupWindow popupWindow = new PopupWindow(more, DensityUtil.getDisplayWidth(this) / 3, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        more.findViewById(R.id.ll1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                pause();
                showReportDialog(subTitleId);
            }
        });
        popupWindow.setTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissing restores full window alpha and hides the v_p overlay shown below.
                PopUpWindowUtil.setBackgroundAlpha(DubActivity.this, 1f);
                findViewById(R.id.v_p).setVisibility(View.GONE);
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.showAsDropDown(v, -v.getWidth() - 30, 0);
        PopUpWindowUtil.setBackgroundAlpha(this, 0.7f);
        findViewById(R.id.v_p).setVisibility(View.VISIBLE);
    }

    /**
     * 显示反馈弹对话框
     *
     * @param subTitleId 字幕id
     */
    private void showReportDialog(String subTitleId) {
        // Submitting sends the text with the subtitle id. The reply comes back under
        // SUB_TITLE_REPORT.
        DubReportPopupWind dubReportPopupWind = new DubReportPopupWind(this, new DubReportPopupWind.OnCallBack() {
            @Override
            public void onDismiss() {
                findViewById(R.id.v_p).setVisibility(View.GONE);
            }

            @Override
            public void onSubmit(String content) {
                sendReportContent(content, subTitleId);
            }
        });
        dubReportPopupWind.show(ctrLsv);
        findViewById(R.id.v_p).setVisibility(View.VISIBLE);
    }

    /**
     * 加载连贯配音控件
     *
     * @param path 视频路径
     */
    private void loadCoherentDubView(String path) {
        // The per-line area is hidden and the ViewStub is inflated. Inflating replaces the stub,
        // so this path is taken once per activity.
        findViewById(R.id.ll_dub_one).setVisibility(View.GONE);
        dub_view = (CoherentDubCustomView) ((ViewStub) findViewById(R.id.vs_dub_coherent)).inflate()
                .findViewById(R.id.dub_view);
        dub_view.setVideoId(videoId);
        // Preparing to record pauses the video, starting sets isRecording and the pause icon,
        // stopping clears it and pauses, and preview goes to toPreView.
        dub_view.setDubListener(new CoherentDubCustomView.OnCoherentDubListener() {
            @Override
            public void onPrepareRecord() {
                pause();
            }

            @Override
            public void onStartRecord() {
                isRecording = true;
                ivPause.setImageResource(R.mipmap.pause_btn);
            }

            @Override
            public void onStopRecord(boolean isFinish) {
                isRecording = false;
                pause();
            }

            @Override
            public void toPreViewDub() {
                toPreView();
            }
        });
        if (subList != null)
            dub_view.setDataList2(subList);
        startCoherentDub(path);
        dub_view.showFirstTips();
    }

    /**
     * 开始连贯配音
     *
     * @param path 视频路径
     */
    private void startCoherentDub(String path) {
        // Continuous mode wires the touch and click listeners itself. It does not use setListener,
        // so there is no rollback timer and no list callbacks.
        llVideoProgress.setVisibility(View.INVISIBLE);
        playVideo(path);
        cancelLoadingMoreDialog2(true);
        audioManager = AudioManager.getInstance();
        if (dub_view != null)
            dub_view.setAudioManager(audioManager);
        surfaceView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                showFlWidget();
            return false;
        });
        flWidget.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivPause.setOnClickListener(this);
        hideView();
        // The seek bar is driven by a one-second ticker here instead of by line windows.
        seekBarCountDown();
    }

    /**
     * seekBar计时器
     */
    private void seekBarCountDown() {
        if (handler == null)
            return;
        // The runnable reposts itself every 1000 ms until isExit. If mediaPlayer is null it
        // returns without reposting, and the ticker stops for good.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isExit) {
                    if (mediaPlayer == null) {
                        return;
                    }
                    if (!isScroll) {
                        long duration = mediaPlayer.getCurrentPosition();
                        seekBar.setProgress((int) duration);
                        tvCurrentTime.setText(DateUtil.secondsformatTime(duration));
                    }
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // User seeks are ignored while continuous recording runs, so the video stays
                // aligned with the take.
                if (isRecording) return;
                if (mediaPlayer != null && fromUser) {
                    // isScroll is set and cleared within one call, so it only guards a tick that
                    // interleaves with the seek.
                    isScroll = true;
                    mediaPlayer.seekTo(progress);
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
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackEnable(false);
        // Other playback services are stopped before this screen plays audio or records.
        MyApplication.getInstance().stopAllPlayServices(this);
        setContentView(R.layout.activity_dub);

        // Launch data and views are prepared here, but loading starts in onWindowFocusChanged.
        // EventBus registration is undone in onDestroy.
        getJumpData();
        setView();
        EventBus.getDefault().register(this);

    }

    /**
     * 更新字幕内容
     *
     * @param subTitles 字幕内容
     */
    private void setSubtitleList(List subTitles, Object rules) {
        // Without subtitles the session cannot start, so the screen closes.
        if (subTitles == null || subTitles.isEmpty()) {
            ToastUtil.showToast("字幕列表加载失败，配音异常~");
            cancelLoadingMoreDialog2(false);
            finish();
            return;
        }
        Gson gson = new Gson();
        // The generic maps are converted to DubEntity through a JSON round trip.
        subList = gson.fromJson(gson.toJson(subTitles), new TypeToken<List<DubEntity>>() {
        }.getType());
        ruleList = (List) rules;
        if (dubType == 5) {
            showCombineDraftsBoxInfo();
        } else if (dubType == 6) {
            showDraftsBoxInfo();
        } else if (dubType == 3 || dubType == 8) {
            // For dubType 3 and 8, the role whose id equals ruleId becomes ruleInfo1, and the last
            // other id becomes the role to dub. With roles 11 and 12 and ruleId "11", ruleInfo1 is
            // role 11 and ruleId becomes "12".
            String r = "";
            for (int i = 0; i < ruleList.size(); i++) {
                Map map = (Map) ruleList.get(i);
                String ruleId = map.get("ruleId") == null ? "" : map.get("ruleId").toString();
                if (!TextUtils.isEmpty(ruleId) && this.ruleId.equals(ruleId)) {
                    ruleInfo1 = map;
                } else {
                    r = ruleId;
                }
            }
            ruleId = r;
            // If no other role exists, r stays empty and the session ends through
            // super.onBackPressed, which skips the exit dialog.
            if (TextUtils.isEmpty(ruleId)) {
                ToastUtil.show("没找到待配角色，配音终止!");
                super.onBackPressed();
                return;
            }
            // Cached recordings for this sponsor are restored before the gate is checked.
            showCombineTempDraftsBoxInfo();
            subtitleIsFinish = true;
            dataAlreadyHandleFinish(GlobalUtil.DUB_FILE_PATH + videoId + VIDEO);
        } else if (dubType == 4) {
            // dubType 4 takes ruleId from the launch bundle, not the server. The first other role
            // fills ruleInfo1 and the second fills ruleInfo2, so roles 1, 2 and 3 with ruleId "2"
            // give 1 and 3.
            ruleId = getIntent().getBundleExtra("data").getString("ruleId");
            int isMy = 0;
            for (int i = 0; i < ruleList.size(); i++) {
                Map map = (Map) ruleList.get(i);
                String mRuleId = map.get("ruleId") == null ? "" : map.get("ruleId").toString();
                LogUtil.i("ruleId:" + ruleId + ";mRuleId:" + mRuleId);
                if (!TextUtils.isEmpty(mRuleId) && !ruleId.equals(mRuleId)) {
                    if (isMy > 0) {
                        ruleInfo2 = map;
                    } else {
                        ruleInfo1 = map;
                        isMy++;
                    }
                }
            }
            showCombineTempDraftsBoxInfo();
            subtitleIsFinish = true;
            dataAlreadyHandleFinish(GlobalUtil.DUB_FILE_PATH + videoId + VIDEO);
        } else if (dubType == 7) {
            // Competition entries never load drafts.
            subtitleIsFinish = true;
            isLoadCombine = 0;
            dataAlreadyHandleFinish(GlobalUtil.DUB_FILE_PATH + videoId + VIDEO);
        } else if (isDrafts) {
            subtitleIsFinish = true;
            if (isLoadCombine == 2)
                showCombineDraftsBoxInfo();
            else
                showDraftsBoxInfo();
        } else {
            startNewDub();
        }
    }

    /**
     * 开始新配音
     */
    private void startNewDub() {
        // A fresh start never mixes draft recordings.
        isLoadCombine = 0;
        // With a groupId the role dialog is skipped and the gate is checked directly.
        if (!TextUtils.isEmpty(groupId)) {
            subtitleIsFinish = true;
            dataAlreadyHandleFinish(GlobalUtil.DUB_FILE_PATH + videoId + VIDEO);
        } else {
            // More than one role opens the role picker. Otherwise the picker opens with an empty
            // list only when continuous dubbing is enabled, offering that mode.
            if (ruleList.size() > 1) {
                cancelLoadingMoreDialog2(true);
                showRuleSelectDialog(ruleList);
            } else {
                if (GlobalName.canCoherentDud) {
                    cancelLoadingMoreDialog2(false);
                    showRuleSelectDialog(new ArrayList());
                } else {
                    subtitleIsFinish = true;
                    dataAlreadyHandleFinish(GlobalUtil.DUB_FILE_PATH + videoId + VIDEO);
                }
            }
        }
    }

    /**
     * 显示合成草稿加载的内容
     */
    private void showCombineDraftsBoxInfo() {
        // A draft row without its folder is deleted. The load then passes the gate with no
        // recordings.
        if (DraftsBoxDao.getInstance(getApplicationContext()).getHaveVideoId(videoId, 1)) {//合成草稿
            File file = new File(GlobalUtil.DRAFTS_BOX_PATH + videoId + "_combine");
            if (!file.exists()) {
                DraftsBoxDao.getInstance(getApplicationContext()).deleteDrafts(videoId, "1");
            } else {
                DraftsBoxEntity draftsBoxInfo = DraftsBoxDao.getInstance(getApplicationContext()).getDraftsBoxInfo(videoId, 1);
                String combine_info = draftsBoxInfo.getCombine_info();
                Gson gson = new Gson();
                DraftsBoxCombineEntity info = gson.fromJson(combine_info, DraftsBoxCombineEntity.class);
                // For a saved dubType other than 2, the first saved entry must be the current user
                // and a second entry must exist. That entry becomes the partner and dubType
                // becomes 1.
                if (info.getDubType() != 2) {
                    List<Map<String, String>> ruleInfo = info.getRuleInfo();
                    if (ruleInfo == null || ruleInfo.isEmpty()) {
                        return;
                    }
                    Map<String, String> map = ruleInfo.get(0);
                    if (!SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserId().equals(map.get("userId"))) {
                        ToastUtil.showLong(this, "该草稿不是当前用户的，自动开启新的配音！");
                        // The draft belongs to someone else, so a fresh session starts.
                        // startNewDub takes over the gate from here.
                        dubType = 0;
                        infoId = "";
                        startNewDub();
                        return;
                    }
                    if (ruleInfo.size() <= 1) {
                        ToastUtil.show(this, "草稿加载失败，请重新开始配音！");
                        dubType = 0;
                        infoId = "";
                        startNewDub();
                        return;
                    }
                    ruleInfo1 = ruleInfo.get(1);
                    myRuleInfo = map;
                    ruleId = String.valueOf(DensityUtil.string2int(map.get("ruleId")));
                    dubType = 1;
                    infoId = draftsBoxInfo.getSub_infoId();
                } else {
                    // For dubType 2, the first entry must again be the current user. Other users'
                    // entries fill ruleInfo1 and then ruleInfo2.
                    List<Map<String, String>> ruleInfo = info.getRuleInfo();
                    if (ruleInfo == null) {
                        return;
                    }
                    int ruleIndex = 0;
                    String id = SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserId();
                    for (int i = 0; i < ruleInfo.size(); i++) {
                        Map<String, String> map = ruleInfo.get(i);
                        if (i == 0) {
                            if (!id.equals(map.get("userId"))) {
                                ToastUtil.showLong(this, "该草稿不是当前用户的，开启新的配音！");
                                dubType = 0;
                                infoId = "";
                                startNewDub();
                                return;
                            }
                        }
                        String r = "";
                        if (map.get("ruleId") != null) {
                            // Every ".0" is removed from the stored id, so "12.0" becomes "12".
                            r = map.get("ruleId").replace(".0", "");
                        }
                        map.put("ruleId", r);
                        if (!id.equals(map.get("userId"))) {
                            if (ruleIndex == 0) {
                                ruleInfo1 = map;
                            } else if (ruleIndex == 1) {
                                ruleInfo2 = map;
                            }
                            ruleIndex++;
                        } else {
                            // The current user's entry restores myRuleInfo and the ruleId to dub.
                            myRuleInfo = map;
                            ruleId = String.valueOf(DensityUtil.string2int(r));
                        }
                    }
                    dubType = 2;
                    infoId = draftsBoxInfo.getSub_infoId();
                }
                // The numbered recordings are copied back into the working folder. Their lines are
                // marked recorded, at full progress and animation state 2, so the list shows them
                // as done.
                final String draftsPath = GlobalUtil.DUB_FILE_PATH + videoId;
                File draftsFile = new File(draftsPath);
                if (!draftsFile.exists()) {
                    draftsFile.mkdirs();
                }
                file.listFiles((dir, name) -> {
                    if (GlobalUtil.isNumberPcm(name)) {
                        FileUtil.CopyFile(dir.getAbsolutePath() + "/" + name, draftsPath + "/" + name);
                        int i = Integer.parseInt(name.split(".pcm")[0]);
                        subList.get(i).setProgress(100);
                        subList.get(i).setRecord(true);
                        subList.get(i).setAnim(2);
                        return true;
                    }
                    return false;
                });
            }
        }
        // The gate is checked even when no draft was found, so loading continues as a fresh dub.
        subtitleIsFinish = true;
        dataAlreadyHandleFinish(GlobalUtil.DUB_FILE_PATH + videoId + VIDEO);
    }

    private void showCombineTempDraftsBoxInfo() {
        // This reads the folder written by saveCombineDubTempDraftsBox. It restores recordings and
        // line states but leaves the gate to its callers.
        File tempFiles = new File(GlobalUtil.CACHE_DRAFTS_BOX + sponsorId + "_" + SettingUtil.getUserId());
        if (tempFiles.exists()) {
            final String path = GlobalUtil.DUB_FILE_PATH + videoId;
            File draftsFile = new File(path);
            if (!draftsFile.exists()) {
                draftsFile.mkdirs();
            }
            tempFiles.listFiles((file, name) -> {
                if (GlobalUtil.isNumberPcm(name)) {
                    FileUtil.CopyFile(file.getAbsolutePath() + "/" + name, path + "/" + name);
                    int i = Integer.parseInt(name.split(".pcm")[0]);
                    subList.get(i).setProgress(100);
                    subList.get(i).setRecord(true);
                    subList.get(i).setAnim(2);
                    return true;
                }
                return false;
            });
        }
    }


    /**
     * 显示草稿加载的内容
     */
    private void showDraftsBoxInfo() {
        // This does the same for plain drafts as showCombineDraftsBoxInfo. A row without its
        // folder is deleted.
        if (DraftsBoxDao.getInstance(getApplicationContext()).getHaveVideoId(videoId, 0)) {
            File file = new File(GlobalUtil.DRAFTS_BOX_PATH + videoId);
            if (!file.exists()) {
                DraftsBoxDao.getInstance(getApplicationContext()).deleteDrafts(videoId, "0");
            } else {
                DraftsBoxEntity draftsBoxInfo = DraftsBoxDao.getInstance(getApplicationContext()).getDraftsBoxInfo(videoId, 0);
                if (draftsBoxInfo != null)
                    infoId = draftsBoxInfo.getSub_infoId();
                final String draftsPath = GlobalUtil.DUB_FILE_PATH + videoId;
                File draftsFile = new File(draftsPath);
                if (!draftsFile.exists()) {
                    draftsFile.mkdirs();
                }
                file.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        if (GlobalUtil.isNumberPcm(name)) {
                            FileUtil.CopyFile(dir.getAbsolutePath() + "/" + name, draftsPath + "/" + name);
                            int i = Integer.parseInt(name.split(".pcm")[0]);
                            subList.get(i).setProgress(100);
                            subList.get(i).setRecord(true);
                            subList.get(i).setAnim(2);
                            return true;
                        }
                        return false;
                    }
                });
            }
        }
        // dubType is reset to 0 after loading, so later saves go to the plain draft folder.
        dubType = 0;
        subtitleIsFinish = true;
        dataAlreadyHandleFinish(GlobalUtil.DUB_FILE_PATH + videoId + VIDEO);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Loading is started on the first window focus only.
        if (isFirst == -1) {
            isFirst = 1;
            // For combine drafts (dubType 5), a stale row is removed first. The stored infoId is
            // fetched so the request asks for that subtitle set.
            if (dubType == 5) {
                isDrafts = true;
                isLoadCombine = 2;
                if (DraftsBoxDao.getInstance(getApplicationContext()).getHaveVideoId(videoId, 1)) {
                    if (!new File(GlobalUtil.DRAFTS_BOX_PATH + videoId + "_combine").exists()) {
                        DraftsBoxDao.getInstance(getApplicationContext()).deleteDrafts(videoId, "1");
                    } else {
                        DraftsBoxEntity draftsBoxInfo = DraftsBoxDao.getInstance(getApplicationContext()).getDraftsBoxInfo(videoId, 1);
                        if (draftsBoxInfo != null)
                            infoId = draftsBoxInfo.getSub_infoId();
                    }
                }
                sendDubReadyRequest();
            } else if (dubType == 6) {
                isDrafts = true;
                isLoadCombine = 1;
                if (DraftsBoxDao.getInstance(getApplicationContext()).getHaveVideoId(videoId, 0)) {
                    if (!new File(GlobalUtil.DRAFTS_BOX_PATH + videoId).exists()) {
                        DraftsBoxDao.getInstance(getApplicationContext()).deleteDrafts(videoId, "0");
                    } else {
                        DraftsBoxEntity draftsBoxInfo = DraftsBoxDao.getInstance(getApplicationContext()).getDraftsBoxInfo(videoId, 0);
                        if (draftsBoxInfo != null)
                            infoId = draftsBoxInfo.getSub_infoId();
                    }
                }
                sendDubReadyRequest();
            } else if (dubType == 7) {
                // Competition and join entries hide the custom subtitle entry.
                fl_select_sub.setVisibility(View.GONE);
                sendDubReadyRequest();
            } else if (dubType == 3 || dubType == 4) {
                fl_select_sub.setVisibility(View.GONE);
                sendDubReadyRequest();
            } else if (dubType == 8) {
                fl_select_sub.setVisibility(View.GONE);
                // dubType 8 uses joinToSimple, which sends the sponsor id instead of the video id.
                sendDubReadyRequest2();
            } else {
                // Any other entry checks for existing drafts. If some exist, the user chooses
                // between them and a fresh start before any request is sent.
                List<DraftsBoxEntity> list = checkDraftBox();
                if (list.size() > 0) {
                    cancelLoadingMoreDialog2(true);
                    showDraftBoxSelectDialog(list);
                } else {
                    sendDubReadyRequest();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause();
    }

    @Override
    protected void onDestroy() {
        // isExit is set first so the background loops stop. The handler queue is cleared further
        // down, so pending replies and posts cannot run against released objects.
        isExit = true;
        cancelLoadingMoreDialog2(false);
        if (timer != null)
            timer.cancel();
        if (timerTask != null)
            timerTask.cancel();
        stop();
        if (moreDialog2 != null)
            moreDialog2.dismiss();
        if (audioManager != null) {
            audioManager.release();
            audioManager = null;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (popupWindowVisit != null && popupWindowVisit.isShowing()) {
            popupWindowVisit.dismiss();
            popupWindowVisit = null;
        }
        if (ctrListAdapter != null) {
            ctrListAdapter.release();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            builder = null;
        }

        cancelLoadingMoreDialog2(false);
        if (dub_view != null)
            dub_view.onDestroy();
        ctrListAdapter = null;
        if (ctrLsv != null) {
            ctrLsv.removeFooterView(foot);
            ctrLsv.setOnReboundFinishedListener(null);
        }
        EventBus.getDefault().unregister(this);
        // Unless the session was finished, combine recordings for dubType 3 and 4 are cached.
        if (!isFinish) {
            saveCombineDubTempDraftsBox();
        }
        // The working directory is always deleted. Recordings survive only in draft or cache
        // folders copied earlier.
        deleteDir();
        super.onDestroy();
    }

    /**
     * 显示权限设置提示Dialog
     */
    private void showDialog(String msg) {
        // The positive button opens the app settings. Both buttons just dismiss the dialog.
        new DoubleChoiceDialog.Builder(this)
                .setIsCancelable(false)
                .setMessage(msg)
                .setPositiveButton("去设置", (dialog, which) -> {
                    PermissionUtils.jumpToSetting(DubActivity.this);
                    dialog.dismiss();
                })
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss()).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 333 is handled. A grant only tells the user to tap record again, and
        // recording does not resume by itself.
        if (requestCode == 333) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showLong(this, "已获得录音权限，请重新点击录音按钮开始配音!");
            } else {
                showDialog(getResources().getString(R.string.recording_without_permission));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubFinishEvent(DubFinishEvent event) {
        // Marking finished keeps onDestroy from caching recordings again.
        isFinish = true;
        finish();
    }

    /**
     * 显示角色选择弹窗
     *
     * @param ruleList 角色列表
     */
    private void showRuleSelectDialog(List ruleList) {
        // An existing popup is re-shown instead of rebuilt. Passing null only works through this
        // branch, because the list check comes after it.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow.showAtLocation(ctrLsv, Gravity.BOTTOM, 0, 0);
            PopUpWindowUtil.setBackgroundAlpha(this, 0.7f);
            return;
        }
        if (ruleList == null) return;
        // Once set, GlobalName.canCoherentDud stays true. Otherwise it is rolled: nextInt(100)
        // below 3 (3 in 100) and a stored "level" of at least 8, default 1.
        if (!GlobalName.canCoherentDud)
            GlobalName.canCoherentDud = new Random().nextInt(100) < 3 &&
                    SPUtils.getInstance("userInfo").getInt("level", 1) >= 8;
        // An empty role list with continuous dubbing disabled shows nothing.
        if (ruleList.isEmpty() && !GlobalName.canCoherentDud)
            return;
        @SuppressLint("InflateParams") View inflate = View.inflate(this, R.layout.popuwind_dub_rule_select, null);
        TextView tv1 = inflate.findViewById(R.id.tv_rule_1);
        TextView tv2 = inflate.findViewById(R.id.tv_rule_2);
        TextView tvRuleCancel = inflate.findViewById(R.id.tv_cancel);
        // With no roles, the title changes and both role buttons are hidden, leaving the all-lines
        // and continuous options.
        if (ruleList.isEmpty()) {
            ((TextView) inflate.findViewById(R.id.tv_rule_title)).setText("您可以选择配音方式");
            tv1.setVisibility(View.GONE);
            tv2.setVisibility(View.GONE);
        }
        popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setAnimationStyle(R.style.from_left);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(DubActivity.this, 1f);
            }
        });
        // At most three roles are bound to buttons, and extra entries are ignored. Each map must
        // hold non-null "ruleSex", "ruleId" and "ruleName".
        for (int i = 0; i < ruleList.size(); i++) {
            Map map = (Map) ruleList.get(i);
            String mSex = map.get("ruleSex").toString();
            String mRuleId = map.get("ruleId").toString();
            // A ruleSex of "0" picks the first label and the mainPink colour. Any other value
            // picks the second label and blue_4A99FF.
            boolean sex = "0".equals(mSex);
            String ruleName = map.get("ruleName").toString() + "  (" + (sex ? "女" : "男") + ")";
            if (i == 0) {
                tv1.setText(ruleName);
                tv1.setTextColor(sex ? GeneralUtils.getColors(R.color.mainPink) : GeneralUtils.getColors(R.color.blue_4A99FF));
                int finalI = i;
                tv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        // Choosing a role records it as the user's role, then opens the invite
                        // dialog with the remaining roles.
                        ruleId = mRuleId;
                        myRuleInfo = map;
                        resolveDataToInVisit(ruleList, finalI);
                    }
                });
            } else if (i == 1) {
                tv2.setText(ruleName);
                tv2.setTextColor(sex ? GeneralUtils.getColors(R.color.mainPink) : GeneralUtils.getColors(R.color.blue_4A99FF));
                int finalI1 = i;
                tv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        ruleId = mRuleId;
                        myRuleInfo = map;
                        resolveDataToInVisit(ruleList, finalI1);
                    }
                });
            } else if (i == 2) {
                TextView tv3 = inflate.findViewById(R.id.tv_rule_3);
                tv3.setText(ruleName);
                tv3.setTextColor(sex ? GeneralUtils.getColors(R.color.mainPink) : GeneralUtils.getColors(R.color.blue_4A99FF));
                tv3.setVisibility(View.VISIBLE);
                int finalI2 = i;
                tv3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        ruleId = mRuleId;
                        myRuleInfo = map;
                        resolveDataToInVisit(ruleList, finalI2);
                    }
                });
            }
        }
        TextView tvAll = inflate.findViewById(R.id.tv_rule_all);
        // Dubbing all lines alone clears the partner roles, sets dubType 0 and checks the gate.
        tvAll.setOnClickListener(view -> {
            if (ruleInfo1 != null) {
                ruleInfo1 = null;
            }
            if (ruleInfo2 != null) {
                ruleInfo2 = null;
            }
            ruleId = null;
            dubType = 0;
            popupWindow.dismiss();
            subtitleIsFinish = true;
            dataAlreadyHandleFinish(GlobalUtil.DUB_FILE_PATH + videoId + VIDEO);
        });

        if (GlobalName.canCoherentDud) {
            LogUtil.i("可开启连贯配");
            View tvCoherent = inflate.findViewById(R.id.tv_dub_coherent);
            tvCoherent.setVisibility(View.VISIBLE);
            tvCoherent.setOnClickListener(view -> {
                if (ruleInfo1 != null) {
                    ruleInfo1 = null;
                }
                if (ruleInfo2 != null) {
                    ruleInfo2 = null;
                }
                ruleId = null;
                // Continuous dubbing clears roles like the all-lines option but sets dubType 9, so
                // the gate loads the continuous view.
                dubType = 9;
                popupWindow.dismiss();
                subtitleIsFinish = true;
                dataAlreadyHandleFinish(GlobalUtil.DUB_FILE_PATH + videoId + VIDEO);
            });
        }

        // Cancelling the role choice leaves the screen.
        tvRuleCancel.setOnClickListener(vv -> {
            popupWindow.dismiss();
            finish();
        });
        popupWindow.showAtLocation(ctrLsv, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(this, 0.7f);
    }

    /**
     * 选择邀请用户
     *
     * @param list  角色列表
     * @param index 自己选择的角色索引
     */
    private void resolveDataToInVisit(@NonNull List list, int index) {
        // A list of other roles is built without the chosen index. With three roles and index 1,
        // others holds entries 0 and 2.
        if (list.size() < 1) {
            return;
        }
        List others = new ArrayList();
        for (int j = 0; j < list.size(); j++) {
            if (j != index)
                others.add(list.get(j));
        }
        showRuleInvisitDialog(others);
    }

    /**
     * 显示邀请弹窗
     *
     * @param list 待邀请的角色列表
     */
    private void showRuleInvisitDialog(List list) {
        if (popupWindowVisit != null) {
            popupWindowVisit.dismiss();
            popupWindowVisit.showAtLocation(ctrLsv, Gravity.BOTTOM, 0, 0);
            PopUpWindowUtil.setBackgroundAlpha(this, 0.7f);
            return;
        }

        if (list == null || list.isEmpty()) {
            return;
        }

        @SuppressLint("InflateParams") View inflate = View.inflate(this, R.layout.popuwind_dub_rule_invitation, null);
        TextView title = inflate.findViewById(R.id.tv_title);
        TextView tvR1 = inflate.findViewById(R.id.tv_rule_name);
        TextView tvR2 = inflate.findViewById(R.id.tv_rule_name1);
        TextView tvCancel = inflate.findViewById(R.id.tv_cancel);
        TextView tvOk = inflate.findViewById(R.id.tv_ok);
        popupWindowVisit = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindowVisit.setAnimationStyle(R.style.from_right);
        popupWindowVisit.setTouchable(true);
        popupWindowVisit.setFocusable(false);
        popupWindowVisit.setOutsideTouchable(false);
        // Dismissing nulls popupWindowVisit, so the next call builds a fresh popup.
        popupWindowVisit.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(DubActivity.this, 1f);
                popupWindowVisit.setContentView(null);
                popupWindowVisit = null;
            }
        });
        // With one other role, both rows show it and ruleInfo1 is preset. Row 1 starts a two-role
        // dub (dubType 1) without inviting anyone, and row 2 picks a user with selectIndex 1.
        if (list.size() == 1) {
            Map<String, String> map = (Map) list.get(0);
            String tmpSex = map.get("ruleSex") == null ? "" : map.get("ruleSex").toString();
            boolean isMan = "1".equals(tmpSex);
            String ruleN = "(" + (isMan ? "男" : "女") + ")  " + map.get("ruleName").toString();
            tvR1.setText(ruleN);
            tvR2.setText(ruleN);
            tvR1.setTextColor(isMan ? GeneralUtils.getColors(R.color.blue_4A99FF) : GeneralUtils.getColors(R.color.mainPink));
            tvR2.setTextColor(isMan ? GeneralUtils.getColors(R.color.blue_4A99FF) : GeneralUtils.getColors(R.color.mainPink));
            title.setText("您想让谁来参与合配？");
            ruleInfo1 = map;
            inflate.findViewById(R.id.ll_rule_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowVisit.dismiss();
                    if (ruleInfo1 == null)
                        ruleInfo1 = map;
                    dubType = 1;
                    subtitleIsFinish = true;
                    dataAlreadyHandleFinish(GlobalUtil.DUB_FILE_PATH + videoId + VIDEO);
                }
            });

            inflate.findViewById(R.id.ll_rule_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectIndex = 1;
                    if (ruleInfo1 == null)
                        ruleInfo1 = map;
                    String contentText = "把\"" + ruleN + "\"指定给";
                    FansSelectActivity.start(DubActivity.this, contentText, REQUEST_CODE, true);
                }
            });
        } else if (list.size() == 2) {
            title.setText("选择邀请好友来配音");
            tvOk.setVisibility(View.VISIBLE);
            tvOk.setTextColor(getResources().getColor(R.color.gray_cf));
            tvOk.setClickable(false);
            for (int i = 0; i < list.size(); i++) {
                Map<String, String> map = (Map) list.get(i);
                String tmpSex = map.get("ruleSex").toString();
                boolean isMan = "1".equals(tmpSex);
                String ruleN = "(" + ("1".equals(tmpSex) ? "男" : "女") + ")  " + map.get("ruleName").toString();
                if (i == 0) {
                    tvR1.setText(ruleN);
                    tvR1.setTextColor(isMan ? GeneralUtils.getColors(R.color.blue_4A99FF) : GeneralUtils.getColors(R.color.mainPink));
                    inflate.findViewById(R.id.iv_portrait).setVisibility(View.VISIBLE);
                    TextView tvName = inflate.findViewById(R.id.tv_select_name);
                    tvName.setText("点击邀请");
                    ruleInfo1 = map;
                    inflate.findViewById(R.id.ll_rule_1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectIndex = 2;
                            String contentText = "把\"" + ruleN + "\"指定给";
                            FansSelectActivity.start(DubActivity.this, contentText, REQUEST_CODE, true);
                        }
                    });
                } else if (i == 1) {
                    tvR2.setText(ruleN);
                    tvR2.setTextColor(isMan ? GeneralUtils.getColors(R.color.blue_4A99FF) : GeneralUtils.getColors(R.color.mainPink));
                    ruleInfo2 = map;
                    inflate.findViewById(R.id.ll_rule_2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectIndex = 3;
                            String contentText = "把\"" + ruleN + "\"指定给";
                            FansSelectActivity.start(DubActivity.this, contentText, REQUEST_CODE, true);
                        }
                    });
                }
            }
        }
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a single-partner user was picked, Cancel undoes that choice and restores
                // row 1 and its placeholder. Otherwise it closes the invite popup and returns to
                // the role picker.
                if (selectIndex == 1) {
                    selectIndex = -1;
                    ruleInfo1 = null;
                    if (popupWindowVisit != null) {
                        View view = popupWindowVisit.getContentView();
                        view.findViewById(R.id.ll_rule_1).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.tv_ok).setVisibility(View.GONE);
                        CircleImageView iv1 = view.findViewById(R.id.iv_portrait1);
                        TextView tv1 = view.findViewById(R.id.tv_select_name1);
                        iv1.setImageResource(R.mipmap.icon_dub_invisita);
                        tv1.setText("点击邀请");
                    }
                } else {
                    popupWindowVisit.dismiss();
                    if (popupWindow != null) {
                        showRuleSelectDialog(null);
                    }
                }
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming the two invites starts a three-role dub (dubType 2).
                dubType = 2;
                popupWindowVisit.dismiss();
                subtitleIsFinish = true;
                dataAlreadyHandleFinish(GlobalUtil.DUB_FILE_PATH + videoId + VIDEO);
            }
        });
        popupWindowVisit.showAtLocation(ctrLsv, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(this, 0.7f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked user is applied only while the invite popup still exists.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null && popupWindowVisit != null) {
            String userInfo = data.getStringExtra("userInfo");
            if (!TextUtils.isEmpty(userInfo)) {
                View contentView = popupWindowVisit.getContentView();
                Gson gson = new Gson();
                FansOrFollowEntity user = gson.fromJson(userInfo, FansOrFollowEntity.class);
                // Slots 1 and 3 fill the second row's views. A user already named in the first row
                // is rejected, so one user cannot take two roles.
                if (selectIndex == 1 || selectIndex == 3) {
                    TextView tvR = contentView.findViewById(R.id.tv_select_name);
                    if (tvR.getText().toString().equals(user.getUserName())) {
                        ToastUtil.show(this, "不同角色请邀请不同的用户一起配~");
                        return;
                    }
                    CircleImageView ivHead = contentView.findViewById(R.id.iv_portrait1);
                    TextView tvSelectName = contentView.findViewById(R.id.tv_select_name1);
                    String userName = user.getUserName() == null ? "" : user.getUserName();
                    String headP = user.getHeadPicture() == null ? "" : user.getHeadPicture();
                    GlobalUtil.imageLoad(ivHead, "https://media.dubapp.example" + headP);
                    tvSelectName.setText(userName);

                    // For slot 3, OK becomes clickable only if the first row already holds a user,
                    // meaning its text is no longer the placeholder set when the dialog was built.
                    if (selectIndex == 3) {
                        if (!"点击邀请".equals(tvR.getText().toString())) {
                            TextView tvOk = contentView.findViewById(R.id.tv_ok);
                            tvOk.setTextColor(getResources().getColor(R.color.mainBlue));
                            tvOk.setClickable(true);
                        }
                        ruleInfo2.put("userId", user.getUserId());
                        ruleInfo2.put("userName", userName);
                        ruleInfo2.put("headPicture", headP);
                    } else {
                        // For the single partner (slot 1), row 1 is hidden, OK is shown and the
                        // user is stored in ruleInfo1.
                        TextView tvTitle = contentView.findViewById(R.id.tv_title);
                        tvTitle.setText("邀请好友来配音");
                        contentView.findViewById(R.id.ll_rule_1).setVisibility(View.GONE);
                        contentView.findViewById(R.id.tv_ok).setVisibility(View.VISIBLE);
                        ruleInfo1.put("userId", user.getUserId());
                        ruleInfo1.put("userName", userName);
                        ruleInfo1.put("headPicture", headP);
                    }
                } else if (selectIndex == 2) {
                    TextView tvR1 = contentView.findViewById(R.id.tv_select_name1);
                    if (tvR1.getText().toString().equals(user.getUserName())) {
                        ToastUtil.show(this, "不同角色请邀请不同的用户一起配~");
                        return;
                    }
                    CircleImageView ivHead = contentView.findViewById(R.id.iv_portrait);
                    TextView tvSelectName = contentView.findViewById(R.id.tv_select_name);
                    String userName = user.getUserName() == null ? "" : user.getUserName();
                    String headP = user.getHeadPicture() == null ? "" : user.getHeadPicture();
                    GlobalUtil.imageLoad(ivHead, "https://media.dubapp.example" + headP);
                    tvSelectName.setText(userName);
                    if (!"点击邀请".equals(tvR1.getText().toString())) {
                        TextView tvOk = contentView.findViewById(R.id.tv_ok);
                        tvOk.setTextColor(getResources().getColor(R.color.mainBlue));
                        tvOk.setClickable(true);
                    }
                    ruleInfo1.put("userId", user.getUserId());
                    ruleInfo1.put("userName", userName);
                    ruleInfo1.put("headPicture", headP);
                }
                // The combine explanation is shown only once, because "isShowCombineDesc" is then
                // stored as false.
                if (SPUtils.getInstance().getBoolean("isShowCombineDesc", true)) {
                    GeneralUtils.showSingleDialog(this, GeneralUtils.getString(R.string.dub_invite_combine_desc));
                    SPUtils.getInstance().put("isShowCombineDesc", false);
                }
            }
        }
    }

    /**
     * 检测是否存在草稿，询问用户是否进入草稿箱/合成草稿
     *
     * @return 草稿列表
     */
    @NonNull
    private List<DraftsBoxEntity> checkDraftBox() {
        // At most two entries are returned: the plain draft and then the combine draft. Each needs
        // a database row and a non-empty folder, and its create_time is replaced by the folder's
        // modification time.
        List<DraftsBoxEntity> res = new ArrayList<>();
        DraftsBoxEntity draftsInfo = DraftsBoxDao.getInstance(getApplicationContext()).getDraftsBoxInfo(videoId, 0);
        if (draftsInfo != null) {
            File file = new File(GlobalUtil.DRAFTS_BOX_PATH + videoId);
            if (file.exists()) {
                final String[] list = file.list();
                if (list != null && list.length > 0) {
                    draftsInfo.setCreate_time(file.lastModified());
                    res.add(draftsInfo);
                }
            }
        }
        DraftsBoxEntity combineInfo = DraftsBoxDao.getInstance(getApplicationContext()).getDraftsBoxInfo(videoId, 1);
        if (combineInfo != null) {
            File file = new File(GlobalUtil.DRAFTS_BOX_PATH + videoId + "_combine");
            if (file.exists()) {
                final String[] list = file.list();
                if (list != null && list.length > 0) {
                    combineInfo.setCreate_time(file.lastModified());
                    res.add(combineInfo);
                }
            }
        }
        return res;
    }

    /**
     * 弹出草稿箱选择弹窗
     *
     * @param entities 草稿数据
     */
    private void showDraftBoxSelectDialog(List<DraftsBoxEntity> entities) {
        // Choice 1 loads the plain draft and 2 the combine draft, both with the chosen infoId.
        // Choice 3 starts fresh with dubType 0. Any other value sends nothing.
        new DubDraftBoxSelectPopupWind(this, entities, (select, infoId) -> {
            switch (select) {
                case 1:
                    isLoadCombine = 1;
                    isDrafts = true;
                    this.infoId = infoId;
                    sendDubReadyRequest();
                    break;
                case 2:
                    isDrafts = true;
                    isLoadCombine = 2;
                    this.infoId = infoId;
                    sendDubReadyRequest();
                    break;
                case 3:
                    isLoadCombine = 0;
                    this.dubType = 0;
                    sendDubReadyRequest();
                    break;
            }
        }).show(ctrLsv);
    }

    /**
     * 自定义字幕相关
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewDiySubTitleEvent(NewDiySubTitleEvent event) {
        showDiySubTitlePopup();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateDubBgmState(UpdateDubBgmState event) {
        // The flag decides whether dealWithDir keeps the change_bgm files when the working folder
        // is rebuilt.
        isDiyBgm = event.isDiyBgm();
    }

    /**
     * 显示自定义字幕变更弹窗
     */
    private void showDiySubTitlePopup() {
        DubSubTitleSelectPopupWind subTitleSelectPopupWind = new DubSubTitleSelectPopupWind(this, videoId, videoName);
        subTitleSelectPopupWind.setClickListener(new OnBtnClickListener() {
            @Override
            public void onClick(String content) {
                // An empty choice starts the integral check, whose reply opens custom subtitle
                // editing. The videoId value returns to the default subtitles, and any other id
                // switches to that set unless it is already in use.
                if (TextUtils.isEmpty(content)) {
                    sendIntegralRequest();
                } else if (content.equals(videoId)) {
                    if (isDiy) {
                        infoId = "";
                        isDiy = false;
                        isDrafts = false;
                        changeSubTitle();
                    } else {
                        ToastUtil.showToast("当前使用的字幕已是默认字幕！");
                    }
                } else if (TextUtils.isEmpty(infoId) || !infoId.equals(content)) {
                    infoId = content;
                    isDiy = true;
                    isDrafts = false;
                    changeSubTitle();
                } else {
                    ToastUtil.showToast("不必重复选择该字幕！");
                }
            }
        });
        subTitleSelectPopupWind.show(ctrLsv);
    }

    private void changeSubTitle() {
        // The order matters: the rollback timer stops, the player is released, the list is
        // scrolled to the top, and only then are the files rebuilt and the music decoded again.
        reset();
        stop();
        ctrLsv.setSelection(0);
        dealWithDir();
    }

    /**
     * 先把视频和背景音复制到临时目录，清空配音目录后再复制回来，然后重新解码背景音
     */
    private void dealWithDir() {
        // The video, bgm.mp3 and, with isDiyBgm, the change_bgm files are parked in TEMP_PATH. The
        // working folder is wiped, dropping recordings and derived PCM, and the parked files are
        // copied back.
        File file = new File(GlobalUtil.DUB_FILE_PATH + videoId);
        File tempFiles = new File(GlobalUtil.TEMP_PATH + videoId);
        if (!tempFiles.exists()) {
            tempFiles.mkdirs();
        }
        File locVideo = new File(file.getAbsolutePath() + VIDEO);
        if (locVideo.exists()) {
            FileUtil.CopyFile(locVideo.getAbsolutePath(), tempFiles.getAbsolutePath() + VIDEO);
        }
        File locBgm = new File(file.getAbsolutePath() + "/bgm.mp3");
        if (locBgm.exists()) {
            FileUtil.CopyFile(locBgm.getAbsolutePath(), tempFiles.getAbsolutePath() + "/bgm.mp3");
        }
        File locDiyBgm = null, locDiyBgmPcm = null;
        if (isDiyBgm) {
            locDiyBgm = new File(file.getAbsolutePath() + "/change_bgm.mp3");
            if (locDiyBgm.exists()) {
                FileUtil.CopyFile(locDiyBgm.getAbsolutePath(), tempFiles.getAbsolutePath() + "/change_bgm.mp3");
            }
            locDiyBgmPcm = new File(file.getAbsolutePath() + "/change_bgm.pcm");
            if (locDiyBgmPcm.exists()) {
                FileUtil.CopyFile(locDiyBgmPcm.getAbsolutePath(), tempFiles.getAbsolutePath() + "/change_bgm.pcm");
            }
        }
        deleteDir();
        if (!tempFiles.exists()) {
            tempFiles.mkdirs();
        }
        // The copies back run without checking that the parked files exist. The temporary folder
        // is then removed.
        FileUtil.CopyFile(tempFiles.getAbsolutePath() + VIDEO, locVideo.getAbsolutePath());
        FileUtil.CopyFile(tempFiles.getAbsolutePath() + "/bgm.mp3", locBgm.getAbsolutePath());
        if (isDiyBgm) {
            FileUtil.CopyFile(tempFiles.getAbsolutePath() + "/change_bgm.mp3", locDiyBgm.getAbsolutePath());
            FileUtil.CopyFile(tempFiles.getAbsolutePath() + "/change_bgm.pcm", locDiyBgmPcm.getAbsolutePath());
        }
        FileUtil.deleteDirs(tempFiles);
        // The music is decoded again with diyTime true, so the new subtitle set is requested only
        // after the PCM base is rebuilt.
        ThreadManager.downloadPool.execute(
                new Mp3ToPcmTask(GlobalUtil.DUB_FILE_PATH + videoId + "/bgm.mp3",
                        GlobalUtil.DUB_FILE_PATH + videoId + BGM_PCM,
                        GlobalUtil.DUB_FILE_PATH + videoId + BGM_PCM_COPY, true));
    }

    /**
     * 显示加载动画
     */
    private void showLoadingAnimation() {
        Animation loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.video_loading);
        // A linear interpolator keeps the loading animation at a constant speed.
        loadingAnimation.setInterpolator(new LinearInterpolator());
        ivLoadingAnimation.setVisibility(View.VISIBLE);
        ivLoadingAnimation.startAnimation(loadingAnimation);
    }

    private void clearLoadingAnimation() {
        if (ivLoadingAnimation != null) {
            ivLoadingAnimation.clearAnimation();
            ivLoadingAnimation.setVisibility(View.GONE);
        }
    }

    private void setReportResult(String result) {
        LogUtil.e("reportResult:" + result);
        JsonStore store = new JsonStore(result);
        // A successful report shows thanks, then opens the exit dialog.
        if (JsonStore.code0000.equals(store.getRtCode())) {
            ToastUtil.show(this, "已成功接收您的反馈，感谢您的支持!");
            showExitDialog();
        } else {
            ToastUtil.show(this, "反馈内容提交失败，请稍候重试~");
        }
    }

    /**
     * 提交字幕反馈
     *
     * @param feedbackContent 反馈内容
     * @param subTitleId      字幕id
     */
    private void sendReportContent(String feedbackContent, String subTitleId) {
        try {
            // The loading dialog is closed here only if building or sending the request throws.
            // Otherwise the SUB_TITLE_REPORT reply closes it.
            showLoadingMoreDialog("反馈内容提交中...", false);

            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPojo("subTitleId", subTitleId);
            store.putPojo("errorDesc", feedbackContent);
            HttpUtil.sendPostEncode(store.toJson(), "https://api.dubapp.example/api/app/v1/vshowRim/subTitleReport", handler, SUB_TITLE_REPORT, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            cancelLoadingMoreDialog2(false);
        }
    }

    /**
     * 发送获取自定义字幕请求
     * @param byVideoId 是否根据videoId获取，否则根据infoId获取
     */
    private void sendDiyDubRequest(boolean byVideoId) {
        // The reply arrives under SELECT_SUB_TITLES and is handled by setDiySubTitleList.
        showLoadingMoreDialog("加载自定义字幕数据...", true);
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserToken());
            if (byVideoId)
                store.putPojo(VIDEO_ID, videoId);
            else
                store.putPojo("infoId", this.infoId);
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(store.toJson(), "https://api.dubapp.example/api/app/v1/vshowRim/selectSubTitlesByInfoId", handler, SELECT_SUB_TITLES, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            cancelLoadingMoreDialog2(false);
        }
    }

    /**
     * 进入自定义字幕编辑页面
     */
    private void toEdtSubTitle(String info) {
        // This handles the integral reply. On "0000" the user confirms through a dialog whose
        // message is rtNote, and editing opens with the current lines, videoId and the downloaded
        // video path.
        cancelLoadingMoreDialog2(false);
        JsonStore store = new JsonStore(info);
        if ("0000".equals(store.getRtCode())) {
            String data = store.getRtNote() == null ? "" : store.getRtNote();
            GeneralUtils.showToastDialog(this, "当前配音正在进行中，确定放弃当前配音进入自定义字幕编辑？", data, "取消", "进入", (dialog, which) -> {
                dialog.dismiss();
                CustomSubTitleActivity.start(this, subList, videoId, videoUrl);
            });
        } else if (JsonStore.code0003.equals(store.getRtCode())) {
            ToastUtil.showLongToast("登录已过期，请重新登录!");
            new LoginPopupWindow(this).show(ctrLsv);
        } else {
            ToastUtil.show(this, store.getRtNote());
        }
    }

    private void setDiySubTitleList(String info) {
        // The new lines replace the contents of subList in place, so an adapter sharing that list
        // sees them. Playback restarts from the downloaded video through startDub.
        JsonStore store = new JsonStore(info);
        if ("0000".equals(store.getRtCode())) {
            List list = store.getOutList();
            if (list == null || list.isEmpty()) {
                ToastUtil.showToast("字幕列表加载失败，配音异常~");
                cancelLoadingMoreDialog2(false);
                finish();
                return;
            }
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<List<DubEntity>>() {
            }.getType();
            List<DubEntity> subTitles = gson.fromJson(gson.toJson(list), type);
            if (subTitles == null)
                return;
            if (subList == null)
                subList = new ArrayList<>();
            subList.clear();
            subList.addAll(subTitles);
            isLoadCombine = 0;
            // videoUrl is set by the video download callback. If that file is gone, only the
            // loading dialog is closed.
            if (new File(videoUrl).exists()) {
                handler.post(() -> {
                    if (!isExit)
                        startDub(videoUrl);
                });
            } else {
                cancelLoadingMoreDialog2(false);
            }
        } else if (JsonStore.code0003.equals(store.getRtCode())) {
            ToastUtil.showLongToast("登录已过期，请重新登录!");
            finish();
        } else {
            ToastUtil.show(this, "自定义字幕没找到，请稍候重试~");
            finish();
        }
    }

    /**
     * 翻译服务
     */
    private void sendTranslateRequest(String word) {
        // The reply arrives under WORD_TRANSLATE and is shown by setTranslateResult.
        showLoadingMoreDialog("翻译中，稍等...", true);
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPojo("word", word);
            HttpUtil.sendPostEncode(store.toJson(), "https://api.dubapp.example/api/app/v1/vshowRim/wordTranslate", handler, WORD_TRANSLATE, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            cancelLoadingMoreDialog2(false);
        }
    }

    /**
     * 显示翻译结果
     *
     * @param content 翻译数据
     */
    private void setTranslateResult(String content) {
        cancelLoadingMoreDialog2(false);
        JsonStore store = new JsonStore(content);
        if ("0000".equals(store.getRtCode())) {
            // Closing the result resumes the video, and playing a pronunciation pauses it, so the
            // two sounds never overlap.
            TranslateResultPopupWind popupWind = new TranslateResultPopupWind(this, store, new TranslateResultPopupWind.OnCallBack() {
                @Override
                public void onDismiss() {
                    findViewById(R.id.v_p).setVisibility(View.GONE);
                    if (dub != null && !dub.isPlay())
                        start();
                }

                @Override
                public void onPlayStart() {
                    if (dub != null) {
                        if (dub.isPlay())
                            pause();
                    }
                }
            });
            popupWind.show(ctrLsv);
            findViewById(R.id.v_p).setVisibility(View.VISIBLE);
        } else {
            ToastUtil.showToast(store.getRtNote());
        }
    }

    /**
     * 配音前初始化字幕列表数据
     */
    private void setVideoAndSubtitleData(String json) {
        JsonStore store = new JsonStore(json);
        if ("0000".equals(store.getRtCode())) {
            String tempSponsor = store.getPojoValue("sponsorId") == null ? "" : store.getPojoValue("sponsorId").toString();
            // A reply whose sponsor differs from the launch sponsor is rejected, except for
            // dubType 8, whose request identified the sponsor alone.
            if (!TextUtils.isEmpty(this.sponsorId) && !tempSponsor.equals(this.sponsorId) && dubType != 8) {
                ToastUtil.showToast("合配信息有误，请稍候重试~");
                cancelLoadingMoreDialog2(false);
                finish();
                return;
            }
            // Both download flags are cleared so the gate waits for the downloads started below.
            videoIsFinish = false;
            bgmIsFinish = false;
            videoName = store.getPojoValue("videoName") == null ? "" : store.getPojoValue("videoName").toString();
            coverPath = store.getPojoValue("coverPath") == null ? "" : store.getPojoValue("coverPath").toString();
            videoId = store.getPojoValue("videoId") == null ? "" : store.getPojoValue("videoId").toString();
            ruleId = store.getPojoValue("ruleId") == null ? "" : store.getPojoValue("ruleId").toString();
            languageId = (int) store.getPojoConverted("languageId", 0);
            final int level = store.getPojoValue("userLevel") == null ? -1 : (int) store.getPojoValue("userLevel");
            SettingUtil.saveLevel(level, this);
            showDiyTitleView();
            // Join types 3, 4 and 8 use the sponsor's music path, and every other type uses the
            // video's own background music path.
            if (dubType == 3 || dubType == 4 || dubType == 8) {
                bgmPath = store.getPojoValue("sponsorBgmMusicPath") == null ? "" : store.getPojoValue("sponsorBgmMusicPath").toString();
            } else {
                bgmPath = store.getPojoValue("bgMusicPath") == null ? "" : store.getPojoValue("bgMusicPath").toString();
            }
            videoPath = store.getPojoValue("videoPath") == null ? "" : store.getPojoValue("videoPath").toString();
            tvVideoName.setText(videoName);
            File file = new File(GlobalUtil.DUB_FILE_PATH + videoId);
            if (!file.exists()) {//判断文件夹本地路径是否存在，不存在则创建
                file.mkdirs();
            }
            // Old downloads are deleted so the new files are written from scratch.
            File locVideo = new File(file.getAbsolutePath() + VIDEO);
            if (locVideo.exists()) {
                locVideo.delete();
            }
            File locBgm = new File(file.getAbsolutePath() + "/bgm.mp3");
            if (locBgm.exists()) {
                locBgm.delete();
            }
            HttpUtil.downLoadFile("https://media.dubapp.example" + videoPath, locVideo.getAbsolutePath(), new MyFileCallBack() {
                @Override
                public void onBefore(Request request, int id) {
                    llVideoProgress.setVisibility(View.VISIBLE);
                }

                @Override
                public void inProgress(float progress, long total, long id, int forceRefresh) {
                    // Progress is skipped while id is 0. The badge margin is the track width minus
                    // twice the badge width, times total divided by id. A 600 px track, a 60 px
                    // badge and a ratio of 0.5 give a 240 px margin.
                    if (id != 0 && handler != null) {
                        handler.post(() -> {
                            tvVideoPercent.setText(String.valueOf((int) (progress * 100)));
                            double width = (llVideoProgress.getWidth() - llVideoDownload.getWidth() * 2) * ((double) total / id);
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llVideoDownload.getLayoutParams();
                            layoutParams.setMargins((int) width, 0, 0, 0);
                            llVideoDownload.setLayoutParams(layoutParams);
                        });
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.e("failure=" + e.getMessage());
                    ToastUtil.show(DubActivity.this, "视频下载失败，请重试~");
                    finish();
                }

                @Override
                public void onCancel(Call call, int id) {
                    if (dialog != null)
                        dialog.dismiss();
                }

                @Override
                public void onResponse(File response, int id) {
                    // The video flag is set, the local path is kept for later restarts and the
                    // gate is checked with that path.
                    videoIsFinish = true;
                    videoUrl = response.getAbsolutePath();
                    dataAlreadyHandleFinish(videoUrl);
                }
            }, getTag());
            HttpUtil.downLoadFile("https://media.dubapp.example" + bgmPath, locBgm.getAbsolutePath(), new MyFileCallBack() {
                @Override
                public void onBefore(Request request, int id) {
                    llBgmProgress.setVisibility(View.VISIBLE);
                }

                @Override
                public void inProgress(float progress, long total, long id, int forceRefresh) {
                    if (id != 0 && handler != null) {
                        handler.post(() -> {
                            tvAudioPercent.setText(String.valueOf((int) (progress * 100)));
                            double width = (llBgmProgress.getWidth() - llAudioDownload.getWidth() * 2) * ((double) total / id);
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llAudioDownload.getLayoutParams();
                            layoutParams.setMargins((int) width, 0, 0, 0);
                            llAudioDownload.setLayoutParams(layoutParams);
                        });
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.i("failure=" + e.getMessage());
                    ToastUtil.show(DubActivity.this, "音频下载失败，请重试~");
                    finish();
                }

                @Override
                public void onResponse(File response, int id) {
                    llBgmProgress.setVisibility(View.INVISIBLE);
                    try {
                        // A MediaPlayer is created only to read the duration in milliseconds into
                        // musicTime and is released at once. Null means the file cannot be played,
                        // so the screen closes.
                        MediaPlayer mediaPlayer = MediaPlayer.create(DubActivity.this, Uri.fromFile(response));
                        if (mediaPlayer == null) {
                            LogUtil.e("背景音文件error");
                            ToastUtil.show(DubActivity.this, R.string.data_load_error);
                            finish();
                            return;
                        }
                        musicTime = mediaPlayer.getDuration();
                        mediaPlayer.release();
                        // Decoding runs on the pool with diyTime false, so it ends in BgmIsFinish.
                        ThreadManager.downloadPool.execute(new Mp3ToPcmTask(response.getAbsolutePath(),
                                GlobalUtil.DUB_FILE_PATH + videoId + BGM_PCM,
                                GlobalUtil.DUB_FILE_PATH + videoId + BGM_PCM_COPY, false));
                    } catch (Exception e) {
                        ToastUtil.show(DubActivity.this, R.string.data_load_error);
                        finish();
                    }
                }
            }, getTag());
            // Subtitles are processed right away while both downloads run. Whichever of the three
            // flags is set last passes the gate.
            setSubtitleList(store.getOutList(), store.getPojoValue("rules"));
        } else if (JsonStore.code0003.equals(store.getRtCode())) {
            ToastUtil.showLongToast("登录已过期，请重新登录!");
            finish();
        } else {
            ToastUtil.show(this, "配音视频没找到，请稍候重试~");
            cancelLoadingMoreDialog2(false);
            finish();
        }
    }

    private void showDiyTitleView() {
        // The custom subtitle entry stays hidden for types 3, 4, 7 and 8 and for users at level 1
        // or below.
        if (dubType == 3 || dubType == 4 || dubType == 7 || dubType == 8 || SettingUtil.getUserInfo(MyApplication.getAppContext()).getUserLevel() <= 1) {
            return;
        }
        fl_select_sub.setVisibility(View.VISIBLE);
    }

    /**
     * 显示loading弹窗
     *
     * @param msg     msg
     * @param darkBar 是否是dark主题
     */
    private void showLoadingMoreDialog(String msg, boolean darkBar) {
        // A single non-cancelable dialog is reused. The title always updates, but the theme is
        // applied only when the dialog is not already showing.
        if (isFinishing())
            return;
        if (moreDialog2 == null) {
            moreDialog2 = new LoadingMoreDialog2(this, R.style.dialog);
            moreDialog2.setCancelable(false);
        }
        moreDialog2.setTitle(msg);
        if (!moreDialog2.isShowing()) {
            moreDialog2.setDarkTheme(darkBar);
            moreDialog2.show();
        }
    }

    /**
     * 取消等待
     */
    private void cancelLoadingMoreDialog2(boolean showAnimation) {
        // showAnimation true swaps the dialog for the inline loading animation, which the player's
        // prepared listener later clears.
        if (isFinishing()) return;
        if (moreDialog2 != null)
            moreDialog2.dismiss();
        if (showAnimation) {
            //全局加载
            showLoadingAnimation();
        }
    }

    /**
     * joinToSimple sends the token, the sponsor id if known and the time, but no video id. The
     * reply is handled like dubReady.
     */
    private void sendDubReadyRequest2() {
        showLoadingMoreDialog("加载配音数据...", true);
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserToken());
            if (!TextUtils.isEmpty(sponsorId))
                store.putPojo(DubActivity.SPONSOR_ID, sponsorId);
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(store.toJson(), "https://api.dubapp.example/api/app/v1/vshowJoin/joinToSimple", handler, DUB_READY, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            cancelLoadingMoreDialog2(false);
        }
    }

    /**
     * 发送配音准备请求
     */
    private void sendDubReadyRequest() {
        // dubReady sends videoId plus sponsorId and infoId when set. With infoId the server is
        // asked for that custom subtitle set.
        showLoadingMoreDialog("加载配音数据...", true);
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo(DubActivity.VIDEO_ID, videoId);
            if (!TextUtils.isEmpty(sponsorId))
                store.putPojo(DubActivity.SPONSOR_ID, sponsorId);
            if (!TextUtils.isEmpty(infoId))
                store.putPojo("infoId", infoId);
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(store.toJson(), "https://api.dubapp.example/api/app/v1/vshowJoin/dubReady", handler, DUB_READY, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            cancelLoadingMoreDialog2(false);
        }
    }

    private void sendIntegralRequest() {
        // The reply arrives under INTEGRAL_AMOUNT, which the handler's case 7 passes to
        // toEdtSubTitle.
        showLoadingMoreDialog("", true);
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("businessIden", "3");
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(store.toJson(), "https://api.dubapp.example/api/app/v1/integral/integralAmount", handler, INTEGRAL_AMOUNT, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            cancelLoadingMoreDialog2(false);
        }
    }
}

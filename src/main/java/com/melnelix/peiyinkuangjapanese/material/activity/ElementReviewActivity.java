/*
 * Drives a dubbing review screen: it fetches one element's details, downloads its video and
 * background audio into a per-element folder, and starts review playback once all inputs are
 * ready. The posted request result goes to handleDubInfo, which starts two downloads and parses
 * the subtitle list. The video download, the background-audio decode thread and the subtitle parse
 * each set one flag and call checkReadyToMix, which starts playback once, after all three are set.
 * The reviewer then scrolls subtitle rows that replay their time window. The preview button runs
 * MixTask, which mixes and encodes audio and muxes it with the video before opening the result
 * screen. onDestroy stops the timers and threads and deletes the element folder.
 */
package com.melnelix.peiyinkuangjapanese.material.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.bluesky.ffmpegapi.FFmpegApiUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.material.model.ReviewDetailEntity;
import com.melnelix.peiyinkuangjapanese.show.model.DubEntity;
import com.melnelix.peiyinkuangjapanese.utils.AudioManager;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DubbingPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.peiyinkuangjapanese.view.customView.CtrListView;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.DubExitDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.DubMixLoadingDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import network.ApiResponse;

import okhttp3.Call;
import okhttp3.Request;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import errorlog.ErrorInfoBuilder;
import errorlog.ErrorLogger;

import adapter.DubAdapter;

public class ElementReviewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts as the id from the launch bundle and is then replaced by the id in the server
     * response; every local file path is built from it under DUB_FILE_PATH.
     */
    private String elementId;
    private String setId;
    private String coverPath;
    private String elementTitle = "";
    /**
     * Set only in onDestroy; the countdown thread, the progress timer task and the posted
     * startPlayback all check it so they stop or skip work after destruction.
     */
    private boolean finished = false;
    private SurfaceView videoSurface;
    private ImageView backButton;//返回按钮
    private ImageView pauseButton;//暂停按钮
    private SeekBar seekBar;//视频进度条
    private TextView currentTimeText;//当前进度时间
    private TextView totalTimeText;//视频总时长
    private TextView videoNameText;
    private IMediaPlayer mediaPlayer;//视频播放器
    private DubbingPlayerUtil dubbingPlayer;
    private LoadingMoreDialog2 loadingDialog;
    private FrameLayout widgetLayout;
    private DubMixLoadingDialog mixDialog;

    private CtrListView ctrListView;
    private LinearLayout videoProgressLayout;
    private LinearLayout audioDownloadLayout;
    private TextView audioPercentText;
    private LinearLayout videoDownloadLayout;
    private TextView videoPercentText;
    private LinearLayout bgmProgressLayout;
    private Thread countdownThread;
    /**
     * Seconds left before the control overlay hides; the countdown thread lowers it once per
     * second and hides the overlay only when it reaches exactly 0.
     */
    private int countdown;
    List<DubEntity> dubEntities;//字幕内容
    private DubAdapter dubAdapter;
    /**
     * Playback window of the current subtitle row, in the units passed to the player's seekTo; the
     * progress timer jumps back to beginTime when the position leaves this window.
     */
    private int beginTime;
    private int endTime;
    /**
     * Grows by 55 on each timer tick while the video plays, matching the timer period, and is
     * reset to 0 after each jump back.
     */
    private int playPosition = 0;//距上次回跳的毫秒数
    AudioManager audioManager;
    /**
     * Length of the downloaded background audio as reported by android.media.MediaPlayer, handed
     * to the subtitle adapter.
     */
    private int bgmDuration;
    private String elementName;
    private ImageView loadingImage;
    private View footerView;
    private String videoPath;
    private String bgmPath;
    private Timer progressTimer;
    private TimerTask progressTask;
    /**
     * Result of FileUtil.pcmMute in decodeBgm; a value of -1 stops audio from being marked ready.
     */
    private long bgmMutePcmLength;
    private DubMixLoadingDialog.Builder mixDialogBuilder;
    /**
     * The three ready flags are set from different threads (download callbacks, the decode thread,
     * the request handler); checkReadyToMix reads them together under the activity lock.
     */
    private boolean audioReady = false;
    private boolean videoReady = false;
    private boolean dataReady = false;
    /**
     * Keeps playback from starting twice when more than one ready path reaches checkReadyToMix.
     */
    private boolean playbackStarted = false;
    private DubExitDialog exitDialog;
    private DubExitDialog.Builder exitDialogBuilder;
    private View lineView;
    /**
     * Read from the launch bundle, defaulting to 0, and passed unchanged into the
     * ReviewDetailEntity built for mixing.
     */
    private int dubType = 0;

    /**
     * Main-thread handler shared with HttpUtil, ctrListView and the adapter, so messages they send
     * with these what-codes arrive here; it is set to null in onDestroy.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) {
                        LogUtil.i("failure=" + msg.obj.toString());
                    }
                    dismissLoading(false);
                    ToastUtil.show(ElementReviewActivity.this, R.string.network_error);
                    break;

                // The request in requestDubData asks HttpUtil to deliver its result with what 3,
                // so msg.obj holds the response JSON.
                case 3:
                    String videoJson = msg.obj.toString();
                    handleDubInfo(videoJson);
                    break;

                // Sent by FinishReceiver when the finish broadcast arrives.
                case 10:
                    finish();
                default:
                    break;
            }
        }

    };
    private FinishReceiver finishReceiver;

    /**
     * Intent data must be read before requestDubData because the request sends elementId, and
     * views must be bound first because handleDubInfo writes to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar(false);
        setContentView(R.layout.activity_dub_element);
        MyApplication.getInstance().addActivity(this);
        readIntentData();
        bindViews();
        requestDubData();
        registerFinishReceiver();
    }

    private void registerFinishReceiver() {
        finishReceiver = new FinishReceiver();
        IntentFilter filter = new IntentFilter(FinishReceiver.ACTION_FINISH);
        registerReceiver(finishReceiver, filter);
    }

    /**
     * Expects the bundle stored under "data" by newIntent; a missing bundle makes the first
     * getString throw.
     */
    private void readIntentData() {
        Bundle bundle = getIntent().getBundleExtra("data");
        elementId = bundle.getString("elementId");
        setId = bundle.getString("setId");
        dubType = bundle.getInt("dubType", 0);
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Lets any sender of ACTION_FINISH close this screen; it routes the request through the
     * handler, so finish runs on the main thread.
     */
    class FinishReceiver extends BroadcastReceiver {
        public static final String ACTION_FINISH = "com.melnelix.peiyinkuangjapanese.finish";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_FINISH.equals(intent.getAction())) {
                handler.obtainMessage(10).sendToTarget();
            }
        }
    }

    /**
     * Builds the dialog once and reuses it on later back presses; every choice dismisses it.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            ArrayList<String> listData = new ArrayList<>();
            listData.add("继续配音审校");
            listData.add("直接返回");
            exitDialogBuilder = new DubExitDialog.Builder(ElementReviewActivity.this);
            exitDialogBuilder.setTitle("你还没有完成配音审校，你是否？");
            exitDialogBuilder.setListData(listData);
            exitDialog = exitDialogBuilder.create();
            exitDialogBuilder.setListListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    exitDialog.dismiss();
                    // Only the second list entry leaves the screen; the first just closes the
                    // dialog and keeps reviewing.
                    if (position == 1) {
                        finish();
                    }
                }
            });

        }
        exitDialog.show();
    }

    /**
     * Wraps the caller's bundle under the "data" key, which is the key readIntentData looks up.
     */
    public static Intent newIntent(Context context, Bundle data) {
        Intent intent = new Intent(context, ElementReviewActivity.class);
        intent.putExtra("data", data);
        return intent;
    }

    /**
     * Pauses the review video whenever the screen leaves the foreground; it is not resumed
     * automatically.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pausePlayback();
    }

    /**
     * Passing true also starts the spinning image, which stays until the player reports it is
     * prepared.
     */
    private void dismissLoading(boolean startAnim) {
        if (loadingDialog != null) loadingDialog.dismiss();
        if (startAnim) startLoadingAnimation();
    }


    /**
     * Called from the decode thread after the muted PCM copy is written; the path passed is the
     * fixed video location inside the element folder.
     */
    public void markAudioReady() {
        audioReady = true;
        checkReadyToMix(GlobalUtil.DUB_FILE_PATH + elementId + "/video.mp4");
    }

    /**
     * Synchronized because its callers run on different threads; only the first call that sees all
     * three flags set and playbackStarted false proceeds.
     */
    private synchronized void checkReadyToMix(String videoPath) {
        if (audioReady && videoReady && dataReady && !playbackStarted) {
            // Set before any other work so a second caller arriving at the same moment is turned
            // away by the check above.
            playbackStarted = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lineView.setVisibility(View.GONE);
                    seekBar.setVisibility(View.VISIBLE);
                }
            });

            // If the video file is missing at this point nothing is started and, with
            // playbackStarted already true, later calls do nothing either.
            File file = new File(videoPath);
            if (file.exists()) {
                // The handler is null only after onDestroy, so a replacement bound to the main
                // looper is made for the post below.
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {

                            switch (msg.what) {
                                case 0:
                                    if (msg.obj != null) {
                                        LogUtil.i("failure=" + msg.obj.toString());
                                    }
                                    ToastUtil.show(ElementReviewActivity.this, R.string.network_error);
                                    break;
                                default:
                                    break;
                            }
                        }

                    };
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the posted task because the activity may be
                        // destroyed between posting and running.
                        if (!finished) startPlayback(videoPath);
                    }
                });
            }
        }
    }

    /**
     * Runs on the main thread; an empty or missing subtitle list shows an error and leaves the
     * player uncreated.
     */
    private void startPlayback(String videoPath) {
        if (dubEntities == null || dubEntities.size() == 0) {
            LogUtil.e("字幕列表空");
            ToastUtil.show(this, R.string.data_load_error);
            return;
        }
        videoProgressLayout.setVisibility(View.INVISIBLE);
        // The player must exist before initDubList, because the adapter is given dubbingPlayer and
        // mediaPlayer is read below.
        createPlayer(videoPath);
        dismissLoading(true);
        initDubList();
        setPlayRange(dubEntities.get(0).getBeginTime(), dubEntities.get(0).getEndTime());
        if (mediaPlayer != null) {
            // Sets the seek bar range from the player's current duration; updateProgress sets it
            // again on each refresh.
            seekBar.setMax((int) mediaPlayer.getDuration());
        }
        setListener();
        startCountdown();
    }


    /**
     * The prepare callback is registered before create, so the loading spinner is hidden when the
     * player finishes preparing.
     */
    private void createPlayer(String videoPath) {
        dubbingPlayer = new DubbingPlayerUtil();
        dubbingPlayer.setOnMediaPrepareFinishListener(new DubbingPlayerUtil.OnMediaPrepareFinish() {
            @Override
            public void mediaPrepareFinish() {
                hideLoadingAnimation();
            }
        });
        dubbingPlayer.create(videoPath, videoSurface);
        mediaPlayer = dubbingPlayer.getMediaPlayer();
    }

    /**
     * Loads the looping animation resource with a linear interpolator so the image spins at an
     * even speed.
     */
    private void startLoadingAnimation() {
        Animation loadingAnim = AnimationUtils.loadAnimation(this, R.anim.video_loading);
        LinearInterpolator lir = new LinearInterpolator();
        loadingAnim.setInterpolator(lir);
        loadingImage.setVisibility(View.VISIBLE);
        loadingImage.startAnimation(loadingAnim);
    }

    private void hideLoadingAnimation() {
        if (loadingImage != null) {
            loadingImage.clearAnimation();
            loadingImage.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses one non-cancelable dialog; the title is updated on every call, but the theme only
     * when the dialog is not already showing.
     */
    private void showLoading(String hint, boolean darkTheme) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(this, R.style.dialog);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setTitle(hint);
        if (!loadingDialog.isShowing()) {
            loadingDialog.setDarkTheme(darkTheme);
            loadingDialog.show();
        }
    }

    /**
     * Shows the loading dialog and posts the request; any exception while building the parameters
     * only dismisses the dialog and the screen stays empty.
     */
    private void requestDubData() {
        showLoading("加载配音数据...", true);
        try {
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserInfo(this).getUserToken());
            response.put("elementId", elementId);
            response.put("currentTime", GlobalUtil.getCurrentTime());
            // The reply is decoded by HttpUtil and sent to handler with what 3, which leads to
            // handleDubInfo.
            HttpUtil.sendPostEncodeAndResultDecode(response.buildParams(), "https://api.app.example/api/app/v1/element/selectElementInfo", handler, 3, getRequestTag());
        } catch (Exception ex) {
            ex.printStackTrace();
            dismissLoading(false);
        }
    }

    /**
     * Runs on the main thread from handler case 3, so the view updates here are allowed.
     */
    private void handleDubInfo(String videoJson) {
        LogUtil.e("配音视频信息(审校):" + videoJson);
        ApiResponse response = new ApiResponse(videoJson);
        String errorCode = response.getCode();
        // Any response code other than "0000" shows a toast and closes the screen.
        if ("0000".equals(errorCode)) {
            // Clears the video and audio flags and playbackStarted so a new response starts a
            // fresh readiness round; dataReady is not cleared here.
            videoReady = false;
            audioReady = false;
            playbackStarted = false;
            // Each field falls back to an empty string when the key is absent; elementTitle
            // receives the same value as elementName.
            elementName = response.get("elementName") == null ? "" : response.get("elementName").toString();
            coverPath = response.get("coverPath") == null ? "" : response.get("coverPath").toString();
            elementId = response.get("elementId") == null ? "" : response.get("elementId").toString();
            elementTitle = (String) (response.get("elementName") == null ? "" : response.get("elementName").toString());
            bgmPath = (String) (response.get("bgmPath") == null ? "" : response.get("bgmPath").toString());
            videoPath = (String) (response.get("videoPath") == null ? "" : response.get("videoPath").toString());
            videoNameText.setText(elementName);

            // 下载视频和背景音
            File dubFile = new File(GlobalUtil.DUB_FILE_PATH + elementId);
            // The folder name comes from the response's elementId, which may differ from the one
            // in the launch bundle.
            if (!dubFile.exists()) {
                dubFile.mkdirs();
            }
            File videoFile = new File(dubFile.getAbsolutePath() + "/video.mp4");
            // Any earlier video.mp4 and bgm.mp3 are removed first so each download writes a fresh
            // file.
            if (videoFile.exists()) {
                videoFile.delete();
            }
            File bgmFile = new File(dubFile.getAbsolutePath() + "/bgm.mp3");
            if (bgmFile.exists()) {
                bgmFile.delete();
            }

            // The server path is appended to a fixed media host; an empty videoPath requests the
            // host root.
            HttpUtil.downLoadFile("https://media.app.example" + videoPath,
                    videoFile.getAbsolutePath(),
                    new MyFileCallBack() {
                        private void updateDownloadProgress(float progress, long current, long total) {
                            videoPercentText.setText(String.valueOf((int) (progress * 100)));
                            // Moves the percent label along the track in proportion to the bytes
                            // received. For example, with 50 of 200 bytes, a 1000 px track and a
                            // 100 px label, the margin is 0.25 × (1000 − 200) = 200 px.
                            double offset = (double) current / total * (videoProgressLayout.getWidth() - videoDownloadLayout.getWidth() * 2);
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoDownloadLayout.getLayoutParams();
                            layoutParams.setMargins((int) offset, 0, 0, 0);
                            videoDownloadLayout.setLayoutParams(layoutParams);
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            videoProgressLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void inProgress(final float progress, final long current, final long total, int id) {
                            // Skips updates when the total is unknown (zero, which would divide by
                            // zero above) or after onDestroy has cleared the handler.
                            if (total == 0 || handler == null) {
                                return;
                            }
                            handler.post(() -> updateDownloadProgress(progress, current, total));
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtil.i("failure=" + e.getMessage());
                            ToastUtil.show(ElementReviewActivity.this, "视频下载失败，请重试~");
                            finish();
                        }

                        @Override
                        public void onResponse(File response, int id) {
                            // Marks the video ready and passes the downloaded file's path rather
                            // than the fixed path used by the other two callers.
                            videoReady = true;
                            checkReadyToMix(response.getAbsolutePath());
                        }

                        @Override
                        public void onCancel(Call call, int id) {
                            exitDialog.dismiss();
                        }
                    }, getRequestTag());

            // The background-audio download mirrors the video one but moves its own label; its
            // completion only starts decoding, and audio readiness comes later from decodeBgm.
            HttpUtil.downLoadFile("https://media.app.example" + bgmPath,
                    bgmFile.getAbsolutePath(),
                    new MyFileCallBack() {
                        private void updateDownloadProgress(float progress, long current, long total) {
                            audioPercentText.setText(String.valueOf((int) (progress * 100)));
                            double n = (double) current / total * (bgmProgressLayout.getWidth() - audioDownloadLayout.getWidth() * 2);
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) audioDownloadLayout.getLayoutParams();
                            layoutParams.setMargins((int) n, 0, 0, 0);
                            audioDownloadLayout.setLayoutParams(layoutParams);
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            bgmProgressLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void inProgress(final float progress, final long current, final long total, int id) {
                            if (total == 0 || handler == null) {
                                return;
                            }
                            handler.post(() -> updateDownloadProgress(progress, current, total));
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtil.i("failure=" + e.getMessage());
                            ToastUtil.show(ElementReviewActivity.this, "音频下载失败，请重试~");
                            finish();
                        }

                        @Override
                        public void onResponse(final File bgmFile, int id) {
                            bgmProgressLayout.setVisibility(View.INVISIBLE);
                            // MediaPlayer.create returns null when the file cannot be opened; that
                            // case closes the screen instead of decoding.
                            MediaPlayer ringtoneMediaPlayer = MediaPlayer.create(ElementReviewActivity.this, Uri.fromFile(bgmFile));
                            if (ringtoneMediaPlayer != null) {
                                // Only the duration is needed, so the temporary player is released
                                // at once.
                                bgmDuration = ringtoneMediaPlayer.getDuration();
                                ringtoneMediaPlayer.release();
                                // Decoding runs on its own thread so the conversion stays off the
                                // main thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        decodeBgm(bgmFile.getAbsolutePath(),
                                                GlobalUtil.DUB_FILE_PATH + elementId + "/bgm.pcm",
                                                GlobalUtil.DUB_FILE_PATH + elementId + "/bgm.pcm_copy");
                                    }
                                }).start();
                            } else {
                                LogUtil.e("背景音文件error");
                                ToastUtil.show(ElementReviewActivity.this, R.string.data_load_error);
                                finish();
                            }
                        }
                    }, getRequestTag());
            // Parses the subtitles right after starting both downloads, so dataReady is usually
            // set before either download finishes.
            parseSubtitles(response.getList(), response.get("rules"));
        } else {
            ToastUtil.show(this, "配音视频没找到，请稍候重试~");
            dismissLoading(false);
            finish();
        }

    }

    /**
     * Runs on the worker thread started after the audio download. It converts the MP3 to PCM,
     * writes a muted copy, then copies that to bgm_mute.pcm.
     */
    private void decodeBgm(String inputFilePath, String bgmPcmFilePath, String bgmMutePcmFilePath) {
        String bgmCmd = inputFilePath;
        String pcmFile = bgmPcmFilePath;
        String bgmCmdResult = FFmpegApiUtil.Mp3ToPcmFromJNI(bgmCmd, pcmFile);
        Log.i("bgmDecode", "bgmDecode:" + bgmCmd);
        // The native call reports success only through the exact string "Mp3toPcm Done"; any other
        // result, including null, logs an error report and closes the screen.
        if (!"Mp3toPcm Done".equals(bgmCmdResult)) {
            ErrorLogger.log("Mp3toPcm失败 errmsg:" + (bgmCmdResult == null ? "null" : bgmCmdResult));
            GlobalUtil.sendErrorFailure(getApplicationContext(), ErrorInfoBuilder.build(elementName, elementId, bgmCmdResult),
                    "android音频解码失败(Mp3->PCM)", true);
            ToastUtil.show(ElementReviewActivity.this, "视频下载失败，请重试~");
            dismissLoading(false);
            finish();
        } else {
            // Writes the muted copy to bgm.pcm_copy and returns its length; MixTask later reads
            // that same file.
            bgmMutePcmLength = FileUtil.pcmMute(pcmFile, bgmMutePcmFilePath);
            LogUtil.e("bgmPcmFileLen:" + bgmMutePcmLength);
            String bgmMuteFile = GlobalUtil.DUB_FILE_PATH + elementId + "/bgm_mute.pcm";
            FileUtil.checkFile(bgmMuteFile);
            int isCopyed = FileUtil.CopyFile(bgmMutePcmFilePath, bgmMuteFile);
            // If either the mute step or the copy returns -1, audio is never marked ready, so
            // playback does not start from this path.
            if (bgmMutePcmLength != -1 && isCopyed != -1) markAudioReady();
        }

    }

    /**
     * Raw list items from the response become DubEntity objects; a null or empty list ends the
     * screen before dataReady is set.
     */
    private void parseSubtitles(List dialoguesMaps, Object ruleList) {
        if (dialoguesMaps == null || dialoguesMaps.isEmpty()) {
            ToastUtil.showToast("字幕列表加载失败，配音异常~");
            dismissLoading(false);
            finish();
            return;
        }
        // Serializing the raw maps back to JSON and reading them with a TypeToken turns untyped
        // maps into a typed List<DubEntity>.
        Gson gson = new Gson();
        String jsonStr = gson.toJson(dialoguesMaps);
        dubEntities = gson.fromJson(jsonStr, new TypeToken<List<DubEntity>>() {
        }.getType());
        // Sets dataReady and may start playback right away if both downloads have already
        // finished.
        markDataReady();
    }

    private void markDataReady() {
        dataReady = true;
        checkReadyToMix(GlobalUtil.DUB_FILE_PATH + elementId + "/video.mp4");
    }

    /**
     * Only records the window; callers seek the player to beginTime themselves, and the progress
     * timer enforces endTime.
     */
    private void setPlayRange(int beginTime, int endTime) {
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    /**
     * Builds the subtitle list once playback is set up; the adapter shares the player, the
     * recorder, the background-audio values and the handler with this activity.
     */
    private void initDubList() {
        audioManager = AudioManager.getInstance();
        dubAdapter = new DubAdapter(this, dubEntities, elementId, dubbingPlayer, audioManager, bgmDuration, bgmMutePcmLength, handler, ctrListView);
        footerView = View.inflate(this, R.layout.item_mix_button, null);
        TextView commitBtn = footerView.findViewById(R.id.tv_commit);
        commitBtn.setText("预览配音");
        commitBtn.setOnClickListener(this);
        // Adds the footer with the preview button before setAdapter; the footer's click goes to
        // this activity's onClick under R.id.tv_commit.
        ctrListView.addFooterView(footerView);
        ctrListView.setAdapter(dubAdapter);
        ctrListView.setVisibility(View.VISIBLE);
        // Keeps ctrListView's record state in step with the adapter, and the list passes that
        // state back to onActionMove and onActionUp.
        dubAdapter.setRecordListener(new DubAdapter.RecordListener() {
            @Override
            public void onRecordEnabled() {
                if (ctrListView != null) ctrListView.setRecord(true);
            }

            @Override
            public void onRecordDisabled() {
                if (ctrListView != null) ctrListView.setRecord(false);
            }
        });
    }

    /**
     * Binds the views only; the back and pause listeners are attached later in setListener, after
     * playback starts.
     */
    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);//返回按钮
        pauseButton = (ImageView) findViewById(R.id.iv_pause);//暂停按钮
        seekBar = (SeekBar) findViewById(R.id.sb);// 视频进度条
        videoSurface = (SurfaceView) findViewById(R.id.sv);// 视频播放控件
        videoNameText = (TextView) findViewById(R.id.tv_video_name);
        currentTimeText = (TextView) findViewById(R.id.tv_current_time);//当前进度时间
        totalTimeText = (TextView) findViewById(R.id.tv_total_time);//视频总时长
        ctrListView = (CtrListView) findViewById(R.id.ctrLsv);
        // Gives the list the same handler so its messages use the codes handled above.
        ctrListView.setHandler(handler);
        bgmProgressLayout = (LinearLayout) findViewById(R.id.ll_bgm_progress);
        videoProgressLayout = (LinearLayout) findViewById(R.id.ll_video_progress);
        audioDownloadLayout = (LinearLayout) findViewById(R.id.ll_audio_download);
        audioPercentText = (TextView) findViewById(R.id.tv_audio_percent);
        videoDownloadLayout = (LinearLayout) findViewById(R.id.ll_video_download);
        videoPercentText = (TextView) findViewById(R.id.tv_video_percent);
        widgetLayout = (FrameLayout) findViewById(R.id.fl_widget);
        lineView = findViewById(R.id.v_line);
        loadingImage = (ImageView) findViewById(R.id.iv_loading_animation);
        findViewById(R.id.tv_hint).setVisibility(View.GONE);
    }

    /**
     * Resets the count to 3 on each call but starts the thread only once; a later call just lets
     * the running thread reach 0 again three seconds later.
     */
    private void startCountdown() {
        countdown = 3;
        if (countdownThread == null) {
            countdownThread = new Thread() {
                @Override
                public void run() {
                    while (!finished) {
                        try {
                            Thread.sleep(1000);
                            // After reaching 0 the count keeps falling below zero, so the overlay
                            // is hidden only once per reset.
                            countdown--;
                            if (countdown == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        widgetLayout.setVisibility(View.GONE);
                                    }
                                });
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            countdownThread.start();
        }
    }

    /**
     * Does nothing until the player exists; it also switches the button icon to the play image.
     */
    private void pausePlayback() {
        if (dubbingPlayer != null) {
            if (dubbingPlayer.getMediaPlayer() != null) {
                dubbingPlayer.pause();
                pauseButton.setImageResource(R.mipmap.play_btn);
            }
        }
    }

    private void resumePlayback() {
        if (dubbingPlayer != null) {
            if (dubbingPlayer.getMediaPlayer() != null) {
                dubbingPlayer.start();
                pauseButton.setImageResource(R.mipmap.pause_btn);
                LogUtil.e("开始播放");
            }
        }
    }

    /**
     * Called from onDestroy; it stops the player but does not clear dubbingPlayer.
     */
    private void stopPlayback() {
        if (dubbingPlayer != null) {
            if (dubbingPlayer.getMediaPlayer() != null) {
                dubbingPlayer.stop();
            }
        }
    }

    /**
     * Refreshes the seek bar and both time labels from the player; it runs on the main thread,
     * directly or posted from the timer.
     */
    private void updateProgress() {
        if (mediaPlayer != null) {
            seekBar.setProgress((int) mediaPlayer.getCurrentPosition());
            seekBar.setMax((int) mediaPlayer.getDuration());
            totalTimeText.setText(DateUtil.secondsformatTime(mediaPlayer.getDuration()));
            currentTimeText.setText(DateUtil.secondsformatTime(mediaPlayer.getCurrentPosition()));
        }
    }

    /**
     * 开始合成
     */
    private void startMix() {
        // The entity points at the element folder as its working directory and at result_video.mp4
        // inside it as the output.
        ReviewDetailEntity reviewDetailEntity = new ReviewDetailEntity(elementId, elementName, coverPath, videoPath, GlobalUtil.DUB_FILE_PATH + elementId, dubType, GlobalUtil.DUB_FILE_PATH + elementId + "/result_video.mp4");
        new MixTask(reviewDetailEntity).execute(reviewDetailEntity.getFoldersPath());
    }

    /**
     * Background pipeline that mixes the two PCM files, encodes the mix to AAC, and muxes it with
     * video.mp4. It returns "AVmix Done" on success or a failure key that onPostExecute switches
     * on.
     */
    class MixTask extends AsyncTask<String, Integer, String> {
        private ReviewDetailEntity entity;

        MixTask(ReviewDetailEntity entity) {
            super();
            this.entity = entity;
        }

        @Override
        protected String doInBackground(String... params) {
            String folderPath = params[0];
            String bgmFile = folderPath + "/bgm.pcm";
            Random random = new Random();
            // The progress values are random numbers in fixed bands (0–4, 13–20, 31–45, 51–65,
            // 75–89, then 100), not measured work, so the dialog only shows rough stages.
            publishProgress(random.nextInt(5));
            publishProgress(random.nextInt(8) + 13);

            String bgmCopy = folderPath + "/bgm.pcm_copy";
            publishProgress(random.nextInt(15) + 31);

            String pcmMix = folderPath + "/dub.pcm_mix";
            // ensureFile creates an empty output file when needed and returns false only on an
            // IOException, which becomes "fail".
            boolean isFileExist = ensureFile(pcmMix);
            if (!isFileExist) return "fail";

            // Mixes bgm.pcm with bgm.pcm_copy, the muted copy written in decodeBgm, into
            // dub.pcm_mix; success is the exact string "pcm_mix Done".
            String pcmMixResult = FFmpegApiUtil.pcmixFromJNI(bgmFile, bgmCopy, pcmMix, 0);
            publishProgress(random.nextInt(15) + 51);
            if (!"pcm_mix Done".equals(pcmMixResult)) {
                return "pcm_mix_fail";
            }

            String pcmToACC = folderPath + "/bgm.aac";
            isFileExist = ensureFile(pcmToACC);
            if (!isFileExist) return "fail";
            // Encodes the mixed PCM to bgm.aac; the native call must return "PcmToAAC Done".
            String pcmToAccResult = FFmpegApiUtil.PcmToAACFromJNI(pcmMix, pcmToACC);
            publishProgress(random.nextInt(15) + 75);
            if (!"PcmToAAC Done".equals(pcmToAccResult)) {
                return "PcmToAAC_fail";
            }

            String avMixVideo = entity.getResultVideoPath();
            isFileExist = ensureFile(pcmMix);
            if (!isFileExist) return "fail";

            // Muxes the downloaded video with the AAC track into the entity's result path.
            String avMixResult = FFmpegApiUtil.AVmixFromJNI(folderPath + "/" + "video.mp4", pcmToACC, avMixVideo);
            publishProgress(100);
            if (!"AVmix Done".equals(avMixResult)) {
                return "AVmix_fail";
            }
            return "AVmix Done";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread with the latest published value and shows it as a percent
            // string.
            mixDialogBuilder.setProgress(values[0] + "%");
        }

        /**
         * On success the dialog is closed and the result screen opens with the title, id, output
         * path and set id; the failure cases log, report through GlobalUtil and dismiss the
         * dialog.
         */
        @Override
        protected void onPostExecute(String result) {
            switch (result) {
                case "AVmix Done":
                    LogUtil.e("合成完毕");
                    mixDialogBuilder.setText("合成成功，即将跳转...");
                    mixDialogBuilder.cancelScroll();
                    if (mixDialog != null) mixDialog.dismiss();
                    startActivity(ReviewResultActivity.createIntent(ElementReviewActivity.this, elementTitle, elementId, entity.getResultVideoPath(), setId));
                    break;

                case "fail":
                    mixDialog.dismiss();
                    ToastUtil.show(R.string.dub_encode_fail);
                    if (mixDialog != null) mixDialog.dismiss();
                    break;

                case "pcm_mix_fail":
                    LogUtil.e("配音与背景音混合失败:");
                    GlobalUtil.sendErrorFailure(getApplicationContext(), entity.getElementName() + "(" + entity.getElementId() + ")",
                            "审校任务：android配音与背景音混合失败", true);
                    if (mixDialog != null) mixDialog.dismiss();
                    break;

                case "PcmToAAC_fail":
                    LogUtil.e("PcmToAAC失败:");
                    GlobalUtil.sendErrorFailure(getApplicationContext(), entity.getElementName() + "(" + entity.getElementId() + ")",
                            "审校任务：PcmToAAC失败",
                            true);
                    if (mixDialog != null) mixDialog.dismiss();
                    break;

                case "AVmix_fail":
                    LogUtil.e("AVmix失败");
                    mixDialog.dismiss();
                    ToastUtil.show(R.string.dub_encode_fail);
                    GlobalUtil.sendErrorFailure(getApplicationContext(), entity.getElementName() + "(" + entity.getElementId() + ")",
                            "审校任务：android视频与音频合成失败",
                            true);
                    if (mixDialog != null) mixDialog.dismiss();
                    break;

                default:
                    break;
            }
        }

        /**
         * Also dismisses the dialog when the task is cancelled, so it does not stay on screen.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mixDialog != null) mixDialog.dismiss();
        }

        /**
         * Runs on the main thread before the background work, creating the dialog on first use and
         * resetting its text and progress on each run.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The builder and dialog are made once and reused on each preview; dismissing the
            // dialog also stops the builder's scrolling.
            if (mixDialogBuilder == null) {
                mixDialogBuilder = new DubMixLoadingDialog.Builder(ElementReviewActivity.this);
                mixDialogBuilder.setProgress("0%");
                mixDialog = mixDialogBuilder.create();
                Window window = mixDialog.getWindow();
                window.setWindowAnimations(R.style.Dialog_Anim_Style);
                mixDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mixDialogBuilder.cancelScroll();
                    }
                });
            }
            mixDialogBuilder.setText("合成中：");
            mixDialogBuilder.setProgress("0%");
            mixDialog.show();
        }
    }

    /**
     * Non-cancelable two-button dialog: the positive button opens the app settings through
     * PermissionUtils, and both buttons dismiss it.
     */
    private void showPermissionDialog(String hint) {
        new DoubleChoiceDialog.Builder(this)
                .setIsCancelable(false)
                .setMessage(hint)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.jumpToSetting(ElementReviewActivity.this);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();

    }


    /**
     * Teardown order: flags and timers first so background loops stop, then the player and
     * recorder, then references, the receiver and the element folder.
     */
    @Override
    protected void onDestroy() {
        dismissLoading(false);
        // Setting this before cancelling the timer means any tick already running sees it and
        // cancels the timer itself.
        finished = true;
        if (progressTimer != null) progressTimer.cancel();
        if (progressTask != null) progressTask.cancel();
        stopPlayback();
        if (audioManager != null) {
            audioManager.release();
            audioManager = null;
        }
        // After this, download progress callbacks return early because they check for a null
        // handler.
        handler = null;
        dubAdapter = null;
        if (ctrListView != null) {
            ctrListView.removeFooterView(footerView);
            ctrListView.setOnReboundFinishedListener(null);
            ctrListView = null;
        }
        exitDialog = null;
        exitDialogBuilder = null;
        if (finishReceiver != null) unregisterReceiver(finishReceiver);
        // Removes the whole element folder, including the downloads, the PCM files and any mixed
        // result.
        deleteDubFiles();
        super.onDestroy();
    }

    /**
     * Uses the current elementId, which after a response is the server's id, so it deletes the
     * folder the downloads were written to.
     */
    private void deleteDubFiles() {
        FileUtil.deleteDir(new File(GlobalUtil.DUB_FILE_PATH + elementId));

    }

    /**
     * Handles request code 333 here, reading only the first grant result; other codes go to the
     * base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 333) { // 录音权限
            // An empty result array, as when the request is interrupted, is ignored.
            if (grantResults.length == 0) return;
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showLong(this, "已获得录音权限，请重新点击录音按钮开始配音!");
            } else {
                showPermissionDialog(getResources().getString(R.string.recording_without_permission));
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Receives the back and pause buttons, attached in setListener, and the footer's preview
     * button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                showExitDialog();
                break;

            case R.id.iv_pause:
                if (dubbingPlayer != null) {
                    if (dubbingPlayer.isPlay()) pausePlayback();
                    else resumePlayback();
                }
                break;

            case R.id.tv_commit:
                // Pauses the video and stops any recording or playback before checking, so the
                // recorded state of each row is final.
                pausePlayback();
                if (audioManager != null) {
                    if (audioManager.isRecord()) audioManager.stopRecord(true);
                    if (audioManager.isPlay()) audioManager.stopPlay();
                }
                // Mixing starts only when every subtitle row is recorded; otherwise
                // checkAllRecorded moves to the first missing row.
                if (checkAllRecorded()) {
                    startMix();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 所有字幕均需录音
     */
    private boolean checkAllRecorded() {
        // Scans in order and stops at the first unrecorded row: it selects that row, sets its
        // window, starts the video if paused, and returns false. For example, with rows 0 and 1
        // recorded and row 2 not, row 2 is selected.
        for (int i = 0; i < dubEntities.size(); i++) {
            if (!dubEntities.get(i).isRecord()) {
                ctrListView.setSelection(i);
                setPlayRange(dubEntities.get(i).getBeginTime(), dubEntities.get(i).getEndTime());
                if (!dubbingPlayer.isPlay()) dubbingPlayer.start();
                ToastUtil.show(this, "请完成所有录音");
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true whether the file already existed or was just created, because the result of
     * createNewFile is ignored; only an IOException gives false.
     */
    private boolean ensureFile(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
                return true;
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e("filePath:" + filePath);
        }
        return false;
    }

    /**
     * 设置监听
     */
    private void setListener() {
        // The list reports its gestures here; recording-enabled moves silence all audio, and
        // releasing or settling on a row replays that row's window.
        ctrListView.setOnReboundFinishedListener(new CtrListView.onReboundFinishedListener() {
            @Override
            public void onActionDown() {
            }

            @Override
            public void onActionMove(boolean isRecord) {
                // While the list is in record mode, a move pauses the video and stops any
                // recording or playback in progress.
                if (isRecord) {//停止所有音频
                    pausePlayback();
                    if (audioManager != null) {
                        if (audioManager.isRecord()) audioManager.stopRecord(true);
                        if (audioManager.isPlay()) audioManager.stopPlay();
                    }
                }
            }

            @Override
            public void onActionUp(boolean isRecord) {
                if (isRecord) {
                    // When released at the top in record mode with the video paused, it replays
                    // the first subtitle's window from its start.
                    if (ctrListView.getFirstVisiblePosition() == 0 && !dubbingPlayer.isPlay()) {
                        setPlayRange(dubEntities.get(0).getBeginTime(), dubEntities.get(0).getEndTime());
                        dubbingPlayer.seekTo(beginTime);
                        resumePlayback();
                        updateProgress();
                    }
                } else {
                    if (!dubbingPlayer.isPlay())
                        resumePlayback();
                }
            }

            @Override
            public void onReboundFinish(int offset) {
                // Offsets at or past the subtitle count are ignored; otherwise the settled row's
                // window is played from its start at full volume.
                if (offset < dubEntities.size()) {
                    setPlayRange(dubEntities.get(offset).getBeginTime(), dubEntities.get(offset).getEndTime());
                    dubbingPlayer.seekTo(beginTime);
                    dubbingPlayer.setVolume(1);
                    resumePlayback();
                    updateProgress();
                }
            }
        });
        // Starts the 55 ms loop that keeps playback inside the current window.
        startProgressTimer();
        // Returning true consumes every touch on the overlay, so taps on it never reach the video
        // surface beneath.
        widgetLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        videoSurface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap on the video shows a hidden overlay and restarts the three-second hide
                // countdown, or hides a visible one; returning false leaves the event unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (widgetLayout.getVisibility() == View.GONE) {
                        widgetLayout.setVisibility(View.VISIBLE);
                        startCountdown();
                    } else if (widgetLayout.getVisibility() == View.VISIBLE) {
                        widgetLayout.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });
        backButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
    }

    /**
     * The Timer is created once and reused, but each call schedules a new task on it.
     */
    private void startProgressTimer() {
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        progressTask = new TimerTask() {
            @Override
            public void run() {
                if (!finished) {
                    if (dubbingPlayer.isPlay()) {

                        // Runs on the timer thread. When the position is outside the window and at
                        // least 1000 has built up, it seeks back. Since the count grows by 55 per
                        // playing tick, the earliest jump is on the 20th tick, when the count is
                        // 19 × 55 = 1045.
                        if ((mediaPlayer.getCurrentPosition() > endTime || mediaPlayer.getCurrentPosition() < beginTime) && playPosition >= 1000) {
                            mediaPlayer.seekTo(beginTime);
                            // 设置滑动条位置
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateProgress();
                                }
                            });
                            playPosition = 0;
                        }
                        // Counts only while the video plays, so paused time does not bring the
                        // next jump closer.
                        playPosition += 55;
                    }
                } else {
                    progressTimer.cancel();
                }
            }
        };
        // Starts at once and repeats every 55 ms; the 55 matches the amount added to playPosition
        // on each tick.
        progressTimer.schedule(progressTask, 0, 55);
    }


}

/*
 * Loads one element's dubbing data, downloads its video and background music, and shows the video
 * in a SurfaceView with a subtitle list for recording each line, then mixes the recordings into a
 * result video. The server response starts both downloads and parses the subtitles; background
 * music is decoded to PCM on a worker thread. The three results set bgmIsFinish, videoIsFinish and
 * subtitleIsFinish, and each path calls dataAlreadyHandleFinish, which starts playback once all
 * three are set. A 55 ms timer keeps playback looping inside the selected subtitle's
 * startPos..endPos window. The footer button checks that every line is recorded before
 * MixVideoAsyncTask runs the native mix chain and opens ReviewResultActivity, and onDestroy sets
 * isExit, which stops the worker loops, then deletes the element's working folder.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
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

import app.log.LogManager;
import app.log.LogUtil2;
import app.store.JsonStore;

import com.example.bluesky.ffmpegapi.FFmpegApiUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.ui.material.adapter.ElementCtrListAdapter;
import com.melnelix.peiyinkuangjapanese.ui.material.model.ReviewDetailEntity;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DubEntity;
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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class ElementReviewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key for the element id in the JSON body built by sendDubReadyRequest.
     */
    private static final String VIDEO_ID = "elementId";

    /**
     * File-name suffixes, each starting with a slash, appended to GlobalUtil.DUB_FILE_PATH +
     * elementId so every working file sits inside the element's own folder.
     */
    public static final String DUB_PCM_MIX = "/dub.pcm_mix";
    public static final String VIDEO = "/video.mp4";
    public static final String RESULT_VIDEO = "/result_video.mp4";
    public static final String BGM_PCM = "/bgm.pcm";
    public static final String BGM_PCM_COPY = "/bgm.pcm_copy";
    public static final String BGM_MUTE = "/bgm_mute.pcm";
    public static final String BGM_AAC = "/bgm.aac";
    public static final String BGM_DUB_MP3 = "/bgm_aac.mp3";

    /**
     * DUB_READY and CHANGE_TIME share the value 3. The DUB_READY case treats every such message as
     * the element-info response.
     */
    private static final int DUB_READY = 3;
    private static final int CHANGE_TIME = 3;
    /**
     * Sent by FinishActivityReceiver so that finish() runs through the main-thread handler.
     */
    private static final int FINISH_ACTIVITY = 10;
    /**
     * Broadcast action registered in registerCoast; any broadcast with this action closes the
     * activity.
     */
    private final static String ACTION_FINISH_ACTIVITY = "com.melnelix.peiyinkuangjapanese.finish";

    private ImageView ivBack, ivPause,  ivLoadingAnimation;
    private TextView tvCurrentTime, tvTotalTime, tvVideoName, tvAudioPercent, tvVideoPercent;
    private LinearLayout llBgmProgress, llVideoProgress, llAudioDownload, llVideoDownload;
    private SeekBar sb;
    private SurfaceView sv;
    private CtrListView ctrLsv;
    private FrameLayout flWidget;
    private View vLine;
    private DubbingPlayerUtil dub;
    private AudioManager audioManager;
    private Timer timer;
    private IMediaPlayer mediaPlayer;
    private Thread thread;
    private TimerTask timerTask;
    private View foot;
    private ElementCtrListAdapter ctrListAdapter;
    private List<DubEntity> subList;
    private String elementId;
    private String setId;
    /**
     * startPos and endPos bound the current subtitle window and are compared directly with
     * mediaPlayer positions. musicTime is the background music duration from
     * MediaPlayer.getDuration, in milliseconds.
     */
    private int startPos, endPos, musicTime;
    private String bgmPath;
    private LoadingMoreDialog2 moreDialog2;
    private DubExitDialog dialog;
    /**
     * Countdown in seconds, reset to 3 by hideView; the hide thread hides flWidget when it reaches
     * 0.
     */
    private int  isHide;
    private String coverPath;
    private String videoPath;
    private String videoName;
    private String elementName = "";
    private DubExitDialog.Builder builder;
    /**
     * Set only in onDestroy and polled by the seek timer, the hide thread and the posted startDub
     * runnable so they stop once the activity is gone.
     */
    private boolean isExit = false;
    /**
     * Grows by 55 on each timer tick while playing and is reset to 0 after each rewind. Because a
     * rewind needs checkCount >= 1000, at least 19 ticks, about 1045 ms, pass between two rewinds,
     * which gives a seek time to take effect before the position is checked again.
     */
    private int checkCount = 0;
    private boolean bgmIsFinish = false;
    private boolean videoIsFinish = false;
    private boolean subtitleIsFinish = false;
    private boolean dubIsStarted = false;
    /**
     * Length returned by FileUtil.pcmMute; -1 marks a failure and blocks BgmIsFinish.
     */
    private long bgmPcmFileLen;
    private DubMixLoadingDialog progressDialog;
    private DubMixLoadingDialog.Builder builder2;
    private FinishActivityReceiver receiver;
    /**
     * Read from the launch bundle, defaulting to 0, and passed on to ReviewDetailEntity.
     */
    private int dubType = 0;

    /**
     * The bundle goes under "data"; getJumpData reads the keys elementId, setId and dubType from
     * it.
     */
    public static Intent getJumpIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ElementReviewActivity.class);
        intent.putExtra("data", bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackEnable(false);
        setContentView(R.layout.activity_dub_element);
        MyApplication.getInstance().getProxyCache(this);
        // Extras are read before the request, because sendDubReadyRequest sends elementId. setView
        // runs before the request, because the response handler writes to the views.
        getJumpData();
        setView();
        sendDubReadyRequest();
        registerCoast();
    }

    /**
     * Called from the decode thread. It sets the music flag and passes the expected video path,
     * which dataAlreadyHandleFinish checks for existence.
     */
    public void BgmIsFinish() {
        bgmIsFinish = true;
        dataAlreadyHandleFinish(GlobalUtil.DUB_FILE_PATH + elementId + VIDEO);
    }

    /**
     * Runs on the worker thread started by the music download's onResponse. Success depends on the
     * native call returning exactly "Mp3toPcm Done". Then pcmMute writes outCopyFilePath, and that
     * copy is duplicated to BGM_MUTE. Only when both lengths differ from -1 is bgmIsFinish set; no
     * other branch here sets it.
     */
    private void bgmDecode(String inFilePath, String outFilePath, String outCopyFilePath) {
        String result = FFmpegApiUtil.Mp3ToPcmFromJNI(inFilePath, outFilePath);
        Log.i("bgmDecode", "bgmDecode:" + inFilePath);
        if (("Mp3toPcm Done").equals(result)) {
            bgmPcmFileLen = FileUtil.pcmMute(outFilePath, outCopyFilePath);
            LogUtil.e("bgmPcmFileLen:" + bgmPcmFileLen);

            //检查文件路径
            String filePath = GlobalUtil.DUB_FILE_PATH + elementId + BGM_MUTE;
            FileUtil.checkFile(filePath);
            //复制到指定位置
            int fileLen = FileUtil.CopyFile(outCopyFilePath, filePath);
            if (bgmPcmFileLen != -1 && fileLen != -1) {
                BgmIsFinish();
            }
        } else {
            // The decode failed. It is logged and reported, a toast is shown, the loading dialog
            // is closed and the activity finishes.
            LogManager.Log("Mp3toPcm失败" + " errmsg:" + ((result == null) ? "null" : result));
            GlobalUtil.sendErrorFailure(getApplicationContext(), LogUtil2.buildErrorMessage(videoName, elementId, result), "android音频解码失败(Mp3->PCM)", true);
            ToastUtil.show(this, "视频下载失败，请重试~");

            cannelLoadingMoreDialog(false);
            finish();
        }
    }

    /**
     * Always dismisses the loading dialog if one exists. Passing true also starts the spinning
     * animation over the video, which playVideo's prepare callback later clears.
     */
    private void cannelLoadingMoreDialog(boolean isShowLoadingAnimation) {
        if (moreDialog2 != null) {
            moreDialog2.dismiss();
        }
        if (isShowLoadingAnimation)
            showLoadingAnimation();
    }

    /**
     * 检查是否完成配音
     */
    private boolean checkDubCompletionOrNot() {
        //检查是否每一条配音都已录制
        for (int i = 0; i < subList.size(); i++) {
            // At the first line that has no recording, the list scrolls to it and the loop window
            // is set to that line. Playback resumes so the seek timer replays it, and false is
            // returned at once. true is returned only if every line is recorded.
            if (!subList.get(i).isRecord()) {
                ctrLsv.setSelection(i);
                setStartAndEndPostion(subList.get(i).getBeginTime(), subList.get(i).getEndTime());
                if (!dub.isPlay()) {
                    dub.start();
                }
                ToastUtil.show(this, "请完成所有录音");
                return false;
            }
        }
        return true;
    }

    /**
     * Creates an empty file when none exists; an existing file is left untouched. Returns true if
     * the file exists or was created, and false when createNewFile throws.
     */
    private boolean checkFile(String filePath) {
        File dubPcmMix = new File(filePath);
        if (!dubPcmMix.exists()) {
            try {
                dubPcmMix.createNewFile();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e("filePath:" + filePath);
                return false;
            }

        } else {
            return true;
        }

    }

    /**
     * Called from playVideo's prepare callback once the video is ready to show.
     */
    private void clearLoadingAnimation() {
        if (ivLoadingAnimation != null) {
            ivLoadingAnimation.clearAnimation();
            ivLoadingAnimation.setVisibility(View.GONE);
        }
    }

    /**
     * Synchronized because the video download callback, the music decode thread and the subtitle
     * parse can each call it. The dubIsStarted guard lets only the first caller that sees all
     * three flags go on. For example, if the subtitles and video are done and the decode thread
     * then sets the music flag, that thread is the one that starts dubbing.
     */
    private synchronized void dataAlreadyHandleFinish(final String filePath) {
        if (bgmIsFinish && videoIsFinish && subtitleIsFinish && !dubIsStarted) {
            dubIsStarted = true;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Wrapped in runOnUiThread because the caller may be the decode thread.
                    vLine.setVisibility(View.GONE);
                    sb.setVisibility(View.VISIBLE);
                }
            });
            // Dubbing starts only if the video file exists. dubIsStarted is already true at this
            // point, so a missing file is not retried by later calls.
            File filePadding = new File(filePath);
            if (filePadding.exists()) {
                // The handler is null only after onDestroy. A main-looper handler that only
                // handles what 0 is then built so the post below can still run, and the isExit
                // check inside that runnable keeps startDub from running.
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                case 0:
                                    if (msg.obj != null)
                                        LogUtil.i("failure=" + msg.obj.toString());
                                    ToastUtil.show(ElementReviewActivity.this, R.string.network_error);
                                    break;
                            }
                        }
                    };
                }
                // Posted to the main looper because startDub creates the player and touches views.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isExit)
                            startDub(filePath);
                    }
                });
            }
        }
    }
    /**
     * Removes the whole per-element folder, including downloads, PCM files and the mixed result
     * video. It is called from onDestroy.
     */
    private void deleteDir() {
        String path = GlobalUtil.DUB_FILE_PATH + elementId;
        File dir = new File(path);
        FileUtil.deleteDir(dir);
    }

    private void getJumpData() {
        Bundle bundle = getIntent().getBundleExtra("data");
        elementId = bundle.getString("elementId");
        setId = bundle.getString("setId");
        // dubType falls back to 0 when the extra is absent.
        dubType = bundle.getInt("dubType",0);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 carries a network failure from HttpUtil. DUB_READY carries the element-info
            // response string. FINISH_ACTIVITY comes from the finish broadcast.
            switch (msg.what) {
                case 0:
                    if (msg.obj != null)
                        LogUtil.i("failure=" + msg.obj.toString());
                    cannelLoadingMoreDialog(false);
                    ToastUtil.show(ElementReviewActivity.this, R.string.network_error);
                    break;
                case DUB_READY:
                    setVideoAndSubtitleData(msg.obj.toString());
                    break;
                case FINISH_ACTIVITY:
                    finish();
                    break;
            }
        }
    };

    private void hideView() {
        // Each call restarts the 3-second countdown, but only one thread is ever started. For
        // example, a tap at time t shows the widget and hides it about 3 s later; another tap in
        // between pushes the hide time back. After 0 the counter keeps falling, so the widget is
        // hidden only once per reset.
        isHide = 3;
        if (thread == null) {

            thread = new Thread() {
                @Override
                public void run() {
                    while (true) {
                        if (isExit) {
                            break;
                        }
                        try {
                            Thread.sleep(1000);
                            isHide--;
                            if (isHide == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        flWidget.setVisibility(View.GONE);

                                    }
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

    private void mixVideo() {
        // The working folder and the result path both derive from the same DUB_FILE_PATH +
        // elementId prefix. The folder path becomes folderPaths[0] in doInBackground.
        ReviewDetailEntity resultEntity = new ReviewDetailEntity(elementId, videoName, coverPath, videoPath, GlobalUtil.DUB_FILE_PATH + elementId, dubType, GlobalUtil.DUB_FILE_PATH + elementId + RESULT_VIDEO);
        MixVideoAsyncTask mixVideoAsyncTask = new MixVideoAsyncTask(resultEntity);
        mixVideoAsyncTask.execute(resultEntity.getFoldersPath());
    }

    private void pause() {
        if (dub != null) {
            if (dub.getMediaPlayer() != null) {
                // Runs only when a player exists, and switches the button icon to "play".
                dub.pause();
                ivPause.setImageResource(R.mipmap.play_btn);
            }
        }
    }

    private void playVideo(String filePath) {
        // A new player is created for the file and rendered into sv. mediaPlayer is cached because
        // the seek timer and updataTimeView read positions from it directly.
        dub = new DubbingPlayerUtil();
        dub.setOnMediaPrepareFinishListener(new DubbingPlayerUtil.OnMediaPrepareFinish() {
            @Override
            public void mediaPrepareFinish() {
                clearLoadingAnimation();
            }
        });
        dub.create(filePath, sv);
        mediaPlayer = dub.getMediaPlayer();
    }

    private void registerCoast() {
        // Unregistered in onDestroy.
        receiver = new FinishActivityReceiver();
        IntentFilter filter = new IntentFilter(ACTION_FINISH_ACTIVITY);
        registerReceiver(receiver, filter);
    }

    private void seekBarScroll() {
        if (timer == null) {
            // Reuses one Timer, but each call schedules a new task every 55 ms on the timer
            // thread.
            timer = new Timer();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (!isExit) {
                    if (dub.isPlay()) {
                        // 播放超出当前字幕区间时回到起点
                        if ((mediaPlayer.getCurrentPosition() > endPos || mediaPlayer.getCurrentPosition() < startPos) && checkCount >= 1000) {
                            mediaPlayer.seekTo(startPos);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updataTimeView();
                                }
                            });
                            checkCount = 0;
                        }
                        checkCount += 55;
                    }
                } else {
                    // Once isExit is set, the task cancels the timer itself, so the timer thread
                    // ends even if onDestroy's cancel has not run yet.
                    timer.cancel();
                }
            }
        };
        timer.schedule(timerTask, 0, 55);
    }

    /**
     * 请求数据
     * 1.配音详情数据(videoURL,字幕List,BgmURL)
     */
    private void sendDubReadyRequest() {
        // The response comes back as a DUB_READY message on handler. If building the request
        // throws, only the loading dialog is dismissed.
        showLoadingMoreDialog("加载配音数据...", true);
        try {
            JsonStore json = new JsonStore();
            json.putPojo("token", SettingUtil.getUserInfo(this).getUserToken());
            json.putPojo(VIDEO_ID, elementId);
            json.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeAndResultDecode(json.toJson(), "https://api.dubapp.example/api/app/v1/element/selectElementInfo", handler, DUB_READY, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            cannelLoadingMoreDialog(false);
        }
    }

    private void setListener() {
        ctrLsv.setOnReboundFinishedListener(new CtrListView.onReboundFinishedListener() {
            @Override
            public void onActionDown() {
            }

            @Override
            public void onActionUp(boolean isTop) {
                if (isTop) {
                    //如果滑动到第一项，播放
                    if (ctrLsv.getFirstVisiblePosition() == 0) {
                        if (!dub.isPlay()) {
                            setStartAndEndPostion(subList.get(0).getBeginTime(), subList.get(0).getEndTime());
                            dub.seekTo(startPos);
                            start();
                            updataTimeView();
                        }
                    }
                } else {
                    if (!dub.isPlay()) {
                        start();
                    }
                }

            }

            @Override
            public void onActionMove(boolean isMoving) {
                if (isMoving) {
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
            public void onReboundFinish(int firstPos) {
                // firstPos can reach subList.size() when the footer is the first visible row, and
                // such rebounds are skipped.
                if (firstPos < subList.size()) {
                    setStartAndEndPostion(subList.get(firstPos).getBeginTime(), subList.get(firstPos).getEndTime());
                    dub.seekTo(startPos);
                    // Playback is set back to full volume each time a new line is selected.
                    dub.setVolume(1);
                    start();
                    updataTimeView();
                }

            }
        });
        // Starts the window-loop timer now that dub and mediaPlayer exist.
        seekBarScroll();
        flWidget.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch keeps taps on the control overlay from reaching sv and
                // toggling the overlay.
                return true;
            }
        });
        sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A tap on the video toggles the overlay. Showing it also restarts the auto-hide
                // countdown.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (flWidget.getVisibility() == View.GONE) {
                        flWidget.setVisibility(View.VISIBLE);
                        hideView();
                    } else if (flWidget.getVisibility() == View.VISIBLE) {
                        flWidget.setVisibility(View.GONE);
                    }
                }
                return false;
            }


        });
        ivBack.setOnClickListener(this);
        ivPause.setOnClickListener(this);
    }

    private void setStartAndEndPostion(int startPos, int endPos) {
        this.startPos = startPos;
        this.endPos = endPos;
    }

    private void setSubtitleData() {
        // The adapter receives dub, musicTime and bgmPcmFileLen. The three-flag gate ensures these
        // are set, because musicTime is read before decoding starts and bgmPcmFileLen before
        // BgmIsFinish.
        audioManager = AudioManager.getInstance();
        ctrListAdapter = new ElementCtrListAdapter(this, subList, elementId, dub,
                audioManager, musicTime, bgmPcmFileLen, handler, ctrLsv);

        //添加footer可继续配音
        foot = View.inflate(this, R.layout.item_mix_button, null);
        TextView tvCommit = (TextView) foot.findViewById(R.id.tv_commit);
        tvCommit.setText("预览配音");
        tvCommit.setOnClickListener(this);
        // The footer is added before setAdapter, which older ListView versions require for
        // footers.
        ctrLsv.addFooterView(foot);

        ctrLsv.setAdapter(ctrListAdapter);
        ctrLsv.setVisibility(View.VISIBLE);

        // While a line is recording, ctrLsv is put into its recording state, and it is taken out
        // of that state when the recording finishes.
        ctrListAdapter.setRecordListener(new ElementCtrListAdapter.OnDubRecordListener() {
            @Override
            public void onRecordStart() {
                if (ctrLsv != null) {
                    ctrLsv.setRecord(true);
                }
            }

            @Override
            public void onRecordFinish() {
                if (ctrLsv != null) {
                    ctrLsv.setRecord(false);
                }
            }
        });
    }

    private void setSubtitleList(List subtitleList, Object bgm) {
        if (subtitleList != null && !subtitleList.isEmpty()) {
            Gson json = new Gson();
            Type type = new TypeToken<List<DubEntity>>() {
            }.getType();
            // The list is serialized and parsed again through Gson to turn the loosely typed list
            // from JsonStore into DubEntity objects.
            subList = json.fromJson(json.toJson(subtitleList), type);
            startNewDub();
        } else {
            ToastUtil.showToast("字幕列表加载失败，配音异常~");
            cannelLoadingMoreDialog(false);
            finish();
        }
    }

    /**
     * 配音准备接口回调
     *
     * @param msg
     */
    private void setVideoAndSubtitleData(String msg) {
        LogUtil.e("配音视频信息(审校):" + msg);
        JsonStore json = new JsonStore(msg);
        String rtCode = json.getRtCode();
        // "0000" is the success code; any other code shows a toast and finishes.
        if ("0000".equals(rtCode)) {

            //还原flag
            videoIsFinish = false;
            bgmIsFinish = false;
            dubIsStarted = false;

            // videoName and elementName are both taken from elementName. Missing fields become
            // empty strings instead of null.
            videoName = (json.getPojoValue("elementName") == null) ? "" : json.getPojoValue("elementName").toString();
            coverPath = (json.getPojoValue("coverPath") == null) ? "" : json.getPojoValue("coverPath").toString();
            // elementId is replaced by the server's value, so every working path built after this
            // line uses it.
            elementId = (json.getPojoValue("elementId") == null) ? "" : json.getPojoValue("elementId").toString();
            elementName = (json.getPojoValue("elementName") == null) ? "" : json.getPojoValue("elementName").toString();
            bgmPath = (json.getPojoValue("bgmPath") == null) ? "" : json.getPojoValue("bgmPath").toString();
            videoPath = (json.getPojoValue("videoPath") == null) ? "" : json.getPojoValue("videoPath").toString();
            tvVideoName.setText(videoName);
            File datDubFolder = new File(GlobalUtil.DUB_FILE_PATH + elementId);
            if (!datDubFolder.exists()) {
                datDubFolder.mkdirs();
            }
            //下载之前先删除已存在的文件
            File video = new File(datDubFolder.getAbsolutePath() + VIDEO);
            if (video.exists()) {
                video.delete();
            }
            File bgmFile = new File(datDubFolder.getAbsolutePath() + "/bgm.mp3");
            if (bgmFile.exists()) {
                bgmFile.delete();
            }
            // The video and music downloads run at the same time, and their progress updates are
            // posted to the main thread.
            HttpUtil.downLoadFile("https://media.dubapp.example" + videoPath, video.getAbsolutePath(), new MyFileCallBack() {
                @Override
                public void inProgress(final float progress, final long current, final long total, int id) {
                    if (total != 0 && handler != null) {
                        handler.post(() -> {
                            //水平进度条 进度改变时显示
                            tvVideoPercent.setText(String.valueOf((int) (progress * 100)));//设置文本框百分比
                            // The indicator's left margin is the ratio current / total times the
                            // free width of the bar, which is the bar width minus twice the
                            // indicator width. For example, a ratio of 0.5 with a 600 px bar and a
                            // 50 px indicator gives 0.5 × 500 = 250 px. The total != 0 check
                            // above keeps this division from yielding infinity.
                            double leftMargin = (((double) current / total) * (llVideoProgress.getWidth() - llVideoDownload.getWidth() * 2));
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llVideoDownload.getLayoutParams();
                            layoutParams.setMargins((int) (leftMargin), 0, 0, 0);
                            llVideoDownload.setLayoutParams(layoutParams);
                        });
                    }
                }

                @Override
                public void onBefore(Request request, int id) {
                    llVideoProgress.setVisibility(View.VISIBLE);

                }

                @Override
                public void onCancel(Call call, int id) {
                    dialog.dismiss();

                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.i("failure=" + e.getMessage());
                    ToastUtil.show(ElementReviewActivity.this, "视频下载失败，请重试~");
                    finish();
                }

                @Override
                public void onResponse(File response, int id) {
                    // The downloaded file's own path is passed in, and startDub later plays that
                    // path.
                    videoIsFinish = true;
                    dataAlreadyHandleFinish(response.getAbsolutePath());
                }
            }, getTag());
            HttpUtil.downLoadFile("https://media.dubapp.example" + bgmPath, bgmFile.getAbsolutePath(), new MyFileCallBack() {
                @Override
                public void inProgress(final float progress, final long current, final long total, int id) {
                    if (total != 0 && handler != null) {
                        handler.post(() -> {
                            //水平进度条 进度改变时显示
                            tvAudioPercent.setText(String.valueOf((int) (progress * 100)));//设置文本框百分比
                            // Same margin formula as the video bar, applied to the music bar and
                            // its indicator.
                            double leftMargin = (((double) current / total) * (llBgmProgress.getWidth() - llAudioDownload.getWidth() * 2));
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llAudioDownload.getLayoutParams();
                            layoutParams.setMargins((int) (leftMargin), 0, 0, 0);
                            llAudioDownload.setLayoutParams(layoutParams);


                        });
                    }
                }

                @Override
                public void onBefore(Request request, int id) {
                    llBgmProgress.setVisibility(View.VISIBLE);

                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.i("failure=" + e.getMessage());
                    ToastUtil.show(ElementReviewActivity.this, "音频下载失败，请重试~");
                    finish();
                }

                @Override
                public void onResponse(File response, int id) {
                    // MediaPlayer.create returns null when the file cannot be opened, which is
                    // used here as the integrity check for the music. On success its duration in
                    // ms becomes musicTime.
                    llBgmProgress.setVisibility(View.INVISIBLE);
                    //使用MediaPlayer去校验音频的完整性
                    MediaPlayer mp = MediaPlayer.create(ElementReviewActivity.this, Uri.fromFile(response));
                    if (mp != null) {
                        musicTime = mp.getDuration();
                        mp.release();
                        mp = null;
                    } else {
                        LogUtil.e("背景音文件error");
                        ToastUtil.show(ElementReviewActivity.this, R.string.data_load_error);
                        finish();
                        return;
                    }

                    //bgmFile转化到pcm文件
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            bgmDecode(response.getAbsolutePath(), GlobalUtil.DUB_FILE_PATH + elementId + BGM_PCM, GlobalUtil.DUB_FILE_PATH + elementId + BGM_PCM_COPY);
                        }
                    }).start();
                }
            }, getTag());
            // The subtitles are parsed right after both downloads are started, without waiting for
            // them, so subtitleIsFinish is set on this main-thread path.
            setSubtitleList(json.getOutList(), json.getPojoValue("rules"));
        } else {
            ToastUtil.show(this, "配音视频没找到，请稍候重试~");
            cannelLoadingMoreDialog(false);
            finish();
        }
    }

    private void setView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivPause = (ImageView) findViewById(R.id.iv_pause);
        sb = (SeekBar) findViewById(R.id.sb);
        sv = (SurfaceView) findViewById(R.id.sv);
        tvVideoName = (TextView) findViewById(R.id.tv_video_name);
        tvCurrentTime = (TextView) findViewById(R.id.tv_current_time);
        tvTotalTime = (TextView) findViewById(R.id.tv_total_time);
        ctrLsv = (CtrListView) findViewById(R.id.ctrLsv);
        // The list gets the activity handler so it can send messages to it.
        ctrLsv.setHandler(handler);
        llBgmProgress = (LinearLayout) findViewById(R.id.ll_bgm_progress);
        llVideoProgress = (LinearLayout) findViewById(R.id.ll_video_progress);
        llAudioDownload = (LinearLayout) findViewById(R.id.ll_audio_download);
        tvAudioPercent = (TextView) findViewById(R.id.tv_audio_percent);
        llVideoDownload = (LinearLayout) findViewById(R.id.ll_video_download);
        tvVideoPercent = (TextView) findViewById(R.id.tv_video_percent);
        flWidget = (FrameLayout) findViewById(R.id.fl_widget);
        vLine = findViewById(R.id.v_line);
        ivLoadingAnimation = (ImageView) findViewById(R.id.iv_loading_animation);
        TextView hintTxt = (TextView) findViewById(R.id.tv_hint);
        // This screen has no use for the hint text, so it is hidden.
        hintTxt.setVisibility(View.GONE);
    }

    /**
     * 提示前往设置页面开启权限
     *
     * @param msg
     */
    private void showDialog(String msg) {
        // A dialog that cannot be dismissed by tapping outside it. "Go to settings" opens the
        // app's settings page, and "Cancel" only closes the dialog. It is used when recording
        // permission is denied.
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        Dialog dialog = builder.setIsCancelable(false)
                .setMessage(msg)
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
                }).create();
        dialog.show();
    }

    private void showDraftsBoxInfo() {
        subtitleIsFinish = true;
        // Same effect as startNewDub: marks the subtitles ready and re-checks the start gate.
        dataAlreadyHandleFinish(GlobalUtil.DUB_FILE_PATH + elementId + VIDEO);
    }

    /**
     * 退出确认：继续配音审校或直接返回
     */
    private void showExitDialog() {
        // The dialog is built once and reused. Item 0 only closes it, and item 1 finishes the
        // activity.
        if (dialog == null) {
            ArrayList<String> data = new ArrayList<>();
            data.add("继续配音审校");
            data.add("直接返回");
            builder = new DubExitDialog.Builder(this);
            builder.setTitle("你还没有完成配音审校，你是否？");
            builder.setListData(data);
            dialog = builder.create();
            builder.setListListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    if (position == 1) {
                        finish();
                    }
                }
            });
        }
        dialog.show();
    }

    private void showLoadingAnimation() {
        Animation loadingAnim = AnimationUtils.loadAnimation(this, R.anim.video_loading);
        // A linear interpolator keeps the spin at a constant speed.
        LinearInterpolator lin = new LinearInterpolator();
        loadingAnim.setInterpolator(lin);
        ivLoadingAnimation.setVisibility(View.VISIBLE);
        ivLoadingAnimation.startAnimation(loadingAnim);
    }

    private void showLoadingMoreDialog(String msg, boolean isShowVideoBg) {
        // One dialog is reused. The title is updated even while it is showing, but the theme is
        // applied only when the dialog is shown.
        if (moreDialog2 == null) {
            moreDialog2 = new LoadingMoreDialog2(this, R.style.dialog);
            moreDialog2.setCancelable(false);
        }
        moreDialog2.setTitle(msg);
        if (!moreDialog2.isShowing()) {
            moreDialog2.setDarkTheme(isShowVideoBg);
            moreDialog2.show();
        }

    }

    private void start() {
        // Runs only when a player exists, and switches the button icon to "pause".
        if (dub != null) {
            if (dub.getMediaPlayer() != null) {
                dub.start();
                ivPause.setImageResource(R.mipmap.pause_btn);
                LogUtil.e("开始播放");
            }
        }
    }

    private void startDub(String filePath) {
        // With no subtitles, an error toast is shown and nothing else is set up.
        if (subList == null || subList.size() == 0) {
            LogUtil.e("字幕列表空");
            ToastUtil.show(this, R.string.data_load_error);
            return;
        }
        //隐藏视频下载进度条
        llVideoProgress.setVisibility(View.INVISIBLE);
        //1.播放视频
        playVideo(filePath);
        // 2.关闭加载对话框，显示加载动画
        cannelLoadingMoreDialog(true);
        // 3.显示字幕
        setSubtitleData();
        // 4.设置起点,终点时间
        setStartAndEndPostion(subList.get(0).getBeginTime(), subList.get(0).getEndTime());
        // 5.设置进度条最大值
        if (mediaPlayer != null) {
            // The duration may still be 0 if the player is not prepared yet; updataTimeView sets
            // the max again on each refresh.
            sb.setMax((int) mediaPlayer.getDuration());
        }
        // 6.设置字幕单项的监听
        setListener();
        // 7.隐藏控制界面
        hideView();
    }

    private void startNewDub() {
        // Marks the subtitles ready and re-checks the start gate, using the expected video path.
        subtitleIsFinish = true;
        dataAlreadyHandleFinish(GlobalUtil.DUB_FILE_PATH + elementId + VIDEO);

    }

    private void stop() {
        if (dub != null) {
            if (dub.getMediaPlayer() != null) {
                dub.stop();
            }
        }
    }

    private void updataTimeView() {
        if (mediaPlayer != null) {
            // Both the position and the duration are formatted with DateUtil.secondsformatTime.
            sb.setProgress((int) mediaPlayer.getCurrentPosition());
            sb.setMax((int) mediaPlayer.getDuration());
            tvTotalTime.setText(DateUtil.secondsformatTime(mediaPlayer.getDuration()));
            tvCurrentTime.setText(DateUtil.secondsformatTime(mediaPlayer.getCurrentPosition()));
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; leaving goes through the exit dialog.
        showExitDialog();


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                showExitDialog();
                break;
            case R.id.iv_pause:

                if (dub != null) {
                    if (dub.isPlay()) {
                        pause();
                    } else {
                        start();
                    }
                }
                break;
            case R.id.tv_commit:
                // Before the completion check, the video is paused and any recording or clip
                // playback is stopped. The mix starts only when every line is recorded.
                pause();
                if (audioManager != null) {
                    if (audioManager.isRecord()) {
                        audioManager.stopRecord(true);
                    }
                    if (audioManager.isPlay()) {
                        audioManager.stopPlay();
                    }
                }
                if (checkDubCompletionOrNot()) {
                    mixVideo();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        cannelLoadingMoreDialog(false);
        // isExit is set before the timers are cancelled, so the timer task and the hide thread see
        // it on their next loop.
        isExit = true;
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        stop();
        if (audioManager != null) {
            audioManager.release();
            audioManager = null;
        }
        // The handler is cleared so later callbacks skip posting. The result is that
        // dataAlreadyHandleFinish builds a fallback handler if it is called.
        handler = null;
        ctrListAdapter = null;
        if (ctrLsv != null) {
            ctrLsv.removeFooterView(foot);
            ctrLsv.setOnReboundFinishedListener(null);
            ctrLsv = null;
        }
        dialog = null;
        builder = null;
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // The working folder is deleted last, after the players and AudioManager are released.
        deleteDir();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The video pauses whenever the activity leaves the foreground.
        pause();

    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 333:
                // An empty result array means the request was interrupted, and it is ignored.
                if (grantResults.length == 0) break;
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showLong(this, "已获得录音权限，请重新点击录音按钮开始配音!");
                } else {
                    showDialog(getResources().getString(R.string.recording_without_permission));
                }
                break;
        }
    }

    /**
     * Runs the mix on a background thread and shows progress in a DubMixLoadingDialog. It reports
     * the outcome as one of the strings "fail", "pcm_mix_fail", "PcmToAAC_fail", "AVmix_fail" or
     * "AVmix Done".
     */
    class MixVideoAsyncTask extends AsyncTask<String, Integer, String> {
        private ReviewDetailEntity dubDetialEntity;

        MixVideoAsyncTask(ReviewDetailEntity dubDetialEntity) {
            this.dubDetialEntity = dubDetialEntity;
        }

        /**
         * 取消时dismiss掉progressDialog
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog and its builder are created once and reused on later runs. Closing the
            // dialog stops the builder's scrolling animation.
            if (builder2 == null) {
                builder2 = new DubMixLoadingDialog.Builder(ElementReviewActivity.this);
                builder2.setProgress("0%");
                progressDialog = builder2.create();
                progressDialog.getWindow().setWindowAnimations(R.style.Dialog_Anim_Style);
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        builder2.cancelScroll();
                    }
                });

            }
            builder2.setText("合成中：");
            builder2.setProgress("0%");
            progressDialog.show();
        }

        /**
         * Pipeline: mix the background PCM, its copy and the dub PCM; encode DUB_PCM_MIX to AAC;
         * mux that AAC with the downloaded video into the result file. folderPaths[0] is the
         * working folder path, and each step runs only if the previous native call returns its
         * exact "Done" string.
         */
        @Override
        protected String doInBackground(String... folderPaths) {
            //背景音文件
            String bgmFilePath = folderPaths[0] + BGM_PCM;
            // The progress values are random points in fixed ranges (0–4, 13–20, 31–45, 51–65,
            // 75–89, then 100). They show the stage reached, not measured work.
            Random random = new Random();
            publishProgress(random.nextInt(5));
            publishProgress(random.nextInt(8) + 13);
            String bgmFilePathCopy = folderPaths[0] + BGM_PCM_COPY;
            //Pcm_mix文件
            publishProgress(random.nextInt(15) + 31);
            String dubPcmFilePath = folderPaths[0] + DUB_PCM_MIX;
            //需要检查dubPath是否存在
            if (!checkFile(dubPcmFilePath)) {
                return "fail";
            }

            //混合背景音,看是否合成成功
            String pcmMixResult = FFmpegApiUtil.pcmixFromJNI(bgmFilePath, bgmFilePathCopy, dubPcmFilePath, 0L);
            publishProgress(random.nextInt(15) + 51);
            if (("pcm_mix Done").equals(pcmMixResult)) {
                //pcm_mix合成成功
                String bgmAacFilePath = folderPaths[0] + BGM_AAC;
                //检查
                if (!checkFile(bgmAacFilePath)) {
                    return "fail";
                }
                //合成背景音aac
                String aacResult = FFmpegApiUtil.PcmToAACFromJNI(dubPcmFilePath, bgmAacFilePath);
                publishProgress(random.nextInt(15) + 75);
                if (("PcmToAAC Done").equals(aacResult)) {
                    //开始合成视频
                    String videoFolderPath = folderPaths[0] + VIDEO;
                    String resultVideoFilePath = dubDetialEntity.getResultVideoPath();
                    //检查
                    if (!checkFile(dubPcmFilePath)) {
                        return "fail";
                    }
                    String avMixResult = FFmpegApiUtil.AVmixFromJNI(videoFolderPath, bgmAacFilePath, resultVideoFilePath);
                    publishProgress(100);
                    if (("AVmix Done").equals(avMixResult)) {
                        //配音视频合成完毕
                        return "AVmix Done";

                    } else {

                        return "AVmix_fail";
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
            // Each branch closes the progress dialog. Only "fail" and "AVmix_fail" show a toast,
            // and every native-step failure is also sent to GlobalUtil.sendErrorFailure. On
            // success, ReviewResultActivity receives elementName, elementId, the result path and
            // setId.
            switch (result) {
                case "fail":
                    progressDialog.dismiss();
                    ToastUtil.showToast(R.string.dub_encode_fail);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
                case "pcm_mix_fail":
                    LogUtil.e("配音与背景音混合失败:");
                    GlobalUtil.sendErrorFailure(getApplicationContext(), dubDetialEntity.getElementName()+"("+dubDetialEntity.getElementId()+")", "审校任务：android配音与背景音混合失败", true);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
                case "PcmToAAC_fail":
                    LogUtil.e("PcmToAAC失败:");
                    GlobalUtil.sendErrorFailure(getApplicationContext(), dubDetialEntity.getElementName()+"("+dubDetialEntity.getElementId()+")", "审校任务：PcmToAAC失败", true);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
                case "AVmix_fail":
                    LogUtil.e("AVmix失败");
                    progressDialog.dismiss();
                    ToastUtil.showToast(R.string.dub_encode_fail);
                    GlobalUtil.sendErrorFailure(getApplicationContext(), dubDetialEntity.getElementName()+"("+dubDetialEntity.getElementId()+")", "审校任务：android视频与音频合成失败", true);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
                case "AVmix Done":
                    LogUtil.e("合成完毕");
                    builder2.setText("合成成功，即将跳转...");
                    builder2.cancelScroll();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    startActivity(ReviewResultActivity.getJumpIntent(ElementReviewActivity.this, elementName, elementId, dubDetialEntity.getResultVideoPath(),setId));
                    break;
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Each publishProgress call passes a single value, so only values[0] is read.
            builder2.setProgress(values[0] + "%");
        }
    }

    //接收Finish本Activity Broadcast
    class FinishActivityReceiver extends BroadcastReceiver {
        FinishActivityReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishing goes through the main-thread handler, not straight from onReceive.
            if (ACTION_FINISH_ACTIVITY.equals(intent.getAction())) {
                handler.obtainMessage(FINISH_ACTIVITY).sendToTarget();
            }
        }
    }
}

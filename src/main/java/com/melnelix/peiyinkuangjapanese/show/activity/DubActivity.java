/*
 * Runs one video dubbing session, from loading the data through recording to handing off the
 * result. It reads the launch bundle, and on first window focus picks a start path by dubType:
 * resume a draft, request dub data, or join a sponsor's dub. Server replies arrive on
 * messageHandler and go to handleVideoInfo, which downloads the video and background music. The
 * music is decoded to PCM on a pool thread while the subtitle list is parsed. The flags bgmReady,
 * videoReady and listReady gate onDataReady, which mixes saved recordings into the music copy and
 * then starts either per-sentence list dubbing or coherent dubbing. Commit encodes the mixed PCM
 * to AAC and opens the result screen; exit saves a draft, caches recordings or discards them, and
 * onDestroy removes the working folder.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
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
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.d0_2;
import com.example.bluesky.ffmpegapi.FFmpegApiUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.DubFinishEvent;
import com.melnelix.peiyinkuangjapanese.base.event.NewDiySubTitleEvent;
import com.melnelix.peiyinkuangjapanese.base.event.UpdateDubBgmState;
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.show.model.DraftsBoxCombineEntity;
import com.melnelix.peiyinkuangjapanese.show.model.DraftsBoxEntity;
import com.melnelix.peiyinkuangjapanese.show.model.DubDetailEntity;
import com.melnelix.peiyinkuangjapanese.show.model.DubEntity;
import com.melnelix.peiyinkuangjapanese.show.model.FansOrFollowEntity;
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

import callback.OnSubItemClickListener;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import adapter.DubListAdapter;

import database.DraftManager;

import net.ApiResponse;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import report.ErrorInfoBuilder;
import report.ErrorLogger;

/**
 * The activity is its own click listener: back, pause, control overlay, commit, preview and
 * subtitle-select views all route to onClick, which switches on the view id.
 */
@SuppressLint("WrongConstant")
public class DubActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 视频名称
     */
    private String videoName;
    /**
     * 封面路径
     */
    private String coverPath;
    /**
     * 视频id
     */
    private String videoId;
    /**
     * 角色id
     */
    private String ruleId;
    /**
     * 配音类型
     */
    private int dubType = 0;
    /**
     * 合配伙伴角色ruleInfo
     */
    private Map ruleInfo1;
    /**
     * Second partner role. It is filled for dubType 4 when two other roles remain, by the two-role
     * invitation popup, or from a combined draft's second partner entry. It is passed to the
     * adapter, the draft record and the result entity.
     */
    private Map ruleInfo2;
    /**
     * 用户选择角色ruleInfo
     */
    private Map userRuleInfo;
    /**
     * 规则列表(角色)
     */
    private List ruleList;
    /**
     * 背景音乐地址
     */
    private String bgMusicPath;
    /**
     * 字幕列表
     */
    private List<DubEntity> dubEntities;
    /**
     * 每一句的开始时间
     */
    private int beginTime;
    /**
     * 每一句的结束时间
     */
    private int endTime;
    /**
     * 配音相关类
     */
    private AudioManager audioManager;
    /**
     * Playback wrapper around the video. initPlayer replaces it with a new instance each time
     * playback is set up, and releasePlayer stops it and nulls it. The same object is handed to
     * the list adapter and the coherent view, so those must be updated after a rebuild.
     */
    private DubbingPlayerUtil2 dubPlayer;
    /**
     * Footer row holding the commit button. setupDubList adds it once, when the adapter is first
     * created, and onDestroy removes it from the list.
     */
    private View mixButtonView;
    private TextView videoNameText;
    //背景音时长
    private int totalDuration;
    //背景音pcm长度
    private long pcmDuration;
    private SeekBar progressBar;
    private ImageView backButton;
    private ImageView pauseButton;
    private TextView totalTimeText;
    private TextView currentTimeText;
    /**
     * 配音列表
     */
    private CtrListView dubListView;
    /**
     * 配音列表Adapter
     */
    private DubListAdapter dubListAdapter;
    /**
     * Overlay with the playback controls. toggleControls shows it and restarts the countdown, and
     * the countdown thread hides it again after about three seconds without a tap.
     */
    private FrameLayout controlLayout;
    /**
     * Fires every 50 ms to keep playback inside the current sentence's range. resetPlayer and
     * onDestroy cancel it and null it, so startTimer can build a fresh one.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * 退出确认弹窗
     */
    private DubExitDialog exitDialog;
    /**
     * Kept with exitDialog so both can be dropped in onDestroy. The dialog itself is built only
     * once, on the first showExitDialog call.
     */
    private DubExitDialog.Builder exitDialogBuilder;
    /**
     * 规则弹窗
     */
    private PopupWindow ruleSelectPopup;
    /**
     * 邀请好友配音弹窗
     */
    private PopupWindow invitePopup;
    /**
     * 背景音下载进度
     */
    private LinearLayout bgmProgressLayout;
    /**
     * 视频下载进度
     */
    private LinearLayout videoProgressLayout;
    private LinearLayout videoDownloadLayout;
    private LinearLayout audioDownloadLayout;
    private TextView audioPercentText;
    private TextView videoPercentText;
    /**
     * 加载框
     */
    private LoadingMoreDialog2 loadingDialog;
    /**
     * True when this session resumes a draft. It is set by a draft-box choice or by a type 5/6
     * launch, cleared when the subtitle set changes, and copied into the result entity.
     */
    private boolean drafts;
    /**
     * Which draft is being loaded: 0 none, 1 single draft (DraftManager type 0, folder named by
     * videoId), 2 combined draft (type 1, folder videoId_combine). mixDraftPcms maps 1 to type 0
     * and 2 to type 1.
     */
    private int draftType = 0;
    /**
     * Starts at -1 so that onWindowFocusChanged runs the start-up logic only on the first focus
     * gain. Later focus changes see 1 and do nothing.
     */
    private int initState = -1;
    private View lineView;
    /**
     * When true, onDestroy skips cacheDubPcms. It is set by DubFinishEvent and by the exit path
     * that has already cached recordings.
     */
    private boolean finishedDub;
    /**
     * 进度条拖动中
     */
    private boolean seekingProgress;
    /**
     * 页面是否关闭
     */
    private boolean closing;
    private SurfaceView surfaceView;
    /**
     * 本地播放文件地址
     */
    private String localVideoPath;
    /**
     * The underlying player taken from dubPlayer in initPlayer. Range checks, progress updates and
     * seek-bar drags read positions from it in milliseconds.
     */
    private IMediaPlayer mediaPlayer;
    /**
     * true 时定时器检查播放区间
     */
    private boolean seeking;
    private ImageView loadingImage;
    /**
     * Server-relative video path from the dub info reply. It is appended to the media host for the
     * download and passed on to the result entity.
     */
    private String videoPath;

    /**
     * 连贯配音录音中（禁止拖动进度条）
     */
    private boolean userSeeking;

    /**
     * Three start gates, one per input: subtitle handling sets listReady, the video download sets
     * videoReady, and the end of the music decode sets bgmReady. onDataReady continues only when
     * all three are true.
     */
    private boolean listReady;
    private boolean videoReady;
    private boolean bgmReady;
    /**
     * Created once by startCountdown and kept running until closing is set. Each pass sleeps one
     * second and decrements countdown, hiding the control overlay when it reaches exactly 0.
     */
    private Thread countdownThread;
    /**
     * Seconds left before the controls hide. startCountdown sets it back to 3. After it passes 0
     * it keeps going negative with no effect until the next reset.
     */
    private int countdown;

    /**
     * 隐藏加载框
     */
    private void dismissLoading(boolean isPrepared) {
        if (isFinishing()) return;
        if (loadingDialog != null) loadingDialog.dismiss();
        if (isPrepared) {
            showLoadingAnim();
        }
    }

    /**
     * 设置播放区间
     *
     * @param begin 开始时间
     * @param end   结束时间
     */
    private void setCurrentRange(int begin, int end) {
        beginTime = begin;
        endTime = end;
    }

    /**
     * 重置配音界面
     */
    private void resetDubView() {
        resetPlayer();
        releasePlayer();
        dubListView.setSelection(0);
        prepareLocalFiles();
    }

    /**
     * 配音列表初始化&刷新
     */
    private void setupDubList() {
        if (dubListAdapter == null) {
            audioManager = AudioManager.getInstance();
            dubListAdapter = new DubListAdapter(this, dubEntities, videoId, dubPlayer, audioManager, totalDuration, pcmDuration, dubListView, languageId);
            if (ruleInfo1 != null) dubListAdapter.setRuleInfo1(ruleInfo1);
            if (ruleInfo2 != null) dubListAdapter.setRuleInfo2(ruleInfo2);
            mixButtonView = View.inflate(this, R.layout.item_mix_button, null);
            TextView commitButton = mixButtonView.findViewById(R.id.tv_commit);
            int layoutWidth = d0_2.c() * 2 / 3;
            LayoutUtils.setLayoutWidth(commitButton, layoutWidth);
            commitButton.setOnClickListener(this);
            dubListView.addFooterView(mixButtonView);
            dubListView.setAdapter(dubListAdapter);
            dubListView.setVisibility(View.VISIBLE);
            // The adapter reports when recording may start or must stop, and the list view's
            // record flag follows it.
            dubListAdapter.setOnRecordStateListener(new DubListAdapter.OnRecordStateListener() {
                @Override
                public void onRecordEnabled() {
                    if (dubListView != null) dubListView.setRecord(true);
                }

                @Override
                public void onRecordDisabled() {
                    if (dubListView != null) dubListView.setRecord(false);
                }
            });
            // Word taps go to the translate confirmation, and the "more" button opens the report
            // menu for that sentence's subtitle id.
            dubListAdapter.setOnItemActionListener(new DubListAdapter.OnItemActionListener() {
                @Override
                public void onTranslate(String word) {
                    confirmTranslate(word);
                }

                @Override
                public void onMore(View v, String subTitleId) {
                    showMoreMenu(v, subTitleId);
                }
            });
        } else {
            dubListAdapter.setDubPlayer(dubPlayer);
            dubListAdapter.notifyDataSetChanged();
            // The adapter may hold its own list instance. Pointing dubEntities at it keeps the
            // recorded flags seen by commit, draft saving and the range code in step with the
            // rows.
            if (dubEntities != dubListAdapter.getList()) {
                dubEntities = dubListAdapter.getList();
            }
            LogUtil.i("刷新列表:" + dubEntities.toString());
        }
    }

    @NonNull
    private List<DraftsBoxEntity> getDraftsList() {
        List<DraftsBoxEntity> draftsItems = new ArrayList<>();
        DraftsBoxEntity draft = DraftManager.getInstance(getApplicationContext()).getDraft(videoId, 0);
        if (draft != null) {
            File comboDir = new File(GlobalUtil.DRAFTS_BOX_PATH + videoId);
            if (comboDir.exists()) {
                String[] childNames = comboDir.list();
                if (childNames != null && childNames.length > 0) {
                    draft.setCreate_time(comboDir.lastModified());
                    draftsItems.add(draft);
                }
            }
        }
        DraftsBoxEntity combineDraft = DraftManager.getInstance(getApplicationContext()).getDraft(videoId, 1);
        if (combineDraft != null) {
            File comboDir = new File(GlobalUtil.DRAFTS_BOX_PATH + videoId + "_combine");
            if (comboDir.exists()) {
                String[] childNames = comboDir.list();
                if (childNames != null && childNames.length > 0) {
                    combineDraft.setCreate_time(comboDir.lastModified());
                    draftsItems.add(combineDraft);
                }
            }
        }
        return draftsItems;
    }

    /**
     * 处理传过来的字幕列表
     *
     * @param dubEntityList 字幕列表
     */
    private void handleSubtitleResult(List dubEntityList, Object ruleList) {
        if (dubEntityList == null || dubEntityList.isEmpty()) {
            ToastUtil.showToast("字幕列表加载失败，配音异常~");
            dismissLoading(false);
            finish();
        } else {
            Gson subtitleGson = new Gson();
            String subtitleJson = subtitleGson.toJson(dubEntityList);
            dubEntities = subtitleGson.fromJson(subtitleJson, new TypeToken<List<DubEntity>>() {
            }.getType());
            this.ruleList = (List) ruleList;
            // Types 5 and 6 are draft-box launches. onWindowFocusChanged has already set draftType
            // 2 or 1 for them, and these restore the combined or the single draft.
            if (dubType == 5) {
                restoreCombineDraft();
            } else if (dubType == 6) {
                restoreDraft();
            } else if (dubType == 3 || dubType == 8) {
                String otherRuleId = "";
                for (int i = 0; i < this.ruleList.size(); i++) {
                    Map map = (Map) this.ruleList.get(i);
                    String mRuleId = map.get("ruleId") == null ? "" : map.get("ruleId").toString();
                    if (!TextUtils.isEmpty(mRuleId) && ruleId.equals(mRuleId)) {
                        ruleInfo1 = map;
                    } else {
                        otherRuleId = mRuleId;
                    }
                }
                ruleId = otherRuleId;
                if (TextUtils.isEmpty(ruleId)) {
                    ToastUtil.show("没找到待配角色，配音终止!");
                    super.onBackPressed();
                    return;
                }
                // Cached recordings for this sponsor and user are copied in and their sentences
                // marked as recorded before playback starts.
                copyCachedPcms();
                listReady = true;
                onDataReady(GlobalUtil.DUB_FILE_PATH + videoId + "/video.mp4");
            } else if (dubType == 4) {
                ruleId = getIntent().getBundleExtra("data").getString("ruleId");
                String mRuleId = "";
                int size = 0;
                for (int i = 0; i < this.ruleList.size(); i++) {
                    Map map = (Map) this.ruleList.get(i);
                    mRuleId = map.get("ruleId") == null ? "" : map.get("ruleId").toString();
                    LogUtil.i("ruleId:" + ruleId + ";mRuleId:" + mRuleId);
                    if (!TextUtils.isEmpty(mRuleId) && !ruleId.equals(mRuleId)) {
                        if (size > 0) {
                            ruleInfo2 = map;
                        } else {
                            ruleInfo1 = map;
                            size++;
                        }
                    }
                }
                copyCachedPcms();
                listReady = true;
                onDataReady(GlobalUtil.DUB_FILE_PATH + videoId + "/video.mp4");
            } else if (dubType == 7) {
                listReady = true;
                draftType = 0;
                onDataReady(GlobalUtil.DUB_FILE_PATH + videoId + "/video.mp4");
            } else {
                // Default path. A chosen draft is restored by its type; without one, the user
                // first picks a role or dubbing mode.
                if (drafts) { //有草稿则恢复草稿
                    listReady = true;
                    if (draftType == 2) restoreCombineDraft();
                    else restoreDraft();
                } else { //没草稿先选择配音方式
                    chooseRuleMode();
                }
            }


        }
    }
    /**
     * 检查是否都配好了
     *
     * @return true 都配好了  false 有没配好的
     */
    private boolean checkAllRecorded() {
        if (dubType == 9) return true; //连贯配音不需判断
        if (dubListAdapter != null && dubEntities != dubListAdapter.getList()) {
            dubEntities = dubListAdapter.getList();
        }
        for (int i = 0; i < dubEntities.size(); i++) {
            if (!dubEntities.get(i).isRecord()) {
                dubListView.setSelection(i);
                setCurrentRange(dubEntities.get(i).getBeginTime(), dubEntities.get(i).getEndTime());
                if (!dubPlayer.isPlay()) dubPlayer.start();
                ToastUtil.show(this, "请完成所有录音");
                return false;
            }
        }
        return true;
    }

    /**
     * 翻译结果处理
     *
     * @param json 接口返回数据
     */
    private void showTranslateResult(String json) {
        dismissLoading(false);
        ApiResponse response = new ApiResponse(json);
        String code = response.getCode();
        if ("0000".equals(code)) {
            TranslateResultPopupWind resultPopupWind = new TranslateResultPopupWind(this, response, new TranslateResultPopupWind.OnCallBack() {
                @Override
                public void onPlayStart() {
                    if (dubPlayer != null && dubPlayer.isPlay()) {
                        pausePlayback();
                    }
                }

                @Override
                public void onDismiss() {
                    findViewById(R.id.v_p).setVisibility(View.GONE);
                    if (dubPlayer != null && !dubPlayer.isPlay()) {
                        startPlayback();
                    }
                }
            });
            resultPopupWind.show(dubListView);
            findViewById(R.id.v_p).setVisibility(View.VISIBLE);
        } else {
            ToastUtil.showToast(response.getMessage());
        }
    }

    private void hideLoadingAnim() {
        if (loadingImage != null) {
            loadingImage.clearAnimation();
            loadingImage.setVisibility(View.GONE);
        }
    }

    /**
     * 处理视频相关信息
     *
     * @param json 接口返回json
     */
    private void handleVideoInfo(final String json) {
        ApiResponse response = new ApiResponse(json);
        String code = response.getCode();
        if ("0000".equals(code)) {
            String responseSponsorId = response.get("sponsorId") == null ? "" : response.get("sponsorId").toString();
            if (TextUtils.isEmpty(sponsorId) || responseSponsorId.equals(sponsorId) || dubType == 8) {
                bgmReady = false;
                videoReady = false;
                videoName = response.get("videoName") == null ? "" : response.get("videoName").toString();
                coverPath = response.get("coverPath") == null ? "" : response.get("coverPath").toString();
                videoId = response.get("videoId") == null ? "" : response.get("videoId").toString();
                ruleId = response.get("ruleId") == null ? "" : response.get("ruleId").toString();
                // languageId later decides how confirmTranslate filters the tapped text; 1 keeps
                // only Latin letters and apostrophes.
                languageId = (Integer) response.getInt("languageId", 0);
                // A missing level is stored as -1 before the subtitle button visibility is
                // decided.
                int userLevel = response.get("userLevel") == null ? -1 : ((Integer) response.get("userLevel")).intValue();
                SettingUtil.saveLevel(userLevel, this);
                updateSubtitleButton();

                // Types 3, 4 and 8 use the sponsor's music path; all other types use the plain
                // music path.
                if (dubType == 3 || dubType == 4 || dubType == 8) {
                    bgMusicPath = response.get("sponsorBgmMusicPath") == null ? "" : response.get("sponsorBgmMusicPath").toString();
                } else {
                    bgMusicPath = response.get("bgMusicPath") == null ? "" : response.get("bgMusicPath").toString();
                }
                videoPath = response.get("videoPath") == null ? "" : response.get("videoPath").toString();
                videoNameText.setText(videoName);

                File videoDir = new File(GlobalUtil.DUB_FILE_PATH + videoId);
                if (!videoDir.exists()) videoDir.mkdirs();
                final File localVideoFile = new File(videoDir.getAbsolutePath() + "/video.mp4");
                if (localVideoFile.exists()) {
                    localVideoFile.delete();
                }
                File localBgmFile = new File(videoDir.getAbsolutePath() + "/bgm.mp3");
                if (localBgmFile.exists()) {
                    localBgmFile.delete();
                }

                HttpUtil.downLoadFile("https://media.dubapp.example" + videoPath, localVideoFile.getAbsolutePath(), new MyFileCallBack() {
                    @Override
                    public void inProgress(float progress, long total, long allTotal, int id) {
                        // Progress callbacks are posted to the main thread before views are
                        // touched. A zero total is skipped, which avoids dividing by zero.
                        if (allTotal == 0 || messageHandler == null) return;
                        messageHandler.post(() -> updateDownloadProgress(progress, total, allTotal));
                    }

                    private void updateDownloadProgress(float progress, long total, long allTotal) {
                        videoPercentText.setText(String.valueOf((int) (progress * 100)));
                        // The marker's left margin is the downloaded fraction times the free track
                        // width. Example: 50 of 100 bytes, a 600 px track and a 100 px marker give
                        // 0.5 × (600 − 200) = 200 px.
                        double moveWidth = (double) total / allTotal * (videoProgressLayout.getWidth() - videoDownloadLayout.getWidth() * 2);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoDownloadLayout.getLayoutParams();
                        layoutParams.setMargins((int) moveWidth, 0, 0, 0);
                        videoDownloadLayout.setLayoutParams(layoutParams);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        videoProgressLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCancel(Call call, int id) {
                        // Only the video download handles cancellation, and it just closes the
                        // exit dialog if one exists.
                        if (exitDialog != null) exitDialog.dismiss();
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        LogUtil.e("failure=" + e.getMessage());
                        ToastUtil.show(DubActivity.this, "视频下载失败，请重试~");
                        finish();
                    }

                    @Override
                    public void onResponse(final File file, int i) {
                        // The local path is saved for later subtitle reloads and for the
                        // custom-subtitle editor before the gate is checked.
                        videoReady = true;
                        localVideoPath = file.getAbsolutePath();
                        onDataReady(localVideoPath);
                    }
                }, getRequestTag());

                HttpUtil.downLoadFile("https://media.dubapp.example" + bgMusicPath, localBgmFile.getAbsolutePath(), new MyFileCallBack() {
                    @Override
                    public void inProgress(float v, long total, long allTotal, int id) {
                        if (allTotal == 0 || messageHandler == null) return;
                        messageHandler.post(() -> updateDownloadProgress(v, total, allTotal));
                    }

                    private void updateDownloadProgress(float progress, long total, long allTotal) {
                        audioPercentText.setText(String.valueOf((int) (progress * 100)));
                        // Same margin formula as the video bar, applied to the music track and its
                        // marker.
                        double moveWidth = (double) total / allTotal * (bgmProgressLayout.getWidth() - audioDownloadLayout.getWidth() * 2);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) audioDownloadLayout.getLayoutParams();
                        layoutParams.setMargins((int) moveWidth, 0, 0, 0);
                        audioDownloadLayout.setLayoutParams(layoutParams);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        bgmProgressLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        LogUtil.i("failure=" + e.getMessage());
                        ToastUtil.show(DubActivity.this, "音频下载失败，请重试~");
                        finish();
                    }

                    @Override
                    public void onResponse(final File file, int i) {
                        bgmProgressLayout.setVisibility(View.INVISIBLE);
                        try {
                            // MediaPlayer.create returns null for a file it cannot open. The
                            // duration in milliseconds becomes totalDuration, which is later used
                            // with pcmDuration to map sentence times to PCM offsets. The player is
                            // released right after reading it.
                            MediaPlayer mediaPlayer = MediaPlayer.create(DubActivity.this, Uri.fromFile(file));
                            if (mediaPlayer == null) {
                                LogUtil.e("背景音文件error");
                                ToastUtil.show(DubActivity.this, R.string.data_load_error);
                                finish();
                                return;
                            }
                            totalDuration = mediaPlayer.getDuration();
                            mediaPlayer.release();
                            // Decoding is heavy, so it runs on the download pool. With isLocal
                            // false, the decode ends by calling onBgmDecoded, which raises
                            // bgmReady.
                            ThreadManager.downloadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    decodeBgmFile(file.getAbsolutePath(), GlobalUtil.DUB_FILE_PATH + videoId + "/bgm.pcm", GlobalUtil.DUB_FILE_PATH + videoId + "/bgm_copy.pcm", false);
                                }
                            });
                        } catch (Exception e) {
                            ToastUtil.show(DubActivity.this, R.string.data_load_error);
                            finish();
                        }
                    }
                }, getRequestTag());
                // This may raise listReady before either download finishes. Whichever of the three
                // inputs arrives last triggers the real start in onDataReady.
                handleSubtitleResult(response.getList(), response.get("rules"));
            } else { //合配信息有误
                ToastUtil.showToast("合配信息有误，请稍候重试~");
                dismissLoading(false);
                finish();
            }
        } else {
            // An expired login only closes the screen; the other errors also dismiss the loading
            // dialog first.
            if (ApiResponse.LOGIN_EXPIRED.equals(code)) { //token过期
                ToastUtil.showLongToast("登录已过期，请重新登录!");
                finish();
            } else {
                ToastUtil.show(this, "配音视频没找到，请稍候重试~");
                dismissLoading(false);
                finish();
            }
        }
    }

    /**
     * Synchronized because callers run on the main thread, the download callbacks and the decode
     * pool thread. Clearing listReady first makes any later caller return at once. The mixing runs
     * on the caller's thread, while the UI steps are posted, and playback starts only if the local
     * video file exists.
     */
    private synchronized void onDataReady(String localPath) {
        if (bgmReady && videoReady && listReady) {
            listReady = false;
            // When mixing returns false, the error is shown and finish is requested.
            boolean mixResult = mixDraftPcms();
            if (!mixResult) {
                LogUtil.e("合成失败");
                ToastUtil.show(this, R.string.data_load_error);
                finish();
            }
            mixRecordedPcms();
            runOnUiThread(this::showPreparing);
            if (new File(localPath).exists()) {
                messageHandler.post(() -> startDubPlayback(localPath));
            }
        }
    }

    /**
     * 页面未关闭时开始配音（连贯配音或逐句配音）
     *
     * @param localPath 视频地址
     */
    private void startDubPlayback(String localPath) {
        if (!closing) {
            if (dubType == 9) {
                startCoherentDub(localPath);
            } else {
                startDubWithSubtitles(localPath);
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        pauseButton = findViewById(R.id.iv_pause);
        progressBar = findViewById(R.id.sb);
        surfaceView = findViewById(R.id.sv);
        videoNameText = findViewById(R.id.tv_video_name);
        currentTimeText = findViewById(R.id.tv_current_time);
        totalTimeText = findViewById(R.id.tv_total_time);
        dubListView = findViewById(R.id.ctrLsv);
        dubListView.setHandler(messageHandler);
        bgmProgressLayout = findViewById(R.id.ll_bgm_progress);
        videoProgressLayout = findViewById(R.id.ll_video_progress);
        audioDownloadLayout = findViewById(R.id.ll_audio_download);
        audioPercentText = findViewById(R.id.tv_audio_percent);
        videoDownloadLayout = findViewById(R.id.ll_video_download);
        videoPercentText = findViewById(R.id.tv_video_percent);
        controlLayout = findViewById(R.id.fl_widget);
        lineView = findViewById(R.id.v_line);
        loadingImage = findViewById(R.id.iv_loading_animation);
        selectSubView = findViewById(R.id.fl_select_sub);
        redDotView = findViewById(R.id.iv_red);
        if (SPUtils.getInstance().getBoolean("FirstUseDiySub", true)) {
            redDotView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the video, the music and, with a custom music track, its MP3 and PCM into a temporary
     * folder. It then deletes the whole working folder, which drops recordings and decoded files,
     * and copies the saved files back. The backup must come before deleteDubFiles. Finally it
     * re-decodes with isLocal true, which ends in reloadCustomSubtitles.
     */
    private void prepareLocalFiles() {
        File videoDir = new File(GlobalUtil.DUB_FILE_PATH + videoId);
        File bakDir = new File(GlobalUtil.TEMP_PATH + videoId);
        if (!bakDir.exists()) bakDir.mkdirs();
        File localVideoFile = new File(videoDir.getAbsolutePath() + "/video.mp4");
        if (localVideoFile.exists()) //存在则备份
            FileUtil.CopyFile(localVideoFile.getAbsolutePath(), bakDir.getAbsolutePath() + "/video.mp4");
        File localBgmFile = new File(videoDir.getAbsolutePath() + "/bgm.mp3");
        if (localBgmFile.exists()) //存在则备份
            FileUtil.CopyFile(localBgmFile.getAbsolutePath(), bakDir.getAbsolutePath() + "/bgm.mp3");
        File changeBgm = null, changRawBgm = null;
        if (diyBgm) {
            changeBgm = new File(videoDir.getAbsolutePath() + "/change_bgm.mp3");
            if (changeBgm.exists()) //存在则备份
                FileUtil.CopyFile(changeBgm.getAbsolutePath(), bakDir.getAbsolutePath() + "/change_bgm.mp3");
            changRawBgm = new File(videoDir.getAbsolutePath() + "/change_bgm.pcm");
            if (changRawBgm.exists()) //存在则备份
                FileUtil.CopyFile(changRawBgm.getAbsolutePath(), bakDir.getAbsolutePath() + "/change_bgm.pcm");
        }

        deleteDubFiles();
        // deleteDubFiles removes only the working folder. This makes sure the backup folder exists
        // before its files are read.
        if (!bakDir.exists()) bakDir.mkdirs();
        FileUtil.CopyFile(bakDir.getAbsolutePath() + "/video.mp4", localVideoFile.getAbsolutePath());
        FileUtil.CopyFile(bakDir.getAbsolutePath() + "/bgm.mp3", localBgmFile.getAbsolutePath());
        if (diyBgm) {
            FileUtil.CopyFile(bakDir.getAbsolutePath() + "/change_bgm.mp3", changeBgm.getAbsolutePath());
            FileUtil.CopyFile(bakDir.getAbsolutePath() + "/change_bgm.pcm", changRawBgm.getAbsolutePath());
        }
        FileUtil.deleteDirs(bakDir);
        ThreadManager.downloadPool.execute(new Runnable() {
            @Override
            public void run() {
                decodeBgmFile(GlobalUtil.DUB_FILE_PATH + videoId + "/bgm.mp3", GlobalUtil.DUB_FILE_PATH + videoId + "/bgm.pcm", GlobalUtil.DUB_FILE_PATH + videoId + "/bgm_copy.pcm", true);
            }
        });
    }

    /**
     * 恢复合配草稿
     */
    private void restoreCombineDraft() {
        if (DraftManager.getInstance(getApplicationContext()).hasDraft(videoId, 1)) {
            File comboDir = new File(GlobalUtil.DRAFTS_BOX_PATH + videoId + "_combine");
            if (!comboDir.exists()) {
                DraftManager.getInstance(getApplicationContext()).createDraft(videoId, "1");
            } else {
                DraftsBoxEntity draft = DraftManager.getInstance(getApplicationContext()).getDraft(videoId, 1);
                String combine_info = draft.getCombine_info();
                DraftsBoxCombineEntity combinesEntity = new Gson().fromJson(combine_info, DraftsBoxCombineEntity.class);
                // Stored dubType 2 holds several role entries, and entry 0 must belong to the
                // current user; saveDraft always puts the user's own entry first. Otherwise the
                // draft is dropped and role selection starts fresh.
                if (combinesEntity.getDubType() == 2) {
                    List<Map<String, String>> comboList = combinesEntity.getRuleInfo();
                    if (comboList == null) return;
                    String mUserId = SettingUtil.getUserInfo(MyApplication.getContext()).getUserId();
                    int count = 0;
                    for (int i = 0; i < comboList.size(); i++) {
                        Map<String, String> comboMap = comboList.get(i);
                        if (i == 0 && !mUserId.equals(comboMap.get("userId"))) { //跟目前登录用户的不相等, 则开始新的配音
                            ToastUtil.showLong(this, "该草稿不是当前用户的，开启新的配音！");
                            dubType = 0;
                            subInfoId = "";
                            chooseRuleMode();
                            return;
                        }

                        // A trailing ".0" is removed from the stored role id, so "12.0" becomes
                        // "12". The cleaned value is written back into the map.
                        String rId = comboMap.get("ruleId") == null ? "" : comboMap.get("ruleId").replace(".0", "");
                        comboMap.put("ruleId", rId);
                        // Entries for other users fill ruleInfo1 and then ruleInfo2 in list order.
                        // The user's own entry becomes userRuleInfo, and ruleId is taken from its
                        // numeric value.
                        if (!mUserId.equals(comboMap.get("userId"))) { //判断为伙伴
                            if (count == 0) { //判断为A伙伴的草稿
                                ruleInfo1 = comboMap;
                            } else if (count == 1) //判断为B伙伴的草稿
                                ruleInfo2 = comboMap;
                            count++;
                        } else {
                            userRuleInfo = comboMap;
                            ruleId = String.valueOf(DensityUtil.string2int(rId));
                        }
                    }

                    dubType = 2;
                    subInfoId = draft.getSub_infoId();
                } else {
                    // Any other stored type expects the user at index 0 and exactly one partner at
                    // index 1. A draft for another user, or one with a single entry, is dropped
                    // and role selection starts fresh.
                    List<Map<String, String>> comboSingles = combinesEntity.getRuleInfo();

                    if (comboSingles == null || comboSingles.isEmpty()) return;
                    Map<String, String> singleMap = comboSingles.get(0);
                    String mUserId = SettingUtil.getUserInfo(MyApplication.getContext()).getUserId();
                    if (!mUserId.equals(singleMap.get("userId"))) {
                        ToastUtil.showLong(this, "该草稿不是当前用户的，自动开启新的配音！");
                        dubType = 0;
                        subInfoId = "";
                        chooseRuleMode();
                        return;
                    }
                    if (comboSingles.size() > 1) {
                        ruleInfo1 = comboSingles.get(1);
                        userRuleInfo = singleMap;
                        ruleId = String.valueOf(DensityUtil.string2int(singleMap.get("ruleId")));
                    } else {
                        ToastUtil.show(this, "草稿加载失败，请重新开始配音！");
                        dubType = 0;
                        subInfoId = "";
                        chooseRuleMode();
                        return;
                    }
                    dubType = 1;
                    subInfoId = draft.getSub_infoId();
                }
                File localDubDir = new File(GlobalUtil.DUB_FILE_PATH + videoId);
                if (!localDubDir.exists()) localDubDir.mkdirs();
                // The filter is used for its side effect. Each file named with a number plus .pcm
                // is copied into the working folder and its sentence marked done. Example: "4.pcm"
                // gives index 4, so sentence 4 gets progress 100, recorded true and anim state 2.
                comboDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        if (GlobalUtil.isNumberPcm(name)) {
                            FileUtil.CopyFile(dir.getAbsolutePath() + "/" + name, GlobalUtil.DUB_FILE_PATH + videoId + "/" + name);
                            int index = Integer.parseInt(name.split(".pcm")[0]);
                            dubEntities.get(index).setProgress(100);
                            dubEntities.get(index).setRecord(true);
                            dubEntities.get(index).setAnim(2);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            }
        }

        listReady = true;
        onDataReady(GlobalUtil.DUB_FILE_PATH + videoId + "/video.mp4");
    }

    /**
     * 删除本地配音文件夹
     */
    private void deleteDubFiles() {
        FileUtil.deleteDir(new File(GlobalUtil.DUB_FILE_PATH + videoId));
    }

    /**
     * 复制缓存中的配音文件到合配目录
     */
    private void copyCachedPcms() {
        // The cache folder is named from sponsorId and the current user id, the same path that
        // cacheDubPcms writes to.
        File cacheDir = new File(GlobalUtil.CACHE_DRAFTS_BOX + sponsorId + "_" + SettingUtil.getUserId());
        if (cacheDir.exists()) {
            File localVideoDir = new File(GlobalUtil.DUB_FILE_PATH + videoId);
            if (!localVideoDir.exists()) localVideoDir.mkdirs();
            cacheDir.listFiles((dir, name) -> copyPcmFile(dir, name));
        }
    }

    /**
     * 读取传入参数
     */
    private void readIntentData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("data");
        if (bundle == null) {
            ToastUtil.showToast("数据加载异常!");
            finish();
        } else {
            videoId = bundle.getString("videoId");
            sponsorId = bundle.getString("sponsorId");
            ruleId = bundle.getString("ruleId");
            matchId = bundle.getString("matchId");
            groupId = bundle.getString("groupId");
            joinId = bundle.getString("joinId");
            dubType = bundle.getInt("dubType", 0);
            tag = bundle.getString("tag");
            if (dubType == 7) {
                competitionId = bundle.getString("competitionId");

            }
        }
    }

    /**
     * 弹出去设置对话框
     */
    private void showPermissionDialog(String reason) {
        new DoubleChoiceDialog.Builder(this).setIsCancelable(false).setMessage(reason).setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionUtils.jumpToSetting(DubActivity.this);
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * 比赛id
     */
    private String competitionId;
    /**
     * Id of the custom subtitle set in use; empty means the video's default subtitles. It is sent
     * with dub and subtitle requests and stored with drafts.
     */
    private String subInfoId;
    /**
     * 是否使用自定义背景音
     */
    private boolean diyBgm;
    /**
     * When it equals "1", gotoDubResult adds groupId, matchId and videoId to the result bundle.
     */
    private String tag;
    private String matchId;
    private String groupId;
    /**
     * Sent with the dub-info requests, checked against the reply, used in the cache folder name,
     * and forwarded to the result for types 3, 4 and 8.
     */
    private String sponsorId;
    private String joinId;
    /**
     * True while custom subtitles are loaded. It decides which field requestSubTitleList sends,
     * and setListener stops after starting the timer when it is set.
     */
    private boolean subtitleEnabled;
    /**
     * Which invitation slot the friend picker was opened for: 1 is the single-role second slot, 2
     * the first of two roles, 3 the second of two. onActivityResult uses it to fill the right
     * slot; -1 means none.
     */
    private int ruleRole = -1;

    @NonNull
    public static Intent createIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, DubActivity.class);
        intent.putExtra("data", bundle);
        return intent;
    }

    /**
     * 显示字幕选择弹窗
     */
    private void showSubTitleSelect() {

        DubSubTitleSelectPopupWind subTitleSelectPopupWind = new DubSubTitleSelectPopupWind(this, videoId, videoName);
        subTitleSelectPopupWind.setClickListener(new OnSubItemClickListener() {
            @Override
            public void onClick(String item) {
                if (TextUtils.isEmpty(item)) { //自定义字幕
                    requestIntegralAmount();
                } else {
                    if (item.equals(videoId)) {
                        if (subtitleEnabled) {
                            subInfoId = "";
                            subtitleEnabled = false;
                            drafts = false;
                            resetDubView();
                        } else {
                            ToastUtil.showToast("当前使用的字幕已是默认字幕！");
                        }
                    } else if (!TextUtils.isEmpty(subInfoId) && subInfoId.equals(item)) {
                        ToastUtil.showToast("不必重复选择该字幕！");
                    } else {
                        subInfoId = item;
                        subtitleEnabled = true;
                        drafts = false;
                        resetDubView();
                    }
                }
            }
        });
        subTitleSelectPopupWind.show(dubListView);
    }

    /**
     * Sets the three-second window again each time it is called. The thread is started only once
     * and exits its loop when closing becomes true.
     */
    private void startCountdown() {
        countdown = 3;
        if (countdownThread == null) {
            countdownThread = new Thread() {
                @Override
                public void run() {
                    while (!closing) {
                        try {
                            Thread.sleep(1000);
                            countdown--;
                            if (countdown == 0) {
                                runOnUiThread(this::hideLoadingProgress);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                private void hideLoadingProgress() {
                    controlLayout.setVisibility(View.GONE);
                }
            };
            countdownThread.start();
        }
    }

    /**
     * 更新字幕选择按钮是否显示
     */
    private void updateSubtitleButton() {
        switch (dubType) {
            case 3:
            case 4:
            case 7:
            case 8:
                break;
            default:
                int userLevel = SettingUtil.getUserInfo(MyApplication.getContext()).getUserLevel();
                if (userLevel > 1) {
                    selectSubView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * 重新请求字幕列表
     */
    private void reloadCustomSubtitles() {
        requestSubTitleList(!subtitleEnabled);
    }

    /**
     * 显示草稿箱选择弹窗
     *
     * @param draftsBoxEntities 草稿数据集合
     */
    private void showDraftBoxSelect(List<DraftsBoxEntity> draftsBoxEntities) {
        // The popup returns the chosen draft type and its subtitle id to onDraftSelected.
        DubDraftBoxSelectPopupWind select = new DubDraftBoxSelectPopupWind(this, draftsBoxEntities, (draftType, subInfoId) -> {
            onDraftSelected(draftType, subInfoId);
        });
        select.show(dubListView);
    }

    /**
     * Posted from the decode thread when decoding or copying fails; it closes the screen.
     */
    private void showConfigError() {
        ToastUtil.show(this, "配音信息加载失败，请重试~");
        dismissLoading(false);
        finish();
    }


    /**
     * 恢复单人配音草稿
     */
    private void restoreDraft() {
        if (DraftManager.getInstance(getApplicationContext()).hasDraft(videoId, 0)) {
            File comboDir = new File(GlobalUtil.DRAFTS_BOX_PATH + videoId);
            if (!comboDir.exists()) {
                DraftManager.getInstance(getApplicationContext()).createDraft(videoId, "0");
            } else {
                DraftsBoxEntity draft = DraftManager.getInstance(getApplicationContext()).getDraft(videoId, 0);
                if (draft != null) subInfoId = draft.getSub_infoId();
                File localDubDir = new File(GlobalUtil.DUB_FILE_PATH + videoId);
                if (!localDubDir.exists()) localDubDir.mkdirs();
                comboDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        if (GlobalUtil.isNumberPcm(name)) {
                            FileUtil.CopyFile(dir.getAbsolutePath() + "/" + name, GlobalUtil.DUB_FILE_PATH + videoId + "/" + name);
                            int index = Integer.parseInt(name.split(".pcm")[0]);
                            dubEntities.get(index).setProgress(100);
                            dubEntities.get(index).setRecord(true);
                            dubEntities.get(index).setAnim(2);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            }
        }
        dubType = 0;
        listReady = true;
        onDataReady(GlobalUtil.DUB_FILE_PATH + videoId + "/video.mp4");
    }

    /**
     * 退出确认弹窗
     */
    private void showExitDialog() {
        // The dialog is built once and reused, so its items reflect dubType at the first call.
        // Only the default branch adds the draft option, which makes three items; onExitDialogItem
        // tells the variants apart by the list's child count.
        if (exitDialog == null) {
            exitDialogBuilder = new DubExitDialog.Builder(this);
            ArrayList<String> listData = new ArrayList<>();
            listData.add("继续配音");
            if (dubType == 3 || dubType == 4) {
                exitDialogBuilder.setTitle("您还没有完成配音，是否继续配音？(直接退出合配录音将被缓存，有效期3天)");
            } else if (dubType == 7) {
                exitDialogBuilder.setTitle("比赛作品，不能存草稿哦！是否确定退出？");
            } else if (dubType == 8) {
                exitDialogBuilder.setTitle("您还没有完成配音，是否继续配音？");
            } else if (dubType == 9) {
                exitDialogBuilder.setTitle("您还没有完成配音，是否继续配音？");
            } else {
                exitDialogBuilder.setTitle("您还没有完成配音，是否继续配音？");
                listData.add("添加到草稿箱");
            }
            listData.add("直接返回");
            exitDialogBuilder.setListData(listData);
            exitDialog = exitDialogBuilder.create();
            exitDialogBuilder.setListListener((parent, view, position, id) -> onExitDialogItem(parent, view, position, id));
        }
        exitDialog.show();
    }

    /**
     * 显示准备配音提示
     */
    private void showPreparing() {
        showLoadingDialog("准备开始配音...", true);
        lineView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void showLoadingAnim() {
        Animation videoLoadingAni = AnimationUtils.loadAnimation(this, R.anim.video_loading);
        videoLoadingAni.setInterpolator(new LinearInterpolator());
        loadingImage.setVisibility(View.VISIBLE);
        loadingImage.startAnimation(videoLoadingAni);
    }

    private void showPcmMixLoading() {
        showLoadingDialog("载入草稿数据...", true);
    }

    private void showDraftMixLoading() {
        showLoadingDialog("载入草稿数据...", true);
    }

    /**
     * One dialog instance is reused, and the back key cannot cancel it. The title changes even
     * while it is showing, but the theme flag applies only when it is not yet showing.
     */
    private void showLoadingDialog(String content, boolean canCancel) {
        if (isFinishing()) return;
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(this, R.style.dialog);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setTitle(content);
        if (!loadingDialog.isShowing()) {
            loadingDialog.setDarkTheme(canCancel);
            loadingDialog.show();
        }
    }

    private void showEncodeFailed() {
        ToastUtil.show(this, R.string.dub_encode_fail);
    }

    /**
     * 显示举报字幕弹窗
     *
     * @param subTitleId 字幕id
     */
    private void showReportPopup(String subTitleId) {
        DubReportPopupWind reportPopupWind = new DubReportPopupWind(this, new DubReportPopupWind.OnCallBack() {
            @Override
            public void onDismiss() {
                findViewById(R.id.v_p).setVisibility(View.GONE);
            }

            @Override
            public void onSubmit(String reason) {
                submitSubTitleReport(reason, subTitleId);
            }
        });
        reportPopupWind.show(dubListView);
        findViewById(R.id.v_p).setVisibility(View.VISIBLE);
    }

    /**
     * Called when the player has prepared the video. It hides the spinner, gives the coherent view
     * the new player, and sets the seek-bar maximum and both time labels from the player.
     */
    private void onDubPrepared() {
        hideLoadingAnim();
        pauseButton.setImageResource(R.mipmap.pause_btn);
        if (coherentDubView != null) coherentDubView.setDub(dubPlayer);
        IMediaPlayer mediaPlayer = dubPlayer.getMediaPlayer();
        if (mediaPlayer != null) {
            progressBar.setMax((int) mediaPlayer.getDuration());
            totalTimeText.setText(DateUtil.secondsformatTime(mediaPlayer.getDuration()));
            currentTimeText.setText(DateUtil.secondsformatTime(mediaPlayer.getCurrentPosition()));
        }
    }

    /**
     * 显示更多菜单
     *
     * @param view       位置
     * @param subTitleId 字幕id
     */
    private void showMoreMenu(View view, String subTitleId) {
        // The menu is a third of the display width and opens to the left of the anchor, shifted by
        // its width plus 30 px. The background dims to 0.7 and the v_p overlay shows until the
        // menu is dismissed.
        View content = View.inflate(this, R.layout.popupwindow_dub_more, null);
        PopupWindow menuPopup = new PopupWindow(content, DensityUtil.getDisplayWidth(this) / 3, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LinearLayout reportLayout = content.findViewById(R.id.ll1);
        reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.dismiss();
                pausePlayback();
                showReportPopup(subTitleId);
            }
        });
        menuPopup.setTouchable(true);
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(DubActivity.this, 1f);
                findViewById(R.id.v_p).setVisibility(View.GONE);
            }
        });
        //设置Popupwindow显示位置（从哪个控件向上下左右）,左右偏移，上下偏移
        menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menuPopup.showAsDropDown(view, -view.getWidth() - 30, 0);
        PopUpWindowUtil.setBackgroundAlpha(this, 0.7f);
        findViewById(R.id.v_p).setVisibility(View.VISIBLE);
    }

    /**
     * The timer task clears seeking before it seeks back. Completion sets it again, so range
     * checks resume only after the jump has landed.
     */
    private void onSeekComplete(IMediaPlayer iMediaPlayer) {
        seeking = true;
    }


    /**
     * 显示邀请好友合配弹窗
     *
     * @param ruleInfoList 待邀请的角色集合
     */
    private void showRuleInvitation(final List ruleInfoList) {
        if (invitePopup == null) {
            if (ruleInfoList == null || ruleInfoList.isEmpty()) return;
            View view = View.inflate(this, R.layout.popuwind_dub_rule_invitation, null);
            TextView titleText = view.findViewById(R.id.tv_title);
            TextView ruleOneText = view.findViewById(R.id.tv_rule_name);
            TextView ruleTwoText = view.findViewById(R.id.tv_rule_name1);
            TextView cancelText = view.findViewById(R.id.tv_cancel);
            TextView okText = view.findViewById(R.id.tv_ok);

            invitePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            invitePopup.setAnimationStyle(R.style.from_right);
            invitePopup.setTouchable(true);
            invitePopup.setFocusable(false);
            invitePopup.setOutsideTouchable(false);
            invitePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    PopUpWindowUtil.setBackgroundAlpha(DubActivity.this, 1f);
                    invitePopup.setContentView(null);
                    invitePopup = null;
                }
            });

            if (ruleInfoList.size() == 1) {
                Map ruleInfo = (Map) ruleInfoList.get(0);
                String ruleSex = ruleInfo.get("ruleSex") == null ? "" : ruleInfo.get("ruleSex").toString();
                // ruleSex "1" shows as male in blue; any other value, including a missing one,
                // shows as female in pink.
                int sexValue = "1".equals(ruleSex) ? 1 : 0;
                String item = "(" + (sexValue == 1 ? "男" : "女") + ")  " + ruleInfo.get("ruleName").toString();
                ruleOneText.setText(item);
                ruleTwoText.setText(item);
                ruleOneText.setTextColor(sexValue == 1 ? GeneralUtils.getColors(R.color.blue_4A99FF) : GeneralUtils.getColors(R.color.mainPink));
                ruleTwoText.setTextColor(sexValue == 1 ? GeneralUtils.getColors(R.color.blue_4A99FF) : GeneralUtils.getColors(R.color.mainPink));
                titleText.setText("您想让谁来参与合配？");
                ruleInfo1 = ruleInfo;
                view.findViewById(R.id.ll_rule_1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        invitePopup.dismiss();
                        dubType = 1;
                        listReady = true;
                        onDataReady(GlobalUtil.DUB_FILE_PATH + videoId + "/video.mp4");
                    }
                });
                view.findViewById(R.id.ll_rule_2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ruleRole = 1;
                        if (ruleInfo1 == null) ruleInfo1 = ruleInfo;
                        String contentText = "把\"" + item + "\"指定给";
                        FansSelectActivity.startForResult(DubActivity.this, contentText, 100, true);
                    }
                });

            } else if (ruleInfoList.size() == 2) {
                titleText.setText("选择邀请好友来配音");
                okText.setVisibility(View.VISIBLE);
                okText.setTextColor(getResources().getColor(R.color.gray_cf));
                okText.setClickable(false);
                for (int i = 0; i < ruleInfoList.size(); i++) {
                    Map ruleInfo = (Map) ruleInfoList.get(i);
                    String ruleSex = ruleInfo.get("ruleSex").toString();
                    int sex = "1".equals(ruleSex) ? 1 : 0;
                    String item = "(" + ("1".equals(ruleSex) ? "男" : "女") + ")  " + ruleInfo.get("ruleName").toString();
                    if (i == 0) {
                        ruleOneText.setText(item);
                        ruleOneText.setTextColor(sex == 1 ? GeneralUtils.getColors(R.color.blue_4A99FF) : GeneralUtils.getColors(R.color.mainPink));
                        view.findViewById(R.id.iv_portrait).setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.tv_select_name)).setText("点击邀请");
                        // Both roles are stored as ruleInfo1 and ruleInfo2 up front.
                        // onActivityResult later adds the invited user's id, name and picture to
                        // them.
                        ruleInfo1 = ruleInfo;
                        view.findViewById(R.id.ll_rule_1).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ruleRole = 2;
                                String contentText = "把\"" + item + "\"指定给";
                                FansSelectActivity.startForResult(DubActivity.this, contentText, 100, true);
                            }
                        });
                    } else if (i == 1) {
                        ruleTwoText.setText(item);
                        ruleTwoText.setTextColor(sex == 1 ? GeneralUtils.getColors(R.color.blue_4A99FF) : GeneralUtils.getColors(R.color.mainPink));
                        ruleInfo2 = ruleInfo;
                        view.findViewById(R.id.ll_rule_2).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ruleRole = 3;
                                String contentText = "把\"" + item + "\"指定给";
                                FansSelectActivity.startForResult(DubActivity.this, contentText, 100, true);
                            }
                        });
                    }
                }
            }
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After a single-role invitation, cancel clears that invitee and resets the
                    // second slot to its inviting state. Otherwise it closes the popup and, if the
                    // role popup exists, shows it again so the user can choose another role.
                    if (ruleRole == 1) {
                        ruleRole = -1;
                        ruleInfo1 = null;
                        if (invitePopup != null) {
                            View mView = invitePopup.getContentView();
                            mView.findViewById(R.id.ll_rule_1).setVisibility(View.VISIBLE);
                            mView.findViewById(R.id.tv_ok).setVisibility(View.GONE);
                            CircleImageView portraitView = mView.findViewById(R.id.iv_portrait1);
                            TextView textView = mView.findViewById(R.id.tv_select_name1);
                            portraitView.setImageResource(R.mipmap.icon_dub_invisita);
                            textView.setText("点击邀请");
                        }
                    } else {
                        invitePopup.dismiss();
                        if (ruleSelectPopup != null) showRuleSelect(null);
                    }
                }
            });

            // OK stays grey and unclickable until onActivityResult has filled both role slots.
            okText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dubType = 2;
                    invitePopup.dismiss();
                    listReady = true;
                    onDataReady(GlobalUtil.DUB_FILE_PATH + videoId + "/video.mp4");
                }
            });
            // Closing restores full brightness, empties the content and nulls invitePopup, so the
            // next call builds a new popup.
            invitePopup.showAtLocation(dubListView, Gravity.BOTTOM, 0, 0);
        } else {
            invitePopup.dismiss();
            invitePopup.showAtLocation(dubListView, Gravity.BOTTOM, 0, 0);
        }
        PopUpWindowUtil.setBackgroundAlpha(this, 0.7f);
    }

    /**
     * When the first video frame renders, range checking stops and the player seeks to the current
     * begin time; onSeekComplete turns checking back on. Returns true for every info event.
     */
    private boolean onPlayerInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
        if (i == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            seeking = false;
            mediaPlayer.seekTo(beginTime);
        }
        return true;
    }

    /**
     * 显示规则
     *
     * @param ruleList 规则集合
     */
    private void showRuleSelect(List ruleList) {
        if (ruleSelectPopup == null) {
            if (ruleList == null) return;
            if (!GlobalName.canCoherentDud) {
                GlobalName.canCoherentDud = new Random().nextInt(100) < 3 && SPUtils.getInstance("userInfo").getInt("level", 1) >= 8;
            }
            if (ruleList.isEmpty() && !GlobalName.canCoherentDud) return;
            View view = View.inflate(this, R.layout.popuwind_dub_rule_select, null);
            TextView ruleOneText = view.findViewById(R.id.tv_rule_1);
            TextView ruleTwoText = view.findViewById(R.id.tv_rule_2);
            TextView cancelText = view.findViewById(R.id.tv_cancel);
            if (ruleList.isEmpty()) {
                TextView chooseText = view.findViewById(R.id.tv_rule_title);
                chooseText.setText("您可以选择配音方式");
                ruleOneText.setVisibility(View.GONE);
                ruleTwoText.setVisibility(View.GONE);
            }
            ruleSelectPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            ruleSelectPopup.setAnimationStyle(R.style.from_left);
            ruleSelectPopup.setTouchable(true);
            ruleSelectPopup.setFocusable(false);
            ruleSelectPopup.setOutsideTouchable(false);
            ruleSelectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    PopUpWindowUtil.setBackgroundAlpha(DubActivity.this, 1f);
                }
            });

            for (int i = 0; i < ruleList.size(); i++) {
                final Map ruleMap = (Map) ruleList.get(i);
                // Here "0" is female in pink and every other value is male in blue.
                String ruleSex = ruleMap.get("ruleSex").toString();
                final String ruleId = ruleMap.get("ruleId").toString();
                int sex = "0".equals(ruleSex) ? 0 : 1;
                String item = ruleMap.get("ruleName").toString() + "  (" + (sex == 0 ? "女" : "男") + ")";
                final int position = i;
                if (i == 0) {
                    ruleOneText.setText(item);
                    ruleOneText.setTextColor(sex == 0 ? GeneralUtils.getColors(R.color.mainPink) : GeneralUtils.getColors(R.color.blue_4A99FF));
                    ruleOneText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ruleSelectPopup.dismiss();
                            DubActivity.this.ruleId = ruleId;
                            userRuleInfo = ruleMap;
                            removeRuleAndShow(ruleList, position);
                        }
                    });
                } else if (i == 1) {
                    ruleTwoText.setText(item);
                    ruleTwoText.setTextColor(sex == 0 ? GeneralUtils.getColors(R.color.mainPink) : GeneralUtils.getColors(R.color.blue_4A99FF));
                    ruleTwoText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ruleSelectPopup.dismiss();
                            DubActivity.this.ruleId = ruleId;
                            userRuleInfo = ruleMap;
                            removeRuleAndShow(ruleList, position);
                        }
                    });
                } else if (i == 2) {
                    TextView ruletThreeText = view.findViewById(R.id.tv_rule_3);
                    ruletThreeText.setText(item);
                    ruletThreeText.setTextColor(sex == 0 ? GeneralUtils.getColors(R.color.mainPink) : GeneralUtils.getColors(R.color.blue_4A99FF));
                    ruletThreeText.setVisibility(View.VISIBLE);
                    ruletThreeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ruleSelectPopup.dismiss();
                            DubActivity.this.ruleId = ruleId;
                            userRuleInfo = ruleMap;
                            removeRuleAndShow(ruleList, position);
                        }
                    });
                }
            }
            // "All roles" and coherent dubbing start playback directly. Cancel closes the whole
            // screen.
            view.findViewById(R.id.tv_rule_all).setOnClickListener(this::onRuleAllClick);
            if (GlobalName.canCoherentDud) {
                LogUtil.i("可开启连贯配");
                View dubCoherentView = view.findViewById(R.id.tv_dub_coherent);
                dubCoherentView.setVisibility(View.VISIBLE);
                dubCoherentView.setOnClickListener(this::onCoherentDubClick);
            }
            cancelText.setOnClickListener(this::onRuleCancel);
            ruleSelectPopup.showAtLocation(dubListView, Gravity.BOTTOM, 0, 0);
        } else {
            ruleSelectPopup.dismiss();
            ruleSelectPopup.showAtLocation(dubListView, Gravity.BOTTOM, 0, 0);
        }
        PopUpWindowUtil.setBackgroundAlpha(this, 0.7f);
    }

    /**
     * Posted after custom subtitles load; rebuilds the per-sentence player and list on the
     * existing local video.
     */
    private void loadLocalSubtitle() {
        if (!closing) startDubWithSubtitles(localVideoPath);
    }

    /**
     * 确认翻译
     *
     * @param word 单词或句子
     */
    private void confirmTranslate(String word) {
        if (languageId == 1) { //英语
            String pattern = "[^a-zA-Z']";
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(word);
            String result = m.replaceAll("").trim();
            if (!TextUtils.isEmpty(result)) {
                GeneralUtils.showToastDialog(DubActivity.this, "温馨提示", "确定要翻译'" + result + "'吗？", "取消", "翻译", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestWordTranslate(result);
                    }
                });
            }
        } else {
            if (!TextUtils.isEmpty(word)) {
                GeneralUtils.showToastDialog(DubActivity.this, "温馨提示", "确定要翻译'" + word + "'吗？", "取消", "翻译", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestWordTranslate(word);
                    }
                });
            }
        }
    }

    /**
     * Returns false so the touch is not consumed; a press only toggles the control overlay.
     */
    private boolean onSeekSurfaceTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            toggleControls();
        }
        return false;
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        if (dubPlayer != null && dubPlayer.getMediaPlayer() != null) {
            dubPlayer.start();
            pauseButton.setImageResource(R.mipmap.pause_btn);
            LogUtil.i("开始播放");
        }
    }

    /**
     * 复制pcm文件
     *
     * @param dir  文件上一层目录
     * @param name 文件名
     * @return 是否pcm文件
     */
    private boolean copyPcmFile(File dir, String name) {
        if (GlobalUtil.isNumberPcm(name)) {
            FileUtil.CopyFile(dir.getAbsolutePath() + "/" + name, GlobalUtil.DUB_FILE_PATH + videoId + "/" + name);
            int index = Integer.parseInt(name.split(".pcm")[0]);
            dubEntities.get(index).setProgress(100);
            dubEntities.get(index).setRecord(true);
            dubEntities.get(index).setAnim(2);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Setup for coherent mode: no sentence list and no range timer. It builds the player, switches
     * from the dialog to the spinner, attaches the touch and click listeners, and starts the
     * countdown and once-a-second progress updates.
     */
    private void initDubPlayer(String localPath) {
        videoProgressLayout.setVisibility(View.INVISIBLE);
        initPlayer(localPath);
        dismissLoading(true);

        audioManager = AudioManager.getInstance();
        if (coherentDubView != null) coherentDubView.setAudioManager(audioManager);
        surfaceView.setOnTouchListener((view, event) -> onVideoSurfaceTouch(view, event));
        controlLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        startCountdown();
        startProgressUpdate();
    }

    /**
     * 草稿选择结果
     *
     * @param type      草稿类型
     * @param subInfoId 字幕infoId
     */
    private void onDraftSelected(int type, String subInfoId) {
        switch (type) {
            case 1:
                draftType = 1;
                drafts = true;
                this.subInfoId = subInfoId;
                requestDubReady();
                break;
            case 2:
                drafts = true;
                draftType = 2;
                this.subInfoId = subInfoId;
                requestDubReady();
                break;
            case 3:
                draftType = 0;
                dubType = 0;
                requestDubReady();
                break;
        }
    }

    /**
     * 载入字幕进行配音
     *
     * @param localPath 视频地址
     */
    private void startDubWithSubtitles(String localPath) {
        if (dubEntities == null || dubEntities.size() == 0) {
            LogUtil.e("字幕列表空");
            ToastUtil.show(this, R.string.data_load_error);
            dismissLoading(false);
            return;
        }

        videoProgressLayout.setVisibility(View.INVISIBLE);
        if (dubEntities != null && !dubEntities.isEmpty())
            setCurrentRange(dubEntities.get(0).getBeginTime(), dubEntities.get(0).getEndTime());
        setListener();
        initPlayer(localPath);
        dismissLoading(true);
        setupDubList();
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            progressBar.setMax((int) mediaPlayer.getDuration());
        startCountdown();
        if (!TextUtils.isEmpty(subInfoId)) subtitleEnabled = true;
    }

    /**
     * 退出弹窗列表点击回调
     *
     * @param parent   列表
     * @param view     点击的条目
     * @param position 点击位置
     * @param id       条目id
     */
    private void onExitDialogItem(AdapterView parent, View view, int position, long id) {
        // In the three-item dialog, 1 saves a draft and 2 returns. In the two-item dialog, 1
        // returns and, for types 3 and 4, caches recordings and sets finishedDub so onDestroy does
        // not cache again. Position 0 only closes the dialog.
        if (parent.getChildCount() == 3) {
            if (position == 1) { //添加到草稿箱
                // A draft is saved only when both videoId and the music path are non-empty; the
                // screen finishes either way.
                if (videoId != null && !"".equals(videoId) && bgMusicPath != null && !"".equals(bgMusicPath)) {
                    saveDraft(videoId, bgMusicPath);
                } else {
                    ToastUtil.show(this, "保存失败");
                }
                finish();
            } else if (position == 2) { //直接返回
                finish();
            }
        } else {
            if (position == 1) { //直接返回
                if (dubType == 3 || dubType == 4) {
                    finishedDub = true;
                    cacheDubPcms();
                }
                finish();
            }
        }
        exitDialog.dismiss();
    }

    /**
     * 选择配音模式
     */
    private void chooseRuleMode() {
        draftType = 0;
        if (!TextUtils.isEmpty(groupId)) {
            listReady = true;
            onDataReady(GlobalUtil.DUB_FILE_PATH + videoId + "/video.mp4");
        } else if (ruleList.size() > 1) {
            dismissLoading(true);
            showRuleSelect(ruleList);
        } else if (GlobalName.canCoherentDud) {
            dismissLoading(false);
            showRuleSelect(new ArrayList());
        } else {
            listReady = true;
            onDataReady(GlobalUtil.DUB_FILE_PATH + videoId + "/video.mp4");
        }
    }

    /**
     * 配全部角色
     *
     * @param view 触发控件
     */
    private void onRuleAllClick(View view) {
        // Dubbing every role alone drops any partner roles and the chosen role id.
        if (ruleInfo1 != null) ruleInfo1 = null;
        if (ruleInfo2 != null) ruleInfo2 = null;
        ruleId = null;
        dubType = 0;
        ruleSelectPopup.dismiss();
        listReady = true;
        onDataReady(GlobalUtil.DUB_FILE_PATH + videoId + "/video.mp4");
    }

    /**
     * Both stop and null happen only when a media player exists; otherwise dubPlayer is kept.
     */
    private void releasePlayer() {
        if (dubPlayer != null && dubPlayer.getMediaPlayer() != null) {
            dubPlayer.stop();
            dubPlayer = null;
        }
    }

    /**
     * 连贯配音
     *
     * @param view 触发控件
     */
    private void onCoherentDubClick(View view) {
        // Type 9 makes onDataReady take the coherent dubbing path.
        if (ruleInfo1 != null) ruleInfo1 = null;
        if (ruleInfo2 != null) ruleInfo2 = null;
        ruleId = null;
        dubType = 9;
        ruleSelectPopup.dismiss();
        listReady = true;
        onDataReady(GlobalUtil.DUB_FILE_PATH + videoId + "/video.mp4");
    }

    /**
     * 显示自定义字幕确认弹窗
     *
     * @param message 后端msg
     */
    private void showCustomSubTitleConfirm(String message) {
        dismissLoading(false);
        ApiResponse response = new ApiResponse(message);
        String code = response.getCode();
        if ("0000".equals(code)) {
            message = response.getMessage() == null ? "" : response.getMessage();
            GeneralUtils.showToastDialog(this, "当前配音正在进行中，确定放弃当前配音进入自定义字幕编辑？", message, "取消", "进入", (dialog, which) -> openCustomSubTitleEditor(dialog, which));
        } else if (ApiResponse.LOGIN_EXPIRED.equals(code)) {
            ToastUtil.showLongToast("登录已过期，请重新登录!");
            LoginPopupWindow loginPopup = new LoginPopupWindow(this);
            loginPopup.show(dubListView);
        } else {
            ToastUtil.show(this, response.getMessage());
        }
    }

    private void onRuleCancel(View view) {
        ruleSelectPopup.dismiss();
        finish();
    }

    /**
     * 提交按钮事件
     */
    private void onCommit() {
        pausePlayback();
        if (audioManager != null) {
            if (audioManager.isRecord()) { //正在录音
                audioManager.stopRecord(true);
            }
            if (audioManager.isPlay()) //正在播放
                audioManager.stopPlay();
        }
        if (checkAllRecorded()) {
            showLoadingDialog("正在处理，即将跳转...", false);
            ThreadManager.downloadPool.execute(this::encodeDubResult);
        }
    }

    /**
     * Same as onSeekSurfaceTouch; used in coherent mode.
     */
    private boolean onVideoSurfaceTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            toggleControls();
        }
        return false;
    }

    /**
     * 进度条、时间初始化
     */
    private void updateProgressUi() {
        if (mediaPlayer != null) {
            progressBar.setProgress((int) mediaPlayer.getCurrentPosition());
            progressBar.setMax((int) mediaPlayer.getDuration());
            totalTimeText.setText(DateUtil.secondsformatTime(mediaPlayer.getDuration()));
            currentTimeText.setText(DateUtil.secondsformatTime(mediaPlayer.getCurrentPosition()));
        }
    }

    /**
     * 打开自定义字幕编辑
     *
     * @param dialog 对话框
     * @param which  类型
     */
    private void openCustomSubTitleEditor(DialogInterface dialog, int which) {
        // Opens the editor with the current sentences, video id and local video file.
        dialog.dismiss();
        CustomSubTitleActivity.launch(this, dubEntities, videoId, localVideoPath);
    }

    /**
     * Set only in type 9 through startCoherentDub. The pause, prepare and destroy paths check it
     * for null before use.
     */
    private CoherentDubCustomView coherentDubView;

    /**
     * Hides the per-sentence layout and inflates the coherent view from its stub. Its callbacks
     * lock the seek bar while recording, pause on stop or prepare, and send preview through
     * onCommit.
     */
    private void startCoherentDub(String localPath) {
        findViewById(R.id.ll_dub_one).setVisibility(View.GONE);
        ViewStub coherentViewStub = findViewById(R.id.vs_dub_coherent);
        View inflated = coherentViewStub.inflate();
        coherentDubView = inflated.findViewById(R.id.dub_view);
        coherentDubView.setVideoId(videoId);
        coherentDubView.setDubListener(new CoherentDubCustomView.OnCoherentDubListener() {
            @Override
            public void onStartRecord() {
                userSeeking = true;
                pauseButton.setImageResource(R.mipmap.pause_btn);
            }

            @Override
            public void onStopRecord(boolean autoStop) {
                userSeeking = false;
                pausePlayback();
            }

            @Override
            public void onPrepareRecord() {
                pausePlayback();
            }

            @Override
            public void toPreViewDub() {
                onCommit();
            }
        });
        if (dubEntities != null) coherentDubView.setDataList2(dubEntities);
        initDubPlayer(localPath);
        coherentDubView.showFirstTips();
    }

    /**
     * Runs on the encode thread. The subtitle list goes into the bundle only when custom subtitles
     * were used.
     */
    private void gotoDubResult(DubDetailEntity dubDetailEntity) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("DUB_DETIAL_ENTITY", dubDetailEntity);
        if ("1".equals(tag)) {
            bundle.putString("groupId", groupId);
            bundle.putString("matchId", matchId);
            bundle.putString("videoId", videoId);
        }
        dismissLoading(false);
        if (!TextUtils.isEmpty(subInfoId))
            bundle.putSerializable("subList", (Serializable) dubEntities);
        startActivity(DubResultActivity.newIntent(this, bundle));
    }

    /**
     * 合配时把已录的pcm混入背景音
     */
    private void mixRecordedPcms() {
        if (dubType == 3 || dubType == 4) {
            File dubDir = new File(GlobalUtil.DUB_FILE_PATH + videoId);
            if (dubDir.exists()) {
                File[] pcmFiles = dubDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return GlobalUtil.isNumberPcm(name);
                    }
                });
                if (pcmFiles == null || pcmFiles.length == 0) return;
                runOnUiThread(this::showPcmMixLoading);
                for (File f : pcmFiles) {
                    int index = Integer.parseInt(f.getName().split(".pcm")[0]);
                    long offset = DubMixTimeUtil.getDataCount(dubEntities.get(index).getBeginTime(), totalDuration, pcmDuration);
                    String musicPath = GlobalUtil.DUB_FILE_PATH + videoId + "/bgm_mute.pcm";
                    String dubPath = GlobalUtil.DUB_FILE_PATH + videoId + "/" + index + ".pcm";
                    String outPath = GlobalUtil.DUB_FILE_PATH + videoId + "/bgm_copy.pcm";
                    FFmpegApiUtil.pcmixFromJNI(musicPath, dubPath, outPath, offset);
                }
            }
        }
    }

    /**
     * 载入草稿时把已录的pcm混入背景音
     *
     * @return 配音目录不存在时返回false
     */
    private boolean mixDraftPcms() {
        if (draftType != 0 && DraftManager.getInstance(getApplicationContext()).hasDraft(videoId, draftType == 1 ? 0 : 1)) {
            File dubDir = new File(GlobalUtil.DUB_FILE_PATH + videoId);
            if (!dubDir.exists()) return false;
            File[] pcmFiles = dubDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return GlobalUtil.isNumberPcm(name);
                }
            });
            if (pcmFiles == null || pcmFiles.length == 0) return true;
            runOnUiThread(this::showDraftMixLoading);
            for (File f : pcmFiles) {
                int index = Integer.parseInt(f.getName().split(".pcm")[0]);
                long offset = DubMixTimeUtil.getDataCount(dubEntities.get(index).getBeginTime(), totalDuration, pcmDuration);
                String musicPath = GlobalUtil.DUB_FILE_PATH + videoId + "/bgm_mute.pcm";
                String dubPath = GlobalUtil.DUB_FILE_PATH + videoId + "/" + index + ".pcm";
                String outPath = GlobalUtil.DUB_FILE_PATH + videoId + "/bgm_copy.pcm";
                FFmpegApiUtil.pcmixFromJNI(musicPath, dubPath, outPath, offset);
            }
        }
        return true;
    }

    /**
     * 编码配音结果并跳转
     */
    private void encodeDubResult() {
        DubDetailEntity dubDetailEntity = new DubDetailEntity(GlobalUtil.DUB_FILE_PATH + videoId + "/result_video.mp4",
                videoId,
                videoName,
                coverPath,
                videoPath,
                GlobalUtil.DUB_FILE_PATH + videoId + "/video_mute.mp4",
                GlobalUtil.DUB_FILE_PATH + videoId);
        dubDetailEntity.setDubType(dubType);
        dubDetailEntity.setRuleId(ruleId);
        dubDetailEntity.setJoinId(joinId);
        dubDetailEntity.setDrafts(drafts);
        dubDetailEntity.setDiyBgm(diyBgm);
        if (dubType == 7) {
            dubDetailEntity.setCompetitionId(competitionId);
        }
        if (!TextUtils.isEmpty(subInfoId)) {
            dubDetailEntity.setInfoId(subInfoId);
        }
        if (ruleInfo1 != null) dubDetailEntity.setRuleInfo1(ruleInfo1);
        if (ruleInfo2 != null) dubDetailEntity.setRuleInfo2(ruleInfo2);
        if (dubType == 3 || dubType == 4 || dubType == 8) {
            dubDetailEntity.setSponsorId(sponsorId);
        }

        String pcmToAACResult = FFmpegApiUtil.PcmToAACFromJNI(GlobalUtil.DUB_FILE_PATH + videoId + "/bgm_copy.pcm", GlobalUtil.DUB_FILE_PATH + videoId + "/bgm.aac");
        if ("PcmToAAC Done".equals(pcmToAACResult)) {
            gotoDubResult(dubDetailEntity);
        } else {
            String codecResult = MediaCodecUtils.encodePCMToAAC(GlobalUtil.DUB_FILE_PATH + videoId + "/bgm_copy.pcm", GlobalUtil.DUB_FILE_PATH + videoId + "/bgm.aac");
            if ("PcmToAAC Done".equals(codecResult)) {
                gotoDubResult(dubDetailEntity);
            } else {
                if (messageHandler != null)
                    messageHandler.post(this::showEncodeFailed);
                LogUtil.e("PcmToAAC失败");
                ErrorLogger.log("PcmToAAC失败 errmsg:" + pcmToAACResult);
                GlobalUtil.sendErrorFailure(getApplicationContext(), ErrorInfoBuilder.build(videoName, videoId, pcmToAACResult), "android音频转码失败", true);
                dismissLoading(false);
            }
        }
    }

    /**
     * 暂停播放
     */
    private void pausePlayback() {
        if (dubPlayer != null && dubPlayer.getMediaPlayer() != null) {
            if (dubPlayer.isPlay()) {
                dubPlayer.pause();
            }
        }
        pauseButton.setImageResource(R.mipmap.play_btn);
        if (coherentDubView != null)
            coherentDubView.stopRecord();
    }

    /**
     * 开始创建播放
     *
     * @param localVideoPath 本地视频地址
     */
    private void initPlayer(String localVideoPath) {

        dubPlayer = new DubbingPlayerUtil2();
        dubPlayer.setOnMediaPrepareFinishListener(() -> onDubPrepared());
        dubPlayer.create(localVideoPath, surfaceView);
        mediaPlayer = dubPlayer.getMediaPlayer();
        mediaPlayer.setOnSeekCompleteListener(iMediaPlayer -> onSeekComplete(iMediaPlayer));
        mediaPlayer.setOnInfoListener((iMediaPlayer, i, i1) -> onPlayerInfo(iMediaPlayer, i, i1));
    }

    /**
     * 重置播放
     */
    private void resetPlayer() {
        seeking = false;
        if (timer != null) timer.cancel();
        if (timerTask != null) timerTask.cancel();
        timer = null;
        timerTask = null;
        if (dubPlayer != null && dubPlayer.getMediaPlayer() != null) {
            dubPlayer.reset();
        }
    }

    /**
     * 移除集合中已选择的规则然后显示规则选项
     *
     * @param ruleList 规则集合
     * @param index    选中的下标
     */
    private void removeRuleAndShow(@NonNull List ruleList, int index) {
        if (ruleList.size() < 1) return;
        List inviteList = new ArrayList();
        for (int i = 0; i < ruleList.size(); i++) {
            if (i != index)
                inviteList.add(ruleList.get(i));
        }
        showRuleInvitation(inviteList);
    }

    /**
     * 缓存合配已录的配音pcm文件
     */
    private void cacheDubPcms() {
        if (dubType == 3 || dubType == 4) {
            String cacheDirPath = GlobalUtil.CACHE_DRAFTS_BOX + sponsorId + "_" + SettingUtil.getUserId();
            FileUtil.createOrExistsDir(cacheDirPath);
            FileUtil.deleteDir(cacheDirPath);
            File dubDir = new File(GlobalUtil.DUB_FILE_PATH + videoId);
            dubDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (GlobalUtil.isNumberPcm(name))
                        FileUtil.CopyFile(dir.getAbsolutePath() + "/" + name, cacheDirPath + "/" + name);
                    return false;
                }
            });
            LogUtil.i("储存合配草稿完成!");
        }
    }

    /**
     * 保存配音草稿列表
     *
     * @param vId      视频id
     * @param bgmPath  背景音文件
     */
    private void saveDraft(String vId, String bgmPath) {
        String comboPath = GlobalUtil.DRAFTS_BOX_PATH + vId;
        File dubDir = new File(GlobalUtil.DUB_FILE_PATH + vId);
        ContentValues values = new ContentValues();
        File destCoverFile;
        if (dubType == 1 || dubType == 2) {
            File file = new File(comboPath + "_combine");
            if (!file.exists()) file.mkdirs();
            destCoverFile = new File(comboPath + "_combine" + "/cover.jpg");
            FileUtil.deleteDir(file);
        } else {
            File file = new File(comboPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            FileUtil.deleteDir(file);
            destCoverFile = new File(comboPath + "/cover.jpg");
        }

        File[] files = dubDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (GlobalUtil.isNumberPcm(name)) {
                    if (dubType == 1 || dubType == 2) {
                        FileUtil.CopyFile(dir.getAbsolutePath() + "/" + name, comboPath + "_combine" + "/" + name);
                    } else {
                        FileUtil.CopyFile(dir.getAbsolutePath() + "/" + name, comboPath + "/" + name);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        // With no subtitles, the recordings are already copied but no database record is written.
        if (dubEntities == null || dubEntities.size() == 0) return;
        values.put("video_name", videoName);
        values.put("max_dub", dubEntities.size());
        values.put("audio_path", bgmPath);
        if (files != null) {
            values.put("current_dub", files.length);
        } else {
            values.put("current_dub", 0);
        }
        values.put("video_id", vId);
        if (!TextUtils.isEmpty(subInfoId)) {
            values.put("sub_infoId", subInfoId);
        }

        // The user's own role is put first, with id, name and picture, ahead of the partners.
        // restoreCombineDraft relies on this, since it checks index 0 against the current user.
        if (dubType == 1 || dubType == 2) {
            Map<String, Object> map = new HashMap<>();
            List comboList = new ArrayList();
            if (ruleInfo1 != null) comboList.add(ruleInfo1);
            if (ruleInfo2 != null) comboList.add(ruleInfo2);
            if (userRuleInfo != null) {
                UserInfo userInfo = SettingUtil.getUserInfo(MyApplication.getContext());
                userRuleInfo.put("userId", userInfo.getUserId());
                userRuleInfo.put("userName", userInfo.getUserName());
                userRuleInfo.put("headPicture", userInfo.getHeadPicture());
                comboList.add(0, userRuleInfo);
            }
            map.put("ruleInfo", comboList);
            map.put("dubType", dubType);
            String comboInfo = new Gson().toJson(map);
            values.put("combine_info", comboInfo);
            values.put("dub_type", 1);
        } else {
            values.put("combine_info", "");
            values.put("dub_type", 0);
        }
        // When the cover file is missing, the record is written only after the cover download
        // succeeds. Either way, an existing record for this video and type is updated; otherwise a
        // new one is inserted.
        if (!destCoverFile.exists()) {
            HttpUtil.downLoadFile("https://media.dubapp.example" + coverPath, destCoverFile.getAbsolutePath(), new MyFileCallBack() {
                @Override
                public void onResponse(File file, int i) {
                    values.put("cover_path", file.getAbsolutePath());
                    if (DraftManager.getInstance(getApplicationContext()).hasDraft(vId, (dubType == 1 || dubType == 2) ? 1 : 0))
                        DraftManager.getInstance(getApplicationContext()).updateDraft(values, "video_id=" + vId + " and dub_type=" + ((dubType == 1 || dubType == 2) ? 1 : 0), null);
                    else {
                        DraftManager.getInstance(getApplicationContext()).insertDraft(values);
                        LogUtil.i("储存完毕");
                    }
                }
            });
        } else {
            values.put("cover_path", destCoverFile.getAbsolutePath());
            if (DraftManager.getInstance(getApplicationContext()).hasDraft(vId, (dubType == 1 || dubType == 2) ? 1 : 0))
                DraftManager.getInstance(getApplicationContext()).updateDraft(values, "video_id=" + vId + " and dub_type=" + ((dubType == 1 || dubType == 2) ? 1 : 0), null);
            else
                DraftManager.getInstance(getApplicationContext()).insertDraft(values);
        }
    }

    /**
     * 进度条更新函数
     */
    private void startProgressUpdate() {
        if (messageHandler == null) return;
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (closing || mediaPlayer == null) return;
                long currentPosition;
                if (!seekingProgress) {
                    currentPosition = mediaPlayer.getCurrentPosition();
                    progressBar.setProgress((int) currentPosition);
                    currentTimeText.setText(DateUtil.secondsformatTime(currentPosition));
                }
                messageHandler.postDelayed(this, 1000);
            }
        };
        messageHandler.postDelayed(runnable, 1000);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (userSeeking) return;
                if (mediaPlayer != null && b) {
                    seekingProgress = true;
                    mediaPlayer.seekTo(i);
                    startCountdown();
                    seekingProgress = false;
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

    /**
     * Every 50 ms, while checking is on and the video plays, the position is compared with the
     * range. Example: a range of 5000–8000 ms sends 8050 or 3900 back to 5000, but 4500 passes,
     * because up to 1000 ms before the start is allowed. The seek is followed by a UI refresh on
     * the main thread.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Once closing is set, the task cancels its own timer so no checks run after
                // teardown.
                if (closing) {
                    timer.cancel();
                    return;
                }
                if (seeking && dubPlayer != null && dubPlayer.isPlay()) {
                    long curPosition = mediaPlayer.getCurrentPosition();
                    if (curPosition > endTime || curPosition < beginTime - 1000) {
                        seeking = false;
                        mediaPlayer.seekTo(beginTime);
                        messageHandler.post(() -> updateProgressUi());
                    }
                }
            }
        };
        timer.schedule(timerTask, 0, 50);
    }

    /**
     * 字幕列表加载
     *
     * @param isByUser true 按视频id请求，false 按字幕infoId请求
     */
    private void requestSubTitleList(boolean isByUser) {
        showLoadingDialog("加载自定义字幕数据...", true);
        try {
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserToken());
            if (isByUser) {
                request.put("videoId", videoId);
            } else {
                request.put("infoId", subInfoId);
            }
            request.put("currentTime", GlobalUtil.getCurrentTime());
            String params = request.toJson();
            HttpUtil.sendPostEncode(params, "https://api.dubapp.example/api/app/v1/vshowRim/selectSubTitlesByInfoId", messageHandler, 6, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoading(false);
        }
    }

    /**
     * The range timer always starts. With custom subtitles active, the method stops there;
     * otherwise it attaches the list drag callbacks and the view listeners.
     */
    private void setListener() {
        startTimer();
        if (subtitleEnabled) return;
        dubListView.setOnReboundFinishedListener(new CtrListView.onReboundFinishedListener() {
            @Override
            public void onActionDown() {
            }

            // Dragging the list stops range checks, pauses the video and stops any recording or
            // playback of a recording, so nothing runs while the sentence changes.
            @Override
            public void onActionMove(boolean isMove) {
                if (isMove) {
                    seeking = false;
                    pausePlayback();
                    if (audioManager != null) {
                        if (audioManager.isRecord()) { //正在录音
                            audioManager.stopRecord(true);
                        }
                        if (audioManager.isPlay()) //正在播放
                            audioManager.stopPlay();
                    }
                }
            }

            // A drag that ends at the top restarts the first sentence if the video is paused. A
            // plain tap without movement only resumes playback.
            @Override
            public void onActionUp(boolean isMove) {
                if (isMove) {
                    if (dubListView.getFirstVisiblePosition() == 0 && dubPlayer != null) {
                        if (!dubPlayer.isPlay()) {
                            setCurrentRange(dubEntities.get(0).getBeginTime(), dubEntities.get(0).getEndTime());
                            dubPlayer.seekTo(beginTime);
                            startPlayback();
                            updateProgressUi();
                        }
                    }
                } else {
                    if (dubPlayer != null && !dubPlayer.isPlay())
                        startPlayback();
                }
            }

            // When the list settles on a sentence, its range is set, the player seeks to its start
            // at full volume and plays, and the adapter is told.
            @Override
            public void onReboundFinish(int position) {
                if (dubPlayer != null && position < dubEntities.size()) {
                    setCurrentRange(dubEntities.get(position).getBeginTime(), dubEntities.get(position).getEndTime());
                    dubPlayer.seekTo(beginTime);
                    dubPlayer.setVolume(1);
                    startPlayback();
                    updateProgressUi();
                    if (dubListAdapter != null) {
                        dubListAdapter.onReboundFinish();
                    }
                }
            }
        });

        surfaceView.setOnTouchListener((v, event) -> onSeekSurfaceTouch(v, event));
        backButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        controlLayout.setOnClickListener(this);
        selectSubView.setOnClickListener(this);
    }

    /**
     * 配音信息加载
     */
    private void requestDubReady() {
        showLoadingDialog("加载配音数据...", true);
        try {
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserToken());
            request.put("videoId", videoId);
            if (!TextUtils.isEmpty(sponsorId)) {
                request.put("sponsorId", sponsorId);
            }
            if (!TextUtils.isEmpty(subInfoId)) {
                request.put("infoId", subInfoId);
            }
            request.put("currentTime", GlobalUtil.getCurrentTime());
            String params = request.toJson();
            HttpUtil.sendPostEncode(params, "https://api.dubapp.example/api/app/v1/vshowJoin/dubReady", messageHandler, 3, getRequestTag());

        } catch (Exception e) {
            e.printStackTrace();
            dismissLoading(false);
        }
    }

    /**
     * 加入发起人的合配，加载配音信息
     */
    private void requestJoinToSimple() {
        showLoadingDialog("加载配音数据...", true);
        try {
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserToken());
            if (!TextUtils.isEmpty(sponsorId)) {
                request.put("sponsorId", sponsorId);
            }
            request.put("currentTime", GlobalUtil.getCurrentTime());
            String params = request.toJson();
            HttpUtil.sendPostEncode(params, "https://api.dubapp.example/api/app/v1/vshowJoin/joinToSimple", messageHandler, 3, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoading(false);
        }
    }

    /**
     * 加载用户对应积分的兑换数据
     */
    private void requestIntegralAmount() {
        showLoadingDialog("", true);
        try {
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserToken());
            request.put("businessIden", "3");
            request.put("currentTime", GlobalUtil.getCurrentTime());
            String param = request.toJson();
            HttpUtil.sendPostEncode(param, "https://api.dubapp.example/api/app/v1/integral/integralAmount", messageHandler, 7, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoading(false);
        }
    }

    /**
     * 提交字幕错误报告
     *
     * @param errorDesc 错误原因
     * @param subTitleId 字幕id
     */
    private void submitSubTitleReport(String errorDesc, String subTitleId) {
        try {
            showLoadingDialog("反馈内容提交中...", false);
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken());
            request.put("currentTime", GlobalUtil.getCurrentTime());
            request.put("subTitleId", subTitleId);
            request.put("errorDesc", errorDesc);
            HttpUtil.sendPostEncode(request.toJson(), "https://api.dubapp.example/api/app/v1/vshowRim/subTitleReport", messageHandler, 4, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoading(false);
        }
    }

    /**
     * 请求翻译服务
     *
     * @param word 单词或句子
     */
    private void requestWordTranslate(String word) {
        showLoadingDialog("翻译中，稍等...", true);
        try {
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserToken());
            request.put("currentTime", GlobalUtil.getCurrentTime());
            request.put("word", word);
            HttpUtil.sendPostEncode(request.toJson(), "https://api.dubapp.example/api/app/v1/vshowRim/wordTranslate", messageHandler, 5, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoading(false);
        }
    }

    /**
     * 自定义字幕数据事件处理
     * @param message 服务器数据
     */
    private void handleCustomSubTitles(String message) {
        ApiResponse response = new ApiResponse(message);
        String code = response.getCode();
        if ("0000".equals(code)) {
            List dubEntityList = response.getList();
            if (dubEntityList == null || dubEntityList.isEmpty()) {
                ToastUtil.showToast("字幕列表加载失败，配音异常~");
                dismissLoading(false);
                finish();
                return;
            }
            Gson subtitleGson = new Gson();
            String subtitleJson = subtitleGson.toJson(dubEntityList);
            List<DubEntity> localDubEntities = subtitleGson.fromJson(subtitleJson, new TypeToken<List<DubEntity>>() {
            }.getType());
            // If Gson yields null, the method returns without touching the list or the dialog.
            if (localDubEntities == null) return;
            if (dubEntities == null) dubEntities = new ArrayList<>();
            dubEntities.clear();
            dubEntities.addAll(localDubEntities);
            draftType = 0;
            if (new File(localVideoPath).exists()) {
                messageHandler.post(this::loadLocalSubtitle);
            } else {
                dismissLoading(false);
            }

        } else if (ApiResponse.LOGIN_EXPIRED.equals(code)) {
            ToastUtil.showLongToast("登录已过期，请重新登录!");
            finish();
        } else {
            ToastUtil.show(this, "自定义字幕没找到，请稍候重试~");
            finish();
        }
    }

    /**
     * 播放bgm解码
     * @param bgmPath    bgm文件地址
     * @param pcmDstPath    pcm文件存放地址
     * @param pcmCopyPath    拷贝的pcm文件存放地址
     * @param isLocal    true 本地 false 线上
     */
    private void decodeBgmFile(String bgmPath, String pcmDstPath, String pcmCopyPath, boolean isLocal) {
        String pcmToMp3Result = FFmpegApiUtil.Mp3ToPcmFromJNI(bgmPath, pcmDstPath);
        LogUtil.i("bgmDecode:" + bgmPath);
        if (!"Mp3toPcm Done".equals(pcmToMp3Result)) {
            //使用MediaCodec解码
            pcmToMp3Result = MediaCodecUtils.mediaFormatToPCM(bgmPath, pcmDstPath, null);
        }

        if ("Mp3toPcm Done".equals(pcmToMp3Result)) {
            pcmDuration = FileUtil.pcmMute(pcmDstPath, pcmCopyPath);
            LogUtil.e("bgmPcmFileLen:" + pcmDuration);
            String pcmMutePath = GlobalUtil.DUB_FILE_PATH + videoId + "/bgm_mute.pcm";
            FileUtil.checkFile(pcmMutePath);
            int result = FileUtil.CopyFile(pcmCopyPath, pcmMutePath);
            if (pcmDuration != -1 && result != -1) {
                // A rebuilt working folder goes on to request subtitles on the main thread. A
                // first decode calls onBgmDecoded directly on this pool thread.
                if (isLocal) {
                    messageHandler.post(this::reloadCustomSubtitles);
                } else {
                    onBgmDecoded();
                }
            } else if (messageHandler != null) {
                messageHandler.post(this::showConfigError);
            }
        } else {
            ErrorLogger.log("Mp3toPcm失败 errmsg:" + pcmToMp3Result);
            GlobalUtil.sendErrorFailure(getApplicationContext(), ErrorInfoBuilder.build(videoName, videoId, pcmToMp3Result), "android音频解码失败(Mp3->PCM)", true);
            if (messageHandler != null)
                messageHandler.post(this::showConfigError);
        }
    }

    /**
     * 处理问题反馈结果
     * @param message    json数据
     */
    private void handleReportResult(String message) {
        LogUtil.e("reportResult:" + message);
        ApiResponse response = new ApiResponse(message);
        String code = response.getCode();
        if (ApiResponse.REPORT_OK.equals(code)) {
            ToastUtil.show(DubActivity.this, "已成功接收您的反馈，感谢您的支持!");
            showExitDialog();
        } else {
            ToastUtil.show(DubActivity.this, "反馈内容提交失败，请稍候重试~");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            if (invitePopup != null) {
                View view = invitePopup.getContentView();
                String json = data.getStringExtra("userInfo");
                if (!TextUtils.isEmpty(json)) {
                    FansOrFollowEntity fansOrFollowEntity = new Gson().fromJson(json, FansOrFollowEntity.class);
                    if (ruleRole == 1 || ruleRole == 3) {
                        String selectName = ((TextView) view.findViewById(R.id.tv_select_name)).getText().toString();
                        if (selectName.equals(fansOrFollowEntity.getUserName())) {
                            ToastUtil.show(this, "不同角色请邀请不同的用户一起配~");
                            return;
                        }
                        CircleImageView portraitView = view.findViewById(R.id.iv_portrait1);
                        TextView textView = view.findViewById(R.id.tv_select_name1);
                        String userName = fansOrFollowEntity.getUserName() == null ? "" : fansOrFollowEntity.getUserName();
                        String headPicture = fansOrFollowEntity.getHeadPicture() == null ? "" : fansOrFollowEntity.getHeadPicture();
                        GlobalUtil.imageLoad(portraitView, "https://media.dubapp.example" + headPicture);
                        textView.setText(userName);
                        if (ruleRole == 3) {
                            if (!"点击邀请".equals(((TextView) view.findViewById(R.id.tv_select_name)).getText().toString())) {
                                TextView okText = view.findViewById(R.id.tv_ok);
                                okText.setTextColor(getResources().getColor(R.color.mainBlue));
                                okText.setClickable(true);
                            }
                            ruleInfo2.put("userId", fansOrFollowEntity.getUserId());
                            ruleInfo2.put("userName", userName);
                            ruleInfo2.put("headPicture", headPicture);
                        } else {
                            ((TextView) view.findViewById(R.id.tv_title)).setText("邀请好友来配音");
                            view.findViewById(R.id.ll_rule_1).setVisibility(View.GONE);
                            view.findViewById(R.id.tv_ok).setVisibility(View.VISIBLE);
                            ruleInfo1.put("userId", fansOrFollowEntity.getUserId());
                            ruleInfo1.put("userName", userName);
                            ruleInfo1.put("headPicture", headPicture);
                        }
                    } else if (ruleRole == 2) {
                        String selectName = ((TextView) view.findViewById(R.id.tv_select_name1)).getText().toString();
                        if (selectName.equals(fansOrFollowEntity.getUserName())) {
                            ToastUtil.show(this, "不同角色请邀请不同的用户一起配~");
                            return;
                        }
                        CircleImageView portraitView = view.findViewById(R.id.iv_portrait);
                        TextView textView = view.findViewById(R.id.tv_select_name);
                        String userName = fansOrFollowEntity.getUserName() == null ? "" : fansOrFollowEntity.getUserName();
                        String headPicture = fansOrFollowEntity.getHeadPicture() == null ? "" : fansOrFollowEntity.getHeadPicture();
                        GlobalUtil.imageLoad(portraitView, "https://media.dubapp.example" + headPicture);
                        textView.setText(userName);
                        if (!"点击邀请".equals(((TextView) view.findViewById(R.id.tv_select_name1)).getText().toString())) {
                            TextView okText = view.findViewById(R.id.tv_ok);
                            okText.setTextColor(getResources().getColor(R.color.mainBlue));
                            okText.setClickable(true);
                        }
                        ruleInfo1.put("userId", fansOrFollowEntity.getUserId());
                        ruleInfo1.put("userName", userName);
                        ruleInfo1.put("headPicture", headPicture);
                    }
                    // The combined-dub explanation dialog is shown only once, guarded by a stored
                    // preference.
                    if (SPUtils.getInstance().getBoolean("isShowCombineDesc", true)) {
                        GeneralUtils.showSingleDialog(this, GeneralUtils.getString(R.string.dub_invite_combine_desc));
                        SPUtils.getInstance().put("isShowCombineDesc", false);
                    }
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onClick(@NonNull View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                showExitDialog();
                break;
            case R.id.iv_pause:
                if (dubPlayer != null) {
                    if (dubPlayer.isPlay()) {
                        pausePlayback();
                        if (coherentDubView != null)
                            coherentDubView.stopRecord();
                    } else startPlayback();
                }
                break;
            case R.id.fl_widget:
                toggleControls();
                break;
            case R.id.tv_to_preview:
            case R.id.tv_commit:
                onCommit();
                break;
            case R.id.fl_select_sub:
                pausePlayback();
                showSubTitleSelect();
                SPUtils.getInstance().put("FirstUseDiySub", false);
                redDotView.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(false);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_dub);
        readIntentData();
        initViews();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        closing = true;
        dismissLoading(false);
        if (timer != null) timer.cancel();
        if (timerTask != null) timerTask.cancel();
        releasePlayer();
        if (loadingDialog != null) loadingDialog.dismiss();
        if (audioManager != null) {
            audioManager.release();
            audioManager = null;
        }
        if (ruleSelectPopup != null && ruleSelectPopup.isShowing()) {
            ruleSelectPopup.dismiss();
            ruleSelectPopup = null;
        }
        if (invitePopup != null && invitePopup.isShowing()) {
            invitePopup.dismiss();
            invitePopup = null;
        }
        if (dubListAdapter != null) {
            dubListAdapter.release();
        }
        if (messageHandler != null) messageHandler.removeCallbacksAndMessages(null);
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
            exitDialogBuilder = null;
        }
        dismissLoading(false);
        if (coherentDubView != null)
            coherentDubView.onDestroy();
        dubListAdapter = null;
        if (dubListView != null) {
            dubListView.removeFooterView(mixButtonView);
            dubListView.setOnReboundFinishedListener(null);
        }
        EventBus.getDefault().unregister(this);
        if (!finishedDub) {
            cacheDubPcms();
        }
        deleteDubFiles();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubFinishEvent(DubFinishEvent event) {
        finishedDub = true;
        finish();
    }

    private View selectSubView;
    private View redDotView;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (ruleSelectPopup != null) {
                if (ruleSelectPopup.isShowing())
                    return true;
            }
            if (invitePopup != null) {
                if (invitePopup.isShowing())
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 新建字幕事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewDiySubTitleEvent(NewDiySubTitleEvent event) {
        showSubTitleSelect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 333 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showLong(this, "已获得录音权限，请重新点击录音按钮开始配音!");
            } else {
                String recordingTip = getResources().getString(R.string.recording_without_permission);
                showPermissionDialog(recordingTip);
            }
        }
    }

    /**
     * 字幕语言id
     */
    private int languageId;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateDubBgmState(UpdateDubBgmState event) {
        diyBgm = event.isDiyBgm();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (initState == -1) {
            initState = 1;
            if (dubType == 5) {
                drafts = true;
                draftType = 2;
                if (DraftManager.getInstance(getApplicationContext()).hasDraft(videoId, 1)) {
                    File comboDir = new File(GlobalUtil.DRAFTS_BOX_PATH + videoId + "_combine");
                    if (!comboDir.exists()) {
                        DraftManager.getInstance(getApplicationContext()).createDraft(videoId, "1");
                    } else {
                        DraftsBoxEntity draft = DraftManager.getInstance(getApplicationContext()).getDraft(videoId, 1);
                        if (draft != null) subInfoId = draft.getSub_infoId();
                    }
                }
                requestDubReady();
            } else if (dubType == 6) {
                drafts = true;
                draftType = 1;
                if (DraftManager.getInstance(getApplicationContext()).hasDraft(videoId, 0)) {
                    File comboDir = new File(GlobalUtil.DRAFTS_BOX_PATH + videoId);
                    if (!comboDir.exists()) {
                        DraftManager.getInstance(getApplicationContext()).createDraft(videoId, "0");
                    } else {
                        DraftsBoxEntity draft = DraftManager.getInstance(getApplicationContext()).getDraft(videoId, 0);
                        if (draft != null) subInfoId = draft.getSub_infoId();
                    }
                }
                requestDubReady();
            } else if (dubType == 7) {
                selectSubView.setVisibility(View.GONE);
                requestDubReady();
            } else if (dubType == 3 || dubType == 4) {
                selectSubView.setVisibility(View.GONE);
                requestDubReady();
            } else if (dubType == 8) {
                selectSubView.setVisibility(View.GONE);
                requestJoinToSimple();
            } else {
                List<DraftsBoxEntity> draftsBoxEntities = getDraftsList();
                if (draftsBoxEntities.size() > 0) {
                    dismissLoading(true);
                    showDraftBoxSelect(draftsBoxEntities);
                } else {
                    requestDubReady();
                }
            }
        }
    }

    /**
     * Called on the decode pool thread; onDataReady is synchronized for this reason.
     */
    public void onBgmDecoded() {
        bgmReady = true;
        onDataReady(GlobalUtil.DUB_FILE_PATH + videoId + "/video.mp4");
    }

    /**
     * Only GONE and VISIBLE are toggled. Showing the overlay restarts the three-second hide
     * countdown.
     */
    private void toggleControls() {
        if (controlLayout.getVisibility() == View.GONE) {
            controlLayout.setVisibility(View.VISIBLE);
            startCountdown();
        } else if (controlLayout.getVisibility() == View.VISIBLE) {
            controlLayout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    dismissLoading(false);
                    ToastUtil.show(DubActivity.this, R.string.network_error);
                    break;

                case 3:// 配音信息
                    handleVideoInfo(msg.obj.toString());
                    break;
                case 4://举报
                    dismissLoading(false);
                    handleReportResult(msg.obj.toString());
                    break;
                case 5: //单词翻译
                    showTranslateResult(msg.obj.toString());
                    break;
                case 6: //自定义字幕
                    handleCustomSubTitles(msg.obj.toString());
                    break;
                case 7: //积分数据
                    showCustomSubTitleConfirm(msg.obj.toString());
                    break;
            }
        }
    };
}

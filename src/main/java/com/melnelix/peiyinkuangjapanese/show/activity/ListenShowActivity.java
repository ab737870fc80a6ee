/*
 * Runs a timed listening quiz for one video. onCreate reads the video id and requests the video's
 * details. The reply (message what 4) fills the name, play count and star rating, starts
 * downloading the video into a per-video cache folder, and loads the word grid. When the
 * downloaded file is prepared for playback, a one-second countdown runs over its duration; at zero
 * the grid becomes tappable and a 30-second answer countdown begins. Submitting, by button or
 * timeout, scores the selected words against the answer ids, sends the counts, and the reply (what
 * 3) shows the result panel with sharing. The flags `submitted` and `destroyed` stop pending timer
 * runnables and callbacks.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.douyin.Douyin;
import cn.sharesdk.littleredbook.Littleredbook;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.show.controller.MyController;
import com.melnelix.peiyinkuangjapanese.show.model.ListenWordEntity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.request.RequestCall;
import com.melnelix.peiyinkuangjapanese.view.dialog.DownloadProgressDialog;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import adapters.WordListAdapter;

import network.ApiResponse;

/**
 * 听力秀
 */
@SuppressLint("WrongConstant")
public class ListenShowActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backImage;
    private TextView videoNameView;
    private TextView watchCountView;
    private LinearLayout levelLayout;
    private NiceVideoPlayer videoPlayer;
    private GridView questionGrid;
    private TextView startButton;
    private FrameLayout questionLayout;
    private TextView titleWordView;

    /**
     * Comes from the "videoId" intent extra. It is used in every request, in the cache folder path
     * and in the share links.
     */
    private String videoId;
    /**
     * Parsed from the details reply. Each entry's select flag marks the user's choice, and
     * submitAnswers counts only flagged entries.
     */
    private List<ListenWordEntity> words;
    private WordListAdapter wordAdapter;
    private String videoName;
    /**
     * Relative path appended to the media host in downloadVideo.
     */
    private String videoPath;
    private String coverPath;
    private DownloadProgressDialog.Builder progressDialogBuilder;
    private DownloadProgressDialog progressDialog;
    /**
     * Set when the download succeeds, so resetQuiz can replay the file without downloading it
     * again.
     */
    private String localVideoPath;
    private String dubDirPath;
    /**
     * Kept so onDestroy can cancel a download that is still running.
     */
    private RequestCall downloadCall;

    /**
     * Video length in milliseconds. The first countdown lowers it by 1000 per tick, and a value of
     * zero or less ends the listening phase.
     */
    private int durationMs;
    /**
     * Blocks a second submission and stops the answer countdown runnable. onDestroy also sets it.
     */
    private boolean submitted = false;
    /**
     * Raw list read from "answerWordIds". submitAnswers needs at least two entries and treats the
     * first two as the correct word ids.
     */
    private List answerIds;

    private FrameLayout submitResultLayout;
    private TextView userDubView;
    private TextView againView;

    /**
     * Seconds left in the 30-second answer window. The time used is reported and shared as 30
     * minus this value.
     */
    private int countdown;
    private int rightCount;
    private int errorCount;
    private boolean destroyed = false;
    /**
     * Grid positions the user has selected, in tap order, never more than two.
     */
    private ArrayList<Integer> selectedIndexes = new ArrayList<>();

    /**
     * Created lazily by startPlayerCountdown. While it is null a new countdown may start, and the
     * running tick will not repost itself.
     */
    private Handler timerHandler;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 4 is the video details reply, 3 is the submit reply and 0 is a network failure.
            switch (msg.what) {
                case 4:
                    handleVideoInfo(msg.obj.toString());
                    break;
                case 3:
                    showSubmitResult(msg.obj.toString());
                    break;
                case 0:
                    LogUtil.e(msg.obj.toString());
                    ToastUtil.show(ListenShowActivity.this, R.string.network_error);
                    break;
            }
        }
    };

    /**
     * 关闭加载动画
     */
    private void dismissProgressDialog() {
        // The check skips a dialog that was never created or is already hidden. Both the download
        // callbacks and onDestroy call this.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 清理该视频的缓存目录
     */
    private void clearDubCache() {
        // Recursively deletes the directory made from DUB_FILE_PATH, a slash and videoId.
        // onDestroy calls it so the downloaded video does not persist.
        FileUtil.deleteDir(new File(GlobalUtil.DUB_FILE_PATH + "/" + videoId));
    }

    /**
     * Downloads the quiz video to video_listen.mp4 inside a folder named after the video id, then
     * plays it. The callbacks post dialog work through messageHandler.
     */
    private void downloadVideo() {
        dubDirPath = GlobalUtil.DUB_FILE_PATH + videoId;
        File cacheFile = new File(dubDirPath);
        if (!cacheFile.exists())
            cacheFile.mkdirs();
        File file = new File(cacheFile.getAbsolutePath() + "/video_listen.mp4");
        // Removing an earlier copy makes the download write a fresh file.
        if (file.exists()) {
            file.delete();
        }
        String url = "https://media.dubshow.example" + videoPath;
        downloadCall = HttpUtil.downLoadFile(url, file.getAbsolutePath(), new MyFileCallBack() {
            @Override
            public void onBefore(Request request, int id) {
                if (messageHandler != null) {
                    messageHandler.post(() -> showProgressDialog());
                }
            }

            @Override
            public void inProgress(float progress, long total, long sourceSize, int id) {
                if (progressDialogBuilder != null && messageHandler != null) {
                    // Progress is shown as a whole percent. For example, 0.375 becomes (int) 37.5
                    // = 37, displayed as "37%".
                    messageHandler.post(() -> progressDialogBuilder.setProgress((int) (progress * 100) + "%"));
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.i("onFail:" + e.getMessage());
                if (messageHandler != null)
                    messageHandler.post(() -> dismissProgressDialog());
                ToastUtil.show(ListenShowActivity.this, "视频读取失败，请重试~");
                // The quiz cannot run without the video, so a failed download closes the screen.
                finish();
            }

            @Override
            public void onResponse(File file, int id) {
                if (messageHandler != null)
                    messageHandler.post(() -> dismissProgressDialog());
                // Saved for resetQuiz, then played at once.
                localVideoPath = file.getAbsolutePath();
                playDownloadedVideo(localVideoPath);
            }
        });
    }

    private void readVideoIdExtra() {
        videoId = getIntent().getStringExtra("videoId");
    }

    /**
     * Uses the IJK player type. The controller's play listener calls onPlayerPrepared, which is
     * the only place the listening countdown is started.
     */
    private void playVideo(String url) {
        if (videoPlayer != null) {
            videoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK);
            videoPlayer.setUp(url, null);
            MyController controller = new MyController(ListenShowActivity.this);
            controller.setPlayListener(() -> onPlayerPrepared());
            videoPlayer.setController(controller);
            videoPlayer.start();
        }
    }

    private void onPlayerPrepared() {
        // getDuration returns milliseconds, narrowed to int for the tick arithmetic.
        durationMs = (int) videoPlayer.getDuration();
        startPlayerCountdown();
    }

    /**
     * Toggles a grid cell while allowing at most two selections. With [3, 7] selected, tapping 3
     * removes it and leaves [7], while tapping 5 only shows the limit toast. With [7], tapping 7
     * clears it and tapping 2 gives [7, 2].
     */
    private void toggleWordSelection(int position) {
        if (selectedIndexes.size() >= 2) {
            if (position == selectedIndexes.get(0) || position == selectedIndexes.get(1)) {
                if (position == selectedIndexes.get(0)) {
                    selectedIndexes.remove(0);
                    words.get(position).setSelect(false);
                } else if (position == selectedIndexes.get(1)) {
                    selectedIndexes.remove(1);
                    words.get(position).setSelect(false);
                }
            } else {
                ToastUtil.show(this, "只能选择2个");
            }
        } else {
            if (selectedIndexes.size() == 1 && position == selectedIndexes.get(0)) {
                selectedIndexes.remove(0);
                words.get(position).setSelect(false);
            } else if (selectedIndexes.size() == 2 && position == selectedIndexes.get(1)) {
                selectedIndexes.remove(1);
                words.get(position).setSelect(false);
            } else {
                selectedIndexes.add(position);
                words.get(position).setSelect(true);
            }
        }
        // Redraws the grid so the changed select flags show.
        wordAdapter.notifyDataSetChanged();
    }

    private void playDownloadedVideo(String filePath) {
        playVideo(filePath);
    }

    /**
     * Restarts the quiz on the same downloaded file. It clears selections, hides the result panel,
     * and disables the button and grid taps until the new listening countdown ends.
     */
    private void resetQuiz() {
        if (selectedIndexes != null) {
            selectedIndexes.clear();
        }

        if (words != null) {
            for (int i = 0; i < words.size(); i++) {
                words.get(i).setSelect(false);
            }
        }

        if (wordAdapter != null) {
            wordAdapter.notifyDataSetChanged();
        }

        if (timerHandler != null) {
            // Dropping the handler lets startPlayerCountdown, which only acts when it is null,
            // create a new one once the replay is prepared.
            timerHandler = null;
        }
        submitted = false;
        questionLayout.setVisibility(View.VISIBLE);
        titleWordView.setVisibility(View.VISIBLE);
        submitResultLayout.setVisibility(View.GONE);
        startButton.setEnabled(false);
        questionGrid.setOnItemClickListener(null);
        // Replays from the local file; no new download is made.
        playDownloadedVideo(localVideoPath);
    }

    /**
     * Scores the selection and reports it. The submitted flag makes a second call, from the button
     * or the timeout, return at once.
     */
    private void submitAnswers() {
        if (submitted) {
            return;
        }
        // Fewer than two answer ids means the reply was incomplete, so nothing is scored.
        if (answerIds == null || answerIds.size() < 2) {
            ToastUtil.showToastCenter("数据异常了!");
            return;
        }
        // Releasing the player stops playback once answers are in.
        videoPlayer.release();
        // Set before the request so the answer countdown runnable stops on its next tick.
        submitted = true;
        rightCount = 0;
        errorCount = 0;
        try {
            int id1 = (int) answerIds.get(0);
            int id2 = (int) answerIds.get(1);
            // Each selected word counts as right if its id matches either answer, otherwise as an
            // error. With answers 11 and 14 and selected ids 11 and 20, the result is right = 1
            // and error = 1.
            for (int i = 0; i < words.size(); i++) {
                if (words.get(i).isSelect()) {
                    if (words.get(i).getWordId() == id1 || words.get(i).getWordId() == id2) {
                        rightCount++;
                    } else {
                        errorCount++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, "听力结果同步失败");
            return;
        }
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("videoId", videoId);
            if (!TextUtils.isEmpty(SettingUtil.getUserId()))
                apiResponse.put("userId", SettingUtil.getUserId());
            apiResponse.put("selectRight", rightCount);
            apiResponse.put("selectError", errorCount);
            // Seconds used. If 12 seconds remain, 30 - 12 = 18 is sent.
            apiResponse.put("usedTime", 30 - countdown);
            // The whole JSON body is URL-encoded into a single query parameter.
            String json = URLEncoder.encode(apiResponse.toJsonString(), "UTF-8");
            String url = "https://api.dubshow-api.example/api/app/v1/vshow/ListenResult?json=" + json;
            // The reply comes back to messageHandler as what 3, which leads to showSubmitResult.
            HttpUtil.sendGet(url, messageHandler, 3, F());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取视频参数
     */
    private void fetchVideoData() {
        // Sends the user token, current time and video id as an encoded POST. The reply arrives as
        // what 4 and is handled by handleVideoInfo.
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("videoId", videoId);
            String url = "https://api.dubshow-api.example/api/app/v1/vshow/selectListenVideo";
            HttpUtil.sendPostEncode(apiResponse.toJsonString(), url,
                    messageHandler, 4, F());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleVideoInfo(String content) {
        // The reply can arrive after the screen is closed; this returns before any view is
        // touched.
        if (destroyed) {
            return;
        }
        ApiResponse value = new ApiResponse(content);

        if (ApiResponse.SUCCESS_CODE.equals(value.getCode())) {
            String playCount = (String) value.getString("playCount", "0");
            videoName = (String) value.getString("videoName", "");
            // The level arrives as a string and drives how many of the five stars are filled.
            int level = Integer.parseInt((String) value.getString("difficultyLevel", "0"));
            videoPath = (String) value.getString("videoPath", "");
            coverPath = (String) value.getString("coverPath", "");

            videoNameView.setText(videoName);
            watchCountView.setText(playCount + "");

            // Always adds five star views and sets the image only on the first `level` of them.
            // Level 3 gives three filled stars and two blank views.
            for (int i = 1; i <= 5; i++) {
                ImageView imageStar = new ImageView(this);
                if (i <= level) {
                    imageStar.setImageResource(R.mipmap.star_normal);
                }
                levelLayout.addView(imageStar);
            }

            // The download starts before the word list is checked, so the video loads while the
            // grid is built.
            downloadVideo();

            List list = value.getList();
            if (list == null) {
                ToastUtil.show(this, R.string.data_load_error);
                finish();
                return;
            }

            Gson gson = new Gson();
            Type type = new TypeToken<List<ListenWordEntity>>() {
            }.getType();
            try {
                // Converts the list back to JSON text and parses it with Gson into word entities.
                words = gson.fromJson(list.toString(), type);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(this, R.string.data_load_error);
                return;
            }

            wordAdapter = new WordListAdapter(this, words);
            answerIds = (List) value.getObject("answerWordIds");
            showWords();
        } else if (ApiResponse.LOGIN_REQUIRED_CODE.equals(value.getCode())) {
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(againView);
        } else
            ToastUtil.showLongToast(value.getMessage());
    }

    private void bindViews() {
        backImage = (ImageView) findViewById(R.id.iv_back);
        videoNameView = (TextView) findViewById(R.id.tv_video_name);
        watchCountView = (TextView) findViewById(R.id.tv_video_watch);
        levelLayout = (LinearLayout) findViewById(R.id.ll_level);
        questionLayout = (FrameLayout) findViewById(R.id.ll_question);
        questionGrid = (GridView) findViewById(R.id.gv_question);
        startButton = (TextView) findViewById(R.id.tv_start);
        titleWordView = (TextView) findViewById(R.id.tv_word_title);
        videoPlayer = (NiceVideoPlayer) findViewById(R.id.nice_video_player);
        submitResultLayout = (FrameLayout) findViewById(R.id.fl_submit_result);
        userDubView = (TextView) findViewById(R.id.tv_user_dub);
        againView = (TextView) findViewById(R.id.tv_again);
    }

    /**
     * The builder is kept in a field so inProgress can update its percent text. The dialog cannot
     * be cancelled, so the user waits for the download.
     */
    private void showProgressDialog() {
        progressDialogBuilder = new DownloadProgressDialog.Builder(this);
        progressDialogBuilder.setProgress("0%");
        progressDialogBuilder.setCancelable(false);
        progressDialog = progressDialogBuilder.create();
        progressDialog.show();
    }

    /**
     * 展示听力挑战请求结果
     */
    private void showSubmitResult(String json) {
        // "0000" counts as success. The grid and title are hidden, the result panel is shown, and
        // a popup opens with the right count and a share action.
        ApiResponse listenResult = new ApiResponse(json);
        String code = listenResult.getCode();
        if ("0000".equals(code)) {
            questionLayout.setVisibility(View.GONE);
            titleWordView.setVisibility(View.GONE);
            submitResultLayout.setVisibility(View.VISIBLE);
            PopUpWindowUtil.showListenResultPopupWindow(submitResultLayout, ListenShowActivity.this, rightCount, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareResult(ListenShowActivity.this, null, false,
                            "我仅用了" + (30 - countdown) + "秒完成了听力挑战，你也来试试吧~");
                }
            });
        } else {
            ToastUtil.show(this, R.string.network_error);
        }
    }

    /**
     * Builds a OnekeyShare in dialog mode with the classic theme and two platforms hidden. The
     * title, link, text and image are all built from videoName, videoId and coverPath. A null
     * platform leaves setPlatform uncalled.
     */
    private void shareResult(Context context, String platform, boolean isDirectShare, String text) {
        String title = "傻瓜听力-" + videoName;
        OnekeyShare share = new OnekeyShare();
        // Silent mode is the opposite of isDirectShare, so every call in this class, which passes
        // false, is silent.
        share.setSilent(!isDirectShare);
        if (platform != null) {
            share.setPlatform(platform);
        }
        share.addHiddenPlatform(Douyin.NAME);
        share.addHiddenPlatform(Littleredbook.NAME);
        share.setTheme(OnekeyShareTheme.CLASSIC);
        share.setDialogMode(true);
        share.setTitle(title);
        share.setTitleUrl("https://dubshow.example/vshow/video/japanDub/wap/" + this.videoId);
        share.setText(text + " https://dubshow.example/vshow/video/japanDub/wap/" + this.videoId);
        share.setImageUrl("https://media.dubshow.example" + coverPath);
        share.setUrl("https://dubshow.example/vshow/video/japanDub/wap/" + this.videoId);
        share.setSite("日语配音秀");
        share.setSiteUrl("https://dubshow.example");
        share.show(context);
    }

    private void setListener() {
        backImage.setOnClickListener(this);
        // The button is enabled and then disabled, so it ends disabled until the listening
        // countdown finishes.
        startButton.setEnabled(true);
        startButton.setOnClickListener(this);
        startButton.setEnabled(false);
        submitResultLayout.setOnClickListener(this);
        userDubView.setOnClickListener(this);
        againView.setOnClickListener(this);
    }

    /**
     * Entry point for other screens. The "videoId" extra it sets is the one readVideoIdExtra
     * reads.
     */
    public static void launch(Context context, String videoId) {
        if (context == null) return;
        Intent starter = new Intent(context, ListenShowActivity.class);
        starter.putExtra("videoId", videoId);
        context.startActivity(starter);
    }

    /**
     * Counts down the video length once per second and shows the time left on the button. With
     * 2500 ms, the ticks give 1500, then 500, then -500, and the fourth tick enables the button
     * and grid taps.
     */
    private void startPlayerCountdown() {
        // The null check keeps a second prepare event from starting a parallel ticker.
        if (timerHandler == null) {
            timerHandler = new Handler();
            timerHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Stops ticking once the activity is destroyed.
                    if (!destroyed) {
                        if (durationMs <= 0) {
                            startButton.setEnabled(true);
                            questionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    toggleWordSelection(position);
                                }
                            });
                            // The answer window opens only after the video time has run out.
                            startListenCountdown();
                        } else {
                            durationMs -= 1000;
                            startButton.setText("提交答案(" + DateUtil.secondsformatTime(durationMs) + ")");
                            if (timerHandler != null) {
                                timerHandler.postDelayed(this, 1000);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Gives 30 seconds to answer, with the first tick one second after the call. Reaching zero
     * submits automatically.
     */
    private void startListenCountdown() {
        countdown = 30;
        submitted = false;
        messageHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // A manual submit, or onDestroy, sets submitted, which ends this loop.
                if (!submitted) {
                    if (countdown > 0) {
                        countdown--;
                        startButton.setText("提交答案(" + countdown + ")");
                        messageHandler.postDelayed(this, 1000);
                    } else {
                        submitAnswers();
                    }
                }
            }
        }, 1000);
    }

    private void showWords() {
        // A missing or empty word list leaves nothing to answer, so the screen closes.
        if (words == null || words.size() == 0) {
            ToastUtil.show(this, R.string.data_load_error);
            finish();
            return;
        }
        questionLayout.setVisibility(View.VISIBLE);
        questionGrid.setAdapter(wordAdapter);
        questionGrid.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_start:
                submitAnswers();
                break;
            case R.id.fl_submit_result:
                // Tapping the result panel reopens the result popup with the same share action.
                PopUpWindowUtil.showListenResultPopupWindow(submitResultLayout, ListenShowActivity.this, rightCount, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareResult(ListenShowActivity.this, null, false,
                                "我仅用了" + (30 - countdown) + "秒完成了听力挑战，你也来试试吧~");
                    }
                });
                break;
            case R.id.tv_user_dub:
                MyApplication.z().r();
                break;
            case R.id.tv_again:
                // Plays the quiz again on the cached video.
                resetQuiz();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen_show);
        MyApplication.z().T(this);
        readVideoIdExtra();
        bindViews();
        setListener();
        fetchVideoData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (downloadCall != null) {
            downloadCall.cancel();
        }

        if (messageHandler != null) {
            submitted = true;
            messageHandler = null;
        }

        if (timerHandler != null) {
            timerHandler = null;
        }

        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        dismissProgressDialog();
        clearDubCache();
    }
}

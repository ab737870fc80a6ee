/*
 * Runs a timed listening quiz for one video: it fetches the video's details and word options from
 * the server, downloads the clip, plays it, and then lets the user pick two words against a
 * thirty-second timer. The network reply comes back through `handler` to `setVideoData`, which
 * fills the header, starts `downloadVideo` and builds the word grid. The download's success
 * callback calls `playVideo`, and the controller's play listener starts `startBackCountThread`.
 * That countdown runs for the clip's length, then unlocks answering and starts
 * `startCountBackwards`. Submitting, by button or timeout, goes through `sendListenResult` to
 * `showResult`. `reSet` replays the saved local file, and `onDestroy` stops callbacks, releases
 * the player and deletes the download folder.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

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
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.ListenGridAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.controller.MyController;
import com.melnelix.peiyinkuangjapanese.ui.show.model.ListenWordEntity;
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.store.JsonStore;

import okhttp3.Call;
import okhttp3.Request;

@SuppressLint("WrongConstant")
public class ListenShowActivity extends BaseActivity implements View.OnClickListener {

    private String coverPath;
    private String videoName;
    private ImageView ivBack;
    private TextView tvVideoName;
    private TextView tvVideoWatch;
    private LinearLayout llLevel;
    private FrameLayout llQuestion;
    private GridView gvQuestion;
    private TextView tvStart;
    private TextView tvWordTitle;
    private NiceVideoPlayer nice_video_player;
    /**
     * Word ids of the correct answers from the `answerWordIds` field; only the first two are
     * compared against the user's picks.
     */
    private List answerWordIdList;
    private String videoId;
    private String videoPath;
    private static final String VIDEO_ID = "videoId";
    /**
     * Milliseconds of clip still to play, taken from the player when playback starts and lowered
     * by 1000 each tick of the first countdown.
     */
    private int durationTime;
    /**
     * Doubles as a run-once flag: `startBackCountThread` creates it only while it is null, and
     * `reSet` and `onDestroy` clear it.
     */
    private Handler backCountHandler;
    private FrameLayout fl_submit_result;
    private ListenGridAdapter listenGridAdapter;
    private List<ListenWordEntity> wordList;
    /**
     * True once an answer is submitted or the screen is destroyed; it stops the answer timer and
     * blocks a second submission.
     */
    private boolean isFinish = false;
    /**
     * Seconds left on the answer timer, not seconds used; the time spent is `COUNT_BACKWARDS -
     * usedTime`.
     */
    private int usedTime;
    private static final int COUNT_BACKWARDS = 30;
    private static final int LISTEN_RESULT = 3;
    private static final int SELECT_LISTEN_VIDEO = 4;
    /**
     * Main-thread handler that receives HTTP replies by message code and is also used for the
     * answer timer and download-dialog posts; it is set to null in `onDestroy`.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Code 0 is treated as a network failure: the payload is logged and a
                // network-error toast is shown.
                case 0:
                    LogUtil.e(msg.obj.toString());
                    ToastUtil.show(ListenShowActivity.this, R.string.network_error);
                    break;
                case SELECT_LISTEN_VIDEO:
                    String result = msg.obj.toString();
                    setVideoData(result);
                    break;
                case LISTEN_RESULT:
                    String obj = msg.obj.toString();
                    showResult(obj);
                    break;
                default:
                    break;

            }
        }
    };
    private int rightCount;
    private int worngCount;
    /**
     * Grid positions the user has picked, in pick order, kept at no more than two by
     * `optionChange`.
     */
    private ArrayList<Integer> options = new ArrayList<>();
    private TextView tv_user_dub;
    private TextView tv_again;
    /**
     * Path of the downloaded clip, kept so `reSet` can replay it without downloading again.
     */
    private String localPath;
    /**
     * Set in `onDestroy` so that late server replies and countdown ticks return early instead of
     * touching released views.
     */
    private boolean isExit = false;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen_show);
        // Asks the application to stop its play services before this screen starts its own player.
        MyApplication.getInstance().stopAllPlayServices(this);
        getJumpData();
        setView();

        setListener();
        // Sent last because the reply handler writes into the views and listeners bound just
        // above.
        sendVideoRequest();
    }


    private void getJumpData() {
        Intent intent = getIntent();
        videoId = intent.getStringExtra(VIDEO_ID);
    }

    private void sendVideoRequest() {
        try {
            JsonStore json = new JsonStore();
            // Identifies the user and the video; the reply arrives on `handler` as
            // `SELECT_LISTEN_VIDEO`.
            json.putPojo("token", SettingUtil.getUserToken());
            json.putPojo("currentTime", GlobalUtil.getCurrentTime());
            json.putPojo("videoId", videoId);
            String url = "https://api.app-backend.example/api/app/v1/vshow/selectListenVideo";
            HttpUtil.sendPostEncode(json.toJson(), url, handler, SELECT_LISTEN_VIDEO, getTag());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListener() {
        ivBack.setOnClickListener(this);//回退按钮
        tvStart.setEnabled(true);
        tvStart.setOnClickListener(this);
        // The submit button starts disabled and is enabled only after the clip's countdown reaches
        // zero.
        tvStart.setEnabled(false);
        fl_submit_result.setOnClickListener(this);
        tv_user_dub.setOnClickListener(this);
        tv_again.setOnClickListener(this);
    }

    private void setVideoData(String result) {
        // Drops a reply that arrives after the activity has been destroyed.
        if (isExit) {
            return;
        }

        JsonStore json = new JsonStore(result);

        if (JsonStore.code0000.equals(json.getRtCode())) {
            String playCount = (String) json.getPojoConverted("playCount", "0");
            videoName = (String) json.getPojoConverted("videoName", "");
            String difficultyLevel = (String) json.getPojoConverted("difficultyLevel", "0");
            // A missing level defaults to "0", which shows no stars.
            int level = Integer.parseInt(difficultyLevel);
            videoPath = (String) json.getPojoConverted("videoPath", "");
            coverPath = (String) json.getPojoConverted("coverPath", "");
            tvVideoName.setText(videoName);
            tvVideoWatch.setText(playCount + "");
            // Always adds five image views so the row keeps its width; only the first `level` of
            // them get a star image.
            for (int i = 1; i <= 5; i++) {
                ImageView imageView = new ImageView(this);
                if (i <= level) {
                    imageView.setImageResource(R.mipmap.star_normal);
                }
                llLevel.addView(imageView);
            }
            // The download starts before the word list is checked, so a bad list can finish the
            // screen while the download is running; `onDestroy` cancels that call.
            downloadVideo();
            List listenList = json.getOutList();
            if (listenList == null) {
                ToastUtil.show(this, R.string.data_load_error);
                finish();
                return;
            }
            Gson gson = new Gson();
            try {
                wordList = gson.fromJson(listenList.toString(), new TypeToken<List<ListenWordEntity>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(this, R.string.data_load_error);
                finish();
                return;
            }
            listenGridAdapter = new ListenGridAdapter(this, wordList);
            // Read after the adapter is built, and only checked later, at submit time, in
            // `sendListenResult`.
            answerWordIdList = (List) json.getPojoValue("answerWordIds");

            startListenShow();
        } else if (JsonStore.code0003.equals(json.getRtCode())) {   //token 失效需要重新登录
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(ListenShowActivity.this);
            loginPopupWindow.show(tv_again);
        } else {
            ToastUtil.showLongToast(json.getRtNote());
        }
    }

    private DownloadProgressDialog.Builder listenDownloadProgressBuilder;
    private DownloadProgressDialog dialog;
    private RequestCall call;

    private void downloadVideo() {
        // Per-video folder; the clip is saved inside it as `video_listen.mp4`.
        path = GlobalUtil.DUB_FILE_PATH + videoId;

        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File videoFile = new File(dirFile.getAbsolutePath() + "/video_listen.mp4");

        // Removes a file left from an earlier visit, so each open downloads the clip again.
        if (videoFile.exists()) {
            videoFile.delete();
        }

        call = HttpUtil.downLoadFile("https://media.app-site.example" + videoPath, videoFile.getAbsolutePath(), new MyFileCallBack() {
            @Override
            public void onBefore(Request request, int id) {
                // `handler` is null after `onDestroy`, so callbacks that arrive late skip their UI
                // updates.
                if (handler != null) {
                    handler.post(() -> {

                        showDownloadDialog();
                    });

                }
            }

            @Override
            public void inProgress(float progress, long total, long current, int id) {
                if (listenDownloadProgressBuilder != null && handler != null) {
                    handler.post(() -> {
                        // Progress is a fraction; for example, 0.427 becomes `(int) 42.7` = 42 and
                        // is shown as "42%".
                        listenDownloadProgressBuilder.setProgress((int) (progress * 100) + "%");
                    });
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.i("onFail:" + e.getMessage());
                if (handler != null) {
                    handler.post(() -> {
                        cancelDownloadDialog();
                    });
                }
                ToastUtil.show(ListenShowActivity.this, "视频读取失败，请重试~");
                finish();
            }

            @Override
            public void onResponse(File downLoadFile, int id) {
                if (handler != null) {
                    handler.post(() -> {
                        cancelDownloadDialog();
                    });
                }
                // The saved path is used both for the first play and later by `reSet`.
                localPath = downLoadFile.getAbsolutePath();
                playVideo(localPath);
            }

        });

    }

    private void showDownloadDialog() {
        listenDownloadProgressBuilder = new DownloadProgressDialog.Builder(ListenShowActivity.this);
        listenDownloadProgressBuilder.setProgress("0%");
        // The user cannot dismiss the dialog by hand; it closes only from the download's error or
        // success callback.
        listenDownloadProgressBuilder.setCancelable(false);
        dialog = listenDownloadProgressBuilder.create();
        dialog.show();
    }

    private void cancelDownloadDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void startListenShow() {
        // With no words to answer the quiz cannot run, so the screen closes with a data error.
        if (wordList == null || wordList.size() == 0) {
            ToastUtil.show(this, R.string.data_load_error);
            finish();
            return;
        }
        llQuestion.setVisibility(View.VISIBLE);
        gvQuestion.setAdapter(listenGridAdapter);
        gvQuestion.setVisibility(View.VISIBLE);
    }

    private void playVideo(String localPath) {
        init(localPath);
    }


    private void init(String url) {
        if (nice_video_player != null) {
            nice_video_player.setPlayerType(NiceVideoPlayer.TYPE_IJK); // IjkPlayer or MediaPlayer
            nice_video_player.setUp(url, null);
            MyController controller = new MyController(this);
            // The clip's length is read only once playback has begun, and that is when the first
            // countdown starts.
            controller.setPlayListener(() -> {
                durationTime = (int) nice_video_player.getDuration();
                startBackCountThread();
            });

            nice_video_player.setController(controller);

            nice_video_player.start();
        }
    }

    private void startBackCountThread() {
        // While the handler exists a second call does nothing, so replays do not stack countdowns;
        // `reSet` clears it to allow a new run.
        if (backCountHandler == null) {
            backCountHandler = new Handler();
            backCountHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isExit) return;
                    // When the clip time runs out, answering opens: the submit button is enabled,
                    // grid taps start going to `optionChange`, and the 30-second answer timer
                    // begins.
                    if (durationTime <= 0) {
                        tvStart.setEnabled(true);
                        gvQuestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                optionChange(position);
                            }
                        });
                        startCountBackwards();
                        return;
                    } else {
                        // Ticks once a second; for example, 12500 ms shows 11500, 10500 and so on,
                        // reaches -500 after 13 ticks, and the next tick opens answering.
                        durationTime = durationTime - 1000;
                        tvStart.setText("提交答案(" + DateUtil.secondsformatTime(durationTime) + ")");
                        if (backCountHandler != null) {
                            backCountHandler.postDelayed(this, 1000);
                        }
                    }
                }
            });
        }
    }

    private void startCountBackwards() {
        // Starts at 30 each time, so a replay after `reSet` gets the full time again.
        usedTime = COUNT_BACKWARDS;
        isFinish = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops the timer once the answer has been submitted or the activity has been
                // destroyed.
                if (isFinish) return;
                if (usedTime > 0) {
                    usedTime = usedTime - 1;
                    tvStart.setText("提交答案(" + usedTime + ")");
                    handler.postDelayed(this, 1000);
                } else {
                    // When the timer runs out, the current picks are submitted automatically, even
                    // if there are none.
                    sendListenResult();
                }
            }
        }, 1000);
    }

    private void sendListenResult() {
        // The button and the timer can both reach this method; only the first call goes on.
        if (isFinish) return;
        // Needs at least two answer ids, because both are read by index below.
        if (answerWordIdList == null || answerWordIdList.size() < 2) {
            ToastUtil.showToastCenter("数据异常了!");
            return;
        }
        nice_video_player.release();
        // Set before scoring, so if scoring fails the result is not sent and later calls are also
        // ignored.
        isFinish = true;
        rightCount = 0;
        worngCount = 0;
        try {
            // The casts assume the stored ids are integers; any exception here shows a "listening
            // result sync failed" toast and the method returns.
            int firstAnswerId = (int) answerWordIdList.get(0);
            int secondAnswerId = (int) answerWordIdList.get(1);
            for (int i = 0; i < wordList.size(); i++) {
                if (wordList.get(i).isSelect()) {
                    // Each selected word counts as right if its id matches either answer id, and
                    // wrong otherwise; unselected words are not counted.
                    if (wordList.get(i).getWordId() == firstAnswerId || wordList.get(i).getWordId() == secondAnswerId) {
                        rightCount++;
                    } else {
                        worngCount++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, "听力结果同步失败");
            return;
        }

        try {
            JsonStore json = new JsonStore();
            json.putPojo("videoId", videoId);
            // `userId` is sent only when one is stored, while `videoId` and the scores are always
            // sent.
            if (!TextUtils.isEmpty(SettingUtil.getUserId())) {
                json.putPojo("userId", SettingUtil.getUserId());
            }
            json.putPojo("selectRight", rightCount);
            json.putPojo("selectError", worngCount);
            // Seconds spent answering; for example, a submit with 18 seconds left sends 12, and a
            // timeout sends 30.
            json.putPojo("usedTime", COUNT_BACKWARDS - usedTime);
            String url = "https://api.app-backend.example/api/app/v1/vshow/ListenResult";
            // The JSON is URL-encoded into the `json` query parameter, and the reply comes back as
            // `LISTEN_RESULT`.
            HttpUtil.sendGet(url + "?json=" + URLEncoder.encode(json.toJson(), "UTF-8"), handler, LISTEN_RESULT, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showResult(String result) {
        String rtCode = new JsonStore(result).getRtCode();
        // On success the grid and title are swapped for the result area, and a popup shows
        // `rightCount` with a share action.
        if ("0000".equals(rtCode)) {

            llQuestion.setVisibility(View.GONE);
            tvWordTitle.setVisibility(View.GONE);
            fl_submit_result.setVisibility(View.VISIBLE);
            PopUpWindowUtil.showListenResultPopupWindow(fl_submit_result, this, rightCount, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showShare(ListenShowActivity.this, null, false, "我仅用了" + (COUNT_BACKWARDS - usedTime) + "秒完成了听力挑战，你也来试试吧~");
                }
            });

        } else {
            ToastUtil.show(this, R.string.network_error);
        }
    }

    private void setView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvVideoName = (TextView) findViewById(R.id.tv_video_name);
        tvVideoWatch = (TextView) findViewById(R.id.tv_video_watch);
        llLevel = (LinearLayout) findViewById(R.id.ll_level);
        llQuestion = (FrameLayout) findViewById(R.id.ll_question);
        gvQuestion = (GridView) findViewById(R.id.gv_question);
        tvStart = (TextView) findViewById(R.id.tv_start);
        tvWordTitle = (TextView) findViewById(R.id.tv_word_title);
        nice_video_player = (NiceVideoPlayer) findViewById(R.id.nice_video_player);
        fl_submit_result = (FrameLayout) findViewById(R.id.fl_submit_result);
        tv_user_dub = findViewById(R.id.tv_user_dub);
        tv_again = findViewById(R.id.tv_again);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_start:
                sendListenResult();
                break;
            case R.id.fl_submit_result:
                PopUpWindowUtil.showListenResultPopupWindow(fl_submit_result, ListenShowActivity.this, rightCount, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showShare(ListenShowActivity.this, null, false, "我仅用了" + (COUNT_BACKWARDS - usedTime) + "秒完成了听力挑战，你也来试试吧~");
                    }
                });
                break;
            case R.id.tv_user_dub:
                // Asks the application to close its media activities.
                MyApplication.getInstance().finishMediaActivities();
                break;
            case R.id.tv_again:
                reSet();
                break;
            default:
                break;
        }
    }

    /**
     * 恢复初始化
     */
    private void reSet() {
        // Prepares a replay: it clears the picks, hides the result, locks answering again and
        // plays the saved file from the start.
        if (options != null) {
            options.clear();
        }
        if (wordList != null) {
            for (int i = 0; i < wordList.size(); i++) {
                wordList.get(i).setSelect(false);
            }
        }

        if (listenGridAdapter != null) {
            listenGridAdapter.notifyDataSetChanged();
        }
        if (backCountHandler != null) {
            // Clearing the handler lets the next play start a fresh clip countdown through
            // `startBackCountThread`.
            backCountHandler = null;
        }

        isFinish = false;
        llQuestion.setVisibility(View.VISIBLE);
        tvWordTitle.setVisibility(View.VISIBLE);
        fl_submit_result.setVisibility(View.GONE);
        tvStart.setEnabled(false);
        // Grid taps are ignored again until the new clip countdown finishes.
        gvQuestion.setOnItemClickListener(null);

        playVideo(localPath);
    }

    public static void start(Context context, String videoId) {
        // A null context is silently ignored.
        if (context == null) return;
        Intent intent = new Intent(context, ListenShowActivity.class);
        intent.putExtra(VIDEO_ID, videoId);
        context.startActivity(intent);
    }

    /**
     * Builds the same intent as `start` but returns it instead of launching it.
     */
    public static Intent getJumpIntent(Context context, String videoId) {
        Intent intent = new Intent(context, ListenShowActivity.class);
        intent.putExtra(VIDEO_ID, videoId);
        return intent;
    }

    private void optionChange(int position) {
        // Toggles a pick and allows at most two; for example, with picks [3, 7], tapping 7 removes
        // it and leaves [3], while tapping 5 shows the "only 2 can be chosen" toast and changes
        // nothing.
        if (options.size() >= 2) {
            if (position != options.get(0) && position != options.get(1)) {
                ToastUtil.show(ListenShowActivity.this, "只能选择2个");
            } else if (position == options.get(0)) {
                options.remove(0);
                wordList.get(position).setSelect(false);
            } else if (position == options.get(1)) {
                options.remove(1);
                wordList.get(position).setSelect(false);
            }
        } else if (options.size() == 1 && position == options.get(0)) {
            options.remove(0);
            wordList.get(position).setSelect(false);
        } else if (options.size() == 2 && position == options.get(1)) {
            options.remove(1);
            wordList.get(position).setSelect(false);
        } else {
            // Otherwise the tap adds a new pick, which is only reachable while fewer than two are
            // held.
            options.add(position);
            wordList.get(position).setSelect(true);
        }

        listenGridAdapter.notifyDataSetChanged();
    }

    private void showShare(Context context, String platform, boolean showContentEdit, String shareTitle) {
        String shareContent = "傻瓜听力-" + videoName;

        final OnekeyShare oks = new OnekeyShare();
        // Callers here pass false, so the content editor is not shown.
        oks.setSilent(!showContentEdit);
        if (platform != null) {
            oks.setPlatform(platform);
        }

        //去除抖音
        oks.addHiddenPlatform(Douyin.NAME);
        // Also hides this platform from the share list.
        oks.addHiddenPlatform(Littleredbook.NAME);
        oks.setTheme(OnekeyShareTheme.CLASSIC);


        oks.setDialogMode(true);
        oks.setTitle(shareContent);
        // The title link, the text link and the page link all point to the same per-video web
        // page, built from `videoId`.
        oks.setTitleUrl("https://app-site.example/vshow/video/japanDub/wap/" + videoId);
        oks.setText(shareTitle + " https://app-site.example/vshow/video/japanDub/wap/" + videoId);
        oks.setImageUrl("https://media.app-site.example" + coverPath);
        oks.setUrl("https://app-site.example/vshow/video/japanDub/wap/" + videoId);
        oks.setSite("日语配音秀");
        oks.setSiteUrl("https://app-site.example");

        oks.show(context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Flags the teardown first, so callbacks that are already queued see it.
        isExit = true;
        if (call != null) {
            call.cancel();
        }
        // Setting `isFinish` stops the answer timer before `handler` is set to null, so the
        // timer's next tick returns instead of using a null handler.
        if (handler != null) {
            isFinish = true;
            handler = null;
        }
        if (backCountHandler != null) {
            backCountHandler = null;
        }
        if (nice_video_player != null) {
            nice_video_player.release();
            nice_video_player = null;
        }

        cancelDownloadDialog();
        // Deletes the downloaded clip folder, so each visit downloads the clip again.
        deleteDir();
    }

    private void deleteDir() {
        // Per-video folder under `GlobalUtil.DUB_FILE_PATH`, removed through `FileUtil.deleteDir`.
        File dirFile = new File(GlobalUtil.DUB_FILE_PATH + "/" + videoId);
        FileUtil.deleteDir(dirFile);
    }

}

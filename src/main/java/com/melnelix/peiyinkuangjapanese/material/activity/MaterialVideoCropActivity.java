/*
 * Hosts a screen for trimming a local video into a clip and entering its title, description and
 * labels before handing it on as a MaterialEntity. Once the player is prepared, the activity reads
 * the duration, selects the whole video, starts frame extraction into a temporary folder and
 * unlocks the slider. A 50 ms timer loops playback inside the selected range while slider
 * callbacks move the start and end positions. Submitting checks the fields, cuts the range on a
 * pool thread, and posts the result back through the shared handler, which opens the role-edit
 * screen. The destroyed flag and the activity lock keep timer ticks and handler messages from
 * touching a released player.
 */
package com.melnelix.peiyinkuangjapanese.material.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseBlackStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.event.ActivityFinishEvent;
import com.melnelix.peiyinkuangjapanese.base.model.VideoEditInfo;
import com.melnelix.peiyinkuangjapanese.material.adapter.ImageListAdapter;
import com.melnelix.peiyinkuangjapanese.material.adapter.MaterialLabelListAdapter;
import com.melnelix.peiyinkuangjapanese.material.model.MaterialEntity;
import com.melnelix.peiyinkuangjapanese.utils.AndroidMediaPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.ExtractFrameWorkThread;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.FlowLayoutItemDecoration;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.MediaCodecUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.ThreadManager;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.FlowLayoutManager;
import com.melnelix.peiyinkuangjapanese.view.customView.SliderCropView;
import com.melnelix.peiyinkuangjapanese.view.dialog.CommentShowDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.MaterialLabelSelectPopupWind;

import callback.PageAnnotation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@PageAnnotation
public class MaterialVideoCropActivity extends BaseBlackStatusActivity implements View.OnClickListener {
    /**
     * Fixed location of the cut clip, set on each submit and read by the handler once generation
     * reports back.
     */
    private String outputPath;
    private SurfaceView surfaceView;

    private TextView playTimeText;
    private SeekBar seekBar;
    private ImageView playIcon;
    private TextView startTimeText;
    private TextView endTimeText;
    private RecyclerView frameRecyclerView;
    private RecyclerView labelRecyclerView;
    private SliderCropView sliderCropView;
    private EditText titleEdit;
    private EditText descEdit;
    private View languageLayout;
    private AndroidMediaPlayerUtil playerUtil;
    private MediaPlayer mediaPlayer;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Selected range in milliseconds; start stays 0 and end takes the full duration until the
     * slider moves.
     */
    private long startPosition;
    private long endPosition;
    private String videoPath;
    private long duration;
    private ImageListAdapter frameAdapter;
    /**
     * Set when the end handle moved and playback jumped to the end frame, so releasing the slider
     * seeks back to the start instead of resuming.
     */
    private boolean seekPending;
    private LoadingMoreDialog2 loadingDialog;
    private MaterialLabelListAdapter labelAdapter;
    /**
     * Set in onDestroy; the handler and timer task check it so nothing runs after teardown.
     */
    private boolean destroyed = false;
    /**
     * Passed unchanged into every MaterialEntity built here; nothing in this class reassigns it.
     */
    private String materialTypeId = "-1";
    /**
     * Scratch folder for extracted thumbnails, created before extraction and deleted recursively
     * in onDestroy.
     */
    private final static String cropImageDir = GlobalUtil.TEMP_PATH + "img/crop/";

    /**
     * Main-thread handler shared by the cut worker (what 2 with a Boolean), the frame extraction
     * thread it is handed to (what 99 with a VideoEditInfo), and delayed UI tasks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages arriving after onDestroy are dropped so no dialog or toast touches a dead
            // window.
            if (destroyed) return;
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 2:
                    // The loading dialog opened in submitMaterial is hidden first, whatever the
                    // outcome.
                    showLoadingDialog(false, null);
                    boolean success = (boolean) msg.obj;
                    if (success){
                        if (!TextUtils.isEmpty(outputPath)) {
                            //判断outputPath是否存在
                            ToastUtil.showLongToast("裁剪完成!");
                            File file = new File(outputPath);
                            if (file.exists()) {
                                // 1024 * 1024 * 55 is 57,671,680 bytes; a larger clip shows the
                                // rule dialog and stays on this screen.
                                if (file.length() > 1024 * 1024 * 55) {
                                    GeneralUtils.showSingleDialog(MaterialVideoCropActivity.this,
                                            GeneralUtils.getString(R.string.material_select_rule));
                                    return;
                                }
                                // Title and description are read at result time, so the text in
                                // the fields then is what goes forward.
                                MaterialEntity materialEntity = new MaterialEntity(titleEdit.getText().toString(), descEdit.getText().toString(), outputPath, materialTypeId);
                                if (null != labelAdapter) {
                                    materialEntity.setInfoList(labelAdapter.getData());
                                }
                                MaterialSubtitleRoleEditActivity.launch(MaterialVideoCropActivity.this, materialEntity);
                            }else {
                                ToastUtil.showLongToast("裁剪失败!");
                            }
                        }

                    }else {
                        ToastUtil.showLongToast("裁剪失败!");
                    }
                    break;
                case 99:
                    if (msg.obj != null && frameAdapter != null) {
                        VideoEditInfo info = (VideoEditInfo) msg.obj;
                        // Each extracted frame is appended in arrival order, so the strip fills
                        // left to right as extraction runs.
                        frameAdapter.add(info.path);
                        LogUtil.i("path:" + info.path);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_video_crop);
        setLightStatusBar(false);
        // Empty or missing path is handled below, after the views and lists exist, so the toast
        // and finish happen on a fully built screen.
        videoPath = getIntent().getStringExtra("videoPath");
        initView();
        setListener();
        initFrameList();
        initLabelList();
        if (TextUtils.isEmpty(videoPath)) {
            ToastUtil.showLongToast("视频资源没找到!");
            finish();
        } else {
            startPlayer(videoPath);
        }
    }


    /**
     * Pauses only when a player exists and is playing, but always shows the play icon so the UI
     * reads as paused.
     */
    private void pausePlayback() {
        if (playerUtil != null && playerUtil.getMediaPlayer() != null) {
            if (playerUtil.isPlay()) {
                playerUtil.pause();
            }
        }
        playIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Called 500 ms after extraction starts; before that the slider does not scroll.
     */
    private void enableCropScroll() {
        sliderCropView.setCanScroll(true);
    }

    /**
     * The MediaPlayer is cached here so later code can query it without going through the wrapper;
     * the timer starts before preparation finishes and simply idles until playback runs.
     */
    private void startPlayer(String path) {
        playerUtil = new AndroidMediaPlayerUtil();
        playerUtil.create(path, surfaceView);
        playerUtil.setOnMediaPrepareFinishListener(() -> onPrepareFinished());
        mediaPlayer = playerUtil.getMediaPlayer();
        startProgressTimer();
    }

    private void startProgressTimer() {
        // One Timer is reused; only a new task is scheduled on it.
        if (null == timer) {
            timer = new Timer();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Holds the same lock as releasePlayer, so the player is not released mid-tick.
                synchronized (MaterialVideoCropActivity.this) {
                    if (!destroyed) {
                        AndroidMediaPlayerUtil util = playerUtil;
                        if ((util != null) && util.isPlay()) {
                            // Example: with start 10000 and end 25000, a position of 7500 is below
                            // 8000 and jumps back to 10000, while 9000 is left alone; a position
                            // of 25100 also jumps back.
                            long currentTime = mediaPlayer.getCurrentPosition();
                            if (currentTime > endPosition || currentTime < startPosition - 2000) {//超出选定区间(开始位置前留2秒余量)时跳回开始位置
                                util.seekTo(startPosition);
                            }
                            // Progress is measured on the timer thread but applied on the main
                            // thread, since views may only change there.
                            handler.post(() -> runUpdate(currentTime));
                        }
                    } else {
                        // Once destroyed, the first tick cancels the whole timer so it stops
                        // firing.
                        timer.cancel();
                    }
                }
            }

            private void runUpdate(long currentTime) {
                updateProgress(currentTime);
            }
        };
        // Runs at once and then every 50 ms, which sets both the loop precision and the progress
        // update rate.
        timer.schedule(timerTask, 0, 50);
    }


    private void initFrameList() {
        //抽出来的缩略图,
        frameAdapter = new ImageListAdapter(this, new ArrayList<>());
        // Fixed size lets the horizontal strip skip relayout as frames are appended.
        frameRecyclerView.setHasFixedSize(true);
        frameRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        frameRecyclerView.setAdapter(frameAdapter);
    }

    private void initLabelList() {
        //素材标签列表
        labelAdapter = new MaterialLabelListAdapter(this, new ArrayList<>());
        // The add button calls showLabelPopup, which edits a copy of the current labels.
        labelAdapter.setShowAddButton(true);
        labelAdapter.setAddClickListener(position -> onLabelAddClick());
        labelRecyclerView.setHasFixedSize(true);
        labelRecyclerView.setLayoutManager(new FlowLayoutManager());
        // 14 dp spacing is converted to pixels for the current screen density.
        labelRecyclerView.addItemDecoration(new FlowLayoutItemDecoration(DensityUtil.dip2px(this, 14)));
        labelRecyclerView.setAdapter(labelAdapter);
    }

    private void showDescDialog(String text) {
        CommentShowDialog.Builder builder = new CommentShowDialog.Builder(this);
        builder.setCanEmpty(true);
        builder.setBtnText("完成");
        builder.setReplay("编辑", "素材简介");
        builder.setReplyHintText("该片段摘自哪部电影、剧集、来源途径、版权参考。（必填*）");

        // The confirmed text is written into the read-only description field and the dialog is
        // dismissed.
        builder.setOnClickListener((d, text1) -> onDescConfirmed(d, text1));
        Dialog dialog = builder.Create();
        // Filters and initial text are applied after Create, once the builder has built its views.
        builder.setFilters(300);
        builder.setText(text);
        Window window = dialog.getWindow();
        // Without a window the dialog is not shown at all and the keyboard request is never
        // posted.
        if (window == null) return;
        dialog.show();
        // The 200 ms delay lets the dialog show before the input method is requested.
        handler.postDelayed(builder::openInputMethod, 200);
    }

    private void showTitleDialog(String text) {
        CommentShowDialog.Builder builder = new CommentShowDialog.Builder(this);
        builder.setCanEmpty(true);
        builder.setBtnText("完成");
        builder.setReplay("编辑", "素材名称");
        builder.setReplyHintText("请填写素材标题（必填*）");

        // Same flow as the description dialog, with a 50 filter and the title field as target.
        builder.setOnClickListener((d, text1) -> onTitleConfirmed(d, text1));
        Dialog dialog = builder.Create();
        builder.setFilters(50);
        builder.setText(text);
        Window window = dialog.getWindow();
        if (window == null) return;
        dialog.show();
        handler.postDelayed(builder::openInputMethod, 200);

    }

    /**
     * 包裹Loading动画
     *
     * @param showLoading 是否显示Loading动画
     * @param text        显示的文字
     */
    private void showLoadingDialog(boolean showLoading, String text) {
        // Nothing is shown while the activity is finishing. A hide request before any dialog exists
        // is a no-op, so no dialog is created just to be dismissed.
        if ((showLoading && isFinishing()) || (!showLoading && null == loadingDialog)) {
            return;
        }
        // Created lazily on the first show request, with a default title.
        if (null == loadingDialog) {
            loadingDialog = new LoadingMoreDialog2(this, R.style.dialog);
            loadingDialog.setTitle("  处理中~  ");
        }
        if (showLoading) {
            // An empty text keeps whatever title is already set, which can be one from an earlier
            // call.
            if (!TextUtils.isEmpty(text)) {
                loadingDialog.setTitle(text);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            loadingDialog.dismiss();

        }
    }

    /**
     * A null context makes this a no-op; the path is read back under the same "videoPath" key in
     * onCreate.
     */
    public static void launch(Context context, String videoPath) {
        if (null == context) return;
        Intent intent = new Intent(context, MaterialVideoCropActivity.class);
        intent.putExtra("videoPath", videoPath);
        context.startActivity(intent);
    }

    /**
     * Synchronized on the activity, the same lock the timer task holds, so a tick never sees the
     * wrapper halfway through release.
     */
    private synchronized void releasePlayer() {
        if (null != playerUtil) {
            if (playerUtil.getMediaPlayer() != null) {
                playerUtil.stop();
                playerUtil = null;
            }
        }
    }

    /**
     * 主线程回调EventBus事件
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(ActivityFinishEvent event) {
        if (event == null) return;
        // Only type 1 closes this screen; other types are ignored.
        if (event.getType() == 1) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the confirmation dialog instead of closing at once.
        showExitDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //将Loading清除
        showLoadingDialog(false, null);
        destroyed = true;
        if (null != timer) {
            timer.cancel();
        }
        if (null != timerTask) {
            timerTask.cancel();
        }
        // Timer and task are cancelled before release so no new tick starts against the player.
        releasePlayer();

        FileUtil.deleteDirs(cropImageDir);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses playback and shows the play icon; playback resumes only on a
        // tap or slider release.
        pausePlayback();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                showExitDialog();
                break;
            case R.id.tv_todo:
                // Validation, cut and navigation all start here.
                submitMaterial();
                break;
            case R.id.edt_input_desc:
                showDescDialog(descEdit.getText().toString());
                break;
            case R.id.edt_input_title:
                showTitleDialog(titleEdit.getText().toString());
                break;
            default:
                break;
        }
    }

    @SuppressLint("NewApi")
    private void submitMaterial() {
        // Playback is paused so the timer stops looping and seeking while the clip is being cut.
        pausePlayback();
        // Checks run in order range, title, description; each failure shows a toast, returns, and
        // for text fields opens the matching dialog with an empty value.
        if (endPosition < startPosition) {
            ToastUtil.showLongToast("结束时间不能小于开始时间,请重新选择!");
            return;
        }
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            ToastUtil.showLongToast("输入素材标题!");
            showTitleDialog("");
            return;
        }

        if (TextUtils.isEmpty(descEdit.getText().toString().trim())) {
            ToastUtil.showLongToast("输填写素材描述!");
            showDescDialog("");
            return;
        }
        //进行视频的剪辑
        String outputDir = GlobalUtil.TEMP_PATH + "video/";
        // The same file name is reused on every submit, so each cut replaces the previous one.
        outputPath = outputDir + "video_cut.mp4";
        File file1 = new File(outputDir);
        if (!file1.exists()) {
            file1.mkdirs();
        }
        File outputFile = new File(outputPath);

        // After mkdirs the folder normally exists, so any stale clip is deleted and an empty file
        // created in its place.
        if (file1.exists()) {
            //先删除旧的输出文件,再重新创建
            outputFile.delete();
        }
        try {
            // A failure to create the file is only printed; generation still starts and reports
            // its own result.
            outputFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        showLoadingDialog(true, "正在处理，请稍等...");
        // The cut runs off the main thread; generateVideo reports back through the handler with
        // what 2.
        ThreadManager.normalPool.execute(() -> generateVideo());
        //先裁剪 然后跳转下一页.
    }

    /**
     * 显示标签选择框
     */
    private void showLabelPopup() {
        pausePlayback();
        try {
            // Working on a deep copy means cancelling the popup leaves the adapter's labels
            // untouched; a copy failure is printed and no popup appears.
            List dataBeans = GeneralUtils.deepCopy(labelAdapter.getData());
            MaterialLabelSelectPopupWind wind = new MaterialLabelSelectPopupWind(this, "添加素材标签", dataBeans);
            // The selected list replaces the adapter's data wholesale.
            wind.setListener(newList -> onLabelsSelected(newList));
            wind.show(labelRecyclerView);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void updateProgress(long currentTime) {
        // The int progress is compared with the long time, so unchanged ticks skip the text
        // formatting.
        if (seekBar.getProgress() != currentTime) {
            seekBar.setProgress((int) currentTime);
            playTimeText.setText(String.format("%s/%s", DateUtil.secondsformatTime(currentTime), DateUtil.secondsformatTime(duration)));
        }
    }

    private void initView() {
        surfaceView = (SurfaceView) findViewById(R.id.sv);
        playTimeText = (TextView) findViewById(R.id.tv_play_time);
        seekBar = (SeekBar) findViewById(R.id.sb);
        playIcon = (ImageView) findViewById(R.id.iv_play);
        startTimeText = (TextView) findViewById(R.id.tv_star_time);
        endTimeText = (TextView) findViewById(R.id.tv_end_time);
        frameRecyclerView = (RecyclerView) findViewById(R.id.rcv);
        labelRecyclerView = (RecyclerView) findViewById(R.id.rcv_label);
        sliderCropView = (SliderCropView) findViewById(R.id.scv);
        titleEdit = findViewById(R.id.edt_input_title);
        descEdit = findViewById(R.id.edt_input_desc);
        TextView tvSelectLanguage = findViewById(R.id.tv_select_language);
        languageLayout = findViewById(R.id.ll_select_language);
        ImageView languageEdt = findViewById(R.id.iv_language_edt);

        // The preview gets a 0.56 width ratio; on a 1080 px wide screen that is 604 px tall (604.8
        // truncated).
        int videoPreviewHeight = (int) (ScreenUtils.getScreenWidth() * 0.56f);
        FrameLayout frameLayout = findViewById(R.id.fl_parent);
        LayoutUtils.setLayoutHeight(frameLayout, videoPreviewHeight);

        // The language area takes half the screen width, 540 px on a 1080 px screen.
        int languageLayoutWidth = ScreenUtils.getScreenWidth() / 2;
        LayoutUtils.setLayoutWidth(languageLayout, languageLayoutWidth);

        ImageView imageView = (ImageView) findViewById(R.id.iv_return);
        imageView.setImageResource(R.mipmap.icon_close_white_big);
        imageView.setOnClickListener(this);
        TextView title = findViewById(R.id.tv_title);
        title.setText("制作素材");
        TextView todo = findViewById(R.id.tv_todo);
        todo.setVisibility(View.VISIBLE);
        todo.setOnClickListener(this);
    }

    private void showExitDialog() {

        GeneralUtils.showToastDialog(this,
                "",
                "退出制作会清除已编辑的内容",
                "清除并退出", "继续制作",
                true,
                (dialog, id) -> onExitConfirmed(dialog, id));

    }

    private void extractFrames(long assetDuration) {
        File file = new File(cropImageDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        // Frames are written to cropImageDir over the range 0 to the full duration, and the
        // handler receives them as what 99 messages.
        ExtractFrameWorkThread extractFrameWorkThread = new ExtractFrameWorkThread(320, 600, handler,videoPath, cropImageDir, 0,
                assetDuration, 5);
        extractFrameWorkThread.start();
        // The slider becomes scrollable 500 ms after extraction starts, not when extraction ends.
        handler.postDelayed(() -> enableCropScroll(), 500);

    }

    private void onExitConfirmed(DialogInterface dialog, int id) {
        dialog.dismiss();
        finish();
    }

    private void setListener() {
        languageLayout.setOnClickListener(this);
        titleEdit.setOnClickListener(this);
        descEdit.setOnClickListener(this);
        // Removing the key listener stops typing in both fields, so text changes only through the
        // dialogs their clicks open.
        titleEdit.setKeyListener(null);
        descEdit.setKeyListener(null);

        // Taps on the preview toggle playback; see onPreviewTouch.
        surfaceView.setOnTouchListener((v, event) -> onPreviewTouch(v, event));

        sliderCropView.setOnSelectedArea(new SliderCropView.OnSelectedArea() {

            @Override
            public void onSelect(float startPercent, float endPercent) {
                // Percents are fractions of the duration; with 120000 ms, 0.25 and 0.75 give 30000
                // and 90000.
                if (playerUtil != null) {
                    long start = (long) (startPercent * duration);
                    long end = (long) (endPercent * duration);
                    startTimeText.setText(DateUtil.secondsformatTime(start));
                    endTimeText.setText(DateUtil.secondsformatTime(end));
                    // A new start seeks there and moves the seek bar so the preview shows the new
                    // in-point.
                    if (start != startPosition) {
                        startPosition = start;
                        playTimeText.setText(String.format("%s/%s", DateUtil.secondsformatTime(startPosition),
                                DateUtil.secondsformatTime(duration)));
                        if (playerUtil != null) {
                            if (mediaPlayer != null) {
                                playerUtil.seekTo(startPosition);
                                seekBar.setProgress((int) startPosition);

                            }
                        }
                    }
                    // A new end seeks to the out-point for a preview and records that the player
                    // must return to the start when the drag ends.
                    if (end != endPosition) {
                        endPosition = end;
                        if (playerUtil != null) {
                            if (mediaPlayer != null) {
                                playerUtil.seekTo(endPosition);
                                seekPending = true;
                            }
                        }
                    }
                }

            }

            @Override
            public void onSelectState(boolean state) {
                if (playerUtil != null) {
                    if (mediaPlayer != null) {
                        // True means a drag began, which pauses playback; false means it ended.
                        if (state) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                                playIcon.setVisibility(View.VISIBLE);
                            }
                        }
                        if (!state) {
                            // After an end-handle move the player is sent back to the start but
                            // left paused; otherwise playback resumes.
                            if (seekPending) {
                                playerUtil.seekTo(startPosition);
                                seekPending = false;
                            } else {
                                mediaPlayer.start();
                                playIcon.setVisibility(View.GONE);
                            }

                        }
                    }
                }
            }
        });

    }

    private void onPrepareFinished() {
        // A seek to 10 ms is requested right after preparation, before the duration is read.
        playerUtil.seekTo(10);
        onPlayerReady();
    }

    private void onPlayerReady() {
        // Duration and end are set together, so the initial selection covers the whole video.
        endPosition = duration = mediaPlayer.getDuration();
        long currentTime = mediaPlayer.getCurrentPosition();
        seekBar.setMax((int) duration);
        seekBar.setProgress((int) currentTime);
        playTimeText.setText(String.format("%s/%s", DateUtil.secondsformatTime(currentTime), DateUtil.secondsformatTime(duration)));
        endTimeText.setText(DateUtil.secondsformatTime(duration));
        // For a 60000 ms video the scale is 15000 / 60000 = 0.25; for 1,500,000 ms, over the
        // 1,200,000 ms limit, it is 20000 / 1,500,000, about 0.013.
        sliderCropView.setUnableWidthScale(1000f * (duration > 20 * 60 * 1000 ? 20 : 15) / duration);//视频超过20分钟按20秒计算比例,否则按15秒
        // Extraction starts only now because it needs the duration.
        extractFrames(duration);
    }

    private void onLabelAddClick() {
        showLabelPopup();
    }

    private boolean onPreviewTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN toggles, so one tap causes one toggle, not one per move or up event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (playerUtil != null) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playIcon.setVisibility(View.VISIBLE);
                    } else {
                        mediaPlayer.start();
                        playIcon.setVisibility(View.GONE);
                    }

                }
            }
        }
        // Returning false leaves the event unconsumed for the view's own handling.
        return false;

    }

    private void onDescConfirmed(CommentShowDialog d, String text1) {
        d.dismiss();
        descEdit.setText(text1);
    }

    private void onTitleConfirmed(CommentShowDialog d, String text1) {
        d.dismiss();
        titleEdit.setText(text1);
    }

    private void generateVideo() {
        try {
            // Millisecond positions are cast to int for the muxer call; the returned flag goes to
            // the handler unchanged.
            boolean isSuccess = MediaCodecUtils.genVideoUsingMuxer(videoPath, outputPath, (int) startPosition, (int) endPosition,
                    true, true);
            LogUtil.i("clip:" + isSuccess);
            handler.sendMessage(handler.obtainMessage(2, isSuccess));
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException is reported as a failed cut, so the loading dialog still closes and a
            // failure toast appears.
            handler.sendMessage(handler.obtainMessage(2, false));
        }
    }

    private void onLabelsSelected(List newList) {
        // The list from the popup replaces the adapter's data; it is later attached to the entity
        // on a successful cut.
        labelAdapter.setmData(newList);
    }
}

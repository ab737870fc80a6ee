/*
 * Lets the user trim a local video into a material clip, add a title, description and labels, and
 * pass it on to the subtitle-role editor. The video path arrives through the launching intent.
 * Playback goes through AndroidMediaPlayerUtil onto the SurfaceView, and a 50 ms timer keeps
 * playback inside the range chosen on SliderCropView. A worker thread extracts thumbnails into a
 * temporary folder and feeds them to the strip through the shared Handler. On submit, the selected
 * range is cut on a pool thread and the result comes back to the Handler as a VIDEO_CUT_FINISH
 * message.
 */
package com.melnelix.peiyinkuangjapanese.ui.material.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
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
import com.melnelix.peiyinkuangjapanese.base.listener.BindEventBus;
import com.melnelix.peiyinkuangjapanese.base.model.VideoEditInfo;
import com.melnelix.peiyinkuangjapanese.ui.material.adapter.ImageListAdapter;
import com.melnelix.peiyinkuangjapanese.ui.material.adapter.MaterialLabelListAdapter;
import com.melnelix.peiyinkuangjapanese.ui.material.model.MaterialEntity;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindEventBus
public class MaterialVideoCropActivity extends BaseBlackStatusActivity implements View.OnClickListener {
    /**
     * What code of the message the cut worker posts to the Handler; its obj is a Boolean telling
     * whether the cut succeeded.
     */
    private static final int VIDEO_CUT_FINISH = 2;

    /**
     * Folder the frame-extraction thread writes thumbnails into; onDestroy deletes the whole
     * folder.
     */
    private static final String targetDirPath = GlobalUtil.TEMP_PATH + "img/crop/";
    private String videoPath;//视频路径
    private SurfaceView sv;
    private SeekBar sb;
    private ImageView iv_play;
    private TextView tv_end_time;
    private TextView tv_play_time;
    private TextView tv_star_time;
    private EditText edt_input_title;
    private EditText edt_input_desc;
    private TextView tv_select_language;
    private View ll_select_language;
    private View iv_language_edt;

    private Timer timer;
    private TimerTask timerTask;
    private RecyclerView rcv;
    private RecyclerView rcv_label;
    private MaterialLabelListAdapter labelsAdapter;
    private ImageListAdapter imageListAdapter;
    private SliderCropView scv;
    /**
     * Set when the right handle of the crop slider moves, and read and cleared when the drag ends
     * so that playback rewinds to the start instead of resuming at the end frame.
     */
    private boolean isScrollRight;

    private AndroidMediaPlayerUtil dub;
    private MediaPlayer mediaPlayer;

    /**
     * Both bounds are in milliseconds, the unit MediaPlayer positions use; endTime starts at the
     * full duration once the player is prepared.
     */
    private long beginTime;//视频截取开始时间
    private long endTime;//视频截取结束时间
    private long duration;//视频总时长
    private LoadingMoreDialog2 dialog2;
    /**
     * Runs on the main thread and handles three kinds of message: network error, cut result and
     * saved thumbnail. The isExit guard drops any message that arrives after onDestroy, so it
     * never touches released views or starts a new screen.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (isExit) return;
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case VIDEO_CUT_FINISH:
                    showLoadingDialog(false, null);
                    boolean cut = (boolean) msg.obj;
                    if (cut) {
                        if (!TextUtils.isEmpty(outputPath)) {
                            ToastUtil.showLongToast("裁剪完成!");
                            File videoFile = new File(outputPath);
                            if (videoFile.exists()) {
                                // 55 * 1024 * 1024 = 57,671,680 bytes; a cut larger than this
                                // shows the material rule dialog instead of moving on.
                                if (videoFile.length() > 55 * 1024 * 1024) {
                                    GeneralUtils.showSingleDialog(MaterialVideoCropActivity.this, GeneralUtils.getString(R.string.material_select_rule));
                                } else {
                                    // The title and description are read at the moment the cut
                                    // finishes, so any edits made while the worker ran are
                                    // included.
                                    MaterialEntity entity = new MaterialEntity(edt_input_title.getText().toString(), edt_input_desc.getText().toString(), outputPath, languageId);
                                    if (labelsAdapter != null) {
                                        entity.setInfoList(labelsAdapter.getData());
                                    }
                                    MaterialSubtitleRoleEditActivity.start(MaterialVideoCropActivity.this, entity);
                                }
                            } else {
                                ToastUtil.showLongToast("裁剪失败!");
                            }
                        }
                    } else {
                        ToastUtil.showLongToast("裁剪失败!");
                    }
                    break;
                // Each thumbnail the extraction thread saves arrives here and is appended to the
                // strip in arrival order.
                case ExtractFrameWorkThread.MSG_SAVE_SUCCESS:
                    if (msg.obj != null) {
                        if (imageListAdapter != null) {
                            VideoEditInfo info = (VideoEditInfo) msg.obj;
                            imageListAdapter.add(info.path);
                            LogUtil.i("path:" + info.path);
                        }
                    }
                    break;
            }
        }
    };
    private boolean isExit = false;
    /**
     * Passed unchanged into MaterialEntity; no code in this class assigns it.
     */
    private String languageId = "-1";
    /**
     * Set by submit before the worker starts and read back when the VIDEO_CUT_FINISH message
     * arrives.
     */
    private String outputPath;


    /**
     * 启动视频剪切页面
     *
     * @param context
     */
    public static void start(Context context, String videoPath) {
        // A null context is ignored silently. The extra key must match the one onCreate reads.
        if (null == context) {
            return;
        }
        Intent intent = new Intent(context, MaterialVideoCropActivity.class);
        intent.putExtra("videoPath", videoPath);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_video_crop);
        setBackEnable(false);
        videoPath = getIntent().getStringExtra("videoPath");
        // Views and adapters are set up before the path check, so everything is initialised even
        // if the screen finishes straight away.
        initView();
        setListener();
        setImageListAdapter();
        setLabelListAdapter();
        if (TextUtils.isEmpty(videoPath)) {
            ToastUtil.showLongToast("视频资源没找到!");
            finish();
        } else {
            playVideo(videoPath);
        }
    }

    private void initView() {
        sv = (SurfaceView) findViewById(R.id.sv);
        tv_play_time = (TextView) findViewById(R.id.tv_play_time);
        sb = (SeekBar) findViewById(R.id.sb);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        tv_star_time = (TextView) findViewById(R.id.tv_star_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        rcv = findViewById(R.id.rcv);
        rcv_label = findViewById(R.id.rcv_label);
        scv = findViewById(R.id.scv);
        edt_input_title = findViewById(R.id.edt_input_title);
        edt_input_desc = findViewById(R.id.edt_input_desc);
        tv_select_language = findViewById(R.id.tv_select_language);
        ll_select_language = findViewById(R.id.ll_select_language);
        iv_language_edt = findViewById(R.id.iv_language_edt);
        // Keeps the player frame at 0.56 of the screen width in height, close to a 16:9 ratio.
        LayoutUtils.setLayoutHeight((FrameLayout) findViewById(R.id.fl_parent), (int) (ScreenUtils.getScreenWidth() * 0.56f));
        LayoutUtils.setLayoutWidth(ll_select_language, ScreenUtils.getScreenWidth() / 2);
        ImageView iv_return = findViewById(R.id.iv_return);
        iv_return.setImageResource(R.mipmap.icon_close_white_big);
        iv_return.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("制作素材");
        TextView tv_todo = findViewById(R.id.tv_todo);
        tv_todo.setVisibility(View.VISIBLE);
        tv_todo.setOnClickListener(this);
    }

    /**
     * 初始化缩略图列表
     */
    private void setImageListAdapter() {
        imageListAdapter = new ImageListAdapter(this, new ArrayList<>());
        rcv.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rcv.setLayoutManager(manager);
        rcv.setAdapter(imageListAdapter);
    }

    private void setLabelListAdapter() {
        labelsAdapter = new MaterialLabelListAdapter(this, new ArrayList<>());
        labelsAdapter.setCanAdd(true);
        // The adapter can add labels; tapping it opens the label picker popup.
        labelsAdapter.setClickListener(v -> toSelectLabel());
        rcv_label.setHasFixedSize(true);
        FlowLayoutManager manager = new FlowLayoutManager();
        rcv_label.setLayoutManager(manager);
        rcv_label.addItemDecoration(new FlowLayoutItemDecoration(DensityUtil.dip2px(this, 14)));
        rcv_label.setAdapter(labelsAdapter);
    }

    private void setListener() {
        ll_select_language.setOnClickListener(this);
        edt_input_title.setOnClickListener(this);
        edt_input_desc.setOnClickListener(this);
        // With no key listener the two fields cannot be typed into directly; taps go through
        // onClick to the edit dialogs instead.
        edt_input_title.setKeyListener(null);
        edt_input_desc.setKeyListener(null);
        // Tapping the video toggles play and pause. Returning false leaves the event unconsumed.
        sv.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (dub != null && mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        iv_play.setVisibility(View.VISIBLE);
                    } else {
                        mediaPlayer.start();
                        iv_play.setVisibility(View.GONE);
                    }
                }
            }
            return false;
        });

        scv.setOnSelectedArea(new SliderCropView.OnSelectedArea() {
            @Override
            public void onSelect(float startPointRatio, float endPointRatio) {
                if (dub != null) {
                    // The slider reports positions as fractions of its width; multiplying by the
                    // duration in ms gives times. For a 120,000 ms video, ratios 0.25 and 0.5 give
                    // 30,000 and 60,000 ms.
                    long begin = (long) (startPointRatio * duration);
                    long end = (long) (endPointRatio * duration);
                    tv_star_time.setText(DateUtil.secondsformatTime(begin));
                    tv_end_time.setText(DateUtil.secondsformatTime(end));
                    // Moving the left handle seeks to the new start and moves the seek bar to it,
                    // so the preview shows the first frame of the clip.
                    if (begin != beginTime) {
                        beginTime = begin;
                        tv_play_time.setText(String.format("%s/%s", DateUtil.secondsformatTime(beginTime), DateUtil.secondsformatTime(duration)));
                        if (dub != null && mediaPlayer != null) {
                            dub.seekTo(beginTime);
                            sb.setProgress((int) beginTime);
                        }
                    }
                    // Moving the right handle seeks to the new end so the user sees the last
                    // frame, and it marks isScrollRight.
                    if (end != endTime) {
                        endTime = end;
                        if (dub != null && mediaPlayer != null) {
                            dub.seekTo(endTime);
                            isScrollRight = true;
                        }
                    }
                }
            }

            @Override
            public void onSelectState(boolean isSelect) {
                if (dub != null && mediaPlayer != null) {
                    // Playback pauses while a handle is being dragged, so the timer does not keep
                    // snapping the position back mid-drag.
                    if (isSelect && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        iv_play.setVisibility(View.VISIBLE);
                    }
                    //滑动结束
                    if (!isSelect) {
                        // After dragging the right handle the player sits at the end frame, so it
                        // rewinds to beginTime and stays paused; otherwise playback resumes.
                        if (isScrollRight) {
                            dub.seekTo(beginTime);
                            isScrollRight = false;
                        } else {
                            mediaPlayer.start();
                            iv_play.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Pauses only if a player exists and is playing, but always shows the play icon so the UI
     * reads as paused.
     */
    private void pause() {
        if (dub != null) {
            if (dub.getMediaPlayer() != null && dub.isPlay()) {
                dub.pause();
            }
        }
        iv_play.setVisibility(View.VISIBLE);
    }

    /**
     * 开始播放视频
     *
     * @param path 视频的绝对路径名
     */
    private void playVideo(String path) {
        // The prepare callback seeks slightly into the video and only then sets up the times,
        // because duration and position are valid only after preparation. The timer starts at
        // once, but its ticks do nothing until the player reports playing.
        dub = new AndroidMediaPlayerUtil();
        dub.create(path, sv);
        dub.setOnMediaPrepareFinishListener(() -> {
            dub.seekTo(10);
            initTimeView();
        });
        mediaPlayer = dub.getMediaPlayer();
        seekBarScroll();
    }

    /**
     * 初始化时间进度
     */
    private void initTimeView() {
        // The seek bar max and all slider math use this duration in milliseconds.
        duration = mediaPlayer.getDuration();
        endTime = duration;
        long currentPosition = mediaPlayer.getCurrentPosition();
        sb.setMax((int) duration);
        sb.setProgress((int) currentPosition);
        tv_play_time.setText(String.format("%s/%s", DateUtil.secondsformatTime(currentPosition),
                DateUtil.secondsformatTime(duration)));
        tv_end_time.setText(DateUtil.secondsformatTime(duration));
        // This is the share of the slider width that 20 s (videos over 20 minutes) or 15 s
        // represents. A 600,000 ms video gives 15,000 / 600,000 = 0.025; a 1,800,000 ms video
        // gives 20,000 / 1,800,000 ≈ 0.011.
        float unableWidthScale = duration > 20 * 60 * 1000 ? (20 * 1000 * 1.0f / duration) : (15 * 1000 * 1.0f / duration);
        scv.setUnableWidthScale(unableWidthScale);
        getVideoFrame(duration);
    }

    /**
     * 滚动进度
     */
    private void seekBarScroll() {
        // One Timer is reused. A new task is scheduled on it at a 50 ms period with no initial
        // delay.
        if (timer == null) {
            timer = new Timer();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The task cancels its own Timer once the screen is exiting, in case it is still
                // running after onDestroy. The tick holds the same lock as stop(), so the player
                // is not released while it is in use here.
                synchronized (MaterialVideoCropActivity.this) {
                    if (isExit) {
                        timer.cancel();
                    } else {
                        // Read once: onDestroy may null the field while this tick runs.
                        AndroidMediaPlayerUtil util = dub;
                        if (util != null && util.isPlay()) {
                            // Any position past the end, or more than 2 s before the start, loops
                            // back to beginTime. With begin 30,000 and end 45,000, positions
                            // 45,050 and 27,500 both seek back, while 28,500 does not.
                            long currentPosition = mediaPlayer.getCurrentPosition();
                            //当前进度大于选择的结束时间，重新设为开始时间处播放
                            if (currentPosition > endTime || currentPosition < (beginTime - 2000)) {
                                util.seekTo(beginTime);
                            }
                            // The tick runs on the Timer thread, so view updates are posted to the
                            // main-thread Handler.
                            handler.post(() -> updateTimeView(currentPosition));
                        }
                    }
                }
            }
        };
        timer.schedule(timerTask, 0, 50);
    }

    /**
     * 刷新播放进度
     *
     * @param currentPosition 播放进度
     */
    private void updateTimeView(long currentPosition) {
        // Skips redrawing when the progress has not moved, which happens at every tick while
        // paused.
        if (sb.getProgress() != currentPosition) {
            sb.setProgress((int) currentPosition);
            tv_play_time.setText(String.format("%s/%s", DateUtil.secondsformatTime(currentPosition), DateUtil.secondsformatTime(duration)));
        }
    }

    /**
     * Holds the same activity lock as the timer tick. The wrapper is nulled only when it still has
     * a player.
     */
    private synchronized void stop() {
        if (dub != null) {
            if (dub.getMediaPlayer() != null) {
                dub.stop();
                dub = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that may still be showing from a cut in progress before the activity
        // goes away.
        showLoadingDialog(false, null);
        // Set before the timer is cancelled and the player is released, so a tick or Handler
        // message that comes later sees the exit flag and does nothing.
        isExit = true;
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        stop();
        // Removes the extracted thumbnails; the cut video in the separate video folder is not
        // deleted here.
        FileUtil.deleteDirs(targetDirPath);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses whenever the screen leaves the foreground; it does not resume on return
        // until the user taps.
        pause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                backListener();
                break;
            case R.id.tv_todo:
                submit();
                break;
            case R.id.edt_input_title:
                showElementNameEdtDialog(edt_input_title.getText().toString());
                break;

            case R.id.edt_input_desc:
                showElementDescEdtDialog(edt_input_desc.getText().toString());
                break;
        }
    }

    /**
     * Checks run in order: the range, then the title, then the description. An empty field shows a
     * toast and opens its edit dialog empty, and the cut does not start.
     */
    @SuppressLint("NewApi")
    private void submit() {
        pause();
        if (endTime < beginTime) {
            ToastUtil.showLongToast("结束时间不能小于开始时间,请重新选择!");
            return;
        }
        if (TextUtils.isEmpty(edt_input_title.getText().toString().trim())) {
            ToastUtil.showLongToast("输入素材标题!");
            showElementNameEdtDialog("");
            return;
        }
        if (TextUtils.isEmpty(edt_input_desc.getText().toString().trim())) {
            ToastUtil.showLongToast("输填写素材描述!");
            showElementDescEdtDialog("");
            return;
        }
        String dir = GlobalUtil.TEMP_PATH + "video/";
        // The output name is fixed, so each submit replaces the previous cut file.
        outputPath = dir + "video_cut" + ".mp4";
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File outputFile = new File(outputPath);
        if (dirFile.exists()) {
            outputFile.delete();
        }
        try {
            outputFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The cut runs off the main thread. Every outcome, an IOException included, posts exactly
        // one VIDEO_CUT_FINISH message, so the loading dialog always gets dismissed.
        showLoadingDialog(true, "正在处理，请稍等...");
        ThreadManager.normalPool.execute(() -> {
            try {
                // The start and end times in ms are narrowed to int, which covers clips up to
                // about 24.8 days.
                boolean cut = MediaCodecUtils.genVideoUsingMuxer(videoPath, outputPath
                        , (int) beginTime, (int) endTime, true, true);
                LogUtil.i("clip:" + cut);
                handler.sendMessage(handler.obtainMessage(VIDEO_CUT_FINISH, cut));
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(VIDEO_CUT_FINISH, false));
            }
        });
    }

    /**
     * 获取视频缩略图
     *
     * @param duration 总时长
     */
    private void getVideoFrame(long duration) {
        File dir = new File(targetDirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        //获取分辨率比例，
        int scaleWidth = 320;
        int scaleHeight = 600;
        int interval = 5;
        ExtractFrameWorkThread frameWorkThread = new ExtractFrameWorkThread(scaleWidth, scaleHeight, handler,
                videoPath, targetDirPath, 0, duration, interval);
        frameWorkThread.start();
        // The crop slider accepts drags only once 500 ms have passed after extraction starts.
        handler.postDelayed(() -> scv.setCanScroll(true), 500);
    }

    /**
     * 选择标签
     */
    private void toSelectLabel() {
        pause();
        try {
            // The popup edits a deep copy, so the adapter's labels change only when its listener
            // hands back the new list. A serialization failure during the copy just skips opening
            // the popup.
            List selcectLabels = GeneralUtils.deepCopy(labelsAdapter.getData());
            MaterialLabelSelectPopupWind wind = new MaterialLabelSelectPopupWind(this, "添加素材标签", selcectLabels);
            wind.setListener(infoListBeans -> labelsAdapter.setmData(infoListBeans));
            wind.show(rcv_label);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is created lazily on the first show. A hide call before any show does nothing,
     * and a title that is null or empty keeps the previous title.
     */
    private void showLoadingDialog(boolean show, String title) {
        // Nothing is shown once the activity is finishing; a showing dialog can still be dismissed.
        if (show && isFinishing()) return;
        // Example: showLoadingDialog(false, null) with dialog2 still null skips the block
        // entirely, which is why onDestroy can always call it.
        if (show || dialog2 != null) {
            if (dialog2 == null) {
                dialog2 = new LoadingMoreDialog2(this, R.style.dialog);
                dialog2.setTitle("  处理中~  ");
            }
            if (show) {
                if (!TextUtils.isEmpty(title)) {
                    dialog2.setTitle(title);
                }
                if (!dialog2.isShowing()) {
                    dialog2.show();
                }
            } else {
                dialog2.dismiss();
            }
        }
    }

    private void showElementNameEdtDialog(String text) {
        CommentShowDialog.Builder replyDialog = new CommentShowDialog.Builder(this);
        replyDialog.setCanEmpty(true);
        replyDialog.setBtnText("完成");
        replyDialog.setReplay("编辑", "素材名称");
        replyDialog.setReplyHintText("请填写素材标题（必填*）");
        // The dialog's confirm text replaces the read-only title field. The limit of 50 set below
        // is applied after Create and before the initial text is set.
        replyDialog.setOnClickListener((d, t) -> {
            d.dismiss();
            edt_input_title.setText(t);
        });
        Dialog commentDialog = replyDialog.Create();
        replyDialog.setFilters(50);
        replyDialog.setText(text);
        // The dialog is shown only if Create produced a window. The keyboard opens 200 ms later,
        // after the dialog is on screen.
        if (commentDialog.getWindow() == null) return;
        commentDialog.show();
        handler.postDelayed(() -> replyDialog.openInputMethod(), 200);
    }

    private void showElementDescEdtDialog(String text) {
        CommentShowDialog.Builder replyDialog = new CommentShowDialog.Builder(this);
        replyDialog.setCanEmpty(true);
        replyDialog.setBtnText("完成");
        replyDialog.setReplay("编辑", "素材简介");
        replyDialog.setReplyHintText("该片段摘自哪部电影、剧集、来源途径、版权参考。（必填*）");
        // Same flow as the title dialog, but for the description with a limit of 300.
        replyDialog.setOnClickListener((d, t) -> {
            d.dismiss();
            edt_input_desc.setText(t);
        });
        Dialog commentDialog = replyDialog.Create();
        replyDialog.setFilters(300);
        replyDialog.setText(text);
        if (commentDialog.getWindow() == null) return;
        commentDialog.show();
        handler.postDelayed(() -> replyDialog.openInputMethod(), 200);
    }

    /**
     * 退出制作
     */
    private void backListener() {
        // Exit always goes through this confirmation; the callback dismisses the dialog and
        // finishes the activity.
        GeneralUtils.showToastDialog(this, "", "退出制作会清除已编辑的内容", "清除并退出", "继续制作", true, (d, which) -> {
            d.dismiss();
            finish();
        });
    }

    /**
     * Delivered on the main thread through EventBus; only type 1 closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(ActivityFinishEvent event) {
        if (event != null) {
            int type = event.getType();
            if (type == 1) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The system back button goes through the same exit confirmation as the close icon,
        // instead of finishing directly.
        backListener();
    }
}

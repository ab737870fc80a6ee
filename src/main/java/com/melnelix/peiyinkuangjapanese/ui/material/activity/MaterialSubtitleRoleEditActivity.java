/*
 * Lets the user mark time ranges in a video, give each range a role and a line of text, and then
 * upload the video with a cover and the lines grouped by role. onCreate reads a MaterialEntity and
 * plays its video through AndroidMediaPlayerUtil. Once the player is prepared, the duration is
 * known, thumbnails are extracted on a worker thread, and the CustomScrollView timeline drives the
 * thumbnail strip, the time label, the two time pickers and the line list. A 100 ms timer polls
 * playback and keeps it inside the beginTime..endTime window. The edtType field switches the
 * screen between list (0), add (1) and modify (2) modes. Upload runs cover pick, confirm,
 * upload-type check, file upload, and then a JSON post whose reply returns through the shared
 * handler.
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
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseBlackStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.event.ActivityFinishEvent;
import com.melnelix.peiyinkuangjapanese.base.event.TimbreSelectFinishEvent;
import com.melnelix.peiyinkuangjapanese.base.event.TimbreUpdateEvent;
import com.melnelix.peiyinkuangjapanese.base.listener.BindEventBus;
import com.melnelix.peiyinkuangjapanese.base.listener.UploadCallback;
import com.telriro.commonlib.base.bean.UploadFileInfo;
import com.melnelix.peiyinkuangjapanese.base.model.VideoEditInfo;
import com.melnelix.peiyinkuangjapanese.ui.material.adapter.ImageListAdapter2;
import com.melnelix.peiyinkuangjapanese.ui.material.model.MaterialEntity;
import com.melnelix.peiyinkuangjapanese.ui.material.model.MaterialLabelInfo;
import com.melnelix.peiyinkuangjapanese.ui.material.model.MaterialRoleInfo;
import com.melnelix.peiyinkuangjapanese.ui.material.model.MaterialSubtitleInfo;
import com.melnelix.peiyinkuangjapanese.utils.AndroidMediaPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.EventBusUtils;
import com.melnelix.peiyinkuangjapanese.utils.ExtractFrameWorkThread;
import com.melnelix.peiyinkuangjapanese.utils.FileUploadManager;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.MyLocationManager;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.OkHttpUtils;
import com.melnelix.peiyinkuangjapanese.view.customView.CustomScrollView;
import com.melnelix.peiyinkuangjapanese.view.customView.CustomTagNewView;
import com.melnelix.peiyinkuangjapanese.view.customView.PickerView;
import com.melnelix.peiyinkuangjapanese.view.dialog.BaseUpLoadProgressDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.CommentShowDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.dialog.MaterialRoleEdtDialog;
import com.melnelix.peiyinkuangjapanese.view.popupWind.MaterialCoverSelectPopupWind;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.store.JsonStore;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 素材上传--编辑台词和角色
 */
@BindEventBus
public class MaterialSubtitleRoleEditActivity extends BaseBlackStatusActivity implements View.OnClickListener {
    /**
     * Message code for the element-creation reply; HttpUtil is given it and the handler routes
     * that message to setData.
     */
    private static final int ELEMENT_CREATE = 1;
    private ImageView iv_return, iv_play;
    private TextView tv_todo, tv_group_name, tv_current_time, tv_left_ok, tv_right_ok, tv_title,
            tv_duration, tv_add_role, tv_add_subtitle_role;
    private RelativeLayout rl_layout_head;
    private SurfaceView sv;
    private FrameLayout fl_parent;
    private PickerView dpv_select_role, dpv_begin_time, dpv_end_time;
    private RecyclerView rcv, rcv_subtitle_list;
    private CustomScrollView csv;
    private NestedScrollView scroll_content;
    private ImageView iv_cut_left, iv_cut_right;
    private View fl_edt_role, fl_subtitle_list, v_edt, ll_delete_subtitle;
    private EditText edt_role_subtitle;
    private LinearLayout ll_subtitle_role, ll_edt_subtitle_role;
    /**
     * Thumbnails extracted from the video are written here, and onDestroy deletes the whole
     * directory.
     */
    private static final String targetDirPath = GlobalUtil.TEMP_PATH + "img/edit/";
    private AndroidMediaPlayerUtil dub;
    /**
     * Video length in ms, set from the player in initTimeView and used as the divisor for every
     * fraction-to-time conversion; it stays 0 until the player is prepared.
     */
    private long duration, currIndex;
    private ImageListAdapter2 imageListAdapter;
    /**
     * Millisecond values converted from the fractions in onBoundary; initTimeNodeView builds its
     * 100 ms time nodes between them.
     */
    private long leftBoundary, rightBoundary;
    /**
     * Playback window in ms that the polling task enforces; list mode resets it to 0..duration and
     * setCurrentPlayPosition narrows it to the selected range.
     */
    private long beginTime, endTime;
    private LinearLayoutManager subLayoutManager, layoutManager;
    private MaterialSubtitleRcvAdapter subtitleRcvAdapter;
    private MyLocationManager locationManager;
    /**
     * isExit makes a running timer task cancel its timer; isCanScrollRcv is false while playing
     * and blocks list scrolling and clicks; isSeekTo is set while a seek to the window start is
     * pending; isFirst limits onWindowFocusChanged to one run.
     */
    private boolean isExit = false, isCanScrollRcv = true, isSeekTo, isFirst = true;
    /**
     * Counter for ids of newly added lines; finishOneSubtitleEdt increments it before use, so the
     * first id handed out is 1.
     */
    private int tempId;

    private CustomTagNewView scrollTagView;
    private CustomTagNewView selectTagView;

    private List<MaterialRoleInfo> roleList;
    /**
     * Given to the line adapter at construction; getCurrPlayIndex and setViewType read it
     * directly.
     */
    private List<MaterialSubtitleInfo> subTitleList = new ArrayList<>();

    private MediaPlayer mediaPlayer;
    /**
     * Millisecond values spaced 100 ms apart, from the rounded left boundary to the rounded right
     * boundary; index i in either time picker stands for timeNotes.get(i).
     */
    private List<Long> timeNotes;
    /**
     * SharedPreferences keys whose stored false marks the scroll and select tips as already shown.
     */
    private static final String SCROLL_TIME = "scrollTime";
    private static final String SELECT_TIME = "selectTime";
    private boolean isFirstToScroll, isFirstToSelect;
    private FileUploadManager manager;
    /**
     * Index of the line the list currently shows at the top; comparing against it keeps list
     * scrolls from seeking the video more than once.
     */
    private int currPosition;
    /**
     * Last timeline position reported by the timeline view, as a fraction of the video length from
     * 0 to 1.
     */
    private float mScale;
    private BaseUpLoadProgressDialog uploadDialog;
    private LoadingMoreDialog2 dialog2;
    private String coverPath;
    private MaterialCoverSelectPopupWind selectPopupWind;
    private MaterialRoleEdtDialog.Builder builder;
    private MaterialEntity materialEntity;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Current mode set by setViewType: 0 list, 1 add, 2 modify; the tv_todo click handler branches
     * on it.
     */
    private int edtType;
    /**
     * Empty footer in the line list; onWindowFocusChanged later sizes it to the list's height.
     */
    private View bottomView;
    private String videoPath;
    /**
     * Created on the main thread, so every branch here runs on the UI thread. Code 0 reports a
     * network error and hides the upload dialog, ELEMENT_CREATE passes the reply text to setData,
     * and each extracted frame's path is appended to the thumbnail strip.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    showLoadProgressDialog(false);
                    break;
                case ELEMENT_CREATE:
                    setData(msg.obj.toString());
                    break;
                case ExtractFrameWorkThread.MSG_SAVE_SUCCESS:
                    if (msg.obj != null && imageListAdapter != null) {
                        VideoEditInfo info = (VideoEditInfo) msg.obj;
                        // Frames arrive one message at a time, so thumbnails appear in the order
                        // the worker saves them.
                        imageListAdapter.add(info.path);
                        LogUtil.i("path:"+info.path);
                    }
                    break;
            }
        }
    };

    /**
     * Horizontal thumbnail strip that starts empty and fills as frame messages arrive; the
     * timeline callbacks scroll it by pixel offsets.
     */
    private void setImageListAdapter() {
        imageListAdapter = new ImageListAdapter2(this, new ArrayList<>());
        rcv.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rcv.setLayoutManager(layoutManager);
        rcv.setAdapter(imageListAdapter);
    }

    /**
     * Line list with a footer spacer. Clicks and scrolling both stop while the video plays,
     * because isCanScrollRcv is false then. subLayoutManager is assigned inline so the scroll
     * listener and scrollSubRcvToTargetPosition can use it later.
     */
    private void setSubtitleListAdapter() {
        bottomView = new View(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(50, 100);
        bottomView.setLayoutParams(params);
        subtitleRcvAdapter = new MaterialSubtitleRcvAdapter(this, subTitleList);
        subtitleRcvAdapter.setClickListener(position -> {
            // Opening a line for editing is ignored during playback.
            if (isCanScrollRcv) {
                modifySubtitle(position);
            }
        });
        subtitleRcvAdapter.setFoot(bottomView);
        rcv_subtitle_list.setHasFixedSize(true);
        rcv_subtitle_list.setLayoutManager(subLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                // Turns off user scrolling while playing, without changing the manager's own
                // scroll rules.
                return isCanScrollRcv && super.canScrollVertically();
            }
        });
        rcv_subtitle_list.setAdapter(subtitleRcvAdapter);
    }


    /**
     * Views must exist before setListener, and both adapters before playVideo, because the
     * player's prepare callback and the timeline callbacks touch rcv and the list. A missing
     * entity finishes before any view is set up; an empty video path finishes after setup, so no
     * player or timer is ever created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_subtitle_role_edit);
        setBackEnable(false);
        materialEntity = getIntent().getParcelableExtra("materialEntity");
        if (materialEntity == null){
            ToastUtil.showLongToast("视频数据加载失败!");
            finish();
            return;
        }
        videoPath = materialEntity.getVideoPath();
        initView();
        setListener();
        setImageListAdapter();
        setSubtitleListAdapter();
        if (TextUtils.isEmpty(videoPath)){
            ToastUtil.showLongToast("视频资源没找到!");
            finish();
        }else {
            playVideo(videoPath);
        }
    }

    /**
     * Switches the visible panels for a mode. Mode 0 also restores the full-video playback window
     * and both cut controls, and shows the line list only when it has entries. Modes 1 and 2
     * scroll the editor content back to the top; only mode 1 clears the text, and only mode 2
     * shows the delete button, which mode 0 hides again.
     */
    private void setViewType(int type) {
        edtType = type;
        switch (type) {
            case 0://列表模式
                tv_title.setText("逐句添加角色/台词");
                tv_todo.setText("上传素材");
                ll_subtitle_role.setVisibility(View.VISIBLE);
                ll_edt_subtitle_role.setVisibility(View.GONE);
                beginTime = 0;
                endTime = duration;
                //恢复总体态
                setLeftCutViewState(false);
                setRightCutViewState(false);
                if (subTitleList != null && !subTitleList.isEmpty()) {
                    fl_subtitle_list.setVisibility(View.VISIBLE);
                } else {
                    fl_subtitle_list.setVisibility(View.GONE);
                }
                ll_delete_subtitle.setVisibility(View.GONE);
                break;
            case 1://新增模式
                tv_title.setText("添加台词");
                tv_todo.setText("完成");
                ll_subtitle_role.setVisibility(View.GONE);
                ll_edt_subtitle_role.setVisibility(View.VISIBLE);
                edt_role_subtitle.setText("");
                scroll_content.scrollTo(0, 0);
                break;
            case 2: //修改模式
                tv_title.setText("编辑台词");
                tv_todo.setText("完成");
                ll_subtitle_role.setVisibility(View.GONE);
                ll_edt_subtitle_role.setVisibility(View.VISIBLE);
                ll_delete_subtitle.setVisibility(View.VISIBLE);
                scroll_content.scrollTo(0, 0);
                break;
            default:
                break;
        }
    }

    private int getCurrPlayIndex(long current) {
        int size = subTitleList.size();
        if (size == 0) return -1;
        if (size == 1) return 0;
        int middle = size / 2;
        if (subTitleList.get(middle).getBeginTime() <= current && current <= subTitleList.get(middle).getEndTime()) {
            return middle;
        } else {
            if (current < subTitleList.get(middle).getBeginTime()) {
                for (int i = 0; i <= middle; i++) {
                    long beginTime = subTitleList.get(i).getBeginTime();
                    long endTime = subTitleList.get(i).getEndTime();
                    if (current < beginTime || beginTime <= current && current <= endTime) {
                        return i;
                    }
                }
            } else {
                for (int i = middle; i < size; i++) {
                    long beginTime = subTitleList.get(i).getBeginTime();
                    long endTime = subTitleList.get(i).getEndTime();
                    if (current < beginTime || beginTime <= current && current <= endTime) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * The player is created on the surface, and mediaPlayer is captured immediately. The polling
     * timer starts at once but does nothing until playback runs. The prepare callback is the first
     * point where the duration is readable, so the timeline setup starts there.
     */
    private void playVideo(String videoPath) {
        dub = new AndroidMediaPlayerUtil();
        dub.create(videoPath, sv);
        dub.setOnMediaPrepareFinishListener(() -> {
            initTimeView();
            dub.seekTo(10);
        });
        mediaPlayer = dub.getMediaPlayer();
        seekBarScroll();
    }

    /**
     * Wires clicks, surface taps, list scrolling and the timeline callbacks that keep the
     * thumbnail strip, time label, pickers, player and line list in step.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setListener() {
        tv_add_subtitle_role.setOnClickListener(this);
        iv_return.setOnClickListener(this);
        tv_group_name.setOnClickListener(this);
        tv_todo.setOnClickListener(this);
        tv_left_ok.setOnClickListener(this);
        tv_right_ok.setOnClickListener(this);
        v_edt.setOnClickListener(this);
        ll_delete_subtitle.setOnClickListener(this);
        tv_add_role.setOnClickListener(this);
        findViewById(R.id.iv_role_edt).setOnClickListener(this);
        //视频播放
        sv.setOnTouchListener((v, event) -> {
            // Only the press toggles playback, and returning false leaves the touch event
            // unconsumed.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (dub != null && mediaPlayer != null) {
                    playOrPause(!mediaPlayer.isPlaying());
                }
            }
            return false;
        });

        // When not playing, scrolling the list by hand makes its first visible line current, moves
        // the timeline to that line's start and seeks there. Code that sets currPosition before
        // scrolling the list makes this listener return early.
        rcv_subtitle_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isCanScrollRcv) {
                    int firstVisibleItemPosition = subLayoutManager.findFirstVisibleItemPosition();
                    if (currPosition == firstVisibleItemPosition) return;
                    currPosition = firstVisibleItemPosition;
                    long beginTime = subtitleRcvAdapter.getDataForPosition(currPosition).getBeginTime();
                    csv.automaticScroll(beginTime * 1.0f / duration);
                    if (dub != null) {
                        dub.seekTo(beginTime);
                    }
                }
            }
        });

        // onAutoScroll is programmatic movement, such as during playback, and only updates the
        // label. onScroll is a user drag, which pauses, seeks and syncs the list. onBoundary and
        // onSelectTimeNote feed the time pickers.
        csv.setScrollListener(new CustomScrollView.OnScrollListener() {
            @Override
            public void onAutoScroll(int dx, int measuredWidth, float scale) {
                if (layoutManager != null) {
                    rcv.scrollBy(dx - measuredWidth, 0);
                    mScale = scale;
                    // Example: duration 60000 and scale 0.25 gives 15000 ms on the label.
                    float current = duration * mScale;
                    tv_current_time.setText(DateUtil.secondsformatTime2((long) current));
                }
            }

            @Override
            public void onScroll(int dx, int measuredWidth, float scale) {
                if (layoutManager != null) {
                    rcv.scrollBy(dx - measuredWidth, 0);
                    mScale = scale;
                    setCurrPosition();
                    scrollSubRcvToTargetPosition();
                }
            }

            @Override
            public void onBoundary(float current, float left, float right) {
                // All three values arrive as fractions of the timeline; multiplying by duration
                // turns them into ms before the nodes are rebuilt.
                currIndex = (long) (current * duration);
                leftBoundary = (long) (left * duration);
                rightBoundary = (long) (right * duration);
                initTimeNodeView();
            }

            @Override
            public void onCanCut(boolean left, boolean right) {
                setLeftCutViewState(left);
                setRightCutViewState(right);
            }

            @Override
            public void onSelectTimeNote(float left, float right) {
                setCsvCurrIndex(left, right);
            }
        });
    }


    /**
     * A true argument starts playback from the selected range, locks the timeline, disables adding
     * and blocks the list; false undoes all four and shows the play icon. Asking for the state the
     * player is already in returns early, so a running video is not re-seeked.
     */
    private void playOrPause(boolean is) {
        if (dub == null || mediaPlayer == null) return;
        if (is) {
            iv_play.setVisibility(View.GONE);
            if (!mediaPlayer.isPlaying()) {
                setCurrentPlayPosition();
                mediaPlayer.start();
                csv.setCanTouch(false);
                tv_add_subtitle_role.setEnabled(false);
                isCanScrollRcv = false;
            } else {
                return;
            }
        } else {
            iv_play.setVisibility(View.VISIBLE);
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                csv.setCanTouch(true);
                tv_add_subtitle_role.setEnabled(true);
                isCanScrollRcv = true;
            } else {
                return;
            }
        }
    }

    /**
     * Only in draw mode, when a range is being chosen, does this move the window. Otherwise
     * beginTime and endTime keep their previous values. Example with duration 60000 and timeline
     * scales 0.1 and 0.2: the window is 6000..12000, and if the begin picker selects a node of
     * 6500 the start becomes 6500.
     */
    private void setCurrentPlayPosition() {
        if (layoutManager == null || !csv.isDraw()) return;
        long left = (long) (csv.getLeftScale() * duration);
        long right = (long) (csv.getRightScale() * duration);
        int index = dpv_begin_time.getSelectedIndex();
        // The begin picker's 100 ms node overrides the raw timeline fraction, so playback starts
        // exactly at the chosen node.
        if (timeNotes != null && index != -1 && index < timeNotes.size()) {
            left = timeNotes.get(index);
        }
        if (dub != null) {
            // The flag makes updateTimeView ignore stale positions until the player reports a time
            // inside the new window.
            isSeekTo = true;
            dub.seekTo(left);
        }
        LogUtil.i("left:" + left);
        beginTime = left;
        endTime = right;
    }

    /**
     * Pauses only through the util and shows the play icon; the timeline lock, add button and list
     * gate are left as they are. onPause calls it when the activity leaves the foreground.
     */
    private void pause() {
        if (dub != null && dub.getMediaPlayer() != null && dub.isPlay()) {
            dub.pause();
        }
        iv_play.setVisibility(View.VISIBLE);
    }

    /**
     * Clearing dub makes the polling task and touch handlers treat the player as gone.
     */
    private void stop() {
        if (dub != null && dub.getMediaPlayer() != null) {
            dub.stop();
            dub = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause();
    }

    /**
     * Polls every 100 ms on the Timer's own background thread. Only the player position is read
     * there; every view change is posted to the main-thread handler. A position past the window is
     * clamped before display: with window 6000..12000 and position 12050, playback pauses and the
     * timeline shows 12000.
     */
    private void seekBarScroll() {
        if (timer == null) {
            timer = new Timer();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Set in onDestroy; cancelling from inside the task also stops the timer if it is
                // still running.
                if (isExit) {
                    timer.cancel();
                    return;
                }
                // Nothing runs while paused, so the timeline stays free for user drags.
                if (dub == null || !dub.isPlay()) return;
                long position = mediaPlayer.getCurrentPosition();
                // Unless a seek is pending, stops playback once the position reaches endTime or
                // falls more than 2000 ms below beginTime. A position only slightly before
                // beginTime keeps playing.
                if (!isSeekTo && (position >= endTime || position < beginTime - 2000)) {
                    mediaPlayer.pause();
                    handler.post(() -> {
                        long current = position;
                        if (current > endTime) {
                            current = endTime;
                        } else if (current < beginTime) {
                            current = beginTime;
                        }
                        updateTimeView(current);
                        csv.setCanTouch(true);
                        iv_play.setVisibility(View.VISIBLE);
                        tv_add_subtitle_role.setEnabled(true);
                        isCanScrollRcv = true;
                    });
                } else {
                    handler.post(() -> updateTimeView(position));
                }
            }
        };
        // Starts immediately and repeats every 100 ms, which matches the 100 ms spacing of the
        // time nodes.
        timer.schedule(timerTask, 0, 100);
    }

    /**
     * A true argument swaps the left cut icon for its confirm button and offers the one-time
     * selection tip; false restores the icon.
     */
    private void setLeftCutViewState(boolean show) {
        if (show) {
            iv_cut_left.setVisibility(View.GONE);
            tv_left_ok.setVisibility(View.VISIBLE);
            showSelectTimeTagView(true);
        } else {
            iv_cut_left.setVisibility(View.VISIBLE);
            tv_left_ok.setVisibility(View.GONE);
        }
    }

    /**
     * Right-side counterpart of setLeftCutViewState, with the same one-time tip.
     */
    private void setRightCutViewState(boolean show) {
        if (show) {
            iv_cut_right.setVisibility(View.GONE);
            tv_right_ok.setVisibility(View.VISIBLE);
            showSelectTimeTagView(true);
        } else {
            iv_cut_right.setVisibility(View.VISIBLE);
            tv_right_ok.setVisibility(View.GONE);
        }
    }

    /**
     * In draw mode the list stays still while a range is chosen. Otherwise it maps the timeline
     * time to a line and jumps there. currPosition is updated before the jump, so the resulting
     * onScrolled does not seek the video again.
     */
    private void scrollSubRcvToTargetPosition() {
        if (csv.isDraw()) return;
        float current = duration * mScale;
        int index = getCurrPlayIndex((long) current);
        if (index != -1 && index != currPosition) {
            currPosition = index;
            subLayoutManager.scrollToPositionWithOffset(currPosition, 0);
        }
    }

    /**
     * Follows a user drag: pauses playback, updates the label and seeks the player to duration
     * times mScale.
     */
    private void setCurrPosition() {
        playOrPause(false);
        float current = duration * mScale;
        tv_current_time.setText(DateUtil.secondsformatTime2((long) current));
        if (dub != null) {
            dub.seekTo((long) current);
        }
    }

    /**
     * After a boundary drag, moves the matching picker so it shows the dragged time rounded to 100
     * ms; -1 means that side did not move. Because nodes are exactly 100 ms apart, the picker can
     * step by the difference. Example: duration 60000 and left 0.1234 give 7404 ms, which rounds
     * to 7400; with the picker on 7000 the offset is 4 steps.
     */
    private void setCsvCurrIndex(float left, float right) {
        if (timeNotes == null) return;
        if (left != -1) {
            int index = dpv_begin_time.getSelectedIndex();
            long nodeTime = timeNotes.get(index);
            long leftIndex = Math.round(left * duration / 100) * 100;
            if (leftIndex != nodeTime) {
                int offset = (int) ((leftIndex - nodeTime) / 100);
                dpv_begin_time.setSelected(index + offset);
                //重置拖动区域
                setLeftCutViewState(false);
                setRightCutViewState(false);
            }
        }
        if (right != -1) {
            int index = dpv_end_time.getSelectedIndex();
            long nodeTime = timeNotes.get(index);
            long rightIndex = Math.round(right * duration / 100) * 100;
            if (rightIndex != nodeTime) {
                int offset = (int) ((rightIndex - nodeTime) / 100);
                dpv_end_time.setSelected(index + offset);
                //重置拖动区域
                setLeftCutViewState(false);
                setRightCutViewState(false);
            }
        }
    }

    /**
     * Receives the player position in ms from the polling task, always on the main thread, and
     * converts it into a timeline fraction.
     */
    private void updateTimeView(long current) {
        // While isSeekTo is set, positions outside [beginTime, endTime) are ignored. The first
        // position inside clears the flag and moves the timeline. The subtitle list is not synced
        // in this branch.
        if (isSeekTo) {
            if (current >= beginTime && current < endTime) {
                isSeekTo = false;
                csv.automaticScroll(current * 1.0f / duration);
            }
        } else {
            csv.automaticScroll(current * 1.0f / duration);
            scrollSubRcvToTargetPosition();
        }
    }

    /**
     * Runs once the player is prepared. Setting endTime to the duration opens the playback window
     * to the whole video.
     */
    private void initTimeView() {
        endTime = duration = mediaPlayer.getDuration();
        //左上角当前时间
        tv_current_time.setText(DateUtil.secondsformatTime2(0));
        //右上角总时长
        tv_duration.setText(DateUtil.secondsformatTime2(duration));
        //生成缩略图
        getVideoFrame(duration);
    }

    //生成缩略图帧数
    private void getVideoFrame(long duration) {
        // The thumbnail directory is created on demand, because the extraction thread writes its
        // files there.
        File dirs = new File(targetDirPath);
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
        // One frame per full 3000 ms plus one for any remainder; a 10000 ms video gives 3 frames
        // plus 1 for the remaining 1000 ms, so 4.
        int frameCount = (int) (duration / 3000);
        int frameAmount = duration % 3000 > 0 ? frameCount + 1 : frameCount;
        // The worker posts MSG_SAVE_SUCCESS to the handler for each saved frame, covering the
        // range 0..duration.
        ExtractFrameWorkThread mExtractFrameWorkThread = new ExtractFrameWorkThread(320, 600, handler, videoPath, targetDirPath, 0, duration, frameAmount);
        mExtractFrameWorkThread.start();
        // After 1.5 s the timeline is widened to 89 pixels per frame plus the visible width
        // (screen width less 46 dp), and only then is it made touchable. Example: 4 frames on a
        // 1000 px visible width gives 1356 px.
        handler.postDelayed(() -> {
            rcv.scrollBy(0, 0);
            int w = ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this, 46);
            int amount = 89 * frameAmount + w;
            ViewGroup.LayoutParams layoutParams = csv.getLayoutParams();
            layoutParams.width = amount;
            csv.setLayoutParams(layoutParams);
            csv.setCanTouch(true);
        }, 1500);
    }

    /**
     * Rebuilds timeNotes and both picker lists for the range between the boundaries, rounded to
     * 100 ms. Each picker then selects the node equal to the current selection end, rounded the
     * same way. Example: boundaries 4960 and 5340 give nodes 5000, 5100, 5200 and 5300; a
     * selection from 5100 to 5300 selects indices 1 and 3.
     */
    private void initTimeNodeView() {
        if (timeNotes == null) {
            timeNotes = new ArrayList<>();
        } else {
            timeNotes.clear();
        }
        //因为时间间隔为100毫秒,所以把时间取百位
        long left = Math.round(leftBoundary / 100f) * 100;
        long right = Math.round(rightBoundary / 100f) * 100;
        List<String> beginData = new ArrayList<>();
        long leftRoundOff = Math.round(csv.getLeftScale() * duration / 100) * 100;
        long rightRoundOff = Math.round(csv.getRightScale() * duration / 100) * 100;
        int leftIndex = 0, indexStart = 0, rightIndex = 0, indexEnd = 0;
        while (left <= right) {
            timeNotes.add(left);
            beginData.add(DateUtil.secondsformatTime2(left));
            // Because of the else-if, a node equal to both ends counts only as the left match, and
            // the right side then falls back to the last node.
            if (left == leftRoundOff) {
                leftIndex = indexStart;
            } else if (left == rightRoundOff) {
                rightIndex = indexEnd;
            }
            left += 100;
            indexStart++;
            indexEnd++;
        }
        dpv_begin_time.setDataList(beginData);
        dpv_begin_time.setSelected(leftIndex);
        try {
            // The end picker gets its own copy of the labels. If the copy throws, the end picker
            // keeps its old list while timeNotes has already been rebuilt.
            List<String> endData = GeneralUtils.deepCopy(beginData);
            // A right index of 0 means no node matched the right end, so the last node is
            // selected.
            if (rightIndex == 0) {
                rightIndex = endData.size() - 1;
            }
            dpv_end_time.setDataList(endData);
            dpv_end_time.setSelected(rightIndex);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Listeners are re-registered on every rebuild; each picker index is resolved through
        // timeNotes.
        dpv_begin_time.setOnSelectListener2((view, text, currIndex) -> setSelectTimeNote(0, currIndex));
        dpv_end_time.setOnSelectListener2((view, text, currIndex) -> setSelectTimeNote(1, currIndex));
    }

    /**
     * Type 0 moves the timeline's start boundary and type 1 its end boundary, to the picked node's
     * fraction. Example: node 6500 in a 60000 ms video is 0.1083. The cut controls and scroll tip
     * are reset afterwards.
     */
    private void setSelectTimeNote(int type, int currIndex) {
        if (timeNotes != null && currIndex < timeNotes.size()) {
            long currTime = timeNotes.get(currIndex);
            csv.manualScroll(type, currTime * 1.0f / duration);
            //重置拖动区域
            setLeftCutViewState(false);
            setRightCutViewState(false);
            showScrollTimeTagView(false);
        }
    }

    /**
     * Looks up every view, makes the three pickers scroll without wrapping, and sizes the video
     * area to 0.56 of the screen width less 46 dp. The one-time tip flags are read here,
     * defaulting to true.
     */
    private void initView() {
        iv_return = (ImageView) findViewById(R.id.iv_return);
        tv_group_name = (TextView) findViewById(R.id.tv_group_name);
        tv_todo = (TextView) findViewById(R.id.tv_todo);

        // 找到控件
        rl_layout_head = findViewById(R.id.rl_layout_head);
        sv = (SurfaceView) findViewById(R.id.sv);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        fl_parent = findViewById(R.id.fl_parent);
        tv_current_time = (TextView) findViewById(R.id.tv_current_time);
        tv_duration = findViewById(R.id.tv_duration);
        rcv = findViewById(R.id.rcv);
        csv = findViewById(R.id.csv);
        scroll_content = findViewById(R.id.scroll_content);

        tv_add_subtitle_role = findViewById(R.id.tv_add_subtitle_role);
        ll_edt_subtitle_role = (LinearLayout) findViewById(R.id.ll_edt_subtitle_role);
        ll_subtitle_role = (LinearLayout) findViewById(R.id.ll_subtitle_role);

        iv_cut_left = findViewById(R.id.iv_cut_left);
        tv_right_ok = findViewById(R.id.tv_right_ok);
        tv_left_ok = findViewById(R.id.tv_left_ok);
        iv_cut_right = findViewById(R.id.iv_cut_right);
        tv_add_role = findViewById(R.id.tv_add_role);
        fl_edt_role = findViewById(R.id.fl_edt_role);
        edt_role_subtitle = (EditText) findViewById(R.id.edt_role_subtitle);
        rcv_subtitle_list = findViewById(R.id.rcv_subtitle_list);
        fl_subtitle_list = findViewById(R.id.fl_subtitle_list);
        fl_subtitle_list.setVisibility(View.VISIBLE);
        v_edt = findViewById(R.id.v_edt);
        ll_delete_subtitle = findViewById(R.id.ll_delete_subtitle);
        dpv_select_role = findViewById(R.id.dpv_select_role);
        dpv_begin_time = findViewById(R.id.dpv_begin_time);
        dpv_end_time = findViewById(R.id.dpv_end_time);
        //台词角色选择器
        dpv_select_role.setCanScroll(true);
        dpv_select_role.setCanScrollLoop(false);
        //开始时间选择器
        dpv_begin_time.setCanScroll(true);
        dpv_begin_time.setCanScrollLoop(false);
        //结束时间选择器
        dpv_end_time.setCanScroll(true);
        dpv_end_time.setCanScrollLoop(false);
        //设置视频区域高度
        FrameLayout fl_video = findViewById(R.id.fl_video);
        int videoHeight = (int) ((ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this, 46)) * 0.56f);
        LayoutUtils.setLayoutHeight(fl_video, videoHeight);
        tv_group_name.setText("上一步");
        tv_group_name.setVisibility(View.VISIBLE);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("逐句添加角色/台词");
        tv_todo.setVisibility(View.VISIBLE);
        tv_todo.setText("上传素材");
        isFirstToScroll = SPUtils.getInstance().getBoolean(SCROLL_TIME, true);
        isFirstToSelect = SPUtils.getInstance().getBoolean(SELECT_TIME, true);
    }

    /**
     * Callback from the role dialog. A null result clears roleList and changes nothing on screen.
     * An empty list brings back the add button, and otherwise the picker is filled with each
     * role's name plus a sex label, where roleSex 0 gets one label and any other value the other.
     * The first role is selected.
     */
    private void setRoleList(List<MaterialRoleInfo> result) {
        this.roleList = result;
        if (roleList == null) return;
        if (roleList.isEmpty()) {
            tv_add_role.setVisibility(View.VISIBLE);
            fl_edt_role.setVisibility(View.GONE);
        } else {
            tv_add_role.setVisibility(View.GONE);
            fl_edt_role.setVisibility(View.VISIBLE);
            List<String> roleNames = new ArrayList<>();
            for (MaterialRoleInfo roleInfo : roleList) {
                String s = roleInfo.getRoleName() + "（" + (roleInfo.getRoleSex() == 0 ? "女" : "男") + "）";
                roleNames.add(s);
            }
            dpv_select_role.setDataList(roleNames);
            dpv_select_role.setSelected(0);
            // Lines whose role was removed are detached onto the first role, as in
            // updateSubtitleWithRole, so they are still uploaded.
            for (MaterialSubtitleInfo subtitleInfo : subtitleRcvAdapter.getData()) {
                boolean isOwner = false;
                for (MaterialRoleInfo roleInfo : roleList) {
                    if (roleInfo.getId() == subtitleInfo.getRoleInfo().getId()) {
                        isOwner = true;
                        break;
                    }
                }
                if (!isOwner) {
                    MaterialRoleInfo roleInfo = subtitleInfo.getRoleInfo();
                    roleInfo.setTempId(roleList.get(0).getId());
                    roleInfo.setRoleName(roleList.get(0).getRoleName());
                    roleInfo.setDetach(true);
                }
            }
            subtitleRcvAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The in-memory flag is cleared at once, so repeated calls in one session never stack tips;
     * the stored flag is written when the tip appears 800 ms later. A false argument removes any
     * visible tip with an animation.
     */
    private void showScrollTimeTagView(boolean isShow) {
        if (isShow) {
            if (isFirstToScroll) {
                isFirstToScroll = false;
                handler.postDelayed(() -> {
                    SPUtils.getInstance().put(SCROLL_TIME, false);
                    scrollTagView = new CustomTagNewView(this, fl_parent, dpv_begin_time, "上下滚动微调开始时间或结束时间");
                    scrollTagView.setColors(R.drawable.bg_radius5_mainblue, R.color.mainBlue);
                    scrollTagView.setPermanent(true);
                    scrollTagView.setMarginLeft(37);
                    scrollTagView.setTargetViewWidth(DensityUtil.dip2px(this, 79));
                    scrollTagView.setTargetMarginLeft(56);
                    scrollTagView.init();
                }, 800);
            }
        } else {
            if (scrollTagView != null) {
                scrollTagView.removeViewByAnim();
                scrollTagView = null;
            }
        }
    }

    /**
     * Same one-time pattern as showScrollTimeTagView, anchored to the left cut icon with its own
     * stored flag.
     */
    private void showSelectTimeTagView(boolean isShow) {
        if (isShow) {
            if (isFirstToSelect) {
                isFirstToSelect = false;
                iv_cut_left.postDelayed(() -> {
                    SPUtils.getInstance().put(SELECT_TIME, false);
                    selectTagView = new CustomTagNewView(this, fl_parent, iv_cut_left, "拖动进度条，点选取可定位本句起止时间");
                    selectTagView.setColors(R.drawable.bg_radius5_mainblue, R.color.mainBlue);
                    selectTagView.setPermanent(true);
                    selectTagView.setMarginLeft(10);
                    selectTagView.setLayoutGravity(Gravity.RIGHT);
                    selectTagView.setTopTag(true);
                    selectTagView.setTargetMarginLeft(20);
                    selectTagView.setTargetViewWidth(DensityUtil.dip2px(this, 40));
                    selectTagView.init();
                }, 800);
            }
        } else {
            if (selectTagView != null) {
                selectTagView.removeViewByAnim();
                selectTagView = null;
            }
        }
    }

    /**
     * Back never exits directly; it always goes through the discard confirmation.
     */
    @Override
    public void onBackPressed() {
        backListener();
    }

    /**
     * The exit confirmation finishes the activity only when its discard button is chosen; the
     * other choice keeps editing.
     */
    private void backListener() {
        GeneralUtils.showToastDialog(this, "", "退出制作会清除已编辑的内容！",
                "清除并退出", "继续制作", true, (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                });
    }

    /**
     * tv_todo acts by mode: in list mode it needs at least one line and then opens cover
     * selection; in add mode it saves a new line; in modify mode it saves the edited one.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_return:
            case R.id.tv_group_name:
                backListener();
                break;
            case R.id.tv_todo:
                if (edtType == 0) {
                    pause();
                    if (subtitleRcvAdapter == null || subtitleRcvAdapter.getData() == null || subtitleRcvAdapter.getData().isEmpty()) {
                        ToastUtil.showToast("请先添加台词!");
                        return;
                    }
                    showCoverSelectPopupWind();
                } else if (edtType == 1) {
                    finishOneSubtitleEdt();
                } else if (edtType == 2) {
                    finishOneSubtitleModify();
                }
                break;
            case R.id.tv_add_role:
            case R.id.iv_role_edt:
                showRoleEdtDialog();
                break;
            case R.id.tv_add_subtitle_role://逐句添加角色
                // setDraw reports whether the timeline could enter draw mode; only then does add
                // mode open, and otherwise a toast asks for a segment to be selected first.
                if (csv.setDraw(true, -1)) {
                    setViewType(1);
                    showScrollTimeTagView(true);
                } else {
                    ToastUtil.showToast("请先滑动选取本句的片段");
                }
                break;
            case R.id.tv_right_ok:
                if (layoutManager != null) {
                    // Confirming the right side removes the timeline's right boundary and resets
                    // the left controls; the left case below mirrors this.
                    csv.removeRightBoundary();
                }
                setLeftCutViewState(false);
                showSelectTimeTagView(false);
                break;
            case R.id.tv_left_ok:
                if (layoutManager != null) {
                    csv.removeLeftBoundary();
                }
                setRightCutViewState(false);
                showSelectTimeTagView(false);
                break;
            case R.id.v_edt:
                // The inline field is edited through a dialog, starting from its current trimmed
                // text.
                showSubtitleEdtDialog(edt_role_subtitle.getText().toString().trim());
                break;
            case R.id.ll_delete_subtitle:
                GeneralUtils.showToastDialog(this, "", "确定移除当前台词？", "取消", "确定", (dialog, which) -> {
                    dialog.dismiss();
                    deleteSubtitle();
                });
                break;
        }
    }

    /**
     * tempId is incremented even when validation fails, so ids stay unique at the cost of gaps.
     * The list is re-sorted by begin time, which getCurrPlayIndex relies on, before roles are
     * realigned and draw mode ends.
     */
    private void finishOneSubtitleEdt() {
        tempId++;
        MaterialSubtitleInfo resolveInfo = resolveData(tempId);
        if (resolveInfo == null) return;
        List<MaterialSubtitleInfo> data = subtitleRcvAdapter.getData();
        data.add(resolveInfo);
        Collections.sort(data, (o1, o2) -> (int) (o1.getBeginTime() - o2.getBeginTime()));
        updateSubtitleWithRole(tempId);
        setViewType(0);

        //第一次进入列表模式
        if (!SPUtils.getInstance().getBoolean("isHasShowModifySubtitleTip", false)){
            // The flag is stored before the delayed tip is shown, so the tip appears at most once
            // per install.
            SPUtils.getInstance().put("isHasShowModifySubtitleTip", true);
            if (handler != null){
                handler.postDelayed(() -> GeneralUtils.showSingleDialog(this, "温馨提示", "点击底部字幕列表中的字幕可以修改字幕哟!"), 500);
            }
        }
    }

    private void finishOneSubtitleModify() {
        // getCurrId gives the id of the line the timeline is editing, as set by modifyNode, and -1
        // when there is none.
        int currId = csv.getCurrId();
        if (currId == -1) {
            ToastUtil.showToast("修改失败!");
            return;
        }
        List<MaterialSubtitleInfo> data = subtitleRcvAdapter.getData();
        int index = -1;
        for (int i = 0; i < data.size(); i++) {
            MaterialSubtitleInfo subtitleInfo = data.get(i);
            if (subtitleInfo.getId() == currId) {
                index = i;
                break;
            }
        }
        if (index == -1){
            ToastUtil.showToast("修改失败!");
            return;
        }
        MaterialSubtitleInfo resolveInfo = resolveData(currId);
        if (resolveInfo == null) return;
        // The line is replaced at its current index with fresh values under the same id, then
        // realigned like a new line.
        data.set(index, resolveInfo);
        updateSubtitleWithRole(currId);
        setViewType(0);
    }

    /**
     * Finds the line being edited by id, removes it through the adapter, ends the timeline's draw
     * state and returns to list mode.
     */
    private void deleteSubtitle() {
        int currId = csv.getCurrId();
        if (currId == -1) {
            ToastUtil.showToast("移除失败!");
            return;
        }
        List<MaterialSubtitleInfo> data = subtitleRcvAdapter.getData();
        boolean isResult = false;
        int index = -1;
        for (int i = 0; i < data.size(); i++) {
            MaterialSubtitleInfo subtitleInfo = data.get(i);
            if (subtitleInfo.getId() == currId) {
                isResult = true;
                index = i;
                break;
            }
        }
        if (isResult) {
            subtitleRcvAdapter.removeData(index);
            csv.finishDraw();
            setViewType(0);
        } else {
            ToastUtil.showToast("修改失败!");
        }
    }

    /**
     * Gives every line a copyInfo() of its current role, so renamed roles reach all lines. Lines
     * whose role is gone are detached onto the first role. roleList is non-empty here, because
     * both callers pass resolveData first. Afterwards the list scrolls to the target line; index 0
     * is used if the id is absent.
     */
    private void updateSubtitleWithRole(int targetId) {
        List<MaterialSubtitleInfo> data = subtitleRcvAdapter.getData();
        int dataIndex = 0;
        for (int i = 0; i < data.size(); i++) {
            MaterialSubtitleInfo subtitleInfo = data.get(i);
            if (subtitleInfo.getId() == targetId){
                dataIndex = i;
            }
            boolean isOwner = false;
            for (MaterialRoleInfo roleInfo : roleList) {
                if (roleInfo.getId() == subtitleInfo.getRoleInfo().getId()) {
                    isOwner = true;
                    subtitleInfo.setRoleInfo(roleInfo.copyInfo());
                    break;
                }
            }
            if (!isOwner) {
                //设置为角色下已脱离
                MaterialRoleInfo roleInfo = subtitleInfo.getRoleInfo();
                roleInfo.setTempId(roleList.get(0).getId());
                roleInfo.setRoleName(roleList.get(0).getRoleName());
                roleInfo.setDetach(true);
            }
        }
        subtitleRcvAdapter.notifyDataSetChanged();
        subLayoutManager.scrollToPositionWithOffset(dataIndex, 0);
        // Recorded after the scroll request so the resulting onScrolled sees no change and does
        // not seek.
        currPosition = dataIndex;
        // Ends draw mode for the given id.
        csv.setDraw(false, targetId);
    }

    /**
     * Opens a line for editing: the timeline marks its node, the role picker and text field take
     * its values, and modify mode shows the delete button.
     */
    private void modifySubtitle(int position) {
        MaterialSubtitleInfo subtitleInfo = subtitleRcvAdapter.getDataForPosition(position);
        csv.modifyNode(subtitleInfo.getId());
        locationRoleListIndex(subtitleInfo.getRoleInfo().getId());
        edt_role_subtitle.setText(subtitleInfo.getSubTitle());
        setViewType(2);
    }

    /**
     * Selects the picker entry whose id matches; with no match, for example a detached line, it
     * falls back to index 0.
     */
    private void locationRoleListIndex(int roleId){
        if (roleList == null || roleList.isEmpty()) return;
        int index = 0;
        for (int i = 0; i < roleList.size(); i++) {
            MaterialRoleInfo tRoleInfo = roleList.get(i);
            if (roleId == tRoleInfo.getId()){
                index = i;
                break;
            }
        }
        dpv_select_role.setSelected(index);
    }

    /**
     * Returns null after a toast when there are no roles or the text is blank. Times come from the
     * pickers' indices through timeNotes, so initTimeNodeView must have run. The label texts are
     * stored alongside the ms values.
     */
    private MaterialSubtitleInfo resolveData(int id) {
        if (roleList == null || roleList.isEmpty()) {
            ToastUtil.showToastCenter("请添加角色!");
            return null;
        }
        String subTitle = edt_role_subtitle.getText().toString().trim();
        if (TextUtils.isEmpty(subTitle)) {
            ToastUtil.showToastCenter("请填写角色台词!");
            return null;
        }
        int beginSecondsIndex = dpv_begin_time.getSelectedIndex();
        long beginTime = timeNotes.get(beginSecondsIndex);
        String beginSeconds = dpv_begin_time.getSelectedText();
        int endSecondsIndex = dpv_end_time.getSelectedIndex();
        long endTime = timeNotes.get(endSecondsIndex);
        String endSeconds = dpv_end_time.getSelectedText();
        int index = dpv_select_role.getSelectedIndex();
        MaterialRoleInfo roleInfo = roleList.get(index);
        return new MaterialSubtitleInfo(id, beginTime, beginSeconds, endTime, endSeconds, roleInfo.copyInfo(), subTitle);
    }

    /**
     * Final non-cancelable confirmation; only the submit button moves on to the upload.
     */
    private void readySubmitData() {
        GeneralUtils.showToastDialog(this, "", "编辑完成，请再次检查确认每句角色和时间，提交后不可修改！", "我再看看",
                "提交", (dialog, which) -> {
                    dialog.dismiss();
                    selectHostToUpload();
                }, false);
    }

    /**
     * Offers the extracted thumbnails as cover choices; the picked image comes back through
     * onActivityResult.
     */
    private void showCoverSelectPopupWind() {
        selectPopupWind = new MaterialCoverSelectPopupWind(this, imageListAdapter.getData());
        selectPopupWind.show(rcv);
    }

    /**
     * Shows the upload dialog first. MyLocationManager then decides the upload type and calls
     * submitData with its speed-up choice.
     */
    private void selectHostToUpload() {
        showLoadProgressDialog(true);
        locationManager = new MyLocationManager(this, true, this::submitData);
        locationManager.checkUploadType();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Image picker result arrives with RESULT_CODE_ITEMS on the cover popup's
        // REQUEST_CODE_PREVIEW. The first image becomes the cover, then the final confirm dialog
        // is shown.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            // The result extras carry the ImagePicker items list.
            if (data != null && requestCode == MaterialCoverSelectPopupWind.REQUEST_CODE_PREVIEW) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images == null || images.isEmpty()) return;
                if (selectPopupWind != null) {
                    selectPopupWind.dismiss();
                }
                coverPath = images.get(0).path;
                LogUtil.i("coverPath："+coverPath);
                readySubmitData();
            }
        }
    }

    /**
     * Uploads the cover and the video as two files. Their names "cover" and "video" are the keys
     * uploadData later uses to pick out each accessUrl. Success for the whole list continues to
     * uploadData, and failure hides the dialog.
     */
    private void submitData(boolean isSpeedUp) {
        List<UploadFileInfo> uploadFileInfoList = new ArrayList<>();
        UploadFileInfo uploadFileInfo = new UploadFileInfo();
        uploadFileInfo.setFileName("cover");//封面
        uploadFileInfo.setFilePath(coverPath);
        uploadFileInfoList.add(uploadFileInfo);

        uploadFileInfo = new UploadFileInfo();
        uploadFileInfo.setFileName("video");//视频
        uploadFileInfo.setFilePath(videoPath);
        uploadFileInfoList.add(uploadFileInfo);
        manager = new FileUploadManager(uploadFileInfoList, new UploadCallback() {
            @Override
            public void onProgress(int progress, long fileSize, long uploadedSize) {
                updateLoadDialogProgress(progress);
            }

            @Override
            public void onSuccess(List<UploadFileInfo> uploadFileInfoList) {
                uploadData(uploadFileInfoList);
            }

            @Override
            public void onSuccess(String filePath, String accessUrl) {

            }

            @Override
            public void onFail() {
                ToastUtil.showToast("文件上传失败!");
                showLoadProgressDialog(false);
            }
        });
        manager.setSpeedUp(isSpeedUp);
        manager.upload();
    }

    /**
     * Builds the creation request from the entity, the uploaded URLs, the labels and the roles
     * with their lines. Any exception hides the upload dialog instead of posting.
     */
    private void uploadData(List<UploadFileInfo> uploadFileInfoList) {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("elementName", materialEntity.getElementName());
            if (!TextUtils.isEmpty(materialEntity.getElementDesc())){
                jsonStore.putPojo("elementDesc", materialEntity.getElementDesc());
            }
            for (UploadFileInfo fileInfo : uploadFileInfoList) {
                if ("cover".equals(fileInfo.getFileName())) {
                    jsonStore.putPojo("coverPath", fileInfo.getAccessUrl());
                } else if ("video".equals(fileInfo.getFileName())) {
                    jsonStore.putPojo("videoPath", fileInfo.getAccessUrl());
                }
            }
            if (materialEntity.getInfoList() != null){
                List<String> labelIds = new ArrayList<>();
                List<String> labels = new ArrayList<>();
                for (MaterialLabelInfo labelInfo : materialEntity.getInfoList()) {
                    // Labels without an id are sent by name in "labels"; the rest go by id in
                    // "labelIds".
                    if (TextUtils.isEmpty(labelInfo.getLabelId())) {
                        labels.add(labelInfo.getLabelName());
                    } else {
                        labelIds.add(labelInfo.getLabelId());
                    }
                }
                jsonStore.putPojo("labelIds", labelIds);
                jsonStore.putPojo("labels", labels);
            }
            List<Object> roleList = new ArrayList<>();
            for (MaterialRoleInfo roleInfo : this.roleList) {
                Map<String, Object> roleMap = new HashMap<>();
                roleMap.put("ruleName", roleInfo.getRoleName());
                roleMap.put("sex", roleInfo.getRoleSex());
                List<Object> timbers = new ArrayList<>();
                for (MaterialRoleInfo.TimberInfo timberInfo : roleInfo.getTimberList()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("timberId", timberInfo.getTimberId());
                    map.put("bedeckId", timberInfo.getBedeckId());
                    timbers.add(map);
                }
                roleMap.put("timbers", timbers);
                List<Object> subTitles = new ArrayList<>();
                for (MaterialSubtitleInfo subtitleInfo : subtitleRcvAdapter.getData()) {
                    // A line belongs to a role by its own role id, or, when detached, by the
                    // tempId set in updateSubtitleWithRole. Example: with roles 1 and 2, a line
                    // whose role 3 was deleted and whose tempId is 1 is sent under role 1.
                    if (subtitleInfo.getRoleInfo().getId() == roleInfo.getId()){
                        Map<String, Object> map = new HashMap<>();
                        map.put("c", subtitleInfo.getSubTitle());
                        map.put("b", subtitleInfo.getBeginTime());
                        map.put("e", subtitleInfo.getEndTime());
                        subTitles.add(map);
                    }else if (roleInfo.getId() == subtitleInfo.getRoleInfo().getTempId()){
                        Map<String, Object> map = new HashMap<>();
                        map.put("c", subtitleInfo.getSubTitle());
                        map.put("b", subtitleInfo.getBeginTime());
                        map.put("e", subtitleInfo.getEndTime());
                        subTitles.add(map);
                    }
                }
                roleMap.put("subTitles", subTitles);
                roleList.add(roleMap);
            }
            jsonStore.putList(roleList);
            String json = jsonStore.toJson();
            // The reply is delivered to the handler as ELEMENT_CREATE and handled by setData.
            HttpUtil.sendPostEncode(json, "https://api.service.example/api/app/v1/element/elementCreate", handler, ELEMENT_CREATE, getTag());
        } catch (Exception e) {
            e.printStackTrace();
            showLoadProgressDialog(false);
        }
    }

    /**
     * Success needs both the envelope code and a "code" of 1. The success path broadcasts
     * ActivityFinishEvent(1) and finishes this screen once its dialog is dismissed; other outcomes
     * only show a toast.
     */
    private void setData(String json) {
        showLoadProgressDialog(false);
        JsonStore jsonStore = new JsonStore(json);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            int code = jsonStore.getPojoTyped("code", 0);
            if (code == 1) {
                EventBusUtils.sendEvent(new ActivityFinishEvent(1));
                GeneralUtils.showSingleDialog(this, "素材上传成功！审核时间约1-2个工作日，请等待通知。",
                        "我知道了", false, (dialog, which) -> {
                            dialog.dismiss();
                            finish();
                        });
            } else {
                ToastUtil.showLongToast("很遗憾，素材上传失败了，请稍后重试!");
            }
        } else {
            ToastUtil.showLongToast(jsonStore.getRtNote());
        }
    }

    /**
     * Edits the line text in a dialog that may be left empty, writing the result back into
     * edt_role_subtitle. It is shown only when the dialog has a window, and the keyboard opens 200
     * ms after showing.
     */
    private void showSubtitleEdtDialog(String beforeText) {
        CommentShowDialog.Builder builder = new CommentShowDialog.Builder(this);
        builder.setCanEmpty(true);
        builder.setBtnText("完成");
        builder.setReplay("编辑", "台词");
        builder.setReplyHintText(edt_role_subtitle.getHint().toString());
        builder.setOnClickListener((dialog, data) -> {
            dialog.dismiss();
            edt_role_subtitle.setText(data);
        });
        Dialog dialog = builder.Create();
        builder.setFilters(300);
        builder.setText(beforeText);
        Window window = dialog.getWindow();
        if (window == null) return;
        dialog.show();
        handler.postDelayed(() -> builder.openInputMethod(), 200);
    }

    /**
     * One builder is kept and reused, so role edits survive reopening. Its result goes to
     * setRoleList, and the timbre events below update or reopen it.
     */
    private void showRoleEdtDialog() {
        if (builder == null) {
            builder = MaterialRoleEdtDialog.newInstance(this, tv_add_role);
            builder.setOnSelectResult(this::setRoleList);
        }
        builder.show();
    }

    /**
     * Ignored when no upload dialog exists.
     */
    private void updateLoadDialogProgress(int progress) {
        if (uploadDialog != null) {
            uploadDialog.setProgress(progress);
        }
    }

    /**
     * A single dialog instance is reused; an existing one is dismissed and shown again, and
     * progress restarts at 0. Closing it from the UI releases the upload and cancels network
     * tasks.
     */
    private void showLoadProgressDialog(boolean show) {
        if (show) {
            if (uploadDialog == null) {
                uploadDialog = BaseUpLoadProgressDialog.getInstance(false, "素材上传中");
                uploadDialog.setCloseListener(dialog -> releaseUploadManager(true));
                uploadDialog.show(getSupportFragmentManager(), "materialUpLoad");
            } else {
                uploadDialog.dismiss();
                uploadDialog.show(getSupportFragmentManager(), "materialUpLoad");
            }
            updateLoadDialogProgress(0);
        } else {
            if (uploadDialog != null) {
                uploadDialog.dismiss();
            }
        }
    }

    /**
     * Does nothing while finishing, and creates the dialog only when asked to show it.
     */
    private void showLoadingDialog(boolean show, String msg) {
        if (isFinishing()) {
            return;
        }
        if (!show && dialog2 == null) {
            return;
        }
        if (dialog2 == null) {
            dialog2 = new LoadingMoreDialog2(this, R.style.dialog);
            dialog2.setTitle("  处理中~  ");
        }
        if (show) {
            if (!TextUtils.isEmpty(msg)) {
                dialog2.setTitle(msg);
            }
            if (!dialog2.isShowing()) {
                dialog2.show();
            }
        } else {
            dialog2.dismiss();
        }
    }

    /**
     * Forwards timbre changes to the role dialog, if it has been created.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(TimbreUpdateEvent event) {
        if (builder != null) {
            builder.updateTimbreInfo(event);
        }
    }

    /**
     * Shows the role dialog again once a timbre selection finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSelectEvent(TimbreSelectFinishEvent event) {
        if (builder != null){
            builder.show();
        }
    }

    /**
     * isExit lets a running timer task cancel itself. Clearing the handler stops the delayed
     * layout, tip and loading posts from running after destroy. The player is stopped and the
     * thumbnail directory deleted last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        showLoadingDialog(false, null);
        isExit = true;
        // False keeps other screens' network tasks running; only the upload dialog's close path
        // cancels them all.
        releaseUploadManager(false);
        if (dpv_begin_time != null) {
            dpv_begin_time.onDestroy();
            dpv_end_time.onDestroy();
            dpv_select_role.onDestroy();
        }
        if (timer != null){
            timer.cancel();
        }
        if (timerTask != null){
            timerTask.cancel();
        }
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
        }
        if (locationManager != null){
            locationManager.onDestroy();
        }
        stop();
        FileUtil.deleteDirs(targetDirPath);
    }

    /**
     * Destroys the upload-type check and the file upload manager and clears both fields. A true
     * argument also cancels every OkHttp task.
     */
    private void releaseUploadManager(boolean isRelease) {
        if (locationManager != null) {
            locationManager.onDestroy();
            locationManager = null;
        }
        if (manager != null) {
            manager.release();
            manager = null;
        }
        if (isRelease) {
            OkHttpUtils.getInstance().cancelAllTask();
        }
    }

    /**
     * Runs once, at the first window focus, when the list has its final height. The footer is
     * sized to the list area less 50 dp, the list is hidden while empty, and a loading dialog is
     * shown for 4 seconds.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isFirst) {
            isFirst = false;
            if (bottomView != null) {
                fl_subtitle_list.post(() -> {
                    int height = fl_subtitle_list.getHeight() - DensityUtil.dip2px(this, 50);
                    LogUtil.i("设置底部高度:" + height);
                    LayoutUtils.setLayoutHeight(bottomView, height);
                });
            }
            fl_subtitle_list.setVisibility(View.GONE);
            showLoadingDialog(true, "载入数据中，请稍等...");
            //4秒后关闭加载动画
            handler.postDelayed(() -> showLoadingDialog(false, null), 4000);
        }
    }

    /**
     * Entry point that passes the entity under the key onCreate reads; a null context does
     * nothing.
     */
    public static void start(Context context, MaterialEntity entity) {
        if (context == null) return;
        Intent starter = new Intent(context, MaterialSubtitleRoleEditActivity.class);
        starter.putExtra("materialEntity", entity);
        context.startActivity(starter);
    }
}

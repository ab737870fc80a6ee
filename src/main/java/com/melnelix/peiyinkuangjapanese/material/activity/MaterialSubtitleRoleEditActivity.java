/*
 * Runs the screen where the user marks the lines of a local video with time ranges, spoken text
 * and roles, then uploads the video and a chosen cover with that data. The MediaPlayer wrapper,
 * the CustomScrollView timeline, the thumbnail strip, the begin/end time pickers and the bottom
 * subtitle list are kept in step through shared fields. The main ones are duration,
 * playbackFraction, trimStart/trimEnd, timeSteps, currentIndex and seekPending. A Timer polls the
 * player every 100 ms and posts position updates to the main-thread Handler, which also receives
 * extracted frames and the server reply. Uploading runs as a chain: cover selection, then
 * confirmation, then a network-type check, then file upload, then the metadata POST, then
 * handleUploadResponse.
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
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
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

import com.lzy.imagepicker.bean.ImageItem;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseBlackStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.event.ActivityFinishEvent;
import com.melnelix.peiyinkuangjapanese.base.event.TimbreSelectFinishEvent;
import com.melnelix.peiyinkuangjapanese.base.event.TimbreUpdateEvent;
import com.melnelix.peiyinkuangjapanese.base.model.UploadFileInfo;
import com.melnelix.peiyinkuangjapanese.base.model.VideoEditInfo;
import com.melnelix.peiyinkuangjapanese.material.adapter.ImageListAdapter2;
import com.melnelix.peiyinkuangjapanese.material.model.MaterialEntity;
import com.melnelix.peiyinkuangjapanese.material.model.MaterialLabelInfo;
import com.melnelix.peiyinkuangjapanese.material.model.MaterialRoleInfo;
import com.melnelix.peiyinkuangjapanese.material.model.MaterialSubtitleInfo;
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

import callback.PageAnnotation;
import callback.UploadCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import network.ApiResponse;

/**
 * MaterialSubtitleRoleEditActivity:
 * 素材台词编辑界面，用于给视频添加角色/台词。
 *
 * 功能包括：
 * 1. 播放本地视频并显示字幕编辑界面
 * 2. 拖动时间条设置台词开始/结束时间
 * 3. 添加/编辑/删除台词
 * 4. 选择角色
 * 5. 提交素材并上传网络
 */
@PageAnnotation
public class MaterialSubtitleRoleEditActivity extends BaseBlackStatusActivity implements View.OnClickListener{
    //headView
    private ImageView returnButton;
    /**
     * Header views: the back icon, the "previous step" text and the action button, whose label
     * changes with editMode.
     */
    private TextView prevButton;
    private TextView titleView;
    private TextView todoButton;
    //播放视频界面
    private SurfaceView videoSurface;
    private ImageView playButton;
    private FrameLayout videoParent;
    private TextView currentTimeView;
    private TextView durationView;
    //时间条界面
    private RecyclerView thumbRecycler;
    private CustomScrollView timelineView;
    private NestedScrollView contentScroll;
    //角色台词界面
    private LinearLayout subtitleLayout;
    private LinearLayout editLayout;
    private TextView addSubtitleButton;
    // 裁剪相关
    private ImageView cutLeftButton;
    private ImageView cutRightButton;
    private TextView leftOkButton;
    private TextView rightOkButton;
    // 角色（空状态 + 选择框）
    private TextView addRoleButton;
    private View roleEditView;
    // 编辑台词相关
    private EditText subtitleEdit;
    // 底部台词列表
    private RecyclerView subtitleRecycler;
    private View subtitleListView;
    // 编辑模式
    private View editView;
    private View deleteSubtitleView;
    private PickerView rolePicker;
    private PickerView beginTimePicker;
    private PickerView endTimePicker;
    // 时间数据
    private List<Long> timeSteps;
    /**
     * leftTime and rightTime are the visible window edges reported by onBoundary, in milliseconds.
     * They bound the range that buildTimeSteps offers in the pickers.
     */
    private long leftTime;
    private long rightTime;
    // 滚动提示
    private CustomTagNewView scrollTip;
    private CustomTagNewView selectTip;
    // 数据
    private MaterialEntity material;
    /**
     * Local path of the video to play, upload and extract frames from. onCreate finishes the
     * activity if it is empty.
     */
    private String videoPath;
    private String coverPath;
    private List<MaterialRoleInfo> roleList;
    // 播放器/定时器
    private AndroidMediaPlayerUtil playerUtil;
    private MediaPlayer mediaPlayer;
    private Timer progressTimer;
    private TimerTask progressTask;
    // 视频帧缓存
    private ImageListAdapter2 thumbAdapter;
    private static final String editTempDir = GlobalUtil.TEMP_PATH + "img/edit/";
    //video
    private long trimStart;
    /**
     * trimStart and trimEnd bound the range that playback may run in. switchEditMode(0) resets
     * them to 0 and duration, and applyTrimRange narrows them to the current selection.
     */
    private long trimEnd;
    /**
     * Total video length in milliseconds, read when the player is prepared. Every fraction-to-time
     * conversion multiplies by this value, so it stays 0 until onVideoDurationReady runs.
     */
    private long duration;
    /**
     * Playhead position as a fraction of duration, from 0 to 1. The timeline scroll callbacks set
     * it, and seeking and list syncing read it.
     */
    private float playbackFraction;
    /**
     * Time of the current scroll position at the last boundary callback. It is stored here but not
     * read again in this class.
     */
    private long scrollTime;
    // LayoutManager & Adapter
    private LinearLayoutManager subtitleLayoutManager;
    private LinearLayoutManager thumbLayoutManager;
    private MaterialSubtitleRcvAdapter subtitleAdapter;
    // 对话框/弹窗
    private MaterialCoverSelectPopupWind coverPopup;
    private LoadingMoreDialog2 loadingDialog;
    private BaseUpLoadProgressDialog uploadDialog;
    private MaterialRoleEdtDialog.Builder roleDialogBuilder;
    // Handler
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A failed request closes the upload dialog so that the user can try again.
                case 0:
                    //请求失败
                    ToastUtil.showToast(R.string.network_error);
                    toggleUploadDialog(false);
                    break;
                // The body text of the reply to the elementCreate POST sent by submitElement,
                // which passes 1 as its message code.
                case 1:
                    handleUploadResponse(msg.obj.toString());
                    break;
                // Each message carries one VideoEditInfo produced by ExtractFrameWorkThread. Its
                // image path is appended to the thumbnail strip, so frames appear in the order
                // they arrive.
                case 99:
                    if (msg.obj != null && null != thumbAdapter) {
                        VideoEditInfo info = (VideoEditInfo) msg.obj;
                        thumbAdapter.add(info.path);
                        LogUtil.i("path:" + info.path);
                    }
                    break;
            }
        }
    };
    // 上传相关
    private FileUploadManager uploadManager;
    private MyLocationManager locationManager;

    /**
     * Decides what the action button does in onClick: upload the material, add a new subtitle, or
     * save the one being edited.
     */
    private int editMode;//0:初始,1:添加台词,2:编辑台词

    /**
     * These flags start from stored preferences. Each tip is shown at most once: the flag is
     * cleared before the delayed display, and the display also writes false back to preferences.
     */
    private boolean showScrollTipFlag;
    private boolean showSelectTipFlag;
    /**
     * Makes the setup in onWindowFocusChanged run on the first gain of focus only.
     */
    private boolean firstFocus = true;
    /**
     * Set in onDestroy. The Timer task checks it and cancels its own timer, because the task runs
     * on another thread.
     */
    private boolean destroyed = false;
    /**
     * False while the video plays. It blocks vertical scrolling in the subtitle list, item clicks
     * and the list-to-player sync, so the list only follows playback.
     */
    private boolean scrollEnabled = true;

    /**
     * Backing list shared with subtitleAdapter, kept sorted by begin time. findSubtitleIndex
     * depends on that order.
     */
    private List<MaterialSubtitleInfo> subtitleList = new ArrayList<>();
    /**
     * Blank spacer appended to the subtitle list. Its height is set in adjustFootHeight.
     */
    private View footView;
    /**
     * Source of subtitle ids. addSubtitle pre-increments it, so the first subtitle gets id 1, and
     * -1 can mean "no node" on the timeline.
     */
    private int subtitleIdCounter;
    /**
     * True between a seek made by applyTrimRange and the first polled position inside the trim
     * range. While it is set, the Timer task does not auto-pause and syncPlaybackPosition does not
     * move the timeline to stale positions.
     */
    private boolean seekPending;

    /**
     * 从外部启动素材编辑界面
     */
    public static void launch(Context context, MaterialEntity entity){
        // A null context is ignored. The entity goes into the intent under the same key that
        // onCreate reads back.
        if(context == null) return;
        Intent intent = new Intent(context, MaterialSubtitleRoleEditActivity.class);
        intent.putExtra("materialEntity",entity);
        context.startActivity(intent);
    }

    /**
     * 初始化界面组件和默认参数
     * 包括返回按钮、标题、时间选择器以及视频区域尺寸。
     */
    private void initView() {
        // Every lookup below must finish before setListener runs, because that method registers
        // listeners on these same fields.
        returnButton = findViewById(R.id.iv_return);
        prevButton = findViewById(R.id.tv_group_name);
        todoButton = findViewById(R.id.tv_todo);
        RelativeLayout headLayout = findViewById(R.id.rl_layout_head);
        videoSurface = findViewById(R.id.sv);
        playButton = findViewById(R.id.iv_play);
        videoParent = findViewById(R.id.fl_parent);
        currentTimeView = findViewById(R.id.tv_current_time);
        durationView = findViewById(R.id.tv_duration);
        thumbRecycler = findViewById(R.id.rcv);
        timelineView = findViewById(R.id.csv);
        contentScroll = findViewById(R.id.scroll_content);
        addSubtitleButton = findViewById(R.id.tv_add_subtitle_role);
        editLayout = findViewById(R.id.ll_edt_subtitle_role);
        subtitleLayout = findViewById(R.id.ll_subtitle_role);
        cutLeftButton = findViewById(R.id.iv_cut_left);
        rightOkButton = findViewById(R.id.tv_right_ok);
        leftOkButton = findViewById(R.id.tv_left_ok);
        cutRightButton = findViewById(R.id.iv_cut_right);
        addRoleButton = findViewById(R.id.tv_add_role);
        roleEditView = findViewById(R.id.fl_edt_role);
        subtitleEdit = findViewById(R.id.edt_role_subtitle);
        subtitleRecycler = findViewById(R.id.rcv_subtitle_list);
        subtitleListView = findViewById(R.id.fl_subtitle_list);
        // Shown here, but onWindowFocusChanged hides it again after the footer height has been
        // measured from it.
        subtitleListView.setVisibility(View.VISIBLE);

        editView = findViewById(R.id.v_edt);
        deleteSubtitleView = findViewById(R.id.ll_delete_subtitle);
        rolePicker = findViewById(R.id.dpv_select_role);
        beginTimePicker = findViewById(R.id.dpv_begin_time);
        endTimePicker = findViewById(R.id.dpv_end_time);
        // All three pickers scroll but do not wrap around, so the end of the time list cannot roll
        // over to its start.
        rolePicker.setCanScroll(true);
        rolePicker.setCanScrollLoop(false);
        beginTimePicker.setCanScroll(true);
        beginTimePicker.setCanScrollLoop(false);
        endTimePicker.setCanScroll(true);
        endTimePicker.setCanScrollLoop(false);

        //video size
        FrameLayout videoLayout = findViewById(R.id.fl_video);
        // Video height is 0.56 times the screen width minus 46 dp. For example, a 1080 px wide
        // screen where 46 dp is 138 px gives (1080 − 138) × 0.56 ≈ 527 px.
        LayoutUtils.setLayoutHeight(videoLayout,(int) ((ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this,46)) * 0.56f));

        prevButton.setText("上一步");
        prevButton.setVisibility(View.VISIBLE);
        titleView = findViewById(R.id.tv_title);
        titleView.setText("逐句添加角色/台词");
        todoButton.setVisibility(View.VISIBLE);
        todoButton.setText("上传素材");

        // Both tip flags default to true, so a fresh install shows each tip once.
        showScrollTipFlag = SPUtils.getInstance().getBoolean("scrollTime",true);
        showSelectTipFlag = SPUtils.getInstance().getBoolean("selectTime",true);
    }

    /**
     * 绑定点击、触摸以及列表和时间轴的滚动监听
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setListener() {
        // One onClick dispatcher handles every button. Touch and scroll listeners are attached
        // separately below.
        addSubtitleButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        todoButton.setOnClickListener(this);
        leftOkButton.setOnClickListener(this);
        rightOkButton.setOnClickListener(this);
        editView.setOnClickListener(this);
        deleteSubtitleView.setOnClickListener(this);
        addRoleButton.setOnClickListener(this);
        findViewById(R.id.iv_role_edt).setOnClickListener(this);
        // Tapping the video toggles play and pause on ACTION_DOWN. Returning false lets the touch
        // continue to other handlers.
        videoSurface.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN && playerUtil != null && mediaPlayer != null) {
                setPlaying(!mediaPlayer.isPlaying());
            }
            return false;
        });
        // When the user scrolls the subtitle list, the first visible item becomes current. The
        // timeline and the player then jump to its begin time.
        subtitleRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (scrollEnabled) {
                    int position = subtitleLayoutManager.findFirstVisibleItemPosition();
                    // currentIndex is also set by scrollListToPlayhead and refreshSubtitleRoles.
                    // This check stops a list scroll caused by playback from seeking the player
                    // back again.
                    if (currentIndex == position) return;
                    currentIndex = position;
                    MaterialSubtitleInfo info = subtitleAdapter.getDataForPosition(currentIndex);
                    long beginTime = info.getBeginTime();
                    timelineView.automaticScroll(1f * beginTime / duration);
                    if (playerUtil != null) {
                        playerUtil.seekTo(beginTime);
                    }
                }
            }
        });
        // The timeline reports two kinds of movement. onAutoScroll follows automaticScroll calls
        // made from playback or the list, and onScroll follows the user's drag.
        timelineView.setScrollListener(new CustomScrollView.OnScrollListener() {
            @Override
            public void onAutoScroll(int offset, int lastOffset, float rate) {
                // During automatic scrolling only the thumbnails and the time label follow. No
                // seek happens, because the player is already the source of the position.
                if (null != thumbLayoutManager) {
                    thumbRecycler.scrollBy(offset - lastOffset, 0);
                    playbackFraction = rate;
                    float v = duration * playbackFraction;
                    currentTimeView.setText(DateUtil.secondsformatTime2((long) v));
                }
            }

            @Override
            public void onBoundary(float scrollFraction,float leftFraction,float rightFraction) {
                // The three fractions are turned into milliseconds. The picker time steps are
                // rebuilt for the new window.
                scrollTime = (long) (scrollFraction * duration);
                leftTime = (long) (leftFraction * duration);
                rightTime = (long) (rightFraction * duration);
                buildTimeSteps();
            }

            @Override
            public void onCanCut(boolean hasLeft, boolean hasRight) {
                setLeftCutVisible(hasLeft);
                setRightCutVisible(hasRight);
            }

            // When the user drags, the thumbnails move by the same pixel delta. The player then
            // pauses and seeks to the playhead, and the list jumps to the matching subtitle.
            @Override
            public void onScroll(int offset, int lastOffset, float rate) {
                if (null != thumbLayoutManager) {
                    thumbRecycler.scrollBy(offset - lastOffset, 0);
                    playbackFraction = rate;
                    seekToPlayhead();
                    scrollListToPlayhead();
                }
            }

            @Override
            public void onSelectTimeNote(float leftFraction,float rightFraction) {
                // The timeline selection edges were dragged, so the pickers follow them. Either
                // fraction may be -1, which means that side did not change.
                syncPickersToTimeline(leftFraction,rightFraction);
            }
        });
    }

    /**
     * 释放资源
     * 关闭定位管理器、上传管理器，并按需取消网络请求
     */
    private void releaseResources(boolean cancelUpload) {
        // Each manager is released and then set to null, so a second call does nothing.
        // onUploadCancelled passes true to also cancel every pending OkHttp task.
        if (locationManager != null) {
            locationManager.onDestroy();
            locationManager = null;
        }
        if (uploadManager != null) {
            uploadManager.release();
            uploadManager = null;
        }
        if (cancelUpload) {
            OkHttpUtils.getInstance().cancelAllTask();
        }
    }

    /**
     * 初始化缩略图 RecyclerView
     * 使用 ImageListAdapter2 显示视频帧
     */
    private void setupThumbnails() {
        // The thumbnail strip scrolls horizontally and starts empty. Frames are added one at a
        // time by handler message 99.
        thumbAdapter = new ImageListAdapter2(this, new ArrayList<>());
        thumbRecycler.setHasFixedSize(true);
        thumbLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        thumbRecycler.setLayoutManager(thumbLayoutManager);
        thumbRecycler.setAdapter(thumbAdapter);
    }

    /**
     * 显示或隐藏左侧裁剪按钮
     */
    private void setLeftCutVisible(boolean canShow) {
        // When canShow is true, the cut icon is replaced by the left confirm button and the
        // selection tip is offered. When it is false, the cut icon returns and the confirm button
        // hides.
        if (canShow) {
            cutLeftButton.setVisibility(View.GONE);
            leftOkButton.setVisibility(View.VISIBLE);
            toggleSelectTip(true);
        } else {
            cutLeftButton.setVisibility(View.VISIBLE);
            leftOkButton.setVisibility(View.GONE);
        }
    }

    /**
     * 显示或隐藏右侧裁剪按钮
     */
    private void setRightCutVisible(boolean canShow) {
        // Mirrors setLeftCutVisible for the right edge of the selection.
        if (canShow) {
            cutRightButton.setVisibility(View.GONE);
            rightOkButton.setVisibility(View.VISIBLE);
            toggleSelectTip(true);
        } else {
            cutRightButton.setVisibility(View.VISIBLE);
            rightOkButton.setVisibility(View.GONE);
        }
    }

    /**
     * 设置角色列表
     * 更新角色选择框或选择状态
     */
    private void setRoleList(List<MaterialRoleInfo> roleInfoList) {
        // The field is updated even for null, but a null list leaves the views unchanged. An empty
        // list shows the "add role" button instead of the picker.
        roleList = roleInfoList;
        if(roleInfoList == null) return;
        if (roleList.isEmpty()) {
            addRoleButton.setVisibility(View.VISIBLE);
            roleEditView.setVisibility(View.GONE);
        } else {
            addRoleButton.setVisibility(View.GONE);
            roleEditView.setVisibility(View.VISIBLE);
            List<String> items = new ArrayList<>();
            for (MaterialRoleInfo info : roleInfoList) {
                // Each picker entry is the role name followed by a sex label in full-width
                // brackets. Sex 0 maps to the female label, and any other value maps to the male
                // label.
                items.add(info.getRoleName() + "（" + (info.getRoleSex() == 0 ? "女" : "男") + "）");
            }
            rolePicker.setDataList(items);
            // The picker is reset to the first role every time the list changes.
            rolePicker.setSelected(0);
            // Subtitles whose role was removed are detached onto the first role, as in
            // refreshSubtitleRoles, so they are still sent with the request.
            for (MaterialSubtitleInfo info : subtitleAdapter.getData()) {
                boolean isFind = false;
                for (MaterialRoleInfo roleInfo : roleList) {
                    if (roleInfo.getId() == info.getRoleInfo().getId()) {
                        isFind = true;
                        break;
                    }
                }
                if (!isFind) {
                    MaterialRoleInfo info1 = info.getRoleInfo();
                    info1.setTempId(roleList.get(0).getId());
                    info1.setRoleName(roleList.get(0).getRoleName());
                    info1.setDetach(true);
                }
            }
            subtitleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * PickerView 选中时间后，移动时间轴的开始/结束位置
     */
    private void seekToSubtitle(int type, int index) {
        // type 0 moves the selection start and 1 moves the end. An index past the current steps is
        // ignored.
        if(timeSteps == null || index >= timeSteps.size()) return;
        Long time = timeSteps.get(index);
        timelineView.manualScroll(type, 1f * time / duration);
        // Moving an edge from a picker hides both confirm buttons and removes the scroll tip.
        setLeftCutVisible(false);
        setRightCutVisible(false);
        toggleScrollTip(false);
    }

    /**
     * 初始化字幕列表 RecyclerView
     */
    private void setupSubtitleList() {
        // The footer is created at a fixed 50×100 size. adjustFootHeight later gives it its real
        // height.
        footView = new View(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(50,100);
        footView.setLayoutParams(layoutParams);

        subtitleAdapter = new MaterialSubtitleRcvAdapter(this, subtitleList);
        subtitleAdapter.setClickListener(this::onSubtitleItemClick);
        subtitleAdapter.setFoot(footView);
        subtitleRecycler.setHasFixedSize(true);
        // Vertical scrolling is allowed only while scrollEnabled is true. So the list cannot be
        // dragged during playback, but code can still position it.
        subtitleLayoutManager = new LinearLayoutManager(this){
            @Override
            public boolean canScrollVertically() {
                return scrollEnabled && super.canScrollVertically();
            }
        };
        subtitleRecycler.setLayoutManager(subtitleLayoutManager);
        subtitleRecycler.setAdapter(subtitleAdapter);
    }

    /**
     * 切换编辑模式
     * 0:初始 1:添加台词 2:编辑台词
     */
    private void switchEditMode(int mode) {
        // The mode is saved first, so that onClick already routes the action button to the right
        // handler.
        editMode = mode;
        switch (mode){
            case 0:
                titleView.setText("逐句添加角色/台词");
                todoButton.setText("上传素材");
                subtitleLayout.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.GONE);
                // Going back to the initial mode clears any playback limit, so the next play can
                // run to the end of the video.
                trimStart = 0;
                trimEnd = duration;
                setLeftCutVisible(false);
                setRightCutVisible(false);
                // The bottom list is hidden while there are no subtitles.
                if(subtitleList == null || subtitleList.isEmpty()) {
                    subtitleListView.setVisibility(View.GONE);
                } else {
                    subtitleListView.setVisibility(View.VISIBLE);
                }
                deleteSubtitleView.setVisibility(View.GONE);
                break;
            case 1:
                titleView.setText("添加台词");
                todoButton.setText("完成");
                subtitleLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
                // Add mode starts with empty text. Edit mode keeps the text that editSubtitleAt
                // has just filled in.
                subtitleEdit.setText("");
                contentScroll.scrollTo(0,0);
                break;
            case 2:
                titleView.setText("编辑台词");
                todoButton.setText("完成");
                subtitleLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
                deleteSubtitleView.setVisibility(View.VISIBLE);
                contentScroll.scrollTo(0,0);
        }
    }

    /**
     * 显示选择封面
     */
    private void showCoverSelect() {
        // The popup offers the extracted frames as cover choices. Picking an image from elsewhere
        // comes back through onActivityResult.
        coverPopup = new MaterialCoverSelectPopupWind(this, thumbAdapter.getData());
        coverPopup.show(thumbRecycler);
    }

    /**
     * 显示上传对话框
     */
    private void toggleUploadDialog(boolean show) {
        // When the dialog already exists it is dismissed and shown again, not created twice.
        // Progress restarts at 0 for every new upload.
        if (show) {
            if (uploadDialog == null) {
                uploadDialog = BaseUpLoadProgressDialog.getInstance(false, "素材上传中");
                uploadDialog.setCloseListener(this::onUploadCancelled);
                uploadDialog.show(getSupportFragmentManager(), "materialUpLoad");
            } else {
                uploadDialog.dismiss();
                uploadDialog.show(getSupportFragmentManager(), "materialUpLoad");
            }
            updateUploadProgress(0);
        } else if (uploadDialog != null) {
            uploadDialog.dismiss();
        }
    }

    /**
     * 点击返回键，确认退出
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * 显示退出确认提示
     */
    private void confirmExit() {
        // The confirm action closes the dialog and finishes the activity. Nothing edited here is
        // saved.
        GeneralUtils.showToastDialog(this, "", "退出制作会清除已编辑的内容！", "清除并退出", "继续制作", true, (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
    }

    /**
     * 显示或隐藏加载动画条
     */
    private void toggleLoading(boolean show, String message){
        // Nothing happens once the activity is finishing, or when hiding a dialog that was never
        // created. The dialog is created lazily with a default title, and an empty message keeps
        // the current title.
        if(isFinishing() || (!show && loadingDialog == null)) return;
        if(loadingDialog == null){
            loadingDialog = new LoadingMoreDialog2(this, R.style.dialog);
            loadingDialog.setTitle("  处理中~  ");
        }
        if(show){
            if(!TextUtils.isEmpty(message)){
                loadingDialog.setTitle(message);
            }
            if(!loadingDialog.isShowing()){
                loadingDialog.show();
            }
        } else{
            loadingDialog.dismiss();
        }
    }

    /**
     * 从字幕列表中移除当前选中字幕
     */
    private void removeCurrentSubtitle(){
        // The subtitle to remove is the timeline's current node, matched by id. -1 means the
        // timeline has no selected node.
        int id = timelineView.getCurrId();
        if(id == -1){
            ToastUtil.showToast("移除失败!");
            return;
        }
        List<MaterialSubtitleInfo> list = subtitleAdapter.getData();
        int pos = -1;
        for (int i = 0; i < list.size(); i++) {
            if(list.get(i).getId() == id){
                pos = i;
                break;
            }
        }
        if(pos == -1){
            ToastUtil.showToast("修改失败!");
            return;
        }
        // The adapter entry goes first, then the timeline drawing is closed, then the screen
        // returns to the initial mode.
        subtitleAdapter.removeData(pos);
        timelineView.finishDraw();
        switchEditMode(0);
    }

    /**
     * 显示/隐藏滚动提示
     */
    private void toggleScrollTip(boolean show){
        // The tip appears 800 ms later and only once. Hiding removes it with an animation and
        // drops the reference, so a later hide does nothing.
        if(show){
            if(showScrollTipFlag){
                showScrollTipFlag = false;
                handler.postDelayed(this::showScrollTipDelayed,800);
            }
        } else{
            if(scrollTip != null){
                scrollTip.removeViewByAnim();
                scrollTip = null;
            }
        }
    }

    /**
     * 修改当前字幕
     */
    private void updateCurrentSubtitle(){
        // Finds the edited subtitle the same way removeCurrentSubtitle does: by the timeline's
        // current id, then by a linear search for its position.
        int id = timelineView.getCurrId();
        if(id == -1){
            ToastUtil.showToast("修改失败!");
            return;
        }
        List<MaterialSubtitleInfo> list = subtitleAdapter.getData();
        int pos = -1;
        for (int i = 0; i < list.size(); i++) {
            if(list.get(i).getId() == id){
                pos = i;
                break;
            }
        }
        if(pos == -1){
            ToastUtil.showToast("修改失败!");
            return;
        }
        // The entry is rebuilt from the current pickers and text but keeps its id. On bad input
        // buildSubtitleInfo has already shown a toast, and edit mode stays open.
        MaterialSubtitleInfo info = buildSubtitleInfo(id);
        if(info == null) return;
        // The new entry replaces the old one at the same index. refreshSubtitleRoles then realigns
        // roles and scrolls the list to it.
        list.set(pos,info);
        refreshSubtitleRoles(id);
        switchEditMode(0);
    }

    /**
     * 显示/隐藏选取提示
     */
    private void toggleSelectTip(boolean show){
        // Same one-time pattern as toggleScrollTip, but the delay is posted on the left cut
        // button.
        if(show){
            if(showSelectTipFlag){
                showSelectTipFlag = false;
                cutLeftButton.postDelayed(this::showSelectTipDelayed,800);
            }
        } else{
            if(selectTip != null){
                selectTip.removeViewByAnim();
                selectTip = null;
            }
        }
    }

    /**
     * 查找当前时间对应的台词索引。
     *
     * @param currentTime 当前播放时间
     * @return 字幕索引，无匹配时返回 -1
     */
    private int findSubtitleIndex(long currentTime) {
        // Returns the index of the subtitle that contains currentTime or, failing that, the first
        // one that starts after it. It checks the middle entry first and then scans one half. A
        // single entry always returns 0.
        int length = subtitleList.size();
        if(length == 0) return -1;
        if(length == 1) return 0;
        // Example with entries 0–1000, 2000–3000 and 4000–5000 ms: idx is 1. A time of 1500 ms
        // scans 0..1 and returns 1. A time of 6000 ms scans 1..2, finds nothing and returns -1.
        int idx = length / 2;
        if(subtitleList.get(idx).getBeginTime() <= currentTime && currentTime <= subtitleList.get(idx).getEndTime()){
            return idx;
        }
        if(currentTime < subtitleList.get(idx).getBeginTime()){
            for (int i = 0; i <= idx; i++) {
                long beginTime = subtitleList.get(i).getBeginTime();
                long endTime = subtitleList.get(i).getEndTime();
                if(currentTime < beginTime || (beginTime <= currentTime && currentTime <= endTime)) return i;
            }
        } else{
            for (int i = idx; i < length; i++) {
                long beginTime = subtitleList.get(i).getBeginTime();
                long endTime = subtitleList.get(i).getEndTime();
                if(currentTime < beginTime || (beginTime <= currentTime && currentTime <= endTime)) return i;
            }
        }
        return -1;
    }

    /**
     * 构建角色台词的Dialog
     */
    private void showSubtitleEditDialog(String text) {
        // The text opens in a separate input dialog. Its result is written back into subtitleEdit,
        // which stays the value that buildSubtitleInfo reads.
        CommentShowDialog.Builder builder = new CommentShowDialog.Builder(this);
        builder.setCanEmpty(true);
        builder.setBtnText("完成");
        builder.setReplay("编辑","台词");
        builder.setReplyHintText(subtitleEdit.getHint().toString());
        builder.setOnClickListener((commentDialog, comment) -> {
            commentDialog.dismiss();
            subtitleEdit.setText(comment);
        });
        // Text and filters are applied after Create(). The keyboard is opened 200 ms after show.
        Dialog dialog = builder.Create();
        builder.setFilters(300);
        builder.setText(text);
        if (dialog.getWindow() == null) return;
        dialog.show();
        handler.postDelayed(builder::openInputMethod,200);
    }

    /**
     * 启动帧提取线程（每 3 秒一帧），并在 1500ms 后按帧数调整时间轴宽度
     */
    private void extractFrames(long durationMillis) {
        // Thumbnails go into a temporary folder that onDestroy deletes.
        File dir = new File(editTempDir);
        if(!dir.exists()){
            dir.mkdirs();
        }
        // One frame is taken for every 3000 ms, rounded up. For example, 10000 ms gives 3 whole
        // steps plus a remainder of 1000, so 4 frames.
        int total = (int) (durationMillis / 3000);
        int frameCount = durationMillis % 3000 > 0 ? total + 1 : total;
        // The worker thread sends each frame to handler as message 99. The timeline is resized
        // after a fixed 1500 ms, whether or not extraction has finished.
        new ExtractFrameWorkThread(320,600,handler,videoPath,editTempDir,0,durationMillis,frameCount).start();
        handler.postDelayed(() -> resizeTimeline(frameCount),1500);
    }

    /**
     * 构建时间刻度
     * 在时间轴左右边界之间按 100ms 生成时间戳，
     * 并更新到开始/结束两个 PickerView。
     */
    private void buildTimeSteps() {
        // The list is reused, and the pickers get new data below.
        if(timeSteps == null) {
            timeSteps = new ArrayList<>();
        } else {
            timeSteps.clear();
        }
        List<String> timeKindList = new ArrayList<>();
        // Both window edges are rounded to the nearest 100 ms. For example, leftTime 1234 and
        // rightTime 1560 give the steps 1200, 1300, 1400, 1500 and 1600, five in all.
        long minValue = Math.round(leftTime / 100f) * 100;
        long maxValue = Math.round(rightTime / 100f) * 100;
        // The current selection edges, rounded the same way, decide which step each picker starts
        // on.
        long startTime = Math.round(timelineView.getLeftScale() * duration / 100f) * 100;
        long endTime = Math.round(timelineView.getRightScale() * duration / 100f) * 100;
        int beginIndex = 0;
        int endIndex = 0;
        long index = 0;
        while (minValue <= maxValue){
            timeSteps.add(minValue);
            timeKindList.add(DateUtil.secondsformatTime2(minValue));
            // Because this is an else-if, a selection whose start and end round to the same step
            // only sets beginIndex.
            if(minValue == startTime){
                beginIndex = (int) index;
            } else if(minValue == endTime){
                endIndex = (int) index;
            }
            minValue += 100;
            index++;
        }
        beginTimePicker.setDataList(timeKindList);
        beginTimePicker.setSelected(beginIndex);
        try {
            List<String> newTimeKindList = GeneralUtils.deepCopy(timeKindList);
            // If no step matched the selection end, the end picker falls back to the last step.
            if(endIndex == 0) {
                endIndex = newTimeKindList.size() - 1;
            }
            endTimePicker.setDataList(newTimeKindList);
            endTimePicker.setSelected(endIndex);
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Listeners are set again on every rebuild. A picker selection moves the matching timeline
        // edge through seekToSubtitle.
        beginTimePicker.setOnSelectListener2((view, selectedText, selectedIndex) -> seekToSubtitle(0,selectedIndex));
        endTimePicker.setOnSelectListener2((view, selectedText, selectedIndex) -> seekToSubtitle(1,selectedIndex));
    }

    /**
     * 释放媒体播放器资源
     */
    private void releasePlayer() {
        // Runs only when a player was created. The field is cleared so that later callbacks see no
        // player.
        if (playerUtil != null && playerUtil.getMediaPlayer() != null) {
            playerUtil.stop();
            playerUtil = null;
        }
    }


    /**
     * 视频准备完成后的初始化逻辑
     * 获取视频总时长，初始化时间标签，提取视频关键帧用于时间轴。
     */
    private void onVideoDurationReady() {
        // duration must be set before frame extraction and before any fraction-to-time conversion.
        // trimEnd starts at the full length.
        duration = mediaPlayer.getDuration();
        trimEnd = duration;
        currentTimeView.setText(DateUtil.secondsformatTime2(0));
        durationView.setText(DateUtil.secondsformatTime2(duration));
        extractFrames(duration);
    }

    /**
     * 使用 FileUploadManager 上传封面和视频。
     * 当文件上传成功时会触发 submitElement 发送素材元数据到服务。
     */
    private void uploadMaterialFiles(String coverPath, boolean isWifi) {
        // Both files go in one batch named "cover" and "video". submitElement uses those names to
        // pick out each uploaded URL.
        List<UploadFileInfo> uploadList = new ArrayList<>();
        UploadFileInfo coverFile = new UploadFileInfo();
        coverFile.setFileName("cover");
        coverFile.setFilePath(coverPath);
        uploadList.add(coverFile);
        UploadFileInfo videoFile = new UploadFileInfo();
        videoFile.setFileName("video");
        videoFile.setFilePath(videoPath);
        uploadList.add(videoFile);
        // On failure the upload dialog closes with a toast. When the whole list succeeds, the
        // metadata request starts.
        uploadManager = new FileUploadManager(uploadList, new UploadCallback() {
            @Override
            public void onFail() {
                ToastUtil.showToast("文件上传失败!");
                toggleUploadDialog(false);
            }

            @Override
            public void onProgress(int progress, long uploaded, long total) {
                updateUploadProgress(progress);
            }

            @Override
            public void onSuccess(String str1, String str2) { }

            @Override
            public void onSuccess(List<UploadFileInfo> allUploadList) {
                submitElement(allUploadList);
            }

        });
        // The isWifi flag, from the network check in startUpload, is passed to the upload manager
        // as its speed-up setting.
        uploadManager.setSpeedUp(isWifi);
        uploadManager.upload();
    }

    /**
     * 更新上传进度到进度弹窗
     */
    private void updateUploadProgress(int progress) {
        // Ignored when no dialog exists, such as after the activity was set up without starting an
        // upload.
        if (uploadDialog != null) {
            uploadDialog.setProgress(progress);
        }
    }

    /**
     * 比较两个字幕的开始时间
     */
    private static int compareByBeginTime(MaterialSubtitleInfo info1, MaterialSubtitleInfo info2) {
        // The order is by begin time, with earlier subtitles first.
        return (int) (info1.getBeginTime() - info2.getBeginTime());
    }

    /**
     * 处理素材提交的服务器返回结果。
     */
    private void handleUploadResponse(String body) {
        // The dialog closes on every reply. A success status with code 1 sends
        // ActivityFinishEvent(1) and shows a final dialog that finishes this screen.
        toggleUploadDialog(false);
        ApiResponse response = new ApiResponse(body);
        if (ApiResponse.SUCCESS.equals(response.getStatus())) {
            int intValue = response.getInteger("code",0);
            if (intValue == 1) {
                EventBusUtils.sendEvent(new ActivityFinishEvent(1));
                GeneralUtils.showSingleDialog(this, "素材上传成功！审核时间约1-2个工作日，请等待通知。", "我知道了", false, (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                });
            }else {
                ToastUtil.showLongToast("很遗憾，素材上传失败了，请稍后重试!");
            }
        } else {
            // When the status is not a success, the server's message is shown as it is.
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * 重新计算角色台词信息
     */
    private void refreshSubtitleRoles(int id){
        // Each subtitle's role is matched to the current role list by id, and matches are replaced
        // with copyInfo() of that role. pos stays 0 if no subtitle has the given id.
        int pos = 0;
        List<MaterialSubtitleInfo> list = subtitleAdapter.getData();
        for (int i = 0; i < list.size(); i++) {
            MaterialSubtitleInfo info = list.get(i);
            if(info.getId() == id) pos = i;
            boolean isFind = false;
            for (MaterialRoleInfo roleInfo : roleList) {
                if(roleInfo.getId() == info.getRoleInfo().getId()){
                    info.setRoleInfo(roleInfo.copyInfo());
                    isFind = true;
                    break;
                }
            }
            // Subtitles whose role no longer exists are attached to the first role through tempId
            // and marked as detached. So this needs a non-empty roleList, which buildSubtitleInfo
            // has already checked.
            if(!isFind){
                MaterialRoleInfo info1 = info.getRoleInfo();
                info1.setTempId(roleList.get(0).getId());
                info1.setRoleName(roleList.get(0).getRoleName());
                info1.setDetach(true);
            }
        }
        subtitleAdapter.notifyDataSetChanged();
        // The list scrolls so that the edited subtitle is at the top. currentIndex is updated so
        // that the scroll listener does not seek again.
        subtitleLayoutManager.scrollToPositionWithOffset(pos,0);
        currentIndex = pos;
        //将时间轴上的最新编辑内容的切割重置
        timelineView.setDraw(false,id);
    }

    /**
     * 提示修改台词信息
     */
    private void showEditHint() {
        // Shown once, from addSubtitle, after the first subtitle is added.
        GeneralUtils.showSingleDialog(this,"温馨提示","点击底部字幕列表中的字幕可以修改字幕哟!");
    }

    /**
     * 根据当前选中时间段构建字幕信息
     */
    private MaterialSubtitleInfo buildSubtitleInfo(int id) {
        // Returns null after a toast when there are no roles or the text is empty. Callers then
        // leave edit mode open.
        if(roleList == null || roleList.isEmpty()){
            ToastUtil.showToastCenter("请添加角色!");
            return null;
        }
        String subTitle = subtitleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(subTitle)) {
            ToastUtil.showToastCenter("请填写角色台词!");
            return null;
        }
        // The picker indexes map straight into timeSteps, so the stored times are multiples of 100
        // ms. The display strings come from the pickers.
        int beginPosition = beginTimePicker.getSelectedIndex();
        Long beginTiem = timeSteps.get(beginPosition);
        String beginTimeKind = beginTimePicker.getSelectedText();
        int endPosition = endTimePicker.getSelectedIndex();
        Long endTime = timeSteps.get(endPosition);
        String endTimeKind = endTimePicker.getSelectedText();
        int rolePosition = rolePicker.getSelectedIndex();
        MaterialRoleInfo roleInfo = roleList.get(rolePosition);
        return new MaterialSubtitleInfo(id,beginTiem,beginTimeKind,endTime,endTimeKind,roleInfo.copyInfo(),subTitle);
    }

    /**
     * 切换滚动到播放时间对应的字幕
     */
    private void scrollListToPlayhead() {
        // Skipped while the timeline is in selection mode, so playback does not pull the list away
        // from the subtitle being edited.
        if(timelineView.isDraw()) return;
        // For example, duration 60000 and playbackFraction 0.25 give 15000 ms, which is then
        // looked up in the sorted subtitle list.
        long currentTime = (long) (duration * playbackFraction);
        int pos = findSubtitleIndex(currentTime);
        if(pos == -1 || pos == currentIndex) return;
        currentIndex = pos;
        subtitleLayoutManager.scrollToPositionWithOffset(pos,0);
    }

    /**
     * 设置播放器，进行播放和暂停处理
     */
    private void setPlaying(boolean playing) {
        // Playing locks the timeline, the add button and the list. Pausing unlocks them. Each
        // branch returns early if the player is already in that state.
        if (playerUtil == null || mediaPlayer == null) return;
        if (playing) {
            playButton.setVisibility(View.GONE);
            if (mediaPlayer.isPlaying()) return;
            // The trim range must be set before start(), so that the Timer task checks the right
            // bounds on its first tick.
            applyTrimRange();
            mediaPlayer.start();
            timelineView.setCanTouch(false);
            addSubtitleButton.setEnabled(false);
            scrollEnabled = false;
        } else {
            playButton.setVisibility(View.VISIBLE);
            if (!mediaPlayer.isPlaying()) return;
            mediaPlayer.pause();
            timelineView.setCanTouch(true);
            addSubtitleButton.setEnabled(true);
            scrollEnabled = true;
        }
    }

    /**
     * 选取片段时，按选取区间设置播放起止时间并定位到起点
     */
    private void applyTrimRange() {
        // Only acts while a selection is being drawn. Otherwise the trim range from
        // switchEditMode(0) stays as it is.
        if(thumbLayoutManager == null || !timelineView.isDraw()) return;
        long startTime = (long) ((1f * timelineView.getLeftScale()) * duration);
        long endTime = (long) ((1f * timelineView.getRightScale()) * duration);
        int beginTimePosition = beginTimePicker.getSelectedIndex();
        // The start prefers the begin picker's 100 ms step over the raw scale. The end always
        // comes from the timeline's right scale.
        if(timeSteps != null && beginTimePosition != -1 && beginTimePosition < timeSteps.size()){
            startTime = timeSteps.get(beginTimePosition);
        }
        if(playerUtil != null) {
            // The flag is set before seeking. The Timer task then ignores positions from before
            // the seek until one lands inside the new range.
            seekPending = true;
            playerUtil.seekTo(startTime);
        }
        LogUtil.i("left:"+startTime);
        trimStart = startTime;
        trimEnd = endTime;
    }

    /**
     * 初始化播放器
     */
    private void initPlayer(String videoPath) {
        // The player is created before its MediaPlayer is read. The timer starts right away, but
        // its task returns until the player reports that it is playing.
        playerUtil = new AndroidMediaPlayerUtil();
        playerUtil.create(videoPath, videoSurface);
        playerUtil.setOnMediaPrepareFinishListener(this::onPlayerPrepared);
        mediaPlayer = playerUtil.getMediaPlayer();
        startProgressTimer();
    }

    /**
     * 提交字幕
     */
    private void confirmSubmit() {
        // The confirm callback closes the dialog and starts the upload chain. The last argument is
        // passed as false.
        GeneralUtils.showToastDialog(this,"","编辑完成，请再次检查确认每句角色和时间，提交后不可修改！","我再看看", "提交",(dialog, which) -> {
            dialog.dismiss();
            startUpload();
        },false);
    }

    /**
     * 根据帧数调整时间轴宽度，并允许触摸。
     */
    private void resizeTimeline(int totalCount) {
        // The timeline width is 89 px per frame plus the visible strip width. For example, 4
        // frames on a 1080 px screen where 46 dp is 138 px give 356 + 942 = 1298 px.
        thumbRecycler.scrollBy(0,0);
        int width = totalCount * 89 + (ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this,46));
        ViewGroup.LayoutParams layoutParams = timelineView.getLayoutParams();
        layoutParams.width = width;
        timelineView.setLayoutParams(layoutParams);
        // Touch is enabled only now, so the user cannot drag the timeline before it has its full
        // width.
        timelineView.setCanTouch(true);
    }

    /**
     * 构建并提交素材数据给后端服务
     * 包括 cover、video、标签及角色台词数据
     */
    private void submitElement(List<UploadFileInfo> allUploadList) {
        //转json
        try {
            // The request carries the time, the user token, the name and the description (only if
            // not empty). It also carries the uploaded cover and video URLs, the labels and one
            // entry for each role with its voice settings and its subtitles.
            ApiResponse response = new ApiResponse();
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.put("token", SettingUtil.getUserToken());
            response.put("elementName",material.getElementName());
            if(!TextUtils.isEmpty(material.getElementDesc())) {
                response.put("elementDesc", material.getElementDesc());
            }
            //cover和video路径
            for (UploadFileInfo file : allUploadList) {
                if ("cover".equals(file.getFileName())) {
                    response.put("coverPath", file.getAccessUrl());
                }else if("video".equals(file.getFileName())){
                    response.put("videoPath", file.getAccessUrl());
                }
            }
            //标签
            if (material.getInfoList() != null) {
                List<String> labelIds = new ArrayList<>();
                List<String> labelNames = new ArrayList<>();
                for (MaterialLabelInfo labelInfo : material.getInfoList()) {
                    // Labels without an id are sent by name in "labels". The others are sent by id
                    // in "labelIds".
                    if (TextUtils.isEmpty(labelInfo.getLabelId())) {
                        labelNames.add(labelInfo.getLabelName());
                    } else {
                        labelIds.add(labelInfo.getLabelId());
                    }
                }
                response.put("labelIds", labelIds);
                response.put("labels", labelNames);
            }
            //角色台词
            List<Map<String,Object>> roleLists = new ArrayList<>();
            for (MaterialRoleInfo info : roleList) {
                Map<String, Object> roleMap = new HashMap<>();
                roleMap.put("ruleName",info.getRoleName());
                roleMap.put("sex",info.getRoleSex());
                //音色
                List<Map<String, Object>> timberList = new ArrayList<>();
                for (MaterialRoleInfo.TimberInfo timberInfo : info.getTimberList()) {
                    Map<String, Object> timberMap = new HashMap<>();
                    timberMap.put("timberId",timberInfo.getTimberId());
                    timberMap.put("bedeckId",timberInfo.getBedeckId());
                    timberList.add(timberMap);
                }
                roleMap.put("timbers",timberList);
                List<MaterialSubtitleInfo> subtitleList = subtitleAdapter.getData();
                List<Map<String,Object>> subTitleList = new ArrayList<>();
                // Each subtitle goes under the role whose id matches its role, or under the role
                // named by its tempId when it was detached. Times are in milliseconds.
                for (MaterialSubtitleInfo subtitleInfo : subtitleList) {
                    //真实角色ID
                    if(subtitleInfo.getRoleInfo().getId() == info.getId()) {
                        Map<String, Object> subTitleMap = new HashMap<>();
                        subTitleMap.put("c",subtitleInfo.getSubTitle());
                        subTitleMap.put("b",subtitleInfo.getBeginTime());
                        subTitleMap.put("e",subtitleInfo.getEndTime());
                        subTitleList.add(subTitleMap);
                        continue;
                    }
                    //被剔除的原始角色ID
                    if(info.getId() == subtitleInfo.getRoleInfo().getTempId()){
                        Map<String, Object> subTitleMap = new HashMap<>();
                        subTitleMap.put("c",subtitleInfo.getSubTitle());
                        subTitleMap.put("b",subtitleInfo.getBeginTime());
                        subTitleMap.put("e",subtitleInfo.getEndTime());
                        subTitleList.add(subTitleMap);
                    }
                }
                roleMap.put("subTitles",subTitleList);
                //添加
                roleLists.add(roleMap);
            }
            //转json上传
            response.putList(roleLists);
            String json = response.toJson();
            HttpUtil.sendPostEncode(json, "https://api.app.example/api/app/v1/element/elementCreate", handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            toggleUploadDialog(false);
        }
    }

    /**
     * 获取视频时长并提取帧，然后定位到起点。
     */
    private void onPlayerPrepared() {
        // Duration, labels and frame extraction are set up first, then the player seeks to 10 ms.
        onVideoDurationReady();// 获取时长
        playerUtil.seekTo(10); // 切换到起点
    }

    /**
     * 每 100ms 同步播放进度，超出播放区间时暂停
     */
    private void startProgressTimer() {
        // The Timer is reused across calls, but each call schedules a new task. The first tick
        // runs at once and then every 100 ms.
        if(progressTimer == null) {
            progressTimer = new Timer();
        }
        progressTask = new TimerTask() {

            @Override
            public void run() {
                // A timer tick can still arrive after onDestroy, so the task cancels its own timer
                // here.
                if(destroyed){
                    progressTimer.cancel();
                    return;
                }
                if (playerUtil == null || !playerUtil.isPlay()) return;
                final long position = mediaPlayer.getCurrentPosition();
                // Runs on the Timer thread every 100 ms. Unless a seek is pending, playback stops
                // once the position reaches trimEnd. It also stops if the position falls more
                // than 2000 ms below trimStart.
                // Positions up to 2000 ms before trimStart are let through, because
                // MediaPlayer.seekTo is asynchronous and the position reported just after
                // applyTrimRange's seek can still be the old one.
                if (!seekPending && (position >= trimEnd || position < trimStart - 2000L)) {
                    // The pause is called on the Timer thread. All view changes are posted to the
                    // main thread, where the position is clamped to the trim bounds and the
                    // controls are unlocked.
                    mediaPlayer.pause();
                    handler.post(()-> {
                        long tempTime = position;
                        if(position > trimEnd){
                            tempTime = trimEnd;
                        } else if(position < trimStart){
                            tempTime = trimStart;
                        }
                        syncPlaybackPosition(tempTime);
                        timelineView.setCanTouch(true);
                        playButton.setVisibility(View.VISIBLE);
                        addSubtitleButton.setEnabled(true);
                        scrollEnabled = true;
                    });
                } else{
                    handler.post(()-> syncPlaybackPosition(position));
                }
            }
        };
        progressTimer.schedule(progressTask, 0, 100L);
    }

    /**
     * Called on the main thread for every polled position. It moves the timeline and, outside a
     * pending seek, scrolls the list to the subtitle under the playhead.
     */
    private void syncPlaybackPosition(long tempTime) {
        // While a seek from applyTrimRange is pending, positions outside the trim range are
        // ignored so the timeline does not jump to the old spot. The first position inside the
        // range clears the flag and moves the timeline. The list is not scrolled on that tick.
        if(seekPending){
            if(tempTime >= trimStart && tempTime < trimEnd) {
                seekPending = false;
                timelineView.automaticScroll(1f * tempTime / duration);
            }
            return;
        }
        timelineView.automaticScroll(1f * tempTime / duration);
        scrollListToPlayhead();
    }

    /**
     * The footer height is the list container's height minus 50 dp. This leaves enough space below
     * the last item for scrollToPositionWithOffset to bring later items to the top.
     */
    private void adjustFootHeight() {
        int i = subtitleListView.getHeight() - DensityUtil.dip2px(this, 50);
        LogUtil.i("设置底部高度:" + i);
        LayoutUtils.setLayoutHeight(footView,i);
    }

    /**
     * 开始上传流程
     */
    private void startUpload() {
        // The progress dialog is shown first. The network-type check then calls
        // onUploadTypeChecked, which starts the file upload.
        toggleUploadDialog(true);
        locationManager = new MyLocationManager(this, true, this::onUploadTypeChecked);
        locationManager.checkUploadType();
    }

    /**
     * 时间轴选取变化时，同步调整开始/结束 PickerView 的选中项
     *
     * @param leftFraction 左侧裁剪比例
     * @param rightFraction 右侧裁剪比例
     */
    private void syncPickersToTimeline(float leftFraction,float rightFraction) {
        // Does nothing until buildTimeSteps has run. The picker moves by the step difference. For
        // example, index 3 at 1500 ms with a new edge at 1800 ms gives an offset of 3, so index 6.
        if(timeSteps == null) return;
        if(leftFraction != -1) {
            int i = beginTimePicker.getSelectedIndex();
            long startTime = timeSteps.get(i);
            long beginTime = Math.round(leftFraction * duration / 100f) * 100;
            if(beginTime != startTime) {
                int offset = (int) ((beginTime - startTime) / 100);
                beginTimePicker.setSelected(i + offset);
                setLeftCutVisible(false);
                setRightCutVisible(false);
            }
        }
        if(rightFraction != -1){
            // Same step-offset rule for the end picker, measured from its own current selection.
            int i = endTimePicker.getSelectedIndex();
            long startTime = timeSteps.get(i);
            long endTime = Math.round(rightFraction * duration / 100f) * 100;
            if(endTime != startTime) {
                int offset = (int) ((endTime - startTime) / 100);
                endTimePicker.setSelected(i + offset);
                setLeftCutVisible(false);
                setRightCutVisible(false);
            }
        }
    }

    /**
     * Seek to the playhead position (from timeline drag).
     */
    private void seekToPlayhead() {
        // A drag always pauses playback first, then updates the time label and seeks to the
        // playhead in milliseconds.
        setPlaying(false);
        float playhead = duration * playbackFraction;
        currentTimeView.setText(DateUtil.secondsformatTime2((long) playhead));
        if (playerUtil != null) {
            playerUtil.seekTo((long) playhead);
        }
    }

    /**
     * Runs 800 ms after toggleScrollTip asks for it. It saves the "shown" state and anchors a
     * permanent tip on the begin picker inside the video area.
     */
    private void showScrollTipDelayed() {
        SPUtils.getInstance().put("scrollTime",false);
        scrollTip = new CustomTagNewView(this, videoParent, beginTimePicker, "上下滚动微调开始时间或结束时间");
        scrollTip.setColors(R.drawable.bg_radius5_mainblue, R.color.mainBlue);
        scrollTip.setPermanent(true);
        scrollTip.setMarginLeft(37);
        scrollTip.setTargetViewWidth(DensityUtil.dip2px(this,79));
        scrollTip.setTargetMarginLeft(56);
        scrollTip.init();
    }

    /**
     * Same as the scroll tip, but anchored to the left cut button, aligned right, with the tag on
     * top.
     */
    private void showSelectTipDelayed() {
        SPUtils.getInstance().put("selectTime",false);
        selectTip = new CustomTagNewView(this, videoParent, cutLeftButton, "拖动进度条，点选取可定位本句起止时间");
        selectTip.setColors(R.drawable.bg_radius5_mainblue, R.color.mainBlue);
        selectTip.setPermanent(true);
        selectTip.setMarginLeft(10);
        selectTip.setLayoutGravity(Gravity.RIGHT);
        selectTip.setTopTag(true);
        selectTip.setTargetMarginLeft(20);
        selectTip.setTargetViewWidth(DensityUtil.dip2px(this,40));
        selectTip.init();
    }

    /**
     * Only the image picker result with request code 200 and result code 1004 is handled. The
     * first picked image becomes the cover, and the submit confirmation follows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 1004 && data != null && requestCode == 200){
            ArrayList<ImageItem> imgList = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (imgList == null || imgList.isEmpty()) return;
            if(coverPopup != null){
                coverPopup.dismiss();
            }
            coverPath = imgList.get(0).path;
            LogUtil.i("coverPath："+coverPath);
            confirmSubmit();
        }
    }

    /**
     * Falls back to the first role when the id is not found, so the picker always has a selection.
     */
    private void selectRoleById(int roleId) {
        if(roleList == null || roleList.isEmpty()) return;
        int position = 0;
        for (int i = 0; i < roleList.size(); i++) {
            if(roleId == roleList.get(i).getId()) {
                position = i;
                break;
            }
        }
        rolePicker.setSelected(position);
    }

    /**
     * 编辑指定位置的字幕信息
     */
    private void editSubtitleAt(int pos) {
        // The timeline moves to the subtitle's node, so that a later update or remove works on it
        // by id. The role and text are loaded before edit mode is entered.
        MaterialSubtitleInfo info = subtitleAdapter.getDataForPosition(pos);
        timelineView.modifyNode(info.getId());
        selectRoleById(info.getRoleInfo().getId());
        subtitleEdit.setText(info.getSubTitle());
        switchEditMode(2);
    }

    /**
     * 更新音色信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN) //此操作执行在主线程
    public void handleEvent(TimbreUpdateEvent event){
        // Voice events are forwarded only once the role dialog builder exists.
        if(roleDialogBuilder != null) {
            roleDialogBuilder.updateTimbreInfo(event);
        }
    }

    /**
     * Reopens the role dialog when voice selection finishes, if the builder exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSelectEvent(TimbreSelectFinishEvent event){
        if(roleDialogBuilder != null) {
            roleDialogBuilder.show();
        }
    }

    /**
     * coverPath was set in onActivityResult before the upload chain started.
     */
    private void onUploadTypeChecked(boolean isWifi) {
        uploadMaterialFiles(coverPath, isWifi);
    }

    /**
     * 确认移除当前台词
     */
    private void onRemoveConfirmed(DialogInterface dialog, int which) {
        // Callback for the remove-confirmation dialog. The dialog is closed before the removal.
        dialog.dismiss();
        removeCurrentSubtitle();
    }

    /**
     * 上传弹窗关闭时取消上传
     */
    private void onUploadCancelled(int type) {
        // Closing the upload dialog releases the managers and cancels the HTTP tasks that are
        // running.
        releaseResources(true);
    }

    /**
     * 点击字幕列表项进入编辑
     */
    private void onSubtitleItemClick(int pos) {
        // Clicks are ignored during playback, while scrollEnabled is false.
        if (scrollEnabled) {
            editSubtitleAt(pos);
        }
    }

    /**
     * 角色编辑弹窗返回结果
     */
    private void onRoleDialogResult(List list) {
        // The raw list from the role dialog is passed to setRoleList, which also realigns
        // subtitles with the new roles.
        setRoleList(list);
    }

    /**
     * The action button's meaning depends on editMode. The add button enters add mode only if the
     * timeline accepts a new selection, and each confirm button drops one boundary and hides the
     * other side's confirm.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_return:
            case R.id.tv_group_name:
                confirmExit();
                break;
            case R.id.v_edt:
                showSubtitleEditDialog(subtitleEdit.getText().toString().trim());
                break;
            case R.id.ll_delete_subtitle:
                GeneralUtils.showToastDialog(this, "", "确定移除当前台词？", "取消", "确定", this::onRemoveConfirmed);
                break;
            //编辑态
            case R.id.tv_todo:
                if(editMode == 0){
                    //初始态:上传
                    pausePlayback();
                    // Uploading needs at least one subtitle. Cover selection is the first step of
                    // the upload chain.
                    if(subtitleAdapter == null || subtitleAdapter.getData() == null || subtitleAdapter.getData().isEmpty()){
                        ToastUtil.showToast("请先添加台词!");
                        return;
                    }
                    showCoverSelect();
                } else if(editMode == 1){
                    //添加台词
                    addSubtitle();
                } else if(editMode == 2){
                    //编辑台词
                    updateCurrentSubtitle();
                }
                break;
            case R.id.tv_add_subtitle_role:
                // setDraw(true, -1) starts a new selection with no node id. It returns false when
                // no segment has been chosen on the timeline yet.
                if (timelineView.setDraw(true,-1)) {
                    switchEditMode(1);
                    toggleScrollTip(true);
                } else {
                    ToastUtil.showToast("请先滑动选取本句的片段");
                }
                break;
            case R.id.tv_add_role:
            case R.id.iv_role_edt:
                showRoleEditDialog();
                break;
            case R.id.tv_left_ok:
                // The boundary is changed only once the thumbnail layout manager exists. The
                // button visibility and the tip update run either way.
                if (thumbLayoutManager != null) {
                    timelineView.removeLeftBoundary();
                }
                setRightCutVisible(false);
                toggleSelectTip(false);
                break;
            case R.id.tv_right_ok:
                if (thumbLayoutManager != null) {
                    timelineView.removeRightBoundary();
                }
                setLeftCutVisible(false);
                toggleSelectTip(false);
                break;
        }
    }

    /**
     * The material must arrive through launch(). The views and both lists are set up before the
     * video path is checked, and the player is created last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_subtitle_role_edit);
        initStatusBar(false);
        material = getIntent().getParcelableExtra("materialEntity");
        if(material == null){
            ToastUtil.showLongToast("视频数据加载失败!");
            finish();
            return;
        }
        videoPath = material.getVideoPath();
        initView();
        setListener();
        setupThumbnails();
        setupSubtitleList();
        if(TextUtils.isEmpty(videoPath)){
            ToastUtil.showLongToast("视频资源没找到!");
            finish();
            return;
        }
        initPlayer(videoPath);
    }

    /**
     * The counter is incremented before the build, so an id is used up even when the build fails.
     */
    private void addSubtitle() {
        MaterialSubtitleInfo info = buildSubtitleInfo(++subtitleIdCounter);
        if(info == null) return;
        List<MaterialSubtitleInfo> list = subtitleAdapter.getData();
        list.add(info);
        // The list is sorted by begin time after each add, which keeps the order that
        // findSubtitleIndex needs.
        Collections.sort(list, MaterialSubtitleRoleEditActivity::compareByBeginTime);
        refreshSubtitleRoles(subtitleIdCounter);
        switchEditMode(0);
        // The edit hint appears 500 ms after the first subtitle ever added, and never again once
        // the preference is stored.
        if(!SPUtils.getInstance().getBoolean("isHasShowModifySubtitleTip",false)) {
            SPUtils.getInstance().put("isHasShowModifySubtitleTip", true);
            if(handler != null){
                handler.postDelayed(this::showEditHint, 500);
            }
        }
    }

    /**
     * Marks the activity destroyed so the timer stops. It then cancels the timer and its task,
     * drops pending handler work and releases the pickers, the managers and the player. Extracted
     * frames are deleted last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        toggleLoading(false,null);
        destroyed = true;
        releaseResources(false);
        if (beginTimePicker != null) {
            beginTimePicker.onDestroy();
            endTimePicker.onDestroy();
            rolePicker.onDestroy();
        }
        if (progressTimer != null) progressTimer.cancel();
        if (progressTask != null) progressTask.cancel();
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
        if (locationManager != null) {
            locationManager.onDestroy();
        }
        releasePlayer();
        FileUtil.deleteDirs(editTempDir);
    }

    /**
     * Leaving the screen pauses playback and shows the play button.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pausePlayback();
    }

    /**
     * Pauses only if the player is playing, but always shows the play button.
     */
    private void pausePlayback() {
        if (playerUtil != null && playerUtil.getMediaPlayer() != null) {
            if (playerUtil.isPlay()) {
                playerUtil.pause();
            }
        }
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Runs once, after the first window focus, when views have measured sizes. It sizes the
     * footer, hides the list and shows a loading dialog that closes after 4000 ms.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && firstFocus) {
            firstFocus = false;
            if(footView != null){
                subtitleListView.post(this::adjustFootHeight);
            }
            subtitleListView.setVisibility(View.GONE);
            toggleLoading(true,"载入数据中，请稍等...");
            handler.postDelayed(this::dismissLoading,4000);
        }
    }

    /**
     * Target of the delayed 4000 ms post in onWindowFocusChanged.
     */
    private void dismissLoading() {
        toggleLoading(false,null);
    }

    /**
     * Position of the current subtitle in the list. The list scroll listener, scrollListToPlayhead
     * and refreshSubtitleRoles share it to avoid repeated seeks.
     */
    private int currentIndex;
    /**
     * The role dialog builder is created once and reused, so voice events can update it between
     * openings.
     */
    private void showRoleEditDialog(){
        if (null == roleDialogBuilder) {
            roleDialogBuilder = MaterialRoleEdtDialog.newInstance(this,addRoleButton);
            roleDialogBuilder.setOnSelectResult(this::onRoleDialogResult);
        }
        roleDialogBuilder.show();
    }

}

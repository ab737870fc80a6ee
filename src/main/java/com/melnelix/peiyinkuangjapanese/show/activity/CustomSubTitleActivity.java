/*
 * Lets the user re-edit the timed subtitle entries of a local video and upload them under a name
 * they choose. The subtitle list passed in the launching Intent is copied into editable entries
 * and shown in a vertical RecyclerView that snaps one page at a time. While a page is current, a
 * 55 ms Timer keeps playback inside that entry's begin/end window. Worker-thread callbacks and
 * HTTP replies reach the UI through the Handler, whose message codes select the branch. onCreate
 * must run its init steps in order, and the list must hold at least one entry. onDestroy stops the
 * player, the timer and the Handler.
 */
package com.melnelix.peiyinkuangjapanese.show.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.xiao.nicevideoplayer.DiySubTitle;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseActivity;
import com.melnelix.peiyinkuangjapanese.base.event.NewDiySubTitleEvent;
import com.melnelix.peiyinkuangjapanese.show.adapter.CustomSubEdtRcvAdapter;
import com.melnelix.peiyinkuangjapanese.show.model.DubEdtEntity;
import com.melnelix.peiyinkuangjapanese.show.model.DubEntity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.LinearSpacingItemDecoration;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.VideoPreviewView;

import callback.CollectChangeListener;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import network.ApiResponse;

/**
 * 自定义字幕重新编辑
 */
public class CustomSubTitleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to null in onDestroy, so runnables posted from the timer check it again before use.
     */
    private NiceVideoPlayer player;
    private ImageView backButton;
    private TextView oldVideoButton;
    private RecyclerView recyclerView;
    private TextView reviewButton, saveButton;

    private String videoUrl, videoId;
    /**
     * These are compared directly with player.getCurrentPosition() and passed to seekTo, so they
     * use the player's position units.
     */
    private int beginTime, endTime;//播放范围起始时间
    private CustomSubEdtRcvAdapter adapter;
    /**
     * The adapter is built on this same list instance; submitSubTitle and the review preview read
     * it back, so they use whatever edit values the entries hold at that moment.
     */
    private List<DubEdtEntity> subList;
    private Timer timer;
    private TimerTask timerTask;
    private PagerSnapHelper snapHelper;
    private LinearLayoutManager layoutManager;
    /**
     * Filled by the name dialog just before submitSubTitle runs, and sent as the name of the
     * upload.
     */
    private String subTitleName;//字幕命名
    private LoadingMoreDialog2 loadingDialog;
    /**
     * The msg.what codes match the request codes passed to HttpUtil: 0 is a network failure, 1 is
     * a query reply and 2 is the upload reply started in submitSubTitle.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message closes the loading dialog first, including errors, so a failed request
            // never leaves the spinner on screen.
            dismissLoadingDialog();
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1://获取视频字幕信息
                    handleQueryResult(msg.obj.toString());
                    break;
                case 2://自定义字幕上传
                    ApiResponse response = new ApiResponse(msg.obj.toString());
                    if ("0000".equals(response.getCode())){
                        ToastUtil.showToast("恭喜您，自定义字幕上传成功!");
                        // Subscribers of NewDiySubTitleEvent are told that a new custom subtitle
                        // exists, and only then does the screen close.
                        EventBus.getDefault().post(new NewDiySubTitleEvent());
                        finish();
                    }else if (ApiResponse.CODE_LOGIN_EXPIRED.equals(response.getCode())) {//token过期
                        // Unlike handleQueryResult, an expired login here only shows a toast and
                        // keeps the screen open, so the edits are not lost.
                        ToastUtil.showLongToast("登录已过期，请重新登录!");
                    }else {
                        ToastUtil.show(CustomSubTitleActivity.this,response.getMessage());
                    }
                    break;
            }
        }
    };

    private void dismissLoadingDialog() {
        // Does nothing if the dialog was never created by showLoading.
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    private void initData() {
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("videoUrl");
        videoId = intent.getStringExtra("videoId");
        // Unchecked cast of the extra written by launch; if the extra is missing, the result is
        // null and subList stays empty.
        List<DubEntity> dubEntities = (List<DubEntity>) intent.getSerializableExtra("subList");

        subList = new ArrayList<>();
        // The try surrounds the whole loop, so an exception from copyByMethod stops copying and
        // leaves only the entries converted before it.
        try {
            if (dubEntities != null) {
                DubEdtEntity dubEdtEntity;
                for (DubEntity dubEntity : dubEntities) {
                    dubEdtEntity = GeneralUtils.copyByMethod(dubEntity, DubEntity.class, DubEdtEntity.class);
                    // The Edt fields start out equal to the original timing and text; from here
                    // on, everything in this screen reads and writes the Edt fields.
                    dubEdtEntity.setEdtTimeB(dubEntity.getBeginTime());
                    dubEdtEntity.setEdtTimeE(dubEntity.getEndTime());
                    dubEdtEntity.setEdtSubTitleContent(dubEntity.getSubTitleContent());
                    subList.add(dubEdtEntity);
                }
            }
        } catch (Exception e) {
            LogUtil.e("copyByMethod:"+e.toString());
        }
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The hide request is sent only while the input method reports that it is active.
        if (imm.isActive()) {//强制隐藏键盘
            imm.hideSoftInputFromWindow(
                    v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //播放器初始化
    private void initPlayer() {
        // finish() only asks for the activity to close; onCreate still goes on to startPlayTimer,
        // which is why the timer code checks for null.
        if (TextUtils.isEmpty(videoUrl)) {
            ToastUtil.showToast("原视频资源没找到，无法正常播放，操作终止!");
            finish();
            return;
        }
        // videoUrl is treated as a local file path, and playback starts only when that file
        // exists.
        File f = new File(videoUrl);

        if (f.exists()) {
            player.setPlayerType(111);
            player.setUp(videoUrl, null);
            // Looping keeps playback running past the end of the file, while the range timer pulls
            // it back into the current entry's window.
            player.setLoop(true);
            TxVideoPlayerController controller = new TxVideoPlayerController(this);
            controller.setPureMode(true);
            controller.setTitle("");
            // Of the controller callbacks, only back does anything here: it shows the same discard
            // prompt as the back icon.
            controller.setClickListener(new TxVideoPlayerController.OnPlayerListener() {
                @Override
                public void backActivity() {
                    showExitConfirm();
                }

                @Override
                public void share() {

                }

                @Override
                public void recommend() {

                }

                @Override
                public void downLoad() {

                }
            });
            player.setController(controller);
            player.start();
        } else {
            ToastUtil.showToast("原视频资源没找到，无法正常播放，操作终止!");
            finish();
        }
    }

    private void showExitConfirm() {
        // When the dialog's listener fires, it dismisses the dialog and finishes, discarding all
        // edits; which of the two buttons triggers it is up to GeneralUtils.
        GeneralUtils.showToastDialog(CustomSubTitleActivity.this, "温馨提示", "修改尚未保存，确定放弃此次编辑？", "继续编辑", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
    }

    //设置字幕修改
    private void submitSubTitle() {
        showLoading("正在保存自定义字幕...", false);
        // Each entry becomes a map with short keys: b and e for the edited times, r for the rule
        // id and c for the edited text.
        List<Map<String, Object>> listMap = new ArrayList<>();
        Map<String, Object> map;
        for (DubEdtEntity edtEntity : subList) {
            map = new HashMap<>();
            map.put("b", edtEntity.getEdtTimeB());
            map.put("e", edtEntity.getEdtTimeE());
            map.put("r", edtEntity.getRuleId());
            map.put("c", edtEntity.getEdtSubTitleContent());
            listMap.add(map);
        }
        try {
            // ApiResponse is used here to build the request body: the list, token, current time,
            // video id and name are packed in before being posted with reply code 2.
            ApiResponse response = new ApiResponse();
            response.putList(listMap);
            response.put("token", SettingUtil.getUserToken());
            response.put("currentTime", GlobalUtil.getCurrentTime());
            response.put("videoId", videoId);
            response.put("subTitleName", subTitleName);
            HttpUtil.sendPostEncode(response.build(), "https://api.example/api/app/v1/vshowRim/subTitleSubmit", handler, 2, getHttpTag());
        } catch (Exception e) {
            e.printStackTrace();
            // If building or sending the request throws, no reply will ever arrive, so the spinner
            // is closed here instead.
            dismissLoadingDialog();
        }
    }

    private void startPlayTimer() {
        // The Timer is created once and reused; each call schedules another task on it.
        if (timer == null) timer = new Timer();

        // The task runs on the Timer's own thread, so it changes the player only through Runnables
        // posted to the Handler.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // destroyed is volatile so this thread sees the flag set by onDestroy; once it is
                // set, the task cancels its own Timer.
                if (!destroyed) {
                    // Local copies, because onDestroy sets player and handler to null on the main
                    // thread while a tick may be running.
                    NiceVideoPlayer p = player;
                    Handler h = handler;
                    if (p != null && h != null && p.isPlay()) {

                        // Past endTime, the player pauses and seeks back to beginTime, so the
                        // current entry plays once and then waits. Before beginTime, a seek is
                        // forced only after playPosition reaches 1000. playPosition counts 55 per
                        // playing tick and is 55 again right after a reset, so this takes 19 ticks
                        // (19 × 55 = 1045), which gives a pending seek time to take effect.
                        if (p.getCurrentPosition() > endTime || p.getCurrentPosition() < beginTime) {
                            if (p.getCurrentPosition() > endTime) {
                                h.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (player == null) return;
                                        player.pause();
                                        player.seekTo(CustomSubTitleActivity.this.beginTime);
                                    }
                                });
                                playPosition = 0;
                            } else if (playPosition >= 1000) {//容错处理
                                h.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (player != null) player.seekTo(CustomSubTitleActivity.this.beginTime);
                                    }
                                });
                                playPosition = 0;
                            }
                        }
                        // The counter grows only while the player is playing; paused ticks leave
                        // it unchanged.
                        playPosition += 55;
                    }
                } else {
                    timer.cancel();
                }
            }
        };

        // First run without delay, then every 55 ms at a fixed delay.
        timer.schedule(timerTask, 0, 55);

    }

    private void initView() {
        player = (NiceVideoPlayer) findViewById(R.id.nice_video_player);
        backButton = (ImageView) findViewById(R.id.iv_back);
        oldVideoButton = (TextView) findViewById(R.id.tv_old_video);
        recyclerView = (RecyclerView) findViewById(R.id.rcv);
        reviewButton = (TextView) findViewById(R.id.tv_sub_review);
        saveButton = (TextView) findViewById(R.id.tv_sub_save);

        //防止界面闪烁
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Turning off change animations stops a redrawn item from cross-fading when the adapter
        // notifies a change.
        animator.setSupportsChangeAnimations(false);
    }

    private void initRecycler() {
        adapter = new CustomSubEdtRcvAdapter(this, subList);
        View view = View.inflate(this, R.layout.layout_custom_sub_bottom, null);
        adapter.setFoot(view);
        // The adapter reports an edited position; if that entry is the current page, the loop
        // window is refreshed at once from its edited times.
        adapter.setChangeListener(new CollectChangeListener() {
            @Override
            public void onClick(int postion) {
                if (postion == currentIndex) {
                    CustomSubTitleActivity.this.setRange(subList.get(postion).getEdtTimeB(), subList.get(postion).getEdtTimeE());
                }
            }
        });
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 8), false, false));
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        // The window starts on entry 0, matching currentIndex = 0; this call throws if subList is
        // empty.
        setRange(subList.get(0).getEdtTimeB(), subList.get(0).getEdtTimeE());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Pages are resolved only once scrolling stops: the snapped view gives the
                // position, and the last adapter position is reported as isLast.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View centerView = snapHelper.findSnapView(layoutManager);
                    int position = layoutManager.getPosition(centerView);
                    boolean isLast = position == layoutManager.getItemCount() - 1;
                    onPageChanged(position, isLast);
                }
            }
        });
    }

    //item滚动变化
    private void onPageChanged(int position, boolean isLast) {
        // On the last position nothing loops, and playback just pauses. Moving from page 0 to page
        // 2 sets currentIndex to 2, takes entry 2's window, seeks to its begin and resumes if
        // paused. Settling on the same page again only resumes a player that the range check had
        // paused.
        if (isLast) {
            if (player != null) player.pause();
        } else if (CustomSubTitleActivity.this.currentIndex != position) {
            CustomSubTitleActivity.this.currentIndex = position;

            // Both indexes are equal here, since currentIndex was just set to position.
            setRange(subList.get(position).getEdtTimeB(), subList.get(CustomSubTitleActivity.this.currentIndex).getEdtTimeE());
            if (player == null) return;

            player.seekTo(beginTime);
            if (player.isPaused()) player.restart();
        } else {
            if (player != null && player.isPaused()) player.restart();
        }

    }

    //设置卡点时间
    private void setRange(int beginTime, int endTime) {
        // The timer task reads these fields on each tick, so a new window is applied on the next
        // tick.
        this.beginTime = beginTime;
        this.endTime = endTime;
    }


    private void handleQueryResult(String json) {
        ApiResponse response = new ApiResponse(json);
        // Any code other than "0000" closes the screen; an expired login gets a long toast, and
        // every other failure gets a retry hint.
        if (!"0000".equals(response.getCode())) {
            if (ApiResponse.CODE_LOGIN_EXPIRED.equals(response.getCode())) {//token过期
                ToastUtil.showLongToast("登录已过期，请重新登录!");
                finish();
                return;
            }

            ToastUtil.showToast("配音原视频信息没找到，请稍候重试~");
            finish();
            return;
        }


    }

    private void showNameDialog(final String title, final String message, final String positiveText, final String negativeText) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);

        // The dialog gets an EditText from an inflated layout, so its value is read directly in
        // the positive handler.
        View view = View.inflate(CustomSubTitleActivity.this, R.layout.layout_edt_view_dub, null);

        final EditText nameInput = (EditText) view.findViewById(R.id.edt_input);
        nameInput.setHint("请对自定义字幕进行命名");
        nameInput.setFocusableInTouchMode(true);
        builder.setExtendView(view);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                subTitleName = nameInput.getText().toString();
                // Returning without dismissing keeps the dialog open, so an empty name can be
                // corrected and no request is sent.
                if (TextUtils.isEmpty(subTitleName)) {
                    ToastUtil.showToastCenter("字幕名字不能为空!");
                    return;
                }
                dialog.dismiss();
                // The keyboard is hidden using the input's window token, and only then does the
                // upload start.
                hideKeyboard(nameInput);
                submitSubTitle();
            }
        });
        // The dialog can only be closed with its two buttons.
        builder.setIsCancelable(false);
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }


    private void showLoading(String message, boolean cancelable) {
        // The dialog is created once and reused; each call changes only its title and shows it if
        // it is not already visible.
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog2(this, R.style.dialog);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setTitle(message);
        if (!loadingDialog.isShowing()) {
            loadingDialog.setDarkTheme(cancelable);
            loadingDialog.show();
        }
    }

    //外部界面跳转
    public static void launch(Context context, List<DubEntity> sublist, String videoId, String videoUrl) {
        Intent intent = new Intent(context, CustomSubTitleActivity.class);
        intent.putExtra("subList", (Serializable) sublist);
        intent.putExtra("videoId", videoId);
        intent.putExtra("videoUrl", videoUrl);
        context.startActivity(intent);
    }

    private void setListener() {
        backButton.setOnClickListener(this);
        oldVideoButton.setOnClickListener(this);
        reviewButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    /**
     * Every action except back pauses the inline player first, so a preview's sound or the name
     * dialog does not overlap playback.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                showExitConfirm();
                break;
            case R.id.tv_old_video:
                player.pause();
                VideoPreviewView preview = new VideoPreviewView(this, videoUrl, "");
                preview.setBottomViewText("关闭预览");
                preview.setTitle("原视频");
                preview.setLocal(true);
                preview.initPlayView();
                preview.startPreview(recyclerView);
                break;
            case R.id.tv_sub_review:
                player.pause();
                // The preview is built from the Edt fields, so it shows unsaved edits rather than
                // the original timing and text.
                List<DiySubTitle> list = new ArrayList<>();
                for (DubEdtEntity edtEntity : subList) {
                    list.add(new DiySubTitle(edtEntity.getEdtTimeB(), edtEntity.getEdtTimeE(), edtEntity.getEdtSubTitleContent()));
                }
                preview = new VideoPreviewView(this, videoUrl, "");
                preview.setBottomViewText("关闭预览");
                preview.setTitle("预览字幕效果");
                preview.setLocal(true);
                preview.initPlayView();
                preview.startPreview(recyclerView, list);
                break;
            case R.id.tv_sub_save:
                player.pause();
                showNameDialog("", "保存字幕", "保存", "取消");
                break;
        }
    }

    /**
     * playPosition is read and written only by the timer task; it is the tick counter used for the
     * before-beginTime check.
     */
    private int playPosition = 0;
    /**
     * Written on the main thread in onDestroy and read on the Timer thread.
     */
    private volatile boolean destroyed = false;
    /**
     * Index of the page currently driving the loop window; only onPageChanged changes it.
     */
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarEnabled(false);
        StatusBarUtil.setTranslucentStatus(this, true);
        setContentView(R.layout.activity_custom_sub_title);
        // The order matters: initData fills subList before initRecycler needs it, initView finds
        // the views used by setListener and initRecycler, and initPlayer starts the player before
        // the timer begins checking its position.
        initData();
        initView();
        setListener();
        initRecycler();
        initPlayer();
        startPlayTimer();
        // The duration is read one second later, after playback has had time to start, and passed
        // to the adapter. onDestroy removes this callback if the screen closes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    CustomSubTitleActivity.this.adapter.setDuration(player.getDuration());
                }
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set first, so a tick that is already running cancels the timer instead of
        // acting on a released player.
        destroyed = true;
        if (player != null) {
            player.release();
            player = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // With handler set to null, any later tick finds it null and posts nothing.
            handler = null;
        }
    }
}

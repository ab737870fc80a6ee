/*
 * Lets the user edit the subtitle lines of a local video and upload them under a name they choose.
 * The launching screen passes DubEntity items through the intent; they are copied into
 * DubEdtEntity objects whose editable begin, end and text fields the adapter and the preview and
 * save actions work on. The snapped item in a vertically paging RecyclerView selects a playback
 * window (startPos to endPos), and a Timer checks the player every 55 ms from a background thread,
 * posting pauses and seeks back to the main-thread handler so playback stays inside that window.
 * Saving asks for a name, posts the edited lines as JSON, and the handler turns the reply code
 * into a toast, an EventBus event and closing the screen.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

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
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.CustomSubEdtRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DubEdtEntity;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DubEntity;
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

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;

/**
 * describe:自定义字幕页面
 */

public class CustomSubTitleActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Used as Message.what by HttpUtil replies; the handler also treats what == 0 as a failed
     * connection.
     */
    private static final int DUB_READY=1;//发送配音准备提交
    private static final int SUB_TITLE_SUBMIT=2;//字幕保存上传服务器
    //视频播放结束时间
    private int endPos;
    //视频播放开始时间
    private int startPos;
    /**
     * Created lazily by showLoadingDialog and reused; every handler message dismisses it through
     * cancelLoadingDialog.
     */
    private LoadingMoreDialog2 moreDialog2;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Grows by 55 on every tick while the player is playing and is reset only when a seek is
     * posted. A position before startPos therefore causes a seek only once the count reaches 1000,
     * for example after 19 ticks from zero (19 × 55 = 1045).
     */
    private int checkCount = 0;
    /**
     * Written on the main thread in onDestroy and read on the timer thread; once it is true, the
     * next tick cancels the timer.
     */
    private volatile boolean isExit = false;
    private NiceVideoPlayer nice_video_player;
    private ImageView iv_back;
    private TextView tv_old_video;
    private RecyclerView rcv;
    private TextView tv_sub_review;
    private TextView tv_sub_save;
    /**
     * Filled in getJumpData before setData hands this same list to the adapter; the preview and
     * save actions read the edited fields from it.
     */
    private List<DubEdtEntity> subList;
    private CustomSubEdtRcvAdapter adapter;
    private LinearLayoutManager layoutManager;
    private PagerSnapHelper helper;
    /**
     * Starts at 0 to match the window that setData sets from item 0.
     */
    private int selectPosition=0;
    private String videoId;
    private String videoUrl;
    /**
     * Set from the naming dialog only after a non-empty check, and then sent as subTitleName in
     * the save request.
     */
    private String subTitleName;


    /**
     * Created during activity construction, so it runs on the main thread; HttpUtil replies and
     * the timer's posted runnables both arrive here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs first for every message, so the loading dialog closes whatever the reply.
            cancelLoadingDialog();
            switch (msg.what) {
                case 0:
                    //服务器连接失败
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case DUB_READY:
                    setVideoAndSubtitleData(msg.obj.toString());
                    break;
                case SUB_TITLE_SUBMIT:
                    // "0000" is the success code and code0003 means the login has expired; any
                    // other code shows the server's rtNote.
                    JsonStore store=new JsonStore(msg.obj.toString());
                    if("0000".equals(store.getRtCode())){
                        ToastUtil.showToast("恭喜您，自定义字幕上传成功!");
                        //发送自定义字幕上传成功事件
                        EventBus.getDefault().post(new NewDiySubTitleEvent());
                        CustomSubTitleActivity.this.finish();
                    }else if(JsonStore.code0003.equals(store.getRtCode())){
                        ToastUtil.showLongToast("登录已过期，请重新登录!");
                    }else{
                        ToastUtil.show(CustomSubTitleActivity.this, store.getRtNote());
                    }
                    break;
            }
        }

    };


    /**
     * Acts only on failure: any code other than "0000" shows a toast and closes the screen, and a
     * success reply changes nothing here.
     */
    private void setVideoAndSubtitleData(String data) {
        JsonStore store = new JsonStore(data);
        if (!"0000".equals(store.getRtCode())) {
            if (JsonStore.code0003.equals(store.getRtCode())) {
                ToastUtil.showLongToast("登录已过期，请重新登录!");
                finish();
            } else {
                ToastUtil.showToast( "配音原视频信息没找到，请稍候重试~");
                finish();
            }
        }
    }

    /**
     * The list is cast to Serializable, so the caller must pass a serializable List implementation
     * (ArrayList is one). The extra keys must match the ones read in getJumpData.
     */
    public static void start(Context context, List<DubEntity> subList, String videoId,String videoUrl) {
        Intent intent = new Intent(context, CustomSubTitleActivity.class);
        intent.putExtra("subList", (Serializable) subList);
        intent.putExtra("videoId", videoId);
        intent.putExtra("videoUrl", videoUrl);
        context.startActivity(intent);
    }

    /**
     * Each action pauses the editor's player first, so it does not keep playing under the preview
     * or the dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                //返回
                isBack();
                break;
            case R.id.tv_old_video:
                //查看原视频
                nice_video_player.pause();
                VideoPreviewView preview = new VideoPreviewView(this, videoUrl, "");
                preview.setBottomViewText("关闭预览");
                preview.setTitle("原视频");
                // videoUrl is a file path that initMedia has checked exists, so the preview is
                // marked local.
                preview.setLocal(true);
                preview.initPlayView();
                preview.startPreview(rcv);
                break;
            case R.id.tv_sub_review:
                //预览效果
                nice_video_player.pause();
                //显示配音界面,自定义字体设置
                List<DiySubTitle> list = new ArrayList<>();
                for (DubEdtEntity ent : subList) {
                    list.add(new DiySubTitle(ent.getEdtTimeB(), ent.getEdtTimeE(), ent.getEdtSubTitleContent()));
                }

                VideoPreviewView preview2 = new VideoPreviewView(this, videoUrl, "");
                preview2.setBottomViewText("关闭预览");
                preview2.setTitle("预览字幕效果");
                preview2.setLocal(true);
                preview2.initPlayView();
                preview2.startPreview(rcv,list);
                break;
            case R.id.tv_sub_save:
                //保存字幕
                nice_video_player.pause();
                //上传字幕保存
                showDubCustomDialog("","保存字幕","保存","取消");
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: getJumpData fills subList before setData reads it, and initView finds the
        // views that setListener and setData use. If initMedia calls finish(), the remaining steps
        // still run and the timer still starts; onDestroy later cancels it.
        super.onCreate(savedInstanceState);
        setBackEnable(false);
        StatusBarUtil.setTranslucentStatus(this, true);
        setContentView(R.layout.activity_custom_sub_title);
        getJumpData();
        initView();
        setListener();
        setData();
        initMedia();
        seekBarScroll();
        // The duration is read one second after playback starts, giving the player time to open
        // the file. The adapter gets whatever getDuration returns at that moment.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter!=null){
                    adapter.setDuration(nice_video_player.getDuration());
                }

            }
        },1000);
    }

    private void getJumpData() {
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("videoUrl");
        videoId = intent.getStringExtra("videoId");
        // This cast is unchecked and relies on start() having stored a List of DubEntity under
        // this key.
        List<DubEntity> list = (List<DubEntity>) intent.getSerializableExtra("subList");
        subList = new ArrayList<>();
        if (list!=null){
            // The try surrounds the whole loop, so an exception on one entry stops copying the
            // rest while the entries already copied stay in the list.
            try {
                for (DubEntity ent:list) {
                    DubEdtEntity data = GeneralUtils.copyByMethod(ent,DubEntity.class,DubEdtEntity.class);
                    // The edit fields start out with the source begin, end and text, so unedited
                    // lines are saved with their original values.
                    data.setEdtTimeB(ent.getBeginTime());
                    data.setEdtTimeE(ent.getEndTime());
                    data.setEdtSubTitleContent(ent.getSubTitleContent());
                    subList.add(data);
                }
            }catch (Exception e){
                LogUtil.e("copyByMethod:"+e.toString());
            }
        }
    }

    private void initMedia() {
        // finish() does not end the method, so each failure path returns before the player is set
        // up.
        if (TextUtils.isEmpty(videoUrl)) {
            ToastUtil.showToast("原视频资源没找到，无法正常播放，操作终止!");
            finish();
            return;
        }
        File file = new File(videoUrl);
        if (!file.exists()) {
            ToastUtil.showToast("原视频资源没找到，无法正常播放，操作终止!");
            finish();
            return;
        }

        nice_video_player.setPlayerType(NiceVideoPlayer.TYPE_IJK); // IjkPlayer
        nice_video_player.setUp(videoUrl, null);
        // Looping keeps playback going, and the timer limits it to the selected window.
        nice_video_player.setLoop(true);

        //自定义操作面板视图
        TxVideoPlayerController controller = new TxVideoPlayerController(this);
        controller.setPureMode(true);
        controller.setTitle("");
        // Only backActivity does anything; it leads to the same unsaved-changes confirmation as
        // the back icon.
        controller.setClickListener(new TxVideoPlayerController.OnPlayerListener() {
            @Override
            public void share() {
                //分享
            }

            @Override
            public void downLoad() {
                //下载

            }

            @Override
            public void recommend() {
                //推荐页
            }

            @Override
            public void backActivity() {
                isBack();
            }

        });
        nice_video_player.setController(controller);
        nice_video_player.start();
    }
    //退出
    private void isBack() {
        // The listener passed here dismisses the dialog and finishes the screen without saving;
        // GeneralUtils.showToastDialog decides which of the two buttons it is attached to.
        GeneralUtils.showToastDialog(CustomSubTitleActivity.this, "温馨提示", "修改尚未保存，确定放弃此次编辑？",
                "继续编辑", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //结束此次编辑
                        CustomSubTitleActivity.this.finish();
                    }
                });
    }

    private void initView() {
        nice_video_player = (NiceVideoPlayer) findViewById(R.id.nice_video_player);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_old_video = (TextView) findViewById(R.id.tv_old_video);
        rcv = (RecyclerView) findViewById(R.id.rcv);
        tv_sub_review = (TextView) findViewById(R.id.tv_sub_review);
        tv_sub_save = (TextView) findViewById(R.id.tv_sub_save);

        ((SimpleItemAnimator)rcv.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void setListener() {
        iv_back.setOnClickListener(this);
        tv_old_video.setOnClickListener(this);
        tv_sub_review.setOnClickListener(this);
        tv_sub_save.setOnClickListener(this);
    }

    private void setData() {
        // The adapter receives the same subList instance, so edits made through it are the values
        // that preview and save read.
        adapter = new CustomSubEdtRcvAdapter(this, subList);
        View view = View.inflate(this, R.layout.layout_custom_sub_bottom, null);
        adapter.setFoot(view);
        adapter.setClickListener(new OnItemClickListener() {
            // Tapping only the currently selected row resets the window to that row's edited
            // times, so new begin or end values take effect. Selecting a different row happens by
            // scrolling.
            @Override
            public void onClick(int position) {
                //点击RECYCLE的item获取点击位置
                if (position == selectPosition) {
                    //重新设置当前字幕的播放区间
                    setStartAndEndPosition(subList.get(position).getEdtTimeB(), subList.get(position).getEdtTimeE());

                }
            }
        });
        rcv.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rcv.setLayoutManager(layoutManager);
        rcv.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 8), false, false));
        // PagerSnapHelper makes each scroll settle on a single row, so findSnapView returns the
        // row treated as selected.
        helper = new PagerSnapHelper();
        helper.attachToRecyclerView(rcv);
        rcv.setAdapter(adapter);

        // Reads element 0, so at least one subtitle must arrive through the intent.
        setStartAndEndPosition(subList.get(0).getEdtTimeB(), subList.get(0).getEdtTimeE());
        rcv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                /**
                 * newState有三种状态：
                 * SCROLL_STATE_IDLE=0; 停止滚动
                 * SCROLL_STATE_DRAGGING=1; 手指拖动
                 * SCROLL_STATE_SETTLING=2; 惯性滑动
                 */

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    // 获取到当前正选中的item的view，即还没被第二个item遮住的item的view
                    View selectView = helper.findSnapView(layoutManager);

                    // 获取获取当前正选中的item的view的position
                    int pos = layoutManager.getPosition(selectView);
                    boolean canPlay = false;
                    // When the snapped row is the adapter's last position, setSelectData is called
                    // with pause = true and only pauses playback instead of selecting a row.
                    if (pos == layoutManager.getItemCount() - 1) {
                        //表示最后一个
                        canPlay = true;
                    }
                    setSelectData(pos, canPlay);
                }

            }
        });
    }

    /**
     * With pause true, it pauses and leaves the selection unchanged. For a new position, it stores
     * the position, takes that row's edited window, seeks to its start and resumes if paused; for
     * example, snapping from row 0 to row 2 moves startPos and endPos to row 2's times and plays
     * from row 2's begin. For the same position, it only resumes if paused.
     */
    private void setSelectData(int position, boolean pause) {
        if (pause) {
            if (nice_video_player != null) {
                nice_video_player.pause();
            }
            return;
        }
        boolean reStart = true;
        if (selectPosition != position) {
            selectPosition = position;
            setStartAndEndPosition(subList.get(selectPosition).getEdtTimeB(), subList.get(selectPosition).getEdtTimeE());
            // The player is null after onDestroy.
            if (nice_video_player == null) {
                return;
            }
            nice_video_player.seekTo(startPos);
            if (nice_video_player.isPaused()) {
                nice_video_player.restart();
            }
            reStart = false;
        }
        if (reStart) {
            //是暂停状态就开始播放
            if (nice_video_player != null && nice_video_player.isPaused()) {
                nice_video_player.restart();
            }
        }
    }

    private void setStartAndEndPosition(int begin, int end) {
        this.startPos = begin;
        this.endPos = end;

    }


    private void seekBarScroll() {
        // The Timer is created once; each call schedules a new task on it.
        if (timer == null) {
            timer = new Timer();
        }
        timerTask = new TimerTask() {

            @Override
            public void run() {
                if (!isExit) {
                    // Copies the fields to locals so the null checks and calls below use the same
                    // objects, even if onDestroy sets the fields to null on the main thread
                    // meanwhile.
                    NiceVideoPlayer p = nice_video_player;
                    Handler h = handler;
                    if (p != null && h != null && p.isPlay()) {
                        // Player calls that change state are posted to the main thread. Example:
                        // with a window of 2000–5000 and a position of 5050, playback pauses and
                        // rewinds to 2000, then stays paused until something restarts it.
                        if (p.getCurrentPosition() > endPos || p.getCurrentPosition() < startPos) {
                            //播放位置大于结束时间 或 播放位置小于开始时间
                            if (p.getCurrentPosition() > endPos) {
                                h.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checked again on the main thread because onDestroy may
                                        // have released the player after this runnable was posted.
                                        if (nice_video_player == null) return;
                                        nice_video_player.pause();
                                        nice_video_player.seekTo(startPos);
                                    }
                                });
                                checkCount = 0;
                            } else if (checkCount >= 1000) {
                                h.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (nice_video_player != null) nice_video_player.seekTo(startPos);
                                    }
                                });
                                checkCount = 0;
                            }
                        }
                        checkCount += 55L;
                    }
                } else {
                    timer.cancel();
                }

            }
        };
        //每55毫秒检查一次播放位置
        timer.schedule(timerTask, 0, 55);

    }

    @Override
    protected void onDestroy() {
        // isExit is set before the player is released and set to null. Cancelling the timer and its
        // task stops the 55 ms checks.
        super.onDestroy();
        isExit = true;
        if (nice_video_player != null) {
            nice_video_player.release();
            nice_video_player = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        // Removing callbacks drops pending replies and posted seek runnables. Setting the handler
        // to null makes the timer's null check skip further posts.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
    /**
     * Sends the token, video id and current time; the reply arrives as DUB_READY and goes to
     * setVideoAndSubtitleData. Any exception while building the request is only printed, and no
     * request is sent.
     */
    private void sendDubReadyRequest() {
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserInfo(this).getUserToken());
            store.putPojo("videoId", videoId);
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(store.toJson(), "https://api.app-server.example/api/app/v1/vshowJoin/dubReady", handler, DUB_READY,this.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void cancelLoadingDialog() {
        if (moreDialog2 != null) {
            moreDialog2.dismiss();
        }
    }
    /**
     * 隐藏软键盘
     */
    private void hideKeyBorad(View editText) {
        // Uses the given view's window token and hides the keyboard only when the input method
        // manager reports it is active.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(imm.isActive()){
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * 保存字幕命名提示框
     * @param title
     * @param text
     */
    private void showDubCustomDialog(String title, String text, String positiveStr,String negativeStr) {
        // The naming field is supplied as the dialog's extend view. Because the dialog is not
        // cancelable, only its two buttons close it.
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(text);
        View view = View.inflate(this, R.layout.layout_edt_view_dub, null);
        EditText edtInput = (EditText) view.findViewById(R.id.edt_input);
        edtInput.setHint("请对自定义字幕进行命名");
        edtInput.setFocusableInTouchMode(true);
        builder.setExtendView(view);
        builder.setPositiveButton(positiveStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                subTitleName=edtInput.getText().toString();
                // Returning without dismissing keeps the dialog open, so the user can type a name
                // and try again.
                if(TextUtils.isEmpty(subTitleName)){
                    ToastUtil.showToastCenter("字幕名字不能为空!");
                    return ;
                }
                // Hides the keyboard using the dialog's input view, before the dialog is dismissed.
                hideKeyBorad(edtInput);
                dialog.dismiss();
                //上传字幕到服务器
                saveSubTitleDataRequest();
            }
        });
        builder.setIsCancelable(false);
        builder.setNegativeButton(negativeStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    private void showLoadingDialog(String message,boolean save) {
        // Reuses one dialog instance. The title updates on every call, but the theme is set only
        // when the dialog is not already showing.
        if (moreDialog2 == null) {
            moreDialog2 = new LoadingMoreDialog2(this, R.style.dialog);
            moreDialog2.setCancelable(false);
        }
        moreDialog2.setTitle(message);
        if (!moreDialog2.isShowing()) {
            moreDialog2.setDarkTheme(save);
            moreDialog2.show();
        }
    }
    private void saveSubTitleDataRequest() {
        showLoadingDialog("正在保存自定义字幕...", false);
        // Each line becomes a map with short keys: b and e hold the edited begin and end, r holds
        // the ruleId copied from the source entity, and c holds the edited text. For example, a
        // line from 1200 to 3400 gives b = 1200 and e = 3400.
        List<Map<String,Object>> array=new ArrayList<>();
        for (DubEdtEntity ent:subList) {
            Map<String,Object> map=new HashMap<>();
            map.put("b",ent.getEdtTimeB());
            map.put("e",ent.getEdtTimeE());
            map.put("r",ent.getRuleId());
            map.put("c",ent.getEdtSubTitleContent());
            array.add(map);
        }
        try {
            JsonStore store = new JsonStore();
            store.putList(array);
            // The token is read through SettingUtil.getUserToken here, while sendDubReadyRequest
            // reads it from the user info.
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPojo("videoId", videoId);
            store.putPojo("subTitleName", subTitleName);
            HttpUtil.sendPostEncode(store.toJson(), "https://api.app-server.example/api/app/v1/vshowRim/subTitleSubmit", handler, SUB_TITLE_SUBMIT, this.getTag());
        } catch (Exception e) {
            e.printStackTrace();
            // No reply will come to close the loading dialog, so it is dismissed here.
            cancelLoadingDialog();
        }
    }

}

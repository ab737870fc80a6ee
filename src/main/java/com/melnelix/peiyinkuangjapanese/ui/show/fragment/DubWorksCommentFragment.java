/*
 * Lets the user review a dubbing work they were invited to comment on, either by voice or by text.
 * setData parses the JSON passed in through newInstance and fills the header, the video cover and
 * the play button. A held press on the record button drives recorderVoice and stopRec, which write
 * a timed mp3 to path. submit either uploads that file through sendVoiceFile or takes the typed
 * text, and both end in sendCommentRequest. The shared handler receives the POST result and hands
 * it to setCommentData, which closes the activity on success. comment_type (0 voice, 1 text)
 * decides which input is shown and what is sent.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import androidx.annotation.Nullable;

import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.listener.UploadCallback;
import com.telriro.commonlib.base.bean.UploadFileInfo;
import com.melnelix.peiyinkuangjapanese.ui.show.model.VideoDetailInfo;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.MeidaRecorderUtil;
import com.melnelix.peiyinkuangjapanese.utils.MusicPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.PermissionUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.CircleImageView;
import com.melnelix.peiyinkuangjapanese.view.customView.VolumeProgressView;
import com.melnelix.peiyinkuangjapanese.view.dialog.CommentShowDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingMoreDialog2;
import com.melnelix.peiyinkuangjapanese.view.popupWind.DubCommentScoreSelectPopupWind;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.store.JsonStore;

public class DubWorksCommentFragment extends BaseFragment implements View.OnClickListener, MusicPlayerUtil.OnPlayStart, MusicPlayerUtil.OnPlayFinish {

    /**
     * The message `what` for the comment POST reply. Its value is 1, so the handler keeps it apart
     * from the network-error code 0.
     */
    private static final int INVITED_COMMENT_DUB = 0X001;

    private View rootView;
    private LoadingMoreDialog2 dialog2;
    private FrameLayout fl_tips, fl_voice,fl_video_cover;
    private NiceVideoPlayer nice_video_player;
    private ImageView iv_video_cover,iv_play_video,iv_record_voice,iv_remove_voice,iv_voice_play;
    private TextView tv_recorder_time, tv_voice_time, tv_tips,tv_dub_score,tv_video_name,tv_invitation_time,tv_accept_time,tv_title,tv_change_mode,tv_save;
    private VolumeProgressView vpv_left, vpv_right;
    private RelativeLayout ll_voice;
    private CircleImageView iv_user_pic;
    private LinearLayout ll_volume,ll_voice_review;
    private EditText edt_review_desc;

    private VideoDetailInfo videoInfo;

    /**
     * isRecorder is true only while the recorder is running. recordTouchHeld tracks the finger on
     * the record button, so a permission grant that arrives after release does not start
     * recording.
     */
    private boolean isRecorder;
    private boolean recordTouchHeld;
    /**
     * currTime is the start timestamp of the current recording. It names the file and is the base
     * for the elapsed time and for voiceTime.
     */
    private long currTime;

    private String data;
    private String logId;
    /**
     * path is the mp3 of the latest voice comment. It is reset to "" when a recording is deleted
     * or is too short, and submit treats "" as no voice comment.
     */
    private String path;
    /**
     * voiceTime is the recording length in milliseconds, set by stopRec and sent as "length".
     */
    private long voiceTime;
    private String commentText;
    private String commentScore;


    private MusicPlayerUtil musicPlayerUtil;

    //录制语音
    private MeidaRecorderUtil mRecorderUtil;
    private SimpleDateFormat formatter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // logId and data come from the arguments written by newInstance. setData later replaces
        // logId with the value inside data.
        if (getArguments() != null) {
            logId = getArguments().getString("logId");
            data = getArguments().getString("data");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so if the fragment's view is recreated, the same rootView
        // is returned and the views are not bound or filled again.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_dub_works_comment, container, false);
            initView();
            setListener();
            setData();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismisses the loading dialog, creating it first if it was never shown, so it does not
        // outlive the fragment.
        showLoadingDialog(false,"");

        if (nice_video_player != null ) {
            nice_video_player.release();
            // Nulling the player makes any later init() call return early.
            nice_video_player = null;
        }
        if (musicPlayerUtil != null && musicPlayerUtil.isPlaying()) {
            musicPlayerUtil.stop();
        }

        // Removes the recorded voice files and the temp files when the screen goes away. Any
        // recording not yet uploaded is lost here.
        FileUtil.deleteDir(new File(GlobalUtil.DYNAMIC_RECORD_PATH));
        FileUtil.deleteFilesInDir(GlobalUtil.TEMP_PATH);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pauses the video when the fragment is no longer visible. The player is released only in
        // onDestroy.
        if (nice_video_player != null )
            nice_video_player.pause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edt_review_desc:
                showRemarkEdtDialog();
                break;
            case R.id.tv_change_mode:
                changeCommentType();
                break;
            case R.id.iv_play_video:
                MyApplication.getInstance().stopAllPlayServices(getContext());
                // The play URL is the fixed media host plus the video path kept in videoInfo.
                // setData fills videoInfo and shows this button in the same success branch.
                init("https://media.dubapp.example" + videoInfo.getVideoPath(), videoInfo.getVideoName());
                break;
            case R.id.fl_voice:
                // Gets the shared player lazily and registers this fragment, so playStart and
                // playFinish drive the voice icon animation.
                if (musicPlayerUtil == null) {
                    musicPlayerUtil = MusicPlayerUtil.getInstance();
                    musicPlayerUtil.setOnPlayStartListener(this);
                    musicPlayerUtil.setOnPlayFinishListener(this);
                }
                // Tapping the voice bubble toggles playback. Stopping also halts the animation and
                // restores the static icon, because playFinish may not be called for a manual
                // stop.
                if (musicPlayerUtil.isPlaying()) {
                    musicPlayerUtil.stop();
                    AnimationDrawable drawable = (AnimationDrawable) iv_voice_play.getBackground();
                    drawable.stop();
                    iv_voice_play.setImageResource(R.mipmap.icon_dynamic_voice);
                } else {
                    // The video is paused before the recorded file is played from position 0, so
                    // the two sounds do not overlap.
                    pauseVideoPlayer();
                    musicPlayerUtil.initMediaPlayer(path, 0,false);
                }
                break;
            case R.id.iv_remove_voice:
                GeneralUtils.showToastDialog(getContext(), "",
                        "确定删除当前录制的语音?", "再考虑一下", "确定", (dialog, which) -> {
                            dialog.dismiss();
                            File file = new File(path);
                            if (file.exists()) {
                                file.delete();
                                LogUtil.i("删除音频");
                            }
                            // Clearing path makes submit refuse an empty voice comment. The view
                            // then returns to the hold-to-record prompt.
                            path = "";
                            showVoiceView(false);
                            ll_volume.setVisibility(View.GONE);
                            tv_tips.setVisibility(View.VISIBLE);
                        });
                break;
            case R.id.tv_dub_score:
                DubCommentScoreSelectPopupWind wind = new DubCommentScoreSelectPopupWind(getContext());
                wind.setClickListener(text -> {
                    // commentScore stays null until a score is picked here, and sendCommentRequest
                    // sends it as it is. The label shows the picked value with the 分 suffix, for
                    // example "4分".
                    commentScore = text;
                    tv_dub_score.setText(String.format("%s分",text));
                });
                wind.show(v);
                break;
            case R.id.tv_save:
                submit();
                break;
            default:
                break;
        }
    }

    public static DubWorksCommentFragment newInstance(String logId, String data) {
        Bundle args = new Bundle();
        args.putString("logId", logId);
        args.putString("data",data);
        DubWorksCommentFragment fragment = new DubWorksCommentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initView() {
        nice_video_player = rootView.findViewById(R.id.nice_video_player);
        tv_dub_score = rootView.findViewById(R.id.tv_dub_score);
        tv_video_name = rootView.findViewById(R.id.tv_video_name);
        fl_video_cover = rootView.findViewById(R.id.fl_video_cover);
        tv_invitation_time = rootView.findViewById(R.id.tv_invitation_time);
        tv_accept_time = rootView.findViewById(R.id.tv_accept_time);
        tv_title = rootView.findViewById(R.id.tv_title);
        iv_user_pic = rootView.findViewById(R.id.iv_user_pic);
        iv_video_cover = rootView.findViewById(R.id.iv_video_cover);
        iv_play_video = rootView.findViewById(R.id.iv_play_video);
        iv_voice_play = rootView.findViewById(R.id.iv_voice_play);
        tv_voice_time = rootView.findViewById(R.id.tv_voice_time);
        fl_voice = rootView.findViewById(R.id.fl_voice);
        iv_remove_voice = rootView.findViewById(R.id.iv_remove_voice);
        ll_voice = rootView.findViewById(R.id.ll_voice);
        tv_tips = rootView.findViewById(R.id.tv_tips);
        vpv_left = rootView.findViewById(R.id.vpv_left);
        tv_recorder_time = rootView.findViewById(R.id.tv_recorder_time);
        vpv_right = rootView.findViewById(R.id.vpv_right);
        ll_volume = rootView.findViewById(R.id.ll_volume);
        fl_tips = rootView.findViewById(R.id.fl_tips);
        iv_record_voice = rootView.findViewById(R.id.iv_record_voice);
        ll_voice_review = rootView.findViewById(R.id.ll_voice_review);
        edt_review_desc = rootView.findViewById(R.id.edt_review_desc);
        tv_change_mode = rootView.findViewById(R.id.tv_change_mode);
        tv_save = rootView.findViewById(R.id.tv_save);

        View rl_video_p = rootView.findViewById(R.id.rl_video_p);
        vpv_right.setOrientation(1);
        vpv_left.setOrientation(3);
        ll_voice.setVisibility(View.GONE);
        // Sets the video area height to the screen width minus 38dp, divided by 1.8. For example,
        // 1080 px wide at 3x density gives (1080 - 114) / 1.8 = 536 px.
        LayoutUtils.setLayoutHeight(rl_video_p, (int) ((ScreenUtils.getScreenWidth() - DensityUtil.dip2px(getContext(), 38)) / 1.8));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setListener() {
        tv_save.setOnClickListener(this);
        tv_dub_score.setOnClickListener(this);
        iv_remove_voice.setOnClickListener(this);
        tv_change_mode.setOnClickListener(this);
        edt_review_desc.setOnClickListener(this);
        iv_play_video.setOnClickListener(this);
        fl_voice.setOnClickListener(this);

        // 长按录音
        iv_record_voice.setOnTouchListener((v, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    LogUtil.i("按下");
                    recordTouchHeld = true;
                    // Keeps scrolling parents from taking over the gesture, which would turn the
                    // press into a CANCEL and cut the recording short.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    PermissionUtils.permission(Manifest.permission.RECORD_AUDIO)
                            .callback(new PermissionUtils.SimpleCallback() {
                                @Override
                                public void onGranted() {
                                    // The permission callback may arrive after the user has let
                                    // go, for example after a system dialog. Recording only starts
                                    // if the press is still held.
                                    if (recordTouchHeld) {
                                        recorderVoice();
                                    }
                                }

                                @Override
                                public void onDenied() {
                                    GeneralUtils.showToastDialog(getActivity(), "", GeneralUtils.getString(R.string.recording_without_permission),
                                            "取消", "去设置", (dialog, which) -> PermissionUtils.jumpToSetting(getActivity()));
                                }
                            }).request();
                    break;
                case MotionEvent.ACTION_UP:
                    // UP and CANCEL both clear the held flag and stop a running recording. A press
                    // that never got permission has nothing to stop.
                    recordTouchHeld = false;
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    if (isRecorder){
                        stopRec();
                    }
                    LogUtil.i("放开");
                    break;
                case MotionEvent.ACTION_CANCEL:
                    LogUtil.i("取消事件，移动到别的地方去了");
                    recordTouchHeld = false;
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    if (isRecorder)
                        stopRec();
                    break;
                case MotionEvent.ACTION_MOVE:
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
            }
            return true;
        });

    }

    private void pauseVideoPlayer() {
        if (nice_video_player != null) {
            nice_video_player.pause();
        }
    }

    private void recorderVoice() {

        // The recorder and its output directory are set up on the first recording only.
        if (mRecorderUtil == null) {
            File file = new File(GlobalUtil.DYNAMIC_RECORD_PATH);
            if (!file.exists())
                file.mkdirs();
            mRecorderUtil = MeidaRecorderUtil.getInstance();
        }

        pauseVideoPlayer();
        showVoiceView(false);
        ll_volume.setVisibility(View.VISIBLE);
        tv_tips.setVisibility(View.GONE);
        tv_recorder_time.setText("00:00");
        isRecorder = true;
        currTime = GlobalUtil.getCurrentTime();
        // Each recording gets a new file named by its start time in milliseconds, so an earlier
        // file is not overwritten.
        path = GlobalUtil.DYNAMIC_RECORD_PATH + currTime + ".mp3";
        mRecorderUtil.startRecord(path, "mp3");

        // Polls every 100 ms while isRecorder is true. Each pass updates both volume meters and
        // the elapsed-time label, then either reschedules itself or ends the recording. Once
        // stopRec clears isRecorder, the next pass does nothing and the loop stops.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isRecorder) {
                    int volume = mRecorderUtil.updateMicStatus();
                    vpv_left.setVolume(volume);
                    vpv_right.setVolume(volume);
                    if (formatter == null) {
                        formatter = new SimpleDateFormat("mm:ss", Locale.CHINESE);
                        formatter.setTimeZone(TimeZone.getTimeZone("ETC/GMT-8"));
                    }
                    // The formatter prints the elapsed milliseconds as minutes and seconds, for
                    // example 12,345 ms gives "00:12". A whole-hour zone offset changes only the
                    // hour field, which is not printed.
                    long currTim = GlobalUtil.getCurrentTime() - currTime;
                    tv_recorder_time.setText(formatter.format(currTim));

                    // 最长录制 30 秒
                    if (currTim >= 30000L) {
                        // When 30,000 ms is reached, stopRec ends the recording even if the finger
                        // is still down. The later UP event then finds isRecorder false.
                        stopRec();
                    } else
                        handler.postDelayed(this, 100);

                }
            }
        }, 100);


    }

    /**
     * Safe to call more than once. Only the first call while recording stops the recorder and
     * keeps or discards the file. Any call resets the volume meters and the record prompt.
     */
    public void stopRec() {
        if (mRecorderUtil != null && isRecorder) {
            mRecorderUtil.stopRecord();
        }
        if (isRecorder) {
            isRecorder = false;
            voiceTime = GlobalUtil.getCurrentTime() - currTime;
            // A recording under 500 ms is discarded: for example 320 ms deletes the file, clears
            // path and shows a toast. This branch returns early with its own reset, so the prompt
            // reads "00:00" rather than the hold-to-record text.
            if (voiceTime < 500) {
                LogUtil.e("录制短");
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                    LogUtil.e("删除音频");
                }
                path = "";
                ToastUtil.showToast("录制时间过短，请重新录制!");
                tv_recorder_time.setText("00:00");
                ll_volume.setVisibility(View.GONE);
                tv_tips.setVisibility(View.VISIBLE);
                vpv_left.setVolume(0);
                vpv_right.setVolume(0);
                return;
            }
            showVoiceView(true);
            // The length is in milliseconds and is rounded to whole seconds: 2900 ms shows as 3″.
            int roundCurrTim = Math.round(voiceTime / 1000f);
            tv_voice_time.setText(roundCurrTim + "″");

            ToastUtil.showToastCenter("\uD83D\uDE0B 语音录制完毕~");
        }
        ll_volume.setVisibility(View.GONE);
        tv_tips.setVisibility(View.VISIBLE);
        tv_recorder_time.setText("长按录制语音");
        vpv_left.setVolume(0);
        vpv_right.setVolume(0);
    }


    private void init(String videoUrl, String videoName) {
        // The player is null after onDestroy, so a late tap does nothing.
        if (nice_video_player == null)
            return;

        // Any voice comment playback is stopped so it does not overlap the video.
        if (musicPlayerUtil != null && musicPlayerUtil.isPlaying()) {
            musicPlayerUtil.stop();
        }

        fl_video_cover.setVisibility(View.GONE);
        nice_video_player.setPlayerType(NiceVideoPlayer.TYPE_IJK);
        // The video is streamed through the app's proxy cache URL rather than the remote URL
        // itself.
        String proxyUrl = MyApplication.getProxyCache(MyApplication.getAppContext()).getProxyUrl(videoUrl, true);
        nice_video_player.setUp(proxyUrl,null);
        TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
        controller.setTitle(videoName);
        controller.setDubbingPreView();
        nice_video_player.setController(controller);
        nice_video_player.start();
    }

    private void setData() {

        // With no data, the header stays as the layout defines it and videoInfo stays null.
        if ( TextUtils.isEmpty(data) )
            return;

        JsonStore store = new JsonStore(data);
        String rtCode = store.getRtCode();
        // Everything below runs only for the success code. Otherwise the screen is left unfilled.
        if (JsonStore.code0000.equals(rtCode)) {
            String headPicture = (String) store.getPojoConverted("headPicture","");
            String coverPath = (String) store.getPojoConverted("coverPath","");
            String videoName = (String) store.getPojoConverted("videoName","");
            String userName = (String) store.getPojoConverted("userName","");
            String commentStatus = (String) store.getPojoConverted("commentStatus","");
            String filePath = (String) store.getPojoConverted("filePath","");
            String title = (String) store.getPojoConverted("title","");
            // The logId inside data overrides the one from the arguments. It is the id sent with
            // the comment.
            logId = (String) store.getPojoConverted("logId","");
            long createTime = (Long) store.getPojoConverted("createTime",0L);
            long  updateTime = (Long) store.getPojoConverted("updateTime",0L);

            GlobalUtil.imageLoadRoundPic(iv_user_pic, "https://media.dubapp.example" + headPicture);
            GlobalUtil.imageLoad(iv_video_cover, "https://media.dubapp.example" + coverPath);
            tv_video_name.setText(videoName);
            tv_title.setText(title);

            // A zero timestamp (the default when the key is missing) hides its label instead of
            // printing the epoch.
            if (createTime != 0L){

                tv_invitation_time.setText(String.format("邀请时间：%s",DateUtil.long2Str(createTime,"yyyy年MM月dd日HH:mm")));
                tv_invitation_time.setVisibility(View.VISIBLE);
            }else
                tv_invitation_time.setVisibility(View.GONE);

            if (updateTime != 0L){
                // The accept label's prefix comes from the server's updateTimeName, followed by
                // the formatted date.
                String updateTimeName = (String) store.getPojoConverted("updateTimeName","");
                tv_accept_time.setText(String.format("%s%s",updateTimeName,DateUtil.long2Str(updateTime,"yyyy年MM月dd日HH:mm")));
                tv_accept_time.setVisibility(View.VISIBLE);
            }else
                tv_accept_time.setVisibility(View.GONE);

            // videoInfo is reused if it already exists, so its filePath and name are what the play
            // button later uses.
            if (videoInfo == null)
                videoInfo = new VideoDetailInfo("","",videoName,coverPath,"",filePath,"","");
            else
                videoInfo.setVideoDetailInfo("","",videoName,coverPath,"",filePath,"","");

            iv_play_video.setVisibility(View.VISIBLE);
        }
    }

    /**************************************语音播放监听状态******************************/

    @Override
    public void playStart(int playState) {
        // The static icon is cleared so the animation drawn as the view's background is visible
        // while the voice plays.
        iv_voice_play.setImageDrawable(null);
        AnimationDrawable drawable = (AnimationDrawable) iv_voice_play.getBackground();
        drawable.start();
    }

    @Override
    public void playFinish(int playState) {
        AnimationDrawable drawable = (AnimationDrawable) iv_voice_play.getBackground();
        drawable.stop();
        iv_voice_play.setImageResource(R.mipmap.icon_dynamic_voice);
    }

    /**
     * true shows the recorded-voice bubble and hides the record button and tips. false goes back
     * to the recording controls.
     */
    private void showVoiceView(boolean isShow) {
        if (isShow) {
            ll_voice.setVisibility(View.VISIBLE);
            fl_tips.setVisibility(View.GONE);
            iv_record_voice.setVisibility(View.GONE);
        } else {
            ll_voice.setVisibility(View.GONE);
            fl_tips.setVisibility(View.VISIBLE);
            iv_record_voice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 切换点评方式
     */
    private void changeCommentType() {
        // Flips between 0 (voice) and 1 (text). Each mode hides the other's input, and the button
        // names the mode it switches to.
        comment_type = comment_type == 0 ? 1 : 0;
        if (comment_type == 0) {
            ll_voice_review.setVisibility(View.VISIBLE);
            edt_review_desc.setVisibility(View.GONE);
            tv_change_mode.setText("切换为文字点评");
        } else {
            ll_voice_review.setVisibility(View.GONE);
            edt_review_desc.setVisibility(View.VISIBLE);
            tv_change_mode.setText("切换为语音点评");
        }
    }


    /**
     * 显示点评弹窗
     */
    public void showRemarkEdtDialog() {
        CommentShowDialog.Builder builder = new CommentShowDialog.Builder(getContext());
        // Empty text is allowed in the dialog. submit is where a blank text comment is refused.
        builder.setCanEmpty(true);
        builder.setBtnText("确定");
        builder.setReplay("点评", "配音作品");
        builder.setReplyHintText("50字以内");
        builder.setOnClickListener((commentDialog, text) -> {
            commentDialog.dismiss();
            // The confirmed dialog text is copied back into edt_review_desc, which submit reads in
            // text mode.
            edt_review_desc.setText(builder.getText());
        });
        Dialog commentDialog = builder.Create();
        EditText editText = builder.getEt();
        // The 50-character limit is enforced in the dialog's editor, which is where all text is
        // typed.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)}); //最大字数限制
        editText.setText(edt_review_desc.getText().toString().trim());
        Window window = commentDialog.getWindow();
        // Without a window the dialog is not shown and the keyboard is not scheduled.
        if (window == null) return;
        commentDialog.show();
        // The keyboard opens 200 ms after show, via the fragment's handler.
        handler.postDelayed(builder::openInputMethod, 200); //延时 显示键盘
    }

    /**
     * 展示加载dialog
     */
    private void showLoadingDialog(boolean isShow, String msg) {
        // Created on first use with a default title. Later calls with an empty message keep
        // whatever title was set last.
        if (dialog2 == null) {
            dialog2 = new LoadingMoreDialog2(getContext(), R.style.dialog);
            dialog2.setTitle("  处理中~  ");
        }

        if (isShow) {
            if (!TextUtils.isEmpty(msg))
                dialog2.setTitle(msg);
            // Checked so a repeated call while showing does not show it again.
            if (!dialog2.isShowing()) {
                dialog2.show();
            }
        } else
            dialog2.dismiss();
    }

    /**
     * 提交邀请点评请求
     */
    private void sendCommentRequest(String url) {

        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            store.putPojo("logId", logId);
            store.putPojo("score", commentScore);
            // Voice mode sends the uploaded file's URL and its length in milliseconds. Text mode
            // sends the trimmed text instead. token, currentTime, logId and score are sent in both
            // modes.
            if (comment_type == 0){
                store.putPojo("commentVoice",url);
                store.putPojo("length",voiceTime);
            }else
                store.putPojo("commentText",commentText);

            // The reply comes back through handler as INVITED_COMMENT_DUB. A network failure
            // arrives as what 0.
            HttpUtil.sendPostEncode(store.toJson(), "https://api.dubapp.example/api/app/v1/vshowRim/invitedCommentDub",
                    handler, INVITED_COMMENT_DUB, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
            // If building or sending the request throws, the loading dialog is dismissed so the
            // screen does not stay blocked.
            showLoadingDialog(false, "");
        }
    }

    /**
     * 提交语音点评
     */
    private void sendVoiceFile() {

        // The loading dialog stays up across the upload and the comment request. It is dismissed
        // by onFail, by a request exception, or by the handler.
        showLoadingDialog(true,"  正在发表点评，请稍等...  ");

        HttpUtil.sendFileByOneToQCloud(new File(path), new UploadCallback() {
            @Override
            public void onProgress(int progress, long currentSize, long totalSize) {
            }

            @Override
            public void onSuccess(List<UploadFileInfo> list) {
            }

            @Override
            public void onFail() {
                showLoadingDialog(false,"");
            }

            @Override
            public void onSuccess(String oriPath, String url) {
                // Only this callback continues the flow: the uploaded file's URL becomes the
                // commentVoice field.
                sendCommentRequest(url);
            }
        });
    }

    /**
     * 配音评论
     */
    public void submit() {
        // Nothing is sent until the user confirms. Validation happens after confirming, so an
        // empty comment only shows a toast.
        GeneralUtils.showToastDialog(getContext(), "", "确定提交当前点评?", "再编辑一下", "确定", (dialog, which) -> {
            dialog.dismiss();

            if (comment_type == 0) {
                // An empty path means no recording was kept: none was made, it was deleted, or it
                // was under 500 ms.
                if (TextUtils.isEmpty(path)) {
                    ToastUtil.showToast("语音点评不能空!");
                    return;
                }
                sendVoiceFile();

            } else {
                // The text is read and trimmed at submit time and stored in commentText for
                // sendCommentRequest.
                commentText = edt_review_desc.getText().toString().trim();
                if (TextUtils.isEmpty(commentText)) {
                    ToastUtil.showToast("请输入点评（50字以内）");
                    return;
                }
                showLoadingDialog(true,"  正在发表点评，请稍等...  ");
                sendCommentRequest("");
            }
        });
    }

    /**
     * Defaults to voice mode, matching the voice input shown at start.
     */
    private int comment_type = 0; // 0 ：语音点评， 1：文字点评
    /**
     * Created when the fragment is constructed. It runs the recording timer, the delayed keyboard,
     * and the POST replies.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INVITED_COMMENT_DUB:
                    // The dialog is dismissed before the reply is parsed, whatever the result.
                    showLoadingDialog(false, "");
                    setCommentData(msg.obj.toString());
                    break;
                case 0: // 网络错误
                    ToastUtil.showToast(R.string.network_error);
                    showLoadingDialog(false, "");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 配音适配数据请求
     */
    private void setCommentData(String jsonStr) {

        // The reply can arrive after the fragment has left its activity, in which case it is
        // ignored.
        if (getActivity() == null) {
            return;
        }

        JsonStore store = new JsonStore(jsonStr);
        String rtCode = store.getRtCode();
        // On success the host activity is closed. code0003 shows the login popup anchored to a
        // header view. Any other code shows the server's message.
        if (JsonStore.code0000.equals(rtCode)) {
            ToastUtil.showToast("点评发表成功!");
            getActivity().finish();
        } else if (JsonStore.code0003.equals(rtCode)) {
            LoginPopupWindow pw = new LoginPopupWindow(getContext());
            pw.show(tv_accept_time);
        } else {
            ToastUtil.showLongToast(store.getRtNote());
        }

    }
}

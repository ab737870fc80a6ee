/*
 * A dubbing panel that records the user's voice while the video clip and an optional background
 * track play from the start, with live subtitles, mic level meters and a remaining-time label. A
 * tap on the record button starts a countdown. When it ends, startRecord registers a listener and
 * starts the recorder. The recorder's callbacks then drive recordStart, per-tick UI updates and
 * recordStop, all posted through one Handler. Callers must supply setDub, setAudioManager and
 * setVideoId before recording: taps are ignored without a dub, and startRecord dereferences
 * audioManager with no null check.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DubEntity;
import com.melnelix.peiyinkuangjapanese.utils.AudioManager;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DubbingPlayerUtil2;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.MusicPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.util.List;
import java.util.Map;

public class CoherentDubCustomView extends LinearLayout implements View.OnClickListener {
    private VolumeProgressView vpv_right, vpv_left;
    private CheckBox cb_bg_sound;
    private TextView tv_to_preview;
    private CheckBox cb_video_sound;
    private TextView tv_talk_time;
    private ImageView iv_start_record;
    private SubtitleCustomView2 subtitle_view;
    private CountDownView2 cdv_dub;
    private AudioManager audioManager;
    private long duration;
    private DubbingPlayerUtil2 dub;
    private MusicPlayerUtil bgmPlayerUtil;
    private String videoId;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so every
     * posted start/stop block runs there.
     */
    private final Handler handler = new Handler() {};
    /**
     * Refreshed by setVideoSoundCheckBox, which runs at inflation and again before each recording,
     * so plugging in headphones between takes is picked up.
     */
    private boolean isHeadphonesPlugged = false;
    private boolean isRecording = false;//是否正在录制

    public CoherentDubCustomView(Context context) {
        this(context, null);
    }

    public CoherentDubCustomView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoherentDubCustomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CoherentDubCustomView(Context context, AttributeSet attrs, int defStyleAttr,
                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * True if any output device is wired headphones, a wired headset, Bluetooth A2DP or Bluetooth
     * SCO. From API 23 the output devices are enumerated; older releases use the AudioManager
     * state flags. A missing audio service counts as not connected.
     */
    private boolean checkIsWired(@NonNull Context context) {
        android.media.AudioManager audioManager = (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android6.0后使用
            AudioDeviceInfo[] audioDevices = audioManager.getDevices(android.media.AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo deviceInfo : audioDevices) {
                int type = deviceInfo.getType();
                if (type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                        || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    return true;
                }
            }
            return false;
        } else {
            return (audioManager.isWiredHeadsetOn()
                    || audioManager.isBluetoothScoOn()
                    || audioManager.isBluetoothA2dpOn());
        }

    }

    private void initView(@NonNull Context context) {
        View view = View.inflate(context, R.layout.layout_dub_coherent_custom_view, this);
        cdv_dub = view.findViewById(R.id.cdv_dub);
        subtitle_view = view.findViewById(R.id.subtitle_view);
        iv_start_record = view.findViewById(R.id.iv_start_record);
        cb_bg_sound = view.findViewById(R.id.cb_bg_sound);
        cb_video_sound = view.findViewById(R.id.cb_video_sound);
        tv_to_preview = view.findViewById(R.id.tv_to_preview);
        tv_talk_time = view.findViewById(R.id.tv_talk_time);
        vpv_left = view.findViewById(R.id.vpv_left);
        vpv_right = view.findViewById(R.id.vpv_right);

        vpv_left.setOrientation(3);
        vpv_right.setOrientation(1);

        iv_start_record.setOnClickListener(this);
        // setOnClickListener makes the view clickable, but the enabled=false that follows keeps
        // preview blocked until a recording finishes without cancel.
        tv_to_preview.setEnabled(true);
        tv_to_preview.setOnClickListener(this);
        tv_to_preview.setEnabled(false);

        // The background-sound and original-sound boxes exclude each other: checking one unchecks
        // the other. The BGM volume changes only once the player exists, which is after the first
        // record tap.
        cb_bg_sound.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (bgmPlayerUtil != null) {
                if (isChecked) {
                    bgmPlayerUtil.setVolume(1f);
                } else {
                    bgmPlayerUtil.setVolume(0f);
                }
            }
            if (isChecked) {
                cb_video_sound.setChecked(false);
            }
        });

        setVideoSoundCheckBox();
    }

    /**
     * 设置音效开启/关闭状态
     */
    private void setVideoSoundCheckBox() {
        // Each call replaces the earlier checked-change listener, so a repeated call never stacks
        // listeners.
        isHeadphonesPlugged = checkIsWired(getContext());
        if (isHeadphonesPlugged) {
            cb_video_sound.setVisibility(View.VISIBLE);
            cb_video_sound.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // The dub volume is touched only during an active recording; before that, the
                // onClick step that checks isPlayVideoSound sets the volume.
                if (isRecording && dub != null) {
                    if (isChecked) {
                        dub.setVolume(1);
                    } else {
                        dub.setVolume(0);
                    }
                }
                if (isChecked) {
                    cb_bg_sound.setChecked(false);
                }
            });
        } else {
            // With no headphones the box is forced off and hidden, so isPlayVideoSound returns
            // false and the video plays muted while recording.
            cb_video_sound.setChecked(false);
            cb_video_sound.setVisibility(View.GONE);
        }
    }

    /**
     * 获取是否播放原音
     */
    public boolean isPlayVideoSound() {
        return cb_video_sound == null ? false : cb_video_sound.isChecked();
    }

    /**
     * 获取是否播放背景音
     */
    public boolean isPlayBgSound() {
        return cb_bg_sound == null ? false : cb_bg_sound.isChecked();
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setAudioManager(AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    /**
     * A null or empty list is ignored, leaving the previous subtitles in place.
     */
    public void setDataList(List<Map> data) {
        if (data == null || data.isEmpty()) return;
        if (subtitle_view != null)
            subtitle_view.setDataList(data);
    }

    public void setDataList2(List<DubEntity> data) {
        if (data == null || data.isEmpty()) return;
        if (subtitle_view != null)
            subtitle_view.setDataList2(data);
    }

    /**
     * Later overwritten from the media player by setDub and again by startRecord.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * 更新同步字幕
     */
    public void updateTime(long currentPosition) {
        if (subtitle_view == null)
            return;
        subtitle_view.updateTime(currentPosition);
    }

    private OnCoherentDubListener dubListener;

    public void setDubListener(OnCoherentDubListener dubListener) {
        this.dubListener = dubListener;
    }

    /**
     * Call order per take: onPrepareRecord when the countdown begins, onStartRecord when it ends,
     * onStopRecord on the handler after stop or cancel, toPreViewDub only when the enabled preview
     * button is tapped.
     */
    public interface OnCoherentDubListener {
        void onPrepareRecord();

        void onStartRecord();

        void onStopRecord(boolean isCancel);

        void toPreViewDub();
    }

    public void setDub(@NonNull DubbingPlayerUtil2 dub) {
        this.dub = dub;
        // Reads the clip length straight from the player; a player that is not prepared may report
        // an invalid duration here.
        this.duration = this.dub.getMediaPlayer().getDuration();
        LogUtils.i("duration:" + duration);
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.iv_start_record:
                // Taps that come too fast are dropped, so one double tap cannot both start and
                // cancel.
                if (GlobalUtil.isFastClick())
                    return;
                // A tap during a recording cancels it. The recorder is stopped, and the UI is
                // reset right away rather than through its finish callback.
                if (isRecording) {
                    if (audioManager != null) audioManager.stopRecord(true);
                    recordStop(true);
                    return;
                }
                if (dub == null) return;
                cdv_dub.reset();
                // The end listener is set before startDown, so the callback is already in place
                // when the countdown finishes.
                cdv_dub.setDownEndListener(() -> {
                    startRecord();
                    if (dubListener != null)
                        dubListener.onStartRecord();
                });
                cdv_dub.startDown(3);
                if (dubListener != null) {
                    dubListener.onPrepareRecord();
                }
                //开启录音前先再次检测是否戴入耳机并设置音效动态开放
                setVideoSoundCheckBox();
                if (isPlayVideoSound()) {//如果要打开视频音效，那么以原视频音量播放
                    dub.setVolume(1);
                } else {
                    dub.setVolume(0);
                }
                // The video is rewound during the countdown so that playback and recording start
                // together from position zero.
                dub.seekTo(0);
                // The BGM player is created once per view. For videoId "42" it loads DUB_FILE_PATH
                // + "42/bgm.mp3", and later takes reuse that instance.
                if (bgmPlayerUtil == null) {
                    bgmPlayerUtil = MusicPlayerUtil.getInstance();
                    bgmPlayerUtil.initMediaPlayer(GlobalUtil.DUB_FILE_PATH + videoId + "/bgm.mp3");
                }
                break;
            case R.id.tv_to_preview:
                if (dubListener != null)
                    dubListener.toPreViewDub();
                break;
        }
    }

    private void startRecord() {
        // With no player the take is treated as cancelled: the user sees a toast and the UI is
        // reset.
        if (dub == null || dub.getMediaPlayer() == null) {
            ToastUtils.showLong("配音异常!");
            recordStop(true);
            return;
        }
        if (bgmPlayerUtil != null) {
            // The BGM volume comes from the checkbox at this moment, so a box toggled during the
            // countdown still applies.
            bgmPlayerUtil.setVolume(isPlayBgSound() ? 1f : 0f);
            bgmPlayerUtil.seekTo(0);
        }
        this.duration = dub.getMediaPlayer().getDuration();
        audioManager.setOnAudioManagerRecordListener(new AudioManager.OnAudioManagerRecordListener() {
            @Override
            public void onRecordingStart(int filePath) {
                // Playback begins only when the recorder reports it has started, which keeps voice
                // and video aligned.
                recordStart();
            }

            @Override
            public void onRecording(int lastTime, int currentVolume, int totalTime) {
                // Each recording tick syncs subtitles to the video position and feeds the mic
                // level to both meters. The label shows duration minus position; for example,
                // 60000 minus 15000 gives 45000 to format.
                long currentPosition = dub.getMediaPlayer().getCurrentPosition();
                updateTime(currentPosition);
                //3.更新麦克风状态显示
                int volume = audioManager.updateMicStatus();
                vpv_right.setVolume(volume);
                vpv_left.setVolume(volume);
                tv_talk_time.setText(String.format("%s", DateUtil.secondsformatTime(duration - currentPosition)));
            }

            @Override
            public void onRecordingFinish(int filePath, boolean isCancel) {
                LogUtils.i("userToStop:" + isCancel);
                // This finish callback passes the recorder's cancel flag on, so a natural end
                // enables preview.
                recordStop(isCancel);
            }
        });

        String path = GlobalUtil.DUB_FILE_PATH + videoId + "/bgm_copy.pcm";
        // The recording length is the clip duration cast to int, and the output goes into the
        // video's folder as bgm_copy.pcm.
        audioManager.startRecording(path, (int) dub.getMediaPlayer().getDuration(), 0, true);
        if (dub != null) dub.seekTo(0);
    }

    private void recordStart() {
        handler.post(() -> {
            if (subtitle_view != null)
                subtitle_view.reset();
            // isRecording becomes true only here, so the original-sound toggle starts affecting
            // the dub volume once playback begins.
            isRecording = true;
            dub.start();
            LogUtils.i("videoPlay");
            if (bgmPlayerUtil != null) {
                bgmPlayerUtil.seekTo(0);
                bgmPlayerUtil.start();
            }
            iv_start_record.setImageResource(R.mipmap.icon_dynamic_record_voice_red);
            tv_talk_time.setText(String.format("%s", DateUtil.secondsformatTime(duration)));
            setPreViewBtnState(false);
        });
    }

    private void recordStop(boolean isCancel) {
        handler.post(() -> {
            isRecording = false;
            if (bgmPlayerUtil != null) {
                bgmPlayerUtil.pause();
            }
            if (dubListener != null)
                dubListener.onStopRecord(isCancel);
            // After any stop the video is rewound and its volume returned to full, so preview or
            // normal playback is not left muted.
            dub.seekTo(0);
            iv_start_record.setImageResource(R.mipmap.icon_dynamic_record_voice_pink);
            // A cancel resets the countdown and keeps preview disabled. A completed take marks the
            // countdown finished, enables preview and shows a toast.
            if (isCancel) {
                cdv_dub.reset();
                setPreViewBtnState(false);
            } else {
                cdv_dub.downFinish();
                setPreViewBtnState(true);
                ToastUtil.showToast("配音完成!");
            }
            dub.setVolume(1);//恢复原有录制音量
            vpv_left.setVolume(0);
            vpv_right.setVolume(0);
            tv_talk_time.setText("点击开始配音");
            if (subtitle_view != null)
                subtitle_view.reset();
        });
    }

    /**
     * True enables preview with blue styling; false disables it with gray styling.
     */
    private void setPreViewBtnState(boolean config) {
        if (config) {
            tv_to_preview.setEnabled(true);
            tv_to_preview.setBackgroundResource(R.drawable.bg_radius10_mainblue_line);
            tv_to_preview.setTextColor(GeneralUtils.getColors(R.color.mainBlue));
        } else {
            tv_to_preview.setEnabled(false);
            tv_to_preview.setBackgroundResource(R.drawable.bg_radius10_gray_d1d2d8_line);
            tv_to_preview.setTextColor(GeneralUtils.getColors(R.color.gray_d1d2d8));
        }
    }

    /**
     * Stops and releases the recorder, stops the BGM, then drops queued start/stop blocks so none
     * run against the view after teardown.
     */
    public void onDestroy() {
        if (audioManager != null) {
            audioManager.stopRecord(true);
            audioManager.release();
        }
        if (bgmPlayerUtil != null) {
            bgmPlayerUtil.stop();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Unlike a cancel tap, this does not call recordStop. The UI resets only if the recorder later
     * delivers onRecordingFinish.
     */
    public void stopRecord() {
        if (isRecording && audioManager != null) {
            audioManager.stopRecord(true);
            isRecording = false;
        }
    }

    public void showFirstTips() {
        // The tip shows until the user taps its button, which dismisses it and saves the flag so
        // it is not shown again.
        if (!SettingUtil.isCoherentDubTips()) {
            GeneralUtils.showSingleDialog(getContext(), "温馨提示", "连贯配模式下，连接耳机可以边配音边播放视频原音!", "我知道了", false, (dialog, which) -> {
                dialog.dismiss();
                SettingUtil.isCoherentDubTips(true);
            });
        }
    }
}

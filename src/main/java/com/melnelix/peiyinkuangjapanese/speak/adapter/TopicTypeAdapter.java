/*
 * Binds topic sentences into a list and drives normal playback, slow playback, favourites and
 * recording of the user's imitation for each row. Play and favourite taps first post to the
 * server, and the replies come back through the shared handler, whose message code picks the
 * action and whose arg1 is the row position. Each row's TopicEntity holds its playing flags and
 * progress, and playback changes update it and call notifyItemChanged so the bind method redraws
 * from it. The record sheet keeps its views and the recorder in fields shared by the touch, timer
 * and dismiss code. release stops the players and drops pending handler work.
 */
package com.melnelix.peiyinkuangjapanese.speak.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.bluesky.ffmpegapi.FFmpegApiUtil;
import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseViewHolder;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.pay.activity.CourseVipDetailActivity;
import com.melnelix.peiyinkuangjapanese.speak.model.TopicEntity;
import com.melnelix.peiyinkuangjapanese.utils.AudioManager;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LocalMusicPlayer;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.MeidaRecorderUtil;
import com.melnelix.peiyinkuangjapanese.utils.MusicPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.peiyinkuangjapanese.view.customView.RoundProgressView;
import com.melnelix.peiyinkuangjapanese.view.customView.VolumeProgressView;
import com.melnelix.peiyinkuangjapanese.view.dialog.DoubleChoiceDialog;

import callback.CollectChangeListener;

import java.io.File;
import java.util.List;

import report.ErrorInfoBuilder;
import report.ErrorLogger;

import network.ApiResponse;

/**
 * 专题适配器类
 */

public class TopicTypeAdapter extends RcvBaseAdapter<TopicEntity> implements MusicPlayerUtil.OnPlayFinish,
        MusicPlayerUtil.OnPlayStart, AudioManager.OnAudioManagerPlayFinishListener {

    /**
     * Shared player for normal-speed playback; the adapter becomes its start and finish listener
     * in the constructor and unhooks in release.
     */
    private final MusicPlayerUtil musicPlayer;
    /**
     * The request codes given to sendPostEncode (1 from the play button, 2 from the favourite
     * item, 3 from the slow button) are the cases handled here, with arg1 read as the row
     * position.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //网络错误
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1: //正常播放日志返回
                    handleNormalResponse(msg.obj.toString(), msg.arg1);
                    break;
                case 2: //收藏结果
                    String result = msg.obj.toString();
                    ApiResponse apiResponse = new ApiResponse(result);
                    // Only "0000" counts as success; any other code toasts the server's message
                    // and leaves the row unchanged.
                    if ("0000".equals(apiResponse.getCode())) {
                        //刷新ui
                        int position = msg.arg1;
                        // A positive collectId means collected, so a success flips it: e.g. 57
                        // becomes 0 and the listener is told, while 0 becomes 100, which only
                        // needs to be positive for the next check in the more button.
                        if (mData.get(position).getCollectId() > 0) {
                            mData.get(position).setCollectId(0);
                            ToastUtil.showToast("取消收藏成功");
                            // Only removal from favourites is reported to collectListener, with
                            // the row position.
                            if (collectListener!=null){
                                collectListener.onClick(position);
                            }
                        } else {
                            mData.get(position).setCollectId(100);
                            ToastUtil.showToast("收藏成功");
                        }
                    } else {
                        ToastUtil.showToast(apiResponse.getMessage());
                    }
                    break;
                case 3: //慢速播放日志返回
                    handleSlowResponse(msg.obj.toString(), msg.arg1);
                    break;
            }
        }
    };

    /**
     * Singleton used for slow playback of PCM files; the adapter registers as its listener on each
     * slow-button tap.
     */
    private AudioManager audioManager;
    /**
     * Set by release and checked by the download callback and showTrialExpiredDialog, which can
     * run after the screen is gone.
     */
    private boolean destroyed = false;

    /**
     * Plays the user's own recording; obtained lazily in the record sheet and stopped when a
     * normal or slow play is tapped.
     */
    private LocalMusicPlayer localPlayer;
    /**
     * These views belong to the most recently opened record sheet; showRecordPopup overwrites them
     * each time, so the timer and button code act on the latest sheet.
     */
    private VolumeProgressView leftVolumeView;
    private TextView talkTimeView;
    private VolumeProgressView rightVolumeView;
    private ImageView playRecordView;
    private ImageView deleteRecordView;
    private LinearLayout buttonLayout;
    /**
     * False while recording; the 100 ms loop in startRecording stops rescheduling once
     * stopRecording or the sheet's dismissal sets it true.
     */
    private boolean recordFinished;
    /**
     * Whole seconds shown in talkTimeView, reset to 0 at each recording start.
     */
    private int recordSeconds = 0;
    private MeidaRecorderUtil recorder;
    private ImageView recordView;
    /**
     * Start of the current one-second window, moved forward each time a second is counted.
     */
    private long recordStartTime;


    /**
     * Hooks the adapter to the normal player at once; the slow player listener is set later, on
     * each slow-button tap.
     */
    public TopicTypeAdapter(Context context, List<TopicEntity> list) {
        super(context, list);
        musicPlayer = MusicPlayerUtil.getInstance();
        musicPlayer.setOnPlayFinishListener(this);
        musicPlayer.setOnPlayStartListener(this);

        audioManager = AudioManager.getInstance();
    }

    /**
     * Posted through handler so the list is changed on the handler's thread; the null check skips
     * the post after release, and the row's slow state is reset by stopSlowAt.
     */
    @Override
    public void onPlayFinish(final int position) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // An empty list means the data was cleared, so the position can no longer be
                    // indexed.
                    if (mData.isEmpty()) {
                        return;
                    }
                    stopSlowAt(position);
                }
            });
        }
    }

    /**
     * Marks the row as slow-playing so the next bind shows the slow progress ring instead of the
     * slow button.
     */
    @Override
    public void onPlayStart(final int position) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mData.isEmpty()) {
                        return;
                    }
                    mData.get(position).setPlayingSlow(true);
                    notifyItemChanged(position);
                }
            });
        }
    }

    /**
     * Copies the player's position and duration into the row's slow fields so the ring redraws
     * with them.
     */
    @Override
    public void onPlaying(final int position, final long currentPosition, final long max) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mData.isEmpty()) {
                        return;
                    }

                    TopicEntity topicEntity = mData.get(position);
                    topicEntity.setMaxSlow((int) max);
                    topicEntity.setProgressSlow((int) currentPosition);
                    notifyItemChanged(position);
                }
            });
        }
    }

    /**
     * Redraws a row only from its TopicEntity: each playing flag decides whether a button or its
     * progress ring shows, and the listeners capture this bind's position, so notifyItemChanged
     * rebinds them with fresh values.
     */
    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final TopicEntity topicEntity = mData.get(position);
        final String statementChinese = topicEntity.getStatementChinese();
        final String statementEnglish = topicEntity.getStatementContent();
        topicEntity.getTopicId();
        final String statementId = topicEntity.getStatementId();

        long progress = topicEntity.getProgress();
        long max = topicEntity.getMax();

        long maxSlow = topicEntity.getMaxSlow();
        long progressSlow = topicEntity.getProgressSlow();

        //正常播放
        boolean playing = topicEntity.isPlaying();
        //慢速播放
        boolean playingSlow = topicEntity.isPlayingSlow();

        if (playing) {
            viewHolder.playProgress.setVisibility(View.VISIBLE);
            viewHolder.playButton.setVisibility(View.GONE);
        } else {
            viewHolder.playButton.setVisibility(View.VISIBLE);
            viewHolder.playProgress.setVisibility(View.GONE);
        }

        if (playingSlow) {
            viewHolder.slowProgress.setVisibility(View.VISIBLE);
            viewHolder.slowButton.setVisibility(View.GONE);
        } else {
            viewHolder.slowButton.setVisibility(View.VISIBLE);
            viewHolder.slowProgress.setVisibility(View.GONE);
        }

        // Progress is stored as long but the ring takes int, so it is cast here.
        viewHolder.playProgress.setMax((int) max);
        viewHolder.playProgress.setProgress((int) progress);

        viewHolder.slowProgress.setMax((int) maxSlow);
        viewHolder.slowProgress.setProgress((int) progressSlow);

        viewHolder.englishView.setText(statementEnglish);
        // Numbering is one-based, e.g. position 0 with text X shows "1.X".
        viewHolder.chineseView.setText((position + 1) + "." + statementChinese);

        viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().onStartPlay(getContext());
                //正常播放
                if (localPlayer != null && localPlayer.isPlay()) {
                    localPlayer.stopMusicPlayer();
                }

                if (audioManager.isPlay() || musicPlayer.isPlaying()) {
                    ToastUtil.showToast("客官别急，听完一个再一个~");
                    return;
                }

                // Playback does not start here: the log request goes out with type 1 and
                // handleNormalResponse starts the player when the reply comes.
                sendPlayLog(statementId, position, 1);
            }
        });

        //停止
        viewHolder.playProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopNormalAt(position);
            }
        });


        viewHolder.slowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registering before each slow request makes this adapter receive the slow
                // player's callbacks.
                audioManager.setOnAudioManagerPlayListener(TopicTypeAdapter.this);
                //慢速播放
                if (localPlayer != null && localPlayer.isPlay()) {
                    localPlayer.stopMusicPlayer();
                }

                if (audioManager.isPlay() || musicPlayer.isPlaying()) {
                    ToastUtil.showToast("客官别急，听完一个再一个~");
                    return;
                }

                // Type 3 sends the reply to handleSlowResponse, which downloads or plays the slow
                // audio.
                sendPlayLog(statementId, position, 3);
            }
        });

        //停止
        viewHolder.slowProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSlowAt(position);
            }
        });

        viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collected means a positive collectId, the same rule the handler uses when
                // toggling.
                boolean collected = false;
                if (topicEntity.getCollectId() > 0) {
                    collected = true;
                } else {
                    collected = false;
                }

                //弹出收藏和我要模仿
                showMorePopup(v, collected, position, statementId);
            }
        });

    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_topic_type);
    }

    /**
     * Stops all three players, unhooks their listeners and drops queued work; with handler null,
     * the callbacks that check it stop posting.
     */
    public void release() {
        //表示已消毁
        destroyed = true;
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.setOnPlayStartListener(null);
            musicPlayer.setOnPlayFinishListener(null);
        }

        if (localPlayer != null) {
            localPlayer.setOnPlayListener(null);
            localPlayer.stopMusicPlayer();
        }

        if (audioManager != null) {
            audioManager.stopPlay();
            audioManager.release();
        }

        if (handler != null) {
            // This also cancels the 300 ms progress loop, the recording timer and any pending
            // trial dialog.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * On a success reply starts normal playback of the row's file unless the player is busy; the
     * playing flag is set before the progress loop starts because the loop runs only while it is
     * set. Other reply codes do nothing.
     */
    public synchronized void handleNormalResponse(String result, int position) {
        ApiResponse apiResponse = new ApiResponse(result);
        String resultCode = apiResponse.getCode();
        if ("0000".equals(resultCode)) {
            if (!musicPlayer.isPlaying()) {
                final String isPlay = apiResponse.get("isPlay").toString();
                TopicEntity topicEntity = mData.get(position);
                String filePath = topicEntity.getFilePath();
                topicEntity.setPlaying(true);
                notifyItemChanged(position);

                // The entity's file path is appended to the media host to form the stream URL.
                musicPlayer.initMediaPlayer("https://media.app.example" + filePath, position, false);
                startProgressUpdate(position);
                // An identity of "normal" with isPlay "0" in the reply schedules the trial dialog
                // 3000 ms after playback begins; any other combination plays without it.
                if ("normal".equals(SettingUtil.getUserInfo(getContext().getApplicationContext()).getIdentity())
                        && "0".equals(isPlay)) {

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showTrialExpiredDialog();
                        }
                    }, 1000 * 3);
                }

            } else {
                ToastUtil.showToast("客官别急，听完一个再一个~");
            }
        }
    }

    /**
     * Self-rescheduling loop: every 300 ms while the row's playing flag is set, it copies position
     * and duration into the entity and redraws; stopNormalAt clears the flag, so the next tick
     * does nothing and the loop ends. A 9 s clip gets about 30 updates.
     */
    private void startProgressUpdate(final int position) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (musicPlayer != null) {
                        TopicEntity topicEntity = mData.get(position);
                        if (topicEntity.isPlaying()) {
                            topicEntity.setProgress(musicPlayer.getCurrentPosition());
                            topicEntity.setMax(musicPlayer.getMax());
                            notifyItemChanged(position);
                            handler.postDelayed(this, 300);
                        }
                    }
                }
            });
        }
    }

    /**
     * 自定义回调
     */
    private CollectChangeListener collectListener;

    public void setCollectListener(CollectChangeListener collectListener) {
        this.collectListener = collectListener;
    }

    /**
     * On success and with the slow player idle, plays the row's cached slow PCM or downloads and
     * converts it first; a failed reply shows the network error toast, unlike the normal path.
     */
    private void handleSlowResponse(String result, int position) {
        ApiResponse apiResponse = new ApiResponse(result);
        String resultCode = apiResponse.getCode();
        if ("0000".equals(resultCode)) {
            if (!audioManager.isPlay()) {
                final String isPlay = apiResponse.get("isPlay").toString();
                // Cache files sit under USER_RECORD_PATH/topicId/, e.g. topic 12 and statement 34
                // give 12/34_slow.pcm and 12/34_slow.mp3.
                File pcmFile = new File(GlobalUtil.USER_RECORD_PATH + mData.get(position).getTopicId() + "/" + mData.get(position).getStatementId() + "_slow.pcm");
                File mp3File = new File(GlobalUtil.USER_RECORD_PATH + mData.get(position).getTopicId() + "/" + mData.get(position).getStatementId() + "_slow.mp3");
                // Downloads whenever the PCM is missing, even if an mp3 from an earlier download
                // exists, so the conversion runs again.
                if (!pcmFile.exists()) {
                    downloadSlowAudio(position);
                } else {
                    if (pcmFile.exists()) {
                        //播放pcm
                        audioManager.playPCM(GlobalUtil.USER_RECORD_PATH + mData.get(position).getTopicId() + "/" + mData.get(position).getStatementId() + "_slow.pcm", position, 0.8);
                    }
                }

                // Same trial rule as normal playback, read with the adapter's context instead of
                // the application context.
                if ("normal".equals(SettingUtil.getUserInfo(getContext()).getIdentity())
                        && "0".equals(isPlay)) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showTrialExpiredDialog();
                        }
                    }, 1000 * 3);
                }
            } else {
                ToastUtil.showToast("客官别急，听完一个再一个~");
            }

        } else {
            ToastUtil.showToast(R.string.network_error);
        }
    }

    /**
     * Built once and reused, so repeated trial checks never stack dialogs.
     */
    private DoubleChoiceDialog trialDialog;

    /**
     * Does nothing after release; otherwise builds the non-cancelable dialog on first call and
     * later reshows it only if hidden. The positive button opens the VIP detail screen, the
     * negative one starts the index screen.
     */
    public void showTrialExpiredDialog() {
        if (!destroyed) {
            //试听或任学过期
            if (trialDialog == null) {
                DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(getContext());
                builder.setTitle("提示");
                builder.setMessage("预览试学时间已到，购买任学套餐才能任学所有！（电脑+APP）");
                builder.setIsCancelable(false);
                builder.setPositiveButton("查看详情！", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CourseVipDetailActivity.start(getContext());
                    }
                });
                builder.setNegativeButton("返回首页", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getContext().startActivity(IndexActivity.newIntent(getContext(), "", false));
                    }
                });
                trialDialog = builder.create();
                trialDialog.show();
            } else {
                if (!trialDialog.isShowing()) {
                    trialDialog.show();
                }
            }
        }
    }

    /**
     * Marks the row slow-playing at once so the ring shows during the download, saves the mp3 next
     * to the PCM target, converts it with FFmpeg and plays the PCM.
     */
    private void downloadSlowAudio(final int position) {
        final TopicEntity entity = mData.get(position);
        entity.setPlayingSlow(true);
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            });
        }
        final String path = GlobalUtil.USER_RECORD_PATH + entity.getTopicId() + "/" + entity.getStatementId() + "_slow.mp3";
        HttpUtil.downLoadFile(
                "https://media.app.example" + entity.getFilePath(),
                path,
                new MyFileCallBack() {
                    @Override
                    public void onResponse(File response, int id) {
                        // The download can finish after release; returning here keeps a closed
                        // screen from converting and playing audio.
                        if (destroyed) {
                            return;
                        }
                        String toPcm = FFmpegApiUtil.Mp3ToPcmFromJNI(response.getAbsolutePath(), GlobalUtil.USER_RECORD_PATH + entity.getTopicId() + "/" + entity.getStatementId() + "_slow.pcm");

                        // Only the exact text "Mp3toPcm Done" counts as success; any other result,
                        // including null, is logged and sent as an error report.
                        if ("Mp3toPcm Done".equals(toPcm)) {
                            AudioManager.getInstance().playPCM(GlobalUtil.USER_RECORD_PATH + entity.getTopicId() + "/" + entity.getStatementId() + "_slow.pcm", position, 0.8);
                        } else {
                            ErrorLogger.log("Mp3toPcm失败 errmsg:" + (toPcm == null ? "null" : toPcm));
                            GlobalUtil.sendErrorFailure(getContext(), ErrorInfoBuilder.build(null, null, toPcm), "android音频解码失败(Mp3->PCM)", true);
                        }
                    }
                });
    }

    /**
     * Resets a row to idle slow state; used by the finish callback, the slow ring tap and the
     * record sheet's play button.
     */
    private void stopSlowAt(int position) {
        if (mData.isEmpty()) {
            return;
        }

        audioManager.stopPlay();
        TopicEntity topicEntity = mData.get(position);
        topicEntity.setPlayingSlow(false);
        topicEntity.setMaxSlow(0);
        notifyItemChanged(position);
    }

    /**
     * 上传播放日志
     *
     * @param statementId
     * @param position    列表位置
     * @param type        返回消息的类型
     */
    private void sendPlayLog(String statementId, int position, int type) {
        // Both speeds send token, current time, statementId and playType "0"; only type decides
        // which handler case reads the reply. Errors while building the request are printed and
        // the tap has no effect.
        ApiResponse apiResponse;
        try {
            apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("statementId", statementId);
            apiResponse.put("playType", "0");
            HttpUtil.sendPostEncode(apiResponse.toParams(), "https://api.app.example/api/app/v1/speak/updatePlayLog", handler, type, position, -1L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Finish callback that resets the row's normal playback.
     */
    @Override
    public void playFinish(int position) {
        stopNormalAt(position);
    }

    /**
     * Marks the row as playing when playback starts and redraws it.
     */
    @Override
    public void playStart(final int position) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mData.isEmpty()) {
                    return;
                }
                TopicEntity topicEntity = mData.get(position);
                topicEntity.setPlaying(true);
                notifyItemChanged(position);
            }
        });
    }

    /**
     * Stopping the player and clearing the playing flag also ends the progress loop; progress
     * returns to 0 so the ring draws empty next time.
     */
    private void stopNormalAt(int position) {
        musicPlayer.stop();
        TopicEntity topicEntity = mData.get(position);
        topicEntity.setProgress(0);
        topicEntity.setPlaying(false);
        notifyItemChanged(position);
    }

    /**
     * Shows a two-item menu near the more button: imitate opens the record sheet after the
     * permission check, and the favourite item toggles through the server, labelled by the current
     * state.
     */
    private void showMorePopup(final View v, final boolean collected, final int position, final String statementId) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popupwindow_more_2_item, null);

        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // A background drawable lets the focusable popup close on touches outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        //我要模仿
        LinearLayout recordLayout = (LinearLayout) popupView.findViewById(R.id.ll1);
        ImageView recordIcon = (ImageView) popupView.findViewById(R.id.iv1);
        recordIcon.setImageResource(R.mipmap.icon_speak_talk);
        TextView recordText = (TextView) popupView.findViewById(R.id.tv1);
        recordText.setText("我要模仿");

        //收藏
        LinearLayout collectLayout = (LinearLayout) popupView.findViewById(R.id.ll2);
        ImageView collectIcon = (ImageView) popupView.findViewById(R.id.iv2);
        collectIcon.setImageResource(R.drawable.selector_icon_list_img_speak_collect);
        TextView collectText = (TextView) popupView.findViewById(R.id.tv2);
        if (collected) {
            collectIcon.setSelected(true);
            collectText.setText("已收藏");
            collectText.setSelected(true);
        } else {
            collectIcon.setSelected(false);
            collectText.setSelected(false);
            collectText.setText("收藏");
        }

        // Recording needs the record-audio permission, so the tap goes through
        // RecordPermissionListener instead of opening the sheet directly.
        recordLayout.setOnClickListener(new RecordPermissionListener(this, v, position, popupWindow));
        collectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes before the request; the reply arrives as message 2 and flips
                // collectId for this position.
                popupWindow.dismiss();
                try {
                    ApiResponse apiResponse = new ApiResponse();
                    apiResponse.put("statementId", statementId);
                    apiResponse.put("token", SettingUtil.getUserToken());
                    apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
                    HttpUtil.sendPostEncode(apiResponse.toParams(), "https://api.app.example/api/app/v1/speak/statementCollect", handler, 2, position, -1L);
                    ToastUtil.showToast("操作请求中...");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Dims the screen to half alpha while the menu shows; the dismiss listener restores full
        // alpha.
        PopUpWindowUtil.setBackgroundAlpha(getContext(), 0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(getContext(), 1.0f);
            }
        });

        int[] location = new int[2];
        v.getLocationOnScreen(location);

        int height = location[1];

        // If less than 135 dp (90 + 45) lies between the anchor's top and the screen bottom, the
        // menu is pinned to the bottom-right; otherwise it drops below the anchor. Both use an x
        // offset of minus twice the anchor width, e.g. -96 px for a 48 px button.
        if (ScreenUtils.getScreenHeight() - height < DensityUtil.dip2px(getContext(), 90 + 45)) {
            popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.RIGHT, -(v.getWidth() * (2)), 0);
        } else {
            popupWindow.showAsDropDown(v, -(v.getWidth() * (2)), 0);
        }
    }

    /**
     * Builds the bottom record sheet for one row: holding the record button records the imitation
     * to an mp3, and the play and delete buttons act on that file.
     */
    private void showRecordPopup(View view, final int position) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popupwind_topic_voice, null);
        leftVolumeView = (VolumeProgressView) popupView.findViewById(R.id.vpv_left);
        talkTimeView = (TextView) popupView.findViewById(R.id.tv_talk_time);
        rightVolumeView = (VolumeProgressView) popupView.findViewById(R.id.vpv_right);
        playRecordView = (ImageView) popupView.findViewById(R.id.iv_record_play);
        recordView = (ImageView) popupView.findViewById(R.id.iv_record);
        deleteRecordView = (ImageView) popupView.findViewById(R.id.iv_record_delete);
        buttonLayout = (LinearLayout) popupView.findViewById(R.id.ll_button);

        rightVolumeView.setOrientation(1);
        leftVolumeView.setOrientation(3);

        //创建弹窗，高度为屏幕宽度的一半
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.getScreenWidth() / 2, true);
        popupWindow.setAnimationStyle(R.style.popupstyle_bottom);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);

        // The colour has zero alpha, so the background is transparent while still letting outside
        // touches close the sheet.
        ColorDrawable cd = new ColorDrawable(0x000000);
        popupWindow.setBackgroundDrawable(cd);

        // Closing the sheet while the button is held stops the recorder and ends the timer loop.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(getContext(), 1.0f);
                if (recorder != null) {
                    recorder.stopRecord();
                    recordFinished = true;
                }
            }
        });

        final TopicEntity entity = mData.get(position);
        final String topicId = entity.getTopicId();
        final String statementId = entity.getStatementId();


        // Press starts recording, release or cancel stops it; returning false leaves the event to
        // the view's own handling.
        recordView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:   //按下
                        startRecording(talkTimeView, topicId, statementId, entity);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:     //离开
                        stopRecording(entity, talkTimeView, playRecordView, deleteRecordView, buttonLayout, leftVolumeView, rightVolumeView);
                        break;
                }
                return false;
            }
        });
        // Play and delete show only when a recording exists; animateButtons slides them in later
        // only while both are INVISIBLE.
        if (entity.isHasRecord()) {
            deleteRecordView.setVisibility(View.VISIBLE);
            playRecordView.setVisibility(View.VISIBLE);
        } else {
            deleteRecordView.setVisibility(View.INVISIBLE);
            playRecordView.setVisibility(View.INVISIBLE);
        }


        // The play button doubles as stop: if any player is busy, that player is stopped and
        // nothing starts; only when all are idle does the recording play, with the selected state
        // following start and finish.
        playRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = new File(GlobalUtil.USER_RECORD_PATH + topicId + "/" + statementId + "_record.mp3").getAbsolutePath();
                if (musicPlayer.isPlaying()) {
                    stopNormalAt(position);
                } else if (audioManager.isPlay()) {
                    stopSlowAt(position);
                } else if (localPlayer != null && localPlayer.isPlay()) {
                    localPlayer.stopMusicPlayer();
                } else {
                    localPlayer = LocalMusicPlayer.getInstance();
                    localPlayer.setOnPlayListener(new LocalMusicPlayer.OnPlayListener() {
                        @Override
                        public void onPlayFinish() {
                            playRecordView.setSelected(false);
                        }

                        @Override
                        public void onPlayStart() {
                            playRecordView.setSelected(true);

                        }
                    });
                    localPlayer.initMusicPlayer(path);
                }
            }
        });

        // Deletes only an existing file; on success the entity flags and buttons return to the
        // no-recording state, and a failed delete changes nothing but the toast.
        deleteRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final File file = new File(GlobalUtil.USER_RECORD_PATH + topicId + "/" + statementId + "_record.mp3");
                if (file.exists()) {
                    if (file.delete()) {
                        ToastUtil.showToast("移除成功~");
                        entity.setHasRecord(false);
                        entity.setHasShowRecordGroup(true);

                        deleteRecordView.setVisibility(View.INVISIBLE);
                        playRecordView.setVisibility(View.INVISIBLE);
                        talkTimeView.setText("长按录音");
                    } else {
                        ToastUtil.showToast("移除失败~");
                    }
                }
            }
        });

        // Shown first, then the screen is dimmed to 0.7; the dismiss listener restores 1.0.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(getContext(), 0.7f);
    }

    /**
     * Creates the topic folder if needed, starts the shared recorder on the statement's mp3 path,
     * then polls every 100 ms: each tick feeds the mic level to both meters and, once 1000 ms have
     * passed since recordStartTime, adds a second, so after about 2.1 s the label reads "00:02".
     */
    private void startRecording(final TextView talkTimeView, final String topicId, final String statementId, final TopicEntity entity)  {
        File file = new File(GlobalUtil.USER_RECORD_PATH + topicId);
        if (!file.exists()) {
            file.mkdirs();
        }
        String path = new File(GlobalUtil.USER_RECORD_PATH + topicId + "/" + statementId + "_record.mp3").getAbsolutePath();
        recorder = MeidaRecorderUtil.getInstance();
        recorder.startRecord(path, "mp3");
        recordFinished = false;
        recordSeconds = 0;
        talkTimeView.setText("00:00");
        recordStartTime = System.currentTimeMillis();
        // The entity counts as recorded as soon as recording starts.
        entity.setHasRecord(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!recordFinished) {
                    int volumeStaut = recorder.updateMicStatus();
                    LogUtil.i("volumeStaut:" + volumeStaut);
                    if (leftVolumeView != null) {
                        rightVolumeView.setVolume(volumeStaut);
                        leftVolumeView.setVolume(volumeStaut);
                    }
                    // Rescheduled on every tick until recordFinished turns true.
                    handler.postDelayed(this, 100);
                    // 每过一秒更新录音时间
                    if (System.currentTimeMillis() - recordStartTime >= 1000) {
                        recordStartTime = System.currentTimeMillis();
                        recordSeconds++;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (TopicTypeAdapter.this.talkTimeView != null) {
                                    TopicTypeAdapter.this.talkTimeView.setText(DateUtil.longToString(recordSeconds * 1000, "mm:ss"));
                                }

                            }
                        });


                    }
                }
            }
        }, 100);

    }


    /**
     * Stops the recorder and the timer loop, marks the entity as recorded, resets the label and
     * meters, and brings in the play and delete buttons.
     */
    private void stopRecording(TopicEntity entity, TextView talkTimeView, ImageView playRecordView, ImageView deleteRecordView, LinearLayout buttonLayout, VolumeProgressView leftVolumeView, VolumeProgressView rightVolumeView) {
        recorder.stopRecord();
        recordFinished = true;

        entity.setHasRecord(true);
        talkTimeView.setText("按住说话");
        animateButtons(playRecordView, deleteRecordView, buttonLayout);
        rightVolumeView.setVolume(0);
        leftVolumeView.setVolume(0);
    }

    /**
     * Runs only while both buttons are hidden; each slides 500 ms back into place. With a 600 px
     * layout and 80 px buttons, offset = 300 - 40 = 260, so delete starts 260 px right and play
     * 260 px left of where they settle.
     */
    private void animateButtons(ImageView playRecordView, ImageView deleteRecordView, LinearLayout buttonLayout) {

        if (playRecordView.getVisibility() == View.INVISIBLE && deleteRecordView.getVisibility() == View.INVISIBLE) {
            playRecordView.setVisibility(View.VISIBLE);
            deleteRecordView.setVisibility(View.VISIBLE);

            int layoutWidth = buttonLayout.getWidth();
            int buttonWidth = deleteRecordView.getWidth();
            int offset = layoutWidth / 2 - buttonWidth / 2;
            TranslateAnimation deleteAnimation = new TranslateAnimation(offset, 0, 0, 0);
            deleteAnimation.setDuration(500);
            deleteRecordView.startAnimation(deleteAnimation);


            TranslateAnimation playAnimation = new TranslateAnimation(-offset, 0, 0, 0);
            playAnimation.setDuration(500);
            playRecordView.startAnimation(playAnimation);


        }
    }

    /**
     * 消失弹出框体并弹出录制框
     *
     * @param v
     * @param position
     * @param popupWindow
     */
    void dismissAndShowRecord(View v, int position, PopupWindow popupWindow) {
        // Reached once permission is available; closing the menu first restores full alpha before
        // the record sheet dims to 0.7.
        popupWindow.dismiss();
        showRecordPopup(v, position);
    }

    /**
     * Touches only the slow player; normal playback and the recording player are left alone.
     */
    public void stopAudio() {
        if (audioManager != null) {
            audioManager.stopPlay();
        }
    }

    /**
     * Holds one row's views from item_topic_type, looked up once in onInitializeView.
     */
    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public TextView chineseView;
        public TextView englishView;
        public ImageView playButton;
        public RoundProgressView playProgress;
        public RoundProgressView slowProgress;
        public ImageView slowButton;
        public ImageView moreButton;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            this.chineseView = (TextView) itemView.findViewById(R.id.tv_chinese);
            this.englishView = (TextView) rootView.findViewById(R.id.tv_english);
            this.playButton = (ImageView) rootView.findViewById(R.id.iv_play);
            this.playProgress = (RoundProgressView) rootView.findViewById(R.id.rpv_play);
            this.slowProgress = (RoundProgressView) rootView.findViewById(R.id.rpv_slow);
            this.slowButton = (ImageView) rootView.findViewById(R.id.iv_slow);
            this.moreButton = (ImageView) rootView.findViewById(R.id.iv_more);
        }


    }
}

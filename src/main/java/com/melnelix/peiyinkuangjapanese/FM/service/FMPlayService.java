/*
 * Runs FM audio playback in the background for two sources, an online catalogue fetched over HTTP
 * and the locally downloaded list, driven by intent actions sent to onStartCommand and by
 * broadcasts from its own notification buttons. Track metadata, play mode, source type and
 * playback state live in static fields, so other screens read them through the static getters
 * without binding. An online track is requested with HttpUtil, whose reply reaches the Handler
 * under a message code; handleFmDetail then fills the fields and calls preparePlayer. A local
 * track fills the same fields from the download list and calls preparePlayer directly. Each change
 * is announced through FMPlayEvent and FMDownLoadEvent, a 500 ms progress loop runs while playing,
 * and a custom notification with id 500 mirrors the state.
 */
package com.melnelix.peiyinkuangjapanese.FM.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.melnelix.peiyinkuangjapanese.FM.modle.FMEntity;
import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.FMDownLoadEvent;
import com.melnelix.peiyinkuangjapanese.base.event.FMPlayEvent;
import com.melnelix.peiyinkuangjapanese.utils.FMMusicPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import p1.d_2;

import q1.b_2;

import v3.ApiResponse;

import v1.a_2;

import g3.DownloadManager;

/**
 * Started-only service that keeps one player from FMMusicPlayerUtil.getInstance(); the instance is
 * fetched again on every command and every prepare, and its type is set to 0 each time.
 */
public class FMPlayService extends Service {

    /**
     * One of "states_init", "states_play" or "states_pause". onPlayStart and resumePlayback set
     * play, pausePlayback sets pause, and stopPlayback sets init. A prepared track stays in its
     * old state until the player reports that it has started.
     */
    private static String state = "states_init";
    /**
     * 0 plays in order, 1 loops the current track and 2 plays shuffled; it starts at 2. playNext
     * and playPrevious do nothing for any other value.
     */
    private static int playMode = 2;
    /**
     * content, title, cover and voice describe the current track. For online tracks cover and
     * voice are URLs, and for local tracks they are stored file paths.
     */
    private static String content;
    private static String title;
    private static String cover;
    private static String voice;
    /**
     * Id of the current track; -1 until a track is loaded or when a reply has no "listenId".
     */
    private static int listenId = -1;
    private NotificationCompat.Builder builder;
    private static FMMusicPlayerUtil player;

    private NotificationReceiver receiver;

    /**
     * A shuffled copy of onlineIds, rebuilt each time an id list arrives. It is walked by
     * shufflePosition in mode 2.
     */
    private static ArrayList<Integer> shuffleIds;
    /**
     * Online track ids in the order the server sent them; null until the first list reply.
     * onlinePosition indexes it in mode 0.
     */
    private ArrayList<Integer> onlineIds;
    /**
     * The download list from DownloadManager; null until initLocalPlay or UPDATE_LOCAL_LIST loads
     * it.
     */
    private ArrayList<FMEntity> localList;
    /**
     * 0 for online and 1 for local; default 0. It decides how next, previous, cover loading and
     * the GET_LANGUAGE action behave.
     */
    private static int sourceType;
    private NotificationManager notificationManager;
    private Bitmap coverBitmap;
    /**
     * Id of the local track being played, or -1. handleFmDetail resets it to -1, so tapping a
     * local entry after online playback starts that entry instead of toggling pause.
     */
    private int localId = -1;
    /**
     * Index into localList. It can be -1 when the intent lacks the extra, and initLocalPlay then
     * plays nothing.
     */
    private int localPosition;
    /**
     * Receives replies for the HttpUtil requests: msg.what is the code passed with each request
     * (0x1 id list with details, 0x2 one track's details, 0x3 id list only), and 0 reports a
     * network failure. msg.obj is turned into a String by concatenation before parsing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.show(FMPlayService.this, R.string.network_error);
                    LogUtil.e(msg.obj == null ? "obj=null" : msg.obj + "");
                    break;
                case 0x1:
                    if (msg.obj != null) {
                        handleOnlineDetail(msg.obj + "");
                    } else {
                        ToastUtil.show(FMPlayService.this, R.string.data_load_error);
                    }

                    break;

                case 0x2:
                    if (msg.obj != null) {
                        handleFmDetail(msg.obj + "");
                    } else {
                        ToastUtil.show(FMPlayService.this, R.string.data_load_error);
                    }
                    break;

                case 0x3:
                    if (msg.obj != null) {
                        handleShuffleList(msg.obj + "");
                    } else {
                        ToastUtil.show(FMPlayService.this, R.string.data_load_error);
                    }
                    break;

            }
        }
    };
    /**
     * Checked by the progress runnable before each tick. Setting it stops the loop even when a
     * tick is already queued.
     */
    private boolean progressStopped = false;
    private Handler progressHandler;
    /**
     * Index into onlineIds for in-order mode. GET_NEW_FM sets it when the mode is 0.
     */
    private int onlinePosition = 0;
    /**
     * Index into shuffleIds for shuffle mode. GET_NEW_FM sets it when the mode is 2.
     */
    private int shufflePosition = 0;

    //播放进度条
    public static int getCurrentPosition2() {
        // Returns 0 before any command has fetched the player.
        return player == null ? 0 : player.getCurrentPosition();
    }

    //内容
    public static String getContent() {
        return content;
    }

    //背景图片url
    public static String getCover() {
        return cover;
    }

    //当前音频信息实体
    public static FMEntity getCurrentEntity() {
        // Builds a new entity from the static fields each time, with download paths derived from
        // the title; for title "abc" the voice path is FM_DOWNLOAD_PATH + "abc.mp3" and the
        // picture path is MY_PICTURE_PATH + "abc.jpg". Returns null while content, cover or voice
        // is still unset, meaning no track has been loaded; title is not checked.
        if (content != null && cover != null && voice != null) {
            FMEntity entity = new FMEntity(listenId, title, content, cover, voice, "0", "0",
                    0, GlobalUtil.FM_DOWNLOAD_PATH + title + ".mp3",
                    GlobalUtil.MY_PICTURE_PATH + title + ".jpg");
            return entity;
        } else {
            return null;
        }
    }

    //当前音频ID
    public static int getListenId2() {
        return listenId;
    }

    //被播放音频来源：0：线上，1：本地
    public static int getSourceType() {
        return sourceType;
    }

    //音频title
    public static String getTitle() {
        return title;
    }

    //最大进度条
    public static int getMax2() {
        return player == null ? 0 : player.getMax();
    }

    //播放模式
    public static int getPlayMode() {
        return playMode;
    }

    //播放倍速index
    public static int getSpeedPosition() {
        // Speed index 1 is reported while there is no player, the same default the CHANGE_SPEED
        // action uses.
        return player == null ? 1 : player.getSpeedPosition();
    }

    //当前播放状态
    public static String getState() {
        return state;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so clients talk to the service only through startService intents and
        // the static getters.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver for notification buttons lives as long as this service instance; onDestroy
        // unregisters it.
        registerNotifyReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        if (notificationManager != null) {
            // Id 500 is the one showNotification posts under.
            notificationManager.cancel(500);
        }
        // Foreground mode is entered only below API 29 in showNotification, so it is left only
        // there.
        if (Build.VERSION.SDK_INT < 29) {
            stopForeground(true);
        }
        // Ends the progress loop, so no events keep coming from a destroyed service.
        progressStopped = true;
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        player = FMMusicPlayerUtil.getInstance();
        player.setType(0);
        if (intent != null) {
            String action = intent.getAction();
            LogUtil.i("onStartCommand,action:" + action);

            // Only the online source reacts: playback stops and the id list is fetched again under
            // code 0x1. The reply refreshes the lists and metadata but does not start playback.
            if ("FMPlayService.GET_LANGUAGE".equals(action)) {
                if (sourceType == 0) {
                    stopPlayback();
                    requestFmList(false);
                }
            } else if ("FMPlayService.INIT_PLAY".equals(action)) {
                // Posting defers the notification until this command returns, so preparePlayer
                // below runs first. showNotification returns without posting while cover is still
                // null.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNotification();
                    }
                });
                // Prepares whatever voice the static fields hold, normally set earlier by
                // handleOnlineDetail.
                preparePlayer();
            } else if ("FMPlayService.PLAY".equals(action)) {
                resumePlayback();
            } else if ("FMPlayService.PAUSE".equals(action)) {
                pausePlayback();
            } else if ("FMPlayService.NEXT".equals(action)) {
                playNext();
            } else if ("FMPlayService.PREVIOUS".equals(action)) {
                playPrevious();
            } else if ("FMPlayService.SEEK_TO".equals(action)) {
                // A missing extra gives -1, which is passed on to the player unchanged.
                int position = intent.getIntExtra("FMPlayService.SEEK_TO_PROGRESS", -1);
                player.seekTo(position);
            } else if ("FMPlayService.CHANGE_SPEED".equals(action)) {
                // Without extras the speed is 1.0 at index 1.
                float speed = intent.getFloatExtra("FMPlayService.CHANGE_SPEED_VALUES", 1.0f);
                int speed_position = intent.getIntExtra("speed_position", 1);
                player.setSpeed(speed, speed_position);
            } else if ("FMPlayService.MODE".equals(action)) {
                int mode = intent.getIntExtra("FMPlayService.MODE", -1);
                // -1 means the extra was absent and the mode is kept. Mode 1 turns looping on and
                // the other modes turn it off.
                if (mode != -1) {
                    playMode = mode;
                    if (1 == playMode) {
                        setLoopPlay();
                    } else {
                        player.setLoop(false);
                    }
                }
            } else if ("FMPlayService.LOCAL_PLAY_INIT".equals(action)) {
                // Tapping the entry already playing toggles it between pause and play. In the init
                // state nothing happens for that same id.
                int targetId = intent.getIntExtra("FMPlayService.LOCAL_PLAY_ID", -1);
                localPosition = intent.getIntExtra("FMPlayService.LOCAL_PLAY_LIST_POSITION", -1);
                if (localId == targetId) {
                    if ("states_pause".equals(state)) {
                        resumePlayback();
                    } else if ("states_play".equals(state)) {
                        pausePlayback();
                    }
                } else {
                    localId = targetId;
                    initLocalPlay();
                }
            } else if ("FMPlayService.GET_NEW_FM".equals(action)) {
                int targetId = intent.getIntExtra("FMPlayService.FM_ID", -1);
                // The list position goes to the pointer of the current mode: onlinePosition for
                // mode 0 and shufflePosition for mode 2. In mode 1 it is dropped, so in-order next
                // continues from the older onlinePosition.
                int online_position = intent.getIntExtra("FMPlayService.ON_LINE_PLAY_LIST_POSITION", -1);
                if (online_position != -1) {
                    if (playMode == 0) {
                        onlinePosition = online_position;
                    } else if (2 == playMode) {
                        shufflePosition = online_position;
                    }
                }
                // The same id toggles pause and play. After a stop the state is init, so the
                // details are fetched again to restart it.
                if (listenId == targetId) {
                    if ("states_play".equals(state)) {
                        pausePlayback();
                    } else if ("states_pause".equals(state)) {
                        resumePlayback();
                    } else {
                        requestFmDetail(targetId);
                    }
                } else {
                    requestFmDetail(targetId);
                }
            } else if ("FMPlayService.UPDATE_LOCAL_LIST".equals(action)) {
                // Only refreshes the list; the current track and localPosition are left as they
                // are.
                localList = DownloadManager.getInstance(getApplicationContext()).getDownloadList();
            } else if ("finish".equals(action)) {
                // The flag stops the loop at once, and the handler is dropped 600 ms later on the
                // main handler.
                progressStopped = true;

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressHandler != null) {
                            progressHandler.removeCallbacksAndMessages(null);
                            progressHandler = null;
                        }
                    }
                }, 600);
            }
        }

        // START_NOT_STICKY means the system does not recreate the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

    /**
     * Modes 0 and 1 both step in order; looping in mode 1 is switched off by playNextInOrder
     * before the step.
     */
    private void playNext() {
        if (0 == playMode || 1 == playMode) {
            playNextInOrder();
        } else if (2 == playMode) {
            playNextRandom();
        }
    }

    private void playPrevious() {
        if (0 == playMode || 1 == playMode) {
            playPreviousInOrder();
        } else if (2 == playMode) {
            playPreviousRandom();
        }
    }

    /**
     * 准备播放器
     */
    private void preparePlayer() {
        // The loop starts before the player is set up; startProgressUpdates keeps it to one
        // runnable when it is already running.
        startProgressUpdates();
        //初始化播放器
        player = FMMusicPlayerUtil.getInstance();
        player.setType(0);
        // A previous track, playing or paused, is stopped before the new source is set.
        if (!"states_init".equals(state)) {
            player.stop();
        }
        // voice is a URL for online tracks and a local path for downloaded ones.
        player.initMediaPlayer(voice);
        if (1 == playMode) {
            player.setLoop(true);
        }

        // Playback start comes back through this listener, and only onPlayStart moves the state to
        // play and refreshes the notification cover.
        player.setOnPlayStartListener(() -> onPlayStart());

        // A new finish listener replaces the old one on every prepare, so it always reads the
        // current mode and source.
        player.setOnPlayFinishListener(new FMMusicPlayerUtil.OnPlayFinish() {
            @Override
            public void playFinish() {
                // On finish, shuffle takes a random id from onlineIds rather than stepping
                // shufflePosition, so a track can repeat. A local track takes a random index below
                // localList.size().
                if (2 == playMode) {
                    if (sourceType == 0) {
                        if (onlineIds == null || onlineIds.size() == 0) {
                            return;
                        }
                        requestFmDetail(onlineIds.get(new Random().nextInt(onlineIds.size())));
                    } else if (sourceType == 1) {
                        localPosition = new Random().nextInt(localList.size());
                        playLocal(localPosition);
                    }

                } else if (0 == playMode) {
                    playNextInOrder();
                } else if (1 == playMode) {
                    // Single-loop tracks loop from preparePlayer on, so this only keeps looping on.
                    player.setLoop(true);
                }
            }

            @Override
            public void playError() {
                // Setting play first lets stopPlayback pass its guard against the init state and
                // run its full teardown.
                state = "states_play";
                stopPlayback();
            }

        });
    }

    /**
     * 播放音频
     */
    private void onPlayStart() {
        // Announces play to listeners, then loads the cover; that load ends in the notification
        // being redrawn with the new title.
        state = "states_play";
        new FMPlayEvent("FMPlayService.PLAY").sendEvent();
        loadCover();
        new FMDownLoadEvent("FMPlayService.UPDATE_LOCAL_PLAY_STATES", listenId).sendEvent();
        //发送当前音频播放状态通知
        new FMPlayEvent("FMOnLineActivity.UPDATE_ONLINE_STATE", listenId, state).sendEvent();
    }

    /**
     * 加载通知栏图片，并显示
     */
    private void loadCover() {
        // No cover means no track has been loaded, so there is nothing to show.
        if (cover == null) {
            return;
        }
        if (sourceType == 0) {
            // The online cover loads asynchronously, and each outcome ends in showNotification; a
            // failure shows the bundled default cover instead.
            d_2.l().r(cover, new a_2() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, b_2 failReason) {
                    BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.mipmap.fm_default_cover);
                    coverBitmap = drawable.getBitmap();
                    showNotification();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    coverBitmap = loadedImage;
                    showNotification();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    // A cancelled load shows the default cover, as a failed load does.
                    onLoadingFailed(imageUri, view, null);
                }
            });
        } else if (sourceType == 1) {
            coverBitmap = d_2.l().s("file://" + cover);
            showNotification();
        }
    }

    /**
     * 准备本地音频
     */
    private void playLocal(int position) {
        // position must lie within localList. A null entry leaves the current track and fields
        // unchanged, but sourceType is already set to 1.
        sourceType = 1;
        FMEntity entity = localList.get(position);
        if (entity != null) {
            listenId = entity.getListenId();
            localId = listenId;
            title = entity.getTitle();
            content = entity.getContent();
            cover = entity.getLocalCoverPath();
            voice = entity.getLocalVoicePath();
            preparePlayer();
        }
    }

    /**
     * 初始化本地播放
     */
    private void initLocalPlay() {
        // When leaving the online source, stopPlayback would return at once in the init state, so
        // there the player is stopped directly. Otherwise the full stop also clears the
        // notification and progress loop.
        if (sourceType == 0) {
            if ("states_init".equals(state)) {
                player.stop();
            } else {
                stopPlayback();
            }
            sourceType = 1;
        }
        // The list is reloaded each time, so positions from the UI are checked against the current
        // downloads.
        localList = DownloadManager.getInstance(getApplicationContext()).getDownloadList();
        if (localPosition != -1) {
            FMEntity entity = localList.get(localPosition);
            // The id check plays nothing when the list has changed since the UI sent the position,
            // rather than playing the wrong track.
            if (entity.getListenId() == localId) {
                listenId = entity.getListenId();
                title = entity.getTitle();
                content = entity.getContent();
                cover = entity.getLocalCoverPath();
                voice = entity.getLocalVoicePath();
                preparePlayer();
            }
        }
    }

    /**
     * 顺序播放下一个
     */
    private void playNextInOrder() {
        // Stepping ends any single-track looping before the next track is prepared.
        player.setLoop(false);
        if (sourceType == 0) {
            if (onlineIds == null || onlineIds.size() == 0) {
                ToastUtil.show(FMPlayService.this, R.string.data_load_error);
                // An empty list triggers a fetch under code 0x1, which refreshes the lists without
                // starting a track; another next is needed afterwards.
                requestFmList(false);
                return;
            }
            // Wraps to the start: with 5 ids at position 4 the increment gives 5, and 5 % 5 = 0.
            onlinePosition = ++onlinePosition % onlineIds.size();
            requestFmDetail(onlineIds.get(onlinePosition));
        } else if (sourceType == 1) {
            if (localList == null || localList.size() == 0) {
                ToastUtil.show(FMPlayService.this, R.string.data_load_error);
                // An empty local list also triggers the online list fetch, as the online branch
                // does.
                requestFmList(false);
                return;
            }
            // Wraps the same way, for example 3 local tracks at position 2 go to 0.
            localPosition = ++localPosition % localList.size();
            localId = localList.get(localPosition).getListenId();
            playLocal(localPosition);
        }
    }

    /**
     * 顺序播放上一个
     */
    private void playPreviousInOrder() {
        // Previous does not wrap. Position 3 goes to 2, and position 0 stays at 0, so the first
        // track is requested again.
        player.setLoop(false);
        if (sourceType == 0) {
            if (onlineIds == null || onlineIds.size() == 0) {
                ToastUtil.show(FMPlayService.this, R.string.data_load_error);
                return;
            }
            if (onlinePosition > 0) {
                onlinePosition = --onlinePosition % onlineIds.size();
            } else {
                onlinePosition = 0;
            }
            requestFmDetail(onlineIds.get(onlinePosition));
        } else if (sourceType == 1) {
            if (localList == null || localList.size() == 0) {
                ToastUtil.show(FMPlayService.this, R.string.data_load_error);
                return;
            }
            // Local previous also stops at index 0. localId is updated in playLocal.
            localPosition = localPosition == 0 ? 0 : localPosition - 1;
            playLocal(localPosition);
        }

    }

    /**
     * 随机播放下一个
     */
    private void playNextRandom() {
        // Online shuffle walks shuffleIds in its shuffled order and wraps at the end. Local
        // shuffle picks a random index, which may be the current track.
        player.setLoop(false);
        if (sourceType == 0) {
            if (shuffleIds == null || shuffleIds.size() == 0) {
                ToastUtil.show(FMPlayService.this, R.string.data_load_error);
                requestFmList(false);
                return;
            }

            // With 4 shuffled ids at position 3 the next position is 4 % 4 = 0.
            shufflePosition = ++shufflePosition % shuffleIds.size();
            requestFmDetail(shuffleIds.get(shufflePosition));
        } else if (sourceType == 1) {
            if (localList == null || localList.size() == 0) {
                ToastUtil.show(FMPlayService.this, R.string.data_load_error);
                requestFmList(false);
                return;
            }
            localPosition = new Random().nextInt(localList.size());
            playLocal(localPosition);
        }
    }

    /**
     * 随机播放上一个
     */
    private void playPreviousRandom() {

        player.setLoop(false);
        if (sourceType == 0) {
            if (shuffleIds == null || shuffleIds.size() == 0) {
                ToastUtil.show(FMPlayService.this, R.string.data_load_error);
                return;
            }
            // Steps back one, for example 2 goes to 1; from 0 it jumps to a random index, for
            // example nextInt(5) for 5 ids.
            shufflePosition = shufflePosition == 0 ? new Random().nextInt(shuffleIds.size()) : --shufflePosition % shuffleIds.size();

            requestFmDetail(shuffleIds.get(shufflePosition));
        } else if (sourceType == 1) {
            if (localList == null || localList.size() == 0) {
                ToastUtil.show(FMPlayService.this, R.string.data_load_error);
                return;
            }
            // Local previous in shuffle is a fresh random pick, the same as local next.
            localPosition = new Random().nextInt(localList.size());
            playLocal(localPosition);
        }
    }

    /**
     * 单曲循环播放
     */
    private void setLoopPlay() {
        // Mode 1 is applied only through this call or preparePlayer; other modes set looping to
        // false directly.
        player.setLoop(true);

    }

    /**
     * 在线音频详情回调处理
     */
    private void handleOnlineDetail(String result) {
        // Parses the reply to the id-list request under code 0x1. "0000" marks success, and the
        // same reply carries both the id list and one track's details.
        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getCode())) {
            ArrayList<Integer> idlist = response.getList() == null ? new ArrayList<Integer>() : (ArrayList) response.getList();
            onlineIds = idlist;

            // With no ids the finish event is still sent and the details below are still read.
            if (onlineIds.size() == 0) {
                new FMPlayEvent("FMPlayService.ACTIVITY_FINISH").sendEvent();
            }
            // The shuffled order is rebuilt on each list, so shufflePosition now points into a new
            // order.
            shuffleIds = new ArrayList<>();
            shuffleIds.addAll(onlineIds);
            Collections.shuffle(shuffleIds);
            content = response.get("listenContent") == null ? "" : response.get("listenContent").toString();
            // The value must be an Integer for this cast to unbox.
            listenId = response.get("listenId") == null ? -1 : (int) response.get("listenId");//音频id
            title = response.get("listenTitle") == null ? "" : response.get("listenTitle").toString();

            // Relative paths from the reply are appended to a fixed host prefix; a missing field
            // leaves the prefix alone.
            cover = "https://media.example" + response.getOrDefault("cover", "");

            voice = "https://media.example" + response.getOrDefault("voice", "");
            // Only the content event is sent here; nothing is prepared or played by this reply.
            sendContentEvent();

        } else {
            ToastUtil.show(FMPlayService.this, R.string.data_load_error);
        }
    }

    /**
     * 听力详情处理
     */
    private void handleFmDetail(String result) {
        // Parses one track's details under code 0x2 and switches the service to the online source.
        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getCode())) {
            sourceType = 0;
            // Clearing localId means a later local tap starts a track instead of toggling one.
            localId = -1;
            listenId = response.get("listenId") != null ? (int) response.get("listenId") : -1;//音频id
            content = response.get("listenContent") == null ? "" : response.get("listenContent").toString();
            title = response.get("listenTitle") == null ? "" : response.get("listenTitle").toString();

            cover = "https://media.example" + response.getOrDefault("cover", "");

            voice = "https://media.example" + response.getOrDefault("voice", "");
            // Preparing comes before the content event, and the state is still the old one when
            // that event reads it.
            preparePlayer();

            sendContentEvent();
        } else {
            ToastUtil.show(FMPlayService.this, R.string.data_load_error);
        }
    }

    /**
     * 数据获取回调处理
     */
    private void handleShuffleList(String result) {
        // Parses the id-list reply under code 0x3; unlike handleOnlineDetail it leaves the current
        // track's fields alone.
        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getCode())) {
            ArrayList<Integer> idlist = response.getList() == null ? new ArrayList<Integer>() : (ArrayList) response.getList();
            onlineIds = idlist;
            if (onlineIds.size() == 0) {
                new FMPlayEvent("FMPlayService.ACTIVITY_FINISH").sendEvent();
            }
            shuffleIds = new ArrayList<>();
            shuffleIds.addAll(onlineIds);
            Collections.shuffle(shuffleIds);
        } else {
            ToastUtil.show(FMPlayService.this, R.string.data_load_error);
        }
    }

    /**
     * 注册通知栏receiver
     */
    private void registerNotifyReceiver() {
        // One action covers every notification button; the button is told apart by an int extra
        // under the same key.
        IntentFilter filter = new IntentFilter();
        receiver = new NotificationReceiver();
        filter.addAction("FMPlayService.notifycation.action");
        registerReceiver(receiver, filter);
    }

    /**
     * 获取在线音频列表
     */
    private void requestFmList(boolean getShuffle) {
        // The flag only picks the reply code, 0x3 for lists only and 0x1 for lists with details;
        // the endpoint and body are the same. An exception while building the request is printed,
        // and no message reaches the handler.
        LogUtil.i("sendLanguage");
        try {
            ApiResponse res = new ApiResponse();
            res.put("currentTime", GlobalUtil.getCurrentTime());
            if (getShuffle) {
                HttpUtil.sendPostEncodeAndResultDecode(res.toJson(), "https://api.example/api/app/v1/fm", handler, 0x3, -1);
            } else {
                HttpUtil.sendPostEncodeAndResultDecode(res.toJson(), "https://api.example/api/app/v1/fm", handler, 0x1, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据音频id，获取详情
     */
    private void requestFmDetail(int listenId) {
        // The reply arrives under code 0x2 and goes to handleFmDetail, which prepares the track.
        LogUtil.i("sendNewFM");
        try {
            ApiResponse res = new ApiResponse();
            res.put("listenId", listenId);
            res.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeAndResultDecode(res.toJson(), "https://api.example/api/app/v1/fm/listenDetail", handler, 0x2, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示音频通知栏
     */
    @SuppressLint("WrongConstant")
    private void showNotification() {
        // Nothing can be shown before a track's cover is known.
        if (cover == null) {
            return;
        }
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // API 26 and up needs the channel and group; both are created on every call, which
        // stopPlayback depends on because it deletes them.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            NotificationChannel channel = new NotificationChannel("com.melnelix.peiyinkuangjapanese", "app_00", NotificationManager.IMPORTANCE_HIGH);
            //小红点颜色
            channel.enableLights(true);
            channel.setLightColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.colorPrimary));
            channel.setShowBadge(true); //是否在久按桌面图标时显示此渠道的通知
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setBypassDnd(true);

            ArrayList<NotificationChannelGroup> groups = new ArrayList<>();
            NotificationChannelGroup group = new NotificationChannelGroup("01", "FM播放");
            groups.add(group);
            notificationManager.createNotificationChannelGroups(groups);

            channel.setGroup("01");
            notificationManager.createNotificationChannel(channel);
            //通知栏消息
            builder = new NotificationCompat.Builder(FMPlayService.this, "com.melnelix.peiyinkuangjapanese");
        } else {
            builder = new NotificationCompat.Builder(FMPlayService.this);
        }

        // Expanded layout. The collapsed layout further down is built the same way with its own
        // intent object.
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notifycation_fm_layout);
        final Intent action = new Intent("FMPlayService.notifycation.action");
        // Both branches send code 4, which the receiver treats as a toggle; only the icon differs,
        // a pause icon while playing or in init and a play icon while paused.
        if ("states_play".equals(state) || "states_init".equals(state)) {
            action.putExtra("FMPlayService.notifycation.action", 4);
            // Every button broadcasts the same action, and a PendingIntent match ignores extras,
            // so request codes 1, 3, 5 and 6 keep the buttons apart. FLAG_UPDATE_CURRENT replaces
            // the extras of an existing match.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(FMPlayService.this, 1, action, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setImageViewResource(R.id.iv_pause, R.mipmap.fm_notify_pause);
            views.setOnClickPendingIntent(R.id.iv_pause, pendingIntent);
        } else {
            action.putExtra("FMPlayService.notifycation.action", 4);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(FMPlayService.this, 1, action, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setImageViewResource(R.id.iv_pause, R.mipmap.fm_notifiy_play);
            views.setOnClickPendingIntent(R.id.iv_pause, pendingIntent);
        }
        // The same intent object is reused: its extra is rewritten before each getBroadcast, using
        // codes 1 close, 3 next and 2 previous, as the receiver expects.
        action.putExtra("FMPlayService.notifycation.action", 1);
        // FLAG_CANCEL_CURRENT makes a new close PendingIntent and cancels any earlier one with
        // request code 3.
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(FMPlayService.this, 3, action, PendingIntent.FLAG_CANCEL_CURRENT);
        views.setOnClickPendingIntent(R.id.iv_close, closePendingIntent);


        // Tapping the body opens IndexActivity with extras that select the FM page.
        Intent intent = new Intent(FMPlayService.this, IndexActivity.class);
        intent.putExtra("toTargetFragmentFlag", "toFm");
        intent.putExtra("fragmentName", "StudyFragment");
        PendingIntent pendingIntent = PendingIntent.getActivity(FMPlayService.this, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The bitmap set on the same view further down is applied after this URI.
        views.setImageViewUri(R.id.iv_cover, Uri.parse(cover));
        views.setOnClickPendingIntent(R.id.notice, pendingIntent);
        action.putExtra("FMPlayService.notifycation.action", 3);
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(FMPlayService.this, 5, action, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.iv_next, nextPendingIntent);
        action.putExtra("FMPlayService.notifycation.action", 2);
        PendingIntent prevPendingIntent = PendingIntent.getBroadcast(FMPlayService.this, 6, action, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.iv_prev, prevPendingIntent);
        views.setTextViewText(R.id.tv_title, title);
        views.setImageViewBitmap(R.id.iv_cover, coverBitmap);

        // Request codes match those of the expanded view, so both layouts resolve to the same
        // PendingIntents, except for close.
        RemoteViews normalRemoteViews = new RemoteViews(getPackageName(), R.layout.notifycation_fm_normal_view_layout);
        Intent action2 = new Intent("FMPlayService.notifycation.action");
        if ("states_play".equals(state) || "states_init".equals(state)) {
            action2.putExtra("FMPlayService.notifycation.action", 4);
            PendingIntent pendingIntent2 = PendingIntent.getBroadcast(FMPlayService.this, 1, action2, PendingIntent.FLAG_UPDATE_CURRENT);
            normalRemoteViews.setImageViewResource(R.id.iv_pause, R.mipmap.fm_notify_pause);
            normalRemoteViews.setOnClickPendingIntent(R.id.iv_pause, pendingIntent2);
        } else {
            action2.putExtra("FMPlayService.notifycation.action", 4);
            PendingIntent pendingIntent2 = PendingIntent.getBroadcast(FMPlayService.this, 1, action2, PendingIntent.FLAG_UPDATE_CURRENT);
            normalRemoteViews.setImageViewResource(R.id.iv_pause, R.mipmap.fm_notifiy_play);
            normalRemoteViews.setOnClickPendingIntent(R.id.iv_pause, pendingIntent2);
        }
        action2.putExtra("FMPlayService.notifycation.action", 1);
        PendingIntent closePendingIntent2 = PendingIntent.getBroadcast(FMPlayService.this, 3, action2, PendingIntent.FLAG_CANCEL_CURRENT);
        normalRemoteViews.setOnClickPendingIntent(R.id.iv_close, closePendingIntent2);
        // The close intent made just above cancelled the one given to the expanded view, so that
        // view is pointed at the new one.
        views.setOnClickPendingIntent(R.id.iv_close, closePendingIntent2);

        Intent intent2 = new Intent(FMPlayService.this, IndexActivity.class);
        intent2.putExtra("toTargetFragmentFlag", "toFm");
        intent2.putExtra("fragmentName", "StudyFragment");
        PendingIntent pendingIntent2 = PendingIntent.getActivity(FMPlayService.this, 4, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        normalRemoteViews.setImageViewBitmap(R.id.iv_cover, coverBitmap);
        normalRemoteViews.setOnClickPendingIntent(R.id.notice, pendingIntent2);
        action2.putExtra("FMPlayService.notifycation.action", 3);
        PendingIntent nextPendingIntent2 = PendingIntent.getBroadcast(FMPlayService.this, 5, action2, PendingIntent.FLAG_UPDATE_CURRENT);
        normalRemoteViews.setOnClickPendingIntent(R.id.iv_next, nextPendingIntent2);
        action2.putExtra("FMPlayService.notifycation.action", 2);
        PendingIntent prevPendingIntent2 = PendingIntent.getBroadcast(FMPlayService.this, 6, action2, PendingIntent.FLAG_UPDATE_CURRENT);
        normalRemoteViews.setOnClickPendingIntent(R.id.iv_prev, prevPendingIntent2);
        normalRemoteViews.setTextViewText(R.id.tv_title, title);
        builder.setSmallIcon(R.mipmap.logo);
        Notification notification = builder.build();
        // Both custom layouts are set on the built notification; the builder supplies only the
        // channel and small icon.
        notification.contentView = normalRemoteViews;
        notification.bigContentView = views;
        // The ongoing flag keeps the notification from being swiped away; close is the way out.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.mipmap.logo;
        // Id 500 is shared with the cancel calls in stopPlayback and onDestroy.
        notificationManager.notify(500, notification);
        // Foreground is entered only below API 29, matching the stopForeground checks.
        if (Build.VERSION.SDK_INT < 29) {
            startForeground(500, notification);
        }
    }

    /**
     * 广播接收器 NotificationReceiver
     */
    private class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Codes: 4 toggles pause and play (nothing in the init state), 1 stops and ends the
            // service, 2 goes to the previous track and 3 to the next. A missing extra gives -1,
            // which matches none of them.
            String action = intent.getAction();
            if ("FMPlayService.notifycation.action".equals(action)) {
                int code = intent.getIntExtra("FMPlayService.notifycation.action", -1);
                if (code == 4) {
                    if ("states_play".equals(state)) {
                        pausePlayback();
                    } else if ("states_pause".equals(state)) {
                        resumePlayback();
                    }
                } else if (code == 1) {
                    stopPlayback();
                    // stopSelf leads to onDestroy, which unregisters this receiver.
                    stopSelf();
                } else if (code == 2) {
                    playPrevious();
                } else if (code == 3) {
                    playNext();
                }
            }
        }
    }

    /**
     * 发送音频播放进度通知
     */
    private void startProgressUpdates() {
        // Only one loop runs. When progressHandler already exists, only the flag is reset and the
        // running loop carries on.
        progressStopped = false;
        if (progressHandler == null) {
            progressHandler = new Handler();
            progressHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!progressStopped) {
                        // Every 500 ms this sends position, max, secondary progress and play mode.
                        // It reads the static player, so the player must be set before the first
                        // tick.
                        new FMPlayEvent("FMPlayService.UPDATA_PROGRESS", player.getCurrentPosition(), player.getMax(), player.getSecondaryProgressPosition(), playMode).sendEvent();
                        // The stop paths set progressHandler to null, and this check keeps a late
                        // tick from rescheduling.
                        if (progressHandler != null) {
                            progressHandler.postDelayed(this, 500);
                        }
                    }
                }
            });

        }
    }


    private void pausePlayback() {
        // Pause acts only from play; paused and stopped states are left alone.
        if ("states_play".equals(state)) {
            try {
                if (player != null) {
                    player.pause();
                    state = "states_pause";
                    if (progressHandler != null) {
                        // The loop is torn down completely, and resume builds a new one.
                        progressStopped = true;
                        progressHandler.removeCallbacksAndMessages(null);
                        progressHandler = null;
                    }
                    new FMPlayEvent("FMPlayService.PAUSE").sendEvent();
                    // Redrawn after the state change, so the button shows the play icon.
                    showNotification();
                    new FMDownLoadEvent("FMPlayService.UPDATE_LOCAL_PAUSE_STATES", listenId).sendEvent();
                    //发送当前音频播放状态通知
                    new FMPlayEvent("FMOnLineActivity.UPDATE_ONLINE_STATE", listenId, state).sendEvent();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void resumePlayback() {
        // The loop is started before the state check, so it runs even when the state is not pause
        // and nothing resumes.
        startProgressUpdates();
        if ("states_pause".equals(state)) {
            try {
                if (player != null) {
                    player.play();
                    state = "states_play";
                    new FMPlayEvent("FMPlayService.PLAY").sendEvent();
                    showNotification();
                    new FMDownLoadEvent("FMPlayService.UPDATE_LOCAL_PLAY_STATES", listenId).sendEvent();
                    //发送当前音频播放状态通知
                    new FMPlayEvent("FMOnLineActivity.UPDATE_ONLINE_STATE", listenId, state).sendEvent();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void stopPlayback() {
        // Stopping twice is a no-op: the init state returns at once, before any event is sent.
        if (player != null && !state.equals("states_init")) {
            player.stop();
            state = "states_init";
            progressStopped = true;
            if (progressHandler != null) {
                progressHandler.removeCallbacksAndMessages(null);
                progressHandler = null;
            }

            // Events go out after the player and progress loop are stopped, so listeners see no
            // further progress ticks.
            new FMPlayEvent("FMPlayService.STOP").sendEvent();
            if (notificationManager != null) {
                notificationManager.cancel(500);
                if (Build.VERSION.SDK_INT < 29) {
                    stopForeground(true);
                }
                // The channel and its group are deleted too, once out of the foreground;
                // showNotification recreates them.
                if (Build.VERSION.SDK_INT >= 26) {
                    notificationManager.deleteNotificationChannel("com.melnelix.peiyinkuangjapanese");
                    notificationManager.deleteNotificationChannelGroup("01");
                }
            }

            // Listeners receive "states_init" for the track that was stopped.
            new FMPlayEvent("FMOnLineActivity.UPDATE_ONLINE_STATE", listenId, state).sendEvent();

        }
    }

    /**
     * 发送内容更新通知（title、content）
     */
    private void sendContentEvent() {
        // The state is read at send time, so after a prepare it is still the previous track's
        // state.
        new FMPlayEvent("FMPlayService.UPDATA_CONTENT", content, title, cover, getState()).sendEvent();
    }

}

/*
 * Runs FM audio playback as a started service driven by intent actions. It plays either online
 * items fetched over HTTP or downloaded items read from the local database. onStartCommand sends
 * each action to a play, pause, stop, next, previous, seek, speed or mode handler. Online picks go
 * out through sendNewFM; the reply comes back on the main-thread handler, getNewFm turns it into
 * track fields, and initPlay starts the shared player. The current track, state, mode and player
 * sit in static fields so static getters can report them, and every change is sent out as an
 * FMPlayEvent or FMDownLoadEvent. A custom notification is rebuilt after changes, and its button
 * clicks come back as broadcasts to the inner receiver.
 */
package com.melnelix.peiyinkuangjapanese.ui.FM.service;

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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.FMDownLoadEvent;
import com.melnelix.peiyinkuangjapanese.base.event.FMPlayEvent;
import com.melnelix.peiyinkuangjapanese.ui.FM.database.FMDownloadDao;
import com.melnelix.peiyinkuangjapanese.ui.FM.modle.FMEntity;
import com.melnelix.peiyinkuangjapanese.utils.FMMusicPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import app.store.JsonStore;

/**
 * Binding is not supported, because onBind returns null. Callers drive the service only through
 * startService intents and read its state through the static getters.
 */
public class FMPlayService extends Service {

    /**
     * Action for the notification button broadcasts. The same string is also the extra key that
     * carries one of the NOCATION_* codes below.
     */
    public static final String SERVICE_NOTIFY_ACTION = "FMPlayService.notifycation.action";

    /**
     * Codes carried in the SERVICE_NOTIFY_ACTION extra. The receiver reads a missing extra as -1,
     * which matches none of them.
     */
    public static final int NOCATION_STOP = 1;
    private static final int NOCATION_PRV = 2;
    private static final int NOCATION_NEXT = 3;
    private static final int NOCATION_PLAY_OR_PAUSE = 4;

    private static final String SERVICE_NAME = "FMPlayService.";

    /**
     * Prefixed names shared by intent actions, intent extra keys and the tags of FMPlayEvent and
     * FMDownLoadEvent.
     */
    public static final String LOCAL_PLAY_INIT = SERVICE_NAME + "LOCAL_PLAY_INIT";
    public static final String LOCAL_PLAY_ID = SERVICE_NAME + "LOCAL_PLAY_ID";
    public static final String LOCAL_PLAY_LIST_POSITION = SERVICE_NAME + "LOCAL_PLAY_LIST_POSITION";
    public static final String GET_NEW_FM = SERVICE_NAME + "GET_NEW_FM";
    public static final String ON_LINE_PLAY_LIST_POSITION = SERVICE_NAME + "ON_LINE_PLAY_LIST_POSITION";
    public static final String FM_ID = SERVICE_NAME + "FM_ID";
    public static final String GET_LANGUAGE = SERVICE_NAME + "GET_LANGUAGE";
    public static final String LANGUAGE = SERVICE_NAME + "LANGUAGE";
    public static final String INIT_PLAY = SERVICE_NAME + "INIT_PLAY";
    public static final String PAUSE = SERVICE_NAME + "PAUSE";
    public static final String PLAY = SERVICE_NAME + "PLAY";
    public static final String STOP = SERVICE_NAME + "STOP";
    public static final String NEXT = SERVICE_NAME + "NEXT";
    public static final String PREVIOUS = SERVICE_NAME + "PREVIOUS";
    public static final String SEEK_TO = SERVICE_NAME + "SEEK_TO";
    public static final String SEEK_TO_PROGRESS = SERVICE_NAME + "SEEK_TO_PROGRESS";
    public static final String CHANGE_SPEED = SERVICE_NAME + "CHANGE_SPEED";
    public static final String CHANGE_SPEED_VALUES = SERVICE_NAME + "CHANGE_SPEED_VALUES";
    public static final String MODE = SERVICE_NAME + "MODE";
    public static final String UPDATE_LOCAL_LIST = SERVICE_NAME + "UPDATE_LOCAL_LIST";
    public static final String UPDATA_PROGRESS = SERVICE_NAME + "UPDATA_PROGRESS";
    public static final String UPDATA_CONTENT = SERVICE_NAME + "UPDATA_CONTENT";
    public static final String UPDATE_LOCAL_PAUSE_STATES = SERVICE_NAME + "UPDATE_LOCAL_PAUSE_STATES";
    public static final String UPDATE_LOCAL_PLAY_STATES = SERVICE_NAME + "UPDATE_LOCAL_PLAY_STATES";
    public static final String ACTIVITY_FINISH = SERVICE_NAME + "ACTIVITY_FINISH";

    /**
     * Play modes for the MODE extra. The mode decides which list Next and Previous walk and what
     * playFinish does.
     */
    public static final int MODE_ORDER = 0;//顺序播放
    public static final int MODE_SINGLE_LOOP = 1;//单曲循环
    public static final int MODE_RANDOM = 2;//随机播放

    /**
     * Message codes that HttpUtil replies carry back to the handler. The handler treats code 0 as
     * a network failure.
     */
    private static final int GET_ID_MAP = 1;
    private static final int LISTEN_DETAIL = 2;
    private static final int ONLY_GET_NEW_ID_MAP = 3;

    private static final String NOTIFICATION_CHANNEL_NAME = "fm_player_00";
    public static final String NOTIFICATION_CHANNEL = "com.melnelix.peiyinkuangjapanese";

    /**
     * Playback state. It is set to play only by the start listener or by Play, set to pause by
     * Pause, and set back to init by Stop.
     */
    public static final String states_init = "states_init";
    public static final String states_play = "states_play";
    public static final String states_pause = "states_pause";

    /**
     * Values of onLineOrLocal. The static int defaults to 0, so a fresh process counts as online.
     */
    public static final int ON_LINE_PLAY = 0;
    public static final int LOCAL_PLAY = 1;
    public static final int LOCAL_STATES_INIT = 0;
    public static final int LOCAL_STATES_PLAY = 1;
    public static final int LOCAL_STATES_PAUSE = 2;

    /**
     * Static, so getMode and the progress events can report it. It defaults to random play.
     */
    private static int mode = MODE_RANDOM;
    private NotificationManager manager;
    private Bitmap bitmap;
    /**
     * Finished downloads from FMDownloadDao.getFinishData, indexed by localPlayPosition. It is
     * reloaded on LOCAL_PLAY_INIT and UPDATE_LOCAL_LIST.
     */
    private ArrayList<FMEntity> localList;
    private int localPlayPosition;
    /**
     * Id of the selected local item, or -1 for none. getNewFm resets it to -1, so a later
     * LOCAL_PLAY_INIT for any id loads that item fresh instead of toggling.
     */
    private int localPlayId = -1;
    /**
     * Id of the current item, online or local. It is compared with FM_ID to decide between
     * toggling and loading.
     */
    private static int voiceId = -1;
    private static String coverPath;
    private static String listenTitle;
    private static String listenContent;
    private static String voicePath;
    /**
     * The shared player singleton. It stays null until the first onStartCommand, which is why the
     * static getters check for null.
     */
    private static FMMusicPlayerUtil mputil;
    private static String state = states_init;
    private static int onLineOrLocal;
    private NotifycationReceiver notifycationReceiver;
    /**
     * Drives the 500 ms progress loop started by setUIChange. It is null whenever the loop is not
     * running.
     */
    private Handler backCountHandler;
    /**
     * Play order of online ids from the server. randomIdList holds the same ids shuffled, and
     * orderIndex and randomIndex point into these two lists.
     */
    private ArrayList<Integer> idList;
    private NotificationCompat.Builder builder; //通知构造器
    private static final int NOCATION_ID = 500;
    /**
     * Created with the service on the main thread, so HTTP replies and the toasts they trigger run
     * there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_ID_MAP:
                    if (msg.obj != null) {
                        getIdMap(msg.obj.toString());
                    } else {
                        ToastUtil.show(FMPlayService.this, R.string.data_load_error);
                    }
                    break;
                case LISTEN_DETAIL:
                    if (msg.obj != null) {
                        getNewFm(msg.obj.toString());
                    } else {
                        ToastUtil.show(FMPlayService.this, R.string.data_load_error);
                    }
                    break;
                case ONLY_GET_NEW_ID_MAP:
                    if (msg.obj != null) {
                        onlyGetNewIdMap(msg.obj.toString());
                    } else {
                        ToastUtil.show(FMPlayService.this, R.string.data_load_error);
                    }
                    break;
                // Code 0 is the network-failure reply, and its obj holds the error text if there
                // is one.
                case 0:
                    ToastUtil.show(FMPlayService.this, R.string.network_error);
                    LogUtil.e(msg.obj == null ? "obj=null" : msg.obj.toString());
                    break;
            }
        }
    };
    /**
     * When true, the progress loop stops posting itself. setUIChange sets it back to false.
     */
    private boolean isExit = false;
    private static ArrayList<Integer> randomIdList;
    private int orderIndex = 0;
    private int randomIndex = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        register();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with register() in onCreate, so every create is matched by one unregister.
        unregisterReceiver(notifycationReceiver);
        if (manager != null) {
            manager.cancel(NOCATION_ID);
        }
        // Matches setNotification, which calls startForeground only below API 29.
        if (Build.VERSION.SDK_INT < 29) {
            stopForeground(true);
        }
        // Stops the progress runnable even if it is already queued.
        isExit = true;
        if (backCountHandler != null) {
            backCountHandler.removeCallbacksAndMessages(null);
            backCountHandler = null;
        }
    }

    @SuppressLint({"WrongConstant"})
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The player is fetched on every command, so the static getters have an instance once any
        // intent has arrived.
        mputil = FMMusicPlayerUtil.getInstance();
        mputil.setType(0);
        if (intent != null) {
            String action = intent.getAction();
            LogUtil.i("onStartCommand,action:" + action);
            if (GET_LANGUAGE.equals(action)) {
                // GET_LANGUAGE only acts during online play. It stops playback and asks for the
                // full id map (GET_ID_MAP), which also refreshes the track fields.
                if (onLineOrLocal == ON_LINE_PLAY) {
                    Stop();
                    sendLanguage(false);
                }

            } else if (INIT_PLAY.equals(action)) {
                // post runs setNotification only after this onStartCommand returns on the same
                // thread, which is after initPlay below has started loading voicePath.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setNotification();
                    }
                });
                initPlay();
            } else if (PLAY.equals(action)) {
                Play();
            } else if (PAUSE.equals(action)) {
                Pause();
            } else if (NEXT.equals(action)) {
                Next();
            } else if (PREVIOUS.equals(action)) {
                Previous();
            } else if (SEEK_TO.equals(action)) {
                // A missing extra passes -1 straight to seekTo.
                int progress = intent.getIntExtra(SEEK_TO_PROGRESS, -1);
                mputil.seekTo(progress);
            } else if (CHANGE_SPEED.equals(action)) {
                // A missing extra gives speed 1.0 and speed position 1. getSpeedPosition returns
                // the same default before a player exists.
                float speedvalues = intent.getFloatExtra(CHANGE_SPEED_VALUES, 1.0f);
                int position = intent.getIntExtra("speed_position", 1);
                mputil.setSpeed(speedvalues, position);
            } else if (MODE.equals(action)) {
                // -1 means the extra is missing and the mode stays unchanged. Single loop turns
                // looping on right away and the other modes turn it off.
                int newMode = intent.getIntExtra(MODE, -1);
                if (newMode != -1) {
                    mode = newMode;
                    if (MODE_SINGLE_LOOP == newMode) {
                        modeSingleLoopPlay();
                    } else {
                        mputil.setLoop(false);
                    }
                }
            } else if (LOCAL_PLAY_INIT.equals(action)) {
                // -1 is used when the id or position extra is missing. localPlayInit plays nothing
                // when the position is -1.
                int temp = intent.getIntExtra(LOCAL_PLAY_ID, -1);
                localPlayPosition = intent.getIntExtra(LOCAL_PLAY_LIST_POSITION, -1);


                // The same id toggles between play and pause. From the init state the item is
                // loaded again.
                if (localPlayId == temp) {
                    if (states_pause.equals(state)) {
                        Play();
                    } else if (states_play.equals(state)) {
                        Pause();
                    } else {
                        localPlayInit();
                    }
                } else {
                    localPlayId = temp;
                    localPlayInit();
                }

            } else if (GET_NEW_FM.equals(action)) {
                // A valid position moves orderIndex in order mode or randomIndex in random mode.
                // In single loop mode neither index changes.
                int temp = intent.getIntExtra(FM_ID, -1);
                int p = intent.getIntExtra(ON_LINE_PLAY_LIST_POSITION, -1);
                if (p != -1) {
                    if (mode == MODE_ORDER) {
                        orderIndex = p;
                    } else if (MODE_RANDOM == mode) {
                        randomIndex = p;
                    }
                }
                // If the requested id is already current, the call toggles between play and pause.
                // From the init state it fetches the item again.
                if (voiceId == temp) {
                    if (states_play.equals(state)) {
                        Pause();
                    } else if (states_pause.equals(state)) {
                        Play();
                    } else {
                        sendNewFM(temp);
                    }
                } else {
                    sendNewFM(temp);
                }
            } else if (UPDATE_LOCAL_LIST.equals(action)) {
                // Only refreshes the list. Nothing is stopped or restarted.
                localList = FMDownloadDao.getInstance(getApplicationContext()).getFinishData();

            } else if ("finish".equals(action)) {
                // "finish" stops the progress loop at once through isExit, then drops its handler
                // after 600 ms. Playback itself carries on.
                isExit = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (backCountHandler != null) {
                            backCountHandler.removeCallbacksAndMessages(null);
                            backCountHandler = null;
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
     * Loads the local item at localPlayPosition if its id equals localPlayId. Coming from online
     * play, playback is stopped first: from init only the player is stopped, because Stop returns
     * early on init and would skip that. If the id at that position does not match, nothing is
     * played.
     */
    private void localPlayInit() {
        if (onLineOrLocal == ON_LINE_PLAY) {
            if (states_init.equals(state)) {
                mputil.stop();
            } else {
                Stop();
            }
            onLineOrLocal = LOCAL_PLAY;
        }
        localList = FMDownloadDao.getInstance(getApplicationContext()).getFinishData();
        if (localPlayPosition != -1) {
            // Throws if localPlayPosition is past the end of the freshly loaded list.
            FMEntity fmDataListDao = localList.get(localPlayPosition);
            if (fmDataListDao.getListenId() == localPlayId) {
                voiceId = fmDataListDao.getListenId();
                listenTitle = fmDataListDao.getTitle();
                listenContent = fmDataListDao.getContent();
                coverPath = fmDataListDao.getLocalCoverPath();
                voicePath = fmDataListDao.getLocalVoicePath();
                initPlay();
            }
        }
    }


    /**
     * Acts only in the play state. It pauses the player, stops the progress loop, then sends PAUSE
     * and the local and online state events and redraws the notification with a play icon.
     */
    private void Pause() {
        if (states_play.equals(state)) {
            try {
                if (mputil != null) {
                    mputil.pause();
                    state = states_pause;
                    if (backCountHandler != null) {
                        isExit = true;
                        backCountHandler.removeCallbacksAndMessages(null);
                        backCountHandler = null;
                    }
                    new FMPlayEvent(PAUSE).sendEvent();
                    setNotification();
                    new FMDownLoadEvent(UPDATE_LOCAL_PAUSE_STATES, voiceId).sendEvent();
                    new FMPlayEvent("FMOnLineActivity.UPDATE_ONLINE_STATE", voiceId, state).sendEvent();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * setUIChange runs first and starts the progress loop whatever the state. The player resumes
     * only from pause, so calls from play or init change nothing else.
     */
    private void Play() {
        setUIChange();

        if (states_pause.equals(state)) {
            try {
                if (mputil != null) {
                    mputil.play();
                    state = states_play;
                    new FMPlayEvent(PLAY).sendEvent();
                    setNotification();
                    new FMDownLoadEvent(UPDATE_LOCAL_PLAY_STATES, voiceId).sendEvent();
                    new FMPlayEvent("FMOnLineActivity.UPDATE_ONLINE_STATE", voiceId, state).sendEvent();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when already in init. Otherwise it stops the player and the progress loop,
     * sends STOP, removes the notification and sends the online state event with state init.
     */
    private void Stop() {
        if (mputil == null || state.equals(states_init)) {
            return;
        }
        mputil.stop();
        state = states_init;
        isExit = true;
        if (backCountHandler != null) {
            backCountHandler.removeCallbacksAndMessages(null);
            backCountHandler = null;
        }
        new FMPlayEvent(STOP).sendEvent();
        if (manager != null) {
            manager.cancel(NOCATION_ID);
            if (Build.VERSION.SDK_INT < 29) {
                stopForeground(true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and later the channel and its group are deleted along with the
                // notification, once the service has left the foreground. setNotification()
                // creates them again on the next play.
                manager.deleteNotificationChannel(NOTIFICATION_CHANNEL);
                manager.deleteNotificationChannelGroup("01");
            }
        }
        new FMPlayEvent("FMOnLineActivity.UPDATE_ONLINE_STATE", voiceId, state).sendEvent();
    }

    /**
     * Single loop steps like order mode. The next initPlay turns looping back on when the mode is
     * single loop.
     */
    private void Next() {
        if (MODE_ORDER == mode || MODE_SINGLE_LOOP == mode) {
            modeOrderPlayNext();
        } else if (MODE_RANDOM == mode) {
            modeRandomPlayNext();
        }
    }

    /**
     * Looping is turned off first so the new item does not inherit it. An empty list shows an
     * error and, in the online branch, asks for the id map again.
     */
    private void modeRandomPlayNext() {
        mputil.setLoop(false);
        if (ON_LINE_PLAY == onLineOrLocal) {
            if (randomIdList == null || randomIdList.size() == 0) {
                ToastUtil.show(this, R.string.data_load_error);
                sendLanguage(false);
                return;
            }
            // Wraps around the shuffled list; with 4 ids and randomIndex 3, ++ gives 4 and 4 % 4 =
            // 0.
            randomIndex = ++randomIndex % randomIdList.size();
            sendNewFM(randomIdList.get(randomIndex));
        } else if (LOCAL_PLAY == onLineOrLocal) {
            if (localList == null || localList.size() == 0) {
                ToastUtil.show(this, R.string.data_load_error);
                sendLanguage(false);
                return;
            }
            // Picks any local index at random, which may be the current one. localNewFm then
            // updates localPlayId.
            localPlayPosition = new Random().nextInt(localList.size());
            localNewFm(localPlayPosition);
        }
    }

    private void modeOrderPlayNext() {
        mputil.setLoop(false);
        if (ON_LINE_PLAY == onLineOrLocal) {
            if (idList == null || idList.size() == 0) {
                ToastUtil.show(this, R.string.data_load_error);
                sendLanguage(false);
                return;
            }
            // Wraps to the start; with 5 ids and orderIndex 4, the result is 5 % 5 = 0.
            orderIndex = ++orderIndex % idList.size();
            sendNewFM(idList.get(orderIndex));
        } else if (LOCAL_PLAY == onLineOrLocal) {
            if (localList == null || localList.size() == 0) {
                ToastUtil.show(this, R.string.data_load_error);
                sendLanguage(false);
                return;
            }
            // Same wrap for the local list. localPlayId is set here so a later LOCAL_PLAY_INIT for
            // this id toggles.
            localPlayPosition = ++localPlayPosition % localList.size();
            localPlayId = localList.get(localPlayPosition).getListenId();
            localNewFm(localPlayPosition);
        }
    }

    private void Previous() {
        if (MODE_ORDER == mode || MODE_SINGLE_LOOP == mode) {
            modeOrderPlayPrevious();
        } else if (MODE_RANDOM == mode) {
            modeRandomPlayPrevious();
        }
    }

    /**
     * Unlike the next-step methods, an empty list here only shows a toast and requests nothing.
     */
    private void modeRandomPlayPrevious() {
        mputil.setLoop(false);
        if (ON_LINE_PLAY == onLineOrLocal) {
            if (randomIdList == null || randomIdList.size() == 0) {
                ToastUtil.show(this, R.string.data_load_error);
                return;
            }

            // At index 0 there is no earlier entry, so a random index is taken. Otherwise the
            // index steps back one.
            if (randomIndex == 0) {
                randomIndex = new Random().nextInt(randomIdList.size());
            } else {
                // randomIndex is at least 1 here, so -- gives a value of 0 or more and % leaves it
                // unchanged (3 becomes 2).
                randomIndex = --randomIndex % randomIdList.size();
            }

            sendNewFM(randomIdList.get(randomIndex));
        } else if (LOCAL_PLAY == onLineOrLocal) {
            if (localList == null || localList.size() == 0) {
                ToastUtil.show(this, R.string.data_load_error);
                return;
            }
            // Local random previous picks a random item, the same as local random next.
            localPlayPosition = new Random().nextInt(localList.size());
            localNewFm(localPlayPosition);
        }
    }

    private void modeOrderPlayPrevious() {
        mputil.setLoop(false);
        if (ON_LINE_PLAY == onLineOrLocal) {
            if (idList == null || idList.size() == 0) {
                ToastUtil.show(this, R.string.data_load_error);
                return;
            }
            // Does not wrap. At index 0 the first id is fetched again.
            if (orderIndex > 0) {
                orderIndex = --orderIndex % idList.size();
            } else {
                orderIndex = 0;
            }
            sendNewFM(idList.get(orderIndex));
        } else if (LOCAL_PLAY == onLineOrLocal) {

            if (localList == null || localList.size() == 0) {
                ToastUtil.show(this, R.string.data_load_error);
                return;
            }
            // At position 0 the first local item is reloaded rather than wrapping to the end.
            if (localPlayPosition != 0) {
                localPlayPosition--;
            }
            localNewFm(localPlayPosition);
        }
    }

    private void modeSingleLoopPlay() {
        mputil.setLoop(true);
    }

    /**
     * Handles the LISTEN_DETAIL reply. On code0000 it switches to online play and fills the static
     * track fields, with each paths prefixed by a fixed base, then starts playback and sends the
     * new content. Any other code only shows a toast.
     */
    private void getNewFm(String json) {
        JsonStore js = new JsonStore(json);
        if (JsonStore.code0000.equals(js.getRtCode())) {
            onLineOrLocal = ON_LINE_PLAY;

            localPlayId = -1;

            // A missing listenId gives -1, which matches no FM_ID request.
            voiceId = js.getPojoValue("listenId") != null ? (int) js.getPojoValue("listenId") : -1;
            listenContent = js.getPojoValue("listenContent") == null ? "" : js.getPojoValue("listenContent").toString();
            listenTitle = js.getPojoValue("listenTitle") == null ? "" : js.getPojoValue("listenTitle").toString();
            coverPath = "https://cdn.example" + js.getPojoTyped("cover", "");
            voicePath = "https://cdn.example" + js.getPojoTyped("voice", "");
            initPlay();
            updateUiContent();
        } else {
            ToastUtil.show(this, R.string.data_load_error);
        }
    }

    /**
     * Order matters: the progress loop starts, any earlier playback stops, voicePath is loaded,
     * and looping is set before the listeners go on. The state becomes play only when the start
     * listener fires.
     */
    private void initPlay() {
        setUIChange();
        mputil = FMMusicPlayerUtil.getInstance();
        mputil.setType(0);
        if (!states_init.equals(state)) {
            mputil.stop();
        }
        mputil.initMediaPlayer(voicePath);
        if (MODE_SINGLE_LOOP == mode) {
            mputil.setLoop(true);
        }
        // On start, the state, PLAY event, cover loading (which ends in setNotification) and the
        // local and online state events are all handled here.
        mputil.setOnPlayStartListener(() -> {
            state = states_play;
            new FMPlayEvent(PLAY).sendEvent();
            loadImageForNotification();
            new FMDownLoadEvent(UPDATE_LOCAL_PLAY_STATES, voiceId).sendEvent();
            new FMPlayEvent("FMOnLineActivity.UPDATE_ONLINE_STATE", voiceId, state).sendEvent();
        });
        mputil.setOnPlayFinishListener(new FMMusicPlayerUtil.OnPlayFinish() {


            @Override
            public void playError() {
                // The state is forced to play so that Stop gets past its init guard and does the
                // full teardown.
                state = states_play;
                Stop();
            }

            @Override
            public void playFinish() {
                // In random online mode a finished track picks a random id from idList.
                // randomIndex is left unchanged.
                if (MODE_RANDOM == mode) {
                    if (onLineOrLocal == ON_LINE_PLAY) {
                        if (idList == null || idList.size() == 0) {
                            return;
                        }
                        int p = new Random().nextInt(idList.size());
                        Integer integer = idList.get(p);
                        sendNewFM(integer);
                    } else if (onLineOrLocal == LOCAL_PLAY) {
                        // Reads localList.size(), so localList must already be loaded in local
                        // mode.
                        localPlayPosition = new Random().nextInt(localList.size());
                        localNewFm(localPlayPosition);
                    }
                } else if (MODE_ORDER == mode) {
                    modeOrderPlayNext();
                } else if (MODE_SINGLE_LOOP == mode) {
                    // In single loop mode the player is simply kept looping.
                    mputil.setLoop(true);
                }
            }


        });


    }

    private void loadImageForNotification() {
        if (coverPath == null) {
            return;
        }
        if (onLineOrLocal == ON_LINE_PLAY) {
            ImageLoader.getInstance().loadImage(coverPath, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // The default cover resource has to be a BitmapDrawable for this cast to work.
                    BitmapDrawable drawable = (BitmapDrawable) FMPlayService.this.getResources().getDrawable(R.mipmap.fm_default_cover);
                    bitmap = drawable.getBitmap();
                    setNotification();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    bitmap = loadedImage;
                    setNotification();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    // A cancelled load shows the default cover, as a failed load does.
                    onLoadingFailed(imageUri, view, null);
                }
            });
        } else if (onLineOrLocal == LOCAL_PLAY) {
            // coverPath holds a plain local file path for downloaded items, so the file scheme is
            // added for ImageLoader.
            String path = "file://"+coverPath;
            bitmap = ImageLoader.getInstance().loadImageSync(path);
            setNotification();
        }


    }

    /**
     * Makes the item at position current in local mode and starts it. voiceId and localPlayId both
     * take its id, so toggles by either id match.
     */
    private void localNewFm(int position) {
        onLineOrLocal = LOCAL_PLAY;
        FMEntity fmEntity = localList.get(position);
        if (fmEntity != null) {
            voiceId = fmEntity.getListenId();
            localPlayId = voiceId;
            listenTitle = fmEntity.getTitle();
            listenContent = fmEntity.getContent();
            coverPath = fmEntity.getLocalCoverPath();
            voicePath = fmEntity.getLocalVoicePath();
            initPlay();
        }
    }


    /**
     * Handles the GET_ID_MAP reply: it stores the id order, builds a shuffled copy and fills the
     * current track fields for the screen. It does not start playback. An empty list sends
     * ACTIVITY_FINISH, but the fields are still filled.
     */
    private void getIdMap(String json) {
        JsonStore js = new JsonStore(json);
        if (JsonStore.code0000.equals(js.getRtCode())) {
            // The out list is cast unchecked to Integer ids. A null list becomes empty, which
            // leads to ACTIVITY_FINISH.
            idList = js.getOutList() == null ? new ArrayList<>() : (ArrayList<Integer>) js.getOutList();
            if (idList.size() == 0) {
                new FMPlayEvent(ACTIVITY_FINISH).sendEvent();
            }
            randomIdList = new ArrayList<>();
            randomIdList.addAll(idList);
            Collections.shuffle(randomIdList);
            listenContent = js.getPojoValue("listenContent") == null ? "" : js.getPojoValue("listenContent").toString();
            voiceId = js.getPojoValue("listenId") == null ? -1 : (int) js.getPojoValue("listenId");
            listenTitle = js.getPojoValue("listenTitle") == null ? "" : js.getPojoValue("listenTitle").toString();
            coverPath = "https://cdn.example" + js.getPojoTyped("cover", "");
            voicePath = "https://cdn.example" + js.getPojoTyped("voice", "");
            updateUiContent();
        } else {
            ToastUtil.show(this, R.string.data_load_error);
        }
    }

  /**
   * Same list handling as getIdMap, but the current track fields and UI content are left
   * untouched.
   */
  private void onlyGetNewIdMap(String json) {
        JsonStore js = new JsonStore(json);
        if (JsonStore.code0000.equals(js.getRtCode())) {
            idList = js.getOutList() == null ? new ArrayList<>() : (ArrayList<Integer>) js.getOutList();
            if (idList.size() == 0) {
                new FMPlayEvent(ACTIVITY_FINISH).sendEvent();
            }
            randomIdList = new ArrayList<>();
            randomIdList.addAll(idList);
            Collections.shuffle(randomIdList);

        } else {
            ToastUtil.show(this, R.string.data_load_error);
        }
    }


    /**
     * Asks the server for the FM id map. onlyIdMap picks which handler code, and so which parser,
     * gets the reply. Exceptions are only printed, so a failed request leaves everything as it
     * was.
     */
    private void sendLanguage(boolean onlyIdMap) {
        LogUtil.i("sendLanguage");
        int event = GET_ID_MAP;
        try {
            JsonStore js = new JsonStore();
            js.putPojo("currentTime", GlobalUtil.getCurrentTime());
            if (onlyIdMap) {
                event = ONLY_GET_NEW_ID_MAP;
            }
            HttpUtil.sendPostEncodeAndResultDecode(js.toJson(), "https://service.example/api/app/v1/fm", handler, event, -1L);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the details of one item. The reply goes to getNewFm through the handler, so
     * playback starts only after the network round trip.
     */
    private void sendNewFM(int id) {
        LogUtil.i("sendNewFM");
        int event = LISTEN_DETAIL;
        try {
            JsonStore js = new JsonStore();
            js.putPojo("listenId", id);
            js.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeAndResultDecode(js.toJson(), "https://service.example/api/app/v1/fm/listenDetail", handler, event, -1L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the whole notification from the current static fields and state, and does nothing
     * until coverPath is set. From API 26 the group and channel are created on each call, so they
     * come back after Stop deletes them. It builds an expanded view (custom) and a collapsed view
     * (customC) with the same buttons.
     */
    @SuppressLint("WrongConstant")
    private void setNotification() {
        if (coverPath == null) {
            return;
        }
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            NotificationChannel notChan = new NotificationChannel(NOTIFICATION_CHANNEL, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notChan.enableLights(true);
            notChan.setLightColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.colorPrimary));
            notChan.setShowBadge(true);
            notChan.setLockscreenVisibility(Notification.COLOR_DEFAULT);
            notChan.setBypassDnd(true);

            ArrayList<NotificationChannelGroup> groupList = new ArrayList<>();
            groupList.add(new NotificationChannelGroup("01", "FM播放"));
            manager.createNotificationChannelGroups(groupList);
            notChan.setGroup("01");
            manager.createNotificationChannel(notChan);

            builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL);
        } else {
            builder = new NotificationCompat.Builder(this);
        }

        RemoteViews custom = new RemoteViews(getPackageName(), R.layout.notifycation_fm_layout);
        Intent buttonIntent = new Intent(SERVICE_NOTIFY_ACTION);
        // Play and init show the pause icon and pause shows the play icon. Both send
        // PLAY_OR_PAUSE, and the receiver picks the action from the state at click time.
        if (states_play.equals(state) || states_init.equals(state)) {
            buttonIntent.putExtra(SERVICE_NOTIFY_ACTION, NOCATION_PLAY_OR_PAUSE);
            // Intent.filterEquals ignores extras, so every button needs its own request code (1,
            // 3, 5, 6) to get a distinct PendingIntent. Each getBroadcast call copies buttonIntent as it
            // is at that moment, which is why it is safe to reuse and rewrite buttonIntent for the next
            // button.
            PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(this, 1, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            custom.setImageViewResource(R.id.iv_pause, R.mipmap.fm_notify_pause);
            custom.setOnClickPendingIntent(R.id.iv_pause, buttonPendingIntent);
        } else {
            buttonIntent.putExtra(SERVICE_NOTIFY_ACTION, NOCATION_PLAY_OR_PAUSE);
            PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(this, 1, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            custom.setImageViewResource(R.id.iv_pause, R.mipmap.fm_notifiy_play);
            custom.setOnClickPendingIntent(R.id.iv_pause, buttonPendingIntent);
        }

        buttonIntent.putExtra(SERVICE_NOTIFY_ACTION, NOCATION_STOP);
        // Close uses FLAG_CANCEL_CURRENT, so each rebuild replaces the old close PendingIntent
        // instead of updating it.
        PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(this, 3, buttonIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        custom.setOnClickPendingIntent(R.id.iv_close, buttonPendingIntent);


        Intent noticeIntent = new Intent(this, IndexActivity.class);
        noticeIntent.putExtra("toTargetFragmentFlag", "toFm");
        noticeIntent.putExtra("fragmentName", "StudyFragment");
        PendingIntent noticePendingIntent = PendingIntent.getActivity(this, 4, noticeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RemoteViews applies its actions in order, so the bitmap set later on iv_cover is what is
        // finally shown.
        custom.setImageViewUri(R.id.iv_cover, Uri.parse(coverPath));
        custom.setOnClickPendingIntent(R.id.notice, noticePendingIntent);

        buttonIntent.putExtra(SERVICE_NOTIFY_ACTION, NOCATION_NEXT);
        buttonPendingIntent = PendingIntent.getBroadcast(this, 5, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        custom.setOnClickPendingIntent(R.id.iv_next, buttonPendingIntent);
        buttonIntent.putExtra(SERVICE_NOTIFY_ACTION, NOCATION_PRV);
        buttonPendingIntent = PendingIntent.getBroadcast(this, 6, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        custom.setOnClickPendingIntent(R.id.iv_prev, buttonPendingIntent);

        custom.setTextViewText(R.id.tv_title, listenTitle);

        custom.setImageViewBitmap(R.id.iv_cover, bitmap);

        //----------普通的小窗口---------------------------------------------------

        RemoteViews customC = new RemoteViews(getPackageName(), R.layout.notifycation_fm_normal_view_layout);
        Intent buttonIntentC = new Intent(SERVICE_NOTIFY_ACTION);
        if (states_play.equals(state) || states_init.equals(state)) {
            buttonIntentC.putExtra(SERVICE_NOTIFY_ACTION, NOCATION_PLAY_OR_PAUSE);
            PendingIntent buttonPendingIntentC = PendingIntent.getBroadcast(this, 1, buttonIntentC, PendingIntent.FLAG_UPDATE_CURRENT);

            customC.setImageViewResource(R.id.iv_pause, R.mipmap.fm_notify_pause);
            customC.setOnClickPendingIntent(R.id.iv_pause, buttonPendingIntentC);
        } else {
            buttonIntentC.putExtra(SERVICE_NOTIFY_ACTION, NOCATION_PLAY_OR_PAUSE);
            PendingIntent buttonPendingIntentC = PendingIntent.getBroadcast(this, 1, buttonIntentC, PendingIntent.FLAG_UPDATE_CURRENT);
            customC.setImageViewResource(R.id.iv_pause, R.mipmap.fm_notifiy_play);
            customC.setOnClickPendingIntent(R.id.iv_pause, buttonPendingIntentC);
        }

        buttonIntentC.putExtra(SERVICE_NOTIFY_ACTION, NOCATION_STOP);
        PendingIntent buttonPendingIntentC = PendingIntent.getBroadcast(this, 3, buttonIntentC, PendingIntent.FLAG_CANCEL_CURRENT);
        customC.setOnClickPendingIntent(R.id.iv_close, buttonPendingIntentC);
        // buttonIntentC equals buttonIntent under filterEquals, and request code 3 with
        // CANCEL_CURRENT cancels the close intent made above. The expanded view is therefore
        // pointed at this newer one.
        custom.setOnClickPendingIntent(R.id.iv_close, buttonPendingIntentC);

        Intent noticeIntentC = new Intent(this, IndexActivity.class);
        noticeIntentC.putExtra("toTargetFragmentFlag", "toFm");
        noticeIntentC.putExtra("fragmentName", "StudyFragment");
        PendingIntent noticePendingIntentC = PendingIntent.getActivity(this, 4, noticeIntentC, PendingIntent.FLAG_UPDATE_CURRENT);
        customC.setImageViewBitmap(R.id.iv_cover, bitmap);
        customC.setOnClickPendingIntent(R.id.notice, noticePendingIntentC);

        buttonIntentC.putExtra(SERVICE_NOTIFY_ACTION, NOCATION_NEXT);
        buttonPendingIntentC = PendingIntent.getBroadcast(this, 5, buttonIntentC, PendingIntent.FLAG_UPDATE_CURRENT);
        customC.setOnClickPendingIntent(R.id.iv_next, buttonPendingIntentC);
        buttonIntentC.putExtra(SERVICE_NOTIFY_ACTION, NOCATION_PRV);
        buttonPendingIntentC = PendingIntent.getBroadcast(this, 6, buttonIntentC, PendingIntent.FLAG_UPDATE_CURRENT);
        customC.setOnClickPendingIntent(R.id.iv_prev, buttonPendingIntentC);

        customC.setTextViewText(R.id.tv_title, listenTitle);

        builder.setSmallIcon(R.mipmap.logo);

        Notification mNotification = builder.build();
        // The custom views are set on the built notification directly: the collapsed view as
        // contentView and the expanded view as bigContentView.
        mNotification.contentView = customC;
        mNotification.bigContentView = custom;
        /*开启属性值为Notification.FLAG_ONGOING_EVENT*/
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        mNotification.icon = R.mipmap.logo;
        manager.notify(NOCATION_ID, mNotification);

        // Below API 29 each rebuild also calls startForeground with the same id, which keeps the
        // service in the foreground.
        if (Build.VERSION.SDK_INT < 29) {
            startForeground(NOCATION_ID, mNotification);//让Service保持在前台运行
        }

    }

    /**
     * Static getters used by screens. Without a player they return 0 for position and max, and 1
     * for speed position.
     */
    public static int getCurrent() {
        if (mputil == null) {
            return 0;
        }
        return mputil.getCurrentPosition();
    }

    public static int getSpeedPosition() {
        if (mputil == null) {
            return 1;
        }
        return mputil.getSpeedPosition();
    }

    public static int getMax() {
        if (mputil == null) {
            return 0;
        }
        return mputil.getMax();
    }

    public static String getStates() {
        return state;
    }


    public static int getMode() {
        return mode;
    }

    public static int getCurrentPlayContentType() {
        return onLineOrLocal;
    }

    /**
     * Returns null until content, cover and voice paths are all set. Otherwise it builds an entity
     * whose download and picture paths come from the title, for example a title "abc" gives
     * FM_DOWNLOAD_PATH + "abc.mp3".
     */
    public static FMEntity getCurrentFmData() {
        if (listenContent == null || coverPath == null || voicePath == null) {
            return null;
        }
        return new FMEntity(voiceId, listenTitle, listenContent, coverPath, voicePath, "0", "0", 0,
                GlobalUtil.FM_DOWNLOAD_PATH + listenTitle + ".mp3",
                GlobalUtil.MY_PICTURE_PATH + listenTitle + ".jpg");
    }

    public static int getCurrentFmId() {
        return voiceId;
    }

    public static String getCurrentCover() {
        return coverPath;
    }

    public static String getCurrentTitle() {
        return listenTitle;
    }

    public static String getCurrentContent() {
        return listenContent;
    }

    /**
     * Starts the progress loop only if none is running, and clears isExit so it keeps going. Every
     * 500 ms it sends position, max, secondary progress and mode, and stops when isExit is set or
     * the handler is set to null.
     */
    private void setUIChange() {
        isExit = false;
        if (backCountHandler == null) {
            backCountHandler = new Handler();
            backCountHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isExit) {
                        new FMPlayEvent(UPDATA_PROGRESS, mputil.getCurrentPosition(), mputil.getMax(),
                                mputil.getSecondaryProgressPosition(), mode).sendEvent();
                        if (backCountHandler != null) {
                            backCountHandler.postDelayed(this, 500);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends the current content, title, cover and state for the screen. getIdMap and getNewFm call
     * it after filling the fields.
     */
    private void updateUiContent() {
        new FMPlayEvent(UPDATA_CONTENT, listenContent, listenTitle, coverPath, getStates()).sendEvent();
    }

    /**
     * Registered at runtime for notification clicks only, and unregistered in onDestroy.
     */
    private void register() {
        IntentFilter filter = new IntentFilter();
        notifycationReceiver = new NotifycationReceiver();
        filter.addAction(SERVICE_NOTIFY_ACTION);
        registerReceiver(notifycationReceiver, filter);
    }

    /**
     * Turns notification button codes into the same handlers the intent actions use.
     */
    private class NotifycationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (SERVICE_NOTIFY_ACTION.equals(action)) {
                int result = intent.getIntExtra(SERVICE_NOTIFY_ACTION, -1);
                if (result == NOCATION_PLAY_OR_PAUSE) {
                    // In the init state a play/pause click does nothing.
                    if (states_play.equals(state)) {
                        Pause();
                    } else if (states_pause.equals(state)) {
                        Play();
                    }
                } else if (result == NOCATION_STOP) {
                    //关闭
                    Stop();
                    stopSelf();
                } else if (result == NOCATION_PRV) {
                    Previous();
                } else if (result == NOCATION_NEXT) {
                    Next();
                }
            }
        }
    }
}

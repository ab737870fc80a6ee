/*
 * Runs audio playback as a started Android service through the shared FMMusicPlayerUtil singleton,
 * and mirrors it in an ongoing custom notification. Commands come in two ways. Start intents carry
 * one of the prefixed action constants. Notification buttons send broadcasts with an int code
 * under SERVICE_NOTIFY_ACTION, and the registered receiver maps these onto the same Play, Pause
 * and Stop methods. The current track, player and state string are static, so other screens can
 * read them through the static getters without binding. A track must first arrive through
 * INIT_PLAY; the later commands check the state string that this path sets. State changes post
 * MusicEvent objects on the default EventBus and then redraw or cancel the notification.
 */
package com.melnelix.peiyinkuangjapanese.ui.music.service;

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
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.MusicEvent;
import com.melnelix.peiyinkuangjapanese.ui.music.activity.MusicMainActivity;
import com.melnelix.peiyinkuangjapanese.ui.music.model.MusicInfo;
import com.melnelix.peiyinkuangjapanese.utils.FMMusicPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MusicPlayService extends Service {

    /**
     * SERVICE_NAME is declared further down, but as a constant string it is inlined here, so these
     * values are complete: for example, PLAY is "MusicPlayService.PLAY". The notify action string
     * also serves as the extra key that holds the button code.
     */
    public static final String SERVICE_NOTIFY_ACTION = MusicPlayService.SERVICE_NAME + "notifycation.action";
    public static final String INIT_PLAY = MusicPlayService.SERVICE_NAME + "INIT_PLAY";
    public static final String PLAY = MusicPlayService.SERVICE_NAME + "PLAY";
    public static final String STOP = MusicPlayService.SERVICE_NAME + "STOP";
    public static final String PAUSE = MusicPlayService.SERVICE_NAME + "PAUSE";
    public static final String NEXT = MusicPlayService.SERVICE_NAME + "NEXT";
    public static final String PREVIOUS = MusicPlayService.SERVICE_NAME + "PREVIOUS";
    //播放状态的改变
    public static final String UPDATE_ONLINE_STATE = "FMOnLineActivity.UPDATE_ONLINE_STATE";

    /**
     * Cover image drawn into both notification layouts; it stays null until a load callback in
     * loadImagForNotifcation assigns it, and keeps the previous track's image when a new track has
     * no cover path.
     */
    private Bitmap bitmap;
    /**
     * Assigned only in setNotification, so it is null until the first notification is drawn;
     * onDestroy and Stop check for null for that reason.
     */
    private NotificationManager manager;
    private NotificationCompat.Builder builder;
    private Handler backCountHandler;
    /**
     * These static fields are shared with the static getters. The state moves from init to play in
     * the OnPlayStart callback, between play and pause in Play and Pause, and back to init in
     * Stop.
     */
    private static FMMusicPlayerUtil mputil;
    private static MusicInfo musicInfo;
    private static String state = MusicPlayService.states_init;
    public static final String states_play = "states_play";
    public static final String states_pause = "states_pause";
    public static final String states_init = "states_init";
    private static final String states_stop = "states_stop";
    /**
     * One id is used for notify, cancel and startForeground, so each redraw replaces the same
     * notification.
     */
    private static final int NOCATION_ID = 500;
    private static final String SERVICE_NAME = "MusicPlayService.";
    private NotifycationReceiver notifycationReceiver;
    /**
     * Button codes are sent as the int extra and are also used as PendingIntent request codes in
     * setNotification.
     */
    private static final int NOCATION_NEXT = 3;
    private static final int NOCATION_PRV = 2;
    public static final int NOCATION_STOP = 1;
    private static final int NOCATION_PLAY_OR_PAUSE = 4;

    public MusicPlayService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is registered for the life of the service, so notification buttons reach
        // this instance; onDestroy unregisters it.
        register();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(notifycationReceiver);
        if (manager != null) {
            manager.cancel(NOCATION_ID);
        }
        // startForeground is called only below API 29 in setNotification, so leaving the
        // foreground is guarded by the same check.
        if (Build.VERSION.SDK_INT < 29) {
            stopForeground(true);
        }
        backCountHandler = null;

    }

    @Override
    @SuppressLint("WrongConstant")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored; the service then just returns START_NOT_STICKY.
        if (intent != null) {
            // Each command re-fetches the singleton player and sets type 1 before it is
            // dispatched.
            mputil = FMMusicPlayerUtil.getInstance();
            mputil.setType(1);
            String action = intent.getAction();
            //初始化播放器
            if (INIT_PLAY.equals(action)) {
                musicInfo = intent.getParcelableExtra("MusicInfo");
                // The posted runnable runs only after onStartCommand returns, so initPlay has
                // already prepared the player. The state is still the old one, so the first
                // drawing shows the pause icon for play or init and the play icon for pause.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setNotification();
                    }
                });
                initPlay();
                //继续播放
            } else if (PLAY.equals(action)) {
                Play();
                //暂停播放
            } else if (PAUSE.equals(action)) {
                Pause();
                //下一轨
            } else if (NEXT.equals(action)) {

                //上一轨
            } else if (PREVIOUS.equals(action)) {
                Previous();
                //停止
            } else if (STOP.equals(action)) {
                Stop();
                //监听是否关闭了fm
            } else if ("finish".equals(action)) {
                // The "finish" action clears backCountHandler 600 ms later on the main-thread
                // handler.
                handler.postDelayed(() -> {
                    if (backCountHandler != null) {
                        backCountHandler = null;
                    }
                }, 600);
            }
        }
        // The system will not recreate the service after killing it unless new start intents are
        // pending.
        return START_NOT_STICKY;
    }

    /**
     * A Handler built with no Looper argument binds to the creating thread's looper, which is the
     * main thread for this field. It handles no messages and serves only for post and postDelayed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };


    /**
     * Acts only from the paused state. It resumes playback, marks the state as play, posts a PLAY
     * event, redraws the notification with the pause icon and posts the state update. If play()
     * throws, the exception is printed and the state stays paused.
     */
    private void Play() {
        if (states_pause.equals(state)) {
            try {
                if (null != mputil) {
                    mputil.play();
                    state = states_play;
                    postEventForPlayState(PLAY);
                    setNotification();
                    sendBroadcastToListActivity();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void Previous() {


    }


    /**
     * Mirror of Play: it acts only while playing and leaves the state as play if pause() throws.
     */
    private void Pause() {
        if (states_play.equals(state)) {
            try {
                if (null != mputil) {
                    mputil.pause();
                    state = states_pause;
                    postEventForPlayState(PAUSE);
                    setNotification();
                    sendBroadcastToListActivity();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void Stop() {
        // Returns early with no player or when already in init, so a second Stop (for example
        // playFinish followed by the close button) does nothing.
        if (mputil == null || state.equals(states_init)) {
            return;
        }
        mputil.stop();
        state = states_init;
        postEventForPlayState(STOP);
        if (manager != null) {
            // The channel and its group are deleted on O and later, so the next setNotification
            // creates them again with its settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.deleteNotificationChannel("01");
                manager.deleteNotificationChannelGroup("01");
            }
            manager.cancel(NOCATION_ID);
            if (Build.VERSION.SDK_INT < 29) {
                stopForeground(true);
            }
        }
        // The state update sent here carries the init state.
        sendBroadcastToListActivity();
    }


    /**
     * 初始化播放
     */
    private void initPlay() {
        mputil = FMMusicPlayerUtil.getInstance();
        mputil.setType(1);
        // A previous track is stopped before the new path is loaded. The state itself stays
        // unchanged until the OnPlayStart callback fires.
        if (!states_init.equals(state)) {
            mputil.stop();
        }
        mputil.initMediaPlayer(musicInfo.getVoicePath());

        mputil.setOnPlayStartListener(new FMMusicPlayerUtil.OnPlayStart() {
            @Override
            public void playStart() {
                // Once playback starts, looping is turned on and the state becomes play. PLAY is
                // posted before INIT_PLAY, and only the INIT_PLAY event carries the full
                // MusicInfo. The cover load then starts, and its callback redraws the
                // notification.
                mputil.setLoop(true);
                state = states_play;
                postEventForPlayState(PLAY);
                postEventForPlayState(INIT_PLAY);
                loadImagForNotifcation();
                sendBroadcastToListActivity();
            }
        });
        mputil.setOnPlayFinishListener(new FMMusicPlayerUtil.OnPlayFinish() {
            @Override
            public void playFinish() {
                // Both normal finish and playback error go through Stop, which resets the state to
                // init and removes the notification.
                Stop();
            }

            @Override
            public void playError() {
                Stop();
            }
        });

    }

    private void loadImagForNotifcation() {
        // Without a cover path no load starts, and bitmap keeps whatever it held before.
        if (musicInfo.getCoverPath() == null) {
            return;
        }
        ImageLoader.getInstance().loadImage(musicInfo.getCoverPath(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed load falls back to the bundled default cover; the cast expects that
                // resource to decode as a BitmapDrawable.
                BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.mipmap.fm_default_cover);
                bitmap = drawable.getBitmap();
                setNotification();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The loaded image replaces the cover, and the notification is rebuilt so both
                // layouts show it.
                bitmap = loadedImage;
                setNotification();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // A cancelled load falls back to the bundled default cover before redrawing.
                BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.mipmap.fm_default_cover);
                bitmap = drawable.getBitmap();
                setNotification();
            }
        });

    }

    /**
     * 没有顺序播放
     */
    private void modeOrderPlayNext() {
        // Turns looping off on the shared player.
        mputil.setLoop(false);

    }

    private void postEventForPlayState(String ACTION) {
        // INIT_PLAY events carry the whole MusicInfo, while other actions send only the id and the
        // cover path; both paths read musicInfo, so a track must be set.
        if (INIT_PLAY.equals(ACTION)) {
            EventBus.getDefault().post(new MusicEvent(ACTION, musicInfo.getMusicId(), musicInfo.getCoverPath(), musicInfo));
        } else {
            EventBus.getDefault().post(new MusicEvent(ACTION, musicInfo.getMusicId(), musicInfo.getCoverPath()));
        }

    }

    private void register() {
        IntentFilter filter = new IntentFilter();
        notifycationReceiver = new NotifycationReceiver();
        filter.addAction(SERVICE_NOTIFY_ACTION);
        // The filter holds only SERVICE_NOTIFY_ACTION, so this receiver sees only
        // notification-button broadcasts and stopFmPlaying.
        registerReceiver(notifycationReceiver, filter);
    }

    private class NotifycationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (SERVICE_NOTIFY_ACTION.equals(action)) {
                // A missing extra yields -1, which matches no branch.
                int what = intent.getIntExtra(SERVICE_NOTIFY_ACTION, -1);
                // The play/pause code toggles based on the current state, so in init it does
                // nothing.
                if (what == NOCATION_PLAY_OR_PAUSE) {
                    if (states_play.equals(state)) {
                        Pause();

                    } else if (states_pause.equals(state)) {
                        Play();
                    }
                } else if (what == NOCATION_STOP) {
                    // Close stops playback and then the service itself; stopSelf leads to
                    // onDestroy, which unregisters this receiver.
                    Stop();
                    stopSelf();

                } else if (what == NOCATION_PRV) {
                    Previous();

                }
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns null, so the service can only be started.
        return null;
    }


    /**
     * With no track loaded, the getters return fallback values: -1 here, "" for title, cover and
     * id, 1 for speed and 0 for the current position.
     */
    public static int getCurrPosition() {
        if (musicInfo == null) {
            return -1;
        }
        return musicInfo.getPlayPosition();
    }

    /**
     * Writes into the shared MusicInfo; sendBroadcastToListActivity later reads this value back
     * through getCurrPosition.
     */
    public static void setCurrPosition(int playPosition) {
        if (musicInfo == null) {
            return;
        }
        musicInfo.setPlayPosition(playPosition);
    }

    public static String getCurrentTitle() {

        if (musicInfo == null) {
            return "";
        }
        return musicInfo.getMusicName();
    }

    public static String getCurrentCover() {
        if (musicInfo == null) {
            return "";
        }
        return musicInfo.getCoverPath();
    }

    public static MusicInfo getCurrentFmData() {
        if (musicInfo == null) {
            return null;
        }
        return musicInfo;
    }

    public static String getCurrentFmId() {

        if (musicInfo == null) {
            return "";
        }
        return musicInfo.getMusicId();
    }

    public static int getSpeedPosition() {
        if (mputil == null) {
            return 1;
        }
        return mputil.getSpeedPosition();
    }

    public static int getCurrent() {

        if (mputil == null) {
            return 0;
        }
        return mputil.getCurrentPosition();
    }

    public static String getStates() {

        return state;
    }

    /**
     * Sends the same broadcast as the notification close button, so the receiver stops playback
     * and the service.
     */
    public void stopFmPlaying() {
        Intent intent = new Intent();
        intent.setAction(SERVICE_NOTIFY_ACTION);
        intent.putExtra(SERVICE_NOTIFY_ACTION, NOCATION_STOP);
        sendBroadcast(intent);
    }

    /**
     * 更新播放通知栏
     */
    @SuppressLint("WrongConstant")
    private void setNotification() {
        // Without a track nothing is drawn. The manager is fetched again on each call.
        if (musicInfo == null) return;
        String musicName = musicInfo.getMusicName();
        LogUtil.e("音乐标题:" + musicName);
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION_CODES.O <= android.os.Build.VERSION.SDK_INT) {
            // On O and later, channel "01" is created with high importance, lights, a badge,
            // private lock-screen visibility and a Do Not Disturb bypass, inside group "01"; the
            // builder is then bound to it.
            NotificationChannel channel = new NotificationChannel("01", "音频播放", NotificationManager.IMPORTANCE_HIGH);
            //提示灯
            channel.enableLights(true);
            channel.setLightColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.colorPrimary));
            // 显示角标
            channel.setShowBadge(true);
            // 锁屏显示通知
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setBypassDnd(true);
            List<NotificationChannelGroup> notificationChannelGroupList = new ArrayList<>();
            NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup("01", "后台播放");
            notificationChannelGroupList.add(notificationChannelGroup);

            manager.createNotificationChannelGroups(notificationChannelGroupList);
            channel.setGroup("01");
            manager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(this, "01");
        } else {
            // Before O, notifications have no channels, so the builder is created without one.
            builder = new NotificationCompat.Builder(this);
        }
        //大布局
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notifycation_fm_layout);

        Intent intent2 = new Intent(SERVICE_NOTIFY_ACTION);
        // Both branches attach the same play/pause code; only the icon differs. The receiver
        // decides whether to pause or resume from the state at the time of the click.
        if (states_play.equals(state) || states_init.equals(state)) {
            intent2.putExtra(SERVICE_NOTIFY_ACTION, NOCATION_PLAY_OR_PAUSE);
            PendingIntent pendingIntent;
            // Android matches PendingIntents by action and request code, not by extras. Distinct
            // request codes keep the buttons apart, and FLAG_UPDATE_CURRENT replaces the extras on
            // each redraw.
            pendingIntent = PendingIntent.getBroadcast(this, NOCATION_STOP, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setImageViewResource(R.id.iv_pause, R.mipmap.fm_notify_pause);
            remoteViews.setOnClickPendingIntent(R.id.iv_pause, pendingIntent);
        } else {
            intent2.putExtra(SERVICE_NOTIFY_ACTION, NOCATION_PLAY_OR_PAUSE);
            PendingIntent pendingIntent;
            pendingIntent = PendingIntent.getBroadcast(this, NOCATION_STOP, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setImageViewResource(R.id.iv_pause, R.mipmap.fm_notifiy_play);
            remoteViews.setOnClickPendingIntent(R.id.iv_pause, pendingIntent);
        }

        Intent intent1 = new Intent(SERVICE_NOTIFY_ACTION);
        intent1.putExtra(SERVICE_NOTIFY_ACTION, NOCATION_STOP);
        // The close button sends the stop code under request code 3. FLAG_CANCEL_CURRENT cancels
        // any earlier PendingIntent with that code and creates a new one.
        PendingIntent pendingIntentFlagOneShot = PendingIntent.getBroadcast(this, NOCATION_NEXT, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_close, pendingIntentFlagOneShot);
        // Tapping the notification body opens MusicMainActivity for the current track id.
        PendingIntent pendingIntentMain = PendingIntent.getActivity(this, NOCATION_PLAY_OR_PAUSE, MusicMainActivity.getJumpIntent(this, MusicPlayService.getCurrentFmId()), PendingIntent.FLAG_UPDATE_CURRENT);
        if (MusicPlayService.getCurrentCover() != null) {
            remoteViews.setImageViewUri(R.id.iv_cover, Uri.parse(MusicPlayService.getCurrentCover()));
        }
        remoteViews.setOnClickPendingIntent(R.id.notice, pendingIntentMain);

        // The next and previous buttons carry codes 3 and 2 under request codes 5 and 6; the
        // receiver routes code 2 to Previous.
        intent1.putExtra(SERVICE_NOTIFY_ACTION, NOCATION_NEXT);
        PendingIntent pendingIntentNext = PendingIntent.getBroadcast(this, 5, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_next, pendingIntentNext);

        intent1.putExtra(SERVICE_NOTIFY_ACTION, NOCATION_PRV);
        PendingIntent pendingIntentPrv = PendingIntent.getBroadcast(this, 6, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_prev, pendingIntentPrv);

        remoteViews.setTextViewText(R.id.tv_title, musicName);
        remoteViews.setImageViewBitmap(R.id.iv_cover, bitmap);

        //小布局
        RemoteViews remoteViews2 = new RemoteViews(getPackageName(), R.layout.notifycation_fm_normal_view_layout);
        // The collapsed layout is built the same way with the same request codes, so with
        // FLAG_UPDATE_CURRENT it shares those PendingIntents.
        Intent intent22 = new Intent(SERVICE_NOTIFY_ACTION);
        if (states_play.equals(state) || states_init.equals(state)) {
            intent22.putExtra(SERVICE_NOTIFY_ACTION, NOCATION_PLAY_OR_PAUSE);
            PendingIntent pendingIntent;
            pendingIntent = PendingIntent.getBroadcast(this, NOCATION_STOP, intent22, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews2.setImageViewResource(R.id.iv_pause, R.mipmap.fm_notify_pause);
            remoteViews2.setOnClickPendingIntent(R.id.iv_pause, pendingIntent);
        } else {
            intent22.putExtra(SERVICE_NOTIFY_ACTION, NOCATION_PLAY_OR_PAUSE);
            PendingIntent pendingIntent;
            pendingIntent = PendingIntent.getBroadcast(this, NOCATION_STOP, intent22, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews2.setImageViewResource(R.id.iv_pause, R.mipmap.fm_notifiy_play);
            remoteViews2.setOnClickPendingIntent(R.id.iv_pause, pendingIntent);
        }

        Intent intent11 = new Intent(SERVICE_NOTIFY_ACTION);
        intent11.putExtra(SERVICE_NOTIFY_ACTION, NOCATION_STOP);
        // This second FLAG_CANCEL_CURRENT request with code 3 cancels the close intent made for
        // the big layout, so the next line binds both layouts' close buttons to this live one.
        PendingIntent pendingIntentCencle = PendingIntent.getBroadcast(this, NOCATION_NEXT, intent11, PendingIntent.FLAG_CANCEL_CURRENT);
        remoteViews2.setOnClickPendingIntent(R.id.iv_close, pendingIntentCencle);
        remoteViews.setOnClickPendingIntent(R.id.iv_close, pendingIntentCencle);

        PendingIntent pendingIntentIntSide = PendingIntent.getActivity(this, NOCATION_PLAY_OR_PAUSE, MusicMainActivity.getJumpIntent(this, MusicPlayService.getCurrentFmId()), PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews2.setImageViewBitmap(R.id.iv_cover, bitmap);
        remoteViews2.setOnClickPendingIntent(R.id.notice, pendingIntentIntSide);

        intent11.putExtra(SERVICE_NOTIFY_ACTION, NOCATION_NEXT);
        PendingIntent pendingIntentNext2 = PendingIntent.getBroadcast(this, 5, intent11, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews2.setOnClickPendingIntent(R.id.iv_next, pendingIntentNext2);

        intent11.putExtra(SERVICE_NOTIFY_ACTION, NOCATION_PRV);
        PendingIntent pendingIntentPrv2 = PendingIntent.getBroadcast(this, 6, intent11, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews2.setOnClickPendingIntent(R.id.iv_prev, pendingIntentPrv2);
        remoteViews2.setTextViewText(R.id.tv_title, musicName);



        // A small icon must be set before building, or the notification cannot be posted.
        builder.setSmallIcon(R.mipmap.logo);

        android.app.Notification notification = builder.build();
        //设置大布局
        notification.contentView = remoteViews2;
        notification.bigContentView = remoteViews;
        // The ongoing flag keeps the user from swiping the notification away while playback is
        // controlled from it.
        notification.flags |= android.app.Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.mipmap.logo;
        manager.notify(NOCATION_ID, notification);
        if (Build.VERSION.SDK_INT < 29) {
            // Below API 29 the same notification is used to put the service in the foreground, and
            // onDestroy and Stop reverse this under the same check.
            startForeground(NOCATION_ID, notification);
        }
    }

    private void sendBroadcastToListActivity() {
        // The list screen receives the track id, the stored play position and the current state
        // string; musicInfo must be set.
        EventBus.getDefault().post(new MusicEvent(UPDATE_ONLINE_STATE, musicInfo.getMusicId(), getCurrPosition(), state));
    }

    private void startNotifyCation() {
        // On O and later this creates channel "01" with default settings and a builder and builds
        // without posting; below O it does nothing.
        if (android.os.Build.VERSION_CODES.O <= android.os.Build.VERSION.SDK_INT) {
            manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("01", "音频播放", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(this, "01");
            builder.build();
        }
    }


}

/*
 * Plays one audio track in the background through the shared FMMusicPlayerUtil instance and
 * mirrors its state in an ongoing custom notification. Start commands carry an action string:
 * INIT_PLAY stores the MusicInfo extra, schedules a notification refresh and prepares the player,
 * while PLAY, PAUSE, PREVIOUS and STOP map to resume, pause, playPrevious and stopPlayback.
 * Notification buttons broadcast an int flag that the receiver registered in onCreate turns into
 * the same calls. Player, state and track are static, so the static getters can read them, and
 * each play, pause or stop transition posts MusicEvents on the default EventBus.
 */
package com.melnelix.peiyinkuangjapanese.music.service;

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
import com.melnelix.peiyinkuangjapanese.music.activity.MusicMainActivity;
import com.melnelix.peiyinkuangjapanese.music.model.MusicInfo;
import com.melnelix.peiyinkuangjapanese.utils.FMMusicPlayerUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 音乐播放服务
 */
public class MusicPlayService extends Service {

    /**
     * Static, like playState and currentMusic, so the values outlive a single service instance;
     * reassigned from getInstance() on every non-null start command and in initPlayer.
     */
    private static FMMusicPlayerUtil player;
    /**
     * 播放状态: states_init 初始化, states_play 播放, states_pause 暂停
     */
    private static String playState = "states_init";
    /**
     * Holds the track from the last INIT_PLAY and is null before that, which is why the static
     * getters return "" or -1 and updateNotification returns early.
     */
    private static MusicInfo currentMusic;

    /**
     * Rebuilt from scratch on each updateNotification call, bound to channel "01" on API 26 and
     * above.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NotificationReceiver receiver;
    /**
     * Stays null until one of loadCover's listener callbacks assigns it; each refresh passes
     * whatever value it holds at that moment to both layouts.
     */
    private Bitmap coverBitmap;
    /**
     * Assigned only inside updateNotification, so stopPlayback and onDestroy skip cancelling when
     * no notification was ever posted.
     */
    private NotificationManager notificationManager;

    /**
     * handleMessage does nothing; the handler only runs posted Runnables (the deferred INIT_PLAY
     * refresh and the delayed clearPendingHandler) on the thread that built the service.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: returning null means no client can bind.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered once per instance here and unregistered in onDestroy; keeping the pair
        // matched matters because unregisterReceiver throws for a receiver that is not registered.
        registerNotificationReceiver();
    }

    /**
     * 广播接收器
     */
    private class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            // Flag 4 toggles by playState and does nothing in states_init; flag 1 stops playback
            // and the service; flag 2 calls playPrevious. Any other flag, including -1 when the
            // extra is absent, falls through with no effect.
            if ("MusicPlayService.notifycation.action".equals(intentAction)) {
                int flag = intent.getIntExtra("MusicPlayService.notifycation.action", -1);
                // 播放或暂停操作
                if (flag == 4) {
                    if ("states_play".equals(playState)) {
                        pause();
                    } else if ("states_pause".equals(playState)) {
                        resume();
                    }
                } else if (flag == 1) {
                    stopPlayback();
                    // stopPlayback runs first so the notification is cancelled and STOP is posted
                    // before stopSelf leads to onDestroy.
                    MusicPlayService.this.stopSelf();
                } else if (flag == 2) {
                    playPrevious();
                }
            }
        }
    }

    /**
     * 注册音乐播放通知栏的广播接收器
     */
    private void registerNotificationReceiver() {
        IntentFilter filter = new IntentFilter();
        receiver = new NotificationReceiver();
        // Must equal the action of the intents built in updateNotification, or the button
        // broadcasts never reach this receiver.
        filter.addAction("MusicPlayService.notifycation.action");
        this.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        if (notificationManager != null) {
            // 500 is the same id passed to notify and startForeground in updateNotification.
            notificationManager.cancel(500);
        }
        // Below API 29 updateNotification promoted the service with startForeground, so it is
        // demoted here; the true argument also removes the notification.
        if (android.os.Build.VERSION.SDK_INT < 29) {
            stopForeground(true);
        }
        pendingHandler = null;
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent leaves player, state and track untouched.
        if (intent != null) {

            // Fetched and configured before the action switch, so once any command has arrived
            // pause, resume and stopPlayback see a non-null player.
            player = FMMusicPlayerUtil.getInstance();
            player.setType(1);
            String action = intent.getAction();

            if ("MusicPlayService.INIT_PLAY".equals(action)) {
                // Replaced before initPlayer runs, because initPlayer reads the play URL from this
                // field.
                currentMusic = intent.getParcelableExtra("MusicInfo");
                // Posted rather than called, so the refresh runs after this method returns and
                // reflects playState as it stands then; the button icon is corrected later only
                // when loadCover's callbacks refresh again, which needs a cover URL.
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateNotification();
                    }
                });
                initPlayer();
            } else if ("MusicPlayService.PLAY".equals(action)) {
                resume();
            } else if ("MusicPlayService.PAUSE".equals(action)) {
                pause();
            } else if ("MusicPlayService.NEXT".equals(action)) {
            } else if ("MusicPlayService.PREVIOUS".equals(action)) {
                playPrevious();
            } else if ("MusicPlayService.STOP".equals(action)) {
                stopPlayback();
            } else if ("finish".equals(action)) {
                // Clears pendingHandler 600 ms after the "finish" command arrives.
                messageHandler.postDelayed(() -> clearPendingHandler(), 600);
            }
        }

        // With START_NOT_STICKY the system does not recreate the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    /**
     * 播放前一首歌（当前为空实现）
     */

    private void playPrevious() {

    }

    /**
     * 暂停播放音频
     */
    private void pause() {
        // Only acts from states_play, so repeated pause commands are no-ops. If player.pause
        // throws, the state stays unchanged and no events or refresh happen.
        if ("states_play".equals(playState)) {
            try {
                if (player != null) {
                    player.pause();
                    playState = "states_pause";
                    sendPlayerEvent("MusicPlayService.PAUSE");
                    updateNotification();
                    notifyStateChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 恢复播放音频
     */
    private void resume() {
        // Mirror of pause: only acts from states_pause, and the state changes only after
        // player.play returns without throwing.
        if ("states_pause".equals(playState)) {
            try {
                if (player != null) {
                    player.play();
                    playState = "states_play";
                    sendPlayerEvent("MusicPlayService.PLAY");
                    updateNotification();
                    notifyStateChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 停止播放音频
     */
    private void stopPlayback() {
        // The states_init guard makes repeated calls harmless: the receiver's close flag,
        // playError and playFinish can each reach here, but only the first stops and notifies.
        if (player == null || playState.equals("states_init")) {
            return;
        }
        player.stop();
        playState = "states_init";
        sendPlayerEvent("MusicPlayService.STOP");
        if (notificationManager != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // 移除通道
                notificationManager.deleteNotificationChannel("01");
                notificationManager.deleteNotificationChannelGroup("01");
            }
            notificationManager.cancel(500);
            if (android.os.Build.VERSION.SDK_INT < 29) {
                stopForeground(true);
            }
        }
        notifyStateChanged();
    }

    /**
     * 初始化MediaPlayer
     */
    private void initPlayer() {
        player = FMMusicPlayerUtil.getInstance();
        player.setType(1);
        // Any state other than states_init means an earlier track is loaded, so it is stopped
        // before re-initialising; playState itself is not reset here and stays as it was until
        // playStart sets states_play.
        if (!"states_init".equals(playState)) {
            player.stop();
        }
        // Requires currentMusic to be non-null, which onStartCommand guarantees only if the
        // INIT_PLAY intent carried the MusicInfo extra.
        player.initMediaPlayer(currentMusic.getPlayUrl());

        // On start, looping is enabled, the state becomes states_play, PLAY then INIT_PLAY events
        // are posted (only the latter carries the full MusicInfo), and loadCover triggers the
        // notification refresh.
        player.setOnPlayStartListener(new FMMusicPlayerUtil.OnPlayStart() {
            @Override
            public void playStart() {
                player.setLoop(true);
                playState = "states_play";
                sendPlayerEvent("MusicPlayService.PLAY");
                sendPlayerEvent("MusicPlayService.INIT_PLAY");
                loadCover();
                notifyStateChanged();
            }
        });

        // Both error and normal end route to stopPlayback, which resets to states_init and removes
        // the notification.
        player.setOnPlayFinishListener(new FMMusicPlayerUtil.OnPlayFinish() {
            @Override
            public void playError() {
                stopPlayback();
            }

            @Override
            public void playFinish() {
                stopPlayback();
            }
        });
    }

    /**
     * Only ever set to null in this class, by clearPendingHandler and onDestroy.
     */
    private Handler pendingHandler;

    /**
     * 清除Handler
     */
    private void clearPendingHandler() {
        if (pendingHandler != null) {
            pendingHandler = null;
        }
    }

    /**
     * 加载专辑封面
     */
    private void loadCover() {
        // Without a cover URL, coverBitmap keeps its previous value and no refresh happens from
        // here.
        if (currentMusic.getCoverUrl() == null) {
            return;
        }
        ImageLoader.getInstance().loadImage(currentMusic.getCoverUrl(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Failure falls back to the bundled default cover so the notification still gets a
                // bitmap before it is refreshed.
                BitmapDrawable background = (BitmapDrawable) getResources().getDrawable(R.mipmap.fm_default_cover);
                coverBitmap = background.getBitmap();
                updateNotification();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                coverBitmap = loadedImage;
                updateNotification();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // On cancel, the default cover is used before the notification is refreshed.
                BitmapDrawable background = (BitmapDrawable) getResources().getDrawable(R.mipmap.fm_default_cover);
                coverBitmap = background.getBitmap();
                updateNotification();
            }
        });
    }

    /**
     * 发送播放器事件
     *
     * @param action 播放器动作
     */
    private void sendPlayerEvent(String action) {
        // Only INIT_PLAY events carry the whole MusicInfo; every other action sends just the id
        // and cover URL.
        if ("MusicPlayService.INIT_PLAY".equals(action)) {
            EventBus.getDefault().post(new MusicEvent(action,
                    currentMusic.getMusicId(), currentMusic.getCoverUrl(), currentMusic));
        } else {
            EventBus.getDefault().post(new MusicEvent(action,
                    currentMusic.getMusicId(), currentMusic.getCoverUrl()));
        }
    }

    /**
     * 播放状态改变事件
     */
    private void notifyStateChanged() {
        // A separate event type carrying id, position and the state string; position is whatever
        // setProgress stored last.
        EventBus.getDefault().post(new MusicEvent("FMOnLineActivity.UPDATE_ONLINE_STATE", currentMusic.getMusicId(),
                getCurrentPosition(), playState));
    }

    /**
     * Stores the position on the current track so getCurrentPosition and state events can report
     * it; ignored before any INIT_PLAY.
     */
    public static void setProgress(int progress) {
        if(currentMusic == null){
            return;
        }
        currentMusic.setPosition(progress);
    }

    @SuppressLint("WrongConstant")
    private void updateNotification() {

        if(currentMusic == null){
            return;
        }

        String currentTitle = currentMusic.getTitle();
        LogUtil.e("音乐标题:" + currentTitle);

        RemoteViews remoteViews;

        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        // Channel and group are recreated on every refresh; creating one with an existing id is
        // allowed and does not add a duplicate.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("01", "音频播放", NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.setLightColor(ContextCompat.getColor(MyApplication.getContext(), R.color.colorPrimary));
            mChannel.setShowBadge(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mChannel.setBypassDnd(true);

            List<NotificationChannelGroup> channelGroupList = new ArrayList<>();
            NotificationChannelGroup group1 = new NotificationChannelGroup("01", "后台播放");
            channelGroupList.add(group1);
            notificationManager.createNotificationChannelGroups(channelGroupList);

            mChannel.setGroup("01");
            notificationManager.createNotificationChannel(mChannel);

            notificationBuilder = new NotificationCompat.Builder(this, "01");
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }

        remoteViews = new RemoteViews(this.getPackageName(), R.layout.notifycation_fm_layout);
        Intent intent1 = new Intent("MusicPlayService.notifycation.action");

        // Both branches send flag 4 and differ only in the icon: pause while playing or
        // initialising, play while paused; the receiver decides what flag 4 does from playState.
        if ("states_play".equals(playState)
                || "states_init".equals(playState)) {
            intent1.putExtra("MusicPlayService.notifycation.action", 4);
            // Request codes keep the PendingIntents apart, since intent matching ignores extras: 1
            // toggle, 3 close, 4 activity, 5 next, 6 previous. FLAG_UPDATE_CURRENT replaces the
            // stored extras when the same code is reused.
            PendingIntent playIntent1 = PendingIntent.getBroadcast(this, 1, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setImageViewResource(R.id.iv_pause, R.mipmap.fm_notify_pause);
            remoteViews.setOnClickPendingIntent(R.id.iv_pause, playIntent1);
        } else {
            intent1.putExtra("MusicPlayService.notifycation.action", 4);
            PendingIntent playIntent1 = PendingIntent.getBroadcast(this, 1, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setImageViewResource(R.id.iv_pause, R.mipmap.fm_notifiy_play);
            remoteViews.setOnClickPendingIntent(R.id.iv_pause, playIntent1);
        }
        intent1.putExtra("MusicPlayService.notifycation.action", 1);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with code 3, so the one built for
        // the collapsed view below cancels this one.
        PendingIntent closeIntent = PendingIntent.getBroadcast(this, 3, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_close, closeIntent);

        // Tapping the notification body opens MusicMainActivity for the current track id.
        Intent noticeIntent = MusicMainActivity.createIntentWithMusicId(this, currentMusic.getMusicId());
        PendingIntent noticePendingIntent = PendingIntent.getActivity(this, 4, noticeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (currentMusic.getCoverUrl() != null) {
            remoteViews.setImageViewUri(R.id.iv_cover, Uri.parse(currentMusic.getCoverUrl()));
        }
        remoteViews.setOnClickPendingIntent(R.id.notice, noticePendingIntent);
        intent1.putExtra("MusicPlayService.notifycation.action", 3);
        remoteViews.setOnClickPendingIntent(R.id.iv_next, PendingIntent.getBroadcast(this, 5, intent1, PendingIntent.FLAG_UPDATE_CURRENT));
        intent1.putExtra("MusicPlayService.notifycation.action", 2);
        remoteViews.setOnClickPendingIntent(R.id.iv_prev, PendingIntent.getBroadcast(this, 6, intent1, PendingIntent.FLAG_UPDATE_CURRENT));

        remoteViews.setTextViewText(R.id.tv_title, currentTitle);
        remoteViews.setImageViewBitmap(R.id.iv_cover, coverBitmap);

        // Collapsed layout, wired the same way as the expanded one built above.
        RemoteViews remoteViews2 = new RemoteViews(this.getPackageName(), R.layout.notifycation_fm_normal_view_layout);
        Intent intent2 = new Intent("MusicPlayService.notifycation.action");

        if ("states_play".equals(playState)
                || "states_init".equals(playState)) {
            intent2.putExtra("MusicPlayService.notifycation.action", 4);
            PendingIntent playIntent2 = PendingIntent.getBroadcast(this, 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews2.setImageViewResource(R.id.iv_pause, R.mipmap.fm_notify_pause);
            remoteViews2.setOnClickPendingIntent(R.id.iv_pause, playIntent2);
        } else {
            intent2.putExtra("MusicPlayService.notifycation.action", 4);
            PendingIntent playIntent2 = PendingIntent.getBroadcast(this, 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews2.setImageViewResource(R.id.iv_pause, R.mipmap.fm_notifiy_play);
            remoteViews2.setOnClickPendingIntent(R.id.iv_pause, playIntent2);
        }
        intent2.putExtra("MusicPlayService.notifycation.action", 1);
        PendingIntent closeIntent1 = PendingIntent.getBroadcast(this, 3, intent2, PendingIntent.FLAG_CANCEL_CURRENT);
        remoteViews2.setOnClickPendingIntent(R.id.iv_close, closeIntent1);
        // Re-assigns the expanded view's close button because creating closeIntent1 with
        // FLAG_CANCEL_CURRENT cancelled closeIntent.
        remoteViews.setOnClickPendingIntent(R.id.iv_close, closeIntent1);

        Intent noticeIntent1 = MusicMainActivity.createIntentWithMusicId(this, currentMusic.getMusicId());
        PendingIntent noticePendingIntent1 = PendingIntent.getActivity(this, 4, noticeIntent1, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews2.setImageViewBitmap(R.id.iv_cover, coverBitmap);
        remoteViews2.setOnClickPendingIntent(R.id.notice, noticePendingIntent1);
        intent2.putExtra("MusicPlayService.notifycation.action", 3);
        remoteViews2.setOnClickPendingIntent(R.id.iv_next, PendingIntent.getBroadcast(this, 5, intent2, PendingIntent.FLAG_UPDATE_CURRENT));
        intent2.putExtra("MusicPlayService.notifycation.action", 2);
        remoteViews2.setOnClickPendingIntent(R.id.iv_prev, PendingIntent.getBroadcast(this, 6, intent2, PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews2.setTextViewText(R.id.tv_title, currentTitle);

        notificationBuilder.setSmallIcon(R.mipmap.logo);

        Notification notification = notificationBuilder.build();
        // The custom layouts are set directly on the built notification: collapsed in contentView,
        // expanded in bigContentView.
        notification.contentView = remoteViews2;
        notification.bigContentView = remoteViews;
        // The ongoing flag keeps the user from swiping the notification away while playback is
        // active.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.mipmap.logo;
        notificationManager.notify(500, notification);

        // startForeground is called only below API 29, matching the stopForeground checks in
        // stopPlayback and onDestroy.
        if (android.os.Build.VERSION.SDK_INT < 29) {
            startForeground(500, notification);
        }
    }

    /**
     * Returns -1 when no track has been set.
     */
    public static int getCurrentPosition() {
        if(currentMusic == null){
            return -1;
        }
        return currentMusic.getPosition();
    }

    /**
     * Returns an empty string before any track has been set, as getMusicId and getTitle also do.
     */
    public static String getCoverUrl() {
        if(currentMusic == null){
            return "";
        }
        return currentMusic.getCoverUrl();
    }

    public static String getMusicId() {
        if(currentMusic == null){
            return "";
        }
        return currentMusic.getMusicId();
    }

    public static String getTitle() {
        if(currentMusic == null){
            return "";
        }
        return currentMusic.getTitle();
    }

    /**
     * One of "states_init", "states_play" or "states_pause"; it starts as "states_init".
     */
    public static String getPlayState() {
        return playState;
    }
}

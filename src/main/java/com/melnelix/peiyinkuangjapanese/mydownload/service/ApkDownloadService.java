/*
 * Downloads an APK in the background as a started service and shows its progress in one
 * notification. onStartCommand reads the app name, download URL, icon URL and package name from
 * the intent, builds the notification, and starts the download and the icon fetch on
 * ThreadManager.downloadPool. The worker thread writes the file and reports DOWN_* codes through
 * handler, which runs on the main thread and updates, clears or finishes the notification; on
 * success it requests installation and stops the service. The volatile downloading flag is shared
 * by the worker, the notification click receiver and onDestroy, and clearing it stops the copy
 * loop.
 */
package com.melnelix.peiyinkuangjapanese.mydownload.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.ThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ApkDownloadService extends Service
{
    /**
     * Message codes sent from the download thread to handler; each one selects a branch in
     * handleMessage.
     */
    private static final int DOWN_SUCCESS = 1;
    private static final int DOWN_UPDATE = 2;
    private static final int DOWN_ERROR = 3;
    private static final int DOWN_START = 4;
    private static final int DOWN_CANCEL = 5;
    /**
     * The same id is used for startForeground, every notify and every cancel, so each update
     * replaces one notification.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Shared by the PendingIntent built in createNotificationBuilder and the filter in
     * registerClickReceiver; the two must match for a click to reach the receiver.
     */
    private static final String NOTIFY_CLICKED = "notification_clicked";

    /**
     * Static, so the most recent start command's URL is shared by every instance of the class.
     */
    private static String downloadUrl;
    private String appName;
    private File apkFile;
    /**
     * Volatile because it is written on the main thread by the receiver and onDestroy, and read by
     * the copy loop on a pool thread.
     */
    private volatile boolean downloading;
    private Notification notification;
    /**
     * Byte counts written by downloadFile on the worker thread and read by handler when it draws
     * DOWN_UPDATE progress.
     */
    private int totalSize;
    private int downloadedSize = 0;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private NotificationClickReceiver clickReceiver;
    private String iconUrl;

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(NotificationManager notificationManager)
    {
        // Must stay equal to the channel id string in createNotificationBuilder so the
        // notification is posted to this channel.
        final String CHANNEL_ID = "android_downloadapk_notification";
        final String CHANNEL_DESCRIPTION = "ander drowload apk default channel.";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        notificationManager.createNotificationChannel(createDefaultNotificationChannel(importance,
                CHANNEL_ID, CHANNEL_DESCRIPTION));
    }

    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel createDefaultNotificationChannel(int importance, String ID, String Description)
    {
        // The description string is passed as the channel's user-visible name, since the
        // constructor takes id, name and importance.
        NotificationChannel channel = new NotificationChannel(ID, Description, importance);
        channel.canBypassDnd();//可否绕过，请勿打扰模式
        channel.enableLights(true);//闪光
        channel.enableVibration(false);//震动
        channel.shouldShowLights();
        channel.getAudioAttributes();
        channel.setLightColor(Color.RED);//指示灯
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);//锁屏显示通知
        channel.setShowBadge(true);
        channel.setBypassDnd(true);//设置可以绕过，请勿打扰模式
        return channel;
    }

    /**
     * Multiplying by 1d forces floating-point division so the ratio is not truncated to 0; e.g.
     * 512 of 2048 bytes gives 0.25, formatted as "25.0%".
     */
    private String formatProgress(int alreadyDownload, int netFileSize)
    {
        DecimalFormat df = new DecimalFormat("0.0%");
        return df.format(alreadyDownload * 1d / netFileSize);
    }

    private void installApk()
    {
        // Called only from the DOWN_SUCCESS branch, after the copy loop has finished writing
        // apkFile.
        FileUtil.install(MyApplication.getAppContext(), apkFile);
    }

    /**
     * 下载文件 并且更新notification通知
     */
    private void runDownloadTask()
    {
        // Runs on a downloadPool thread via startDownload. DOWN_START posts the first
        // notification, then the parent directory and an empty file are created if missing before
        // downloadFile copies the body. Any exception, including one from file creation, ends in
        // DOWN_ERROR.
        try
        {
            handler.sendEmptyMessage(DOWN_START);
            // TextUtils.isEmpty treats a null parent as empty, so for a bare file name the
            // directory and file creation are skipped and FileOutputStream creates the file
            // itself.
            if (!TextUtils.isEmpty(apkFile.getParent()))
            {
                File file = new File(apkFile.getParent());
                if (!file.exists())
                {
                    file.mkdirs();
                }
                if (!apkFile.exists())
                {
                    apkFile.createNewFile();
                }
            }
            downloadFile(downloadUrl, apkFile.toString());
            // downloadFile returns normally both when the stream ends and when the flag was
            // cleared mid-copy, so the flag is read again to tell success from a user cancel.
            if (downloading)
            {
                handler.sendEmptyMessage(DOWN_SUCCESS);
            } else
            {
                handler.sendEmptyMessage(DOWN_CANCEL);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            handler.sendEmptyMessage(DOWN_ERROR);
        }
    }

    /**
     * Runs on the main thread via handler.post and reposts under the same id, so the large icon is
     * added to whatever progress the builder currently holds.
     */
    private void showLargeIcon(Bitmap bitmap)
    {
        builder.setLargeIcon(bitmap);
        if (notificationManager != null)
        {
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    private void loadIconBitmap()
    {
        // Network fetch on a pool thread; a null bitmap or a builder not yet created leaves the
        // notification unchanged.
        final Bitmap httpBitmap = GlobalUtil.getHttpBitmap(iconUrl);
        if (httpBitmap != null && builder != null)
        {
            handler.post(() -> showLargeIcon(httpBitmap));
        }

    }

    private void startIconLoading()
    {
        // The icon fetch runs on the same pool as the download, independently of it.
        ThreadManager.downloadPool.execute(this::loadIconBitmap);
    }

    /**
     * 任务栏消息监听
     */
    private class NotificationClickReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LogUtil.i("点击了通知");
            if (NOTIFY_CLICKED.equals(intent.getAction()))
            {
                // Both the content and delete intents carry extra 1, so tapping or swiping away
                // the notification clears the flag; the copy loop then stops and the partial file
                // is deleted.
                int i = intent.getIntExtra("notification_cancel_action", -1);
                // 判断点击通知的动作并做出相应的判断
                if (i == 1)
                {
                    // 当点击通知时处理点击动作事件代码
                    downloading = false;
                    if (notificationManager != null)
                    {
                        notificationManager.cancel(NOTIFICATION_ID);
                    }
                }
            }
        }
    }

    /**
     * Created on the main thread while the service is constructed, so the no-arg Handler binds to
     * the main looper and every notification update below runs there, though the messages come
     * from pool threads.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case DOWN_START:// 下载开始
                    notification = builder.build();
                    notificationManager.notify(NOTIFICATION_ID, notification);
                    break;
                case DOWN_UPDATE:// 更新通知
                    // Max and current progress are raw byte counts, so no scaling to 100 is
                    // needed.
                    builder.setProgress(totalSize, downloadedSize, false);
                    builder.setContentText("已下载" + formatProgress(downloadedSize, totalSize));
                    notification = builder.build();
                    notificationManager.notify(NOTIFICATION_ID, notification);
                    LogUtil.e("DownloadService =DOWN_LOADING= " + formatProgress(downloadedSize, totalSize));
                    break;
                case DOWN_SUCCESS:// 下载成功
                    // Installation is requested before the notification is cleared and the service
                    // stopped.
                    installApk();
                    builder.setContentText("下载完成");
                    notificationManager.notify(NOTIFICATION_ID, builder.build());
                    notificationManager.cancel(NOTIFICATION_ID);
                    LogUtil.e("DownloadService =DOWN_SUCCESS= ");
                    stopSelf();
                    break;
                case DOWN_CANCEL:
                    // Same cleanup as DOWN_ERROR: clear the notification and stop the service.
                    if (builder != null)
                    {
                        builder.setAutoCancel(true);
                    }
                    if (notificationManager != null)
                    {
                        notificationManager.cancel(NOTIFICATION_ID);
                    }
                    LogUtil.e("DownloadService =DOWN_CANCEL= ");
                    stopSelf();
                    break;
                case DOWN_ERROR:// 下载错误
                    if (builder != null)
                    {
                        builder.setAutoCancel(true);
                    }
                    if (notificationManager != null)
                    {
                        notificationManager.cancel(NOTIFICATION_ID);
                    }
                    LogUtil.e("DownloadService =DOWN_ERROR= ");
                    stopSelf();
                    break;
            }
        }
    };


    /**
     * Replaces the process-wide default socket factory for HttpsURLConnection with a TLS context
     * whose trust manager logs each call and forwards client and server checks to the platform
     * default trust manager, so certificate acceptance follows the system store. Any failure is
     * only printed, leaving the previous default in place.
     */
    public static void trustAllHosts()
    {
        try
        {
            // 使用系统默认的证书校验
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system default trust anchors.
            factory.init((KeyStore) null);
            // The cast requires the first manager to be an X509TrustManager; otherwise the
            // ClassCastException is caught below.
            final X509TrustManager defaultTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
            TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager()
            {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
                {
                    LogUtil.i("trustAllHosts", "checkClientTrusted");
                    defaultTrustManager.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
                {
                    LogUtil.i("trustAllHosts", "checkServerTrusted");
                    defaultTrustManager.checkServerTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers()
                {
                    return defaultTrustManager.getAcceptedIssuers();
                }
            }};
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void startDownload()
    {
        ThreadManager.downloadPool.execute(this::runDownloadTask);
    }

    /**
     * Streams urlPath into downloadFile in 1 KiB chunks while downloading stays true. The
     * connection and both streams are closed in finally on every exit, and exceptions propagate to
     * runDownloadTask.
     */
    public void downloadFile(String urlPath, String downloadFile) throws Exception
    {

        URL url = new URL(urlPath);
        // Runs before openConnection, because an HttpsURLConnection takes the default socket
        // factory in force when it is created.
        trustAllHosts();//https证书
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(30 * 1000);
        // getContentLength connects implicitly, and the value is the denominator for all progress
        // math.
        totalSize = conn.getContentLength();
        conn.getResponseCode();
        InputStream in = null;
        OutputStream outputStream = null;
        try
        {
            in = conn.getInputStream();
            // Append is false, so any earlier file at this path is overwritten.
            outputStream = new FileOutputStream(downloadFile, false);//文件存在则覆盖掉
            byte buffer[] = new byte[1024];
            int temp = 0;
            int times = 0;
            int readed = 0;
            // Set to true only here, just before copying, so a later clear by the receiver or
            // onDestroy is what stops the loop.
            downloading = true;
            // read runs before the flag test, so after a cancel one more chunk may be read and
            // discarded.
            while ((readed = in.read(buffer)) != -1 && downloading)
            {
                outputStream.write(buffer, 0, readed);
                downloadedSize += readed;
                // temp is the next whole-percent threshold, raised at most one step per chunk, and
                // times counts the raises; every 11th raise sends DOWN_UPDATE. With steady small
                // chunks the first chunk raises temp to 1, further raises follow at 1%, 2% up to
                // 10%, the 11th raise (at 10%) sends an update, and later updates follow near 21%,
                // 32% and so on.
                if (temp == 0 || downloadedSize * 100.0 / totalSize >= temp)
                {
                    temp += 1;
                    times += 1;
                    // 更新进度
                    if (times > 10)
                    {
                        times = 0;
                        handler.sendEmptyMessage(DOWN_UPDATE);
                    }
                }
            }
        } finally
        {
            conn.disconnect();
            try
            {
                if (in != null)
                {
                    in.close();
                }
            } finally
            {
                if (outputStream != null)
                {
                    outputStream.close();
                }
            }
        }
        // A cancelled copy deletes the partial file, while a completed one is kept for
        // installation.
        if (!downloading)
        {
            new File(downloadFile).delete();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Registered before any start command, so a click is handled as soon as the notification
        // exists.
        registerClickReceiver();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clearing the flag makes a running copy loop stop at its next chunk once the service is
        // destroyed.
        downloading = false;
        if (clickReceiver != null)
        {
            unregisterReceiver(clickReceiver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // With a null intent no fields are set and nothing starts.
        if (intent != null)
        {
            appName = intent.getStringExtra("Key_App_Name");
            downloadUrl = intent.getStringExtra("Key_Down_Url");
            iconUrl = intent.getStringExtra("Key_App_ICON");
            LogUtil.i("启动下载服务");
            String appPackageName = intent.getStringExtra("key_app_package_name");
            // 安装包保存路径
            apkFile = FileUtil.getApkDownloadPath(appName, appPackageName);
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android 8.0 and are created before the builder's
            // notification is first posted.
            if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                createNotificationChannel(notificationManager);
            }
            builder = createNotificationBuilder();
            startIconLoading();
            // An empty path stops the service instead of starting the download.
            if (!TextUtils.isEmpty(apkFile.toString()))
            {
                startDownload();
            } else
            {
                stopSelf();
            }
            try
            {
                // Promotes the service with the builder's initial 0% notification; a failure is
                // only printed, and the download keeps running.
                startForeground(NOTIFICATION_ID, builder.build());
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    // 定制状态栏通知
    public NotificationCompat.Builder createNotificationBuilder()
    {
        // The extra value 1 is what the receiver checks; FLAG_CANCEL_CURRENT replaces any earlier
        // PendingIntent for this action and request code 0.
        Intent notificationIntent = new Intent(NOTIFY_CLICKED);
        notificationIntent.putExtra("notification_cancel_action", 1);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Starts at 0% with a max of 100; DOWN_UPDATE later switches max and progress to byte
        // counts.
        return new NotificationCompat.Builder(MyApplication.getAppContext(), "android_downloadapk_notification")
                .setWhen(System.currentTimeMillis())// 设置消息的时间
                .setContentTitle(appName)// 消息标题
                .setSmallIcon(R.mipmap.logo)// 消息的小图标
                .setColor(getResources().getColor(R.color.mainBlue))//小图标着色
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)// 消息的优先级
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(pendingIntent)
                .setContentText("已下载" + 0 + "%")// 消息的内容
                .setProgress(100, 0, false);// 消息的进度
    }

    private void registerClickReceiver()
    {
        // 初始化intent用来接收广播
        IntentFilter filter = new IntentFilter();
        // Kept in a field so onDestroy can unregister this same instance.
        clickReceiver = new NotificationClickReceiver();
        filter.addAction(NOTIFY_CLICKED);
        registerReceiver(clickReceiver, filter);
    }
}

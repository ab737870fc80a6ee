/*
 * Downloads queued audio items one at a time, driven by start commands that carry an action and an
 * FMEntity extra: INIT queues an item, DELETE removes it, and START_OR_PAUSE toggles it. A static
 * thread field acts as the single download slot: while it is non-null a download is starting or
 * running, and each path that ends or abandons a download sets it back to null. State and progress
 * are written both to the entity in memory and to the DownloadManager store, and each change is
 * announced with an FMDownLoadEvent. When a file finishes, the player service is started with an
 * action to update its local list.
 */
package com.melnelix.peiyinkuangjapanese.FM.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.melnelix.peiyinkuangjapanese.FM.modle.FMEntity;
import com.melnelix.peiyinkuangjapanese.base.event.FMDownLoadEvent;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.request.RequestCall;

import download.DownloadManager;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

//- 服务有两种状态： 开启态和绑定态。startService Service就是开启态 bindService Service就是绑定态。
//- 开启态： 在开启态中， startService方法开启服务，在服务运行过程中应用程序与服务无法交互。 服务开启之后一直等待，直到调用stopService或者stopSelf来停止服务。 多次开启某个服务会多次回调onStartCommand()方法，但是这个service只会被创建一次，销毁一次。
//- 绑定态： 在绑定态，bindService方法开启服务，在这种状态下，应用程序与服务处于绑定状态，可以进行交互。 unbindService应用程序与服务解绑，服务会随之销毁.多次绑定只会绑定一次，如果要解绑多次解绑，否则会报错。
//- 混合态： 被startService和bindService方法同时开启的服务处于混合态。
// 下载状态：0 等待，1 下载中，2 暂停，3 完成，4 失败
public class FMDownloadService extends Service {

    /**
     * Handle of the running request, kept so that pause, delete and destroy can cancel it; the
     * download thread sets it only while that thread still owns the slot.
     */
    private RequestCall requestCall;

    /**
     * The record that owns the slot; the callbacks update and announce it, and it is null when
     * nothing is queued.
     */
    private FMEntity currentEntity;
    private DownloadManager database;

    /**
     * One callback object serves every audio download, so each callback acts on whatever
     * currentEntity is when it runs.
     */
    private MyFileCallBack downloadCallback = new MyFileCallBack() {

        @Override
        public void onResponse(File response, int id) {
            // The finished state is stored before the event is sent, so listeners receive state 3.
            currentEntity.setState(3);
            database.updateState(currentEntity.getListenId(), 3);

            new FMDownLoadEvent("FMDownloadService.FINISH", currentEntity).sendEvent();

            // Tells the player service, through the UPDATE_LOCAL_LIST action, that a new local
            // file exists.
            Intent intent = new Intent(FMDownloadService.this, FMPlayService.class);
            intent.setAction("FMPlayService.UPDATE_LOCAL_LIST");
            GeneralUtils.startService(FMDownloadService.this, intent);

            //当前下载完成，下载池置null，如果有新任务，重新赋值。
            downloadThread = null;
            currentEntity = null;
            requestCall = null;

            //开启下一个下载任务
            loadCurrentEntity(null);
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            LogUtil.e("onFailure:" + e.getMessage());
            //释放下载池
            downloadThread = null;
            // Frees the slot, stores state 4 on the entity and in the database, then starts the
            // next queued item.
            if (currentEntity == null)
                return;
            currentEntity.setState(4);
            database.updateState(currentEntity.getListenId(), 4);
            ToastUtil.show(FMDownloadService.this, "下载失败，可能文件已经存在或检查你的网络~");
            new FMDownLoadEvent("FMDownloadService.UPDATA", currentEntity).sendEvent();
            currentEntity = null;
            requestCall = null;
            loadCurrentEntity(null);
        }

        //下载中回调
        @Override
        public void inProgress(float fraction, long progress, long total, int id) {
            if(currentEntity == null)
                return;
            // Runs on every progress step; with 500 of 2000 bytes received, the record holds "500"
            // and "2000" in memory and in the store.
            currentEntity.setProgress(String.valueOf(progress));
            currentEntity.setTotal(String.valueOf(total));

            database.updateProgress(currentEntity.getListenId(), progress, total);

            new FMDownLoadEvent("FMDownloadService.UPDATA", currentEntity).sendEvent();
        }

        @Override
        public void onBefore(Request request, int id) {
            //开启下载的时候调用
            if(currentEntity == null)
                return;
            // A waiting or resumed item first reaches state 1 here, when its request is about to
            // start.
            currentEntity.setState(1);
            database.updateState(currentEntity.getListenId(), 1);

            new FMDownLoadEvent("FMDownloadService.START", currentEntity).sendEvent();
        }

        @Override
        public void onCancel(Call call, int id) {
            // The pause and delete paths have already moved on; a newly loaded item is left alone.
            if (currentEntity == null || downloadThread != null)
                return;
            //取消后，数据库写入暂停状态
            database.updateState(currentEntity.getListenId(), 2);
            requestCall = null;
            //释放下载池
            downloadThread = null;
        }
    };

    //更改指定下载项的开始和暂停状态，数据库中的数据也要更改
    private void toggleStartOrPause(FMEntity entity) {
        if (entity == null) {
            return;
        }

        //等待中的条目直接暂停
        if (entity.getState() == 0) {
            // A waiting item has no request yet, so only its state changes.
            entity.setState(2);
            database.updateState(entity.getListenId(), 2);
            new FMDownLoadEvent("FMDownloadService.UPDATA", entity).sendEvent();
        } else if (entity.getState() == 1) {
            //暂停正在下载的条目
            entity.setState(2);
            database.updateState(entity.getListenId(), 2);
            // Only the slot owner has a request to cancel. The slot is freed before the cancel and
            // the next item is loaded after it, so a later onCancel finds a new owner and returns
            // without touching it.
            if (downloadThread != null && currentEntity != null && currentEntity.getListenId() == entity.getListenId() ) {
                downloadThread = null;
                if(requestCall != null){
                    requestCall.cancel();
                }
                loadCurrentEntity(null);
            }

            new FMDownLoadEvent("FMDownloadService.UPDATA", entity).sendEvent();
        } else if (entity.getState() == 2) {
            //重新启动下载
            if (database.getDownloadingCount() == 0) {
                entity.setState(1);
                database.updateState(entity.getListenId(), 0);
            } else {
                entity.setState(0);
                database.updateState(entity.getListenId(), 0);
            }
            //UI用状态更新
            new FMDownLoadEvent("FMDownloadService.UPDATA", entity).sendEvent();

            //如果下载池没有正在下载的，就直接开启下载
            if (downloadThread == null) {
                // Loads this exact record by id rather than the next queued one, so the resumed
                // item is the one that starts.
                loadCurrentEntity(entity);
            }
        }
    }

    private void cancelRequest() {
        downloadThread = null;//取消请求，释放下载池。
        if (requestCall != null) {
            requestCall.cancel();
            requestCall = null;
        }
    }

    //删除一个下载项目，如果是当前下载条目则取消下载并开启下一条任务。
    private void deleteEntity(FMEntity entity) {
        // Only the item in the slot has a request to stop; any other item is just announced and
        // removed from the store.
        if (entity != null && currentEntity != null && currentEntity.getListenId() == entity.getListenId()) {
        //如果删除的是当前项正在下载项
            cancelRequest();
            if(downloadThread == null){
                loadCurrentEntity(null);
            }
        }
        new FMDownLoadEvent("FMDownloadService.DELETE", entity).sendEvent();
        database.delete(entity.getListenId());
    }

    //添加一个下载项，如果下载池没有在下载项，开启下载线程去下载，如果有项目在下载，直接完成。
    private void initDownload(FMEntity entity) {
        if (entity == null)
            return;
        //更新和添加数据库中的数据
        DownloadManager.getInstance(getApplicationContext()).save(entity);
        //下载封面
        HttpUtil.downLoadFile(entity.getCover(), entity.getLocalCoverPath(), new MyFileCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.e("HttpException:" + e.getMessage());
            }
        });
        // With a free slot, the item started is whatever getNextDownload returns, not necessarily
        // this one; with a busy slot, the item waits until a finish, failure, pause or delete
        // calls loadCurrentEntity.
        if (downloadThread == null) {
            currentEntity = this.database.getNextDownload();
            if (currentEntity != null) {
                LogUtil.i("currententity=" + currentEntity.toString());
                startDownloadThread();
            }
        }
    }

    /**
     * Fills the slot: with null it takes the next queued record, otherwise it reloads the given
     * item by id. If nothing is found, the slot stays empty.
     */
    private void loadCurrentEntity(FMEntity entity) {
        if (entity == null) {
            currentEntity = database.getNextDownload();
        } else {
            currentEntity = database.getByListenId(entity.getListenId());
        }
        if (currentEntity != null) {
            LogUtil.e("currententity=" + currentEntity.toString());
            startDownloadThread();
        }
    }

    /**
     * Because the field is static, the one-slot rule covers every instance of the service in the
     * process; null means free.
     */
    private static Thread downloadThread;
    private void startDownloadThread() {
        if (downloadThread == null)
        {
            // The request is made on a new thread that reads currentEntity when it runs, so
            // currentEntity must be set before start.
            downloadThread = new Thread() {
                @Override
                public void run() {
                    if (currentEntity == null) {
                        downloadThread = null;
                        return;
                    }
                    RequestCall call = HttpUtil.downLoadFile(currentEntity.getVoice(), currentEntity.getLocalVoicePath(), downloadCallback);
                    // A pause or delete that came before this point could not cancel the call.
                    if (downloadThread == this) {
                        requestCall = call;
                    } else {
                        call.cancel();
                    }
                }
            };

            downloadThread.start();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only by start
        // commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The store is opened here and closed in onDestroy, so every command runs between the two.
        database = DownloadManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any download and frees the static slot, so a later instance starts with an empty
        // slot.
        cancelRequest();
        currentEntity = null;
        database.close();
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, carries no action, so nothing is done.
        if (intent == null)
            return Service.START_NOT_STICKY;

        String action = intent.getAction();
        // The extra may be absent, giving null; initDownload and toggleStartOrPause return early
        // in that case.
        FMEntity entity = (FMEntity) intent.getSerializableExtra("FMDownloadService.FM_ENTITY");

        if ("FMDownloadService.INIT".equals(action)) {
            initDownload(entity);
        } else if ("FMDownloadService.DELETE".equals(action)) {
            deleteEntity(entity);
        } else if ("FMDownloadService.START_OR_PAUSE".equals(action)) {
            toggleStartOrPause(entity);
        }

        // Any other action is ignored, but the service still asks to be restarted after being
        // killed.
        return START_STICKY;
    }
}

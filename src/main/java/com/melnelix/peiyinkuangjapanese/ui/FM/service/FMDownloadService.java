/*
 * Runs a download queue as an Android started service: intents carry an action and an FMEntity
 * extra, and the tasks themselves live in the FMDownloadDao database. One audio file downloads at
 * a time; the static thread field marks the busy slot, currentEntity is the task being fetched and
 * requestCall is its cancellable call. The shared callBack moves that task to DOWNING, then FINISH
 * or FAIL, writes state and progress to the dao, posts FMDownLoadEvent updates, and on finish or
 * error pulls the next not-started task. Pause and delete free the slot by nulling thread before
 * cancelling.
 */
package com.melnelix.peiyinkuangjapanese.ui.FM.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.melnelix.peiyinkuangjapanese.base.event.FMDownLoadEvent;
import com.melnelix.peiyinkuangjapanese.ui.FM.database.FMDownloadDao;
import com.melnelix.peiyinkuangjapanese.ui.FM.modle.FMEntity;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.request.RequestCall;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

//下载队列服务，任务保存在数据库中，一次只下载一个
//state  0 还没开始 1 下载中 2 已暂停 3 已完成  4 失败
public class FMDownloadService extends Service {
    /**
     * onStartCommand handles INIT, DELETE and START_OR_PAUSE; START, UPDATA, FINISH and DELETE are
     * the types sent in FMDownLoadEvent, and FM_ENTITY is the extra key.
     */
    public static final String INIT = "FMDownloadService.INIT";
    public static final String DELETE = "FMDownloadService.DELETE";
    public static final String START_OR_PAUSE = "FMDownloadService.START_OR_PAUSE";
    public static final String START = "FMDownloadService.START";
    public static final String PAUSE = "FMDownloadService.PAUSE";
    public static final String UPDATA = "FMDownloadService.UPDATA";
    public static final String FINISH = "FMDownloadService.FINISH";
    public static final String FM_ENTITY = "FMDownloadService.FM_ENTITY";
    public static final int STATE_INIT = 0;
    public static final int STATE_DOWNING = 1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_FINISH = 3;
    public static final int STATE_FAIL = 4;
    /**
     * Task being downloaded, or null when idle; the callbacks return early on null, except
     * onResponse.
     */
    private FMEntity currentEntity;
    /**
     * Static so haveDownloadTask can answer without an instance; non-null means the slot is taken,
     * and a worker compares it with itself to learn whether it was paused or deleted before it
     * stored its call.
     */
    private static Thread thread;
    private FMDownloadDao dao;
    private RequestCall requestCall;
    private MyFileCallBack callBack = new MyFileCallBack() {

        @Override
        public void inProgress(float progress, long total, long toatlLenth, int id) {
            if (currentEntity == null) {
                return;
            }
            currentEntity.setProgress(String.valueOf(total));
            currentEntity.setTotal(String.valueOf(toatlLenth));
            dao.updateProgress(currentEntity.getListenId(), total, toatlLenth);
            new FMDownLoadEvent(UPDATA, currentEntity).sendEvent();
        }

        @Override
        public void onBefore(Request request, int id) {
            if (currentEntity == null) {
                return;
            }
            currentEntity.setState(STATE_DOWNING);
            dao.updateState(currentEntity.getListenId(), STATE_DOWNING);
            new FMDownLoadEvent(START, currentEntity).sendEvent();
        }

        // Marks the task paused and frees the slot. The pause and delete paths have already moved
        // on; a newly started task is left alone.
        @Override
        public void onCancel(Call call, int id) {
            if (currentEntity == null || thread != null) {
                return;
            }
            dao.updateState(currentEntity.getListenId(), STATE_PAUSE);
            requestCall = null;
            thread = null;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            LogUtil.e("onFailure:" + e.getMessage());
            thread = null;
            if (currentEntity == null) {
                return;
            }
            // Only the entity in memory becomes FAIL. The stored state is not changed here; the next
            // task is started.
            currentEntity.setState(STATE_FAIL);
            ToastUtil.show(FMDownloadService.this, "下载失败，可能文件已经存在或检查你的网络~");
            new FMDownLoadEvent(UPDATA, currentEntity).sendEvent();
            currentEntity = null;
            requestCall = null;
            startNextDownload(null);
        }

        @Override
        public void onResponse(File file, int id) {
            currentEntity.setState(STATE_FINISH);
            dao.updateState(currentEntity.getListenId(), STATE_FINISH);
            new FMDownLoadEvent(FINISH, currentEntity).sendEvent();
            // Asks FMPlayService to refresh its local list now that a new file is on disk.
            Intent intent = new Intent(FMDownloadService.this, FMPlayService.class);
            intent.setAction("FMPlayService.UPDATE_LOCAL_LIST");
            GeneralUtils.startService(FMDownloadService.this, intent);
            // The slot must be free before startNextDownload, because startDownload makes no
            // thread while one is recorded.
            thread = null;
            currentEntity = null;
            requestCall = null;
            startNextDownload(null);//从数据库中找下一个任务进行下载
        }
    };

    /**
     * Clearing thread first also makes a worker that has not yet stored its call cancel that call
     * itself in run.
     */
    private void cancelDownload() {
        thread = null;
        if (requestCall != null) {
            requestCall.cancel();
            requestCall = null;
        }
    }

    /**
     * Only when the deleted entity is the one downloading is the call cancelled and the next
     * not-started task begun; for any other entity only the DELETE event and the dao row removal
     * happen.
     */
    private void deleteDownloadEntity(FMEntity fmEntity) {
        if (fmEntity != null && currentEntity != null && currentEntity.getListenId() == fmEntity.getListenId()) {
            cancelDownload();
            if (thread == null) {
                startNextDownload(null);
            }
        }
        new FMDownLoadEvent(DELETE, fmEntity).sendEvent();
        dao.deleteOneData(fmEntity.getListenId());
    }

    public static boolean haveDownloadTask() {
        if (thread != null) {
            return true;
        }
        return false;
    }

    /**
     * Inserts the task and fetches its cover to localCoverPath apart from the queue, with cover
     * errors only logged; if idle, it starts the first not-started task from the dao, which need
     * not be this one.
     */
    private void initDownload(FMEntity fmEntity) {
        if (fmEntity == null) {
            return;
        }
        FMDownloadDao.getInstance(getApplicationContext()).insertOne(fmEntity);
        HttpUtil.downLoadFile(fmEntity.getCover(), fmEntity.getLocalCoverPath(), new MyFileCallBack() {

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.e("HttpException:" + e.getMessage());
            }
        });

        if (thread == null) {
            currentEntity = dao.getOneInitData();
            if (currentEntity != null) {
                LogUtil.i("currententity=" + currentEntity.toString());
                startDownload();
            }
        }
    }

    private void startDownload() {
        if (thread == null) {
            // thread is assigned before start, so the slot counts as taken at once; the worker
            // only issues the request, and progress and completion arrive through callBack.
            thread = new Thread() {
                @Override
                public void run() {
                    if (currentEntity == null) {
                        thread = null;
                        return;
                    }
                    RequestCall call = HttpUtil.downLoadFile(currentEntity.getVoice(), currentEntity.getLocalVoicePath(), callBack);
                    // A pause or delete that came before this point could not cancel the call.
                    if (thread == this) {
                        requestCall = call;
                    } else {
                        call.cancel();
                    }
                }
            };
            thread.start();
        }
    }


    /**
     * 从数据库中取出下一个任务（未指定时取一个未开始的任务）并开始下载
     **/
    private void startNextDownload(FMEntity fmEntity) {
        // A given entity is reloaded by id, so the stored row rather than the object from the
        // intent becomes currentEntity.
        if (fmEntity == null) {
            currentEntity = dao.getOneInitData();
        } else {
            currentEntity = dao.getOneDataById(fmEntity.getListenId());
        }
        if (currentEntity != null) {
            LogUtil.e("currententity=" + currentEntity.toString());
            startDownload();
        }
    }

    /**
     * The state tested is the one carried in the passed entity, not the dao row.
     */
    private void startOrPause(FMEntity fmEntity) {
        if (fmEntity == null) {
            return;
        }
        //如果当前状态为0 直接改为2，并通知adapter去更新
        if (fmEntity.getState() == STATE_INIT) {
            fmEntity.setState(STATE_PAUSE);
            dao.updateState(fmEntity.getListenId(), STATE_PAUSE);
            new FMDownLoadEvent(UPDATA, fmEntity).sendEvent();
            return;
        }
        //如果当前状态为正在下载，改为暂停，通知UI，若是当前下载的任务则停止下载
        if (fmEntity.getState() == STATE_DOWNING) {
            fmEntity.setState(STATE_PAUSE);
            dao.updateState(fmEntity.getListenId(), STATE_PAUSE);
            if (thread != null && currentEntity != null && currentEntity.getListenId() == fmEntity.getListenId()) {
                // Freed before cancel so a worker still setting up drops its call and
                // startNextDownload can start a new thread.
                thread = null;
                if (requestCall != null) {
                    requestCall.cancel();
                }
                startNextDownload(null);
            }
            new FMDownLoadEvent(UPDATA, fmEntity).sendEvent();
            return;
        }
        //如果当前状态为暂停，则改为0，通知UI，没有下载中的任务时开始下载
        if (fmEntity.getState() == STATE_PAUSE) {
            // With a task count of 0 the entity is shown as DOWNING at once while the dao gets
            // INIT; otherwise both become INIT, and either way it starts below only when no thread
            // is running.
            if (dao.getTaskCount() == 0) {
                fmEntity.setState(STATE_DOWNING);
                dao.updateState(fmEntity.getListenId(), STATE_INIT);
            } else {
                fmEntity.setState(STATE_INIT);
                dao.updateState(fmEntity.getListenId(), STATE_INIT);
            }
            new FMDownLoadEvent(UPDATA, fmEntity).sendEvent();
            if (thread == null) {
                startNextDownload(fmEntity);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Android calls onCreate before any onStartCommand, so dao is set for every action.
        dao = FMDownloadDao.getInstance(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the active call, then has the dao turn all tasks to paused through
        // allTaskChangeToPause.
        cancelDownload();
        currentEntity = null;
        dao.allTaskChangeToPause();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @SuppressLint("WrongConstant")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes when the system restarts a sticky service; nothing is resumed, and
        // not-sticky is returned.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        // Null when the extra is missing; initDownload and startOrPause return early on null.
        FMEntity fmEntity = (FMEntity) intent.getSerializableExtra(FM_ENTITY);
        if (INIT.equals(action)) {
            initDownload(fmEntity);
        } else if (DELETE.equals(action)) {
            deleteDownloadEntity(fmEntity);
        } else if (START_OR_PAUSE.equals(action)) {
            startOrPause(fmEntity);
        }
        // Unknown actions are ignored but still keep the service sticky.
        return START_STICKY;
    }
}

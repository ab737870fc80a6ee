/*
 * Exports a dub video to shared storage when started with the DOWNLOAD action. It first looks for
 * a finished copy in the video proxy cache. Otherwise it downloads the address to a temporary file
 * on downloadPool. It then saves through MediaStore on Android 10 and above, or copies into the
 * download directory on older versions. After saving it shows the path and sends
 * DubDownloadFinishEvent. activeDownloads counts running downloads, and the service stops itself
 * once that count is zero.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.FileUtils;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.ParamTask;
import com.melnelix.peiyinkuangjapanese.base.event.DubDownloadFinishEvent;
import com.melnelix.peiyinkuangjapanese.utils.FileUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.ThreadManager;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.OkHttpUtils;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.request.RequestCall;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

import com.danikula.videocache.HttpProxyCacheServer;

import okhttp3.Call;
import okhttp3.Request;

public class DubDownloadService extends Service {
    /**
     * onStartCommand only handles this action; any other action just stops the service if nothing
     * is downloading.
     */
    public static final String DOWNLOAD = "DubDownloadService.download";
    /**
     * Holds only the most recently started request and task, which cancelDownload uses.
     */
    private RequestCall requestCall;
    private Runnable runnable   ;
    /**
     * Raised in startDownLoad before the task is queued and lowered in onDownloadEnded, so a
     * command that arrives mid-download does not stop the service.
     */
    private int activeDownloads;
    /**
     * stopSelf(int) stops the service only if this is the newest start id, so a command that
     * arrives later keeps the service alive.
     */
    private int lastStartId;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending work is cancelled so no callback runs after the service is gone.
        cancelDownload();
    }

    /**
     * 取消下载
     */
    private void cancelDownload(){
        if(requestCall!=null){
            requestCall.cancel();
            // Cleared so a second cancel does not touch the same call again.
            requestCall=null;
        }
        if(runnable!=null){
            ThreadManager.downloadPool.remove(runnable);
        }
    }

    private void onDownloadEnded(){
        // Pre-decrement: with two downloads the first end leaves 1 and the second leaves 0, which
        // stops with lastStartId.
        if(--activeDownloads==0) stopSelf(lastStartId);
    }

    /**
     * 发送导出作品下载文件事件
     * @param path
     */
    private void notifyDownloadFinishEvent(String path){
        DubDownloadFinishEvent.getInstance(path).sendEvent();
    }

    /**
     * 保存普通下载
     * @param start  开始
     * @param fileName 文件名
     * @return  返回文件名，失败返回null
     */
    private String saveImageLegacy(File start,String fileName){

        String absPath;
        File f = FileUtils.getFileByPath(GlobalUtil.DUB_DOWNLOAD_PATH_ABSOLUTE);
        if (!f.exists()){
            f.mkdirs();

        }

        // A fileName of "song" gives "song.mp4"; an empty or null name falls back to the current
        // milliseconds plus ".mp4".
        String name =TextUtils.isEmpty(fileName)
                ? System.currentTimeMillis()+".mp4" : fileName+".mp4";

        File file = new File(f,name);
        absPath = file.getAbsolutePath();
        // CopyFile signals failure with -1, reported to the caller as null.
        if(FileUtil.CopyFile(start.getAbsolutePath(),absPath)==-1){
            return null;
        }
        GeneralUtils.updateMedia(file);
        return name;
    }

    /**
     * Android 10 保存
     * @param start    开始
     * @param fileName  文件名
     * @return  空字符串代表失败
     */
    private String saveImageToCameraDir(File start, String fileName) {
        //创建值对象
        ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();
        //设置文件名
        String name =TextUtils.isEmpty(fileName)
                ? System.currentTimeMillis()+".mp4" : fileName+".mp4";
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        //设置文件类型
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){//Android 10以上的需要制定相对路径
            values.put(MediaStore.MediaColumns.RELATIVE_PATH,GlobalUtil.DUB_DOWNLOAD_PATH);
            // IS_PENDING=1 hides the row from other apps until the bytes are written; it is
            // cleared to 0 after the copy.
            values.put(MediaStore.MediaColumns.IS_PENDING,1);
        }

        Uri uri=null;
        try {
            uri=resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            // A null uri means the row could not be created; the empty string tells saveMediaFile
            // the save failed.
            if(uri==null){
                return "";
            }
            try(OutputStream os=resolver.openOutputStream(uri);
                    FileInputStream is=new FileInputStream(start)){
                byte[]buffer=new byte[4096];
                int len;
                while((len=is.read(buffer))!=-1){
                    // If openOutputStream returned null, the source is still read to the end but
                    // nothing is written.
                    if(os!=null) os.write(buffer,0,len);
                }
            }
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.Q){
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
            }
            // The media store may rename the file when the name is taken, so the name it kept is
            // read back from the row.
            try(Cursor c=resolver.query(uri,new String[]{MediaStore.MediaColumns.DISPLAY_NAME},null,null,null)){
                if(c!=null&&c.moveToFirst()&&!TextUtils.isEmpty(c.getString(0))){
                    return c.getString(0);
                }
            }
            return name;
        } catch (IOException e) {
            e.printStackTrace();
            // The inserted row is deleted so a failed copy leaves no empty entry behind.
            if(uri!=null) resolver.delete(uri, null, null);
            return "";
        }
    }

    /**
     * 保存媒体文件，包括视频和音频
     * @param start  开始
     * @param fileName  文件名
     * @param needDelCache  是否删除缓存
     */
    private void saveMediaFile(File start,String fileName,boolean needDelCache){
        String absPath=null;
         if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){//Android 10以上的通过ContentResolver插入到MediaStore
            String newFile = saveImageToCameraDir(start,fileName);
             // On failure it returns early, so the source file is kept and no finish event is
             // sent.
             if (TextUtils.isEmpty(newFile)){
                 ToastUtil.showToast("作品下载失败!");
                 return;
             }
            // The reported path is rebuilt from the download directory and the display name that
            // the MediaStore row kept.
            File realFile = new File(GlobalUtil.DUB_DOWNLOAD_PATH_ABSOLUTE, newFile);
            absPath = realFile.getAbsolutePath();
        }else{//普通下载
            String newFile = saveImageLegacy(start,fileName);
             if (TextUtils.isEmpty(newFile)){
                 ToastUtil.showToast("作品下载失败!");
                 return;
             }
            File realFile = new File(GlobalUtil.DUB_DOWNLOAD_PATH_ABSOLUTE, newFile);
            absPath = realFile.getAbsolutePath();
        }
        // Only temporary downloads are deleted; a proxy cache file (needDelCache false) stays for
        // playback.
        if(needDelCache) FileUtils.delete(start);
         ToastUtil.showLongToast("作品视频下载成功，路径:"+absPath);
        notifyDownloadFinishEvent(absPath);
    }

    /**
     * 开始下载
     * @param url   下载地址
     * @param fileName  文件名称
     */
    private void startDownLoad(String url,String fileName){
        // Counted before the task runs so a concurrent empty command sees a download in progress.
        activeDownloads++;
        runnable=new ParamTask(url,fileName) {
            @Override
            public void run(String... params) {
                // Each download gets a unique temporary name in the app's external cache, built
                // from the current milliseconds.
                String s = PathUtils.getExternalAppCachePath()+System.currentTimeMillis()+".mp4";
                requestCall= HttpUtil.downLoadFile(params[0], s, new MyFileCallBack() {
                    @Override
                    public void onBefore(Request request, int i) {
                        // Each callback posts its work through getPostMainThread instead of
                        // running it inside the callback.
                        OkHttpUtils.getInstance().getPostMainThread().post(()->
                                ToastUtil.showToast("作品视频正在后台下载..."));
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        OkHttpUtils.getInstance().getPostMainThread().post(()->{
                                ToastUtil.showToast("作品视频下载失败!");
                                // The failure path also ends the download so the counter can reach
                                // zero and the service can stop.
                                onDownloadEnded();
                        });
                    }

                    @Override
                    public void onResponse(File file, int i) {
                        OkHttpUtils.getInstance().getPostMainThread().post(()->{
                                 // params[1] is the file name given to ParamTask; true deletes the
                                 // temporary download after saving.
                                 saveMediaFile(file,params[1],true);
                                 onDownloadEnded();
                        });
                    }
                });
            }
        };
        ThreadManager.downloadPool.execute(runnable);
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Recorded before the null check so onDownloadEnded always stops with the newest id.
        lastStartId=startId;
        if(intent==null){
            // A null intent carries no download, so the service asks not to be restarted.
            return START_NOT_STICKY;
        }
        String action=intent.getAction();
        if(DOWNLOAD.equals(action)){
            String filePath=intent.getStringExtra("filePath");
            String fileName="";
            if(intent.hasExtra("fileName")){
                // Without this extra fileName stays empty, and the saved file gets a timestamp
                // name.
                fileName=intent.getStringExtra("fileName");
            }
            // Without a source address there is nothing to download, so the service stops itself
            // unless another download is still running.
            if(TextUtils.isEmpty(filePath)){
                if(activeDownloads==0) stopSelf(startId);
                return START_STICKY;
            }
            //优先使用已缓存的文件
            HttpProxyCacheServer proxy = MyApplication.getProxyCache(MyApplication.getAppContext());
            if(proxy.isCached(filePath)){
                String s = proxy.getProxyUrl(filePath);
                if(s.startsWith("file:")){
                    s=URI.create(s).getPath();
                }
                File file=new File(s);
                if(FileUtils.isFileExists(file)){
                    // A zero-length cache file counts as not downloaded and is fetched again.
                    if(file.length()>0){//文件已下载完成
                        saveMediaFile(file,fileName,false);
                        // The cached copy was saved synchronously, so the service stops unless a
                        // network download is still running.
                        if(activeDownloads==0) stopSelf(startId);
                    }else{//文件大小为0时重新下载
                        startDownLoad(filePath,fileName);
                    }
                }else{
                    startDownLoad(filePath,fileName);
                }
            }else{//缓存中没有该文件，直接下载原地址
                startDownLoad(filePath,fileName);
            }
        }else{
            // Unknown actions do no work.
            if(activeDownloads==0) stopSelf(startId);
        }
        return START_STICKY;
    }
}

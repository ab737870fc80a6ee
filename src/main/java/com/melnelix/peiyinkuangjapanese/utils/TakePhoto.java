/*
 * Manages head-portrait image files in one directory and uploads one of them. The directory is a
 * mutable static, so getPath and deleteCacheImg both act on whatever it holds when they are
 * called.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.os.Handler;

import java.io.File;

import app.store.JsonStore;

/**
 * 头像照片：存放目录、新文件路径与上传
 */
public class TakePhoto {

    /** 拍照、裁剪得到的图片所在目录 */
    public static String picPhotoPathDir = GlobalUtil.HEAD_PORTRAIT_PATH;

    /** 在 picPhotoPathDir 下取一个新的图片文件 */
    public static File getPath() {
        FileUtil.createOrExistsDir(picPhotoPathDir);
        // The name comes from the millisecond clock, so two calls in the same millisecond return
        // the same file.
        return new File(picPhotoPathDir, System.currentTimeMillis() + ".jpg");
    }

    /** 删除拍照、裁剪留下的图片 */
    public static void deleteCacheImg() {
        FileUtil.deleteFilesInDir(picPhotoPathDir);
    }

    /** 上传头像，结果以 what 发给 handler */
    public static void send(Handler handler, String path, int what) {
        try {
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
            // HttpUtil reports the upload result to handler under what. An exception thrown while
            // building the JSON or starting the upload is only printed, and this method sends the
            // handler no message of its own.
            HttpUtil.sendFileEncode(jsonStore.toJson(), GlobalUtil.UPLOAD_HEAD_PORTRAIT, new File(path), handler, what, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Starts the library and system screens that let the user pick an image, audio or video or crop an
 * image, each with startActivityForResult so the answer comes back under the caller's requestCode.
 * getAudioRealFilePath turns the returned Uri into a file path where it can, sendBgImage hands a
 * chosen file to HttpUtil for upload, and deleteCacheImg empties the choose folder under the temp
 * path.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.telriro.commonlib.base.GlideImageLoader;

import java.io.File;

/**
 * 从相册、文件中选取图片、音频、视频，裁剪与上传
 */
public class ChoocePhoto {

    /** 选取、裁剪时留下的图片所在目录 */
    private static final String CACHE_PATH = GlobalUtil.TEMP_PATH + "choose/";

    /** 用图片选择器选一张图，结果（resultCode 1004）回到 activity 的 onActivityResult */
    public static void chooceImg(Activity activity, int requestCode) {
        // Settings go on the ImagePicker instance before its screen opens: one image, camera tile
        // shown, no crop.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setMultiMode(false);
        imagePicker.setSelectLimit(1);
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(false);
        activity.startActivityForResult(new Intent(activity, ImageGridActivity.class), requestCode);
    }

    /** 系统相册选图，data.getData() 为图片 Uri */
    public static void choocePhotoFromImages(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /** 选音频文件，data.getData() 为音频 Uri */
    public static void chooceAudio(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        // CATEGORY_OPENABLE asks only for Uris that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, requestCode);
    }

    /** 选视频文件，data.getData() 为视频 Uri */
    public static void chooseVideo(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        // Started from the fragment so the result reaches the fragment's own onActivityResult.
        fragment.startActivityForResult(intent, requestCode);
    }

    /** 系统裁剪，裁成正方形存到 outUri */
    public static void cropMusicImg(Activity activity, int requestCode, Uri inUri, Uri outUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inUri, "image/*");
        // The cropper needs read access to inUri, which may be a content Uri owned by this app.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        // With return-data false the cropped image is written to outUri rather than sent back as a
        // bitmap in the result.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        activity.startActivityForResult(intent, requestCode);
    }

    /** 由 Uri 得到文件路径（file: 直接取路径，content: 查媒体库），得不到时为 null */
    public static String getAudioRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme is taken as a plain path, as is a file Uri.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex gives -1 when the provider has no DATA column, leaving path null.
                if (index > -1) {
                    path = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // A failing query is logged and the method falls back to null.
            e.printStackTrace();
        }
        return path;
    }

    /** 上传背景图，结果以 what 发给 handler */
    public static void sendBgImage(String json, Handler handler, String url, int what, String path) {
        HttpUtil.sendFileEncode(json, url, new File(path), handler, what, 0);
    }

    /** 删除选取、裁剪留下的图片 */
    public static void deleteCacheImg() {
        FileUtil.deleteFilesInDir(CACHE_PATH);
    }
}

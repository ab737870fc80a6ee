package com.melnelix.peiyinkuangjapanese.utils;

import android.content.Context;
import android.text.format.Formatter;

import com.melnelix.peiyinkuangjapanese.base.MyApplication;

import java.io.File;

/**
 * 缓存清理：设置页的缓存大小与清除缓存，启动和退出时清理过期的临时草稿与视频缓存
 */
public class DataCleanManager {
    /**
     * Files not touched for this long count as out of date.
     */
    private static final long OUT_DATE_MILLIS = 7L * 24 * 60 * 60 * 1000;

    /**
     * The size of everything clearCache removes, as text such as "1.2 MB"; "0.0" when there is
     * nothing (the settings page reads that text as empty).
     */
    public static String getTotalCacheSize(Context context) {
        long size = 0;
        for (File dir : cacheDirs(context)) {
            size += getFolderSize(dir);
        }
        return size == 0 ? "0.0" : Formatter.formatFileSize(context, size);
    }

    /**
     * Empties the app's cache folders (the video cache, the voice cache); drafts and downloads stay.
     */
    public static void clearCache(Context context) {
        for (File dir : cacheDirs(context)) {
            deleteContents(dir, Long.MAX_VALUE);
        }
    }

    /**
     * Removes the unfinished dub sessions (CACHE_DRAFTS_BOX/sponsorId_userId) left alone for a week.
     */
    public static void clearOutDateTempDrafts() {
        deleteContents(new File(GlobalUtil.CACHE_DRAFTS_BOX), OUT_DATE_MILLIS);
    }

    /**
     * Removes the cached videos not played for a week.
     */
    public static void clearOutDateVideoCache() {
        Context context = MyApplication.getAppContext();
        deleteContents(new File(GlobalUtil.VIDEO_CACHE_PATH), OUT_DATE_MILLIS);
        if (context != null) {
            deleteContents(new File(cacheBase(context), "video-cache"), OUT_DATE_MILLIS);
        }
    }

    private static File cacheBase(Context context) {
        return context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
    }

    private static File[] cacheDirs(Context context) {
        return new File[]{context.getCacheDir(), context.getExternalCacheDir(),
                new File(GlobalUtil.VIDEO_CACHE_PATH), new File(GlobalUtil.VOICE_CACHE_PATH)};
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Deletes the entries of dir last modified more than maxAge ago (a folder by its newest file);
     * dir itself stays.
     */
    private static void deleteContents(File dir, long maxAge) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        long now = System.currentTimeMillis();
        for (File child : children) {
            if (maxAge == Long.MAX_VALUE || now - lastModified(child) > maxAge) {
                FileUtil.deleteDirs(child);
            }
        }
    }

    private static long lastModified(File file) {
        long time = file.lastModified();
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                time = Math.max(time, lastModified(child));
            }
        }
        return time;
    }
}

/*
 * Turns views into bitmaps and moves bitmaps between the network, files and memory. getViewBitmap
 * copies what an already laid-out view shows, while layoutWithLoadBitmap first forces a size on a
 * view so it can be drawn off screen. The three save methods share one private writer that differs
 * only in format and in how the target file is given, and it returns false instead of throwing.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片处理：截取 View、下载、读写文件
 */
public class BitmapUtil {

    /** View 当前绘制的内容；View 还没有大小时为 null */
    public static Bitmap getViewBitmap(View view) {
        // Bitmap.createBitmap throws for a zero width or height, so an unmeasured view gives null.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** 按给定宽高测量、布局 View 后画成图片（View 不必显示在界面上） */
    public static Bitmap layoutWithLoadBitmap(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // Measuring alone gives the view no bounds; layout places it and its children so draw has
        // something to paint.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** 下载网络图片（须在子线程调用），失败时为 null */
    public static Bitmap getHttpBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second limits, so a stalled server ends in a null result rather than a hung
            // thread.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            try (InputStream is = conn.getInputStream()) {
                // decodeStream gives null when the bytes are not an image, which the caller sees
                // the same as a failed download.
                return BitmapFactory.decodeStream(is);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** 读本地图片，文件不存在或无法解码时为 null */
    public static Bitmap getLocalBitmap(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /** 存为 JPEG */
    public static boolean savePictureByBitmap(Bitmap bitmap, File file) {
        return save(bitmap, file, Bitmap.CompressFormat.JPEG);
    }

    /** 存为 PNG */
    public static boolean savePNGPictureByBitmap(Bitmap bitmap, File file) {
        return save(bitmap, file, Bitmap.CompressFormat.PNG);
    }

    public static boolean savePicture(Bitmap bitmap, String fileName) {
        return save(bitmap, new File(fileName), Bitmap.CompressFormat.JPEG);
    }

    private static boolean save(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        if (bitmap == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // Missing folders are created first, since FileOutputStream fails when the parent does
            // not exist.
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100; PNG ignores the value.
            return bitmap.compress(format, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}

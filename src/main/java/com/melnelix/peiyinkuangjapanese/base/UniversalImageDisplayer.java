/*
 * Adapts the Universal Image Loader singleton to the image picker's loader interface so picker
 * grids and previews can draw local files. Only path, imageView and the built options are used;
 * activity, uri, width and height are ignored.
 */
package com.melnelix.peiyinkuangjapanese.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melnelix.peiyinkuangjapanese.R;

public class UniversalImageDisplayer implements com.lzy.imagepicker.loader.ImageLoader {
    @Override
    public void displayImage(Activity activity, String path, Uri uri, ImageView imageView, int width, int height) {
        // Grid thumbnails get a placeholder while loading and on failure, RGB_565 at two bytes per
        // pixel, EXIF orientation applied, and memory caching only.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_image)
                .showImageOnFail(R.drawable.ic_default_image)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .cacheOnDisk(false)
                .cacheInMemory(true)
                .build();
        String uriStr = "file://" + path;
        ImageLoader.getInstance().displayImage(uriStr, imageView, options);
    }

    @Override
    public void displayImagePreview(Activity activity, String path, Uri uri, ImageView imageView, int width, int height) {
        // The preview keeps RGB_565 and EXIF handling but has no placeholder and no cacheInMemory
        // call.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
        String uriStr = "file://" + path;
        ImageLoader.getInstance().displayImage(uriStr, imageView, options);
    }

    @Override
    public void clearMemoryCache() {
        // Empties the shared loader's memory cache, which includes the thumbnails cached by
        // displayImage.
        ImageLoader.getInstance().clearMemoryCache();
    }
}

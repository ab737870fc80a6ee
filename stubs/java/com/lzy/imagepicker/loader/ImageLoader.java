// Stand-in for ImagePicker's ImageLoader (com.lzy.widget:imagepicker, not served): the app supplies the image loading.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {

    void displayImage(Activity activity, String path, Uri uri, ImageView imageView, int width, int height);

    void displayImagePreview(Activity activity, String path, Uri uri, ImageView imageView, int width, int height);

    void clearMemoryCache();
}

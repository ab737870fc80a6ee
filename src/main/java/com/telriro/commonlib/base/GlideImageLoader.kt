package com.telriro.commonlib.base

import android.app.Activity
import android.net.Uri
import android.os.Build
import android.widget.ImageView
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lzy.imagepicker.R
import com.lzy.imagepicker.loader.ImageLoader

class GlideImageLoader:ImageLoader {

    override fun displayImage(activity: Activity, path: String, uri: Uri?, imageView: ImageView, width: Int, height: Int) { //显示图片的具体逻辑
        // A null uri falls back to the path even on API 29 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && uri != null) {
            Glide.with(activity)
                .load(uri)
                .placeholder(R.drawable.ic_default_image)
                .error(R.drawable.ic_default_image)
                .override(width, height)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(imageView)
        } else {
            Glide.with(activity)
                .load("file://$path")
                .placeholder(R.drawable.ic_default_image)
                .error(R.drawable.ic_default_image)
                .override(width, height)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(imageView)
        }
    }

    /**
     * Without override, Glide sizes the preview from the ImageView.
     */
    override fun displayImagePreview(activity: Activity, path: String, uri: Uri?, imageView: ImageView, width: Int, height: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && uri != null) {
            Glide.with(activity)
                .load(uri)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(imageView)
        } else {
            Glide.with(activity)
                .load("file://$path")
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(imageView)
        }
    }

    override fun clearMemoryCache() { //这里是清除缓存的方法

        // Uses the application context; Glide's clearMemory must run on the main thread.
        Glide.get(Utils.getApp()).clearMemory();
    }
}
